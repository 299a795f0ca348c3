package com.galsaza.view.dialog.config;

import android.app.Activity;

/** What DialogHelper shows: a title, a message and one button. */
public class DialogConfig {
    public Activity activity;
    public String title;
    public String message;
    public String confirmText;
    public int confirmTextColor;
}
