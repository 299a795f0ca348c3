package c;

import java.io.File;

/** Stand-in for the app's obfuscated OkHttp 3 RequestBody; hands on to okhttp3.RequestBody. */
public class z {
    final okhttp3.RequestBody body;

    z(okhttp3.RequestBody body) {
        this.body = body;
    }

    /** RequestBody.create(MediaType, String) */
    public static z a(u type, String content) {
        return new z(okhttp3.RequestBody.create(type == null ? null : type.type, content));
    }

    /** RequestBody.create(MediaType, File) */
    public static z a(u type, File file) {
        return new z(okhttp3.RequestBody.create(type == null ? null : type.type, file));
    }
}
