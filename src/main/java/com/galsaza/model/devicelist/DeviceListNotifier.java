package com.galsaza.model.devicelist;

import java.util.Observable;

/**
 * Tells the device list's observers when speakers or slaves come and go, or the list must be
 * redrawn. Each observer gets a DeviceUpdateEvent.
 */
public class DeviceListNotifier extends Observable {

    private static final DeviceListNotifier instance = new DeviceListNotifier();

    public static DeviceListNotifier getInstance() {
        return instance;
    }

    public void onDeviceAdded() {
        send("Action_Device_Added");
    }

    public void onDeviceRemoved() {
        send("Action_Device_Removed");
    }

    public void onSlaveAdded() {
        send("Action_Slave_Added");
    }

    public void onSlaveRemoved() {
        send("Action_Slave_Removed");
    }

    /** The devices' status changed: the list is redrawn. */
    public void refresh() {
        send("Action_Device__Update_Status");
    }

    /** A row of the list changed (type "Action_Update_DragUI_..."; data a DragUpdateEvent). */
    public void update(String type, Object data) {
        post(new UpdateInfo(type), data);
    }

    /** Sends an event whose info the caller filled (e.g. a message's title). */
    public void post(UpdateInfo info, Object data) {
        setChanged();
        notifyObservers(new DeviceUpdateEvent(info, data));
    }

    private void send(String type) {
        setChanged();
        notifyObservers(new DeviceUpdateEvent(new UpdateInfo(type), null));
    }
}
