package com.galsaza.model.account.event;

/** A music service account was signed in or out on the speaker. */
public class StatusEvent {
    private final StatusType type;
    private final boolean logOut;

    public StatusEvent(StatusType type, boolean logOut) {
        this.type = type;
        this.logOut = logOut;
    }

    public StatusType getType() {
        return type;
    }

    public boolean isLogOut() {
        return logOut;
    }
}
