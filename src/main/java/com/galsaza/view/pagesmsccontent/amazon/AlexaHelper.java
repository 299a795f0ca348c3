/*
 * Static helpers for the Alexa screens: they pick a grid column count and a device picture from a
 * DeviceInfo's model and name, set the status icon on a row and hide that row's other controls,
 * and build a list of language choices. Drawables are looked up by name through
 * WAApplication.instance's resources or ResourceUtils. Labels and prompts come from
 * ResourceUtils.getString, so these methods need the application instance to exist first.
 * getLanguageOptions relies on getLanguageOption to turn each language code into a LanguageItem.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.skin.ResourceUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.alexa.LanguageItem;

import app.theme.AppFlags;

import java.util.ArrayList;
import java.util.List;

public class AlexaHelper {

    /**
     * Returns 4 columns for models listed in DeviceStatus.FourColumnProjects and 2 for every other
     * model, by delegating to computeSpanCount.
     */
    public static int getSpanCount(DeviceInfo deviceInfo) {
        return computeSpanCount(deviceInfo);
    }

    private static int computeSpanCount(DeviceInfo deviceInfo) {
        if (DeviceStatus.FourColumnProjects.contains(deviceInfo.status.model)) {
            return 4;
        }
        return 2;
    }

    /**
     * Picks a drawable resource id in a fixed priority order, and the first match wins. Model
     * groups are checked through DeviceStatus first, then prefixes of the device name, so a device
     * that matches both a four-column model and a name prefix gets the model picture. For example,
     * a name starting with "SWF2001" whose model is not four-column, kameleon or choros gets
     * alexa_anim_far_swf2001. Returns 0 when deviceInfo is null.
     */
    public static int getDeviceImageRes(DeviceInfo deviceInfo) {
        int resId = 0;
        if (deviceInfo != null) {
            if (DeviceStatus.FourColumnProjects.contains(deviceInfo.status.model)) {
                resId = WAApplication.instance.getResources().getIdentifier("alexa_bush_31326", "drawable", WAApplication.instance.getPackageName());  
            } else if(DeviceStatus.ImageProjects.isKameleon(deviceInfo.status.model)) {
                resId = WAApplication.instance.getResources().getIdentifier("alexa_kameleon_001", "drawable", WAApplication.instance.getPackageName());  
            } else if(DeviceStatus.ImageProjects.isChoros(deviceInfo.status.model)) {
                resId = WAApplication.instance.getResources().getIdentifier("alexa_choros_001", "drawable", WAApplication.instance.getPackageName());  
            }
            else if ( deviceInfo.name.startsWith( "808XL") )
            {
                resId = WAApplication.instance.getResources().getIdentifier("alexa_anim_far_1", "drawable", WAApplication.instance.getPackageName());   
            } else if ( deviceInfo.name.startsWith( "Zolo_Halo") )
            {
                resId = WAApplication.instance.getResources().getIdentifier("alexa_far_02", "drawable", WAApplication.instance.getPackageName());   
            } else if ( deviceInfo.name.startsWith( "Wood_Rhythm") )
            {
                resId = WAApplication.instance.getResources().getIdentifier("alexa_anim_far_1", "drawable", WAApplication.instance.getPackageName());   
            } else if ( deviceInfo.name.startsWith( "SWF2001") )
            {
                resId = WAApplication.instance.getResources().getIdentifier("alexa_anim_far_swf2001", "drawable", WAApplication.instance.getPackageName());   
            } else if ( deviceInfo.name.startsWith( "SWF1004") )
            {
                resId = WAApplication.instance.getResources().getIdentifier("alexa_anim_far_swf1004", "drawable", WAApplication.instance.getPackageName());   
            } else if ( deviceInfo.name.startsWith( "SWF3001") )
            {
                resId = WAApplication.instance.getResources().getIdentifier("alexa_anim_far_swf3001", "drawable", WAApplication.instance.getPackageName());   
            } else if(DeviceStatus.SpeakerProjects.isSp5575(deviceInfo.status.model)) {
                resId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001_sp5575", "drawable", WAApplication.instance.getPackageName());   
            } else if(DeviceStatus.SpeakerProjects.isSb3728(deviceInfo.status.model)) {
                resId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001_sb3728", "drawable", WAApplication.instance.getPackageName());                
            } else if ( deviceInfo.name.startsWith("CAW-12150") ) {
                resId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_387", "drawable", WAApplication.instance.getPackageName());
            } else if ( deviceInfo.name.startsWith("IKBFV378") ) {
                resId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_378", "drawable", WAApplication.instance.getPackageName());
            } else if ( deviceInfo.name.startsWith("QAS-400") ) {
                resId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_qas400", "drawable", WAApplication.instance.getPackageName());
            } else if ( deviceInfo.name.startsWith("ZX1708") ) {
                resId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_qas800", "drawable", WAApplication.instance.getPackageName());
            } else if ( deviceInfo.name.startsWith("HCN_BWD03") ) {
                resId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_vs01", "drawable", WAApplication.instance.getPackageName());
            } else if ( deviceInfo.name.startsWith("PWF1002") ) {
                resId = WAApplication.instance.getResources().getIdentifier("alexa_anim_pwf1002", "drawable", WAApplication.instance.getPackageName());   
            }

            // Fallback by theme. getIdentifier returns 0 both when no branch matched and when a
            // named drawable does not exist in the package, so either case gets the theme's
            // default picture. If neither Alexa nor light mode is set, 0 is returned.
            if( resId == 0 ) {
                if (AppFlags.isAlexaMode) {
                    resId = WAApplication.instance.getResources().getIdentifier("alexa_anim_far_2", "drawable", WAApplication.instance.getPackageName());   
                } else if (AppFlags.isLightMode) {
                    resId = WAApplication.instance.getResources().getIdentifier("alexa_far_01", "drawable", WAApplication.instance.getPackageName());
                }
            }
        }
        return resId;
    }

    /**
     * The drawable chosen does not depend on any field of the device, only on deviceInfo being
     * non-null.
     */
    public static Drawable getStatusDrawable(DeviceInfo deviceInfo) {
        String resName = "";
        if (deviceInfo != null) {
            resName = "sourcemanage_alexa_success_01";
        }
        Drawable dr = ResourceUtils.getDrawable(WAApplication.instance, 0, resName);

        return dr;
    }

    /**
     * The checkbox and quick-set views are hidden only when a status drawable was found, so a null
     * drawable leaves the row's controls and its old status image as they were.
     */
    public static void showStatusImage(DeviceInfo deviceInfo, ImageView imgStatus, ImageView checkBox, ImageView imgQuickSet) {
        Drawable dr = AlexaHelper.getStatusDrawable(deviceInfo);
        if (dr != null) {
            checkBox.setVisibility(View.GONE);
            imgQuickSet.setVisibility(View.GONE);
            imgStatus.setImageDrawable(dr);
        }

    }

    /**
     * Builds the language choices as LanguageItems. languageConfig is set to the unconfigured
     * marker here, so the first branch runs and the list is en-US, en-GB and de-DE in that order.
     */
    public static List<LanguageItem> getLanguageOptions()
    {
        List<LanguageItem> lans = new ArrayList<LanguageItem>();
        String languageConfig = "alexa_language_unconfiged";

        if ( languageConfig.equals("alexa_language_unconfiged")
                || languageConfig.isEmpty())
        {
            LanguageItem itemus = new LanguageItem(ResourceUtils.getString("alexa_English__United_States_"), "en-US", ResourceUtils.getString("adddevice_Would_you_like_to_change_your_device_language_to_English_United_States__"));
            lans.add(itemus);

            LanguageItem itemuk = new LanguageItem(ResourceUtils.getString("alexa_English__United_Kingdom_"), "en-GB", ResourceUtils.getString("adddevice_Would_you_like_to_change_your_device_language_to_English_United_Kingdom__"));
            lans.add(itemuk);

            LanguageItem itemde = new LanguageItem(ResourceUtils.getString("alexa_Deutsch"), "de-DE", ResourceUtils.getString("adddevice_Would_you_like_to_change_your_device_language_to_Deutsch_"));
            lans.add(itemde);
            return lans;
        }

        // A comma-separated list such as "en-US,ja-JP" gives two items in that order. Codes that
        // getLanguageOption does not know, including ones with spaces around the comma, are
        // dropped.
        String[] lang_array = languageConfig.split(",");

        if ( lang_array == null || lang_array.length == 0 ) {
            LanguageItem itemus = new LanguageItem(ResourceUtils.getString("alexa_English__United_States_"), "en-US", ResourceUtils.getString("adddevice_Would_you_like_to_change_your_device_language_to_English_United_States__"));
            lans.add(itemus);

            LanguageItem itemuk = new LanguageItem(ResourceUtils.getString("alexa_English__United_Kingdom_"), "en-GB", ResourceUtils.getString("adddevice_Would_you_like_to_change_your_device_language_to_English_United_Kingdom__"));
            lans.add(itemuk);

            LanguageItem itemde = new LanguageItem(ResourceUtils.getString("alexa_Deutsch"), "de-DE", ResourceUtils.getString("adddevice_Would_you_like_to_change_your_device_language_to_Deutsch_"));
            lans.add(itemde);
            return lans;
        }

        for( int i = 0; i < lang_array.length; i++ )
        {
            LanguageItem item = getLanguageOption(lang_array[i]);
            if ( item != null )
            {
                lans.add(item);
            }
        }

        return lans;
    }

    /**
     * Maps one exact, case-sensitive language code to a LanguageItem holding a display label, the
     * code itself and a confirmation prompt. It returns null for any other code so the caller can
     * skip it.
     */
    private static LanguageItem getLanguageOption(String lanCode)
    {
        if ( lanCode.equals("en-US"))
        {
            return new LanguageItem(ResourceUtils.getString("alexa_English__United_States_"), "en-US", ResourceUtils.getString("adddevice_Would_you_like_to_change_your_device_language_to_English_United_States__"));
        }

        if ( lanCode.equals("en-GB"))
        {
            return new LanguageItem(ResourceUtils.getString("alexa_English__United_Kingdom_"), "en-GB", ResourceUtils.getString("adddevice_Would_you_like_to_change_your_device_language_to_English_United_Kingdom__"));
        }

        if ( lanCode.equals("de-DE"))
        {
            return new LanguageItem(ResourceUtils.getString("alexa_Deutsch"), "de-DE", ResourceUtils.getString("adddevice_Would_you_like_to_change_your_device_language_to_Deutsch_"));
        }

        if ( lanCode.equals("en-CA"))
        {
            return new LanguageItem(ResourceUtils.getString("Canada"), "en-CA", ResourceUtils.getString("Would you like to change your device language to Canada?"));
        }

        if ( lanCode.equals("ja-JP"))
        {
            return new LanguageItem(ResourceUtils.getString("Japanese"), "ja-JP", ResourceUtils.getString("Would you like to change your device language to Japanese?"));
        }

        if ( lanCode.equals("en-IN"))
        {
            return new LanguageItem(ResourceUtils.getString("English (India)"), "en-IN", ResourceUtils.getString("Would you like to change your device language to Indian?"));
        }

        return null;
    }


}
