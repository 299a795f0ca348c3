package com.galsaza.view.pagesmsccontent.easylink.directlink.model;

import com.skin.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A speaker type the direct setup offers (arrays direct_speaker_names / direct_speaker_icons): its
 * name and the name of its icon drawable. Its place in the list is its flavour (DirectBaseFragment).
 */
public class SpeakerItem {
    public String name;
    public String icon;

    public static boolean isAvailable() {
        return ResourceUtils.getStringArray("direct_speaker_names").length > 0;
    }

    public static List<SpeakerItem> loadAll() {
        String[] names = ResourceUtils.getStringArray("direct_speaker_names");
        String[] icons = ResourceUtils.getStringArray("direct_speaker_icons");
        List<SpeakerItem> items = new ArrayList<SpeakerItem>();
        for (int i = 0; i < names.length; i++) {
            SpeakerItem item = new SpeakerItem();
            item.name = names[i];
            item.icon = icons[i];
            items.add(item);
        }
        return items;
    }
}
