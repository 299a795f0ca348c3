package com.galsaza.model.services;

import cn.oeaudio.oeplayer.R;

import com.galsaza.model.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The music services of the source menu, from a list of service codes: TI TuneIn, DB Douban,
 * HR iHeartRadio, XM Ximalaya, SP Spotify, QT Qingting FM, QQ QQ Music, TD TIDAL, NPT Napster
 * (Rhapsody), QB Qobuz. Alexa (ALX) is added by MenuManager from the speaker.
 */
public class ServiceMenuItems {

    /** The build's music sources, as FeatureConfig reads them. */
    public static final String BUILD_SOURCES = "TI,DB,HR,XM,SP,QT,QQ,TD,NPT,QB,ALX";

    private static final Object[][] SERVICES = {
            {"TI", "TuneIn", "TuneIn", R.drawable.sourcemanage_sourcehome_006_selected},
            {"DB", "douban", "Douban", R.drawable.sourcemanage_sourcehome_007_selected},
            {"HR", "IHeartRadio", "iHeartRadio", R.drawable.sourcemanage_sourcehome_008_selected},
            {"XM", "Ximalaya", "Ximalaya", R.drawable.sourcemanage_sourcehome_009_selected},
            {"SP", "spotify", "Spotify", R.drawable.sourcemanage_spotify_012},
            {"QT", "Qingtingfm", "Qingting FM", R.drawable.sourcemanage_sourcehome_011_selected},
            {"QQ", "QQPlayer", "QQ Music", R.drawable.sourcemanage_sourcehome_012_selected},
            {"TD", "TiDal", "TIDAL", R.drawable.sourcemanage_sourcehome_013_selected},
            {"NPT", "Rhapsody", "Napster", R.drawable.sourcemanage_sourcehome_016_selected},
            {"QB", "Qobuz", "Qobuz", R.drawable.sourcemanage_sourcehome_022_selected},
    };

    /** The menu rows of the services in sources (comma-separated codes); null for the build's list. */
    public static List<MenuItem> getMenuItems(String sources) {
        List<String> codes = Arrays.asList((sources == null ? BUILD_SOURCES : sources).split(","));
        List<MenuItem> items = new ArrayList<MenuItem>();
        for (Object[] s : SERVICES) {
            if (codes.contains(s[0])) {
                items.add(new MenuItem((Integer) s[3], (String) s[2], (String) s[1]));
            }
        }
        return items;
    }
}
