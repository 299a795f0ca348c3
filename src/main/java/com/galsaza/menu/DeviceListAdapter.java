/*
 * storeDevices gathers speakers from UpnpDeviceStore and DeviceItemCache. buildItems orders them,
 * and setItems keeps a copy as the rows. There are three view types: a master or masked slave, an
 * indented slave, and the release row. Each device row's DeviceViewHolder keeps the uuid of the
 * device it last showed. Its tap, volume and settings handlers look that uuid up with find when
 * the event happens, so a recycled row acts on the device it shows now. A volume goes either to
 * the speaker's own session or through its master, and the cached play status is updated as well.
 */
package com.galsaza.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.galsaza.action.MultiroomApi2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.service.DeviceItemCache;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.DeviceTaskManager;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.MenuContentRightFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The device list's rows: each master followed by its slaves (indented, unless masked), each with
 * its name, what it plays, its version and channel, and a volume bar that sets its volume. While
 * a row is dragged the list ends with a row to drop a speaker on to let it play alone. A tap on a
 * row makes that speaker the current one and opens its source menu.
 */
public class DeviceListAdapter extends BaseAdapter {

    /**
     * The uuid of the release row, which lets prepareDrag and removeItem recognise it among the
     * rows.
     */
    public static final String RELEASE_UUID = "end release first uuid";

    /**
     * updateFields rewrites uuid on every bind.
     */
    public static class DeviceViewHolder {
        public String uuid;
        public SeekBar volumeBar;
        public View volumeLayout;
        TextView name, album, info;
    }

    private final Activity activity;
    private final MenuContentRightFragment fragment;
    private List<DeviceInfo> items = new ArrayList<DeviceInfo>();
    /**
     * Chooses black device names when set and white ones otherwise.
     */
    private boolean lightMode;

    public DeviceListAdapter(Activity activity, MenuContentRightFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void setLightMode(boolean lightMode) {
        this.lightMode = lightMode;
    }

    /** The speakers the stores know: the masters found on the network and their slaves. */
    public static List<DeviceInfo> storeDevices() {
        // A master's slaves from DeviceItemCache come directly after it, in the store's order of
        // masters.
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        for (DeviceInfo d : UpnpDeviceStore.getInstance().list()) {
            list.add(d);
            if ("master".equals(d.role))
                list.addAll(DeviceItemCache.getInstance().getSlavesOf(d.uuid));
        }
        return list;
    }

    /** The rows for devices: each master, then its unmasked slaves, then the rest. */
    public List<DeviceInfo> buildItems(List<DeviceInfo> devices) {
        // Example: [S1 (slave of M), M, X] gives [M, S1, X]. S1 is pulled up under M, and X comes
        // in the second pass. A slave whose master is not in devices lands in the second pass, in
        // input order. Release rows are dropped.
        List<DeviceInfo> rows = new ArrayList<DeviceInfo>();
        for (DeviceInfo d : devices) {
            if ("master".equals(d.role) && !rows.contains(d)) {
                rows.add(d);
                for (DeviceInfo s : devices) {
                    if ("slave".equals(s.role) && d.uuid.equals(s.masterUuid) && !rows.contains(s))
                        rows.add(s);
                }
            }
        }
        for (DeviceInfo d : devices) {
            if (!rows.contains(d) && !"end release".equals(d.role))
                rows.add(d);
        }
        return rows;
    }

    public List<DeviceInfo> getItems() {
        return items;
    }

    public void setItems(List<DeviceInfo> items) {
        // Copied, so prepareDrag and removeItem change only the adapter's rows and the caller's
        // later edits don't reach them.
        this.items = new ArrayList<DeviceInfo>(items);
    }

    /** The rows, by list position. */
    public List<DeviceInfo> getDevices() {
        // Returns the live row list, the same one getItems returns; changes to it show after
        // notifyDataSetChanged.
        return items;
    }

    /** Adds the row a dragged speaker is dropped on to play alone. */
    public void prepareDrag() {
        // Returns if a release row is already present, so repeated calls during a drag add only
        // one.
        for (DeviceInfo d : items) {
            if (RELEASE_UUID.equals(d.uuid))
                return;
        }
        DeviceInfo release = new DeviceInfo();
        release.uuid = RELEASE_UUID;
        release.role = "end release";
        release.masterUuid = "";
        release.maskState = "";
        items.add(release);
        notifyDataSetChanged();
    }

    public void removeItem(DeviceInfo device) {
        // Walks backwards so that a removal does not skip the next row; every row with that uuid
        // is removed, not only the first.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).uuid.equals(device.uuid))
                items.remove(i);
        }
        notifyDataSetChanged();
    }

