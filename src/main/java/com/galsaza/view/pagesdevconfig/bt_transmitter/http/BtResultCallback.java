package com.galsaza.view.pagesdevconfig.bt_transmitter.http;

import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDevice;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDiscoveryResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtServerConfig;

import java.util.List;

/** Answers of BtTransmitterApi; a caller overrides the ones its call gives. */
public class BtResultCallback {

    public void onServerConfig(BtServerConfig config) {
    }

    public void onHistory(List<BtDevice> devices) {
    }

    public void onDiscoveryResult(BtDiscoveryResult result) {
    }

    public void onPairStatus(BtPairStatus status) {
    }

    /** A command was answered. */
    public void onResult(BtResult result) {
    }

    public void onError(BtResult result, Exception e) {
    }
}
