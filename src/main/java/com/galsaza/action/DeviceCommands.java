package com.galsaza.action;

import android.util.Log;

import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

import java.util.ArrayList;
import java.util.List;

public class DeviceCommands {

    /**
     * Receives the status reply: onResult gets the raw body together with what DeviceStatus.parse
     * made of it, and onError gets the request failure or the exception raised while handling the
     * reply.
     */
    public interface DeviceStatusCallback {
        void onResult(String rawResponse, DeviceStatus status);
        void onError(Throwable throwable);
    }

    /**
     * onResult receives the body as finally parsed, which may be a repaired version of what the
     * device sent, and a list that can be empty; onError is used only when the request fails or
     * yields no response object.
     */
    public interface ApListCallback {
        void onResult(String rawJson, List<ApInfo> apInfos);
        void onError(Throwable throwable);
    }

    /**
     * Used by setShutdown and getShutdown; onResult receives the response body as text, unparsed.
     */
    public interface ShutdownCallback {
        void onResult(String response);
        void onError(Throwable throwable);
    }

    /**
     * Unlike the other status calls, this one sends the default headers. device must be non-null,
     * and so must link.ip when link is given.
     */
    public static void getDeviceStatusByIp(DeviceInfo device, DeviceInfo link, final DeviceStatusCallback callback) {
        String ip = device.ip;
        StringBuffer sbUrl = new StringBuffer();
        if (link!=null) sbUrl.append("http://"+ip+"/httpapi.asp?command=getStatus"+":"+"ip"+":"+link.ip);
        else sbUrl.append("http://"+ip+"/httpapi.asp?command=getStatus");

        Log.v("DeviceProperty", "url==>"+sbUrl.toString());

        // getWithHeaders attaches DefaultHeaders.getDefaultHeaders() to this request, while the Ex
        // variants below go through plain get.
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), sbUrl.toString(), new EmptyCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The EmptyCallback superclass handlers run first here, before the response is
                // checked; the Ex variants never call them.
                super.onSuccess(obj);

