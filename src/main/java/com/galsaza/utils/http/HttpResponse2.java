package com.galsaza.utils.http;

import c.r;

public class HttpResponse2 {
    /**
     * Until a response fills them, body is "", headers is null and code is 200.
     */
    public String body = new String("");
    public r headers = null;
    public int code = 200;
}
