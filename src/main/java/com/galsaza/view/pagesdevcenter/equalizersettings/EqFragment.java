/*
 * Screen for setting a device's bass and treble on two seek bars that run from 0 to 8, with step
 * buttons and a reset to 4. initViews loads the levels saved for the current device from
 * EqSettingsStore, then asks the device for its actual levels through an MCUCmdThread, and user
 * changes go out through that same thread as EQSET commands. Device reports arrive in update as
 * MessageEvents of type "object_eq". They are applied on the handler's thread and written back to
 * the store, but are ignored for five seconds after a reset. The tracking flag and its timestamps
 * throttle commands while a bar is dragged.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import app.theme.ThemeColors;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.skin.TextUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.utils.mcu.MCUThreadManager;
import com.galsaza.view.pagesdevcenter.equalizersettings.data.EqValue;
import com.galsaza.view.pagesdevcenter.equalizersettings.message.MessageEvent;

import java.util.Observable;

public class EqFragment extends EqBaseFragment {

    private RelativeLayout content;

    private View header;

    private TextView titleLabel = null;

    private Button moreButton;

    private TextView bassLabel;
    private TextView trebleLabel;

    private Button bassDownButton = null;
    private Button bassUpButton = null;

    private Button trebleDownButton = null;
    private Button trebleUpButton = null;

    private Button resetButton = null;

    private Button backButton = null;

    private SeekBar bassSeek = null;
    private SeekBar trebleSeek = null;

    /**
     * True only between the start and the stop of a user drag; onProgressChanged sends commands
     * only while it is set.
     */
    private boolean tracking = false;
    /**
     * trackStart holds the time the drag began or the time of the last value sent during the drag;
     * progressTime holds the time of the latest change.
     */
    long trackStart = 0;
    long progressTime = 0;

    /**
     * Set when a reset command has been sent; while it is set and under five seconds old, incoming
     * equalizer reports are dropped so they do not overwrite the bars just set to 4.
     */
    private boolean resetPending = false;
    private long resetStart = 0;
    private long now = 0;
    private final int interval = 1000;

    /**
     * Loaded in initViews only when a current device exists; onSettingsEvent updates it and saves
     * it.
     */
    EqSettings settings = null;

    private DeviceInfo device = null;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated; a reused view is detached from its
        // old parent first, because Android refuses to add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_eq, null);
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        // These run on every call, so listeners and colours are reapplied and the device levels
        // are reloaded and queried again each time the view is created.
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    public void initViews() {
        device = WAApplication.instance.currentDevice;
        // Views are always looked up. Settings apply only when a current device exists.
        content = (RelativeLayout)rootView.findViewById(R.id.vcontent);
        header = (View)rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleLabel = (TextView) rootView.findViewById(R.id.vtitle);
        bassDownButton = (Button)rootView.findViewById(R.id.vbtn1);
        bassUpButton = (Button)rootView.findViewById(R.id.vbtn2);
        trebleDownButton = (Button)rootView.findViewById(R.id.vbtn3);
        trebleUpButton = (Button)rootView.findViewById(R.id.vbtn4);
        resetButton = (Button)rootView.findViewById(R.id.vbtn5);
        bassLabel = (TextView) rootView.findViewById(R.id.vtxt2);
        trebleLabel = (TextView) rootView.findViewById(R.id.vtxt3);
        bassSeek = (SeekBar) rootView.findViewById(R.id.vseekbar1);
        trebleSeek = (SeekBar) rootView.findViewById(R.id.vseekbar2);

        // Both bars use the range 0..8; 4 is the midpoint, used as the default and as the reset
        // value.
        bassSeek.setMax(8);
        trebleSeek.setMax(8);

        if(device != null) {
            settings = EqSettingsStore.getInstance().load(device.uuid);
            // load returns levels of 4 and an empty uuid when nothing was saved, so a matching
            // uuid means these levels were stored for this device; otherwise both bars start at 4.
            if (settings.uuid.equals(device.uuid)) {
                bassSeek.setProgress(settings.bass);
                trebleSeek.setProgress(settings.treble);
            } else {
                bassSeek.setProgress(4);
                trebleSeek.setProgress(4);
            }

            // Asks the device for both levels; getMcuThread also puts the thread in EQ mode. Icons
            // and localized labels are applied only when a command thread exists.
            MCUCmdThread cu = getMcuThread();
            if (cu != null) {
                cu.queryEqualizer();
                applyIcons();
            }
        }
    }

    private void applyIcons() {
        // Both thumbs use one drawable, the down buttons a second and the up buttons a third, each
        // looked up by name through ResourceUtils.
        Drawable dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "devicemanage_eq_002");
        bassSeek.setThumb(dr);

        dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "devicemanage_eq_002");
        trebleSeek.setThumb(dr);

        dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "devicemanage_eq_001");
        bassDownButton.setBackground(dr);

        dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "devicemanage_eq_003");
        bassUpButton.setBackground(dr);

        dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "devicemanage_eq_001");
        trebleDownButton.setBackground(dr);

        dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "devicemanage_eq_003");
        trebleUpButton.setBackground(dr);

        TextUtil.setText(titleLabel, ResourceUtils.getString("devicelist_EQ"), 1);
        TextUtil.setText(bassLabel, ResourceUtils.getString("devicelist_Bass"), 1);
        TextUtil.setText(trebleLabel, ResourceUtils.getString("devicelist_Treble"), 1);
        TextUtil.setText(resetButton, ResourceUtils.getString("devicelist_reset"), 1);
    }

    /**
     * The step buttons and reset share one click listener that dispatches by view identity; both
     * bars share one seek listener.
     */
    public void bindListeners() {
        bassDownButton.setOnClickListener(clickListener);
        bassUpButton.setOnClickListener(clickListener);
        trebleDownButton.setOnClickListener(clickListener);
        trebleUpButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);

        bassSeek.setOnSeekBarChangeListener(seekListener);
        trebleSeek.setOnSeekBarChangeListener(seekListener);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    public void applyTheme() {
        applyColors();
    }

    /**
     * Builds a colour drawable for the reset button from the theme's progress and divider colours;
     * if tinting yields null, the button keeps its current background and text colour.
     */
    private void applyColors() {
        applyHeaderStyle();

        Drawable dr = new ColorDrawable(ThemeColors.progressColor);
        ColorStateList clrStlist = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.dividerColor);
        if(clrStlist != null) {
            dr = ResourceUtils.tintDrawable(dr, clrStlist);
        }

        if(dr == null) {
            return;
        }

        if(resetButton != null) {
            resetButton.setBackground(dr);
            resetButton.setTextColor(ThemeColors.iconTintColor);
        }
    }

    private void applyHeaderStyle() {
        if(header != null) {
            header.setBackgroundColor(ThemeColors.switchColor);
        }
        if(titleLabel != null) {
            titleLabel.setTextColor(ThemeColors.toastTextColor);
        }
        if(content != null) {
            content.setBackgroundColor(ThemeColors.sliderColor);
        }

        // The back icon is wrapped before tinting so it takes the theme's colours; a null result
        // leaves the back button untouched.
        Drawable dr = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        dr = ResourceUtils.wrapDrawable(dr);
        ColorStateList clrStlist = ResourceUtils.createColorStateList(ThemeColors.toastTextColor, ThemeColors.textGrayColor);
        dr = ResourceUtils.tintDrawable(dr, clrStlist);

        if(dr == null) {
            return;
        }

        if(backButton != null) {
            backButton.setBackground(dr);
        }
    }

    /**
     * Looks up the command thread for the current device by uuid, IP and UART port, using port 0
     * when the device reports none. Each successful lookup also sets the mode to "Type_EQ", which
     * makes the thread query the equalizer when it connects. Returns null when there is no device
     * or the manager has no thread, and every caller then skips sending.
     */
    private MCUCmdThread getMcuThread() {
        if (device == null) {
            return null;
        }
        String deviceId = device.uuid;
        String deviceIp = device.ip;
        int index = device.status.uartPort == null ? 0 : device.status.uartPort;
        MCUCmdThread cmdThread = (MCUCmdThread) MCUThreadManager.getThread(MCUCmdThread.class, deviceId, deviceIp, index);
        if(cmdThread == null) {
            cmdThread = null;
        } else {
            cmdThread.setMode("Type_EQ");
        }
        return cmdThread;
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    /**
     * Dispatch compares view references, so only the five buttons bound in bindListeners trigger
     * an action.
     */
    private void onButtonClick(View v) {
        if(v == bassDownButton) {
            decreaseBass();
        } else if (v == bassUpButton) {
            increaseBass();
        } else if (v == trebleDownButton) {
            decreaseTreble();
        } else if (v == trebleUpButton) {
            increaseTreble();
        } else if (v == resetButton) {
            resetEqualizer();
        }
    }

    /**
     * Steps bass down by one and clamps at 0: from 0 the bar stays at 0 and "00" is sent again.
     * The value sent is read back from the bar, so it is always the clamped level. Type 0 selects
     * bass.
     */
    private void decreaseBass() {
        int progress = bassSeek.getProgress() - 1;
        if(progress >= 0) {
            bassSeek.setProgress(progress);
        } else {
            bassSeek.setProgress(0);
        }
        MCUCmdThread cmdThread = getMcuThread();
        if(cmdThread != null) {
            cmdThread.pushEqValue(0, bassSeek.getProgress());
        }
    }

    /**
     * Steps bass up and clamps at 8: from 7 the bar moves to 8 and "MCU+PAS+EQSETbass+08&" is
     * sent; from 8 it stays at 8 and the same command is sent again.
     */
    private void increaseBass() {
        int progress = bassSeek.getProgress() + 1;
        if(progress < 8) {
            bassSeek.setProgress(progress);
        } else {
            bassSeek.setProgress(8);
        }
        MCUCmdThread cmdThread = getMcuThread();
        if(cmdThread != null) {
            cmdThread.sendEqValue(0, bassSeek.getProgress());
        }
    }

    /**
     * Same stepping and clamping as decreaseBass, applied to treble with type 1.
     */
    private void decreaseTreble() {
        int progress = trebleSeek.getProgress() - 1;
        if(progress >= 0) {
            trebleSeek.setProgress(progress);
        } else {
            trebleSeek.setProgress(0);
        }
        MCUCmdThread cmdThread = getMcuThread();
        if(cmdThread != null) {
            cmdThread.pushEqValue(1, trebleSeek.getProgress());
        }
    }

    /**
     * Same stepping and clamping as increaseBass, applied to treble with type 1.
     */
    private void increaseTreble() {
        int progress = trebleSeek.getProgress() + 1;
        if(progress < 8) {
            trebleSeek.setProgress(progress);
        } else {
            trebleSeek.setProgress(8);
        }
        MCUCmdThread cmdThread = getMcuThread();
        if(cmdThread != null) {
            cmdThread.sendEqValue(1, trebleSeek.getProgress());
        }
    }

    /**
     * The bars move to 4 even without a command thread, but the command and the five-second report
     * suppression happen only when a thread exists.
     */
    private void resetEqualizer() {
        bassSeek.setProgress(4);
        trebleSeek.setProgress(4);

        MCUCmdThread cu = getMcuThread();
        if(cu != null) {
            cu.setEqBoth(4);

            resetStart = System.currentTimeMillis();
            resetPending = true;
        }
    }

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            MCUCmdThread cmdThread = getMcuThread();
            if (cmdThread == null) {
                return;
            }

            int progress = seekBar.getProgress();
            if(seekBar == bassSeek) {
                cmdThread.setEqValue(0, progress);
            } else if (seekBar == trebleSeek) {
                cmdThread.setEqValue(1, progress);
            }

            tracking = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
            // Starting the throttle clock at touch means the first value goes out only after 500
            // ms of dragging.
            trackStart = System.currentTimeMillis();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from the buttons, the reset and device reports also arrive here,
            // but tracking is false then, so they send nothing.
            if(tracking) {
                // Send at most one value every 500 ms while dragging
                progressTime = System.currentTimeMillis();
                // Example: a touch at 0 ms, a change at 300 ms is skipped, a change at 650 ms is
                // sent and moves trackStart to 650, so the next send waits until 1150 ms.
                long temp = progressTime - trackStart;
                if(temp < 500) {
                    return;
                }
                MCUCmdThread cmdThread = getMcuThread();
                if (cmdThread == null) {
                    return;
                }

                if(seekBar == bassSeek) {
                    cmdThread.setEqValue(0, progress);
                } else if (seekBar == trebleSeek) {
                    cmdThread.setEqValue(1, progress);
                }
                trackStart = progressTime;
            }
        }
    };

    /**
     * Runs on the handler's thread so views can be updated. A value is applied only when it
     * differs from the stored setting or from the bar, but the settings are saved under the
     * current device uuid on every event, including events with other keys. It relies on settings
     * and device having been set in initViews.
     */
    private void onSettingsEvent(final EqValue event) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String type = event.getKey();
                    // Clearing tracking first keeps the setProgress calls below from being sent
                    // back to the device as drag values, and ends any drag in progress.
                    tracking = false;
                    if (type.equals("Key_Bass")) {
                        if (settings.bass != event.getValue() || bassSeek.getProgress() != event.getValue()) {
                            settings.bass = event.getValue();
                            bassSeek.setProgress(event.getValue());
                        }
                    } else if (type.equals("Key_Treble")) {
                        if (settings.treble != event.getValue() || trebleSeek.getProgress() != event.getValue()) {
                            settings.treble = event.getValue();
                            trebleSeek.setProgress(event.getValue());
                        }
                    }
                    settings.uuid = device.uuid;
                    EqSettingsStore.getInstance().save(settings);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only MessageEvents whose header type is "object_eq" are handled, and their body is cast
        // to EqValue.
        if (data != null && data instanceof MessageEvent) {
            MessageEvent event = (MessageEvent) data;
            if ("object_eq".equals(event.getHeader().type)) {
                // Ignore device reports for 5 seconds after a reset
                if(resetPending) {
                    now = System.currentTimeMillis();
                    // Elapsed time is counted in whole seconds: 4999 ms gives 4 and the report is
                    // dropped; 5000 ms gives 5, which clears the flag and lets this report
                    // through.
                    if(((now - resetStart) / 1000) >= 5) {
                        resetPending = false;
                    } else {
                        return;
                    }
                }
                onSettingsEvent((EqValue)event.getBody());
            }
        }
    }
}
