/*
 * Resolves app storage directories with fallbacks and reads or writes whole text files.
 * getStorageDir prefers the external files directory while external storage is mounted and
 * otherwise returns the internal files directory. getExternalStoragePath first tries the primary
 * volume from ContextCompat and then Context.getExternalFilesDir, both through
 * SdkConfig.getContext(). writeString and readString swallow their errors.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils2 {

    /**
     * Set on the first non-null directory, so mkdirs is tried at most once per process, even if it
     * fails.
     */
    private static volatile boolean directoryCreated = false;

    public static File getStorageDir(Context ctx) {
        if (ctx == null) {
            return null;
        }
        File res = null;
        File dir = ctx.getExternalFilesDir(null);
        try {
            // Any exception from the state check is logged, and the internal files directory is
            // returned.
            if (dir != null && TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
                res = dir;
            }
        } catch (Exception e) {
            Log.e("FileUtils", "context", e);
        }
        return res == null ? ctx.getFilesDir() : res;
    }


    public static String getExternalStoragePath(){
        String path = getExternalFilesDirPath();
        // The second lookup runs only when the first gave null or an empty path; any exception
        // from it leaves the result null.
        if (TextUtils.isEmpty(path)) {
            path = null;
            try {
                File f = SdkConfig.getContext().getExternalFilesDir(null);
                if (f != null) {
                    path = f.getAbsolutePath();
                }
            } catch (Exception e) {
                path = null;
            }
        }
        return path;
    }



    public static String getExternalFilesDirPath() {
        String path = null;
        File f = getExternalFilesDir2();
        if (f != null) {
            path = f.getAbsolutePath();
        }
        return path;
    }

    public static File getExternalFilesDir2() {
        File f = null;
        Context context = SdkConfig.getContext();
        File[] list = null;
        try {
            // Only these three exception types are caught; any other propagates to the caller.
            list = ContextCompat.getExternalFilesDirs(context, null);
        } catch (NullPointerException e) {
            Log.e("FileUtils", "context", e);
        } catch (SecurityException e) {
            Log.e("FileUtils", "context", e);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("FileUtils", "context", e);
        }

        // Only the first entry, the primary volume, is used; an empty array or a null first entry
        // yields null.
        if (list != null && list.length > 0 && list[0] != null) {
            f = list[0];
            if (!directoryCreated) {
                directoryCreated = true;
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        }

        return f;
    }

    public static void writeString(String path, String value){
        FileWriter writer = null;
        try {
            // FileWriter without append replaces the file's contents; an IOException is dropped
            // silently.
            writer = new FileWriter(path);
            writer.write(value);
            writer.close();
            // Cleared after a successful close, so the catch block only closes a writer that
            // failed before closing.
            writer = null;
        } catch (IOException e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e1) {
                }
            }
        }
    }

    @Nullable
    public static String readString(String path) {
        FileReader reader = null;
        BufferedReader buff = null;
        try {
            reader = new FileReader(path);
            buff = new BufferedReader(reader);
            // readLine strips line terminators and the lines are joined without separators, so
            // "a\nb" reads back as "ab"; an empty file gives "" rather than null.
            String line = buff.readLine();
            StringBuilder builder = new StringBuilder();
            while (line != null) {
                builder.append(line);
                line = buff.readLine();
            }
            return builder.toString();
        } catch (FileNotFoundException e) {
            // ignored
        } catch (Exception e) {
            Log.e("FileUtils", "context", e);
        } finally{
            IoCloser.closeQuietly(reader);
            IoCloser.closeQuietly(buff);
        }
        // Reached for a missing file or any other read error.
        return null;
    }
}
