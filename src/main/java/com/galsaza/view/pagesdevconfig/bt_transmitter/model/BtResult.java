package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

/** Outcome of a command: "OK" or "FAILED", and the command's URL pattern. */
public class BtResult {
    public String status;
    public String url;
}
