/*
 * Holds the app's current colour palette as mutable static ints that views read directly. Every
 * field starts from a default set of colour resources when the class is first loaded. applyTheme
 * then swaps in one of four alternative palettes, chosen from AppFlags. The palettes overwrite
 * different subsets of fields, so any field a palette does not touch keeps its earlier value.
 * Because the fields are plain ints, code that copied a value before applyTheme ran keeps the old
 * colour.
 */
package app.theme;

import android.content.res.Resources;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;

public class ThemeColors {

    /**
     * Static initializers run in textual order, so this must stay above the colour fields that
     * read it. If WAApplication.instance is still null when the class first loads, class
     * initialization fails with an exception.
     */
    private static Resources resources = WAApplication.instance.getResources();

    /**
     * These initial values form the default palette, in effect until applyTheme picks another one.
     */
    public static int accentColor = resources.getColor(R.color.color_03b18c);

    public static int contentBgColor = resources.getColor(R.color.content_bg);

    public static int listTextColor = resources.getColor(R.color.white);

    public static int listBgColor = resources.getColor(R.color.white);

    public static int headerBgColor = resources.getColor(R.color.header_bg);

    public static int listHighlightColor = resources.getColor(R.color.white);

    public static int tabAccentColor = resources.getColor(R.color.color_03b18c);

    public static int hintTextColor = resources.getColor(R.color.gray);

    public static int itemBgColor = resources.getColor(R.color.color_0A232a);

    public static int titleTextColor = resources.getColor(R.color.white);

    public static int subItemBgColor = resources.getColor(R.color.color_14272d);

    public static int buttonColor = resources.getColor(R.color.color_03b18c);

    public static int progressColor = resources.getColor(R.color.color_03b18c);

    public static int dividerColor = resources.getColor(R.color.color_406C63);

    public static int iconTintColor = resources.getColor(R.color.white);

    public static int textPrimaryColor = resources.getColor(R.color.white);

    public static int selectedTextColor = resources.getColor(R.color.color_03b18c);

    public static int textGrayColor = resources.getColor(R.color.gray);

    public static int textSecondaryColor = resources.getColor(R.color.color_406C63);

    public static int switchColor = resources.getColor(R.color.color_03b18c);

    public static int toastTextColor = resources.getColor(R.color.white);

    public static int sliderColor = resources.getColor(R.color.white);

    public static int darkTextColor = resources.getColor(R.color.black);

    public static int hintGrayColor = resources.getColor(R.color.gray);

    public static int panelTextColor = resources.getColor(R.color.white);

    public static int panelBgColor = resources.getColor(R.color.color_0A232a);

    public static int panelAccentColor = resources.getColor(R.color.white);

    public static int badgeColor = resources.getColor(R.color.color_03b18c);

    public static int badgeTextColor = resources.getColor(R.color.color_03b18c);

    public static int footerGrayColor = resources.getColor(R.color.gray);

    /**
     * Alexa mode takes precedence over the other flags, and light mode over special mode. For
     * example, with isAlexaMode and isDarkMode both true, the red palette is used and the light
     * and special flags are never checked. When no flag matches, only the default reset is
     * applied.
     */
    public static void applyTheme() {
        // Only the four text colours are reset here; every other field keeps its value from class
        // initialization or from a previous applyTheme call.
        applyDefaultTheme();
        if (AppFlags.isAlexaMode) {
            if (AppFlags.isDarkMode) {
                applyRedTheme();
            } else {
                applyBlueTheme();
            }
        } else if (AppFlags.isLightMode) {
            applyYellowTheme();
        } else if (AppFlags.isSpecialMode) {
            applyTealTheme();
        }
    }

    /**
     * Restores the same resources that the field initializers use for these four colours.
     */
    private static void applyDefaultTheme() {
        textGrayColor = resources.getColor(R.color.gray);
        selectedTextColor = resources.getColor(R.color.color_03b18c);
        textPrimaryColor = resources.getColor(R.color.white);
        textSecondaryColor = resources.getColor(R.color.color_406C63);
    }

    /**
     * Assigns every palette field except titleTextColor.
     */
    private static void applyYellowTheme() {
        textGrayColor = resources.getColor(R.color.color_bbbbbb);
        selectedTextColor = resources.getColor(R.color.color_fcd533);
        textPrimaryColor = resources.getColor(R.color.white);
        textSecondaryColor = resources.getColor(R.color.color_fcd533);

        accentColor = resources.getColor(R.color.color_2C2827);
        contentBgColor = resources.getColor(R.color.color_403A3A);
        listBgColor = resources.getColor(R.color.white);
        headerBgColor = resources.getColor(R.color.color_2C2827);
        listTextColor = resources.getColor(R.color.white);
        listHighlightColor = resources.getColor(R.color.white);
        hintTextColor = resources.getColor(R.color.color_bbbbbb);
        tabAccentColor = resources.getColor(R.color.white);
        subItemBgColor = resources.getColor(R.color.color_403A3A);
        itemBgColor = resources.getColor(R.color.color_2C2827);
        buttonColor = resources.getColor(R.color.color_fcd533);

        progressColor = resources.getColor(R.color.color_fcd533);
        dividerColor = resources.getColor(R.color.color_ffe9aa);
        iconTintColor = resources.getColor(R.color.color_2C2827);
        panelTextColor = resources.getColor(R.color.color_403A3A);
        panelBgColor = resources.getColor(R.color.color_2C2827);
        panelAccentColor = resources.getColor(R.color.white);

        badgeColor = resources.getColor(R.color.color_fcd533);
        badgeTextColor = resources.getColor(R.color.white);
        footerGrayColor = resources.getColor(R.color.color_bbbbbb);

        switchColor = resources.getColor(R.color.color_2C2827);
        toastTextColor = resources.getColor(R.color.white);

        sliderColor = resources.getColor(R.color.color_403A3A);

        // In this palette darkTextColor points at the white resource, so text drawn with it gets
        // the same colour as textPrimaryColor.
        darkTextColor = resources.getColor(R.color.white);
        hintGrayColor = resources.getColor(R.color.color_bbbbbb);
    }

