/*
 * Maintains a local database of file-path records behind one shared instance. copyDatabaseIfNeeded
 * installs a bundled database asset into the app's databases directory when the file is missing or
 * the stored update time is older, and records that time. refreshTrashCache sends the stored time
 * to the server through a protocol, collects the reply in a result holder and applies inserts,
 * updates and deletes through SoftDetailDao. loadTrashInfos reads the records once per instance
 * into a map keyed by file path.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TrashCacheManager {
    private static TrashCacheManager instance;

    private Context context;
    private SearchResultHolder source;
    private AppPrefs settings;
    /**
     * Marks whether loadTrashInfos has run; the object also serves as that method's lock, so
     * initState must create it before any load.
     */
    private AtomicBoolean loaded;
    /**
     * Keyed by trash file path; when two records share a path, the later one wins.
     */
    private Map<String, FileMapEntry> trashInfos;


    private TrashCacheManager(Context context) {
        this.context = context;
        source = new SearchResultHolder();
        settings = AppPrefs.getInstance(this.context);
        initState();
    }

    public static synchronized TrashCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new TrashCacheManager(context);
        }
        return instance;

    }
    /**
     * Resolves to the databases directory beside the app's files directory, which is the default
     * location for SQLite databases on Android.
     */
    private String databasePath(String dataFileName) {
        return context.getFilesDir().getParent() + "/databases/" + dataFileName;
    }

    /**
     * The stored last-update time is the query input, and refreshTrashCache reads source right
     * after this call returns.
     */
    public void queryRecords() {
        FileMapDbUpdateProtocol protocol = new FileMapDbUpdateProtocol(context);
        protocol.setInput(settings.getClearDbLastUpdateTime())
                .setOutput(source);
        protocol.send();
    }

    /**
     * The same constant names the asset and serves as the threshold: an existing file is deleted
     * and re-copied only when the stored time is lower, and a missing file is always copied. The
     * stored time changes only after a successful copy, so a failed copy is retried on the next
     * call.
     */
    public void copyDatabaseIfNeeded() {
        String file = databasePath("1401095385.db");
        File trashDbFile = new File(file);
        long preVersion = AppPrefs.getInstance(context).getClearDbLastUpdateTime();

        if (trashDbFile.exists()) {
            if (1401095385L > preVersion) {
                trashDbFile.delete();
                if (copyAsset("1401095385.db", file)) {
                    settings.setClearDbLastUpdateTime(1401095385L);
                }
            }
        } else {
            if (copyAsset("1401095385.db", file)) {
                settings.setClearDbLastUpdateTime(1401095385L);
            }
        }
    }

    public void refreshTrashCache() {
        AppPrefs instance = AppPrefs.getInstance(context);
        // Nothing is fetched when either preference value is zero.
        if (instance.getZeroInt() == 0 || instance.getClearLevel() == 0) {
            return;
        }
        queryRecords();

        // Changes are applied in order: insert new hits, update suggested items one by one, then
        // delete by _id.
        SoftDetailDao.getInstance(context).insertAll(source.getHitItems());
        for (FileMapEntry info : source.getSuggestItems()) {
            SoftDetailDao.getInstance(context).update(info);
        }
        SoftDetailDao.getInstance(context).deleteWhere("_id", source.getHitIds());
    }

    /**
     * 从asset目录复制数据库文件到database目录
     *
     * @param filename      asset目录下的数据库文件
     * @param copyedDbFilep 数据库文件在数据库目录
     * @return true-复制成功
     */
    public boolean copyAsset(String filename, String copyedDbFilep) {
        // Copies in 1024-byte chunks; on any exception it closes whichever streams were opened and
        // returns false.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(filename);
            out = new FileOutputStream(copyedDbFilep);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Runs at most once per instance: callers synchronize on loaded, so a concurrent second caller
     * waits and then skips. Only records with an empty category are loaded, and a null result
     * still marks loading as done.
     */
    public void loadTrashInfos() {
        synchronized (loaded) {
            if (!loaded.get()) {
                List<FileMapEntry> infos = SoftDetailDao.getInstance(context).findWhere("category = ''", null, null,
                        null);
                if (null != infos) {
                    for (FileMapEntry info : infos) {
                        Logger.debug("==== info.getTrashFilePath():"+info.getTrashFilePath());
                        trashInfos.put(info.getTrashFilePath(), info);
                    }
                }
                loaded.set(true);
            }
        }
    }

    /**
     * Called from the constructor, so the flag and the map exist before any public method runs.
     */
    private void initState() {
        loaded = new AtomicBoolean(false);
        trashInfos = new HashMap<String, FileMapEntry>();
    }
}
