/*
 * Builds a new list on every call holding three request headers, with Accept-Language taken from
 * LanguageUtils at call time, ready to pass to HttpClient2.
 */
package com.galsaza.utils.http;

import com.galsaza.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultHeaders {
    public static List<HttpClient2.Param> getDefaultHeaders() {
        List<HttpClient2.Param> param = new ArrayList<>();

        param.add(new HttpClient2.Param("http.protocol.allow-circular-redirects", Boolean.FALSE.toString()));
        param.add(new HttpClient2.Param("Accept", "application/json"));
        param.add(new HttpClient2.Param("Accept-Language", LanguageUtils.getLanguage()));
        return param;
    }
}
