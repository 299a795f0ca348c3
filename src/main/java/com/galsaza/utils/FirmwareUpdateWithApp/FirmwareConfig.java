package com.galsaza.utils.FirmwareUpdateWithApp;

import android.content.Context;

/**
 * Where the firmware cache lives on the phone and where products.xml comes from. The folder holds
 * products.xml and one sub-folder per speaker model, and is the root the phone serves on port 5000.
 */
public class FirmwareConfig {
    public static String firmwareDir;
    public static String productsXmlPath;
    /** Full URL of the update server's products.xml, set by the checker. */
    public static String productsUrlFormat;

    /** Called at start: puts the cache in the app's own files folder. */
    public static void init(Context context) {
        firmwareDir = context.getFilesDir().getAbsolutePath() + "/firmware";
        productsXmlPath = firmwareDir + "/products.xml";
    }
}
