package com.galsaza.view.pagesmsccontent.image;

import android.app.Activity;
import android.widget.ImageView;

/** Shows the placeholder where a cover failed to load. */
public class PlaceholderViewHelper {
    public static void setPlaceholder(ImageView view, Activity activity, int resId) {
        view.setImageDrawable(activity.getResources().getDrawable(resId, activity.getTheme()));
    }
}
