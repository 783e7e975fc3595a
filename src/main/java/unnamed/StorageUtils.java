package unnamed;

import android.os.Environment;

import java.io.File;

/** The market's folders on the storage: f the avatar cache folder (ends with a separator). */
public class StorageUtils {

    public static String f() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ralrenex/avatar");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
