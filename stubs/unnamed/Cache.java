// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: the response cache.
package unnamed;

import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/** A response cache of at most maxSize bytes in the folder, kept by the platform's HttpResponseCache. */
public class Cache {
    private final File directory;
    private final long maxSize;

    public Cache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    void install() {
        if (HttpResponseCache.getInstalled() != null) {
            return;
        }
        try {
            HttpResponseCache.install(new File(directory, "http"), maxSize);
        } catch (IOException e) {
            Log.w("Cache", "no response cache", e);
        }
    }
}
