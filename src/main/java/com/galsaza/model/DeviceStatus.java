package com.galsaza.model;

/**
 * A speaker's status as its HTTP API reports it (getStatus / getStatusEx).
 */
public class DeviceStatus {

    // issue 3: speaker commands

    // issue 4: UPnP discovery and device stores

    // issue 5: main screen

    // issue 6: speaker settings

    // issue 11 and 12: voice services

    // issue 13 and 14: add-speaker wizard

    // issue 16: firmware
}
