package com.galsaza.model.devicelist;

/**
 * The data of a device row update: the speaker's uuid and the new value (e.g. its volume).
 */
public class DragUpdateEvent {

    public String uuid;
    public Object value;

    public DragUpdateEvent(String uuid, Object value) {
        this.uuid = uuid;
        this.value = value;
    }
}
