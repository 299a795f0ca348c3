package com.galsaza.view.pagesdevcenter.equalizersettings.data;

/** A bass ("Key_Bass") or treble ("Key_Treble") value the speaker reports. */
public class EqValue {

    private final String key;
    private final int value;

    public EqValue(String key, int value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
