/*
 * Drives the waiting page of direct setup: it asks the speaker held in
 * WAApplication.instance.currentDevice to join the network in LinkDeviceAddActivity.apInfo, then
 * watches for the speaker to come online. onCreateView runs initViews, which fills the labels and
 * calls startLoadingAnimation. That method spins the loading image and calls connectToAp with the
 * password taken from the hosting LinkDeviceAddActivity. A successful request starts one
 * WifiStatusThread, which polls UpnpDeviceStore about every 2.5 seconds. A failed request, or 60
 * seconds of polling without success, shows the failed step; success stores the found device in
 * the application and the activity and shows the success step.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.ThemeColors;

import com.skin.ResourceUtils;
import com.skin.TextUtil;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.DeviceConnector;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.ByteEncoder;
import com.galsaza.utils.NetworkUtil;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;

public class DirectAlmostDoneFragment extends DirectBaseFragment {

    /**
     * Inflated once and reused, so later onCreateView calls return the same tree; initViews still
     * runs each time, which restarts the animation and sends the connect request again.
     */
    private View rootView = null;

    ImageView loadingImage;

    TextView label0Text;

    Resources resources = WAApplication.instance.getResources();

    private TextView connectingText;
    private TextView label1Text;

    /**
     * Captured in onCreateView so the connect failure callback can post its step change to the UI
     * thread.
     */
    private Activity hostActivity;

    // UI线程Handler
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Set from WAApplication.instance.currentDevice when the animation starts; connectToAp uses
     * its ip and the poller looks it up by its uuid.
     */
    DeviceInfo device = null;


    /**
     * The poller for the current view; null means none is running, and onDestroyView stops it and
     * clears it so a later view can start a new one.
     */
    WifiStatusThread statusThread = null;

    public DirectAlmostDoneFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            // Inflated with no parent, so container is not used to resolve the root's layout
            // parameters.
            rootView = inflater.inflate(R.layout.frag_direct_almost_done_android_o, null);
        }
        hostActivity = getActivity();
        initViews();
        setupListeners();
        setupTheme();
        return rootView;
    }

    public void initViews() {

        connectingText = (TextView)rootView.findViewById(R.id.txt_connecting);
        label1Text = (TextView)rootView.findViewById(R.id.txt_label1);
        loadingImage = (ImageView)rootView.findViewById(R.id.anim_load);
        label0Text = (TextView)rootView.findViewById(R.id.tv_label0);

        if (label0Text != null) {
            label0Text.setText(ResourceUtils.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }
        // The page offers neither back nor next; it is left only through a step change from the
        // connect result or the poller.
        showBackButton(rootView, false);
        showNextButton(rootView, false);
        setPageTitle(rootView, ResourceUtils.getString("adddevice_CONNECTING"));


        TextUtil.setText(connectingText, ResourceUtils.getString("adddevice_Connecting___"), 0);

        // LinkDeviceAddActivity.apInfo holds the target network and must be set before this
        // page is shown. Its ssid is stored in a form that needs ByteEncoder before display.
        String ssId1 = ByteEncoder.toDisplayName(LinkDeviceAddActivity.apInfo.ssid);
        String label1Str = ResourceUtils.getString("adddevice_The_speaker_is_connecting_to_network_YYYY_");
        // The localized text carries YYYY as the slot for the network name; for a display name
        // "Home", "...network YYYY" becomes "...network Home".
        String final1 = label1Str.replace("YYYY", ssId1);
        TextUtil.setText(label1Text,  final1, 0);


        // Besides the animation, this sends the connect request, so it has to run after the views
        // above are found.
        startLoadingAnimation();
    }


    public void setupListeners() {

    }

    public void setupTheme() {
        applyColors();
    }

    private void applyColors() {
        if (connectingText != null) {
            connectingText.setTextColor(ThemeColors.listHighlightColor);
        }
        if (label1Text != null) {
            label1Text.setTextColor(ThemeColors.hintTextColor);
        }
        // 背景色
        setHeaderBackground(rootView, new ColorDrawable(ThemeColors.itemBgColor));
        setTitleColor(rootView, ThemeColors.titleTextColor);
        rootView.setBackgroundColor(ThemeColors.subItemBgColor);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void startLoadingAnimation() {
        // With no current device nothing else happens here: no animation, no request, and the page
        // stays as it is.
        device = WAApplication.instance.currentDevice;
        if (device != null) {
            // Rotates one full turn around the image's own centre.
            RotateAnimation animation = new RotateAnimation(0, +360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatMode(Animation.INFINITE);
            // With a repeat count of Integer.MAX_VALUE at 3000 ms per turn, the spin continues for
            // as long as the page stays up.
            animation.setRepeatCount(Integer.MAX_VALUE);
            animation.setDuration(3000);
            animation.setInterpolator(new LinearInterpolator());
            loadingImage.startAnimation(animation);

            // The password comes from the host activity, so this fragment must be hosted by
            // LinkDeviceAddActivity or the cast throws ClassCastException.
            connectToAp(LinkDeviceAddActivity.apInfo,  ((LinkDeviceAddActivity) getActivity()).currentPassword);
        }
    }

    /**
     * Sends the network and password to the speaker at device.ip; the callback decides between
     * starting the poller and showing the failed step.
     */
    private void connectToAp(final ApInfo apInfo, final String pswd) {
        String deviceName = device.name;
        // The display name is only used in the log line; the request itself gets apInfo unchanged.
        String tartgetSSID = ByteEncoder.toDisplayName(apInfo.ssid);
        String tartgetPwd = pswd;

        Log.i("DIRECT-LINK", " FragDirectAlmostDone_Android_O  connectAp--- deviceName " + deviceName + ", tartgetSSID = " + tartgetSSID);

        DeviceConnector.connectAp(device.ip, apInfo, tartgetPwd, new EmptyCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                Log.i("DIRECT-LINK", " FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onSuccess");
                // The null check keeps each view of this fragment to a single poller.
                if (statusThread == null) {
                    statusThread = new WifiStatusThread();
                    statusThread.start();
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                Log.i("DIRECT-LINK", " FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onFailure");
                // The failure callback may arrive off the UI thread, so the step change is posted
                // through the activity captured in onCreateView.
                hostActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Resets the shared static pwdVisible flag; the success path sets it to
                        // true instead.
                        LinkDeviceAddActivity.pwdVisible = false;
                        if (getActivity() instanceof LinkDeviceAddActivity) {
                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkStep.LINK_DIRECT_CONNECT_FAILED);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("DIRECT-LINK", " FragDirectAlmostDone_Android_O onDestroyView");
        if (statusThread != null) {
            statusThread.setRunning(false);
            statusThread = null;
        }
    }

    /**
     * Posts to the main looper because the poller thread calls it; the activity check skips the
     * step change when the fragment is no longer attached.
     */
    private void notifyConnectSuccess() {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {

                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    LinkDeviceAddActivity.pwdVisible = true;
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkStep.LINK_DIRECT_CONNECT_SUCCESS);
                }

            }
        });
    }

    /**
     * Background poller that ends on success, on timeout, or when its running flag is cleared; it
     * reads the fragment's device and posts through uiHandler.
     */
    class WifiStatusThread extends Thread {

        /**
         * Cleared by onDestroyView and by the success branch, and read only at the top of each
         * pass.
         */
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // Stays -1 until the first pass, so the 60 second limit counts from that pass, roughly
            // 5 seconds after the thread starts.
            long start = -1;

            // Calls WAApplication refresh once, then waits 2.5 seconds before the loop, which
            // itself waits 2.5 seconds before every pass.
            WAApplication.instance.refresh();
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            while (running) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // timeout 60s
                if (start > 0 && (System.currentTimeMillis() - start) > (60 * 1000)) {
                    // Without an activity the thread still returns, only without a step change.
                    if (getActivity() != null) {
                        Log.i("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread---    timeout 60s");

                        // 流程结束
                        Log.i("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");

                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (getActivity() instanceof LinkDeviceAddActivity) {
                                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkStep.LINK_DIRECT_CONNECT_FAILED);
                                }
                            }
                        });
                    }
                    return;
                }

                // The SSID is only logged; nothing in this loop depends on it.
                String wifiname = WAApplication.normalizeSsid(NetworkUtil.getWifiInfo().getSSID());

                if (start < 0) {
                    start = System.currentTimeMillis();
                }

                Log.i("DIRECT-LINK",
                        " FragDirectAlmostDone_Android_O  WifiStatusThread--- connected to wifi: "
                                + wifiname
                                + "  pass "
                                + (System.currentTimeMillis() - start)
                                + "ms");

                // Looks the device up in the store by uuid on every pass; null means the store has
                // no entry for it yet, and polling goes on.
                final DeviceInfo device1 = UpnpDeviceStore.getInstance().get(device.uuid);

                if (device1 != null) {
                    int netstat = device1.status.netStatus;

                    Log.i("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- netstat: " + netstat + " ip: " + device1.ip);

                    // A netStatus of 2 is the only value that ends polling with success; any other
                    // value is logged and the loop keeps waiting.
                    if (netstat == 2) {
                        Log.i("DIRECT-LINK",
                                " FragDirectAlmostDone_Android_O  WifiStatusThread--- device online success: "
                                        + device1.name
                                        + " netstat: "
                                        + netstat
                                        + "   ip:"
                                        + device1.ip);
                        // The found entry replaces the application's current device and is handed
                        // to the activity before the success step is posted.
                        WAApplication.instance.currentDevice = device1;
                        Activity activity = getActivity();
                        // The activity is cast without a type check, so the host must be
                        // LinkDeviceAddActivity at this point.
                        if (activity != null) {
                            ((LinkDeviceAddActivity) activity).setCurrentDeviceInfo(device1);
                        }
                        // Ends the loop after this pass; the status request below is still sent
                        // once.
                        running = false;
                        notifyConnectSuccess();
                    } else {
                        Log.i("DIRECT-LINK",
                                " FragDirectAlmostDone_Android_O  WifiStatusThread--- device online success: "
                                        + device1.name
                                        + " has not connected to internet");
                    }

                    // Requests fresh status for the found device; the callback only stores it in
                    // device1.status, and success is decided solely by the netStatus check above.
                    DeviceCommands.getDeviceStatusEx(device1, new DeviceCommands.DeviceStatusCallback(){
                        @Override
                        public void onResult(String  statusJsonString, DeviceStatus deviceStatus) {
                            Log.i("DIRECT-LINK",  " FragDirectAlmostDone_Android_O  WifiStatusThread--- requestDeviceProperty onSuccess netstat:" + deviceStatus.netStatus);

                            device1.status = deviceStatus;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("DIRECT-LINK",  " FragDirectAlmostDone_Android_O  WifiStatusThread--- requestDeviceProperty onFailed: " + e.getLocalizedMessage());
                        }
                    });


                } else {
                    Log.i("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- device not online, go on...");
                }

            }

            // Reached only after running was cleared; the timeout path logs on its own and returns
            // before this line.
            Log.i("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");
        }
    }

}
