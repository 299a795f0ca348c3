package com.galsaza.view.pagesmsccontent.dueros.auth;

import android.util.Log;

import com.galsaza.model.DeviceInfo;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.DeviceTaskManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.view.pagesmsccontent.dueros.model.AccessTokenInfo;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DuerosAuth {

    /**
     *获取token失败
     */
    private static final int ERROR_TOKEN_FAILED = -301;
    /**
     *获取alexa配置失败
     */
    private static final int ERROR_GET_PROFILE_FAILED = -300;
    private static final int ERROR_NO_LOGIN = -302;

    public interface TokenCallback {

        /**
         * 成功获取token、或已登陆信息
         * @param token
         */
        void onSuccess(AccessTokenInfo token);

        /**
         * 失败
         * @param code
         * @param exception
         */
        void onError(int code, Exception exception);
    }

    public interface ProfileCallback {
        void onSuccess(DuerosProfile profile);

        void onError(int code, Exception exception);
    }


    /**
     * 获取用户信息
     * @param device
     * @param ua
     * @param callback
     */
    public static void fetchUserInfo(final DeviceInfo device, String ua, final TokenCallback callback) {
        if (device == null || device.uuid == null) {
            if (callback != null) {
                callback.onError(ERROR_TOKEN_FAILED, new Exception("dlna service is null"));
            }
            return;
        }
        DeviceSession session = DeviceTaskManager.getInstance().getSession(device.uuid);
        if (session == null) {
            if (callback != null) {
                callback.onError(ERROR_NO_LOGIN, new Exception("dlna service is null"));
            }
            return;
        }
        session.getUserInfo(ua, new ServiceCallback() {
            @Override
            public void onSuccess(Map result) {
                if (callback != null) {
                    String msg = result.get("Result").toString();
                    Log.i("AUDIO-UI", "Dueros getUserInfo  onSuccess: " + msg);
                    AccessTokenInfo info = parseUserInfo(msg);
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.i("AUDIO-UI", "dueros getUserInfo  onFailure: " + error.getLocalizedMessage());
                if (callback != null) {
                    callback.onError(ERROR_TOKEN_FAILED, new Exception("Get User Info Failed."));
                }

            }
        });
    }

    private static AccessTokenInfo parseUserInfo(String msg) {
        AccessTokenInfo info = new AccessTokenInfo();
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.has("msg")) {
                info.message = jsonObject.getString("msg");
            } else {
                info.message = "not login";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            info.message = "not login";
        }
        return info;
    }

    public static void fetchProfile(final DeviceInfo device, final ProfileCallback callback) {
        String ip = device.ip;
        String command = "http://" + ip + "/httpapi.asp?command=getAlexaProfile";
        HttpClient2.get(command, new EmptyCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 res = (HttpResponse2) response;
                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                String content = res.body;
                DuerosProfile pro = new DuerosProfile();
                // the body carries the client secret, so it is not logged
                Log.i("AUDIO-UI", "Dueros getProfile   onSuccess");
                pro.deviceId = device.uuid;
                if (content == null || !content.equals("unknown command") && !content.equals("Failed")) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);

                        if (jsonObject.has("name") && jsonObject.has("client_id") && jsonObject.has("client_secret")) {
                            pro.name = jsonObject.getString("name");
                            pro.clientId = jsonObject.getString("client_id");
                            pro.clientSecret = jsonObject.getString("client_secret");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (callback != null)
                    callback.onSuccess(pro);
            }

            @Override
            public void onFailure(Exception error) {
                Log.i("AUDIO-UI", "Dueros getProfile   onFailure  : " + error.getMessage());
                if (callback != null) {
                    callback.onError(ERROR_GET_PROFILE_FAILED, error);
                }
            }
        });
    }

    public synchronized static void exchangeCodeForToken(final DuerosProfile profile, String authCode, final TokenCallback callback) {
        if (profile == null) {
            return;
        }

        List<HttpClient2.Param> headers = new ArrayList<>();
        headers.add(new HttpClient2.Param("Content-Type", "application/json"));

        List<HttpClient2.Param> params = new ArrayList<>();
        params.add(new HttpClient2.Param("grant_type", "authorization_code"));
        params.add(new HttpClient2.Param("code", authCode));
        params.add(new HttpClient2.Param("client_id", profile.clientId));
        params.add(new HttpClient2.Param("client_secret", profile.clientSecret));
        String rd = "";
        try {
            rd = URLDecoder.decode(profile.redirectUri, "UTF-8");
            params.add(new HttpClient2.Param("redirect_uri", rd));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpClient2.postFormWithHeaders("https://openapi.baidu.com/oauth/2.0/token", new EmptyCallback() {
            @Override
            public void onSuccess(Object res) {
                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 response = (HttpResponse2) res;
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                String content = response.body;
                try {
                    JSONObject object = new JSONObject(content);
                    AccessTokenInfo token = new AccessTokenInfo();
                    token.tokenSource = "access_token";
                    if (object.has("access_token")) {
                        String accessToken = object.getString("access_token");
                        token.accessToken = accessToken;
                    }
                    if (object.has("refresh_token")) {
                        String refreshToken = object.getString("refresh_token");
                        token.refreshToken = refreshToken;
                    }
                    if (object.has("token_type")) {
                        String tokenType = object.getString("token_type");
                        token.tokenType = tokenType;
                    }
                    if (object.has("expires_in")) {
                        String expires_in = object.getString("expires_in");
                        token.expiresIn = expires_in;
                    }
                    callback.onSuccess(token);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(ERROR_TOKEN_FAILED, error);
                }
            }
        }, headers, params);
    }

    public static void setAccessToken(DeviceInfo device, String accessToken, String refreshToken, EmptyCallback cb) {
        String ip = device.ip;
        String command = "http://" + ip + "/httpapi.asp?command=setAmazonAccessToken:" + accessToken + ":" + refreshToken;

        HttpClient2.get(command, cb);
    }

}
