/*
 * Reads Android system properties by calling the hidden SystemProperties.get(String, String)
 * through reflection. It returns the given default when the property is unset or the reflective
 * call fails.
 */
package unnamed;

import android.util.Log;

import java.lang.reflect.Method;

public class PropertyUtils {

    private static volatile Method cachedGetWithDefault;
    private static volatile Method cachedGetMethod;

    public static String get(String key) {
        return get(key, null);
    }

    public static String get(String key, String def) {
        String value = def;
        try {
            // Double-checked locking on the volatile field looks the method up once per process,
            // and later calls skip the lock.
            if (cachedGetMethod == null) {
                synchronized (PropertyUtils.class) {
                    if (cachedGetMethod == null) {
                        Class<?> clz = Class.forName("android.os.SystemProperties");
                        cachedGetMethod = clz.getDeclaredMethod("get", String.class, String.class);
                    }
                }
            }
            value = (String) cachedGetMethod.invoke(null, key, def);
        } catch (Throwable t) {
            // Any failure, including the lookup, leaves value as def, so the one-argument get
            // returns null.
            Log.e("PropertyUtils", "context", t);
        }
        return value;
    }
}
