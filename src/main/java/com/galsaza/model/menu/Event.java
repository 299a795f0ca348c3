package com.galsaza.model.menu;

/** What MenuManager tells its observers: the kind of change and its data. */
public class Event {
    private final EventType type;
    private Object data;

    public Event(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
