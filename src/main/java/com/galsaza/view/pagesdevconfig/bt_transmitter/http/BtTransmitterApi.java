package com.galsaza.view.pagesdevconfig.bt_transmitter.http;

import com.galsaza.model.DeviceInfo;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDevice;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtServerConfig;

/**
 * The speaker's Bluetooth transmitter: its server, the sinks it paired with (history), discovery of
 * sinks nearby, and the A2DP link to one sink. Every answer comes through the callback.
 */
public interface BtTransmitterApi {

    void getBtStatus(DeviceInfo deviceInfo, BtDevice btDevice, BtResultCallback callback);

    void getBtHistory(DeviceInfo deviceInfo, BtDevice btDevice, BtResultCallback callback);

    void startBtServer(DeviceInfo deviceInfo, BtServerConfig config, BtResultCallback callback);

    void stopBtServer(DeviceInfo deviceInfo, BtServerConfig config, BtResultCallback callback);

    void deleteBtHistory(DeviceInfo deviceInfo, BtDevice btDevice, BtResultCallback callback);

    void startBtDiscovery(DeviceInfo deviceInfo, BtDevice btDevice, BtResultCallback callback);

    void getBtDiscoveryResult(DeviceInfo deviceInfo, BtDevice btDevice, BtResultCallback callback);

    void clearBtDiscoveryResult(DeviceInfo deviceInfo, BtDevice btDevice, BtResultCallback callback);

    void connectBtA2dpSink(DeviceInfo deviceInfo, BtDevice btDevice, BtResultCallback callback);

    void disconnectBtA2dpSink(DeviceInfo deviceInfo, BtDevice btDevice, BtResultCallback callback);

    void getBtPairStatus(DeviceInfo deviceInfo, BtDevice btDevice, BtResultCallback callback);
}
