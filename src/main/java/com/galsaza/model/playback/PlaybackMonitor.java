package com.galsaza.model.playback;

import java.util.Observable;

/**
 * Tells its observers when the speakers go from idle to playing and back (a PlaybackEvent).
 */
public class PlaybackMonitor extends Observable {

    private static final PlaybackMonitor instance = new PlaybackMonitor();
    private Boolean playing;

    public static PlaybackMonitor getInstance() {
        return instance;
    }

    public void onPlaying() {
        changeTo(true);
    }

    public void onIdle() {
        changeTo(false);
    }

    private synchronized void changeTo(boolean state) {
        if (playing == null || playing != state) {
            playing = state;
            setChanged();
            notifyObservers(new PlaybackEvent(state));
        }
    }
}
