package com.galsaza.view.pagesmsccontent.mymusic.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Album art addresses by track address, filled in the background at start-up. */
public class ImageCache {
    public static final Map<String, String> cache = new ConcurrentHashMap<String, String>();
}
