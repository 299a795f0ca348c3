/*
 * Snapshots a subset of ThemeColors under other names. Each field copies the int value once, when
 * this class initializes, so later applyTheme calls are not reflected here.
 */
package app.theme.alias;

import app.theme.ThemeColors;

public class ColorAlias {

    public static int accentColor = ThemeColors.accentColor;

    public static int contentBgColor = ThemeColors.contentBgColor;

    public static int listTextColor = ThemeColors.listTextColor;

    public static int listBgColor = ThemeColors.listBgColor;

    public static int headerBgColor = ThemeColors.headerBgColor;

    /**
     * Holds the same value as listBgColor, as textGrayAltColor does for textGrayColor.
     */
    public static int listBgAltColor = ThemeColors.listBgColor;

    public static int textGrayColor = ThemeColors.textGrayColor;

    public static int progressColor = ThemeColors.progressColor;

    public static int dividerColor = ThemeColors.dividerColor;

    public static int iconTintColor = ThemeColors.iconTintColor;

    public static int textPrimaryColor = ThemeColors.textPrimaryColor;

    public static int selectedTextColor = ThemeColors.selectedTextColor;

    public static int textGrayAltColor = ThemeColors.textGrayColor;
}
