package com.galsaza.view.pagesdevconfig.bt_transmitter.parser;

import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDevice;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDiscoveryResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the speaker's JSON answers to getbtstatus ({"server":0|1,"port":n}), getbthistory and
 * getbtdiscoveryresult ({"scanning":0|1,"list":[{"name","mac","connected":0|1}]}) and
 * getbtpairstatus ({"connected":0|1,"mac"}). A body that is not such JSON gives null.
 */
public class BtResponseParser {

    public static BtServerConfig parseServerConfig(String body) {
        try {
            JSONObject json = new JSONObject(body);
            BtServerConfig config = new BtServerConfig();
            config.running = json.optInt("server") == 1;
            config.port = json.optInt("port");
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    public static List<BtDevice> parseHistory(String body) {
        try {
            return devices(new JSONObject(body).getJSONArray("list"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static BtDiscoveryResult parseDiscoveryResult(String body) {
        try {
            JSONObject json = new JSONObject(body);
            BtDiscoveryResult result = new BtDiscoveryResult();
            result.scanning = json.optInt("scanning") == 1;
            result.devices = devices(json.getJSONArray("list"));
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public static BtPairStatus parsePairStatus(String body) {
        try {
            JSONObject json = new JSONObject(body);
            BtPairStatus status = new BtPairStatus();
            status.connected = json.optInt("connected") == 1;
            status.mac = json.optString("mac", null);
            return status;
        } catch (JSONException e) {
            return null;
        }
    }

    private static List<BtDevice> devices(JSONArray list) throws JSONException {
        List<BtDevice> devices = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            BtDevice device = new BtDevice();
            device.name = item.optString("name");
            device.mac = item.getString("mac");
            device.connected = item.optInt("connected") == 1;
            devices.add(device);
        }
        return devices;
    }
}
