/*
 * Runs a repeated reboot test on one device. Each resume sends a reboot command, then waits for a
 * discovery event from EventBus with the same device id; when one arrives, it logs the event,
 * records the seconds since the last reboot and reboots the device again at the reported host.
 * Max, min, average and count labels summarize the measured intervals. setDevice must run before
 * the fragment resumes, because the reboot target and the id to match come from it. Events are
 * accepted only between onResume and onPause.
 */
package com.galsaza.view.pagesdevcenter.reboottest;

import app.theme.ThemeColors;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.action.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.view.pagesdevcenter.equalizersettings.EqBaseFragment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RebootTestFragment extends EqBaseFragment {

    private DeviceInfo device;

    /**
     * Kept separate from the inherited rootView; built once and returned by every later
     * onCreateView.
     */
    private View rootView2 = null;

    TextView titleLabel;
    Button backButton;
    RecyclerView recyclerView;
    RebootInfoAdapter adapter = null;

    TextView minLabel;
    TextView maxLabel;
    TextView avgLabel;
    TextView countLabel;

    /**
     * True between onResume and onPause; discovery events outside that window are ignored.
     */
    private boolean resumed = false;

    /**
     * Start of the interval being timed; reset on each resume and on each matching discovery
     * event.
     */
    private long startTime = 0;
    private long lastTime = 0;

    /**
     * Measured reboot intervals in whole seconds; its size is the count shown and its sum feeds
     * the average.
     */
    private List<Integer> values = new ArrayList<>();

    /**
     * Must be called before onResume, which sends the first reboot to deviceIp; until then the id
     * and IP are empty strings.
     */
    public void setDevice(DeviceInfo device) {
        this.device = device;
        deviceId = device.uuid;
        deviceIp = device.ip;
    }

    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    private String deviceIp = "";
    private String deviceId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up and wired only on the first call.
        if (rootView2 == null) {
            rootView2 = inflater.inflate(R.layout.frag_dev_reboot_test, null);
            initViews();
            bindListeners();
            applyBackground();
        }

        return rootView2;
    }



    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        resumed = true;
        startTime = System.currentTimeMillis();
        lastTime = startTime;
        sendReboot(deviceIp);
    }


    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        EventBus.getDefault().unregister(this);
    }

    public void initViews() {
        maxLabel = (TextView)rootView2.findViewById(R.id.tv_max_lable);
        minLabel = (TextView)rootView2.findViewById(R.id.tv_min_lable);
        avgLabel = (TextView)rootView2.findViewById(R.id.tv_average_lable);
        countLabel = (TextView)rootView2.findViewById(R.id.tv_count_lable);
        // The first reboot runs updateCount, which replaces this "1" with the number of recorded
        // intervals, 0 at the start.
        countLabel.setText("1");

        recyclerView = (RecyclerView) rootView2.findViewById(R.id.recycle_view);
        backButton = (Button)rootView2.findViewById(R.id.vback);
        titleLabel = (TextView)rootView2.findViewById(R.id.vtitle);
        titleLabel.setText("重启测试用例");

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RebootInfoAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void applyBackground() {
        rootView2.setBackgroundColor(ThemeColors.sliderColor);
    }

    /**
     * Reads the current maximum back from the label. A label of 0 or less counts as no maximum
     * yet, and an empty label leaves it unchanged. Example: a label of "0" and a value of 37 shows
     * "37"; a later value of 30 keeps 37.
     */
    private void updateMax(int value) {
        if(maxLabel != null) {
            String maxStr = maxLabel.getText().toString();
            if(!StringUtils.isEmpty(maxStr)) {
                int max = Integer.parseInt(maxStr);
                if(max <= 0 || value > max) {
                    maxLabel.setText("" + value);
                }
            }
        }
    }

    /**
     * Mirrors updateMax: 0 or less counts as no minimum, so the first interval always replaces it,
     * and later values replace it only when smaller.
     */
    private void updateMin(int value) {
        if(minLabel != null) {
            String minStr = minLabel.getText().toString();
            if(!StringUtils.isEmpty(minStr)) {
                int min = Integer.parseInt(minStr);
                if(min <= 0 || value < min) {
                    minLabel.setText("" + value);
                }
            }
        }
    }

    /**
     * Shows how many intervals have been recorded; it runs at the start of every reboot.
     */
    private void updateCount() {
        if(countLabel != null) {
            if(values == null || values.size() <= 0) {
                countLabel.setText("0");
            } else {
                int len = values.size();
                countLabel.setText("" + len);
            }
        }
    }

    /**
     * Appends the value and shows the integer mean of all recorded intervals. Example: 30 and then
     * 41 gives 71 / 2 = 35.
     */
    private void updateAverage(int value) {
        if(avgLabel != null) {
            if(values == null || values.size() <= 0) {
                avgLabel.setText("" + value);
            }
            values.add(value);
            int total = 0;
            int len = values.size();
            for(int i = 0; i < len; i++) {
                total += values.get(i);
            }
            avgLabel.setText("" + (total / len));
        }
    }

    /**
     * Updates max, min and average for one interval; the count label is refreshed by the following
     * sendReboot.
     */
    private void recordValue(int value) {
        updateMax(value);
        updateMin(value);
        updateAverage(value);
    }

    /**
     * Refreshes the count and then sends the reboot. In both the success and the failure callback
     * the device is removed from the device manager by deviceId, so the failure path ends the same
     * way as the success path.
     */
    private void sendReboot(String deviceHost) {
        updateCount();
        DeviceCommands.reboot(deviceHost, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                WAApplication.instance.deviceManager.removeDeviceByUuid(deviceId);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                WAApplication.instance.deviceManager.removeDeviceByUuid(deviceId);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage msg) {
        if(!resumed) {
            return;
        }
        if(msg != null) {
            try {
                // The host is taken from the URL that follows "Descriptor"
                String host = msg.getHost();

                String header = "Descriptor";
                // Takes the text after "Descriptor", skipping one more character, and parses it as
                // a URL. If parsing throws, the exception is caught before setHost, so msg keeps
                // its original host text.
                int index = host.indexOf(header);
                String temp = host.substring(index + header.length() + 1);
                URL url = new URL(temp);
                host = url.getHost();
                // an address with a port (host:port) keeps its port: only the host comes from the event
                if (deviceIp.indexOf(':') > 0) host += deviceIp.substring(deviceIp.indexOf(':'));
                msg.setHost(host);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Only type 4 events whose device id matches the device under test count; type 5 and
            // all other types change nothing.
            if (msg.getEventType() == 4) {
                if (deviceId.equals(msg.getDeviceId())) {
                    adapter.addItem("设备 上线 " + msg.getHost() + "; " + msg.getDeviceId());
                    lastTime = System.currentTimeMillis();
                    // The cast applies to the millisecond difference before dividing, so 75400 ms
                    // records 75 seconds. Moving startTime to now makes the next interval start at
                    // this arrival.
                    int total = (int)(lastTime - startTime) / 1000;
                    startTime = lastTime;
                    recordValue(total);
                    // The next reboot targets the host just parsed from the event, not the
                    // original deviceIp.
                    sendReboot(msg.getHost());
                }
            } else if (msg.getEventType() == 5) {
            }
        }
    }
}
