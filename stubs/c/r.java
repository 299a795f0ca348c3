package c;

/** Stand-in for the app's obfuscated OkHttp 3 Headers; holds an okhttp3.Headers. */
public class r {
    final okhttp3.Headers headers;

    r(okhttp3.Headers headers) {
        this.headers = headers;
    }
}
