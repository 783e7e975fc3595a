package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where plug-ins live: getPluginDir the folder of their APKs (ends with a separator), getPluginDexDir the folder of
 * their optimised code.
 */
public class IconStorage {

    public static String getPluginDir(Context context) {
        return context.getDir("plugin", Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
    }

    public static String getPluginDexDir(Context context) {
        return context.getDir("plugin_dex", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /** Saves a game's icon the plug-in hands over; answers its path, or null when it could not be written. */
    public static String saveIcon(Context context, String packageName, java.io.InputStream data, Integer size) {
        File file = new File(getIconPath(context, packageName));
        try {
            java.io.OutputStream out = new java.io.FileOutputStream(file);
            byte[] buf = new byte[size != null && size > 0 ? Math.min(size, 64 * 1024) : 8192];
            int n;
            while ((n = data.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            return file.getAbsolutePath();
        } catch (java.io.IOException e) {
            file.delete();
            return null;
        }
    }

    public static String getIconPath(Context context, String packageName) {
        return context.getDir("plugin_icons", Context.MODE_PRIVATE).getAbsolutePath() + File.separator
                + packageName + ".png";
    }
}
