package com.galsaza.service.callback;

import java.util.Map;

/**
 * The reply of a speaker action: its output arguments by name, or what went wrong.
 */
public interface ServiceCallback {

    void onSuccess(Map result);

    void onFailure(Throwable error);
}
