/*
 * Callback that receives a loaded Bitmap, or a notice that loading failed.
 */
package com.utils.glide;

import android.graphics.Bitmap;

public interface BitmapLoadingListener {
    void onSuccess(Bitmap bitmap);

    void onError();
}
