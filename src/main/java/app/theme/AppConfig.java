/*
 * Holds the app's switches as public static booleans that any class can read or overwrite at any
 * time, with no accessors or checks between the code that writes a value and the code that reads
 * it. Each field without an initializer starts false, so such a switch stays off until some code
 * sets it. Four fields start true: showSplash, firmwareCheckEnabled, proxyEnabled and
 * replaceXmlEnabled.
 */
package app.theme;

/**
 * Build and run-time switches of the app. FeatureConfig sets the build flags at start-up; the
 * pages read them.
 */
public class AppConfig {

    // Written by FeatureConfig.applyDefaults()
    public static boolean appStarted;
    public static boolean showHeader;
    public static boolean showTitle;
    public static boolean showMenu;
    public static boolean showSearch;
    /**
     * Starts true, unlike the other switches in this group, so it reads true until some code
     * clears it.
     */
    public static boolean showSplash = true;
    public static boolean alexaSource;
    public static boolean duSource;
    public static boolean featureAl;
    public static boolean featureJ;
    public static boolean featureL;
    public static boolean featureH;
    public static boolean featureI;
    public static boolean featureU;
    public static boolean featureW;
    public static boolean featureY;
    public static boolean featureAu;
    public static boolean easyLinkSupported;
    public static boolean avsSuffixEnabled;
    public static boolean directLinkEnabled;
    public static boolean directSetupMode;
    public static boolean nearField;
    /**
     * Independent of nearField: both, neither or either one may be true at the same time.
     */
    public static boolean farField;
    public static boolean handsFreeEnabled;

    // Main screen and source menu
    public static boolean wifiOnly;
    public static boolean guideEnabled;
    public static boolean menuEnabled;
    /**
     * Defaults to true, so code that never writes it still sees this switch on.
     */
    public static boolean firmwareCheckEnabled = true;
    public static boolean hideSearch;
    public static boolean hideFavorite;
    public static boolean hidePlmItems;
    public static boolean forceLineIn;
    public static boolean hideBluetooth;
    public static boolean alexaEnabled;
    public static boolean tvsEnabled;
    public static boolean duerosEnabled;
    public static boolean showAddMoreServices;
    public static boolean useDarkTheme;
    public static boolean useSortHighlight;
    public static boolean autoSyncVolume;
    public static boolean dragDisabled;
    public static boolean showAllModels;

    // Speaker settings
    public static boolean alexaSupported;
    public static boolean duerosSupported;
    public static boolean strictNameCheck;
    public static boolean useHexDeviceName;

    // Music pages
    public static boolean hideAddFavoriteOption;
    public static boolean restrictBrowseOptions;
    public static boolean hidePresets;
    /**
     * A separate field from hidePresets above; writing one leaves the other unchanged.
     */
    public static boolean presetHidden;
    public static boolean limitOptions;
    public static boolean linkDeviceMode;
    public static boolean customBackground;
    public static boolean useWebLogin;

    // Add-speaker wizard
    public static boolean altLinkFlow;
    public static boolean directDeviceListEnabled;
    public static boolean limitDirectLinkToOreo;
    public static boolean show2p4gTip;
    public static boolean showWpsStep;
    public static boolean speakerCompatibleStep;
    public static boolean startWithLinkStartPage;

    // Feedback and firmware
    public static boolean useNewFeedback;
    public static boolean useSolidBackground;
    /**
     * Starts true, as does replaceXmlEnabled below; the other fields of this group start false.
     */
    public static boolean proxyEnabled = true;
    public static boolean replaceXmlEnabled = true;
}
