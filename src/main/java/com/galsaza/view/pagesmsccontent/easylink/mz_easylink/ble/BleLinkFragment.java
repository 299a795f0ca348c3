/*
 * Runs one Bluetooth LE setup on top of BleConnection: initPage wires the list adapter and both
 * listeners, then scan checks the permission and the adapter before scanning. Results fill
 * devices, one row per hardware address; a tap stops the scan and connects with the wizard's
 * network name and password. Every callback goes through ui onto the main thread, and each failure
 * ends in failed, whose Retry scans again. onDestroyView detaches and tears the connection down.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cn.oeaudio.oeplayer.R;

import com.galsaza.model.DeviceInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkPageFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.adapter.DeviceListAdapter;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback.BleDeviceCallback;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback.BleStateListener;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.connection.BleConnection;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.model.BleDeviceInfo;

import java.util.ArrayList;

/**
 * Bluetooth LE setup: lists the speakers the scan finds; picking one connects to it and hands it
 * the phone's info and the router's name and password (BleConnection). The address it reports
 * once on the router makes it the wizard's speaker, and success shows.
 */
public class BleLinkFragment extends LinkPageFragment implements BleDeviceCallback, BleStateListener {

    /** A Bluetooth LE scan needs the location permission (the app targets API 28). */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Changed only on the main thread, in scan or inside ui, which keeps it in step with the
     * adapter.
     */
    private final ArrayList<BleDeviceInfo> devices = new ArrayList<>();
    private DeviceListAdapter adapter;
    private BleConnection connection;
    /**
     * The picked speaker's Bluetooth name, kept from connect for onIpAssigned; Android may report
     * null here.
     */
    private String name;

    @Override
    protected void initPage() {
        setTitle(R.string.adddevice_Bluetooth_setup);
        list.setVisibility(View.VISIBLE);
        adapter = new DeviceListAdapter(getActivity(), devices);
        adapter.setOnDeviceSelectListener(this::connect);
        list.setAdapter(adapter);
        connection = new BleConnection(getActivity());
        connection.setCallback(this);
        connection.setStateListener(this);
        scan();
    }

    private void scan() {
        // Any permission not yet granted requests all of them and stops;
        // onRequestPermissionsResult calls scan again with the answer.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, 1);
                return;
            }
        }
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // No Bluetooth hardware (a null adapter) or Bluetooth switched off goes to the failure
        // text instead of scanning.
        if (bluetooth == null || !bluetooth.isEnabled()) {
            failed(getString(R.string.adddevice_Turn_on_Bluetooth));
            return;
        }
        // Clears earlier results, so a Retry starts from an empty list; Retry stays hidden while
        // the scan runs.
        devices.clear();
        adapter.notifyDataSetChanged();
        message.setText(R.string.adddevice_Searching___);
        button1.setVisibility(View.GONE);
        connection.startScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            // Any denied permission ends in failed with no reason text.
            if (result != PackageManager.PERMISSION_GRANTED) {
                failed("");
                return;
            }
        }
        scan();
    }

    private void connect(BleDeviceInfo info) {
        // The name and password are the ones InputPwdFragment stored in the activity before
        // opening this page.
        connection.stopScan();
        name = info.getDevice().getName();
        message.setText(getString(R.string.adddevice_The_speaker_is_connecting_to_network_YYYY_).replace("YYYY", link().currentSsid));
        connection.connect(info.getDevice(), link().currentSsid, link().currentPassword);
    }

    @Override
    public void onDeviceFound(final BleDeviceInfo device) {
        ui(() -> {
            // A scan can report the same speaker more than once; a known address returns before
            // the add.
            for (BleDeviceInfo known : devices) {
                if (known.getDevice().getAddress().equals(device.getDevice().getAddress())) {
                    return;
                }
            }
            devices.add(device);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onScanFinished() {
        ui(() -> {
            // An empty list is the only failure here; otherwise the list stays up for a pick.
            if (devices.isEmpty()) {
                failed(getString(R.string.adddevice_No_device_found));
            }
        });
    }

    /**
     * Nothing changes on connect; the page waits for onIpAssigned or a failure.
     */
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
        // A drop at any stage shows Fail with no reason and a Retry that scans again.
        failed("");
    }

    @Override
    public void onServiceMissing() {
        failed("");
    }

    @Override
    public void onError(String error) {
        failed(error);
    }

    @Override
    public void onIpAssigned(final String ip) {
        ui(() -> {
            // This DeviceInfo carries only ip and name, so SearchFragment later finds the speaker
            // by its address.
            DeviceInfo device = new DeviceInfo();
            device.ip = ip;
            device.name = name;
            // The same flag that EasyLinkConfigFragment.linked sets on success.
            LinkDeviceAddActivity.linkTaskDone = true;
            link().setCurrentDeviceInfo(device);
            link().showStep(LinkStep.LINK_SUCCESS);
        });
    }

    private void failed(final String reason) {
        ui(() -> {
            // An empty reason leaves just the Fail text and a trailing space.
            message.setText(getString(R.string.adddevice_Fail) + " " + reason);
            setButton(button1, R.string.adddevice_Retry, v -> scan());
        });
    }

    /** Runs on the main thread while the page is shown (the Bluetooth callbacks come on others). */
    private void ui(final Runnable step) {
        // getActivity is null once detached; isAdded is checked again on the main thread because
        // the page can go between posting and running.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (isAdded()) {
                    step.run();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches this page first, then stops any scan and drops any link, so BleConnection no
        // longer calls into a page whose views are gone.
        connection.clearCallback();
        connection.setStateListener(null);
        connection.stopScan();
        connection.disconnect();
    }
}
