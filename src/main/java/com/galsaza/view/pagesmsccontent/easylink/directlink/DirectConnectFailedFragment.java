/*
 * Shows the failure page of direct setup, with an explanation naming the phone's current network
 * and the speaker's target network, plus Help, Retry and Cancel actions. initViews builds the
 * texts, with setupErrorText colouring both network names and turning the Wi-Fi Settings phrase
 * into a link to the system Wi-Fi settings. Retry goes to the LINK_DIRECT_SELECT_DEVICE step, Help
 * replaces this page with DirectHelpFragment, and Cancel calls cancelSetup. The first onResume
 * only sets firstResume; on later resumes, when a current device and target exist and the phone is
 * now on the target network, the page moves to the LINK_DIRECT_RESEARCH step.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.ThemeColors;

import com.skin.ResourceUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.ByteEncoder;
import com.galsaza.utils.NetworkUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;

public class DirectConnectFailedFragment extends DirectBaseFragment {

    /**
     * Kept across onCreateView calls; the view setup still runs each time against the same tree.
     */
    private View rootView = null;
    private TextView line1Text;
    private TextView line2Text;
    private TextView helpText;
    private TextView retryText;
    private TextView cancelText;

    /**
     * False until the first onResume; the help button resets it, so the resume after returning
     * from help is skipped as well.
     */
    boolean firstResume = false;

    public DirectConnectFailedFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_connect_failed_android_o, null);
        }
        initViews();
        setupListeners();
        setupTheme();

        initPageView(rootView);

        // Only the title shows in the header; back and next are hidden, which is why onBackClicked
        // and onNextClicked below do nothing.
        setTitleVisible(rootView, true);
        showNextButton(rootView, false);
        showBackButton(rootView, false);
        setPageTitle(rootView, ResourceUtils.getString("adddevice_connection_failed").toUpperCase());

        return rootView;
    }

    public void initViews() {
        line1Text = (TextView)rootView.findViewById(R.id.vtxt1);
        line2Text = (TextView)rootView.findViewById(R.id.vtxt2);
        helpText = (TextView)rootView.findViewById(R.id.vtxt_help);
        retryText = (TextView)rootView.findViewById(R.id.tv_retry);
        cancelText = (TextView)rootView.findViewById(R.id.tv_cancel);

        // 1. Help
        helpText.setText(ResourceUtils.getString("adddevice_Help"));
        // setFlags replaces every paint flag with the underline one, so anti-aliasing has to be
        // switched on again afterwards.
        helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpText.getPaint().setAntiAlias(true);
        // 2. Retry
        retryText.setText(ResourceUtils.getString("adddevice_Retry"));

        // 3. Cancel Setup
        cancelText.setText(ResourceUtils.getString("adddevice_Cancel_setup"));

        // Error text
        setupErrorText();
    }

    private void setupErrorText() {
        String targetWifi;
        if (LinkDeviceAddActivity.apInfo == null) {
            targetWifi = "";
        } else {
            targetWifi = ByteEncoder.toDisplayName(LinkDeviceAddActivity.apInfo.ssid);
        }
        // Reads the phone's SSID in the same normalized form that onResume compares against the
        // target.
        String homewifi = WAApplication.normalizeSsid(NetworkUtil.getWifiInfo().getSSID());

        // A result of "0x" is replaced before it goes into the text, so the span search below then
        // looks for "unkown".
        if (homewifi.equals("0x")) {
            homewifi = "unkown";
        }
        // XXXX takes the phone's network name and YYYY the speaker's; replace fills every
        // occurrence of each.
        String err1 = ResourceUtils.getString("adddevice_1__Your_device_is_connected_to_wireless_network_XXXX_and_your_speaker_is_connected_to_YYYY__Please_g");
        err1 = err1.replace("XXXX", homewifi);
        err1 = err1.replace("YYYY", targetWifi);

        // e2 is the first target name after the phone's name and e3 the last; with one occurrence,
        // e2 equals e3 and that range gets two identical spans. Example: in "on Home ... to Net
        // ... Net", e1 finds Home, e2 the first Net and e3 the second.
        int e1 = err1.indexOf(homewifi);
        int e2 = err1.indexOf(targetWifi, e1);
        int e3 = err1.lastIndexOf(targetWifi);

        String wifiSettings = ResourceUtils.getString("adddevice_Wi_Fi_Settings");
        int e4 = err1.indexOf(wifiSettings);
        SpannableString msp = new SpannableString(err1);

        // A span is added only for an index above 0: a miss gives -1, and a match at the very
        // start of the text stays plain too.
        if (e1 > 0) {
            // The click does nothing; the span only draws the name in the accent colour without
            // underline.
            msp.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }
            }, e1, e1 + homewifi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        if (e2 > 0) {
            msp.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }
            }, e2, e2 + targetWifi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        if (e3 > 0) {
            msp.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }
            }, e3, e3 + targetWifi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (e4 > 0) {
            // The only span that acts on a click and is underlined; it opens the system Wi-Fi
            // settings screen, and is skipped when the phrase is not found past the start.
            msp.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            }, e4, e4 + wifiSettings.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        line1Text.setText(msp);
        // The transparent highlight hides the tap flash on spans; the movement method set next is
        // what routes taps to them.
        line1Text.setHighlightColor(android.graphics.Color.TRANSPARENT);
        line1Text.setMovementMethod(LinkMovementMethod.getInstance());


        String err2 = ResourceUtils.getString("adddevice_2__Failed_to_setup_your_speaker__Please_retry_if_you_entered_the_password_incorrectly__Check_help_fo");

        line2Text.setText(err2);
    }

    public void setupListeners() {
        helpText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Makes the next onResume, on coming back from help, skip the network check.
                firstResume = false;
                Log.i("DIRECT-LINK", "ip:" + WAApplication.instance.currentDevice.ip);

                DirectHelpFragment fragment = new DirectHelpFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
            }
        });


        retryText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leads back to the LINK_DIRECT_SELECT_DEVICE step so setup can be run again.
                if(getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkStep.LINK_DIRECT_SELECT_DEVICE);
                }
            }
        });


        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(getActivity() != null) {
                    cancelSetup();
                }
            }
        });
    }

    public void setupTheme() {
        applyTheme();
    }

    private void applyTheme() {

        line1Text.setTextColor(ThemeColors.listHighlightColor);
        line2Text.setTextColor(ThemeColors.listHighlightColor);
        helpText.setTextColor(ThemeColors.accentColor);

        retryText.setTextColor(ThemeColors.iconTintColor);
        // The button background is wrapped and then tinted with a colour list built from
        // progressColor and dividerColor; the cancel button repeats the same steps with
        // btn_background2.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        drawable = ResourceUtils.wrapDrawable(drawable);
        ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.dividerColor);
        drawable = ResourceUtils.tintDrawable(drawable, colorStateList);
        retryText.setBackground(drawable);

        cancelText.setTextColor(ThemeColors.tabAccentColor);

        Drawable cdrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
        cdrawable = ResourceUtils.wrapDrawable(cdrawable);
        ColorStateList cColorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.dividerColor);
        cdrawable = ResourceUtils.tintDrawable(cdrawable, cColorStateList);
        cancelText.setBackground(cdrawable);

        // 背景色
        setHeaderBackground(rootView, new ColorDrawable(ThemeColors.itemBgColor));
        setTitleColor(rootView, ThemeColors.titleTextColor);
        rootView.setBackgroundColor(ThemeColors.subItemBgColor);
    }

    /**
     * Back and next are hidden on this page, so both handlers are empty.
     */
    @Override
    public void onBackClicked() {
    }

    @Override
    public void onNextClicked() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            // The first resume follows creation and only sets the flag, so the check runs when the
            // user comes back, for example from the Wi-Fi settings opened by the link.
            if(!firstResume) {
                firstResume = true;
            } else {
                if (WAApplication.instance.currentDevice != null) {
                    ApInfo targetDevice = LinkDeviceAddActivity.apInfo;
                    if(targetDevice != null) {
                        String targetWifi = ByteEncoder.toDisplayName(targetDevice.ssid);
                        String homewifi = WAApplication.normalizeSsid(NetworkUtil.getWifiInfo().getSSID());

                        // Compares the display name with the normalized SSID; when the phone now
                        // shows the target network, both "Home" for example, setup moves to
                        // LINK_DIRECT_RESEARCH, otherwise it only logs and stays.
                        if (targetWifi.equals(homewifi)) {
                            Log.i("DIRECT-LINK", " FragDirectConnectFailed_Android_O onResume connected to " + targetWifi + " ready to research...");
                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkStep.LINK_DIRECT_RESEARCH);
                        } else {
                            Log.i("DIRECT-LINK", " FragDirectConnectFailed_Android_O onResume connected to " + homewifi);
                        }

                    }
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("DIRECT-LINK", " FragDirectConnectFailed_Android_O onDestroyView");
    }
}
