package c;

import java.util.concurrent.TimeUnit;

/** Stand-in for the app's obfuscated OkHttp 3 OkHttpClient; hands on to okhttp3.OkHttpClient. */
public class v {
    final okhttp3.OkHttpClient client;

    v(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    /** newCall */
    public e a(y request) {
        return new e(client.newCall(request.request));
    }

    /** OkHttpClient.Builder */
    public static class a_2 {
        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        /** connectTimeout */
        public a_2 a(long t, TimeUnit unit) {
            builder.connectTimeout(t, unit);
            return this;
        }

        /** readTimeout */
        public a_2 b(long t, TimeUnit unit) {
            builder.readTimeout(t, unit);
            return this;
        }

        /** writeTimeout */
        public a_2 c(long t, TimeUnit unit) {
            builder.writeTimeout(t, unit);
            return this;
        }

        /** build */
        public v a() {
            return new v(builder.build());
        }
    }
}
