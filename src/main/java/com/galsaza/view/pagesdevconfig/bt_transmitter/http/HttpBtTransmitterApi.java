/*
 * Sends Bluetooth-transmitter commands to a device's HTTP API and turns each reply into a
 * callback. Every public method builds one URL from deviceInfo.ip and a command, sometimes with a
 * port, MAC or count after a colon. It passes that URL to HttpClient2.get along with an anonymous
 * EmptyCallback that decides the outcome. Query methods parse the response body through
 * BtResponseParser and report through a typed callback method, while action methods ignore the
 * body and report a BtResult marked OK. Every failure path ends in onError with a BtResult marked
 * FAILED, and no fields are held, so calls share no state.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.http;

import com.galsaza.model.DeviceInfo;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDevice;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDiscoveryResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtServerConfig;
import com.galsaza.view.pagesdevconfig.bt_transmitter.parser.BtResponseParser;

import java.util.List;

/**
 * Each call is a single HTTP GET to httpapi.asp on the host in deviceInfo.ip, with the command
 * in the query string. A null callback is allowed: every outcome checks for it before reporting.
 */
public class HttpBtTransmitterApi implements BtTransmitterApi {
    @Override
    public void getBtStatus(final DeviceInfo deviceInfo, BtDevice btDevice, final BtResultCallback callback) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=getbtstatus", deviceInfo.ip), new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                // A null response is routed into this callback's own onFailure, so the caller gets
                // onError with a FAILED result instead of a parse of nothing.
                if (o == null) {
                    onFailure(new Exception("error"));
                } else {
                    // The cast assumes HttpClient2 always delivers an HttpResponse2; any other
                    // type throws ClassCastException inside onSuccess and never reaches onError.
                    HttpResponse2 entity = (HttpResponse2) o;
                    if (entity == null) {
                        onFailure(new Exception("error"));
                    } else {
                        // Interpreting the raw body is left entirely to BtResponseParser; whatever
                        // it returns, including null for an unreadable body, is handed to
                        // onServerConfig unchanged.
                        BtServerConfig config = BtResponseParser.parseServerConfig(entity.body);
                        if (callback != null) {
                            callback.onServerConfig(config);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                BtResult res = new BtResult();
                res.status = "FAILED";
                // url is set to the command's format pattern with the %s still in it, not the
                // address actually requested, so it identifies which command failed but not which
                // host.
                res.url = "http://%s/httpapi.asp?command=getbtstatus";
                if (callback != null) {
                    callback.onError(res, error);
                }
            }
        });
    }

    @Override
    public void getBtHistory(final DeviceInfo deviceInfo, BtDevice btDevice, final BtResultCallback callback) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=getbthistory", deviceInfo.ip), new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    onFailure(new Exception("error"));
                } else {
                    HttpResponse2 entity = (HttpResponse2) o;
                    if (entity == null) {
                        onFailure(new Exception("error"));
                    } else {
                        // The parsed list is passed to onHistory exactly as the parser returns it,
                        // without copying, filtering or a null check.
                        List<BtDevice> ls = BtResponseParser.parseHistory(entity.body);
                        if (callback != null) {
                            callback.onHistory(ls);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                BtResult res = new BtResult();
                res.status = "FAILED";
                res.url = "http://%s/httpapi.asp?command=getbthistory";
                if (callback != null) {
                    callback.onError(res, error);
                }
            }
        });
    }

    @Override
    public void startBtServer(DeviceInfo deviceInfo, BtServerConfig config, final BtResultCallback callback) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=startbtserver:%d", deviceInfo.ip, config.port), new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                // The response object is not inspected at all, so any completed request reports OK
                // whatever the body contains; only the HTTP layer's own failure path yields
                // FAILED.
                BtResult res = new BtResult();
                res.status = "OK";
                res.url = "http://%s/httpapi.asp?command=startbtserver:%d";
                if (callback != null) {
                    callback.onResult(res);
                }
            }

            @Override
            public void onFailure(Exception error) {
                BtResult res = new BtResult();
                res.status = "FAILED";
                res.url = "http://%s/httpapi.asp?command=startbtserver:%d";
                if (callback != null) {
                    callback.onError(res, error);
                }
            }
        });
    }

    @Override
    public void stopBtServer(DeviceInfo deviceInfo, BtServerConfig config, final BtResultCallback callback) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=stopbtserver:%d", deviceInfo.ip, config.port), new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                BtResult res = new BtResult();
                res.status = "OK";
                res.url = "http://%s/httpapi.asp?command=stopbtserver:%d";
                if (callback != null) {
                    callback.onResult(res);
                }
            }

            @Override
            public void onFailure(Exception error) {
                BtResult res = new BtResult();
                res.status = "FAILED";
                res.url = "http://%s/httpapi.asp?command=stopbtserver:%d";
                if (callback != null) {
                    callback.onError(res, error);
                }
            }
        });
    }

    @Override
    public void deleteBtHistory(DeviceInfo deviceInfo, BtDevice btDevice, final BtResultCallback callback) {
        // String.format inserts the MAC as given, with no URL encoding, so its separators travel
        // raw in the query string after the colon.
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=delbthistory:%s", deviceInfo.ip, btDevice.mac), new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                BtResult res = new BtResult();
                res.status = "OK";
                res.url = "http://%s/httpapi.asp?command=delbthistory:%s";
                if (callback != null) {
                    callback.onResult(res);
                }
            }

            @Override
            public void onFailure(Exception error) {
                BtResult res = new BtResult();
                res.status = "FAILED";
                res.url = "http://%s/httpapi.asp?command=delbthistory:%s";
                if (callback != null) {
                    callback.onError(res, error);
                }
            }
        });
    }

    @Override
    public void startBtDiscovery(DeviceInfo deviceInfo, BtDevice btDevice, final BtResultCallback callback) {
        // The number after the colon is fixed at 3 and btDevice is ignored, so every discovery
        // request for the same host is identical.
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=startbtdiscovery:%d", deviceInfo.ip, 3), new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                BtResult res = new BtResult();
                res.status = "OK";
                res.url = "http://%s/httpapi.asp?command=startbtdiscovery:%d";
                if (callback != null) {
                    callback.onResult(res);
                }
            }

            @Override
            public void onFailure(Exception error) {
                BtResult res = new BtResult();
                res.status = "FAILED";
                res.url = "http://%s/httpapi.asp?command=startbtdiscovery:%d";
                if (callback != null) {
                    callback.onError(res, error);
                }
            }
        });
    }

    @Override
    public void getBtDiscoveryResult(final DeviceInfo deviceInfo, BtDevice btDevice, final BtResultCallback callback) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=getbtdiscoveryresult", deviceInfo.ip), new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    onFailure(new Exception("error"));
                } else {
                    HttpResponse2 entity = (HttpResponse2) o;
                    if (entity == null) {
                        onFailure(new Exception("error"));
                    } else {
                        // The parsed discovery result goes straight to onDiscoveryResult; this res
                        // is a BtDiscoveryResult, not the BtResult used on the failure path below.
                        BtDiscoveryResult res = BtResponseParser.parseDiscoveryResult(entity.body);
                        if (callback != null) {
                            callback.onDiscoveryResult(res);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                BtResult res = new BtResult();
                res.status = "FAILED";
                res.url = "http://%s/httpapi.asp?command=getbtdiscoveryresult";
                if (callback != null) {
                    callback.onError(res, error);
                }
            }
        });
    }

    @Override
    public void clearBtDiscoveryResult(DeviceInfo deviceInfo, BtDevice btDevice, final BtResultCallback callback) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=clearbtdiscoveryresult", deviceInfo.ip), new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                BtResult res = new BtResult();
                res.status = "OK";
                res.url = "http://%s/httpapi.asp?command=clearbtdiscoveryresult";
                if (callback != null) {
                    callback.onResult(res);
                }
            }

            @Override
            public void onFailure(Exception error) {
                BtResult res = new BtResult();
                res.status = "FAILED";
                res.url = "http://%s/httpapi.asp?command=clearbtdiscoveryresult";
                if (callback != null) {
                    callback.onError(res, error);
                }
            }
        });
    }

    @Override
    public void connectBtA2dpSink(DeviceInfo deviceInfo, BtDevice btDevice, final BtResultCallback callback) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=connectbta2dpsynk:%s", deviceInfo.ip, btDevice.mac), new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                // As with the other actions, success means only that the HTTP request completed,
                // not that the device has confirmed the connection.
                BtResult res = new BtResult();
                res.status = "OK";
                res.url = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";
                if (callback != null) {
                    callback.onResult(res);
                }
            }

            @Override
            public void onFailure(Exception error) {
                BtResult res = new BtResult();
                res.status = "FAILED";
                res.url = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";
                if (callback != null) {
                    callback.onError(res, error);
                }
            }
        });
    }

    @Override
    public void disconnectBtA2dpSink(DeviceInfo deviceInfo, BtDevice btDevice, final BtResultCallback callback) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s", deviceInfo.ip, btDevice.mac), new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                BtResult res = new BtResult();
                res.status = "OK";
                res.url = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";
                if (callback != null) {
                    callback.onResult(res);
                }
            }

            @Override
            public void onFailure(Exception error) {
                BtResult res = new BtResult();
                res.status = "FAILED";
                res.url = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";
                if (callback != null) {
                    callback.onError(res, error);
                }
            }
        });
    }

    @Override
    public void getBtPairStatus(final DeviceInfo deviceInfo, BtDevice btDevice, final BtResultCallback callback) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=getbtpairstatus", deviceInfo.ip), new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    onFailure(new Exception("error"));
                } else {
                    HttpResponse2 entity = (HttpResponse2) o;
                    if (entity == null) {
                        onFailure(new Exception("error"));
                    } else {
                        // BtResponseParser.parsePairStatus turns the body into a BtPairStatus,
                        // which onPairStatus receives without further checks.
                        BtPairStatus res = BtResponseParser.parsePairStatus(entity.body);
                        if (callback != null) {
                            callback.onPairStatus(res);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                BtResult res = new BtResult();
                res.status = "FAILED";
                // The FAILED result carries only the command pattern and the exception; no partial
                // body or parsed status is passed on, even when the failure came from the null
                // checks in onSuccess.
                res.url = "http://%s/httpapi.asp?command=getbtpairstatus";
                if (callback != null) {
                    callback.onError(res, error);
                }
            }
        });
    }
}
