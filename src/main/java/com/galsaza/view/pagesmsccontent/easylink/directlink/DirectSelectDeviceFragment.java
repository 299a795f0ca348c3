/*
 * Guides the user to join the device's Wi-Fi from system settings, then waits for that device to
 * appear in UpnpDeviceStore. Each onResume checks NetworkUtil.isDeviceApConnected. When it is
 * true, the fragment builds a fresh currentDevice, records the joined SSID in
 * LinkDeviceAddActivity.deviceSsid and starts a SpeakerWaitThread through onNextClicked. When it
 * is false, it shows a reminder toast, but only after the first resume. The thread polls every 2 s
 * for up to 30 s, and on a match it moves LinkDeviceAddActivity to the choose-network step. The
 * text and hint image come from DirectBaseFragment's static fields, so the variant set earlier by
 * applyDevice decides what is shown.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.AppConfig;
import app.theme.ThemeColors;

import com.skin.ResourceUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.AppUtils;
import com.galsaza.utils.NetworkUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.Iterator;

public class DirectSelectDeviceFragment extends DirectBaseFragment {
    View numberOneView;
    View numberTwoView;
    ImageView ssidHintImage;
    private View rootView;
    private TextView helpText;
    private Button settingsButton;
    private TextView label1Text;
    private TextView label2Text;
    private Resources resources;
    /**
     * Stays true until the first resume that finds no device hotspot.
     */
    private boolean firstResume;
    /**
     * The latest wait thread; onNextClicked stops it before making a new one.
     */
    private SpeakerWaitThread waitThread;

    public DirectSelectDeviceFragment() {
        this.rootView = null;
        this.settingsButton = null;
        this.firstResume = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.resources = WAApplication.instance.getResources();
        // Views, listeners and theme are set only on the first call, so later calls return the
        // same root without adding listeners twice.
        if(this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_direct_select_device_android_o, null);
            this.initViews();
            this.setupListeners();
            this.applyTheme();
            this.initPageView(this.rootView);
        }

        return this.rootView;
    }

    public void onResume() {
        super.onResume();
        Log.i("DIRECT-LINK", " FragDirectSelectDevice_Android_O  direct link started, currNetwork: " + WAApplication.normalizeSsid(NetworkUtil.getWifiInfo().getSSID()));
        if(NetworkUtil.isDeviceApConnected()) {
            Log.i("DIRECT-LINK", " FragDirectSelectDevice_Android_O  is acme wifi");
            // Each hotspot resume replaces currentDevice with a new DeviceInfo. It holds the
            // address from AppUtils.getIpAddress, with the joined SSID as both ssid and
            // displayName. deviceSsid is the value SpeakerWaitThread matches devices against.
            WAApplication.instance.currentDevice = new DeviceInfo();
            String value = AppUtils.getIpAddress(this.getActivity());
            WAApplication.instance.currentDevice.ip = value;
            value = WAApplication.normalizeSsid(NetworkUtil.getWifiInfo().getSSID());
            WAApplication.instance.currentDevice.ssid = value;
            WAApplication.instance.currentDevice.displayName = value;
            LinkDeviceAddActivity.deviceSsid = value;
            LinkDeviceAddActivity.inputPassword = "";
            // Every resume on the hotspot starts a new SpeakerWaitThread in place of any earlier one.
            this.onNextClicked();
        }
        else {
            Log.i("DIRECT-LINK", " FragDirectSelectDevice_Android_O  is not acme wifi");
            // The connect tip is skipped on the first resume
            if(this.firstResume) {
                this.firstResume = false;
            }
            else {
                // The resource text has the shared appTitle appended, so the toast names the
                // variant chosen by applyDevice.
                String message = ResourceUtils.getString("adddevice_Please_connect_your_new_") + DirectSelectDeviceFragment.appTitle;
                WAApplication.instance.showToast(this.getActivity(), true, message);
            }
        }
    }

    public void initViews() {
        this.numberOneView = this.rootView.findViewById(R.id.txt_num1);
        this.numberTwoView = this.rootView.findViewById(R.id.txt_num2);
        this.label1Text = (TextView) this.rootView.findViewById(R.id.txt_lable1);
        this.label2Text = (TextView) this.rootView.findViewById(R.id.txt_lable2);
        this.ssidHintImage = (ImageView) this.rootView.findViewById(R.id.vimg_ssid_hint);
        this.settingsButton = (Button) this.rootView.findViewById(R.id.btn_dev_wifi_setting);
        this.helpText = (TextView) this.rootView.findViewById(R.id.txt_help);
        // The placeholder word in the resource text becomes deviceName, as on the help page.
        String help = ResourceUtils.getString("adddevice_Could_not_find_Linkplay_XXXX_").replace("Linkplay", DirectSelectDeviceFragment.deviceName);
        this.helpText.setText(help);
        this.helpText.setTextColor(ThemeColors.buttonColor);
        this.settingsButton.setText(ResourceUtils.getString("adddevice_Settings"));
        // The resource's format specifier is filled with deviceName.
        String settingsHint = String.format(this.wifiSettingsHint, DirectSelectDeviceFragment.deviceName);
        this.label1Text.setText(settingsHint);
        this.label2Text.setText(ResourceUtils.getString("adddevice_Then__come_back_to_this_App_"));
        // The drawable is found by the static key, so variant 1 shows its own hint image.
        this.ssidHintImage.setImageDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, DirectSelectDeviceFragment.directHintKey));
        this.setPageTitle(this.rootView, ResourceUtils.getString("adddevice_setup").toUpperCase());
        this.showNextButton(this.rootView, false);
        this.showBackButton(this.rootView, false);
        // Overrides the hidden state set just above: shown in direct setup mode, otherwise hidden
        // only when fromLinkLoader is set.
        if(AppConfig.directSetupMode) {
            this.showBackButton(this.rootView, true);
        }
        else {
            if(LinkDeviceAddActivity.fromLinkLoader) {
                this.showBackButton(this.rootView, false);
            }
            else {
                this.showBackButton(this.rootView, true);
            }
        }

    }

    public void setupListeners() {
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the system Wi-Fi settings screen through its standard action string.
                DirectSelectDeviceFragment.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
        if(this.helpText != null) {
            this.helpText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // A new troubleshoot fragment is added into the link frame on each tap.
                    DirectTroubleshootFragment fragment = new DirectTroubleshootFragment();
                    FragmentHelper.addFragment(DirectSelectDeviceFragment.this.getActivity(), R.id.vlink_add_frame, fragment, true);
                }
            });
        }

    }

    public void applyTheme() {
        this.applyColors();
    }

    private void applyColors() {
        ColorDrawable headerBackground = new ColorDrawable(ThemeColors.itemBgColor);
        this.setHeaderBackground(this.rootView, headerBackground);
        this.label1Text.setTextColor(ThemeColors.listHighlightColor);
        this.label2Text.setTextColor(ThemeColors.listHighlightColor);
        this.numberOneView.setBackgroundColor(ThemeColors.buttonColor);
        this.numberTwoView.setBackgroundColor(ThemeColors.buttonColor);
        this.rootView.setBackgroundColor(ThemeColors.subItemBgColor);
        this.settingsButton.setTextColor(ThemeColors.iconTintColor);
        Drawable background = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable wrapped = ResourceUtils.wrapDrawable(background);
        // The wrapped background is tinted with a colour state list built from progressColor and
        // dividerColor.
        background = ResourceUtils.tintDrawable(wrapped, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.dividerColor));
        this.settingsButton.setBackground(background);
    }

    /**
     * In direct setup mode, back returns to the device list step. Otherwise it finishes the
     * activity unless fromLinkLoader is set.
     */
    @Override
    public void onBackClicked() {
        super.onBackClicked();
        if(AppConfig.directSetupMode) {
            if(this.getActivity() != null && (this.getActivity() instanceof LinkDeviceAddActivity)) {
                ((LinkDeviceAddActivity)this.getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_DIRECT_DEVICE_LIST);
            }
        }
        else {
            if(!LinkDeviceAddActivity.fromLinkLoader && this.getActivity() != null) {
                this.getActivity().finish();
            }
        }
    }

    /**
     * Setting the flag and interrupting cuts the old thread's sleep short. It then sees stopped
     * and exits, so only the newest thread searches.
     */
    @Override
    public void onNextClicked() {
        super.onNextClicked();
        if(this.waitThread != null) {
            this.waitThread.stopped = true;
            this.waitThread.interrupt();
        }
        this.waitThread = new SpeakerWaitThread();
        this.waitThread.start();
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    // Waits for a device whose SSID matches the joined network, failing after the timeout
    class SpeakerWaitThread extends Thread {
        /**
         * Volatile because the UI thread sets it in onNextClicked while this thread reads it.
         */
        volatile boolean stopped;
        int remainingMs;
        int pollIntervalMs;

        SpeakerWaitThread() {
            super();
            this.stopped = false;
            // Trace: 30000 minus 2000 per poll reaches 0 on the 15th wake, before that pass's
            // search. That gives 14 searches over about 30 s.
            this.remainingMs = 30000;
            this.pollIntervalMs = 2000;
        }

        public void run() {
            super.run();
            // The loading indicator stays up until a timeout or a match hides it.
            WAApplication.instance.showLoading(DirectSelectDeviceFragment.this.getActivity(), true, ResourceUtils.getString("adddevice_Please_wait"));
            searchLoop:
            while(!this.stopped) {
                try {
                    Thread.sleep(((long)this.pollIntervalMs));
                }
                catch(InterruptedException ex) {
                    ex.printStackTrace();
                }

                // Rechecked after the sleep so a replaced thread exits without one more search.
                if(this.stopped) {
                    break;
                }

                this.remainingMs -= this.pollIntervalMs;
                if(this.remainingMs <= 0) {
                    this.stopped = true;
                    WAApplication.instance.showLoading(DirectSelectDeviceFragment.this.getActivity(), false, null);
                    String failMessage = ResourceUtils.getString("adddevice_Fail");
                    WAApplication.instance.showToast(DirectSelectDeviceFragment.this.getActivity(), true, failMessage);
                    Log.i("DIRECT-LINK", " FragDirectSelectDevice_Android_O  speaker is not online");
                    break;
                }

                // The first device in store order whose unquoted SSID equals deviceSsid wins. With
                // no match, control goes back to the next sleep.
                Iterator<DeviceInfo> iterator = UpnpDeviceStore.getInstance().list().iterator();
                DeviceInfo device;
                do {
                    if(!iterator.hasNext()) {
                        continue searchLoop;
                    }

                    device = iterator.next();
                } while(!WAApplication.normalizeSsid(device.ssid).equals(LinkDeviceAddActivity.deviceSsid));

                // Set even if the fragment is detached, in which case the loop then ends without a
                // step change.
                WAApplication.instance.currentDevice = device;
                if(DirectSelectDeviceFragment.this.getActivity() == null) {
                    break;
                }

                // Looper.prepare may run only once per thread; setting stopped below ends the
                // thread after this one pass.
                Looper.prepare();
                // quitSafely before loop means the queue handles anything already posted and then
                // loop returns.
                WAApplication.instance.showLoading(DirectSelectDeviceFragment.this.getActivity(), false, null);
                ((LinkDeviceAddActivity)DirectSelectDeviceFragment.this.getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_DIRECT_CHOOSE_NETWORK);
                Looper.myLooper().quitSafely();
                Looper.loop();
                this.stopped = true;
            }
        }
    }

}
