package com.galsaza.action.alexa;

import com.galsaza.model.DeviceInfo;
import com.galsaza.model.alexa.AlexaResult;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.view.pagesmsccontent.dueros.auth.DuerosAuth;
import com.galsaza.view.pagesmsccontent.dueros.model.AccessTokenInfo;

/**
 * Alexa on a speaker: its account state (the speaker's GetUserInfo answer, as
 * DuerosAuth.fetchUserInfo reads it), and its Alexa commands. The callbacks of the commands get
 * the HttpResponse2; a setting the speaker does not answer "OK" to is a failure.
 */
public class AlexaAction {

    public interface ResultCallback {
        void onSuccess(AlexaResult result);

        void onError(int code, Exception e);
    }

    public static void fetchAlexaStatus(DeviceInfo device, String source, final ResultCallback callback) {
        DuerosAuth.fetchUserInfo(device, source, new DuerosAuth.TokenCallback() {
            @Override
            public void onSuccess(AccessTokenInfo token) {
                AlexaResult result = new AlexaResult();
                result.status = token.message;
                callback.onSuccess(result);
            }

            @Override
            public void onError(int code, Exception exception) {
                callback.onError(code, exception);
            }
        });
    }

    /** Hands the speaker the authorization code of the sign-in page; it signs in with it. */
    public static void setAuthCode(String ip, String code, EmptyCallback cb) {
        send(ip, "setAlexaAuthCode:" + code, cb, true);
    }

    public static void logOut(DeviceInfo device, EmptyCallback cb) {
        send(device.ip, "alexaLogOut", cb, true);
    }

    /** The reply is the language code (en-US ...). */
    public static void getLanguage(String ip, EmptyCallback cb) {
        send(ip, "getAlexaLanguage", cb, false);
    }

    public static void setLanguage(String ip, String code, EmptyCallback cb) {
        send(ip, "setAlexaLanguage:" + code, cb, true);
    }

    /** The reply is JSON: {"hands_free":0|1, "have_prompt":0|1}. */
    public static void getDeviceAlexaSound(String ip, EmptyCallback cb) {
        send(ip, "getAlexaSound", cb, false);
    }

    /** 1 plays a sound when Alexa hears a request, 0 does not. */
    public static void setRequestSound(String ip, int on, EmptyCallback cb) {
        send(ip, "setAlexaRequestSound:" + on, cb, true);
    }

    private static void send(String ip, String command, final EmptyCallback cb, final boolean needsOk) {
        HttpClient2.get("http://" + ip + "/httpapi.asp?command=" + command, new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                HttpResponse2 response = (HttpResponse2) o;
                if (needsOk && !"OK".equals(response.body)) {
                    cb.onFailure(new Exception(response.body));
                } else {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Exception e) {
                cb.onFailure(e);
            }
        });
    }
}
