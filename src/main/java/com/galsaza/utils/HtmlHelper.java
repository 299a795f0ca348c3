/*
 * Builds localized tip strings that contain inline img tags for Html rendering, and supplies
 * ImageGetters that turn each tag's src into a tinted drawable. Each tip method formats a resource
 * string with an img tag whose src is a numeric drawable id. The getters parse that id, load the
 * drawable, tint it and give it bounds, so the tips are meant to be rendered by Html together with
 * one of these getters.
 */
package com.galsaza.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.skin.ResourceUtils;
import com.galsaza.app.WAApplication;

import app.theme.AppFlags;
import app.theme.ThemeColors;

public class HtmlHelper {

    public static String favoriteBrowseTip() {
        // The resource string needs a format slot for the img tag. The spaces around the tag keep
        // it apart from the neighbouring words; the playlist and add-song tips below pass the tag
        // bare.
        String str = String.format(ResourceUtils.getString("favorite_1_When_browse_the_songs_you_could_tap___to_add_the_song_to_My_Favorite"), " <img src='2130838716'/> ");
        return str;
    }

    public static String favoriteNowPlayTip() {
        return String.format(ResourceUtils.getString("favorite_2_In_Now_Play_screen_you_could_tap___to_add_the_song_to_My_Favorite"), " <img src='2130838717'/> ");
    }

    public static String alarmTip() {
        return String.format(ResourceUtils.getString("alarm_Please_tap_the___button_to_add_one"), " <img src='2130838742'/> ");
    }

    public static String mymusicPlaylistTip() {
        return String.format(ResourceUtils.getString("mymusic_Please_press___Edit___then___on_top_to_create_your_personal_playlist"), "<img src='2130838742'/>");
    }

    public static String contentPlaylistTip() {
        return String.format(ResourceUtils.getString("content_Please_press___on_top_to_create_your_personal_playlist"), "<img src='2130838742'/>");
    }

    public static String mymusicAddSongTip() {
        return String.format(ResourceUtils.getString("mymusic_Please_tap_the___button_to_add_a_song_to_the_playlist_when_you_browse_the_music"), "<img src='2130838716'/>");
    }

    public static String colorToHex(int color) {
        // The alpha byte is dropped and the RGB part zero-padded, so 0xFF336699 and 0x0F336699
        // both give "#336699".
        return String.format("#%06x", color & 0xFFFFFF);
    }

    /**
     * The theme flags are read on every getDrawable call, so a getter created once still follows
     * later changes to the flags.
     */
    public static Html.ImageGetter createImageGetter(final Context context) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // src must be a decimal resource id. Any other text throws NumberFormatException
                // out of the Html parsing.
                int drawableId = Integer.parseInt(source);

                Drawable drawable = context.getResources().getDrawable(drawableId);

                // isDarkMode is checked first, so it wins if both flags are set. With neither flag
                // set, the accent colour is used.
                if (AppFlags.isDarkMode) {
                    drawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, ThemeColors.selectedTextColor);
                } else if (AppFlags.isLightMode) {
                    drawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, ThemeColors.textSecondaryColor);
                } else {
                    drawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, ThemeColors.accentColor);
                }

                if (drawable != null) {
                    // Html draws an image only within its bounds, so without this call the
                    // drawable would take up no space.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }

                return drawable;
            }
        };
    }

    /**
     * Works like createImageGetter but always tints with the given color and ignores the theme
     * flags.
     */
    public static Html.ImageGetter createFixedImageGetter(final Context context, final int color) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int drawableId = Integer.parseInt(source);

                Drawable drawable = context.getResources().getDrawable(drawableId);
                drawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, color);

                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }

                return drawable;
            }
        };
    }

}
