/*
 * Holds process-wide setup text and WPS tip resource ids for the direct-connect fragments, in two
 * variants chosen by device model. Static fields start on variant 0 when the class loads.
 * applyDevice picks variant 0 or 1 from the device's model, makes the device the app's current
 * device, and rewrites deviceName, directHintKey, wpsTipIds and appTitle together.
 * checkDeviceNetwork runs only while NetworkUtil.isDeviceApConnected is true: it applies the first
 * master device from UpnpDeviceStore and reports whether setup may go on. Because the fields are
 * static, a change made through one fragment is seen by every other.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.util.Log;

import com.skin.ResIds;
import com.skin.ResourceUtils;
import app.theme.AppConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.NetworkUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.directlink.model.SpeakerItem;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

import java.util.ArrayList;
import java.util.List;

public class DirectBaseFragment extends BaseLinkFragment {
    public static String appTitle;
    public static String deviceName;
    public static String directHintKey;
    /**
     * Stays null unless directSetupMode is on and SpeakerItem.isAvailable is true when the class
     * loads.
     */
    protected static List<SpeakerItem> wpsDevices;
    public static String selectedSsid;
    /**
     * String resource ids in key order, 001 to 003. Keys missing from the resources are left out,
     * so the list may hold zero to three ids.
     */
    public static List<Integer> wpsTipIds;
    /**
     * A per-instance format string that DirectSelectDeviceFragment fills with deviceName through
     * String.format.
     */
    public String wifiSettingsHint;

    static {
        // These defaults match what setDeviceName(0), setAppTitle(0), setDirectHintKey(0) and
        // loadWpsTips(0) produce, so before any applyDevice call the state is already variant 0.
        DirectBaseFragment.deviceName = ResourceUtils.getString("Device_name_header");
        DirectBaseFragment.appTitle = ResourceUtils.getString("title_dev_add");
        DirectBaseFragment.selectedSsid = "";
        DirectBaseFragment.directHintKey = "deviceaddflow_directlyconnecthint_001";
        DirectBaseFragment.wpsTipIds = null;
        DirectBaseFragment.wpsDevices = null;
        List<Integer> tipIds = new ArrayList<Integer>();
        if (ResourceUtils.hasString("deviceaddflow_wpstips_001")) {
            tipIds.add(Integer.valueOf(ResIds.getStringId("deviceaddflow_wpstips_001")));
        }

        if (ResourceUtils.hasString("deviceaddflow_wpstips_002")) {
            tipIds.add(Integer.valueOf(ResIds.getStringId("deviceaddflow_wpstips_002")));
        }

        if (ResourceUtils.hasString("deviceaddflow_wpstips_003")) {
            tipIds.add(Integer.valueOf(ResIds.getStringId("deviceaddflow_wpstips_003")));
        }

        DirectBaseFragment.wpsTipIds = tipIds;
        // Runs last, after the defaults above are in place.
        DirectBaseFragment.loadWpsDevices();
    }

    /**
     * Read once per instance, unlike the static fields, which later instances share.
     */
    public DirectBaseFragment() {
        super();
        this.wifiSettingsHint = ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");
    }

    /**
     * Called only from the static initializer, so the device list is loaded once per process.
     */
    private static void loadWpsDevices() {
        if(AppConfig.directSetupMode && SpeakerItem.isAvailable()) {
            DirectBaseFragment.wpsDevices = SpeakerItem.loadAll();
        }

    }

    /**
     * Type 0 and every type other than 1 give the resource header string; only 1 gives the literal
     * name.
     */
    protected void setDeviceName(int type) {
        String name = ResourceUtils.getString("Device_name_header");
        if(type == 0) {
            name = ResourceUtils.getString("Device_name_header");
        }
        else if(type == 1) {
            name = "B100ALF";
        }

        DirectBaseFragment.deviceName = name;
    }

    /**
     * Same pattern as setDeviceName: any type other than 1 ends with the resource title.
     */
    protected void setAppTitle(int type) {
        String title = ResourceUtils.getString("title_dev_add");
        if(type == 0) {
            title = ResourceUtils.getString("title_dev_add");
        }
        else if(type == 1) {
            title = "NORTHWIND";
        }

        DirectBaseFragment.appTitle = title;
    }

    /**
     * Unlike the other setters, a type other than 0 or 1 leaves the key unchanged.
     */
    protected void setDirectHintKey(int type) {
        if(type == 0) {
            DirectBaseFragment.directHintKey = "deviceaddflow_directlyconnecthint_001";
        }
        else if(type == 1) {
            DirectBaseFragment.directHintKey = "deviceaddflow_directlyconnecthint_002";
        }

    }

    /**
     * Builds a new list each call, so earlier tips are replaced, not merged. A type other than 0
     * or 1 leaves an empty list.
     */
    protected void loadWpsTips(int type) {
        List<Integer> tipIds = new ArrayList<Integer>();
        if(type == 0) {
            if(ResourceUtils.hasString("deviceaddflow_wpstips_001")) {
                tipIds.add(Integer.valueOf(ResIds.getStringId("deviceaddflow_wpstips_001")));
            }

            if(ResourceUtils.hasString("deviceaddflow_wpstips_002")) {
                tipIds.add(Integer.valueOf(ResIds.getStringId("deviceaddflow_wpstips_002")));
            }

            if(ResourceUtils.hasString("deviceaddflow_wpstips_003")) {
                tipIds.add(Integer.valueOf(ResIds.getStringId("deviceaddflow_wpstips_003")));
            }
        }
        else if(type == 1) {
            if(ResourceUtils.hasString("device_wps_001_bush")) {
                tipIds.add(Integer.valueOf(ResIds.getStringId("device_wps_001_bush")));
            }

            if(ResourceUtils.hasString("device_wps_002_bush")) {
                tipIds.add(Integer.valueOf(ResIds.getStringId("device_wps_002_bush")));
            }

            if(ResourceUtils.hasString("device_wps_003_bush")) {
                tipIds.add(Integer.valueOf(ResIds.getStringId("device_wps_003_bush")));
            }
        }

        DirectBaseFragment.wpsTipIds = tipIds;
    }

    // Returns false only when the first master device is found without internet access
    protected boolean checkDeviceNetwork() {
        // Trace: not on the device AP gives true. On it, with no masters or a null first entry,
        // the result is also true. Netstatus 2 applies the device and gives true; any other value
        // applies it and gives false.
        boolean result = false;
        if(!NetworkUtil.isDeviceApConnected()) {
            result = true;
        }
        else {
            List<DeviceInfo> masters = UpnpDeviceStore.getInstance().getMasters();
            if(masters != null && masters.size() != 0) {
                DeviceInfo firstDevice = masters.get(0);
                if(firstDevice == null) {
                    result = true;
                }
                else {
                    String allDevices = "";
                    for(DeviceInfo device : masters) {
                        // Only feeds the log line below; the decision uses the first master alone.
                        allDevices = allDevices + device.ssid + ":" + device.status.netStatus + ",    ";
                    }

                    Log.i("DIRECT-LINK", "FragEasyLinkNewSearchDevices  all Device: " + allDevices);
                    // Both branches apply the first master, so the current device and static text
                    // change whatever netStatus is; only status 2 sets the result to true.
                    if(firstDevice.status.netStatus != 2) {
                        this.applyDevice(firstDevice);
                    }
                    else {
                        this.applyDevice(firstDevice);
                        result = true;
                    }
                }
            }
            else {
                result = true;
            }
        }

        return result;
    }

    /**
     * A null device changes nothing. Otherwise all four setters get the same type, so the static
     * text never mixes variants.
     */
    protected void applyDevice(DeviceInfo device) {
        if(device != null) {
            WAApplication.instance.currentDevice = device;
            LinkDeviceAddActivity.deviceSsid = device.ssid;
            LinkDeviceAddActivity.inputPassword = "";
            // A model that isAlternate accepts selects variant 1; every other model selects 0.
            if(DeviceStatus.Project.isAlternate(device.status.model)) {
                this.setDeviceName(1);
                this.setDirectHintKey(1);
                this.loadWpsTips(1);
                this.setAppTitle(1);
            }
            else {
                this.setDeviceName(0);
                this.setDirectHintKey(0);
                this.loadWpsTips(0);
                this.setAppTitle(0);
            }
        }

    }
}
