// Stand-in for the phone-optimizer SDK (com.daldato.optimizer; these of its classes are imported under these names), which no registry serves: its engine is off, so nothing starts.
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.priravan.market.clean.MarketCleanManager;

import java.io.File;

/** The engine's timed cleans: the apps' caches, and the gallery's thumbnails. */
public class CacheCleaner {
    public static void cleanAppCache(Context context) {
        MarketCleanManager.getInstance(context).removeAllAppCache();
    }

    public static void cleanThumbnails(Context context) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails").listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
