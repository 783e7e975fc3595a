package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and readers in finally blocks; a null is skipped and a failure to close is
 * ignored.
 */
public class IoCloser {

    private IoCloser() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
