/*
 * Runs a speaker's account actions over UPnP and turns each answer into a result object for the
 * caller. Each request first resolves the speaker's session; sign-in and sign-out run a UserLogin
 * or UserLogout action on its PlayQueue service, while the account query goes through the
 * session's getUserInfo. A missing speaker is reported through the callback rather than thrown,
 * and a parse failure goes to onFailure instead of onSuccess, so each answer reaches one of the
 * two callback methods.
 */
package com.galsaza.action.tidal;

import com.galsaza.model.DeviceInfo;
import com.galsaza.model.tidal.LoginResult;
import com.galsaza.model.tidal.LoginResultBase;
import com.galsaza.model.tidal.TidalLoginResult;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.DeviceTaskManager;
import com.galsaza.service.callback.ServiceCallback;

import org.json.JSONObject;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

import java.util.Map;
import org.teleal.cling.support.c.a.UserLogin;
import org.teleal.cling.support.c.a.UserLogout;

/**
 * A music service account held by the speaker: sign-in with name and password (UserLogin), the
 * account it holds (GetUserInfo) and sign-out (UserLogout), through its PlayQueue service. Each
 * answer's "Result" is JSON. Callbacks arrive on the UPnP stack's threads.
 */
public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public interface LoginCallback {
        void onSuccess(LoginResultBase result);

        void onFailure(Throwable error);
    }

    /**
     * Used by queryLoginStatus, whose reply fills a LoginResult.
     */
    public interface ContentCallback {
        void onSuccess(LoginResult result);

        void onFailure(Throwable error);
    }

    /** The speaker's session: the one the app keeps for it, else a new one. */
    public static DeviceSession session(DeviceInfo device) {
        // device must be non-null here, because device.uuid is read first. A session built here is
        // not kept by this method, so each call made without a kept session builds another one.
        DeviceSession session = DeviceTaskManager.getInstance().getSession(device.uuid);
        return session != null ? session : new DeviceSession(device);
    }

    public static Service playQueue(DeviceInfo device) {
        // A null device gives null, which the callers turn into a "no speaker" failure.
        return device == null ? null : session(device).service("PlayQueue");
    }

    static JSONObject result(ActionInvocation invocation) throws Exception {
        // A missing "Result" is read as "{}", so the fields then come out as empty strings instead
        // of failing; text that is not a JSON object throws, and the callers route that to
        // onFailure.
        Object result = invocation.getOutputMap().get("Result");
        return new JSONObject(result == null ? "{}" : result.toString());
    }

    /** Signs the speaker in to source; the answer's code and message tell a refusal. */
    public void loginWithCredentials(DeviceInfo device, String source, String userName, String password, String code,
                                     final LoginCallback callback) {
        Service service = playQueue(device);
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        session(device).execute(new UserLogin(service, source, userName, password, code, "") {
            @Override
            public void success(ActionInvocation invocation) {
                TidalLoginResult login = new TidalLoginResult();
                try {
                    JSONObject json = result(invocation);
                    login.code = json.optString("code");
                    login.message = json.optString("message");
                } catch (Exception e) {
                    // The return keeps onSuccess from also running after a parse failure.
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(login);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                // The UPnP failure message becomes the exception text; the response itself is not
                // passed on.
                callback.onFailure(new Exception(message));
            }
        });
    }

    /** The account the speaker holds for source. */
    public void queryLoginStatus(DeviceInfo device, String source, final ContentCallback callback) {
        // Checked here directly because this path calls getUserInfo on the session and does not go
        // through playQueue.
        if (device == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        session(device).getUserInfo(source, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                LoginResult account = new LoginResult();
                try {
                    // String.valueOf turns a missing "Result" into the text "null", which org.json
                    // does not accept as an object, so here a missing Result ends in onFailure
                    // rather than in an empty object.
                    JSONObject json = new JSONObject(String.valueOf(map.get("Result")));
                    // Without a "status" field the account counts as "not login"; the other fields
                    // fall back to empty strings.
                    account.status = json.optString("status", "not login");
                    account.userName = json.optString("userName");
                    account.accountDetail = json.optString("accountDetail");
                    account.userId = json.optString("userId");
                    account.sessionId = json.optString("sessionId");
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(account);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /** Signs the speaker out of source. */
    public void logout(DeviceInfo device, String source, final LoginCallback callback) {
        Service service = playQueue(device);
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        session(device).execute(new UserLogout(service, source) {
            @Override
            public void success(ActionInvocation invocation) {
                // Nothing is read from UserLogout's answer, so success is reported with an empty
                // LoginResultBase.
                callback.onSuccess(new LoginResultBase());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                callback.onFailure(new Exception(message));
            }
        });
    }
}
