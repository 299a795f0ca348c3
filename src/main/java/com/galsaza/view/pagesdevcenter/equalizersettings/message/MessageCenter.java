package com.galsaza.view.pagesdevcenter.equalizersettings.message;

import java.util.Observable;

/**
 * Hands what a speaker reports over its MCU link to the pages that observe it.
 */
public class MessageCenter extends Observable {

    private static final MessageCenter instance = new MessageCenter();

    public static MessageCenter getInstance() {
        return instance;
    }

    public void post(MessageEvent event) {
        setChanged();
        notifyObservers(event);
    }
}
