package c;

/** Stand-in for the app's obfuscated OkHttp 3 MediaType; hands on to okhttp3.MediaType. */
public final class u {
    final okhttp3.MediaType type;

    u(okhttp3.MediaType type) {
        this.type = type;
    }

    /** MediaType.parse */
    public static u a(String s) {
        okhttp3.MediaType t = okhttp3.MediaType.parse(s);
        return t == null ? null : new u(t);
    }
}
