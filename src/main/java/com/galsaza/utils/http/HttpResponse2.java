package com.galsaza.utils.http;

import okhttp3.Headers;

/**
 * Holds the result copied from a response; until it is filled in, headers is null and code is 200.
 */
public class HttpResponse2 {
    public String body = new String("");
    public Headers headers = null;
    public int code = 200;
}
