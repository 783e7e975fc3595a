package unnamed;

import android.content.Context;

import com.priravan.plugin.loader.PluginManager;

import java.lang.reflect.Method;

/**
 * Other name of the plug-in loader {@link PluginManager}: calls a method of a loaded plug-in's
 * entry object by reflection.
 */
public class PluginProxy {

    private static PluginProxy sInstance;

    private final PluginManager mManager;

    private PluginProxy(Context context) {
        mManager = PluginManager.getInstance(context);
    }

    public static synchronized PluginProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginProxy(context);
        }
        return sInstance;
    }

    /** The method's result, or null when the plug-in is not loaded, lacks the method or throws. */
    public Object invokeMethod(String pkgName, String methodName, Class<?>[] types, Object[] args) {
        Class<?> cls = mManager.getPluginLoaderClass(pkgName);
        if (cls == null) {
            return null;
        }
        try {
            Method method = cls.getMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(mManager.getPluginInstance(pkgName), args);
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }
}
