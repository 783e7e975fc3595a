/*
 * Reads a text file from the app's assets into one string, returning null when the context is null
 * or opening or reading fails.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsReader {
    public static String readAssetText(Context context, String path) {
        if (context == null) return null;
        InputStream is = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            is = context.getAssets().open(path);
            if (is == null) {
                return null;
            }
            inputStreamReader = new InputStreamReader(is);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine strips line terminators and nothing is appended between lines, so a file
            // containing "a\nb" comes back as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            Log.e("gamesdk_AssetsFile", "context", e);
        } finally {
            // The finally block runs on both the normal return and the exception path; on failure
            // the error is logged and null is returned.
            IoCloser.closeQuietly(is);
            IoCloser.closeQuietly(inputStreamReader);
            IoCloser.closeQuietly(bufferedReader);
        }
        return null;
    }

}
