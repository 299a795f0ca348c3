/*
 * Holds mode switches as public static booleans that any class can write directly; none has an
 * initializer, so each reads false until some code sets it.
 */
package app.theme;

/**
 * Look-and-feel modes of the build. ThemeColors.applyTheme picks its palette from them.
 */
public class AppFlags {
    public static boolean isAlexaMode;
    public static boolean isDarkMode;
    public static boolean isLightMode;
    public static boolean isSpecialMode;
    public static boolean isTabletMode;
    public static boolean isRawIconMode;
    public static boolean isHighContrast;
    public static boolean isTintDisabled;
    public static boolean isAnimatedIcons;
    public static boolean wpsMode;
    public static boolean useAltBleListLayout;
    public static boolean volumeWave;
}
