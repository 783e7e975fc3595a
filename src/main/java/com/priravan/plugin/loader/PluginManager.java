package com.priravan.plugin.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.priravan.plugin.util.LogPluginUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import dalvik.system.DexClassLoader;

/**
 * Loads plug-in APKs kept in the app's private plug-in directory and keeps one entry object of
 * each loaded plug-in, on which the market calls the plug-in's methods by reflection.
 */
public class PluginManager {
    private static PluginManager sInstance;

    private final Context mContext;
    private final File mPluginDir;
    /** Entry objects of the loaded plug-ins, by package name. */
    private final Map<String, Object> mInstances = new HashMap<String, Object>();
    /** Plug-ins whose classes are taken from the app's own class loader. */
    private final Set<String> mUseCurClassLoader = new HashSet<String>();

    private PluginManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPluginDir = mContext.getDir("plugins", Context.MODE_PRIVATE);
    }

    public static synchronized PluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginManager(context);
        }
        return sInstance;
    }

    public String getPluginPath(String pkgName) {
        return new File(mPluginDir, pkgName + ".apk").getAbsolutePath();
    }

    public String getPluginDexPath(String pkgName) {
        return new File(new File(mPluginDir, "dex"), pkgName + ".dex").getAbsolutePath();
    }

    public String getPluginSoDir(String pkgName) {
        return new File(new File(mPluginDir, "lib"), pkgName).getAbsolutePath();
    }

    public synchronized void addUseCurClassLoaderPluginName(String pkgName) {
        mUseCurClassLoader.add(pkgName);
    }

    public synchronized boolean isContainer(String pkgName) {
        return mInstances.containsKey(pkgName);
    }

    /** Drops the loaded plug-in, so that the next loadPlugin loads it again from its file. */
    public synchronized void setReloadPlugin(String pkgName) {
        mInstances.remove(pkgName);
    }

    /**
     * Loads the plug-in and creates its entry object. Without a class name the entry is the
     * application class the plug-in APK declares; without a parent the app's class loader is used.
     * The classes come from the app's class loader for the plug-ins named so and for an APK that
     * declares no code of its own; otherwise from the APK's dex.
     */
    public synchronized boolean loadPlugin(String pkgName, String entryClassName, ClassLoader parent) {
        if (mInstances.containsKey(pkgName)) {
            return true;
        }
        ClassLoader hostLoader = parent != null ? parent : mContext.getClassLoader();
        String apkPath = getPluginPath(pkgName);
        try {
            String className = entryClassName;
            boolean ownCode = true;
            if (className == null) {
                PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(apkPath, 0);
                if (info == null || info.applicationInfo == null || info.applicationInfo.className == null) {
                    LogPluginUtils.e("no plugin entry for " + pkgName + " in " + apkPath);
                    return false;
                }
                className = info.applicationInfo.className;
                ownCode = (info.applicationInfo.flags & ApplicationInfo.FLAG_HAS_CODE) != 0;
            }
            ClassLoader loader;
            if (mUseCurClassLoader.contains(pkgName) || !ownCode) {
                loader = hostLoader;
            } else {
                File dexDir = new File(getPluginDexPath(pkgName)).getParentFile();
                dexDir.mkdirs();
                loader = new DexClassLoader(apkPath, dexDir.getAbsolutePath(), getPluginSoDir(pkgName), hostLoader);
            }
            Object instance = loader.loadClass(className).newInstance();
            mInstances.put(pkgName, instance);
            return true;
        } catch (Throwable e) {
            LogPluginUtils.e(e);
            return false;
        }
    }

    public synchronized Object getPluginInstance(String pkgName) {
        return mInstances.get(pkgName);
    }

    public synchronized Class<?> getPluginLoaderClass(String pkgName) {
        Object instance = mInstances.get(pkgName);
        return instance == null ? null : instance.getClass();
    }
}
