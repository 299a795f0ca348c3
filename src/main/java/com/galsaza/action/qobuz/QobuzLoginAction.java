/*
 * Checks that the current speaker has a service, then runs UserLogin through that speaker's
 * session. The success path parses the "Result" output as JSON and checks the "code" it holds. The
 * callback gets exactly one call: onSuccess with a filled QobuzUser, or onFailure.
 */
package com.galsaza.action.qobuz;

import com.galsaza.action.tidal.LoginManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.qobuz.QobuzUser;

import org.json.JSONObject;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.c.a.UserLogin;

/**
 * Signs the current speaker in to Qobuz (its UserLogin action): the speaker holds the account and
 * answers with its token; a refusal ("code" other than "0") fails with the speaker's message.
 * Callbacks arrive on the UPnP stack's threads.
 */
public class QobuzLoginAction {

    public interface LoginCallback {
        void onSuccess(QobuzUser user);

        void onFailure(Throwable error);
    }

    public static void login(String source, String userName, String password, String code, final LoginCallback callback) {
        DeviceInfo device = WAApplication.instance.currentDevice;
        Service service = LoginManager.playQueue(device);
        // Fails at once, without sending anything, when the current speaker yields no service.
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        LoginManager.session(device).execute(new UserLogin(service, source, userName, password, code, "") {
            @Override
            public void success(ActionInvocation invocation) {
                QobuzUser user = new QobuzUser();
                try {
                    // A missing "Result" becomes the string "null", which is not a JSON object, so
                    // it fails through the catch below.
                    JSONObject json = new JSONObject(String.valueOf(invocation.getOutputMap().get("Result")));
                    // optString gives "" for a missing "code", so a reply without one counts as a
                    // refusal.
                    if (!"0".equals(json.optString("code"))) {
                        callback.onFailure(new Exception(json.optString("message")));
                        return;
                    }
                    // A missing userName or sessionId becomes "" rather than null.
                    user.userName = json.optString("userName");
                    user.token = json.optString("sessionId");
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                // Called outside the try, so an exception thrown inside onSuccess is not turned
                // into an onFailure call.
                callback.onSuccess(user);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                callback.onFailure(new Exception(message));
            }
        });
    }
}
