package unnamed;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Bitmaps the older Go screens keep by address; releaseAll() lets them all go when memory is low. */
public class ImageCache {
    private static final Map<String, Bitmap> CACHE = new HashMap<String, Bitmap>();

    public static void releaseAll() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }
}
