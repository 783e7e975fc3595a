package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's memory cache of loaded objects (the guide's page images among them), kept
 * until a screen that filled it clears it.
 */
public class CacheManager {
    private static CacheManager instance;

    private final Map<Object, Object> entries = new HashMap<Object, Object>();

    private CacheManager() {
    }

    public static synchronized CacheManager get(Context context) {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public synchronized Object find(Object key) {
        return entries.get(key);
    }

    public synchronized void put(Object key, Object value) {
        entries.put(key, value);
    }

    public synchronized void clear() {
        entries.clear();
    }
}