    /** Makes device the current speaker; with openMenu its source menu shows. */
    public void refreshItem(DeviceInfo device, boolean openMenu, boolean animated) {
        // The app's current speaker and the menu's device change before the redraw, even when
        // openMenu is false.
        WAApplication.instance.currentDevice = device;
        MenuManager.getInstance().setDeviceId(device.uuid);
        notifyDataSetChanged();
        if (openMenu && activity instanceof MusicContentPagersActivity)
            ((MusicContentPagersActivity) activity).selectLeftPage(animated);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns, so the list recycles a view only
        // for a row of the same type.
        return 3;
    }

    /** 0 a master or masked slave, 1 a slave, 2 the release row. */
    @Override
    public int getItemViewType(int position) {
        DeviceInfo d = items.get(position);
        if ("end release".equals(d.role))
            return 2;
        // A slave whose maskState is "mask" gets type 0 and is drawn like a master, without the
        // indent.
        return "slave".equals(d.role) && !"mask".equals(d.maskState) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The release row has no holder and no data, so a recycled view is returned unchanged.
        if (type == 2) {
            return convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(R.layout.item_device_release, parent, false);
        }
        View row = convertView;
        DeviceViewHolder holder;
        if (row == null) {
            // Views are looked up on item, but the tag goes on row (the wrapper for a slave),
            // which is what comes back as convertView.
            View item = LayoutInflater.from(activity).inflate(R.layout.item_device_list, parent, false);
            row = item;
            if (type == 1) {
                // a slave's row is one level deeper, indented under its master
                LinearLayout wrap = new LinearLayout(activity);
                // 32 dp converted to pixels: at a density of 2.0 the indent is 64 px.
                wrap.setPadding((int) (32 * activity.getResources().getDisplayMetrics().density), 0, 0, 0);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                wrap.addView(item, new LinearLayout.LayoutParams(-1, -2));
                row = wrap;
            }
            holder = new DeviceViewHolder();
            holder.name = (TextView) item.findViewById(R.id.device_name);
            holder.album = (TextView) item.findViewById(R.id.device_album);
            holder.info = (TextView) item.findViewById(R.id.device_info);
            holder.volumeBar = (SeekBar) item.findViewById(R.id.device_volume);
            holder.volumeLayout = item.findViewById(R.id.drag_handle_none);
            row.setTag(holder);
            // Listeners are attached once per inflated view, and they read holder.uuid when they
            // fire instead of holding a device.
            bindControls(holder, item);
        } else {
            holder = (DeviceViewHolder) row.getTag();
        }
        // A full bind with albumOnly false, so the name, info line and volume bar are rewritten on
        // every reuse.
        updateFields(holder, items.get(position), position, false);
        return row;
    }

