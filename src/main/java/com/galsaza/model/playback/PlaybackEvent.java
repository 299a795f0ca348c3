/*
 * Immutable; PlaybackMonitor builds one per change, sending true on idle-to-playing and false
 * back.
 */
package com.galsaza.model.playback;

/**
 * Whether any speaker is playing.
 */
public class PlaybackEvent {

    private final boolean state;

    public PlaybackEvent(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
