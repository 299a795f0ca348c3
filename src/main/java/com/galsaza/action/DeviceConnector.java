/*
 * Builds the speaker's Wi-Fi join commands as /httpapi.asp URLs and sends each one as a GET
 * through HttpClient2 with the default headers. connectAp makes the device at a given host join a
 * chosen access point. connectMasterAp makes an extender join the network taken from the master's
 * status. connectMultiroomAp sends the join command to the master, naming the extender inside it.
 * getConnectState polls the join result. Every method is static, keeps no state, and returns
 * before the request finishes.
 */
package com.galsaza.action;

import android.util.Log;

import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.utils.ByteEncoder;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;

public class DeviceConnector {

    /**
     * connectUrl is a bare host, wrapped into a full URL further down. An open network sends auth
     * OPEN and an empty password, and pwd is not read. Any other network sends pwd run through
     * ByteEncoder, along with the access point's own encryption and auth values.
     */
    public static void connectAp(String connectUrl, ApInfo apInfo, String pwd, EmptyCallback cb) {
        String apssid = apInfo.ssid;
        String channel = apInfo.channel + "";
        String auth = "";
        String encry = "";
        String wifiPwd = "";
        // apInfo.encryption must not be null, and the match is exact and case-sensitive.
        if (apInfo.encryption.equals("NONE")) {
            encry = "NONE";
            auth = "OPEN";
            wifiPwd = "";
        } else {

            wifiPwd = ByteEncoder.encode(pwd.getBytes());
            encry = apInfo.encryption;
            auth = apInfo.auth;
        }

        // This command sends chext 1, connectMasterAp sends 0, and connectMultiroomAp sends 1.
        String extchannel = "1";
        String cmd = "wlanConnectApEx:ssid=" + apssid + ":ch="
                + channel + ":auth=" + auth + ":encry=" + encry + ":pwd=" + wifiPwd + ":chext=" + extchannel;
        connectUrl = "http://" + connectUrl + "/httpapi.asp?command=" + cmd;
        // the password is masked in the log
        Log.i("MUZO-UI", "connectAp wlanConnectAp:" + connectUrl.replace(":pwd=" + wifiPwd + ":", ":pwd=***:"));
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), connectUrl, cb);

    }

    /**
     * Reads ssid, channel and password from master.status, which must be set, and sends the
     * command to extender.ip. An empty password selects NONE with OPEN, and any other password
     * selects AES with WPA2PSK. In both cases the ssid and password are encoded and upper-cased.
     */
    public static void connectMasterAp(DeviceInfo extender, DeviceInfo master) {
        DeviceStatus slaveInfo = master.status;
        String connectUrl = extender.ip;

        String mssid = slaveInfo.ssid;
        String mchannel = slaveInfo.wifiChannel;
        String mauth = "";
        String mencry = "";
        String mpwd = slaveInfo.password;

        String mwifiPwd = "";
        if (mpwd.length() == 0) {

            mencry = "NONE";
            mauth = "OPEN";

            mssid = ByteEncoder.encode(mssid.getBytes()).toUpperCase();
            mwifiPwd = ByteEncoder.encode(mpwd.getBytes()).toUpperCase();
        } else {
            mencry = "AES";
            mauth = "WPA2PSK";
            mssid = ByteEncoder.encode(mssid.getBytes()).toUpperCase();
            mwifiPwd = ByteEncoder.encode(mpwd.getBytes()).toUpperCase();
        }

        String mextchannel = "0";
        String mcmd = "";
        mcmd = "ConnectMasterAp:ssid=" + mssid + ":ch=" + mchannel + ":auth=" + mauth + ":encry=" + mencry + ":pwd="
                + mwifiPwd + ":chext=" + mextchannel;
        connectUrl = "http://" + connectUrl + "/httpapi.asp?command=" + mcmd;
        // the password is masked in the log
        Log.i("MUZO-UI", "connect ConnectMasterAp:" + connectUrl.replace(":pwd=" + mwifiPwd + ":", ":pwd=***:"));
        // These overrides only call the base methods, so the caller learns nothing of the outcome.
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), connectUrl, new EmptyCallback() {

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);

            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);

            }

        });

    }

    /**
     * Reads the network from slave.status and sends the command to master.ip. The command carries
     * extender.ip after ConnnectAP, so the master is asked to pass ConnectMasterAp on to it.
     * Unlike connectMasterAp, the encoded ssid and password are not upper-cased.
     */
    public static void connectMultiroomAp(DeviceInfo extender, DeviceInfo master, DeviceInfo slave) {
        DeviceStatus slaveInfo = slave.status;
        String masterIp = master.ip;
        String extenderIp = extender.ip;

        String sssid = slaveInfo.ssid;
        String schannel = slaveInfo.wifiChannel;
        String sauth = "";
        String sencry = "";
        String spwd = slaveInfo.password;

        String swifiPwd = "";
        if (spwd.length() == 0) {

            sencry = "NONE";
            sauth = "OPEN";

            sssid = ByteEncoder.encode(sssid.getBytes());
            swifiPwd = ByteEncoder.encode(spwd.getBytes());
        } else {
            sencry = "AES";
            sauth = "WPA2PSK";
            sssid = ByteEncoder.encode(sssid.getBytes());
            swifiPwd = ByteEncoder.encode(spwd.getBytes());
        }

        String sextchannel = "1";
        String scmd = "";
        scmd = "multiroom:ConnnectAP:" + extenderIp + ":ConnectMasterAp:ssid=" + sssid + ":ch=" + schannel + ":auth="
                + sauth + ":encry=" + sencry + ":pwd=" + swifiPwd + ":chext=" + sextchannel;
        // extenderIp is reused to hold the full request URL, and that URL targets the master, not
        // the extender.
        extenderIp = "http://" + masterIp + "/httpapi.asp?command=" + scmd;
        // the password is masked in the log
        Log.i("MUZO-UI", "connect multiroom:ConnnectAP " + extenderIp.replace(":pwd=" + swifiPwd + ":", ":pwd=***:"));
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), extenderIp, new EmptyCallback() {

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);

            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);

            }

        });
    }

    /**
     * A null netIP sends nothing, and cb is then never called.
     */
    public static void getConnectState(String netIP, EmptyCallback cb) {
        if (netIP != null) {
            String url = String.format("http://%s/httpapi.asp?command=wlanGetConnectState", netIP);
            Log.i("MUZO-UI", "getConnectState url " + url);
            HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, cb);
        }

    }
}