    private void bindControls(final DeviceViewHolder holder, View item) {
        View info = item.findViewById(R.id.vsong_album);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // find returns null if the speaker has left the rows since this view was bound,
                // and the tap then does nothing.
                DeviceInfo d = find(holder.uuid);
                if (d != null)
                    refreshItem(d, true, true);
            }
        });
        // the list's drag controller takes the touches and hands taps on to it
        info.setClickable(false);
        holder.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The volume is sent only when the drag ends, one command per drag, not on every
                // progress step.
                DeviceInfo d = find(holder.uuid);
                if (d != null)
                    setVolume(d, bar.getProgress());
            }
        });
        // The speaker's settings pages, for it as the current device
        item.findViewById(R.id.vdevice_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DeviceInfo d = find(holder.uuid);
                if (d == null)
                    return;
                // pages and tags are indexed together by which. 0 opens AliasSettingActivity and 3
                // opens DeviceUpgradeActivity, so their null tags are never read. The other
                // entries open ContainerActivity with tags[which].
                String[] pages = {ResourceUtils.getString("adddevice_Name_Device"), ResourceUtils.getString("devicelist_EQ"),
                        ResourceUtils.getString("devicelist_Reboot_test"),
                        // Its firmware pages
                        ResourceUtils.getString("devicelist_Device_update"), ResourceUtils.getString("firmware_Silent_upgrade_page")};
                final String[] tags = {null, "equalizer_setting", "device_online_unit_test", null, "silence_upgrade_fragment"};
                new AlertDialog.Builder(activity).setItems(pages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Makes the tapped speaker current without opening its menu, and sets
                        // selectedDevice before the page starts, since that page reads it.
                        refreshItem(d, false, false);
                        WAApplication.instance.selectedDevice = d;
                        activity.startActivity(which == 0 ? new Intent(activity, AliasSettingActivity.class).putExtra("fromOption", true)
                                : which == 3 ? new Intent(activity, DeviceUpgradeActivity.class)
                                : new Intent(activity, ContainerActivity.class).putExtra("FRAGMENT_TAG", tags[which]));
                    }
                }).show();
            }
        });
    }

    private DeviceInfo find(String uuid) {
        // Linear search of the rows by uuid; the first match wins.
        for (DeviceInfo d : items) {
            if (d.uuid.equals(uuid))
                return d;
        }
        return null;
    }

    /** A master's volume goes to its own session, a slave's through its master. */
    private void setVolume(DeviceInfo device, int volume) {
        // A slave's volume is sent through its master. If UpnpDeviceStore has no such master,
        // nothing is sent, but the cached volume below is still changed.
        if ("slave".equals(device.role)) {
            DeviceInfo master = UpnpDeviceStore.getInstance().get(device.masterUuid);
            if (master != null)
                MultiroomApi2.setSlaveVolume(master, device, volume);
        } else {
            DeviceSession session = DeviceTaskManager.getInstance().getSession(device.uuid);
            if (session != null)
                session.setVolume(volume);
        }
        // Storing the volume in the cached play status makes the next bind's updateVolume show the
        // new value.
        device.playStatus.setVolume(volume);
    }

    /** Shows the device in the row; with albumOnly just what it plays. */
    public void updateFields(DeviceViewHolder holder, DeviceInfo device, int position, boolean albumOnly) {
        holder.uuid = device.uuid;
        String title = device.playStatus.currentTrack.title;
        String artist = device.playStatus.currentTrack.artist;
        // Example: "Song" with artist "Band" shows "Song - Band", and "Song" with an empty artist
        // shows "Song". With no title the line is empty, even if there is an artist.
        holder.album.setText(title == null || title.length() == 0 ? ""
                : artist == null || artist.length() == 0 ? title : title + " - " + artist);
        // With albumOnly the track line is refreshed alone, leaving the name, info line and volume
        // bar as they are.
        if (albumOnly)
            return;
        holder.name.setText(device.name);
        holder.name.setTextColor(activity.getResources().getColor(lightMode ? R.color.black : R.color.white));
        updateVersion(holder, device, position);
        updateVolume(holder, device, position);
    }

    public void updateVolume(DeviceViewHolder holder, DeviceInfo device, int position) {
        // The fragment sets the bar from the cached volume; position is not used.
        fragment.updateVolumeBar(holder, device.playStatus.getVolume());
    }

    public void updateVersion(DeviceViewHolder holder, DeviceInfo device, int position) {
        // updateVersion and updateBattery both redraw the whole info line through updateChannel.
        updateChannel(holder, device, position);
    }

    public void updateBattery(DeviceViewHolder holder, DeviceInfo device, int position) {
        updateChannel(holder, device, position);
    }

    /** The info line: version, and a slave's channel. */
    public void updateChannel(DeviceViewHolder holder, DeviceInfo device, int position) {
        String info = device.version == null ? "" : device.version;
        // Example: version "1.2" on a slave on channel 2 gives "1.2  R". A channel other than 1 or
        // 2 adds nothing, and a master shows only its version.
        if ("slave".equals(device.role))
            info += device.status.channel == 1 ? "  L" : device.status.channel == 2 ? "  R" : "";
        holder.info.setText(info);
    }
}
