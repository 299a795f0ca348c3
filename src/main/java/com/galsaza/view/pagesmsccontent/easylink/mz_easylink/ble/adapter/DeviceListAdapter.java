/*
 * Shows scanned BLE devices in a list and lets the user pick exactly one. getView binds each
 * BleDeviceInfo to a recycled row, showing its name and a check icon driven by the info's selected
 * flag. A row click clears every flag, marks the tapped device, redraws the list and reports the
 * choice to the listener set through setOnDeviceSelectListener.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.AppFlags;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.model.BleDeviceInfo;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * Holds at most one position, because the click handler clears it before adding.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList();
    private ArrayList<BleDeviceInfo> devices = new ArrayList();
    private Context context;
    private DeviceSelectListener selectListener;


    /**
     * Keeps the caller's list itself rather than a copy, so devices the caller adds appear after
     * notifyDataSetChanged.
     */
    public DeviceListAdapter(Context context, ArrayList<BleDeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    public ArrayList<BleDeviceInfo> getDevices() {
        return this.devices;
    }

    public int getCount() {
        return this.devices.size();
    }

    public Object getItem(int position) {
        return this.devices.get(position);
    }

    public long getItemId(int position) {
        return 0L;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The default layout is inflated first and replaced when AppFlags.useAltBleListLayout
            // is set; both layouts need tv_name and iv_choose_ble.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.ble_list_item, (ViewGroup)null);
            if (AppFlags.useAltBleListLayout) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.ble_list_item_zolo, (ViewGroup)null);
            }
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
            holder.chooseIcon = (ImageView)convertView.findViewById(R.id.iv_choose_ble);

            convertView.setTag(holder);
        } else {
            // A recycled row carries its holder in the tag, so the view lookups run once per
            // inflated row.
            holder = (ViewHolder) convertView.getTag();
        }

        final BleDeviceInfo info = this.devices.get(position);
        BluetoothDevice device = info.getDevice();
        holder.nameText.setText(device.getName());

        // A null or empty device name is replaced by a fixed placeholder instead of leaving the
        // row blank.
        if (TextUtils.isEmpty(device.getName())) {
            holder.nameText.setText("UNKNOWN NAME");
        }

        if (info.isSelected()) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chooseIcon.setVisibility(View.INVISIBLE);
        }

        // The listener is set again on every bind, so a recycled row reports the device at its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing every flag first makes the choice single; notifyDataSetChanged then
                // redraws the rows so only the tapped one shows the icon.
                for(int i = 0; i < DeviceListAdapter.this.devices.size(); i++){
                    devices.get(i).setSelected(false);
                }
                selectedPositions.clear();

                info.setSelected(true);
                selectedPositions.add(position);
                DeviceListAdapter.this.notifyDataSetChanged();
                if (DeviceListAdapter.this.selectListener != null) {
                    DeviceListAdapter.this.selectListener.onDeviceSelected(info);
                }

            }
        });
        return convertView;
    }

    public void setOnDeviceSelectListener(DeviceSelectListener listener) {
        this.selectListener = listener;
    }

    public interface DeviceSelectListener {
        void onDeviceSelected(BleDeviceInfo bleDeviceInfo);
    }

    class ViewHolder {
        TextView nameText;
        ImageView chooseIcon;
    }
}
