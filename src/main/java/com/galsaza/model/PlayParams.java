package com.galsaza.model;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * A track list to save as a speaker preset.
 */
public class PlayParams {
    public Activity activity;
    public View rootView;
    public int id;
    /** The URL the speaker pages the list from. */
    public String url;
    public String title;
    public int page;
    public int type;
    public String coverUrl;
    public List<MusicItem> tracks;
    /** The preset's unique name. */
    public String key;
    public String source;
    public boolean isLocal;

    /** A suffix that makes a preset key unique. */
    public static String timestamp() {
        return "_" + System.currentTimeMillis();
    }
}
