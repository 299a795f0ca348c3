package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

/** The speaker's Bluetooth server: whether it runs and on which port. */
public class BtServerConfig {
    public boolean running;
    public int port;
}
