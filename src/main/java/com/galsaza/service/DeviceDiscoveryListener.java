/*
 * Turns UPnP registry events into the app's device list. A discovered device is sorted into
 * DlnaDeviceRegistry by type and gets a placeholder DeviceInfo with its UDN and host in
 * UpnpDeviceStore.devices. A ControlInfoFetcher thread then requests its details, retrying up to
 * seven times. A successful reply sets the master or slave role and filters the device by address
 * and model. It then passes the item to updateDevice, which stores it and starts its
 * DeviceSession. Slaves listed by a master go to DeviceItemCache through cacheDevice. Removal
 * paths funnel into removeDeviceByUuid, which clears the current selection when needed and drops
 * the device's session and store entries.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.galsaza.action.MultiroomApi2;
import com.galsaza.action.log.printer.Logger;
import com.galsaza.app.ServerSettings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.DlnaDeviceRegistry;
import com.galsaza.model.devicelist.DeviceListNotifier;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.ipscan.util.IpScanUtils;
import com.galsaza.storage.DeviceNameStore;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.mcu.NIOUartClient;
import com.galsaza.view.pagesdevcenter.reboottest.EventMessage;
import com.galsaza.view.pagesmsccontent.MenuContentRightFragment;
import app.theme.AppConfig;
import app.theme.AppFlags;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.protocol.DescriptorRetrievals;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.DefaultRegistryListener;

public class DeviceDiscoveryListener extends DefaultRegistryListener {
    /**
     * Serializes calls to removeDeviceByUuid, so their selection, session and store updates do not
     * interleave.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Taken by the discovery-failed and device-added callbacks around their work; addDevice is
     * also synchronized on this listener itself.
     */
    private Object monitor = new Object();

    public DeviceDiscoveryListener(Application androidApplication) {
    }

    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
        // A device whose discovery failed goes through the normal removal path, which clears
        // whatever entries exist for its UDN.
        synchronized (monitor) {
            removeDevice(device);
        }
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        synchronized (monitor) {
            addDevice(device, true);
        }
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        removeDevice(device);
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        removeDevice(device);
    }

    public synchronized void addDevice(Device device, boolean fetchInfoAfterwards) {
        if (device == null)
            return;

        Logger.info("UPNP-SEARCH", "deviceAdded  " + device.getDisplayString());
        String type = device.getType().toString();
        // indexOf > 0 requires the name after the first character; a type such as
        // urn:schemas-upnp-org:device:MediaServer:1 matches. A media server returns here and gets
        // no DeviceInfo and no fetcher; a renderer is registered and still continues below.
        if (type.indexOf("MediaServer") > 0) {
            DlnaDeviceRegistry.getInstance().addServer(device);
            return;
        } else if (type.indexOf("MediaRenderer") > 0) {
            DlnaDeviceRegistry.getInstance().addRenderer(device);
        } else {

            // For any other type, only embedded children that are media servers are registered;
            // the parent itself still gets a DeviceInfo and a fetcher below.
            Device[] devs = device.getEmbeddedDevices();
            for (int k = 0; k < devs.length; k++) {
                Device subDevice = devs[k];
                String subType = subDevice.getType().toString();
                if (subType.indexOf("MediaServer") > 0) {
                    DlnaDeviceRegistry.getInstance().addServer(subDevice);
                }
            }
        }

        String url = null;
        String udn = null;
        try {
            DeviceIdentity identity = device.getIdentity();
            udn = identity.getUdn().toString();

            // The identity text is cut after "Descriptor" plus one separator character and parsed
            // as a URL. Only the host is kept, so info.ip holds an address without scheme, port or
            // path.
            url = identity.toString();
            String sub = "Descriptor";
            url = url.substring(url.indexOf(sub) + sub.length() + 1);

            URL u = new URL(url);
            url = u.getHost();
            Logger.info("UPNP-SEARCH", this.getClass().getName() + "DeviceAdded : " + url + ", DevUUID: " + udn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (udn != null && url != null) {
            DeviceInfo info = new DeviceInfo();
            info.ip = url;
            info.uuid = udn;

            // When a single-room action is waiting for this UDN, its arrival marks that action
            // ready.
            if (MenuContentRightFragment.isSingleRoomPending && udn.equals(MenuContentRightFragment.targetUuid)) {
                MenuContentRightFragment.isSingleRoomReady = true;
            }

            // This static map takes the placeholder at once; the locked store only receives the
            // item after a successful fetch, through updateDevice.
            UpnpDeviceStore.devices.put(udn, info);
            EventBus.getDefault().post(new EventMessage(udn, 4, device.getIdentity().toString()));
            // Each added device gets its own fetch thread, which fills in the same info object
            // placed in the map above.
            new ControlInfoFetcher(device, info).start();
        }
    }

    public void removeDevice(Device device) {
        if (device == null)
            return;

        // The UDN entries are removed first; only a type named MediaServer, found by the same
        // indexOf > 0 test as in addDevice, also leaves DlnaDeviceRegistry's server list.
        String udn = device.getIdentity().getUdn().toString();
        if (udn != null) {
            removeDeviceByUuid(udn);
        }

        DeviceType type = device.getType();
        if (type != null) {
            String typeStr = type.toString();
            if (typeStr != null && typeStr.indexOf("MediaServer") > 0) {
                DlnaDeviceRegistry.getInstance().removeServer(device);
            }
        }
    }

    /**
     * An unknown uuid returns at once. The lock is released in a finally block on every return.
     */
    public void removeDeviceByUuid(String udn) {
        lock.lock();
        try {

        DeviceInfo info = UpnpDeviceStore.getInstance().get(udn);
        if (info == null) {
            return;
        }
        boolean isCurrent = false;
        // The selected device is matched by uuid.
        DeviceInfo curDev = WAApplication.instance.currentDevice;
        if ((curDev != null) && udn.equals(curDev.uuid))
            isCurrent = true;

        if (curDev != null && curDev.name != null) {
            Logger.info("UPNP-SEARCH", "deviceRemove    " + curDev.name + "     " + curDev.status.state + "     " + curDev.status.mode);

        }
        // the selection is also reset when no device is selected at all
        if (curDev == null)
            isCurrent = true;
        // A cleared selection is announced with a broadcast whose action is the text "device
        // losed".
        if (isCurrent) {
            WAApplication.instance.currentDevice = null;
            WAApplication.instance.currentDeviceName = "";
            WAApplication.instance.sendBroadcast(new Intent("device losed"));
        }

        // The cling registry entry is dropped only when DlnaDeviceRegistry still holds the device
        // and the UPnP binder exists.
        Device device = DlnaDeviceRegistry.getInstance().getDevice(udn);
        if (device != null) {
            if (WAApplication.instance.upnpBinder != null) {
                device.getIdentity().getUdn().toString();
                unregisterDevice(device);
            }
        }

        // Session and DLNA registry entries go before the store entry. Both the store removal and
        // the extra onDeviceRemoved call notify list listeners.
        DeviceTaskManager.getInstance().removeSession(udn);
        DlnaDeviceRegistry.getInstance().removeDevice(udn);

        Log.e("slaveConfig", " isChecking ...remove from upnplist #2" + info.name + ",uuid==> " + info.uuid);
        UpnpDeviceStore.getInstance().remove(udn);
        DeviceListNotifier.getInstance().onDeviceRemoved();

        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes a local or remote device from the cling registry and passes a remote device's UDN to
     * DescriptorRetrievals.forget. A missing registry returns at once, and exceptions are printed,
     * not thrown.
     */
    private void unregisterDevice(Device device) {
        Registry registry = WAApplication.instance.upnpBinder.getRegistry();
        if (registry == null)
            return;

        try {
            if (device instanceof LocalDevice) {
                registry.removeDevice((LocalDevice) device);
            } else if (device instanceof RemoteDevice) {
                registry.removeDevice((RemoteDevice) device);
                DescriptorRetrievals.forget(((RemoteDeviceIdentity) ((RemoteDevice) device).getIdentity())
                .getUdn().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The item is stored first, which notifies listeners, and any old session for its uuid is
     * removed. A new DeviceSession is then registered, initialised, given a null callback and
     * started.
     */
    public void updateDevice(DeviceInfo item) {
        if (item == null) {
            return;
        }
        item.playStatus.setUuid(item.uuid);
        UpnpDeviceStore.getInstance().put(item.uuid, item);
        Logger.info("MUZO-UI", "---updateDlna devItem.uuid：" + item.uuid);
        if (DeviceTaskManager.getInstance().getSession(item.uuid) != null) {
            DeviceTaskManager.getInstance().removeSession(item.uuid);
        }
        DeviceSession dlnaSession = new DeviceSession(item);
        DeviceTaskManager.getInstance().putSession(item.uuid, dlnaSession);
        dlnaSession.init();
        dlnaSession.setCallback(null);
        dlnaSession.start();

        // A UART client is connected only for a positive port; a null or 0 uartPort leaves the
        // session without one.
        if ((item.status != null) && (item.status.uartPort != null) && (item.status.uartPort > 0)) {
            NIOUartClient client = new NIOUartClient(item.uuid, item.ip, item.status.uartPort);
            client.connect();
            dlnaSession.setUartClient(client);
        }
    }

    /**
     * Slaves go to DeviceItemCache rather than UpnpDeviceStore, so they surface through
     * onSlaveAdded and never in getMasters.
     */
    public void cacheDevice(DeviceInfo item) {
        if (item == null) {
            return;
        }
        item.playStatus.setUuid(item.uuid);
        DeviceItemCache.getInstance().put(item.uuid, item);

    }

    /**
     * Runs one device's info request on its own thread; attempts counts the requests made and is
     * compared with maxAttempts.
     */
    private class ControlInfoFetcher extends Thread {
        Device device;
        DeviceInfo item;
        private final int maxAttempts = 7;
        private int attempts = 0;

        public ControlInfoFetcher(Device device2, DeviceInfo item2) {
            device = device2;
            item = item2;
        }

        @Override
        public void run() {
            super.run();
            fetchInfo();
            return;
        }

        private void fetchInfo() {
            // Each failure sleeps two seconds and calls fetchInfo again, so at most seven requests
            // go out; on the eighth call, with attempts at 7, it gives up. The cling registry
            // entry is then removed only when the store has no item for this uuid, so an already
            // listed device stays.
            if (attempts >= maxAttempts) {
                Logger.error("GetControlDeviceInfo", item.uuid + " 的信息 没能成功获取，无法上线 ; 剔除设备 以便 其重新上线");
                Logger.warn("UPNP-SEARCH", "GetControlDeviceInfo" + item.uuid + " 的信息 没能成功获取，无法上线 ; 剔除设备 以便 其重新上线");
                if (UpnpDeviceStore.getInstance().get(item.uuid) == null) {
                    unregisterDevice(device);
                }

                return;
            }
            // Counted before the request, so a request that fails still uses up an attempt.
            attempts++;
            Log.w("GetControlDeviceInfo", item.uuid + " 的信息尝试获取中,尝试次数:" + attempts);
            Logger.warn("UPNP-SEARCH", "GetControlDeviceInfo    " + item.uuid + " 的信息尝试获取中,尝试次数:" + attempts);
            DeviceSession.requestDeviceInfo(device, new ServiceCallback() {
                public DeviceInfo slave;

                @Override
                public void onSuccess(Map d) {
                    // A null reply or one without MultiType ends the fetch with no retry; only
                    // onFailure retries.
                    if (d == null) {
                        return;
                    }

                    if (!d.containsKey("MultiType")) {
                        return;
                    }

                    String mt = d.get("MultiType").toString();
                    String slaveMask = d.get("SlaveMask").toString();
                    // MultiType "1" gives master in master mode; otherwise only the device at the
                    // speaker hotspot address is master and any other becomes slave. "0" gives
                    // slave, and any other value sets "unkown" and stops before anything is
                    // stored. Example: "1" at a non-hotspot address with master mode off gives
                    // "slave".
                    if (mt.equals("1")) {
                        if (WAApplication.instance.isMasterMode) {
                            item.role = "master";
                        } else {
                            if (item.ip.equals(ServerSettings.speakerHotspot())) {
                                item.role = "master";
                            } else {
                                item.role = "slave";
                            }
                        }
                    } else if (mt.equals("0")) {
                        item.role = "slave";
                    } else {
                        item.role = "unkown";
                        return;
                    }

                    if (d.containsKey("Status")) {
                        DeviceStatus status = DeviceStatus.parse(d.get("Status").toString());
                        // Excluded addresses, and hidden models unless all models are shown, are
                        // removed outright; in light mode an address that is not allowed is only
                        // skipped, so its placeholder stays.
                        if (IpScanUtils.isExcluded(status.ipAddress)) {
                            removeDevice(device);
                            return;
                        }
                        if (AppFlags.isLightMode && !IpScanUtils.isAllowed(status.ipAddress)) {
                            return;
                        }
                        if (!AppConfig.showAllModels) {
                            if (DeviceUtils.isHiddenModel(status.model)) {
                                removeDevice(device);
                                return;
                            }
                        }

                        // The parsed status replaces the discovery values, including ip, which now
                        // comes from the reported address; SlaveMask "1" becomes "mask" and
                        // anything else "unmask".
                        item.status = status;
                        item.status.setSource(1);
                        item.maskState = slaveMask.equals("1") ? "mask" : "unmask";
                        item.name = item.deviceName = status.name;
                        item.groupName = status.groupName;
                        item.typeName = status.typeName;
                        item.ip = status.ipAddress;
                        item.ssid = status.ssid;
                        item.playStatus.volume = Integer.parseInt(status.volumeText);
                        Logger.info("MUZO-UI", "deviceName " + item.name + " uuid = " + item.uuid);
                        Logger.info("UPNP-SEARCH", "getControlDeviceInfo  " + item.name + "    " + item.status.state + "    " + item.status.mode);
                        // The friendly name is persisted under the device uuid.
                        DeviceNameStore.save(WAApplication.instance, item.uuid, status.friendlyName);
                    }

                    // For a master, its slave-cache entry is dropped and an older master entry for
                    // the same uuid or the same speaker is removed. The item is then stored and
                    // its session started before the slaves are read.
                    if (mt.equals("1")) {
                        DeviceItemCache.getInstance().remove(item.uuid);
                        removeStaleDevice(item);
                        updateDevice(item);

                        if (d.containsKey("SlaveList")) {
                            try {
                                String listStr = d.get("SlaveList").toString();
                                JSONObject json = new JSONObject(listStr);
                                // SlaveList is a JSON object with a slaves count and a slave_list
                                // array; a count of 0 skips the array, and a parse error is
                                // printed and ends only the slave handling.
                                int n = json.getInt("slaves");
                                if (n > 0) {
                                    JSONArray array = json.getJSONArray("slave_list");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsItem = array.getJSONObject(i);
                                        slave = DeviceInfo.fromJson(jsItem);
                                        slave.masterUuid = item.uuid;
                                        // The slave field is overwritten on each pass, so the
                                        // status callback captures this final copy and fills in
                                        // the right slave when its reply arrives.
                                        final DeviceInfo slaveItem = slave;
                                        MultiroomApi2.getSlaveStatus(item, slave, new EmptyCallback() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                if (data != null) {
                                                    HttpResponse2 resp = (HttpResponse2) data;
                                                    if (resp != null) {
                                                        DeviceStatus tmpStatus = DeviceStatus.parse(resp.body);
                                                        slaveItem.status = tmpStatus;
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Exception e) {
                                                e.printStackTrace();
                                            }
                                        });

                                        // Each slave is cached at once with masterUuid and
                                        // masterName set; its status may arrive later through the
                                        // callback.
                                        slave.masterName = item.groupName;
                                        cacheDevice(slave);
                                        // Outside master mode, the stored master entry (normally
                                        // the item just stored) gets masterUuid set to its own
                                        // uuid and masterName set to its group name.
                                        if (WAApplication.instance.isMasterMode == false) {
                                            DeviceInfo masterDev = UpnpDeviceStore.getInstance().get(item.uuid);
                                            if (masterDev != null) {
                                                masterDev.masterUuid = item.uuid;
                                                masterDev.masterName = item.groupName;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (mt.equals("0")) {
                        // In master mode a slave is stored as is; otherwise it is tied to the
                        // first master in store order, if there is one, before being stored.
                        if (WAApplication.instance.isMasterMode) {
                            updateDevice(item);
                        } else {
                            List<DeviceInfo> masters = UpnpDeviceStore.getInstance().getMasters();
                            if (masters.size() > 0) {
                                DeviceInfo master = masters.get(0);
                                item.masterUuid = master.uuid;
                                item.masterName = master.groupName;
                                updateDevice(item);
                            } else {
                                updateDevice(item);
                            }
                        }
                    }

                    // A selected device with the same uuid is replaced by this refreshed object.
                    DeviceInfo curDev = WAApplication.instance.currentDevice;
                    if (curDev != null && curDev.uuid.equals(item.uuid)) {
                        WAApplication.instance.currentDevice = item;
                    }

                    // The uuid leaves pendingFetches, the global fetching flag is cleared and
                    // listeners are told, even when the reply held no Status.
                    UpnpDeviceStore.pendingFetches.remove(item.uuid);
                    UpnpDeviceStore.fetching = false;
                    DeviceListNotifier.getInstance().onDeviceAdded();
                }

                @Override
                public void onFailure(Throwable e) {
                    e.printStackTrace();
                    Log.w("GetControlDeviceInfo", item.uuid + " 请求设备状态失败，再次请求:" + e.getMessage());
                    try {
                        // The pause spaces retries; an interrupt is printed and the retry still
                        // runs.
                        Thread.sleep(2000L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    fetchInfo();
                }
            });
        }
    }

    /**
     * Walks masters in store order and stops at the first hit. The same uuid is dropped with
     * removeLocal (no store notification); the same model at the same address under another
     * uuid (the same speaker) goes through removeDeviceByUuid.
     */
    private void removeStaleDevice(DeviceInfo info) {
        // Called with a master just before updateDevice stores it, so a same-uuid match removes
        // the old entry without telling listeners and the following put announces it.
        List<DeviceInfo> masters = UpnpDeviceStore.getInstance().getMasters();
        if (masters == null || masters.isEmpty()) {
            return;
        }
        // Uuid and model are checked per element, so an earlier same-model master at the same
        // address ends the walk before a later same-uuid entry is reached.
        for (int i = 0; i < masters.size(); i++) {
            if (info.uuid.equals(masters.get(i).uuid)) {
                UpnpDeviceStore.getInstance().removeLocal(info.uuid);
                DeviceTaskManager.getInstance().removeSession(info.uuid);
                break;
            }

            // the same speaker (model and address) under another uuid is dropped
            if (info.status != null && info.status.model.equals(masters.get(i).status.model) && info.ip.equals(masters.get(i).ip)) {
                removeDeviceByUuid(masters.get(i).uuid);
                break;
            }
        }
    }
}
