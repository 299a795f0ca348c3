/*
 * Shows the page a user sees once a device is signed in to Alexa: the device name, sample voice
 * phrases, a button into the in-app voice page, a settings icon and a "learn more" sentence whose
 * link opens the Alexa companion app or, if it is not installed, its Play Store listing.
 * onCreateView inflates the layout only once, then always runs initViews, bindListeners and
 * applyTheme in that order, because the later two use the views that initViews finds.
 * setAmazonDevice and setFromLinkDevice need to be called before the view is created, since
 * initViews reads the device and the click handlers pass both on to the next screen.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.AppFlags;
import app.theme.ThemeColors;

import com.skin.ResourceUtils;
import com.skin.TextUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.HtmlHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class AmazonAlexaFragment extends BasePageFragment {

    private Button inAppButton;
    private TextView weatherView, flashBriefingView, restaurantsView, timerView;
    private TextView deviceNameView, labelView;
    private ImageView settingsIcon;

    private View rootView = null;
    private Resources resources = null;

    /**
     * Device this page shows; when it or its deviceItem is null, the device name is not set and
     * neither click target does anything.
     */
    AmazonDevice amazonDevice = null;
    /**
     * Passed on to AmazonVoiceFragment as its link-device mode when the in-app button is pressed.
     */
    private boolean fromLinkDevice = false;

    public AmazonAlexaFragment() {
        super();
    }

    public void setAmazonDevice(AmazonDevice amazonDevice) {
        this.amazonDevice = amazonDevice;
    }

    public void setFromLinkDevice(boolean b) {
        this.fromLinkDevice = b;
    }
    public boolean isFromLinkDevice() {return fromLinkDevice;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is kept across view recreation, so later calls re-find the same views and
        // bind the listeners again instead of inflating a new layout.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_amazon_alexa, null);
        // Order matters: applyTextStyles calls inAppButton.setBackground without a null check, so
        // initViews must have found the button first.
        initViews();
        bindListeners();
        applyTheme();

        return rootView;
    }

    @Override
    public void initViews() {
        labelView = (TextView) rootView.findViewById(R.id.vtxt_label);
        weatherView = (TextView) rootView.findViewById(R.id.vtxt1);
        flashBriefingView = (TextView) rootView.findViewById(R.id.vtxt2);
        restaurantsView = (TextView) rootView.findViewById(R.id.vtxt3);
        timerView = (TextView) rootView.findViewById(R.id.vtxt4);
        inAppButton = (Button) rootView.findViewById(R.id.vbtn2);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);

        TextUtil.setText(inAppButton, ResourceUtils.getString("alexa_In_App_Alexa"), 0);
        labelView.setText(ResourceUtils.getString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa__press_the_Alexa_button_"));

        // With no device or no device item, the device name view keeps whatever the layout gives
        // it.
        if ((amazonDevice == null) || (amazonDevice.deviceItem == null)) {
        } else {
            // Prefer the friendly name, fall back to the device name
            String name = amazonDevice.deviceItem.name;
            // If name is null or empty, the device's own name is used instead; for example name ""
            // and deviceName "Speaker" shows "Speaker".
            if (StringUtils.isEmpty(name))
                name = amazonDevice.deviceItem.deviceName;
            if (deviceNameView != null)  TextUtil.setText(deviceNameView, name, 0);
        }

        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        initPageView(rootView);

        // Runs last because it builds its text from theme colours and the current install state of
        // the companion app.
        initLearnMore();
    }

    @Override
    public void bindListeners() {
        if (inAppButton != null)
            inAppButton.setOnClickListener(clickListener);
        if (settingsIcon != null)
            settingsIcon.setOnClickListener(clickListener);
    }

    /**
     * Builds the "learn more" sentence and makes only the app title inside it tappable.
     */
    private void initLearnMore() {
        learnMoreView = (TextView) rootView.findViewById(R.id.tv_learnMore);

        String hexColor = HtmlHelper.colorToHex(ThemeColors.accentColor);
        String linkTitle = ResourceUtils.getString("alexa__Amazon_Alexa_App");
        CharSequence html = null;
        if (learnMoreView != null) {
            String str1 = ResourceUtils.getString("alexa_To_learn_more_and_access_additional");
            String str2;
            // Called with false, this only checks whether the companion app can be launched, and
            // picks the "open the" or the "download the" wording.
            if (openAmazonAppIfInstalled(false)) {
                str2 = ResourceUtils.getString("alexa__features__open_the");
            } else {
                str2 = ResourceUtils.getString("alexa__features__download_the");
            }

            // Joins the two trimmed sentence parts and appends the link title wrapped in a font
            // tag with the accent colour as a hex string.
            String s = String.format("%s %s", str1.trim() + " " +  str2.trim() + " ", "<font color=" + hexColor + ">" + linkTitle + "</font>");
            html = Html.fromHtml(s);
            // The link's start is searched in the parsed plain text, so the font tag's characters
            // do not shift the index.
            int startIndex = html.toString().indexOf(linkTitle);

            // Built from plain text, so the HTML colour is dropped; the span's updateDrawState
            // below gives the accent colour instead.
            SpannableString sp = new SpannableString(html.toString());
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // The install state is checked again at tap time, so the link follows an
                    // install or removal made after the text was built.
                    if (openAmazonAppIfInstalled(false)) {
                        openAmazonAppIfInstalled(true);
                    } else {
                        openPlayStore();
                    }
                }

            };

            // The span covers exactly the link title; EXCLUSIVE_EXCLUSIVE keeps text typed at
            // either edge outside it.
            sp.setSpan(clickableSpan, startIndex, startIndex + linkTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextUtil.setText(learnMoreView, sp, -1);

            // A highlight colour of 0 is transparent, so tapping the link shows no highlight box.
            learnMoreView.setHighlightColor(0);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Pushes AmazonVoiceFragment into the device's container with this page's device and link
     * mode; callers make sure amazonDevice is not null.
     */
    private void showContinueDialog() {
        AmazonVoiceFragment fragment = new AmazonVoiceFragment();
        fragment.setDeviceItem(amazonDevice);
        fragment.setLinkDeviceMode(isFromLinkDevice());
        fragment.setPageType(2);

        String title = ResourceUtils.getString("alexa_Continue_to____App");
        // The title string holds a format placeholder that is filled with the app title.
        fragment.setBackText(String.format(title, ResourceUtils.getString("app_title")));

        FragmentHelper.addFragment(getActivity(), amazonDevice.containerId, fragment, true);
    }

    TextView learnMoreView;
    /**
     * One listener serves both views and tells them apart by reference.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is started once the fragment has no activity.
            if (getActivity() == null) return;
            if (v == inAppButton) {
                if (amazonDevice == null) return;
                showContinueDialog();
            } else if (v == settingsIcon) {
                if (amazonDevice == null || amazonDevice.deviceItem == null) return;
                Intent pintet = new Intent(getActivity(), AlexaSettingsActivity.class);
                // The settings screen gets the device's IP under the key "ip".
                pintet.putExtra("ip", amazonDevice.deviceItem.ip);
                startActivity(pintet);
            }
        }
    };

    private void openPlayStore() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     *
     * @param startActivity true: start(open); false, just check.
     */
    private boolean openAmazonAppIfInstalled(boolean startActivity) {
        Context context = WAApplication.instance.getApplicationContext();
        String packageName = "com.amazon.dee.app";
        // The package manager returns null when the package is not installed or has no launchable
        // activity; that null is what this method reports as false.
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        boolean blRet = (appIntent != null);
        if (blRet) {
            if (startActivity) startActivity(appIntent);
        }
        return blRet;
    }

    @Override
    public void applyTheme() {
        applyStyles();
    }

    private void applyStyles() {
        applyBackgroundStyle();
    }

    /**
     * applyTheme reaches this method through applyStyles; text styles are applied first, then the
     * background.
     */
    private void applyBackgroundStyle() {
        applyTextStyles();

        // background color, color bg
        if (AppFlags.isAlexaMode) {
            // Outside Alexa mode the background from the layout is kept.
            rootView.setBackgroundColor(ThemeColors.subItemBgColor);
        }
    }

    private void applyTextStyles() {
        if (labelView != null)
            labelView.setTextColor(ThemeColors.textPrimaryColor);

        // The button icon is tinted once with the default tint, then again with a colour state
        // list built from progressColor and dividerColor.
        Drawable icon = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        Drawable tintIcon = ResourceUtils.tintDrawable(icon);
        Drawable stateDrawable = ResourceUtils.tintDrawable(tintIcon, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.dividerColor));
        inAppButton.setBackground(stateDrawable);

        if (weatherView != null) {
            // The sample phrases are set here, so they are set again each time applyTheme runs.
            TextUtil.setText(weatherView, ResourceUtils.getString("alexa_What_s_the_weather_"), 0);
            icon = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            tintIcon = ResourceUtils.tintDrawable(WAApplication.instance, icon, ThemeColors.accentColor);
            // If tinting returns null, the view keeps its background from the layout.
            if (tintIcon != null) weatherView.setBackground(tintIcon);
        }
        if (flashBriefingView != null) {
            TextUtil.setText(flashBriefingView, ResourceUtils.getString("alexa_Play_my_Flash_Briefing_"), 0);
        }
        if (restaurantsView != null) {
            TextUtil.setText(restaurantsView, ResourceUtils.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
            icon = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            tintIcon = ResourceUtils.tintDrawable(WAApplication.instance, icon, ThemeColors.accentColor);
            if (tintIcon != null) restaurantsView.setBackground(tintIcon);
        }
        if (timerView != null) {
            TextUtil.setText(timerView, ResourceUtils.getString("alexa_Set_a_timer_for_20_mins_"), 0);
        }
    }
}
