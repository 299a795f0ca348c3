package com.galsaza.wifi;

import android.content.Context;

/** The phone's Wi-Fi, for the legacy direct setup page (which only creates it). */
public class WifiHelper {

    private final Context context;

    public WifiHelper(Context context) {
        this.context = context;
    }
}
