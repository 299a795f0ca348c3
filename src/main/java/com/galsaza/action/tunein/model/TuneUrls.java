/*
 * Static endpoint strings built from ServerSettings, plus the current URL and title, a private
 * history stack and a private title cache.
 */
package com.galsaza.action.tunein.model;

import com.galsaza.app.ServerSettings;

import java.util.HashMap;
import java.util.Stack;

public class TuneUrls {
    public static String partnerId = "YOUR_PARTNER_ID";
    /**
     * Built once at class initialization, so a later change to partnerId does not change this URL.
     */
    public static String browseUrl = ServerSettings.tuneInBase() + "/Browse.ashx?partnerId=" + partnerId;
    /**
     * The search text is appended after "query=".
     */
    public static String searchUrl = ServerSettings.tuneInBase() + "/Search.ashx?query=";
    public static String currentUrl = "";
    public static String currentTitle = "";
    private static Stack<String> history = new Stack<String>();
    private static HashMap<String, String> titleCache = new HashMap<String, String>();
}
