/*
 * Static pass-through to JsonConfigCache: typed string and long lookups by config type, section
 * and key, with a caller default.
 */
package unnamed;

import java.util.Random;

public class SectionConfig {
    private static final Random random = new Random();

    public static String getString(int type, String section, String key, String defaultValue) {
        return JsonConfigCache.getString(type, section, key, defaultValue);
    }

    public static long getLong(int type, String section, String key, long defaultValue) {
        return JsonConfigCache.getLong(type, section, key, defaultValue);
    }
}
