package c;

import java.io.IOException;

/** Stand-in for the app's obfuscated OkHttp 3 ResponseBody; hands on to okhttp3.ResponseBody. */
public class ab {
    final okhttp3.ResponseBody body;

    ab(okhttp3.ResponseBody body) {
        this.body = body;
    }

    /** string */
    public String d() throws IOException {
        return body.string();
    }
}
