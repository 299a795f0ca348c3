package com.galsaza.view.pageintercomview;

/** A speaker a voice request can go to: its address (host[:port]) and its last answer (FREE ...). */
public class IntercomDevice {
    public String name;
    public String uuid;
    public boolean active;
    public String status = "";
    public String address;

    public IntercomDevice(String address) {
        this.address = address;
    }
}
