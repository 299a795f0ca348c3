package com.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;

import com.galsaza.app.WAApplication;

import app.theme.ThemeColors;

/**
 * Looks resources up by name and builds tinted drawables and colour state lists for the themes.
 */
public class ResourceUtils {

    private static final int[] PRESSED_STATES = {android.R.attr.state_pressed, android.R.attr.state_selected,
            android.R.attr.state_checked};

    private static int identifier(String name, String type) {
        WAApplication app = WAApplication.instance;
        return name == null ? 0 : app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /** The string named by the key; a key that names no string is shown as it is. */
    public static String getString(String key) {
        int id = identifier(key, "string");
        return id == 0 ? key : WAApplication.instance.getResources().getString(id);
    }

    public static boolean hasString(String key) {
        return identifier(key, "string") != 0;
    }

    public static String[] getStringArray(String name) {
        int id = identifier(name, "array");
        return id == 0 ? new String[0] : WAApplication.instance.getResources().getStringArray(id);
    }

    public static boolean hasDrawable(String name) {
        return identifier(name, "drawable") != 0;
    }

    /** The drawable with the given id, or, when the id is 0, the one with the given name. */
    public static Drawable getDrawable(Context context, int id, String name) {
        Resources res = context.getResources();
        if (id == 0) {
            id = res.getIdentifier(name, "drawable", context.getPackageName());
        }
        return id == 0 ? null : res.getDrawable(id);
    }

    public static CharSequence formatText(String text) {
        return text == null ? "" : Html.fromHtml(text);
    }

    /** A mutable copy, so that tinting it leaves the shared drawable alone. */
    public static Drawable wrapDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        return (state == null ? drawable : state.newDrawable()).mutate();
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        if (drawable != null) {
            drawable.setTintList(colors);
        }
        return drawable;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        return tintDrawable(drawable, ColorStateList.valueOf(color));
    }

    public static Drawable tintDrawable(Context context, Drawable drawable, int color) {
        return tintDrawable(wrapDrawable(drawable), color);
    }

    /** Tinted in the theme's text colour, grey while pressed. */
    public static Drawable tintDrawable(Drawable drawable) {
        return tintDrawable(wrapDrawable(drawable), createColorStateList(ThemeColors.textPrimaryColor, ThemeColors.textGrayColor));
    }

    /** normal by default; pressed when pressed, selected or checked. */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        int[][] states = new int[PRESSED_STATES.length + 1][];
        int[] colors = new int[states.length];
        for (int i = 0; i < PRESSED_STATES.length; i++) {
            states[i] = new int[]{PRESSED_STATES[i]};
            colors[i] = pressed;
        }
        states[PRESSED_STATES.length] = new int[0];
        colors[PRESSED_STATES.length] = normal;
        return new ColorStateList(states, colors);
    }

    public static Drawable createStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        for (int state : PRESSED_STATES) {
            drawable.addState(new int[]{state}, pressed);
        }
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /** A selector of two named drawables, each tinted with its colour. */
    public static Drawable createSelector(Context context, String normalName, int normalColor,
                                          String pressedName, int pressedColor) {
        Drawable normal = getDrawable(context, 0, normalName);
        Drawable pressed = getDrawable(context, 0, pressedName);
        if (normal == null || pressed == null) {
            return null;
        }
        return createStateDrawable(tintDrawable(context, normal, normalColor), tintDrawable(context, pressed, pressedColor));
    }
}
