package com.galsaza.view.pagesmsccontent.easylink.support.util;

/** Whether this build offers the EasyLink setup of a new speaker. */
public class EasyLinkSupport {

    public static boolean isAvailable() {
        return true;
    }
}
