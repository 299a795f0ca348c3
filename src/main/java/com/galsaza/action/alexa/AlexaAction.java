package com.galsaza.action.alexa;

import com.galsaza.model.DeviceInfo;
import com.galsaza.model.alexa.AlexaResult;
import com.galsaza.view.pagesmsccontent.dueros.auth.DuerosAuth;
import com.galsaza.view.pagesmsccontent.dueros.model.AccessTokenInfo;

/**
 * Alexa account queries on a speaker. The account state is the speaker's GetUserInfo answer, as
 * DuerosAuth.fetchUserInfo reads it.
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
}
