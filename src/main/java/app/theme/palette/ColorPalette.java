/*
 * Provides a few fixed colours, each read from resources once at class load and never changed,
 * plus a static enabled flag.
 */
package app.theme.palette;

import android.content.res.Resources;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;

public class ColorPalette {

    public static boolean enabled;
    private static Resources resources = WAApplication.instance.getResources();

    static {
        // Sets the same value a static boolean gets by default, so enabled starts out false.
        enabled = false;
    }

    public static final int percent100WhiteColor = resources.getColor(R.color.percent_100_white);

    public static final int percent40WhiteColor = resources.getColor(R.color.percent_40_white);

    public static final int redColor = resources.getColor(R.color.red);

    public static final int percent30WhiteColor = resources.getColor(R.color.percente_30_white);

    public static final int  black141414Color = resources.getColor(R.color.black_141414);
}
