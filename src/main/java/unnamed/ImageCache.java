package unnamed;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * The images the older Go screens hold (the screenshots), by address; releaseAll() lets them all
 * go when memory is low.
 */
public class ImageCache {
    private static final Map<String, Drawable> CACHE = new HashMap<String, Drawable>();

    public static Drawable get(String url) {
        synchronized (CACHE) {
            return CACHE.get(url);
        }
    }

    /** The cache as an object, for the screens that ask it for an image by number. */
    public static ImageCache get(android.content.Context context) {
        return new ImageCache();
    }

    /** The image kept under the number; the flag (also from memory) is the only way this cache has. */
    public Drawable getImage(int key, boolean fromMemory) {
        return get(String.valueOf(key));
    }

    public static void put(String url, Drawable image) {
        synchronized (CACHE) {
            CACHE.put(url, image);
        }
    }

    public static void releaseAll() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }
}
