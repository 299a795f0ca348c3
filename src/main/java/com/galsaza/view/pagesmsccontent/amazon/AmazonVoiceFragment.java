/*
 * Provides a push-to-talk voice screen for one networked speaker: holding one of two button areas
 * starts an intercom recording that is sent to the device, and releasing it ends or cancels the
 * send. The host must call setDeviceItem, and optionally setBackText, setPageType and
 * setLinkDeviceMode, before the view is created, because onCreateView builds the one-entry device
 * list and the labels from those values. Touch events drive a small state machine over recording,
 * ready and callInProgress, a 30-second RecordCountDownTimer, and the IntercomManager and
 * IntercomAudioSender instances. View updates from any thread go through uiHandler messages on the
 * main looper, and the screen also offers sign-out and a settings shortcut.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.AppConfig;
import app.theme.ThemeColors;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.skin.TextUtil;
import com.galsaza.action.alexa.AlexaAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.view.dialog.ConfirmDialog3;
import com.galsaza.view.custom_view.VolumeWaveView;
import com.galsaza.view.pageintercomview.IntercomAudioSender;
import com.galsaza.view.pageintercomview.IntercomDevice;
import com.galsaza.view.pageintercomview.IntercomListener;
import com.galsaza.view.pageintercomview.IntercomManager;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;
import com.galsaza.view.pagesmsccontent.common.dialog.DialogHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Session state lives in fields shared by the touch listener, the intercom callbacks, the
 * countdown timer and uiHandler; ACTION_UP, ACTION_MOVE, ACTION_CANCEL and resetRecording each
 * return those fields to idle.
 */
public class AmazonVoiceFragment extends Fragment {
    /**
     * Both areas use the same touchListener, which tells them apart by view id.
     */
    RelativeLayout leftButtonLayout;
    RelativeLayout rightButtonLayout;
    /**
     * Updated only through uiHandler: message 2 sets its level and message 4 toggles its
     * animation.
     */
    VolumeWaveView volumeWave;
    private View rootView = null;
    private TextView deviceNameView = null;
    private TextView hintText = null;
    /**
     * Read without null checks by buildDeviceList and signOut, so setDeviceItem must run before
     * onCreateView.
     */
    private AmazonDevice deviceItem = null;
    private boolean linkDeviceMode = false;
    /**
     * Applied to nextButton only once, in initViews, so setBackText has an effect only when called
     * before the view is created.
     */
    private String backText = ResourceUtils.getString("alexa_Back");
    private Button nextButton, prevButton;
    /**
     * Selects what onBackClicked does: 1 moves to the left pager page, 2 to the right page or
     * finishes the activity, and 0 pops the back stack. Other values do nothing.
     */
    private int pageType = 1;
    private ImageView settingsIcon;
    private TextView statusText = null;
    /**
     * Filled by buildDeviceList with exactly one entry. The same list object is handed to
     * intercomSender on each press and is updated in place by updateDevice and clearDeviceStatus.
     */
    private List<IntercomDevice> deviceList = null;
    private Resources resources = null;
    private IntercomManager intercomManager = null;
    private IntercomAudioSender intercomSender = null;
    private boolean recording = false; //是否是录音中
    private boolean ready = true; //空闲状态，按下录音时为 false
    /**
     * Set by any of the three listener callbacks. ACTION_UP shows a result only when this is true
     * and ready is false.
     */
    private boolean callInProgress = false; //是否已收到设备的响应
    private ImageView speakBgImage;
    private ImageView microphoneImage;
    /**
     * At most one timer runs, because each start and each cancel path first cancels the old timer
     * and clears the field.
     */
    private RecordCountDownTimer countDownTimer = null;
    /**
     * Updated with millisUntilFinished on each tick. ACTION_UP treats 30000 minus this value as
     * the time spent recording.
     */
    private long remainingTime = 0; //剩余时间

    private int sendType = 0; //0：btnlayout1 1：btnlayout2
    /**
     * Recomputed on each sendType 1 press. When true, the sender is not told to send, no countdown
     * starts, and status text is suppressed.
     */
    private boolean allFree = false;
    /**
     * True when at least one listed device reported LINE-IN on the last sendType 1 press; it only
     * decides whether the unplug toast is shown.
     */
    private boolean hasLineIn = false;

