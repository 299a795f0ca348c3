/*
 * Puts a loaded bitmap into an image view, replacing the drawable it showed.
 */
package com.galsaza.view.pagesmsccontent.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Shows a loaded cover. */
public class BitmapBinder {
    public static void setBitmap(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }
}
