package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

import java.util.ArrayList;
import java.util.List;

/** A discovery: whether it is still scanning, and the sinks found so far. */
public class BtDiscoveryResult {
    public boolean scanning;
    public List<BtDevice> devices = new ArrayList<>();
}
