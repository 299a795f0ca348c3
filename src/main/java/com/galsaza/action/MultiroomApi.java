/*
 * Wraps three speaker queries (status, slave list, debug info) and the ungroup command as GET
 * requests to /httpapi.asp on a given IP, all as static methods. For the queries, a response
 * reaches the caller's Callback as raw body text. A null response or a transport failure is only
 * logged, and the caller is never told. ungroup instead hands the caller's EmptyCallback straight
 * to HttpClient2.
 */
package com.galsaza.action;

import com.galsaza.action.log.printer.Logger;
import com.galsaza.model.DeviceInfo;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

public class MultiroomApi {

    /** Hears the speaker's reply (DeviceStatusPoller). */
    public interface Callback {
        /**
         * Receives the response body as it came, unparsed.
         */
        void onSuccess(String content);
    }

    public static void getStatus(final String ip, final Callback cb) {
        Logger.log("MUZO-UI", ip + " getStatusEx " + ip);
        String url = "http://" + ip + "/httpapi.asp?command=getStatusEx";
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                // A null result is routed to this callback's own onFailure, so it is logged like a
                // network error and cb is not called.
                if (object == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // Assumes HttpClient2 delivers an HttpResponse2; any other type would throw
                // ClassCastException here.
                HttpResponse2 rsp2 = (HttpResponse2) object;
                if (rsp2 == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                Logger.log("MUZO-UI", ip + " getStatusEx onSuccess-content: " + rsp2.body);
                cb.onSuccess(rsp2.body);

            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                // Failure ends here after logging, so a caller waiting on cb gets no signal at
                // all.
                Logger.log("MUZO-UI", ip + " getStatusEx onFailure" + error);

            }

        });
    }

    //get the slave list of one device
    public static void getSlaveList(final String ip, final Callback cb) {
        // Same flow as getStatus, with the multiroom:getSlaveList command; the slave list body is
        // passed on unparsed.
        Logger.log("MUZO-UI", ip + " getSlaveList " + ip);
        String url = "http://" + ip + "/httpapi.asp?command=multiroom:getSlaveList";
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if (object == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 rsp2 = (HttpResponse2) object;
                if (rsp2 == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                Logger.log("MUZO-UI",ip+ " getSlaveList onSuccess-content: "+rsp2.body);
                cb.onSuccess(rsp2.body);
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                Logger.log("MUZO-UI",ip+ " getSlaveList onFailure"+ error);

            }

        });
    }

    /**
     * Sends multiroom:Ungroup to the extender's IP. Success and failure reach cb directly, and
     * nothing is logged.
     */
    public static void ungroup(DeviceInfo extender, EmptyCallback cb) {
        String extenderIp = extender.ip;
        String extenderIp_temp = extenderIp;
        String mcmd = "";
        mcmd = "multiroom:Ungroup";
        extenderIp_temp = "http://" + extenderIp + "/httpapi.asp?command=" + mcmd;

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), extenderIp_temp, cb);

    }

    /**
     * Same flow as getStatus, with the getDebugInfo command.
     */
    public static void getDebugInfo(final String ip, final Callback cb) {
        Logger.log("MUZO-UI", ip + " getDebugInfo " + ip);
        String url = "http://" + ip + "/httpapi.asp?command=getDebugInfo";
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if (object == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 rsp2 = (HttpResponse2) object;
                if (rsp2 == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                Logger.log("MUZO-UI",ip+ " getDebugInfo onSuccess-content: "+rsp2.body);
                cb.onSuccess(rsp2.body);
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                Logger.log("MUZO-UI",ip+ " getDebugInfo onFailure"+ error);

            }
        });

    }


}
