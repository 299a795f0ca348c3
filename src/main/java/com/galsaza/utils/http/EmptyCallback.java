package com.galsaza.utils.http;

/**
 * A no-op callback that ignores both success and failure results.
 */
public class EmptyCallback extends HttpClient2.Callback {
    @Override
    public void onSuccess(Object o) {

    }

    @Override
    public void onFailure(Exception e) {

    }
}