    /**
     * Runs on the main looper so views can be updated from recording or network threads. Message 2
     * carries a volume level, 3 carries status text and 4 carries the animation flag, each in the
     * message Bundle.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: {
                    int volume = msg.getData().getInt("volume");
                    volumeWave.setVolume(volume);
                    break;
                }
                case 3:
                    // For the second button, status text is dropped while allFree is set.
                    if(sendType == 1){
                        if(! allFree) {
                            Bundle data = msg.getData();
                            TextUtil.setText(statusText, data.getString("txt"), 0);
                        }
                    }else{
                        Bundle data = msg.getData();
                        TextUtil.setText(statusText, data.getString("txt"), 0);
                    }
                    break;
                case 4:
                    boolean stop = msg.getData().getBoolean("stop");
                    volumeWave.updateAnim(stop);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * prevButton carries the sign-out label set in initViews and opens the confirm dialog.
     * nextButton shows backText and navigates back, and the settings icon opens
     * AlexaSettingsActivity for the current device's ip.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == prevButton) {
                showSignOutDialog();
            }else if(v == nextButton){
                onBackClicked();
            }else if (v == settingsIcon && deviceItem != null) {
                Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                intent.putExtra("ip", deviceItem.deviceItem.ip);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RECORD_AUDIO is a runtime permission only from API 23 (M); on earlier versions it is
        // granted at install, so only the log runs there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("AMAZON-ALEXA", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.i("AMAZON-ALEXA", "!= PackageManager.PERMISSION_GRANTED");

                // Request code 2 matches the case in onRequestPermissionsResult. The request is
                // not awaited, so the view is built whether or not the user grants it.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        2);

            } else {
                Log.i("AMAZON-ALEXA", "== PackageManager.PERMISSION_GRANTED");
            }
        } else {
            Log.i("AMAZON-ALEXA", "Build.VERSION.SDK_INT < Build.VERSION_CODES.M");
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("AMAZON-ALEXA", "onRequestPermissionsResult " + requestCode);
        switch (requestCode) {
            case 2: {
                // An empty grantResults array, which occurs when the request is interrupted,
                // counts as denied. Both outcomes are only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("AMAZON-ALEXA", "Permission Granted ");
                } else {
                    Log.i("AMAZON-ALEXA", "Permission Denied ");
                }
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the XML root are not resolved against a
        // container.
        rootView = inflater.inflate(R.layout.frag_amazon_voice, null);
        // These three calls must run in this order, because setListeners and applyTheme use the
        // views that initViews looks up.
        initViews();
        setListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must be called before onCreateView. initViews reads the device name, buildDeviceList reads
     * its ip and uuid, and the settings and sign-out paths use it later.
     */
    public void setDeviceItem(final AmazonDevice deviceItem) {
        this.deviceItem = deviceItem;
    }

    /**
     * 是否为连接设备模式
     *
     * @param linkDeviceMode
     */
    public void setLinkDeviceMode(boolean linkDeviceMode) {
        this.linkDeviceMode = linkDeviceMode;
    }

    public boolean isLinkDeviceMode() {
        return linkDeviceMode;
    }

    public void setBackText(String backText) {
        this.backText = backText;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        hintText = (TextView) rootView.findViewById(R.id.vtxt2);
        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);

        volumeWave = (VolumeWaveView) rootView.findViewById(R.id.vwave);

        prevButton.setText(ResourceUtils.getString("alexa_Sign_Out"));

