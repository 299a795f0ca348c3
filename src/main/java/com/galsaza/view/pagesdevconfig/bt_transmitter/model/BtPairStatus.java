package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

/** The A2DP link: the sink linked now (null mac when none). */
public class BtPairStatus {
    public boolean connected;
    public String mac;
}
