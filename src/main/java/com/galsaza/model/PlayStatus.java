package com.galsaza.model;

/**
 * What a speaker plays: its play medium ("SONGLIST-NETWORK", "LINE-IN"...), the track and the
 * transport state ("STOPPED", "PLAYING", "PAUSED_PLAYBACK").
 */
public class PlayStatus {

    public MusicItem currentTrack = new MusicItem();
    /** Which speaker, and its volume (0..100). */
    public String uuid;
    public int volume;
    private String playMedium = "";
    private String playState = "STOPPED";

    public PlayStatus() {
        currentTrack.title = currentTrack.album = currentTrack.artist = currentTrack.creator = currentTrack.playUri = "";
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPlayMedium() {
        return playMedium;
    }

    public void setPlayMedium(String playMedium) {
        this.playMedium = playMedium;
    }

    public String getPlayState() {
        return playState;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }
}
