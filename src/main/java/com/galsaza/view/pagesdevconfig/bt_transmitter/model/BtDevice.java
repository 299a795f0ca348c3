package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

/** A Bluetooth sink the speaker knows: its name, address and whether it is linked now. */
public class BtDevice {
    public String name;
    public String mac;
    public boolean connected;
}
