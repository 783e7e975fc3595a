package unnamed;

import android.content.Context;

import java.io.File;

/** Where plug-ins live: k the folder of their APKs (ends with a separator), l the folder of their optimised code. */
public class IconStorage {

    public static String k(Context context) {
        return context.getDir("plugin", Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
    }

    public static String l(Context context) {
        return context.getDir("plugin_dex", Context.MODE_PRIVATE).getAbsolutePath();
    }
}
