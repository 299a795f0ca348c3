package com.galsaza.utils.http;

import android.os.Handler;
import android.os.Looper;

import c.aa;
import c.e;
import c.f;
import c.p;
import c.u;
import c.v;
import c.y;
import c.z;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A single shared client. Every public method only enqueues the request and returns at once;
 * results arrive later on the main thread.
 */
public class HttpClient2 {

    private static HttpClient2 instance;

    /**
     * Used for putBody. postBody sends its body with a null media type instead.
     */
    public static final u jsonType = u.a("application/json; charset=utf-8");

    private static final u octetStreamType = u.a("application/octet-stream");

    private v client;

    /**
     * Bound to the main looper, so callbacks always run on the UI thread, whichever thread
     * finished the request.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Built once with the values 30, 10 and 15 seconds; every request goes through this one
     * client.
     */
    private HttpClient2() {
        client = new v.a_2()
                .b(30, TimeUnit.SECONDS)
                .c(10, TimeUnit.SECONDS)
                .a(15, TimeUnit.SECONDS)
                .a();
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    private static synchronized HttpClient2 getInstance() {
        if (instance == null) {
            instance = new HttpClient2();
        }
        return instance;
    }

    public static void get(String url, Callback callback) {
        getInstance().enqueueGet(url, callback);
    }

    public static void getWithHeaders(List<Param> p, String url, Callback callback) {
        getInstance().enqueueGetWithHeaders(p, url, callback);
    }

    public static void getNoCacheWithHeaders(List<Param> p,String url, Callback callback) {
        // The argument order changes here: the instance method takes url, callback, then headers.
        getInstance().enqueueGetNoCacheWithHeaders(url, callback, p);
    }

    public static void deleteWithHeaders(List<Param> p, String url, Callback callback) {
        getInstance().enqueueDeleteWithHeaders(url, callback, p);
    }

    public static void getNoCache(String url, Callback callback) {
        getInstance().enqueueGetNoCache(url, callback);
    }

    public static void postForm(String url, Callback callback, List<Param> p) {
        getInstance().enqueuePostForm(url, callback, p);
    }

    public static void postFormWithHeaders(String url, Callback callback, List<Param> h, List<Param> p) {
        getInstance().enqueuePostFormWithHeaders(url, callback, h, p);
    }

    public static void postBody(String url, Callback callback, List<Param> h, String body) {
        getInstance().enqueuePostBody(url, callback, h, body);
    }

    /**
     * Builds its request with buildPutFileRequest.
     */
    public static void uploadFile(String url, Callback callback, List<Param> h, File file) {
        getInstance().enqueueUploadFile(url, callback, h, file);
    }

    public static void putBody(String url, Callback callback, List<Param> h, String body) {
        getInstance().enqueuePutBody(url, callback, h, body);
    }

    public static void putForm(String url, Callback callback, List<Param> h, List<Param> p) {
        getInstance().enqueuePutForm(url, callback, h, p);
    }

    private void enqueueGetWithHeaders(List<Param> p, String url, final Callback callback) {

        y request = buildRequest(url, p);
        // If the request or the call is null, the method ends silently and the callback is never
        // invoked. The same holds in every enqueue method.
        if (request != null) {
            e call = client.a(request);
            if (call != null) {
                call.a(new f() {
                    @Override
                    public void a(e call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void a(e call, aa response) throws IOException {
                        HttpResponse2 httpResponse = new HttpResponse2();
                        try {
                            httpResponse.body = response.e().d();
                        } catch (IOException e) {
                            notifyFailure(callback, e);
                            return;
                        }
                        httpResponse.headers = response.d();
                        // Any status code goes to onSuccess. Callers must check httpResponse.code
                        // themselves.
                        httpResponse.code = response.b();

                        notifySuccess(callback, httpResponse);
                    }
                });
            }
        }
    }

    private void enqueueGet(String url, final Callback callback) {

        y request = new y.a_2().a(url).b();
        if (request != null) {
            e call = client.a(request);
            if (call != null) {
                call.a(new f() {
                    @Override
                    public void a(e call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void a(e call, aa response) throws IOException {
                        HttpResponse2 httpResponse = new HttpResponse2();
                        try {
                            httpResponse.body = response.e().d();
                        } catch (IOException e) {
                            notifyFailure(callback, e);
                            return;
                        }
                        httpResponse.headers = response.d();
                        httpResponse.code = response.b();

                        notifySuccess(callback, httpResponse);
                    }
                });
            }
        }
    }

    private void enqueuePostForm(String url, final Callback callback, List<Param> p) {

        y request = buildFormRequest(url, p);
        if (request != null) {
            e call = client.a(request);
            if (call != null) {
                call.a(new f() {
                    @Override
                    public void a(e call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void a(e call, aa response) {
                        // The POST and PUT variants catch any exception while reading the response
                        // and report it through onFailure.
                        try {
                            HttpResponse2 httpResponse = new HttpResponse2();
                            httpResponse.body = response.e().d();
                            httpResponse.headers = response.d();
                            httpResponse.code = response.b();

                            notifySuccess(callback, httpResponse);
                        } catch (Exception e) {
                            notifyFailure(callback, e);
                        }
                    }
                });
            }
        }
    }

    private void enqueuePostFormWithHeaders(String url, final Callback callback, List<Param> h, List<Param> p) {

        y request = buildFormRequestWithHeaders(url,h, p);
        if (request != null) {
            e call = client.a(request);
            if (call != null) {
                call.a(new f() {
                    @Override
                    public void a(e call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void a(e call, aa response) {
                        try {
                            HttpResponse2 httpResponse = new HttpResponse2();
                            httpResponse.body = response.e().d();
                            httpResponse.headers = response.d();
                            httpResponse.code = response.b();

                            notifySuccess(callback, httpResponse);
                        } catch (Exception e) {
                            notifyFailure(callback, e);
                        }
                    }
                });
            }
        }
    }

    private void enqueuePostBody(String url, final Callback callback, List<Param> h, String body) {

        y request = buildPostBodyRequest(url, h, body);
        if (request != null) {
            e call = client.a(request);
            if (call != null) {
                call.a(new f() {
                    @Override
                    public void a(e call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void a(e call, aa response) {
                        try {
                            HttpResponse2 httpResponse = new HttpResponse2();
                            httpResponse.body = response.e().d();
                            httpResponse.headers = response.d();
                            httpResponse.code = response.b();

                            notifySuccess(callback, httpResponse);
                        } catch (Exception e) {
                            notifyFailure(callback, e);
                        }
                    }
                });
            }
        }
    }

    private void enqueueUploadFile(String url, final Callback callback, List<Param> h, File file) {

        y request = buildPutFileRequest(url, h, file);
        if (request != null) {
            e call = client.a(request);
            if (call != null) {
                call.a(new f() {
                    @Override
                    public void a(e call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void a(e call, aa response) {
                        try {
                            HttpResponse2 httpResponse = new HttpResponse2();
                            httpResponse.body = response.e().d();
                            httpResponse.headers = response.d();
                            httpResponse.code = response.b();

                            notifySuccess(callback, httpResponse);
                        } catch (Exception e) {
                            notifyFailure(callback, e);
                        }
                    }
                });
            }
        }
    }


    private void enqueueGetNoCache(String url, final Callback callback) {

        // The same as enqueueGet except for the extra a() call on the builder.
        y request = new y.a_2().a(url).a().b();
        if (request != null) {
            e call = client.a(request);
            if (call != null) {
                call.a(new f() {
                    @Override
                    public void a(e call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void a(e call, aa response) throws IOException {
                        HttpResponse2 httpResponse = new HttpResponse2();
                        try {
                            httpResponse.body = response.e().d();
                        } catch (IOException e) {
                            notifyFailure(callback, e);
                            return;
                        }
                        httpResponse.headers = response.d();
                        httpResponse.code = response.b();

                        notifySuccess(callback, httpResponse);
                    }
                });
            }
        }
    }


    private void enqueueGetNoCacheWithHeaders(String url, final Callback callback, List<Param> h) {

        y request = buildNoCacheRequest(url, h);
        if (request != null) {
            e call = client.a(request);
            if (call != null) {
                call.a(new f() {
                    @Override
                    public void a(e call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void a(e call, aa response) throws IOException {
                        HttpResponse2 httpResponse = new HttpResponse2();
                        try {
                            httpResponse.body = response.e().d();
                        } catch (IOException e) {
                            notifyFailure(callback, e);
                            return;
                        }
                        httpResponse.headers = response.d();
                        httpResponse.code = response.b();

                        notifySuccess(callback, httpResponse);
                    }
                });
            }
        }
    }

    private void enqueueDeleteWithHeaders(String url, final Callback callback, List<Param> h) {
        y.a_2 builder = new y.a_2();
        for (Param param : h) {
            builder.b(param.name, param.value);
        }
        client.a(builder.a(url).c().b()).a(new f() {
            @Override
            public void a(e call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void a(e call, aa response) throws IOException {
                HttpResponse2 httpResponse = new HttpResponse2();
                try {
                    httpResponse.body = response.e().d();
                } catch (IOException e) {
                    notifyFailure(callback, e);
                    return;
                }
                httpResponse.headers = response.d();
                httpResponse.code = response.b();

                notifySuccess(callback, httpResponse);
            }
        });
    }

    private void enqueuePutForm(String url, final Callback callback, List<Param> h, List<Param> p) {

        y request = buildPutFormRequest(url, h, p);
        if (request != null) {
            e call = client.a(request);
            if (call != null) {
                call.a(new f() {
                    @Override
                    public void a(e call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void a(e call, aa response) {
                        try {
                            HttpResponse2 httpResponse = new HttpResponse2();
                            httpResponse.body = response.e().d();
                            httpResponse.headers = response.d();
                            httpResponse.code = response.b();

                            notifySuccess(callback, httpResponse);
                        } catch (Exception e) {
                            notifyFailure(callback, e);
                        }
                    }
                });
            }
        }
    }

    private void enqueuePutBody(String url, final Callback callback, List<Param> h, String body) {

        y request = buildPutBodyRequest(url, h, body);
        if (request != null) {
            e call = client.a(request);
            if (call != null) {
                call.a(new f() {
                    @Override
                    public void a(e call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void a(e call, aa response) {
                        try {
                            HttpResponse2 httpResponse = new HttpResponse2();
                            httpResponse.body = response.e().d();
                            httpResponse.headers = response.d();
                            httpResponse.code = response.b();

                            notifySuccess(callback, httpResponse);
                        } catch (Exception e) {
                            notifyFailure(callback, e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts to the main thread. A null callback is accepted and ignored.
     */
    private void notifyFailure(final Callback callback, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * The response object is passed as Object, so the callback's T must accept HttpResponse2.
     */
    private void notifySuccess(final Callback callback, final Object o) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(o);
            }
        });
    }

    /**
     * Every request here passes an HttpResponse2 to onSuccess and either an IOException or a
     * caught Exception to onFailure.
     */
    public static abstract class Callback<T> {
        public abstract void onSuccess(T t);

        public abstract void onFailure(Exception e);
    }

    private y buildNoCacheRequest(String url, List<Param> h) {
        y.a_2 builder = new y.a_2();
        if (h != null) {
            for (Param param : h) {
                // Headers are added in list order. A null list adds no headers.
                builder.b(param.name, param.value);
            }
        }

        // Differs from buildRequest only by the extra a() call before b().
        y request = builder.a(url).a().b();
        return request;
    }

    private y buildRequest(String url, List<Param> h) {
        y.a_2 builder = new y.a_2();
        if (h != null) {
            for (Param param : h) {
                builder.b(param.name, param.value);
            }
        }

        y request = builder.a(url).b();
        return request;
    }

    private y buildFormRequest(String url, List<Param> p) {
        p.a_2 formBuilder = new p.a_2();
        // A null parameter list sends an empty form.
        if (p != null) {
            for (Param param : p) {
                formBuilder.a(param.name, param.value);
            }
        }
        p formBody = formBuilder.a();
        y request = new y.a_2().a(url).a(formBody).b();
        return request;
    }

    private y buildFormRequestWithHeaders(String url, List<Param> h, List<Param> p) {
        y.a_2 builder = new y.a_2();
        if (h != null) {
            for (Param param : h) {
                builder.b(param.name, param.value);
            }
        }
        p.a_2 formBuilder = new p.a_2();
        if (p != null) {
            for (Param param : p) {
                formBuilder.a(param.name, param.value);
            }
        }
        p formBody = formBuilder.a();
        y request = builder.a(url).a(formBody).b();
        return request;
    }

    private y buildPostBodyRequest(String url, List<Param> h, String body) {
        y.a_2 builder = new y.a_2();
        if (h != null) {
            for (Param param : h) {
                builder.b(param.name, param.value);
            }
        }
        // A null media type, unlike buildPutBodyRequest, which marks its body as JSON.
        z requestBody = z.a(null, body);
        y request = builder.a(url).a(requestBody).b();
        return request;
    }

    private y buildPutFormRequest(String url, List<Param> h, List<Param> p) {
        y.a_2 builder = new y.a_2();
        if (h != null) {
            for (Param param : h) {
                builder.b(param.name, param.value);
            }
        }
        p.a_2 formBuilder = new p.a_2();
        if (p != null) {
            for (Param param : p) {
                formBuilder.a(param.name, param.value);
            }
        }
        p formBody = formBuilder.a();
        // Differs from buildFormRequestWithHeaders only in passing the body to c instead of a.
        y request = builder.a(url).c(formBody).b();
        return request;
    }

    private y buildPutFileRequest(String url, List<Param> h, File file) {
        y.a_2 builder = new y.a_2();
        if (h != null) {
            for (Param param : h) {
                builder.b(param.name, param.value);
            }
        }
        // The file is sent with the octet-stream type.
        z fileBody = z.a(octetStreamType, file);
        y request = builder.a(url).c(fileBody).b();
        return request;
    }

    private y buildPutBodyRequest(String url, List<Param> h, String body) {
        y.a_2 builder = new y.a_2();
        if (h != null) {
            for (Param param : h) {
                builder.b(param.name, param.value);
            }
        }
        z requestBody = z.a(jsonType, body);
        y request = builder.a(url).c(requestBody).b();
        return request;
    }

    /**
     * The fields are package-private and set only through the constructor. The no-arg constructor
     * leaves name and value null, and they are passed to the builders unchanged.
     */
    public static class Param{
        String name;
        String value;

        public Param() {
        }

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

}