        leftButtonLayout = (RelativeLayout) rootView.findViewById(R.id.btnlayout1);
        rightButtonLayout = (RelativeLayout) rootView.findViewById(R.id.btnlayout2);
        speakBgImage = (ImageView) rootView.findViewById(R.id.vimg2_1);
        microphoneImage = (ImageView) rootView.findViewById(R.id.vimg2_2);
        statusText = (TextView) rootView.findViewById(R.id.vtxt1);
        volumeWave.setPaintColor(resources.getColor(R.color.color_33fffe));
        // When no device is set, the name view keeps its layout text, but buildDeviceList below
        // still dereferences deviceItem.
        if (deviceItem != null) {
            String name = deviceItem.deviceItem.name;
            // Falls back to deviceName when name is empty.
            if (StringUtils.isEmpty(name)) {
                name = deviceItem.deviceItem.deviceName;
            }
            if (deviceNameView != null) {
                TextUtil.setText(deviceNameView, name, 0);
            }
        }
        TextUtil.setText(nextButton, backText, 0);
        // Paints the speak icons in their idle colors before any touch.
        updateIconColors(false);
        // Both the device list and the intercom instances must exist before the first touch, which
        // reads deviceList and intercomSender.
        buildDeviceList();
        initIntercom();
    }

    public void setListeners() {
        // Both areas use touch rather than click handling, so press and release can be told apart
        // for push-to-talk.
        leftButtonLayout.setClickable(true);
        rightButtonLayout.setClickable(true);

        leftButtonLayout.setOnTouchListener(touchListener);
        rightButtonLayout.setOnTouchListener(touchListener);
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        if (settingsIcon != null) settingsIcon.setOnClickListener(clickListener);
    }

    /**
     * Does nothing once getActivity returns null. Link-device mode takes priority over pageType
     * and finishes only a LinkDeviceAddActivity host; otherwise pageType selects the pager page or
     * a back-stack pop.
     */
    private void onBackClicked() {
        if (getActivity() != null) {
            if (isLinkDeviceMode()) {
                if (getActivity() instanceof LinkDeviceAddActivity) {
                    getActivity().finish();
                }
            } else if (pageType == 1) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).selectLeftPage(true);
                }
            } else if (pageType == 2) {
                if (getActivity() instanceof MusicContentPagersActivity)
                    ((MusicContentPagersActivity) getActivity()).selectRightPage(true);
                else
                    getActivity().finish();
            } else if (pageType == 0) {
                FragmentHelper.popBackStack2(getActivity());
            }
        }
    }

    /**
     * 显示退出登录对话框
     */
    private void showSignOutDialog() {
        // onNegative runs signOut before dismissing the dialog, while onPositive only dismisses
        // it.
        DialogHelper.showDialog(getActivity(), ResourceUtils.getString("alexa_Sign_Out"), ResourceUtils.getString("alexa_Would_you_like_to_Sign_Out_"),
                ResourceUtils.getString("alexa_Cancel"), ResourceUtils.getString("alexa_Sign_Out"), new ConfirmDialog3.ButtonListener() {
                    @Override
                    public void onPositive() {
                        DialogHelper.dismissDialog();
                    }

                    @Override
                    public void onNegative() {
                        signOut();
                        DialogHelper.dismissDialog();
                    }
                });
    }

    /**
     * 用户登出请求
     */
    private void signOut() {
        // The loading indicator is hidden after 20000 ms even if no callback arrives; a callback
        // that arrives cancels that fallback. deviceItem
        // must be non-null. On success, the login fragment replaces this one in
        // deviceItem.containerId, posted to the main thread and only while attached.
        String loadingText = ResourceUtils.getString("alexa_Logging_out___");
        WAApplication.instance.showLoading(getActivity(), true, loadingText);
        if (uiHandler != null) {
            final Runnable loadingTimeout = new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            };
            uiHandler.postDelayed(loadingTimeout, 20000);
            AlexaAction.logOut(deviceItem.deviceItem, new EmptyCallback() {
                @Override
                public void onSuccess(Object data) {
                    Log.i("AMAZON-ALEXA", "alexaLogOut success");
                    uiHandler.removeCallbacks(loadingTimeout);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    AmazonLoginParams params = new AmazonLoginParams();
                                    params.setAmazonDevice(deviceItem);
                                    params.setLinkDeviceMode(isLinkDeviceMode());
                                    FragmentHelper.replaceFragment(getActivity(), deviceItem.containerId, params, false);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    Log.i("AMAZON-ALEXA", "AmazonVoice alexaLogOut onFailure ");
                    // On failure, a toast with a fixed error code is shown instead of the
                    // exception detail.
                    WAApplication.instance.showToast(getActivity(), true, "Code = -1004");
                    uiHandler.removeCallbacks(loadingTimeout);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    }

    /**
     * With pressed false, the speak background is tinted progressColor and the microphone
     * textPrimaryColor; with pressed true they become dividerColor and textGrayColor. Drawables
     * are reloaded from resources on each call, and a null result from tintDrawable leaves the
     * current image in place.
     */
    private void updateIconColors(boolean pressed) {
        int theme = ThemeColors.progressColor;
        int normal = ThemeColors.dividerColor;
        int white = ThemeColors.textPrimaryColor;
        int gray = ThemeColors.textGrayColor;
        if (pressed) {
            theme = normal;
            normal = white;
            white = gray;
        }

        Drawable speakBg = resources.getDrawable(R.drawable.sourcemanage_alexa_speak_bg);
        speakBg = ResourceUtils.tintDrawable(WAApplication.instance, speakBg, theme);
        if (speakBg != null) speakBgImage.setImageDrawable(speakBg);

        Drawable microphone = resources.getDrawable(R.drawable.sourcemanage_alexa_speak_microphone);
        microphone = ResourceUtils.tintDrawable(WAApplication.instance, microphone, white);
        if (microphone != null) microphoneImage.setImageDrawable(microphone);
    }

    /**
     * Only the second flag is used. sendType 0 passes false, which disables rightButtonLayout and
     * keeps the idle colors; sendType 1 passes true, which keeps the layout enabled and switches
     * to the pressed colors.
     */
    private void setButtonState(boolean pressed, boolean pressed2) {
        rightButtonLayout.setEnabled(pressed2);

        updateIconColors(pressed2);
    }

    /**
     * Undoes setButtonState for either button by re-enabling the right layout and restoring the
     * idle colors.
     */
    private void resetButtonState() {
        rightButtonLayout.setEnabled(true);
        updateIconColors(false);
    }

    /**
     * Drives one push-to-talk session per press. ACTION_DOWN configures intercomSender with the
     * device list, send type and a new listener, then starts the 30-second countdown, and the
     * listener's onFree starts recording. ACTION_UP stops recording and shows a result. A move
     * outside the circle aborts sendType 0 presses, and ACTION_CANCEL aborts any press whose
     * sendType is not 1.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, final MotionEvent event) {
            final int action = event.getAction();
            int x, y, idx = 0;
            int radius, r;

            // Any view other than the two layouts maps to index 0, the same as the left button.
            switch(v.getId()){
                case R.id.btnlayout1:{
                    idx = 0;
                    break;
                }
                case R.id.btnlayout2:{
                    idx = 1;
                    break;
                }
                default:
                    break;
            }

            // Overwritten by every event, including moves, and read later by the handler, the
            // listener callbacks and the timer.
            sendType = idx;

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Pager swiping is turned off while the button is held, and ACTION_UP turns it
                    // back on.
                    RUDY_ViewPagerCompat.bScrollLeftRight = false;
                    Log.i("AMAZON-ALEXA", "ACTION_DOWN: " + System.currentTimeMillis());
                    // Sent on every press, even when no device is active and nothing else happens.
                    updateAnimation(true);
                    // Without an active device, the press only changes the wave animation. ready
                    // stays true, so ACTION_UP later skips the result branch.
                    if (hasActiveDevice()) {
                        switch (sendType) {
                            case 0:
                                setButtonState(true, false);
                                break;
                            case 1:
                                setButtonState(false, true);
                                break;
                        }

                        recording = true;
                        ready = false;

                        // The steps below need the sender. When it is null, the flags are set but
                        // no recording or countdown starts.
                        if (intercomSender != null) {
                            // For sendType 1, each listed device's source is looked up in
                            // UpnpDeviceStore by uuid. allFree ends up true only if every device
                            // reports LINE-IN, and it is also true for an empty list. hasLineIn is
                            // recomputed here on every press.
                            if(sendType == 1){
                                boolean b = true;
                                hasLineIn = false;
                                for(int i=0; i<deviceList.size(); i++){
                                    IntercomDevice tempDevice = deviceList.get(i);
                                    if(UpnpDeviceStore.getInstance().get(tempDevice.uuid).playStatus.getPlayMedium().equals("LINE-IN")){
                                        hasLineIn = true;
                                    }else{
                                        b = false;
                                    }
                                }
                                allFree = b;
                                // The toast appears when at least one device is on LINE-IN, even
                                // though allFree may still be false and sending proceeds.
                                if(hasLineIn){
                                    WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("alexa_To_talk_to_me__please_unplug_the_audio_cable_"), 17);
                                }
                            }
                            // The sender is reconfigured on every press, and its listener is
                            // replaced by a new one each time.
                            intercomSender.setDevices(deviceList);
                            Log.i("AMAZON-ALEXA", "sendType: " + sendType);
                            intercomSender.setSendType(sendType);
                            intercomSender.setListener(new IntercomListener() {
                                // Once a device reports free, the manager receives the send type,
                                // this fragment and the recording flag before startRecording. A
                                // release before this callback finds callInProgress false and
                                // shows no result.
                                @Override
                                public void onFree(IntercomDevice device) {
                                    Log.i("AMAZON-ALEXA", "onFree record");
                                    callInProgress = true;
                                    updateDevice(device);
                                    intercomManager.setSendType(sendType);
                                    intercomManager.setFragment(AmazonVoiceFragment.this);
                                    intercomManager.setRecording(recording);
                                    intercomManager.startRecording();
                                    // For sendType 1, the device is addressed only when not every
                                    // device is on LINE-IN.
                                    if(sendType == 1){
                                        if(! allFree){
                                            intercomSender.sendToDevice(device);
                                        }
                                    }else{
                                        intercomSender.sendToDevice(device);
                                    }
                                }

                                // A busy device copies its status into deviceList, which cancels
                                // the countdown when no device is FREE, and the sender is aborted.
                                @Override
                                public void onBusy(final IntercomDevice device) {
                                    Log.i("AMAZON-ALEXA", "WOCAO: onBusy...");
                                    callInProgress = true;
                                    updateDevice(device);
                                    uiHandler.sendEmptyMessage(1);
                                    intercomSender.abort();
                                }

                                // Handled the same way as onBusy: the status is copied and the
                                // sender is aborted.
                                @Override
                                public void onNoMemory(IntercomDevice device) {
                                    Log.i("AMAZON-ALEXA", "WOCAO: onNoMemory...");
                                    callInProgress = true;
                                    updateDevice(device);
                                    uiHandler.sendEmptyMessage(1);
                                    intercomSender.abort();
                                }
                            });

                            // b decides whether the countdown starts. It is always true for the
                            // left button, and for the right button only when allFree is false.
                            // Example: a single device on LINE-IN gives allFree true, so no timer
                            // runs and no countdown text appears.
                            boolean b = false;
                            if(sendType == 1){
                                if(! allFree) b = true;
                            }else{
                                b = true;
                            }

                            if(sendType == 1){

                            }

                            if(b){
                                uiHandler.sendEmptyMessage(1);

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any previous timer is cancelled first, so only one
                                        // countdown updates remainingTime.
                                        if(countDownTimer != null){
                                            countDownTimer.cancel();
                                            countDownTimer = null;
                                        }
                                        long time = 30000;
                                        if(sendType == 1){
                                        }
                                        // Ticks every 1000 ms over 30000 ms, and each tick shows
                                        // the whole seconds left.
                                        countDownTimer = new RecordCountDownTimer(time, 1000);
                                        countDownTimer.start();
                                    }
                                });
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Pager swiping is restored and recording is marked finished before the result
                    // is decided.
                    RUDY_ViewPagerCompat.bScrollLeftRight = true;

                    Log.i("AMAZON-ALEXA", "updateTimeUI ACTION_UP...");
                    recording = false;
                    resetButtonState();
                    clearDeviceStatus();
                    uiHandler.sendEmptyMessage(1);
                    if(countDownTimer != null){
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }


                    // The manager is told that recording is false before stopRecording, matching
                    // the order used on the other stop paths.
                    intercomManager.setRecording(recording);
                    intercomManager.stopRecording();

                    // A result is shown only when the press started a session (ready is false) and
                    // a device answered (callInProgress is true).
                    if(! ready && callInProgress){
                        if(sendType == 0){
                            // Short-press check: elapsed time is 30000 minus the last tick's
                            // remaining time. Example: remainingTime 29400 gives 600 ms, which is
                            // at most 1000, so the recording is cancelled; remainingTime 25000
                            // gives 5000 ms and shows the send success text.
                            if ((30000 - remainingTime) <= 1000) {
                                Log.i("AMAZON-ALEXA", "updateTimeUI AudioInfoItem.count_down_time - mRecordTimeCount <= AudioInfoItem.count_pre_time...");
                                intercomManager.setRecording(recording);
                                intercomManager.cancelRecording();
                                // The volume reset is delayed by 10 ms, and the main thread sleeps
                                // 10 ms before stopping the sender.
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setVolumeLevel(0);
                                    }
                                }, 10);
                                try {
                                    Thread.sleep(10);
                                    if (intercomSender != null) {
                                        intercomSender.stop();
                                    }
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showStatus("");
                                        }
                                    }, 1000);
                                    // This break leaves the switch, so the reset of ready and
                                    // callInProgress and the sender restart that follow are not
                                    // run on the short-press path.
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            } else {
                                Log.i("AMAZON-ALEXA", "updateTimeUI Message Sent...");
                                setVolumeLevel(0);
                                updateAnimation(false);
                                showStatus(ResourceUtils.getString("alexa_Send_success"));
                            }

                        }else{
                            // The right button has no short-press check: any release after a
                            // device answered reports success.
                            Log.i("AMAZON-ALEXA", "updateTimeUI Message Sent...");
                            setVolumeLevel(0);
                            updateAnimation(false);
                            showStatus(ResourceUtils.getString("alexa_Send_success"));
                        }
                    }
                    // ready and callInProgress return to idle for the next press, and the sender
                    // is restarted on a new thread, off the main thread.
                    ready = true;
                    callInProgress = false;
                    try {
                        Thread.sleep(10);
                        if (intercomSender != null) {
                            new Thread() {
                                @Override
                                public void run() {
                                    intercomSender.start();
                                }
                            }.start();
                        }
                        if(uiHandler != null){
                            // The status line is cleared one second after release, so the result
                            // text stays visible for that second.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showStatus("");
                                }
                            }, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    x = (int) event.getX();
                    y = (int) event.getY();

                    // Touch coordinates are relative to the touched view, but the circle is built
                    // from rightButtonLayout's size: centre (w/2, h/2) and radius h/2. Example: w
                    // 200 and h 100 give centre (100, 50) and radius 50, so a move to (160, 50) is
                    // 60 away and cancels the press.
                    int w = rightButtonLayout.getWidth();
                    int h = rightButtonLayout.getHeight();
                    r = w / 2;
                    radius = h / 2;

                    // Only sendType 0 presses are cancelled by leaving the circle.
                    if (!isWithinRadius(x, y, r, radius, radius) && sendType != 1) {
                       recording = false;
                        ready = true;
                        setVolumeLevel(0);
                        if(countDownTimer != null){
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        showStatus(ResourceUtils.getString("alexa_Cancel"));
                        intercomManager.setRecording(recording);
                        intercomManager.cancelRecording();
                        try {
                            Thread.sleep(10);
                            if(intercomSender != null){
                                intercomSender.stop();
                            }
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showStatus("");
                                }
                            }, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case MotionEvent.ACTION_CANCEL: {
                    // ACTION_CANCEL, sent for example when a parent view takes over the gesture,
                    // aborts only presses whose sendType is not 1. For sendType 1 the event is
                    // ignored and the session continues.
                    if(sendType != 1){
                        resetButtonState();
                        recording = false;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        // The cancel text is shown only if a session had begun, meaning ready was
                        // false.
                        if (!ready) {
                            showStatus(ResourceUtils.getString("alexa_Cancel"));
                        }
                        ready = true;
                        intercomManager.setRecording(recording);
                        intercomManager.cancelRecording();

                        try {
                            if (intercomSender != null) {
                                intercomSender.stop();
                            }
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showStatus("");
                                }
                            }, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                }
                // ACTION_OUTSIDE only restores the button state.
                case MotionEvent.ACTION_OUTSIDE:
                    resetButtonState();
                    break;
            }
            // Returning true consumes every event, which is what keeps MOVE and UP events arriving
            // after DOWN.
            return true;
        }
    };

    /**
     * Forwards a slice of captured audio to the sender, and does nothing when no sender was
     * obtained. It locks the fragment, the same lock as updateVolume, so the two never run at
     * once.
     */
    public synchronized void sendAudioData(byte[] buffer, int offset, int length) {
        if (intercomSender != null) {
            intercomSender.sendAudioData(buffer, offset, length);
        }
    }

    /**
     * 根据音频数据计算平均音量
     */
    public synchronized void updateVolume(byte[] buffer, int offset, int length) {
        // Takes the mean absolute byte value over buffer[offset, offset+length), so length must be
        // positive. Example: bytes 10, -20 and 30 give sum 60 and level 20. Byte values allow up
        // to 128, and setVolumeLevel drops results above 100.
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += Math.abs(buffer[i]);
        }
        setVolumeLevel((sum / length));
    }

    private void setVolumeLevel(final int progress) {
        // Levels outside 0 to 100 are dropped, leaving the wave at its last level.
        if (progress >= 0 && progress <= 100) {
            Message message = new Message();
            message.what = 2;
            Bundle b = new Bundle();
            b.putInt("volume", progress);
            message.setData(b);
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Posts message 4, and the handler passes stop to updateAnim. ACTION_DOWN sends true and a
     * completed send sends false.
     */
    private void updateAnimation(boolean stop) {
        Message message = new Message();
        message.what = 4;
        Bundle b = new Bundle();
        b.putBoolean("stop", stop);
        message.setData(b);
        uiHandler.sendMessage(message);
    }

    /**
     * Callable from any thread, because the text is applied by uiHandler on the main looper. For
     * sendType 1, it is dropped while allFree is set.
     */
    private void showStatus(String txt) {
        Message message = new Message();
        message.what = 3;
        Bundle b = new Bundle();
        b.putString("txt", txt);
        message.setData(b);
        uiHandler.sendMessage(message);
    }

    public void showUploadFailure() {
        // Posting to the main-looper handler means the dialog is built on the main thread whatever
        // thread calls this.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showUploadFailureDialog();
            }
        });
    }

    private void showUploadFailureDialog() {
        // Skipped when detached. Shows a one-button dialog that is not closed by touching outside
        // it; its button dismisses it.
        if (getActivity() != null) {
            final ConfirmDialog3 dialog3 = new ConfirmDialog3(getActivity(), R.style.CustomDialog);
            dialog3.show();
            dialog3.setTitleText(ResourceUtils.getString("audiopro_upload_failure_data"));
            dialog3.setMessage(ResourceUtils.getString("audiopro_please_check_that_microphone_permissions_is_allowed_on_your_phone"));
            dialog3.setButton(ResourceUtils.getString("audiopro_i_got_it"), ((ThemeColors) null).accentColor);
            dialog3.setTwoButtonMode(false);
            dialog3.setCanceledOnTouchOutside(false);
            dialog3.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog3.dismiss();
                }
            });
        }
    }

    /**
     * Ends a session after the countdown finishes, with the same cleanup as ACTION_UP but without
     * the short-press check or result text. It stops recording, cancels the timer, clears device
     * statuses and the volume, returns the flags to idle and restarts the sender on a new thread.
     */
    private void resetRecording() {
        recording = false;
        resetButtonState();
        clearDeviceStatus();
        uiHandler.sendEmptyMessage(1);
        setVolumeLevel(0);
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        intercomManager.setRecording(recording);
        intercomManager.stopRecording();
        ready = true;
        callInProgress = false;
        try {
            if (intercomSender != null) {
                new Thread() {
                    @Override
                    public void run() {
                        intercomSender.start();
                    }
                }.start();
            }
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStatus("");
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否存在空闲（FREE）的设备
     */
    private boolean updateFreeState() {
        // Returns true when any device status contains FREE. When the list is non-empty and none
        // is free, the countdown is also cancelled; a null or empty list returns false without
        // touching the timer.
        boolean exist = false;
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); ++i) {
                if (deviceList.get(i).status.contains("FREE")) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                // 当设备列表都不可用时，停止倒计时
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        }
        return exist;
    }

    /**
     * Copies the callback's status onto the first active listed device with the same address, and
     * leaves inactive or unmatched devices alone. deviceList must not be null here.
     */
    private void updateDevice(final IntercomDevice d) {
        if (d != null) {
            for (int i = 0; i < deviceList.size(); ++i) {
                IntercomDevice device = deviceList.get(i);
                if (device != null && device.active && device.address.equals(d.address)) {
                    device.status = d.status;
                    deviceList.set(i, device);
                    break;
                }
            }

            // 设备的可用状态改变
            updateFreeState();
        }
    }

    /**
     * Sets every status to the empty string, which contains no FREE, so updateFreeState reports
     * false until a callback sets a status again.
     */
    private void clearDeviceStatus() {
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); ++i) {
                IntercomDevice device = deviceList.get(i);
                if (device != null) {
                    device.status = "";
                    deviceList.set(i, device);
                }
            }
        }
    }

    /**
     * Replaces the list contents with one active entry built from deviceItem's ip, name and uuid.
     * The list object itself is kept, so holders of the same reference see the new entry.
     */
    private void buildDeviceList() {
        if (deviceList == null) {
            deviceList = new ArrayList<IntercomDevice>();
        }

        List<IntercomDevice> tempList = new ArrayList<IntercomDevice>();
        DeviceInfo deviceInfo = this.deviceItem.deviceItem;
        IntercomDevice d = new IntercomDevice(deviceInfo.ip);
        d.name = deviceInfo.name;
        d.uuid = deviceInfo.uuid;
        d.active = true;
        tempList.add(d);

        if (deviceList != null) {
            deviceList.clear();
            deviceList.addAll(tempList);
        }
    }

    /**
     * True when any entry is marked active. The single entry made by buildDeviceList is marked
     * active, so this holds once the view is built.
     */
    private boolean hasActiveDevice() {
        boolean hasDevice = false;
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0, len = deviceList.size(); i < len; ++i) {
                IntercomDevice device = deviceList.get(i);
                if (device.active) {
                    hasDevice = true;
                    break;
                }
            }
        }
        return hasDevice;
    }

    private void initIntercom() {
        // Both are obtained through getInstance rather than constructed here.
        intercomManager = IntercomManager.getInstance();
        intercomSender = IntercomAudioSender.getInstance();
    }

    /**
     * Limits a press to 30 seconds. Each tick records and shows the time left, and finishing ends
     * the session through resetRecording on the main looper.
     */
    class RecordCountDownTimer extends CountDownTimer {
        public RecordCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // A tick after release cancels the timer, but that tick still updates remainingTime
            // and the status text.
            if (!recording) {
                this.cancel();
            }

            remainingTime = millisUntilFinished;
            // Example: millisUntilFinished 29400 gives 29 seconds in the formatted text.
            String txt = String.format(ResourceUtils.getString("alexa_Listening_____seconds_remaining"), millisUntilFinished / 1000);
            showStatus(txt);
        }

        @Override
        public void onFinish() {
            // The success text is shown only if the button is still held when the 30 seconds pass.
            if (recording) {
                showStatus(ResourceUtils.getString("alexa_Send_success"));
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    resetRecording();
                }
            });
        }
    }

    /**
     * 当按钮被按下时设定按钮是否在触摸时候的范围内
     */
    public boolean isWithinRadius(double x, double y, int centerX, int centerY, int radius) {
        // Computes the Euclidean distance from (x, y) to (centerX, centerY) and compares it
        // strictly, so a point exactly on the edge counts as outside. Example: centre (100, 50),
        // radius 50 and point (130, 90) give dx 30, dy 40 and distance 50, so the result is false.
        double dx, dy;
        dx = (x > centerX) ? (x - centerX) : (centerX - x);
        dy = (y > centerY) ? (y - centerY) : (centerY - y);
        return Math.sqrt(dx * dx + dy * dy) < radius ? true : false;
    }

    public void applyTheme() {
        // Needs initViews to have run first, because applyThemeColors sets rootView's background
        // without a null check.
        applyThemeColors();
    }

    private void applyThemeColors() {

        if (statusText != null) statusText.setTextColor(ThemeColors.textPrimaryColor);

        if (hintText != null) {
            hintText.setTextColor(ThemeColors.textPrimaryColor);
            hintText.setText(ResourceUtils.getString("alexa_Press_and_hold_the_Alexa_icon_to_say_a_command__Release_the_button_once_you_have_finished_spea"));
        }

        /**
         * Sign out
         */
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        d = ResourceUtils.wrapDrawable(d);
        // Each button background is wrapped before tinting with a two-color state list built from
        // progressColor and dividerColor.
        d = ResourceUtils.tintDrawable(d, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.dividerColor));

        if (prevButton != null) {
            prevButton.setBackground(d);
        }

        Drawable d2 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2);
        d2 = ResourceUtils.wrapDrawable(d2);
        d2 = ResourceUtils.tintDrawable(d2, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.dividerColor));

        // nextButton gets its background only when tinting returned a drawable, while prevButton
        // receives the result as it is.
        if (nextButton != null && d2 != null) {
            nextButton.setBackground(d2);
            nextButton.setTextColor(ThemeColors.progressColor);
        }

        // AppConfig.customBackground chooses a solid contentBgColor instead of the launch image
        // drawable.
        if (AppConfig.customBackground) {
            rootView.setBackgroundColor(ThemeColors.contentBgColor);
        } else {
            rootView.setBackgroundResource(R.drawable.launchflow_launchimage_001_an);
        }

        if (deviceNameView != null) deviceNameView.setTextColor(ThemeColors.listBgColor);
    }
}
