package com.galsaza.model;

import com.galsaza.model.devicelist.DeviceListNotifier;
import com.galsaza.model.devicelist.DragUpdateEvent;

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

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /** Shows the speaker's volume on its device-list row. */
    public void syncVolume() {
        if (uuid != null)
            DeviceListNotifier.getInstance().update("Action_Update_DragUI_Volume", new DragUpdateEvent(uuid, volume));
    }

    public boolean isPlaybackActive() {
        return "PLAYING".equals(playState);
    }
}
