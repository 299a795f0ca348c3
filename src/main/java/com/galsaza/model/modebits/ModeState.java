package com.galsaza.model.modebits;

/**
 * The current speaker's input (0 = its network playback, else the ids of SourceFlags: 1 line-in,
 * 2 Bluetooth, 3 USB, 4 optical, 5 TF card, 7 FM, 8 line-in 2) and whether any speaker is playing.
 */
public class ModeState {

    public static final int DEFAULT_MODE = 0;

    private int mode = DEFAULT_MODE;
    private boolean playState;
    private boolean active;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDefaultMode() {
        return DEFAULT_MODE;
    }

    public boolean isActive() {
        return active;
    }

    /** True while a speaker plays. */
    public boolean getPlayState() {
        return playState;
    }

    public void setPlayState(boolean playing) {
        playState = playing;
    }
}
