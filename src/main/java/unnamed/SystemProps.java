package unnamed;

import java.lang.reflect.Method;

/** Reads a system property (android.os.SystemProperties, hidden from apps); "" when it is not set. */
public class SystemProps {

    public static String get(String key) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
