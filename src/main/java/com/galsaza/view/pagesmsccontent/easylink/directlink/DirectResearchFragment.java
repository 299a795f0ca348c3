/*
 * Shows an almost-done wait screen while a background thread polls UpnpDeviceStore. The thread
 * waits for the current device to report netStatus 2, then moves LinkDeviceAddActivity to the
 * success step, or to the failed step after about 60 seconds. onCreateView finds the views, fills
 * the label with the decoded network name from LinkDeviceAddActivity.apInfo, and starts the
 * spinner and the polling thread. These start only if WAApplication's currentDevice is set. The
 * fragment and thread share selectedDevice and statusThread, and onDestroyView stops the thread by
 * clearing its running flag. Results reach the screen through uiHandler, which runs on the main
 * looper.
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
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.ThemeColors;

import com.skin.ResourceUtils;
import com.skin.TextUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.ByteEncoder;
import com.galsaza.utils.NetworkUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class DirectResearchFragment extends DirectBaseFragment {
    ImageView loadingImage;
    TextView statusText;
    private Activity hostActivity;
    private View rootView;
    Resources resources;
    /**
     * Bound to the main looper so posted runnables run on the UI thread; handleMessage adds
     * nothing to the default.
     */
    Handler uiHandler;
    /**
     * A snapshot of currentDevice taken when the animation starts; the thread looks devices up by
     * its uuid.
     */
    DeviceInfo selectedDevice;
    WifiStatusThread statusThread;
    private TextView label1Text;
    private TextView connectingText;

    public DirectResearchFragment() {
        this.rootView = null;
        this.resources = WAApplication.instance.getResources();
        this.uiHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                super.handleMessage(message);
            }
        };
        this.selectedDevice = null;
        this.statusThread = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; the views below are looked up again on each onCreateView.
        if(this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_direct_research_android_o, null);
        }

        this.hostActivity = this.getActivity();
        this.initViews();
        this.setupListeners();
        this.applyTheme();
        return this.rootView;
    }

    public void initViews() {
        this.connectingText = (TextView) this.rootView.findViewById(R.id.txt_connecting);
        this.label1Text = (TextView) this.rootView.findViewById(R.id.txt_label1);
        this.loadingImage = (ImageView) this.rootView.findViewById(R.id.anim_load);
        this.statusText = (TextView) this.rootView.findViewById(R.id.tv_label0);
        if(this.statusText != null) {
            this.statusText.setText(ResourceUtils.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }

        this.showNextButton(this.rootView, false);
        this.showBackButton(this.rootView, false);
        this.setPageTitle(this.rootView, ResourceUtils.getString("adddevice_almost_done").toUpperCase());
        TextUtil.setText(this.connectingText, ResourceUtils.getString("adddevice_Connecting___"), 0);
        // The decoded SSID replaces the YYYY placeholder in the connecting label.
        String networkName = ByteEncoder.decode(LinkDeviceAddActivity.apInfo.ssid);
        String label = ResourceUtils.getString("adddevice_The_speaker_is_connecting_to_network_YYYY_").replace("YYYY", networkName);
        TextUtil.setText(this.label1Text, label, 0);
        // Called last because it needs loadingImage, found above.
        this.startLoadingAnimation();
    }

    /**
     * Left empty; no listeners are attached on this screen.
     */
    public void setupListeners() {
    }

    public void applyTheme() {
        this.applyColors();
    }

    private void applyColors() {
        if(this.connectingText != null) {
            this.connectingText.setTextColor(ThemeColors.listHighlightColor);
        }

        if(this.label1Text != null) {
            this.label1Text.setTextColor(ThemeColors.hintTextColor);
        }

        ColorDrawable headerBackground = new ColorDrawable(ThemeColors.itemBgColor);
        this.setHeaderBackground(this.rootView, headerBackground);
        this.setTitleColor(this.rootView, ThemeColors.titleTextColor);
        this.rootView.setBackgroundColor(ThemeColors.subItemBgColor);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * With no current device, neither the spinner nor the polling thread starts.
     */
    private void startLoadingAnimation() {
        this.selectedDevice = WAApplication.instance.currentDevice;
        if(this.selectedDevice != null) {
            // Pivot type 1 means relative to the view itself, so 0.5 and 0.5 rotate about its
            // centre.
            RotateAnimation animation = new RotateAnimation(0f, 360f, 1, 0.5f, 1, 0.5f);
            animation.setRepeatMode(-1);
            // Integer.MAX_VALUE repeats, one turn every 3000 ms, keep the spinner going for the
            // life of the view.
            animation.setRepeatCount(2147483647);
            animation.setDuration(3000);
            animation.setInterpolator(new LinearInterpolator());
            this.loadingImage.startAnimation(animation);
            this.startStatusThread();
        }

    }

    private void startStatusThread() {
        // At most one polling thread runs per view of this fragment. onDestroyView stops it and
        // clears statusThread, so a recreated view starts a new one.
        if(this.statusThread == null) {
            this.statusThread = new WifiStatusThread();
            this.statusThread.start();
        }
    }

    /**
     * The thread stops by itself only on success or timeout; clearing the field here lets a
     * recreated view start a fresh thread.
     */
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("DIRECT-LINK", " FragDirectResearch_Android_O onDestroyView");
        if(this.statusThread != null) {
            // The flag is tested only at the loop head, so a thread already in its sleep still
            // makes one more poll.
            this.statusThread.setRunning(false);
            this.statusThread = null;
        }

    }

    /**
     * Posts to the main thread and checks the activity type there, since the fragment may have
     * been detached while polling.
     */
    private void notifyConnectSuccess() {
        this.uiHandler.post(new Runnable() {
            public void run() {
                if(DirectResearchFragment.this.getActivity() != null && (DirectResearchFragment.this.getActivity() instanceof LinkDeviceAddActivity)) {
                    // Set before showStep so the success step sees the password shown.
                    LinkDeviceAddActivity.pwdVisible = true;
                    ((LinkDeviceAddActivity)DirectResearchFragment.this.getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_DIRECT_CONNECT_SUCCESS);
                }
            }
        });
    }

    // Polls until the selected device is online with internet access, giving up after 60 seconds
    class WifiStatusThread extends Thread {
        /**
         * Cleared by setRunning from the fragment or by the thread itself on success.
         */
        private boolean running;

        WifiStatusThread() {
            super();
            this.running = true;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public void run() {
            String ssid;
            long startTime;
            long nextStartTime;
            // A startTime of -1 marks the first pass. The first poll sets it to now, so the 60 s
            // window starts after the first 2.5 s sleep. Checks come every 2.5 s, so the timeout
            // is hit after about 25 polls.
            for(startTime = -1; this.running; startTime = nextStartTime) {
                try {
                    Thread.sleep(2500);
                }
                catch(InterruptedException ex) {
                    ex.printStackTrace();
                }

                // Passes while startTime is the sentinel or less than 60000 ms have elapsed;
                // otherwise control falls to the timeout branch below.
                if(startTime <= 0 || System.currentTimeMillis() - startTime <= 60000) {
                    // The SSID is read only for the log line.
                    ssid = WAApplication.normalizeSsid(NetworkUtil.getWifiInfo().getSSID());
                    nextStartTime = startTime;
                    if(startTime < 0) {
                        nextStartTime = System.currentTimeMillis();
                    }

                    Log.i("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- connected to wifi: " + ssid + "  pass " + (System.currentTimeMillis() - nextStartTime) + "ms");
                    // Each poll fetches a fresh DeviceInfo from the store by uuid, so status
                    // changes there are seen.
                    DeviceInfo device = UpnpDeviceStore.getInstance().get(DirectResearchFragment.this.selectedDevice.uuid);
                    if(device != null) {
                        int netStat = device.status.netStatus;
                        Log.i("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- netstat: " + netStat);
                        // Netstatus 2 is the same success value checkDeviceNetwork uses.
                        if(netStat == 2) {
                            Log.i("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- device online success: " + device.ssid + " netstat: " + netStat + "   ip:" + device.ip);
                            // The store's copy replaces the current device, so later steps get its
                            // ip and status.
                            WAApplication.instance.currentDevice = device;
                            Activity activity = DirectResearchFragment.this.getActivity();
                            if(activity instanceof LinkDeviceAddActivity) {
                                ((LinkDeviceAddActivity)activity).setCurrentDeviceInfo(device);
                            }
                            // Stops the loop after this pass; the success step is posted next, and
                            // the final finished log follows.
                            this.running = false;
                            DirectResearchFragment.this.notifyConnectSuccess();
                        }
                        else {
                            Log.i("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- device online success: " + device.ssid + " has not connected to internet");
                        }
                    }
                    else {
                        Log.i("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- device not online, go on...");
                    }

                    // Goes to the loop update, which copies nextStartTime into startTime, then
                    // retests running.
                    continue;
                }

                // After a timeout the failure step is posted only if the fragment is still
                // attached; either way the thread ends.
                if(DirectResearchFragment.this.getActivity() != null) {
                    Log.i("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread---    timeout 60s");
                    Log.i("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- finished");
                    DirectResearchFragment.this.uiHandler.post(new Runnable() {
                        public void run() {
                            if(DirectResearchFragment.this.getActivity() instanceof LinkDeviceAddActivity) {
                                ((LinkDeviceAddActivity)DirectResearchFragment.this.getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_DIRECT_CONNECT_FAILED);
                            }
                        }
                    });
                }

                return;
            }

            // Reached only when running was cleared, by success or by onDestroyView, never after a
            // timeout.
            Log.i("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- finished");
        }
    }

}