                // A missing response object is turned into onFailure with the message err, so the
                // caller still hears back through onError.
                if (obj == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                HttpResponse2 hr = (HttpResponse2)obj;
                if (hr==null) {
                    onFailure(new Exception("err"));
                    return;
                }

                // Parsing and the caller's onResult share this try, so an exception from
                // DeviceStatus.parse or from onResult itself goes to onFailure and reaches the
                // caller as onError.
                try {
                    DeviceStatus status = DeviceStatus.parse(hr.body);

                    if (callback!=null) {
                        callback.onResult(hr.body, status);
                    }

                }catch(Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                // Logs the whole exception, then forwards it to onError when a callback was given.
                Log.v("DeviceProperty", "DeviceProperty==>failure==>"+error);
                if (callback!=null) callback.onError(error);
            }
        });
    }

    /**
     * Asks device.ip for getStatusEx without extra headers; reply handling otherwise matches
     * getDeviceStatusByIp, including onError after a throwing onResult.
     */
    public static void getDeviceStatusEx(DeviceInfo device, final DeviceStatusCallback callback) {
        String ip = device.ip;
        String url = "http://"+ip+"/httpapi.asp?command=getStatusEx";
        Log.v("DeviceProperty", "url==>"+url);

        HttpClient2.get(url, new EmptyCallback() {

            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                HttpResponse2 hr = (HttpResponse2)obj;
                if (hr==null) {
                    onFailure(new Exception("err"));
                    return;
                }

                try {
                    DeviceStatus status = DeviceStatus.parse(hr.body);

                    if (callback!=null) {
                        callback.onResult(hr.body, status);
                    }

                }catch(Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                Log.v("DeviceProperty", "DeviceProperty==>failure==>"+error.getMessage());
                if (callback!=null) callback.onError(error);
            }
        });
    }

    /**
     * Same request and handling as getDeviceStatusEx, for callers that hold only an ip string
     * instead of a DeviceInfo.
     */
    public static void getDeviceStatusExByIp(String ip, final DeviceStatusCallback callback) {
        String url = "http://"+ip+"/httpapi.asp?command=getStatusEx";
        Log.v("DeviceProperty", "url==>"+url);

        HttpClient2.get(url, new EmptyCallback() {

            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                HttpResponse2 hr = (HttpResponse2)obj;
                if (hr==null) {
                    onFailure(new Exception("err"));
                    return;
                }

                try {
                    DeviceStatus status = DeviceStatus.parse(hr.body);

                    if (callback!=null) {
                        callback.onResult(hr.body, status);
                    }

                }catch(Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                Log.v("DeviceProperty", "DeviceProperty==>failure==>"+error.getMessage());
                if (callback!=null) callback.onError(error);
            }
        });
    }

    /**
     * Sends a bare command and passes the caller's callback straight to HttpClient2, so the caller
     * handles the raw response.
     */
    public static void reboot(String ip, EmptyCallback callback) {
        String url = "http://"+ ip + "/httpapi.asp?command=reboot";
        HttpClient2.get(url, callback);
    }

    public static void restoreToDefault(DeviceInfo selectDevice, EmptyCallback callback) {
        String url = "http://"+ selectDevice.ip + "/httpapi.asp?command=restoreToDefault";
        HttpClient2.get(url, callback);
    }

    /**
     * Requests wlanGetApListEx and turns the aplist array of its reply into ApInfo objects; a
     * reply that is not valid JSON is repaired once before parsing.
     */
    public static void getApList(DeviceInfo selectDevice, final ApListCallback callback) {
        String url = "http://"+ selectDevice.ip + "/httpapi.asp?command=wlanGetApListEx";
        HttpClient2.get(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                HttpResponse2 hr = (HttpResponse2)obj;
                if (hr==null) {
                    onFailure(new Exception("err"));
                    return;
                }

                String body = hr.body;
                // A null body is treated as empty; that fails both parses below and ends with an
                // empty list.
                if (body==null) body = "";

                boolean isError = false;
                try {
                    // This first parse only tests validity: the object is discarded and a failure
                    // just sets isError.
                    new org.json.JSONObject(body);
                }catch(Exception e){
                    e.printStackTrace();
                    isError = true;
                }

                // An invalid response is cut back to its last complete entry and the list is closed again.
                if (isError) {
                    // For {"aplist":[{X},{Y},{Z cut short, the last "}," is the one after Y, so
                    // the body becomes {"aplist":[{X},{Y}]}. An entry not followed by a comma is
                    // dropped even if complete, and a body with no "}," is left as it was and
                    // fails below.
                    if (body.lastIndexOf("},")!=-1) {
                        body = body.substring(0, body.lastIndexOf("},")+1)+"]}";
                    }
                }

                // Keys missing from an entry leave that ApInfo field at its default; an entry
                // whose values cannot be read, such as a non-numeric channel, is skipped alone,
                // while a missing aplist or unparsable body leaves the list empty.
                List<ApInfo> list = new ArrayList<ApInfo>();
                try {
                    org.json.JSONObject json = new org.json.JSONObject(body);
                    org.json.JSONArray  arary = json.getJSONArray("aplist");
                    for (int i = 0; i < arary.length(); i++) {
                        try {
                            org.json.JSONObject item = arary.getJSONObject(i);
                            ApInfo ap = new ApInfo();
                            if (item.has("auth")) ap.auth = item.getString("auth");
                            if (item.has("bssid")) ap.bssid = item.getString("bssid");
                            if (item.has("channel")) ap.channel = item.getInt("channel");
                            if (item.has("encry")) ap.encryption = item.getString("encry");
                            if (item.has("rssi")) ap.rssi = item.getInt("rssi");
                            if (item.has("ssid")) ap.ssid = item.getString("ssid");
                            if (item.has("extch")) ap.extChannel = item.getInt("extch");
                            list.add(ap);
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                }catch(Exception e) {
                    e.printStackTrace();
                }

                // Reached after every response object, even when nothing was parsed; it passes the
                // possibly repaired body, not the original.
                if (callback!=null) callback.onResult(body, list);

            }

            @Override
            public void onFailure(Exception error) {
                if (callback!=null) callback.onError(error);
            }
        });
    }

    /**
     * Fire-and-forget: the empty handlers drop both reply and error. Concatenating with "" makes a
     * null lan go out as the text null.
     */
    public static void setLanguage(DeviceInfo selectDevice, String lan) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=setLanguage:%s", selectDevice.ip, ""+lan), new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Same URL as the two-argument form, but the caller's callback sees the reply.
     */
    public static void setLanguage(DeviceInfo selectDevice, String lan, EmptyCallback callback) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=setLanguage:%s", selectDevice.ip, ""+lan), callback);
    }

    public static void setNetwork(DeviceInfo selectDevice, String params) {
        // The first argument is 1 when params is non-empty and 0 otherwise: params abc gives
        // setNetwork:1:abc, and empty params give setNetwork:0: with nothing after the colon.
        // params must be non-null, since length() is called on it.
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=setNetwork:%s:%s", selectDevice.ip, ""+(params.length()>0?(1):(0)), params), new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public static void setNetwork(DeviceInfo selectDevice, String params, EmptyCallback callback) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=setNetwork:%s:%s", selectDevice.ip, ""+(params.length()>0?(1):(0)), params), callback);
    }

    /**
     * The reply body is not parsed here; the caller's callback receives whatever HttpClient2
     * delivers.
     */
    public static void getWeatherInfo(DeviceInfo selectDevice, EmptyCallback callback) {
        String url = "http://"+ selectDevice.ip + "/httpapi.asp?command=getWeatherInfo";
        HttpClient2.get(url, callback);
    }

    public static void setPlayerMode(DeviceInfo device, String mode) {
        // The only method here that checks its device for null; it then sends nothing and returns.
        if (device == null) return;

        HttpClient2.get(String.format("http://%s/httpapi.asp?command=setPlayerCmd:switchmode:%s", device.ip, mode),
                new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * ssid is appended to the URL exactly as passed.
     */
    public static void setSsid(DeviceInfo device, String ssid,  EmptyCallback callback) {
        HttpClient2.get("http://"+device.ip+"/httpapi.asp?command=setSSID:"+ssid,
                callback);
    }

    /**
     * Sends StartCheck and ignores both reply and error.
     */
    public static void startCheck(DeviceInfo device) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=StartCheck", device.ip), new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public static void sendMcuKeyShortClick(DeviceInfo device, int key) {
        // key is formatted with %d, so key 5 gives MCUKeyShortClick:5; the outcome is ignored.
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=MCUKeyShortClick:%d", device.ip, key), new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public static void setShutdown(DeviceInfo device, int minute, final ShutdownCallback callback) {
        // A minute of 0 is sent as -1 and any other value unchanged: 30 gives setShutdown:30, 0
        // gives setShutdown:-1.
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=setShutdown:%d", device.ip, minute==0?(-1):(minute)),
        new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {
                // No response object becomes onFailure with message err, which the caller receives
                // as onError.
                if (obj == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                HttpResponse2 hr = (HttpResponse2) obj;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                if (callback != null) {
                    // The body goes to the caller as plain text; nothing here checks what the
                    // device answered.
                    callback.onResult(hr.body);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Sends getShutdown and hands the raw body to ShutdownCallback.onResult, with the same null
     * handling as setShutdown.
     */
    public static void getShutdown(DeviceInfo device, final ShutdownCallback callback) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=getShutdown", device.ip),
        new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                HttpResponse2 hr = (HttpResponse2) obj;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                if (callback != null) {
                    callback.onResult(hr.body);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * strDateTime is inserted after timeSync: unchanged, so its format is up to the caller.
     */
    public static void syncTime(DeviceInfo device, String strDateTime, EmptyCallback callback) {
        String url = String.format("http://%s/httpapi.asp?command=timeSync:%s", device.ip, strDateTime);
        HttpClient2.get(url, callback);
    }

    public static void setGroupName(DeviceInfo device, String groupName,  EmptyCallback callback) {
        HttpClient2.get("http://"+device.ip+"/httpapi.asp?command=setGroupName:"+groupName, callback);
    }

    public static void setWeatherLocation(DeviceInfo device, String city, EmptyCallback callback) {
        // city is followed by a trailing colon, giving setWeatherLocation:<city>: as the command.
        HttpClient2.get("http://"+device.ip+"/httpapi.asp?command=setWeatherLocation:"+city+":", callback);
    }
}
