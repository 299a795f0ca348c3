package c;

import java.io.IOException;

/** Stand-in for the app's obfuscated OkHttp 3 Call; hands on to okhttp3.Call. */
public class e {
    final okhttp3.Call call;

    e(okhttp3.Call call) {
        this.call = call;
    }

    /** enqueue */
    public void a(final f callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException ex) {
                callback.a(e.this, ex);
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
                try (okhttp3.Response r = response) {
                    callback.a(e.this, new aa(r));
                }
            }
        });
    }
}
