package com.actionbarsherlock.internal.nineoldandroids.view;

import android.view.View;

/**
 * Stand-in for the view helper of the ActionBarSherlock/NineOldAndroids library (outside code,
 * kept under its shrunk name): a(view, y) moves the view down by y pixels.
 */
public class a_2 {
    public static void a(View view, int y) {
        view.setTranslationY(y);
    }
}
