package c;

/** Stand-in for the app's obfuscated OkHttp 3 Response; hands on to okhttp3.Response. */
public class aa {
    final okhttp3.Response response;

    aa(okhttp3.Response response) {
        this.response = response;
    }

    /** code */
    public int b() {
        return response.code();
    }

    /** headers */
    public r d() {
        return new r(response.headers());
    }

    /** body */
    public ab e() {
        return new ab(response.body());
    }
}
