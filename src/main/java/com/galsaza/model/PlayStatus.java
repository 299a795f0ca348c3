package com.galsaza.model;

/**
 * A speaker's player state: which speaker, its volume and its transport state ("PLAYING",
 * "PAUSED_PLAYBACK", "STOPPED" ...), as its session reads it.
 */
public class PlayStatus {

    public String uuid;
    public int volume;
    private String playState;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPlayState() {
        return playState;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }
}
