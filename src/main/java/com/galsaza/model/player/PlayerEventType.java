package com.galsaza.model.player;

public enum PlayerEventType {
    /** The player asks for the device list page. */
    TYPE_SLIDE_TO_DEVICELIST,
    /** The cover changed: pages showing it redraw. */
    TYPE_UPDATE_COVER_COMMON_BLURBG
}
