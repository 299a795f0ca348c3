package c;

/** Stand-in for the app's obfuscated OkHttp 3 Request; hands on to okhttp3.Request. */
public class y {
    final okhttp3.Request request;

    y(okhttp3.Request request) {
        this.request = request;
    }

    /** Request.Builder */
    public static class a_2 {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        /** url */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /** addHeader */
        public a_2 b(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** get */
        public a_2 a() {
            builder.get();
            return this;
        }

        /** post */
        public a_2 a(z body) {
            builder.post(body.body);
            return this;
        }

        /** put */
        public a_2 c(z body) {
            builder.put(body.body);
            return this;
        }

        /** delete */
        public a_2 c() {
            builder.delete();
            return this;
        }

        /** build */
        public y b() {
            return new y(builder.build());
        }
    }
}
