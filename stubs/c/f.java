package c;

import java.io.IOException;

/** Stand-in for the app's obfuscated OkHttp 3 Callback (see e). */
public interface f {
    /** onFailure */
    void a(e call, IOException ex);

    /** onResponse */
    void a(e call, aa response) throws IOException;
}
