package unnamed;

import android.content.Context;
import android.os.Environment;

import com.priravan.market.control.FileMapDBManager;
import com.priravan.market.model.FileMapInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The cleaning data: an app's leftover folders on the storage, found through the clean-rule
 * database, and the cleaning events it records.
 */
public class CleanDataManager {

    private static CleanDataManager sInstance;

    private final Context context;

    private CleanDataManager(Context context) {
        this.context = context;
    }

    public static synchronized CleanDataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CleanDataManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The folders the clean rules name for the package that are still on the storage. */
    public List<TrashItem> getTrashItems(String packageName) {
        List<TrashItem> items = new ArrayList<TrashItem>();
        File root = Environment.getExternalStorageDirectory();
        for (FileMapInfo info : FileMapDBManager.getInstance(context).getFileMapCache().values()) {
            if (packageName != null && packageName.equals(info.getPackageName()) && info.getTrashFilePath() != null) {
                File file = new File(root, info.getTrashFilePath());
                if (file.exists()) {
                    items.add(new TrashItem(packageName, file));
                }
            }
        }
        return items;
    }

    public void recordEvent(String key, int id) {
        EventLogger.getInstance(context).record(key, id);
    }

    /** Where the low-storage dialog's clean button leads: the phone clean. */
    public com.priravan.market.model.LaunchBaseInfo getLaunchInfo() {
        return new com.priravan.market.model.LaunchBaseInfo(com.priravan.market.control.LaunchManager.FLAG_CLEAN_PHONE);
    }
}
