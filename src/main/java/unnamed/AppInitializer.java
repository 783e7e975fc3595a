package unnamed;

import android.content.Context;

import java.io.File;

/** First work of the older Go application: makes the SD-card folder that holds its soft list. */
public class AppInitializer {
    public AppInitializer(Context context) {
        new File(DialogHelper.INI_FILE_PATH).getParentFile().mkdirs();
    }
}
