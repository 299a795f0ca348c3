/*
 * Builds a WPS setup animation and hint text based on a device type, and separately builds a tip
 * animation. setDevice stores the type and rebuilds the shared AnimationDrawable, giving each
 * frame loaded through ResourceUtils 600 ms. getAnimation and getWpsHint then read the state that
 * setDevice left behind. buildTipAnimation does not depend on setDevice: it probes numbered frame
 * names until lookups keep failing.
 */
package com.galsaza.utils.anim;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.skin.ResourceUtils;
import com.galsaza.app.WAApplication;

public class WpsAnimation {

    /**
     * Replaced by setDevice; it stays null until then, and becomes null again when the type has no
     * frame list.
     */
    public static AnimationDrawable animation = null;
    private static String device = "";

    public static AnimationDrawable getAnimation() {
        return animation;
    }

    public static void setDevice(String dev) {
        // Calling again with the same type keeps the existing AnimationDrawable and does not
        // reload its frames.
        if (device == null || !device.equals(dev)) {
            device = dev;
            String names[] = getFrameNames(dev);
            animation = buildAnimation(names);
        }
    }

    private static String[] getFrameNames(String device) {
        // Only "BUSH" has a frame list; any other type gives null, and buildAnimation turns that
        // into a null animation.
        if (device.equals("BUSH")) {
            return new String[] {"device_wps_001_bush", "device_wps_002_bush", "device_wps_003_bush"};
        }
        return null;
    }

    private static AnimationDrawable buildAnimation(String[] names){
        if( names == null || names.length == 0 ){
            return null;
        }

        AnimationDrawable animationDrawableSrc2Dst = new AnimationDrawable();
        for (int i = 0; i < names.length; i ++) {
            Drawable drawable = ResourceUtils.getDrawable(WAApplication.instance,0,names[i]);
            // Frames that fail to load are skipped, so the result can hold fewer frames than
            // names, or none at all.
            if (drawable != null) {
                animationDrawableSrc2Dst.addFrame(drawable,600);
            }
        }
        return animationDrawableSrc2Dst;
    }

    public static String getWpsHint() {
        String hint = null;
        // Reads the type stored by setDevice; an empty or unrecognised type gives a null hint.
        if (!TextUtils.isEmpty(device)) {
            if (device.equals("BUSH")) {
                hint = ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne");
            }
        }
        return hint;
    }

    /**
     * 依次加载帧图片, 连续 3 次取不到图片时结束
     */
    public static AnimationDrawable buildTipAnimation() {
        AnimationDrawable animation = new AnimationDrawable();
        int pageIndex = 1;
        // count tracks consecutive misses: each miss below 3 adds one, and a loaded frame resets
        // it to 1. With frames 1 and 2 present and 3 to 5 absent, indices 3 and 4 raise count to
        // 3, and index 5 returns a two-frame animation.
        int count = 1;
        while (true) {
            String fileName = "deviceaddflow_wpstips_00" + pageIndex;
            if (ResourceUtils.hasDrawable(fileName)) {
                Drawable drawable = ResourceUtils.getDrawable(WAApplication.instance, 0, fileName);
                if (drawable != null) {
                    animation.addFrame(drawable, 600);
                    count = 1;
                } else if (count >= 3) {
                    return animation;
                } else {
                    count++;
                }
            } else {
                if (count >= 3) {
                    return animation;
                }
                count++;
            }
            pageIndex++;
        }
    }

}
