package com.galsaza.action.event;

/** Events the models hand to the pages that observe them. */
public class EventTypes {

    /** The data a page shows was refreshed. */
    public static class DataRefreshEvent {
    }
}
