package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Clears the caches of the older Go screens (the settings screen calls it its cache cleaner):
 * load() deletes the files of their data cache, the lists kept from the last visit.
 */
public class HistoryLoader {
    private final File dir;

    public HistoryLoader(Context context) {
        dir = DataCache.dir(context);
    }

    public void load() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }
}
