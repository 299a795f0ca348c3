/*
 * Drives a BLE provisioning exchange: it scans for matching devices, connects to one, and writes
 * the phone's info and then Wi-Fi credentials to a single characteristic. Each step runs through a
 * Handler via delayed messages and runnables. connect opens GATT 500 ms later, and service
 * discovery starts 1 s after the link is up. Discovery enables notifications and requests the MTU
 * 3 s later, and the MTU callback or a 3 s fallback sends the phone info, whose write
 * acknowledgement then sends the credentials. The device's reply arrives as a notification and
 * goes to BleStateListener as an IP or an error, while scan results go to BleDeviceCallback.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galsaza.action.log.printer.Logger;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback.BleDeviceCallback;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback.BleStateListener;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.model.BleDeviceInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.util.BleUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(21)
public class BleConnection {
    private static final String TAG = "BLE-SETUP";
    /**
     * MTU size passed to requestMtu before the phone info is sent.
     */
    static final int MTU_TARGET = 200;
    private static final int MSG_SCAN_FINISHED = 1;
    private static final int MSG_REQUEST_MTU = 2;
    private static final int MSG_SEND_PHONE_INFO = 3;

    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt = null;
    private BluetoothGattCharacteristic writeCharacteristic = null;

    /**
     * False until the phone info write is acknowledged; onCharacteristicWrite uses it to send the
     * credentials once after that write and to do nothing after the credentials write.
     */
    private boolean transferring = false;
    /**
     * Set while a link is up; on disconnect it separates a failed attempt, which is retried, from
     * a dropped link, which is reported.
     */
    private boolean connected = false;
    private boolean scanning;
    /**
     * Counts disconnects before any connection succeeds; with maxRetries 5, failures one through
     * five are retried and the sixth closes GATT and reports onDisconnected.
     */
    private int retryCount = 0;
    private final int maxRetries = 5;
    /**
     * Set on a successful MTU change so the fallback from scheduleMtuFallback does not send the
     * phone info.
     */
    private boolean mtuChanged = false;
    private String ssid;
    private String password;
    private BluetoothDevice device;
    private Handler handler;
    private BleDeviceCallback callback;
    private BleStateListener stateListener;
    /**
     * Uses the device stored by connect; autoConnect false makes this a direct connection attempt.
     */
    private final Runnable connectRunnable = new Runnable() {
        public void run() {
            gatt = device.connectGatt(context, false, gattCallback);
        }
    };
    /**
     * closeGatt only posts its work, which runs before the connect that scheduleConnect delays by
     * 500 ms, so the old GATT is released before a new one opens.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            closeGatt();
            retryConnect();
        }
    };
    private ScanCallback scanCallback = new ScanCallback() {
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            for (ScanResult result : results) {
                Logger.log(TAG, "onBatchScanResults: " + result.getDevice().getName());
            }

        }

        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            String brandName = BleUtils.getBrandName(result.getScanRecord().getBytes());
            Logger.log(TAG, "BRANDNAME: " + brandName + " DEVICE: " + result.getDevice().getAddress() + " NAME: " + result.getDevice().getName());

            // Scan filters are empty, so every advertiser arrives here; only devices with a
            // non-empty name whose brand name, parsed from the raw scan record, contains "linkp"
            // are passed on, and only while a callback is set.
            if (!TextUtils.isEmpty(result.getDevice().getName()) && brandName.contains("linkp") && callback != null) {
                BleDeviceInfo device = new BleDeviceInfo(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(), brandName);
                callback.onDeviceFound(device);
            }
        }

        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Logger.log(TAG, "发现设备：" + device.getName());
            String brandName = BleUtils.getBrandName(scanRecord);
            // Same filter as the newer scanner callback, for the startLeScan path.
            if (!TextUtils.isEmpty(device.getName()) && brandName.contains("linkp") && callback != null) {
                BleDeviceInfo info = new BleDeviceInfo(device, rssi, scanRecord, brandName);
                callback.onDeviceFound(info);
            }
        }
    };

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            Logger.log(TAG, "BleBluetooth onConnectionStateChange status: " + status + " newState: " + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Logger.log("BLE-SETUP", "BleBluetooth onConnectionStateChange 启动服务发现成功");
                connected = true;
                // Discovery is started 1 s after the connection is reported, not inside this
                // callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(TAG, "启动服务发现:" + gatt.discoverServices());
                    }
                }, 1000);

                if (stateListener != null) {
                    stateListener.onConnected();
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.log(TAG, "BleBluetooth onConnectionStateChange 启动服务发现失败，连接已断开");
                // Drops the cached services so a later attempt discovers them fresh.
                refreshGattCache();

                if (!connected) {
                    ++retryCount;
                    if (retryCount > maxRetries) {
                        closeGatt();
                        if (stateListener != null) {
                            stateListener.onDisconnected();
                        }

                        return;
                    }

                    // retryRunnable closes this GATT and reconnects only if no connection came up
                    // meanwhile.
                    handler.postDelayed(retryRunnable, 1000);
                } else {
                    connected = false;
                    closeGatt();
                    if (stateListener != null) {
                        stateListener.onDisconnected();
                    }

                }
            }

        }

        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.log(TAG, "BleBluetooth 成功发现服务");

                BluetoothGattService service = gatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
                if (service != null) {
                    writeCharacteristic = service.getCharacteristic(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"));

                    if (writeCharacteristic == null) {
                        Logger.log(TAG, "BleBluetooth The write characteristic is null");
                        if (stateListener != null) {
                            stateListener.onServiceMissing();
                        }
                        return;
                    }

                    // Both the local notification switch and writing the enable value to the
                    // 0x2902 descriptor are needed for the device's replies to reach
                    // onCharacteristicChanged.
                    BleConnection.this.gatt.setCharacteristicNotification(writeCharacteristic, true);

                    for (BluetoothGattDescriptor descriptor : writeCharacteristic.getDescriptors()) {
                        if (!descriptor.getUuid().equals(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))) {
                            continue;
                        }
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        BleConnection.this.gatt.writeDescriptor(descriptor);
                    }

                    // The MTU request waits 3 s, giving the descriptor write time to complete
                    // before the next GATT request.
                    handler.sendEmptyMessageDelayed(MSG_REQUEST_MTU, 3000L);
                } else {
                    stateListener.onServiceMissing();
                }
            } else {
                Logger.log(TAG, "服务发现失败，错误码为:" + status);
                if (stateListener != null) {
                    stateListener.onError("服务发现失败");
                }
            }
        }

        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Once the Wi-Fi credentials have been written, the value is not logged
                Logger.log(TAG, "BleBluetooth onCharacteristicWrite BLE传输手机信息成功 " + (transferring ? "" : new String(characteristic.getValue())));

                // The phone info is the first write, so its acknowledgement triggers the
                // credentials write.
                if (!transferring) {
                    sendWifiCredentials();
                }
            }
        }

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.log(TAG, "BleBluetooth onCharacteristicRead BLE读取成功" + characteristic.getValue() + " " + new String(characteristic.getValue()));
            }
        }

        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String s = new String(characteristic.getValue());
            Logger.log(TAG, "BleBluetooth onCharacteristicChanged, data:" + s);

            // A reply starting with this prefix means the device got an address; any other
            // notification, empty ones included, is reported as an error, both after
            // BleUtils.parseResponse.
            if (!TextUtils.isEmpty(s) && s.startsWith("LP0.1:NETRES:DHCPOK:IP")) {
                if (stateListener != null) {
                    stateListener.onIpAssigned(BleUtils.parseResponse(s));
                }
            } else {
                if (stateListener != null) {
                    stateListener.onError(BleUtils.parseResponse(s));
                }
            }
        }

        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Logger.log(TAG, "BleBluetooth onMtuChanged  , status:" + status + " mtu: " + mtu);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtuChanged = true;

                // Phone info goes out 2 s after a successful MTU change; on failure mtuChanged
                // stays false, so the fallback armed with the request still sends it.
                handler.sendEmptyMessageDelayed(MSG_SEND_PHONE_INFO, 2000L);
            } else {
                if (stateListener != null) {
                    stateListener.onError("MtuChanged");
                }
            }

        }
    };


    public BleConnection(Context context) {
        // The application context keeps this object from holding an Activity.
        this.context = context.getApplicationContext();
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        initHandler();
    }

    private void initHandler() {
        // Scan timeout, MTU request and phone info sending all arrive here as messages, so their
        // order follows the delays they were posted with.
        handler = new Handler() {
            public void handleMessage(Message message) {
                super.handleMessage(message);

                switch (message.what) {
                    case MSG_SCAN_FINISHED:
                        if (callback != null) {
                            callback.onScanFinished();
                        }
                        break;

                    // Requests the MTU and always arms the fallback, so the phone info goes out
                    // even if onMtuChanged never arrives.
                    case 2:
                        if (gatt != null) {
                            gatt.requestMtu(MTU_TARGET);
                        }

                        scheduleMtuFallback();
                        break;

                    case MSG_SEND_PHONE_INFO:
                        sendPhoneInfoIfReady();
                        break;
                }

            }
        };
    }

    // Sends the phone info anyway if the MTU change was not reported in time
    private void scheduleMtuFallback() {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!mtuChanged) {
                    handler.sendEmptyMessage(MSG_SEND_PHONE_INFO);
                }
            }
        }, 3000L);
    }

    public void startScan() {
        beginScan();
    }

    private void beginScan() {
        // A start while a scan runs is ignored; the scan stops itself after 10 s and then reports
        // onScanFinished.
        if (!scanning) {
            scanning = true;
            Logger.log(TAG, "startScaning ");
            if (Build.VERSION.SDK_INT >= 21) {
                if (scanner == null) {
                    scanner = bluetoothAdapter.getBluetoothLeScanner();
                }

                scanner.startScan(createScanFilters(), createScanSettings(), scanCallback);
            } else {
                bluetoothAdapter.startLeScan(leScanCallback);
            }

            handler.postDelayed(new Runnable() {
                public void run() {
                    // scanning is cleared only here, so a manual stopScan still blocks a new scan
                    // until this timeout has run.
                    scanning = false;
                    stopScan();
                    handler.sendEmptyMessage(MSG_SCAN_FINISHED);
                }
            }, 10000L);
        }
    }

    public void stopScan() {
        if (Build.VERSION.SDK_INT >= 21) {
            Logger.log(TAG, "BleBluetooth stopScan mBluetoothLeScanner: " + scanner);
            // The scanner is stopped only while the adapter is on and a scanner was created.
            if (scanner != null && scanCallback != null && bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                scanner.stopScan(this.scanCallback);
            }
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    public void clearCallback() {
        callback = null;
    }

    public void connect(BluetoothDevice device, String ssid, String password) {
        Logger.log("BLE-SETUP", "BleBluetooth 开始BLE连接");
        this.device = device;
        this.ssid = ssid;
        this.password = password;
        // A new connect resets the retry budget and write phase; if a link is already up, it only
        // replaces the target and credentials.
        retryCount = 0;
        transferring = false;

        if (!connected) {
            scheduleConnect();
        }

    }

    public void disconnect() {
        // Pending connect and retry runnables are removed first so a scheduled attempt cannot
        // reopen the link after closing.
        handler.removeCallbacks(retryRunnable);
        handler.removeCallbacks(connectRunnable);
        closeGatt();
    }

    private void closeGatt() {
        // Closing is posted to the handler, so gatt becomes null only after work already queued
        // ahead of it has run.
        handler.post(new Runnable() {
            public void run() {
                if (gatt != null) {
                    Logger.log(TAG, "关闭GATT...");
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }

            }
        });
    }

    /**
     * Runs for MSG_SEND_PHONE_INFO; when GATT is closed it reports an error instead of writing.
     */
    private void sendPhoneInfoIfReady() {
        if (gatt != null) {
            sendPhoneInfo();
        } else {
            if (stateListener != null) {
                stateListener.onError("连接未打开");
            }
        }
    }

    private void sendWifiCredentials() {
        Logger.log(TAG, "BleBluetooth BLE传输连接信息");
        transferring = true;
        String command = BleUtils.buildWifiCommand(ssid, password);
        gatt.setCharacteristicNotification(writeCharacteristic, true);
        writeCharacteristic.setValue(command.getBytes());
        // The default write type asks for a write response, which fires onCharacteristicWrite and
        // moves the exchange on.
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    private void sendPhoneInfo() {
        Logger.log(TAG, "BleBluetooth BLE传输手机信息");
        String info = BleUtils.buildPhoneInfo();
        gatt.setCharacteristicNotification(writeCharacteristic, true);
        writeCharacteristic.setValue(info.getBytes());
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    private List<ScanFilter> createScanFilters() {
        // An empty filter list makes the scan report every device; filtering happens in the scan
        // callbacks.
        List<ScanFilter> filters = new ArrayList();
        return filters;
    }

    private ScanSettings createScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        return builder.build();
    }

    // Clears the cached GATT services through the hidden refresh() method
    private void refreshGattCache() {
        try {
            // refresh is looked up by reflection because it is not public API; a missing method or
            // any other exception is only logged.
            Method m = gatt.getClass().getMethod("refresh");
            if (m != null) {
                boolean success = (boolean) m.invoke(gatt);
                Logger.log(TAG, "BleBluetooth refreshGatt: " + success);
            }
        } catch (Exception e) {
            Logger.log(TAG, "BleBluetooth An exception occured while refreshing device:" + e.getMessage());
        }
    }

    private void retryConnect() {
        if (!connected) {
            Logger.log(TAG, "BleBluetooth retryConnect");
            // Goes through the same 500 ms delay as the first connect.
            scheduleConnect();
        }

    }

    private void scheduleConnect() {
        handler.postDelayed(connectRunnable, 500L);
    }

    public void setCallback(BleDeviceCallback callback) {
        this.callback = callback;
    }

    public void setStateListener(BleStateListener listener) {
        this.stateListener = listener;
    }
}
