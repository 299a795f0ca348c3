/*
 * Sends multiroom and device commands to a speaker as HTTP GET requests to its /httpapi.asp
 * endpoint, with the command carried in the query string and an Accept-Language header built from
 * LanguageUtils. Some methods hand the caller's EmptyCallback straight to HttpClient2. Others wrap
 * it in an anonymous EmptyCallback that turns a null result into a failure, reads
 * HttpResponse2.body and reports through one of the nested callback interfaces. The class keeps no
 * state, so every call builds its URL from the IP addresses passed in and can be made in any
 * order.
 */
package com.galsaza.action;

import android.util.Log;

import com.galsaza.action.log.printer.Logger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.utils.AppUtils;
import com.galsaza.utils.ByteEncoder;
import com.galsaza.utils.LanguageUtils;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.theme.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiroomApi2 {
    /**
     * Asks the master for its slaves and turns each JSON entry into a new DeviceInfo with role
     * "slave" that is linked back to the master. Results and errors reach the optional
     * SlaveListCallback from inside the HTTP callback, not from this method.
     */
    public static void getSlaveList(final DeviceInfo master, final SlaveListCallback callback) {
        String fullUrl;
        String ip = master.ip;
        fullUrl = "http://" + ip + "/httpapi.asp?command=multiroom:getSlaveList";
        Log.v("slavelist","getSlaveList entry"+fullUrl);
        List<HttpClient2.Param> headers = new ArrayList<>();
        // 在header中加上语言信息
        HttpClient2.Param accept = new HttpClient2.Param("Accept-Language", LanguageUtils.getLanguage());
        headers.add(accept);
        HttpClient2.getWithHeaders(headers, fullUrl, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null result is routed to this wrapper's own onFailure, which forwards it to
                // callback.onError.
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse2 response = (HttpResponse2) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        List<DeviceInfo> slaves = new ArrayList<>();
                        // With no network info, the method reports an error through onError and
                        // returns here without calling onSlavesLoaded.
                        if (AppUtils.getNetworkInfo(WAApplication.instance) == null) {
                            onFailure(new Exception("err"));
                            return;
                        }


                        try {
                            // A body that isn't valid JSON, or an entry missing any key read
                            // below, throws here or in the loop; the catch then lets the method
                            // deliver whatever slaves were built before the throw, possibly an
                            // empty list, through onSlavesLoaded rather than onError.
                            JSONObject jsonObject = new JSONObject(response.body);

                            // Without a "slave_list" key the method reports success with an empty
                            // list.
                            if (jsonObject.has("slave_list")) {
                                JSONArray array = jsonObject.getJSONArray("slave_list");
                                for (int i = 0; i < array.length(); i++) {
                                    DeviceInfo slave = new DeviceInfo();
                                    JSONObject obj = array.getJSONObject(i);
                                    slave.ip = obj.getString("ip");
                                    // Only the string "0" maps to "unmask"; any other value, such
                                    // as "1", becomes "mask".
                                    if (obj.getString("mask").equals("0")) {
                                        slave.maskState = "unmask";
                                    } else {
                                        slave.maskState = "mask";
                                    }
                                    slave.role = "slave";
                                    slave.version = obj.getString("version");
                                    slave.uuid = obj.getString("uuid");
                                    slave.name = obj.getString("name");
                                    slave.ssid = obj.getString("ssid");
                                    // Copying the master's uuid and name onto each slave lets a
                                    // caller find the group a slave belongs to without keeping the
                                    // master object.
                                    slave.masterUuid = master.uuid;
                                    slave.masterName = master.name;

                                    // getInt and getString throw if the key is missing, so one
                                    // incomplete entry ends the loop and drops it and every entry
                                    // after it.
                                    int volume = obj.getInt("volume");
                                    String mute = obj.getString("mute");
                                    int channel = obj.getInt("channel");

                                    slave.status.setUuid(slave.uuid);
                                    slave.status.setChannel(channel);
                                    slave.playStatus.setVolume(volume);

                                    slaves.add(slave);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null callback is allowed; the parsed list is then discarded.
                        if (callback != null) {
                            callback.onSlavesLoaded(slaves);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Renames the device at master.ip, sending either the URL-encoded name or, when the name
     * contains '#' and hex names are enabled, an uppercased hex form of its bytes. The caller's
     * callback receives HttpClient2's result unchanged.
     */
    public static void setDeviceName(DeviceInfo master, String name, final EmptyCallback callback) {
        String fullUrl = "";
        String ip = master.ip;
        String str_urlutf8 = "";
        try {
            // URLEncoder turns spaces into '+' and percent-encodes other reserved characters, so
            // "Living Room" is sent as "Living+Room".
            str_urlutf8 = URLEncoder.encode(name, "utf-8");
            fullUrl = "http://" + ip + "/httpapi.asp?command=setDeviceName:" + str_urlutf8;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This branch overwrites the URL built above, so with the flag on, a name such as "A#1"
        // goes out through setHexDeviceName rather than setDeviceName.
        if (AppConfig.useHexDeviceName && name.contains("#")) {
            // getBytes() with no argument uses the platform default charset.
            byte[] setNameBys = name.getBytes();
            String str_device_name = ByteEncoder.toHex(setNameBys);
            str_device_name = str_device_name.toUpperCase();
            fullUrl = "http://" + ip + "/httpapi.asp?command=setHexDeviceName:" + str_device_name;
        }

        List<HttpClient2.Param> headers = new ArrayList<>();
        // 在header中加上语言信息
        HttpClient2.Param accept = new HttpClient2.Param("Accept-Language", LanguageUtils.getLanguage());
        headers.add(accept);
        HttpClient2.getWithHeaders(headers, fullUrl, callback);
    }

    /**
     * Renames a slave by asking its master to forward the command, with the slave addressed by its
     * IP inside the command.
     */
    public static void setSlaveDeviceName(DeviceInfo master, DeviceInfo slave, String name, final EmptyCallback callback) {
        String fullUrl;
        String ip = master.ip;
        // The one-argument URLEncoder.encode uses the platform default charset, unlike the
        // explicit "utf-8" in setDeviceName.
        String str_urlutf8 = URLEncoder.encode(name);
        String send_syscontrol_command = "multiroom:SlaveDeviceName:";
        String send_syscontrol_name = slave.ip + ":" + str_urlutf8;
        fullUrl = "http://" + ip + "/httpapi.asp?command=" + send_syscontrol_command + send_syscontrol_name;

        System.out.println("setSlaveDeviceName:" + fullUrl);

        List<HttpClient2.Param> headers = new ArrayList<>();
        // 在header中加上语言信息
        HttpClient2.Param accept = new HttpClient2.Param("Accept-Language", LanguageUtils.getLanguage());
        headers.add(accept);
        HttpClient2.getWithHeaders(headers, fullUrl, callback);
    }

    /**
     * Asks the master to unmask the slave at slaveIp and passes the raw response body to
     * StringCallback.onSuccess without parsing it.
     */
    public static void unmaskSlave(String masterIp, String slaveIp, final StringCallback callback) {
        // slaveIp is appended as given, without URL encoding.
        String fullUrl = "http://" + masterIp + "/httpapi.asp?command=multiroom:SlaveUnMask:" + slaveIp;
        List<HttpClient2.Param> headers = new ArrayList<>();
        // 在header中加上语言信息
        HttpClient2.Param accept = new HttpClient2.Param("Accept-Language", LanguageUtils.getLanguage());
        headers.add(accept);
        HttpClient2.getWithHeaders(headers, fullUrl, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse2 response = (HttpResponse2) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (callback != null) {
                            callback.onSuccess(response.body);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Same request flow as unmaskSlave but sends the SlaveMask command; the response body reaches
     * the callback unparsed.
     */
    public static void maskSlave(String masterIp, String slaveIp, final StringCallback callback) {
        String fullUrl = "http://" + masterIp + "/httpapi.asp?command=multiroom:SlaveMask:" + slaveIp;
        List<HttpClient2.Param> headers = new ArrayList<>();
        // 在header中加上语言信息
        HttpClient2.Param accept = new HttpClient2.Param("Accept-Language", LanguageUtils.getLanguage());
        headers.add(accept);
        HttpClient2.getWithHeaders(headers, fullUrl, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse2 response = (HttpResponse2) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (callback != null) {
                            callback.onSuccess(response.body);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Asks the master to drop the slave at slaveIp from its group, reporting the unparsed body or
     * the error through the optional StringCallback.
     */
    public static void kickoutSlave(String masterIp, String slaveIp, final StringCallback callback) {
        String fullUrl = "http://" + masterIp + "/httpapi.asp?command=multiroom:SlaveKickout:" + slaveIp;
        Log.v("exitGroup", "exitGroup:"+fullUrl);
        List<HttpClient2.Param> headers = new ArrayList<>();
        // 在header中加上语言信息
        HttpClient2.Param accept = new HttpClient2.Param("Accept-Language", LanguageUtils.getLanguage());
        headers.add(accept);
        HttpClient2.getWithHeaders(headers, fullUrl, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse2 response = (HttpResponse2) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (callback != null) {
                            callback.onSuccess(response.body);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Reads the device's network settings and reports the PSK and securemode string through
     * NetworkSecurityCallback.onSuccess, in that order.
     */
    public static void getNetworkSecurity(DeviceInfo master, final NetworkSecurityCallback callback) {
        String fullUrl;
        String ip = master.ip;
        fullUrl = "http://" + ip + "/httpapi.asp?command=getNetwork";

        List<HttpClient2.Param> headers = new ArrayList<>();
        // 在header中加上语言信息
        HttpClient2.Param accept = new HttpClient2.Param("Accept-Language", LanguageUtils.getLanguage());
        headers.add(accept);
        HttpClient2.getWithHeaders(headers, fullUrl, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse2 response = (HttpResponse2) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        // A body ending in `",}` has its final two characters replaced by `}`, so
                        // `{"securemode":"1",}` becomes `{"securemode":"1"}` and parses as strict
                        // JSON; the length check skips very short bodies.
                        if (response.body.length() > 7 && response.body.endsWith("\",}")) {
                            response.body = response.body.substring(0, response.body.length() - 2) + "}";
                        }

                        String psk = "";
                        String securemode = "";
                        try {
                            JSONObject jsonObject = new JSONObject(response.body);
                            securemode = jsonObject.getString("securemode");
                            // Mode "0" always reports an empty PSK even if the body has one; mode
                            // "1" reports the "psk" value, or "" when the key is absent.
                            if (securemode.equals("0")) {
                                // no security
                                psk = "";
                                if (callback != null) {
                                    callback.onSuccess(psk, securemode);
                                }

                                // Returning here stops the fallback onSuccess call after the try
                                // block from firing a second time.
                                return;
                            } else if (securemode.equals("1")) {
                                if (jsonObject.has("psk")) {
                                    psk = jsonObject.getString("psk");
                                } else {
                                    psk = "";
                                }

                                if (callback != null) {
                                    callback.onSuccess(psk, securemode);
                                }

                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached for modes other than "0" and "1", or when parsing throws; the
                        // callback then gets psk "" and the mode as read, which stays "" if
                        // "securemode" was missing or the body didn't parse, and errors here are
                        // reported as success, not through onError.
                        if (callback != null) {
                            callback.onSuccess(psk, securemode);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    public static void setSlaveChannel(DeviceInfo master, DeviceInfo slave, final int channel) {
        String fullUrl;
        String ip = master.ip;
        fullUrl = "http://" + ip + "/httpapi.asp?command=multiroom:SlaveChannel:" + slave.ip + ":" + channel;
        Log.v("slaveChannel","slaveChannel"+fullUrl);
        List<HttpClient2.Param> headers = new ArrayList<>();
        // 在header中加上语言信息
        HttpClient2.Param accept = new HttpClient2.Param("Accept-Language", LanguageUtils.getLanguage());
        headers.add(accept);
        HttpClient2.getWithHeaders(headers, fullUrl, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse2 response = (HttpResponse2) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {

                        // The response is only logged; nothing in the body is checked.
                        Log.v("slaveChannel",response.body+"channel="+channel);

                    }
                }
            }

            // Network failures for a channel change are dropped here without any log or callback.
            @Override
            public void onFailure(Exception error) {

            }
        });
    }

    public static void setSlaveVolume(DeviceInfo master, DeviceInfo slave, final int volume) {
        String fullUrl;
        String ip = master.ip;
        fullUrl = "http://" + ip + "/httpapi.asp?command=multiroom:SlaveVolume:" + slave.ip + ":" + volume;
        Log.v("slaveVolume","slaveVolume"+fullUrl);
        List<HttpClient2.Param> headers = new ArrayList<>();
        // 在header中加上语言信息
        HttpClient2.Param accept = new HttpClient2.Param("Accept-Language", LanguageUtils.getLanguage());
        headers.add(accept);
        HttpClient2.getWithHeaders(headers, fullUrl, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse2 response = (HttpResponse2) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {

                        Log.v("slaveVolume",response.body+"Volume="+volume);
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Fetches a slave's status through its master, with the slave addressed by IP, and hands
     * HttpClient2's result to the caller's callback without parsing it.
     */
    public static void getSlaveStatus(DeviceInfo master, DeviceInfo slave,final EmptyCallback callback) {
        String fullUrl;
        String ip = master.ip;
        fullUrl = "http://" + ip + "/httpapi.asp?command=getStatus:ip:"  + slave.ip+"" ;
        Logger.log("slaveVolume = "+fullUrl);
        List<HttpClient2.Param> headers = new ArrayList<>();
        // 在header中加上语言信息
        HttpClient2.Param accept = new HttpClient2.Param("Accept-Language", LanguageUtils.getLanguage());
        headers.add(accept);
        HttpClient2.getWithHeaders(headers, fullUrl, callback);
    }

    /**
     * Receives the slave list from getSlaveList; onError gets the exception that the wrapper's
     * onFailure receives.
     */
    public interface SlaveListCallback {
        void onSlavesLoaded(List<DeviceInfo> slaves);

        void onError(Throwable error);
    }

    /**
     * onSuccess receives the raw HTTP response body of a mask, unmask or kickout command.
     */
    public interface StringCallback {
        void onSuccess(String result);

        void onError(Throwable error);
    }

    /**
     * In getNetworkSecurity, result is the PSK and result1 the securemode string.
     */
    public interface NetworkSecurityCallback {
        void onSuccess(String result, String result1);

        void onError(Throwable error);
    }

}
