/*
 * Sends HTTP requests asynchronously through one shared OkHttp client and hands the results to
 * callbacks on the Android main thread. Each public static method gets the lazily created
 * singleton and passes its arguments to a private enqueue method. That method builds a Request
 * with one of the build helpers, enqueues it, and on completion copies the body, headers and
 * status code into an HttpResponse2. Results reach the caller's Callback only through
 * notifySuccess and notifyFailure, which post to the main-looper Handler. Any status code counts
 * as success; only transport errors and body-read errors become failures.
 */
package com.galsaza.utils.http;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClient2 {

    /**
     * Created on first use by getInstance and never reset, so all calls share one OkHttpClient and
     * its connection pool.
     */
    private static HttpClient2 instance;

    /**
     * Content type for PUT string bodies in buildPutBodyRequest; it is public and shared.
     */
    public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Content type for file bodies built in buildPutFileRequest.
     */
    private static final MediaType octetStreamType = MediaType.parse("application/octet-stream");

    private OkHttpClient client;

    /**
     * Bound to the main looper, so every Runnable posted by notifySuccess and notifyFailure runs
     * on the UI thread, while OkHttp runs its own callbacks on background dispatcher threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private HttpClient2() {
        // A read may wait up to 30 s, a write up to 10 s and a connect up to 15 s; a timeout
        // arrives as an IOException in onFailure and so reaches Callback.onFailure.
        client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized so that two threads calling a static method at the same time cannot both see
     * null and create two clients.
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

    /**
     * p is the header list, not query or form data; buildRequest adds each entry with addHeader.
     */
    public static void getWithHeaders(List<Param> p, String url, Callback callback) {
        getInstance().enqueueGetWithHeaders(p, url, callback);
    }

    /**
     * Arguments are passed on reordered as url, callback, headers; p is the header list.
     */
    public static void getNoCacheWithHeaders(List<Param> p,String url, Callback callback) {
        getInstance().enqueueGetNoCacheWithHeaders(url, callback, p);
    }

    /**
     * Sends a DELETE with headers and no body; see enqueueDeleteWithHeaders for the rule on h.
     */
    public static void deleteWithHeaders(List<Param> p, String url, Callback callback) {
        getInstance().enqueueDeleteWithHeaders(url, callback, p);
    }

    public static void getNoCache(String url, Callback callback) {
        getInstance().enqueueGetNoCache(url, callback);
    }

    /**
     * p becomes the url-encoded form body of a POST; no extra headers are added.
     */
    public static void postForm(String url, Callback callback, List<Param> p) {
        getInstance().enqueuePostForm(url, callback, p);
    }

    /**
     * h holds the request headers and p the form fields of a POST.
     */
    public static void postFormWithHeaders(String url, Callback callback, List<Param> h, List<Param> p) {
        getInstance().enqueuePostFormWithHeaders(url, callback, h, p);
    }

    /**
     * body is sent unchanged in a POST; buildPostBodyRequest decides its content type.
     */
    public static void postBody(String url, Callback callback, List<Param> h, String body) {
        getInstance().enqueuePostBody(url, callback, h, body);
    }

    /**
     * The file is sent with PUT, as an application/octet-stream body built by buildPutFileRequest.
     */
    public static void uploadFile(String url, Callback callback, List<Param> h, File file) {
        getInstance().enqueueUploadFile(url, callback, h, file);
    }

    /**
     * body is sent with PUT and typed as JSON through jsonType.
     */
    public static void putBody(String url, Callback callback, List<Param> h, String body) {
        getInstance().enqueuePutBody(url, callback, h, body);
    }

    /**
     * h holds the headers and p the form fields of a PUT.
     */
    public static void putForm(String url, Callback callback, List<Param> h, List<Param> p) {
        getInstance().enqueuePutForm(url, callback, h, p);
    }

    private void enqueueGetWithHeaders(List<Param> p, String url, final Callback callback) {

        Request request = buildRequest(url, p);
        if (request != null) {
            Call call = client.newCall(request);
            if (call != null) {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only reading the body can throw here; that IOException is reported as a
                        // failure, and the return stops a second, success notification for the
                        // same call.
                        HttpResponse2 httpResponse = new HttpResponse2();
                        try {
                            // string() reads the whole body into memory and closes it, so the body
                            // can be read only once per response.
                            httpResponse.body = response.body().string();
                        } catch (IOException e) {
                            notifyFailure(callback, e);
                            return;
                        }
                        httpResponse.headers = response.headers();
                        httpResponse.code = response.code();

                        // Success is reported for any status code, including 4xx and 5xx, so
                        // callers must inspect code on the HttpResponse2 themselves.
                        notifySuccess(callback, httpResponse);
                    }
                });
            }
        }
    }

    private void enqueueGet(String url, final Callback callback) {

        // A builder with no method set produces a GET without custom headers.
        Request request = new Request.Builder().url(url).build();
        if (request != null) {
            Call call = client.newCall(request);
            if (call != null) {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        HttpResponse2 httpResponse = new HttpResponse2();
                        try {
                            httpResponse.body = response.body().string();
                        } catch (IOException e) {
                            notifyFailure(callback, e);
                            return;
                        }
                        httpResponse.headers = response.headers();
                        httpResponse.code = response.code();

                        notifySuccess(callback, httpResponse);
                    }
                });
            }
        }
    }

    private void enqueuePostForm(String url, final Callback callback, List<Param> p) {

        Request request = buildFormRequest(url, p);
        if (request != null) {
            Call call = client.newCall(request);
            if (call != null) {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Unlike the GET variants, the whole copy is inside a catch for Exception,
                        // so any exception while reading the body or headers becomes onFailure and
                        // does not escape into OkHttp's thread.
                        try {
                            HttpResponse2 httpResponse = new HttpResponse2();
                            httpResponse.body = response.body().string();
                            httpResponse.headers = response.headers();
                            httpResponse.code = response.code();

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

        // Headers from h are added before the form fields from p are encoded into the POST body.
        Request request = buildFormRequestWithHeaders(url,h, p);
        if (request != null) {
            Call call = client.newCall(request);
            if (call != null) {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            HttpResponse2 httpResponse = new HttpResponse2();
                            httpResponse.body = response.body().string();
                            httpResponse.headers = response.headers();
                            httpResponse.code = response.code();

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

        // The body string and its content type come from buildPostBodyRequest.
        Request request = buildPostBodyRequest(url, h, body);
        if (request != null) {
            Call call = client.newCall(request);
            if (call != null) {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            HttpResponse2 httpResponse = new HttpResponse2();
                            httpResponse.body = response.body().string();
                            httpResponse.headers = response.headers();
                            httpResponse.code = response.code();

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

        // Built by buildPutFileRequest, so the upload goes out as a PUT and the file is streamed
        // while the request is written.
        Request request = buildPutFileRequest(url, h, file);
        if (request != null) {
            Call call = client.newCall(request);
            if (call != null) {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            HttpResponse2 httpResponse = new HttpResponse2();
                            httpResponse.body = response.body().string();
                            httpResponse.headers = response.headers();
                            httpResponse.code = response.code();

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

        // The same as enqueueGet except for the extra get() call on the builder.
        Request request = new Request.Builder().url(url).get().build();
        if (request != null) {
            Call call = client.newCall(request);
            if (call != null) {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        HttpResponse2 httpResponse = new HttpResponse2();
                        try {
                            httpResponse.body = response.body().string();
                        } catch (IOException e) {
                            notifyFailure(callback, e);
                            return;
                        }
                        httpResponse.headers = response.headers();
                        httpResponse.code = response.code();

                        notifySuccess(callback, httpResponse);
                    }
                });
            }
        }
    }


    private void enqueueGetNoCacheWithHeaders(String url, final Callback callback, List<Param> h) {

        // Headers in h are added first; the GET itself comes from buildNoCacheRequest.
        Request request = buildNoCacheRequest(url, h);
        if (request != null) {
            Call call = client.newCall(request);
            if (call != null) {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        HttpResponse2 httpResponse = new HttpResponse2();
                        try {
                            httpResponse.body = response.body().string();
                        } catch (IOException e) {
                            notifyFailure(callback, e);
                            return;
                        }
                        httpResponse.headers = response.headers();
                        httpResponse.code = response.code();

                        notifySuccess(callback, httpResponse);
                    }
                });
            }
        }
    }

    private void enqueueDeleteWithHeaders(String url, final Callback callback, List<Param> h) {
        // Builds its request inline rather than through a build helper: headers from h first, then
        // the url and a body-less DELETE.
        Request.Builder builder = new Request.Builder();
        // h is iterated without a null check, so callers must pass a list, which may be empty.
        for (Param param : h) {
            builder.addHeader(param.name, param.value);
        }
        client.newCall(builder.url(url).delete().build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpResponse2 httpResponse = new HttpResponse2();
                try {
                    httpResponse.body = response.body().string();
                } catch (IOException e) {
                    notifyFailure(callback, e);
                    return;
                }
                httpResponse.headers = response.headers();
                httpResponse.code = response.code();

                notifySuccess(callback, httpResponse);
            }
        });
    }

    private void enqueuePutForm(String url, final Callback callback, List<Param> h, List<Param> p) {

        // Same header and form handling as the POST form variant, but buildPutFormRequest sends it
        // with PUT.
        Request request = buildPutFormRequest(url, h, p);
        if (request != null) {
            Call call = client.newCall(request);
            if (call != null) {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            HttpResponse2 httpResponse = new HttpResponse2();
                            httpResponse.body = response.body().string();
                            httpResponse.headers = response.headers();
                            httpResponse.code = response.code();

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

        // The body is typed with jsonType by buildPutBodyRequest before it is sent with PUT.
        Request request = buildPutBodyRequest(url, h, body);
        if (request != null) {
            Call call = client.newCall(request);
            if (call != null) {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            HttpResponse2 httpResponse = new HttpResponse2();
                            httpResponse.body = response.body().string();
                            httpResponse.headers = response.headers();
                            httpResponse.code = response.code();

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
     * Posting to the handler moves the callback onto the main thread; the null check runs there,
     * so a null callback makes the request fire-and-forget.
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
     * o is an HttpResponse2 at every call site in this class; the raw Callback type passes it to
     * onSuccess without a type check.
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
     * HttpClient2 uses this type raw, so T is not enforced: onSuccess receives an HttpResponse2,
     * and onFailure receives an IOException from OkHttp or any Exception caught in the POST and
     * PUT handlers.
     */
    public static abstract class Callback<T> {
        public abstract void onSuccess(T t);

        public abstract void onFailure(Exception e);
    }

    private Request buildNoCacheRequest(String url, List<Param> h) {
        Request.Builder builder = new Request.Builder();
        if (h != null) {
            for (Param param : h) {
                // addHeader appends rather than replaces, so a name that appears twice in h is
                // sent twice.
                builder.addHeader(param.name, param.value);
            }
        }

        // Differs from buildRequest only by the extra get() call before build().
        Request request = builder.url(url).get().build();
        return request;
    }

    private Request buildRequest(String url, List<Param> h) {
        Request.Builder builder = new Request.Builder();
        // A null header list is allowed and simply adds no headers.
        if (h != null) {
            for (Param param : h) {
                builder.addHeader(param.name, param.value);
            }
        }

        Request request = builder.url(url).build();
        return request;
    }

    /**
     * Each Param becomes one url-encoded field, in list order; a null or empty p gives an empty
     * form body, and the POST is still sent.
     */
    private Request buildFormRequest(String url, List<Param> p) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (p != null) {
            for (Param param : p) {
                formBuilder.add(param.name, param.value);
            }
        }
        FormBody formBody = formBuilder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        return request;
    }

    /**
     * Combines the header loop of buildRequest with the form encoding of buildFormRequest.
     */
    private Request buildFormRequestWithHeaders(String url, List<Param> h, List<Param> p) {
        Request.Builder builder = new Request.Builder();
        if (h != null) {
            for (Param param : h) {
                builder.addHeader(param.name, param.value);
            }
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (p != null) {
            for (Param param : p) {
                formBuilder.add(param.name, param.value);
            }
        }
        FormBody formBody = formBuilder.build();
        Request request = builder.url(url).post(formBody).build();
        return request;
    }

    private Request buildPostBodyRequest(String url, List<Param> h, String body) {
        Request.Builder builder = new Request.Builder();
        if (h != null) {
            for (Param param : h) {
                builder.addHeader(param.name, param.value);
            }
        }
        // With a null media type the string is encoded as UTF-8 and the body declares no
        // Content-Type, so only a header in h can state one.
        RequestBody requestBody = RequestBody.create(null, body);
        Request request = builder.url(url).post(requestBody).build();
        return request;
    }

    private Request buildPutFormRequest(String url, List<Param> h, List<Param> p) {
        Request.Builder builder = new Request.Builder();
        if (h != null) {
            for (Param param : h) {
                builder.addHeader(param.name, param.value);
            }
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (p != null) {
            for (Param param : p) {
                formBuilder.add(param.name, param.value);
            }
        }
        FormBody formBody = formBuilder.build();
        // Differs from buildFormRequestWithHeaders only in passing the body to put instead of post.
        Request request = builder.url(url).put(formBody).build();
        return request;
    }

    private Request buildPutFileRequest(String url, List<Param> h, File file) {
        Request.Builder builder = new Request.Builder();
        if (h != null) {
            for (Param param : h) {
                builder.addHeader(param.name, param.value);
            }
        }
        // The file is only referenced here; OkHttp reads it when the request is written, so a
        // missing or unreadable file shows up as an IOException through onFailure.
        RequestBody fileBody = RequestBody.create(octetStreamType, file);
        Request request = builder.url(url).put(fileBody).build();
        return request;
    }

    private Request buildPutBodyRequest(String url, List<Param> h, String body) {
        Request.Builder builder = new Request.Builder();
        if (h != null) {
            for (Param param : h) {
                builder.addHeader(param.name, param.value);
            }
        }
        // jsonType carries charset=utf-8, so the string is encoded as UTF-8.
        RequestBody requestBody = RequestBody.create(jsonType, body);
        Request request = builder.url(url).put(requestBody).build();
        return request;
    }

    /**
     * Name/value pair used for both headers and form fields; its fields are package-private, so
     * only this package can read or set them.
     */
    public static class Param{
        String name;
        String value;

        /**
         * Leaves name and value null until code in this package assigns them.
         */
        public Param() {
        }

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

}
