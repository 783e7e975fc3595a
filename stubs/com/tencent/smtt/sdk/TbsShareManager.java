// Stand-in for the Tencent X5 web SDK (com.tencent.smtt.sdk), which no registry serves: its web classes hand on to android.webkit.
package com.tencent.smtt.sdk;

import android.content.Context;

import java.io.File;

/** Where the X5 core shares its files: the named file, or null when no core shares it (none is installed). */
public final class TbsShareManager {
    private TbsShareManager() {
    }

    public static File getTbsShareFile(Context context, String name) {
        File file = new File(context.getDir("tbs", Context.MODE_PRIVATE), name);
        return file.exists() ? file : null;
    }
}