    /**
     * Leaves titleTextColor, sliderColor, darkTextColor and hintGrayColor at their earlier values.
     */
    private static void applyBlueTheme() {
        textGrayColor = resources.getColor(R.color.gray);
        selectedTextColor = resources.getColor(R.color.color_2eaadd);
        textPrimaryColor = resources.getColor(R.color.white);
        textSecondaryColor = resources.getColor(R.color.color_939498);
        listTextColor = resources.getColor(R.color.white);

        accentColor = resources.getColor(R.color.color_2eaadd);
        listBgColor = resources.getColor(R.color.white);
        headerBgColor = resources.getColor(R.color.color_2eaadd);
        contentBgColor = resources.getColor(R.color.black);
        buttonColor = resources.getColor(R.color.color_2eaadd);
        subItemBgColor = resources.getColor(R.color.white);
        itemBgColor = resources.getColor(R.color.color_2eaadd);

        progressColor = resources.getColor(R.color.color_939498);
        listHighlightColor = resources.getColor(R.color.color_2eaadd);
        tabAccentColor = resources.getColor(R.color.color_005F85);
        hintTextColor = resources.getColor(R.color.gray);
        dividerColor = resources.getColor(R.color.gray);
        iconTintColor = resources.getColor(R.color.white);

        switchColor = resources.getColor(R.color.color_2eaadd);
        toastTextColor = resources.getColor(R.color.white);

        panelTextColor = resources.getColor(R.color.white);
        panelBgColor = resources.getColor(R.color.color_2eaadd);
        panelAccentColor = resources.getColor(R.color.white);

        badgeColor = resources.getColor(R.color.color_2eaadd);
        badgeTextColor = resources.getColor(R.color.gray);

        footerGrayColor = resources.getColor(R.color.color_939498);
    }

    /**
     * Leaves listTextColor, titleTextColor and sliderColor unchanged. Here badgeColor and
     * badgeTextColor come from different resources, unlike in the default palette.
     */
    private static void applyRedTheme() {
        accentColor = resources.getColor(R.color.color_85A1D1);
        textGrayColor = resources.getColor(R.color.gray);
        selectedTextColor = resources.getColor(R.color.color_85A1D1);
        textPrimaryColor = resources.getColor(R.color.white);
        textSecondaryColor = resources.getColor(R.color.color_D11B66);

        headerBgColor = resources.getColor(R.color.color_D11B66);
        itemBgColor = resources.getColor(R.color.color_D11B66);
        contentBgColor = resources.getColor(R.color.black);
        subItemBgColor = resources.getColor(R.color.white);
        listBgColor = resources.getColor(R.color.white);
        buttonColor = resources.getColor(R.color.color_D11B66);

        listHighlightColor = resources.getColor(R.color.color_85A1D1);
        tabAccentColor = resources.getColor(R.color.color_85A1D1);
        hintTextColor = resources.getColor(R.color.gray);
        progressColor = resources.getColor(R.color.color_85A1D1);
        dividerColor = resources.getColor(R.color.gray);
        iconTintColor = resources.getColor(R.color.white);

        switchColor = resources.getColor(R.color.color_D11B66);
        toastTextColor = resources.getColor(R.color.white);

        darkTextColor = resources.getColor(R.color.gray);
        hintGrayColor = resources.getColor(R.color.gray);
        panelTextColor = resources.getColor(R.color.white);
        panelBgColor = resources.getColor(R.color.color_D11B66);
        panelAccentColor = resources.getColor(R.color.white);

        badgeColor = resources.getColor(R.color.color_C5D982);
        badgeTextColor = resources.getColor(R.color.gray);
        footerGrayColor = resources.getColor(R.color.color_85A1D1);
    }

    /**
     * Sets textSecondaryColor nowhere, so it keeps the value just restored by applyDefaultTheme.
     * sliderColor, darkTextColor, hintGrayColor and the panel, badge and footer colours also keep
     * their earlier values.
     */
    private static void applyTealTheme() {
        accentColor = resources.getColor(R.color.color_28b3c5);
        listHighlightColor = resources.getColor(R.color.color_414141);
        hintTextColor = resources.getColor(R.color.color_b7b7b7);
        tabAccentColor = resources.getColor(R.color.color_28b3c5);
        itemBgColor = resources.getColor(R.color.color_b5b5b5);
        titleTextColor = resources.getColor(R.color.white);
        buttonColor = resources.getColor(R.color.color_28b3c5);
        subItemBgColor = resources.getColor(R.color.color_f1f1f1);
        listTextColor = resources.getColor(R.color.color_28b3c5);
        textPrimaryColor = resources.getColor(R.color.color_4a4a4a);
        textGrayColor = resources.getColor(R.color.color_b7b7b7);
        selectedTextColor = resources.getColor(R.color.color_28b3c5);
        contentBgColor = resources.getColor(R.color.color_f1f1f1);
        headerBgColor = resources.getColor(R.color.color_b5b5b5);
        listBgColor = resources.getColor(R.color.white);
        progressColor = resources.getColor(R.color.color_28b3c5);

        dividerColor = resources.getColor(R.color.color_7528b3c5);
        iconTintColor = resources.getColor(R.color.white);
        switchColor = resources.getColor(R.color.color_28b3c5);
        toastTextColor = resources.getColor(R.color.white);
    }
}
