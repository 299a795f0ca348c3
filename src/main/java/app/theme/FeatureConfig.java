/*
 * Sets the app's startup feature flags as static fields of AppConfig. applyDefaults is the entry
 * point. It marks the app as started, switches on a fixed set of features, adjusts for restriction
 * and tablet mode, then runs six helpers in order. Five helpers compare a build-time literal with
 * its "_unconfiged" marker and map a set value onto AppConfig flags. checkEasyLinkSupport asks
 * EasyLinkSupport instead. An unset or blank literal leaves its flags as they were.
 */
package app.theme;

import android.text.TextUtils;

import com.galsaza.utils.ConfigUtils;
import com.galsaza.view.pagesmsccontent.easylink.support.util.EasyLinkSupport;

public class FeatureConfig {

    /**
     * Later steps can override earlier ones, so the order matters: the unconditional flags come
     * first, and the helpers at the end have the final say.
     */
    public static void applyDefaults() {
        AppConfig.appStarted = true;
        // When ConfigUtils reports a restricted build, the header, title and menu flags are not
        // forced off; they just keep whatever value they already had.
        if (!ConfigUtils.isRestricted()) {
            AppConfig.showHeader = true;
            AppConfig.showTitle = true;
            AppConfig.showMenu = true;
        }
        AppConfig.showSearch = true;
        // This value only holds until setMusicSources runs further down, which overwrites
        // alexaSource whenever a music-source list is configured.
        AppConfig.alexaSource = true;

        AppConfig.featureAl = true;

        AppConfig.featureJ = true;

        AppConfig.featureL = true;

        AppConfig.featureH = true;

        AppConfig.featureI = true;

        AppConfig.featureU = true;

        AppConfig.featureW = true;

        AppConfig.featureY = true;

        AppConfig.featureAu = true;

        // Tablet mode can only switch the splash off; in every other case showSplash is left
        // untouched.
        if (AppFlags.isTabletMode) {
            AppConfig.showSplash = false;
        }

        setAlexaMode();
        setDirectLinkMode();
        checkEasyLinkSupport();
        setMusicSources();
        setAvsSuffix();
        setDirectSetupMode();
    }

    private static void checkEasyLinkSupport() {
        // Only ever sets the flag to true, so an earlier true value survives even when EasyLink is
        // unavailable.
        if (EasyLinkSupport.isAvailable()) {
            AppConfig.easyLinkSupported = true;
        }
    }

    // The literals below are build-time settings; the "_unconfiged" marker means the setting was left unset.
    private static void setAvsSuffix() {
        // With the literal "false", the marker test and both blank tests fail, so control reaches
        // the second branch and avsSuffixEnabled becomes false.
        if ("false".equals("avs_suffix_unconfiged") || TextUtils.isEmpty("false") || TextUtils.isEmpty("false".trim())) {
            return;
        } else {
            if ("false".equalsIgnoreCase("true")) {
                AppConfig.avsSuffixEnabled = true;
            } else if ("false".equalsIgnoreCase("false")) {
                AppConfig.avsSuffixEnabled = false;
            }
        }
    }

    public static void setDirectLinkMode() {
        // The literal "true" is neither the marker nor blank and matches "true", so
        // directLinkEnabled becomes true.
        if ("true".equals("directlink_unconfiged") || TextUtils.isEmpty("true") || TextUtils.isEmpty("true".trim())) {
            return;
        } else {
            if ("true".equalsIgnoreCase("true")) {
                AppConfig.directLinkEnabled = true;
            } else if ("true".equalsIgnoreCase("false")) {
                AppConfig.directLinkEnabled = false;
            }
        }
    }

    public static void setAlexaMode() {
        // Here the literal equals its own marker, so the method returns at once and the
        // near-field, far-field and hands-free flags keep their prior values.
        if ("alexamode_unconfiged".equals("alexamode_unconfiged") || TextUtils.isEmpty("alexamode_unconfiged")
                || TextUtils.isEmpty("alexamode_unconfiged".trim())) {
            return;
        } else {
            // Each recognised mode sets all three flags together, so no mix from an earlier mode
            // is left behind; an unrecognised value sets none of them.
            if ("alexamode_unconfiged".equalsIgnoreCase("nearfield")) {
                AppConfig.nearField = true;
                AppConfig.farField = false;
                AppConfig.handsFreeEnabled = false;
            } else if ("alexamode_unconfiged".equalsIgnoreCase("farfield")) {
                AppConfig.nearField = false;
                AppConfig.farField = true;
                AppConfig.handsFreeEnabled = false;
            } else if ("alexamode_unconfiged".equalsIgnoreCase("farfieldappinalexa")) {
                AppConfig.nearField = false;
                AppConfig.farField = true;
                AppConfig.handsFreeEnabled = true;
            } else if ("alexamode_unconfiged".equalsIgnoreCase("nearfieldappinalexa")) {
                AppConfig.nearField = true;
                AppConfig.farField = false;
                AppConfig.handsFreeEnabled = true;
            } else if ("alexamode_unconfiged".equalsIgnoreCase("appinalexa")) {
                AppConfig.nearField = false;
                AppConfig.farField = false;
                AppConfig.handsFreeEnabled = true;
            }
        }
    }

    public static void setMusicSources() {
        if (!"TI,DB,HR,XM,SP,QT,QQ,TD,NPT,ALX".equals("music_source_unconfiged")
                && !TextUtils.isEmpty("TI,DB,HR,XM,SP,QT,QQ,TD,NPT,ALX".trim())) {
            // contains() matches substrings, not comma-separated entries. With this list, "ALX" is
            // found so alexaSource is true, while "DU" is absent so duSource is false.
            AppConfig.alexaSource = "TI,DB,HR,XM,SP,QT,QQ,TD,NPT,ALX".contains("ALX") ? true : false;
            AppConfig.duSource = "TI,DB,HR,XM,SP,QT,QQ,TD,NPT,ALX".contains("DU") ? true : false;
        }
    }

    private static void setDirectSetupMode() {
        // "MODE2" gives directSetupMode true and "MODE1" gives false; any other non-blank value
        // leaves the flag unchanged.
        if (!"MODE2".equals("direct_setup_mode_unfconfiged") && !TextUtils.isEmpty("MODE2".trim())) {
            if ("MODE2".equals("MODE1")) {
                AppConfig.directSetupMode = false;

            } else if ("MODE2".equals("MODE2")) {

                AppConfig.directSetupMode = true;
            }
        }


    }


}
