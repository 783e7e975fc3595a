/*
 * Keeps the market's record of installed packages in the soft_manage table, links each package to
 * the soft id found for it in the package_aid table, and reads rows of the download task list.
 * Every method runs a content-resolver query, update, insert or delete through the application
 * context of the single shared instance. The aid column holds the id as text. parse turns it back
 * into an int, where -1 means no id, and only positive ids count as known.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.control.GoMarketDataProvider;

/**
 * The Go market's record of installed softs and download tasks, kept in GoMarketDataProvider's
 * soft_manage, package_aid and task_list tables.
 */
public class SoftManager {
    /**
     * Created lazily by getInstance under the class lock and then reused for the life of the
     * process.
     */
    private static SoftManager instance;
    private final Context context;

    private SoftManager(Context context) {
        // The application context is kept so that the long-lived singleton does not pin the
        // Activity that first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used, and any context passed in later calls is ignored.
     */
    public static synchronized SoftManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoftManager(context);
        }
        return instance;
    }

    /**
     * Records a newly installed package in soft_manage; answers the soft id the market knows it by
     * (package_aid), or null when it did not come from the market.
     */
    public ErrorEvent addInstalledSoft(String packageName, PackageInfo packageInfo) {
        // Gives -1 when the package_aid table has no row for the package or when the stored id is
        // not a number.
        int aid = findAid(packageName);
        ContentValues values = new ContentValues();
        // Any id that is not positive is stored as "-1". For example, a looked-up id of 0 is
        // written as "-1".
        values.put("aid", String.valueOf(aid > 0 ? aid : -1));
        values.put("package_name", packageName);
        // With no PackageInfo, only aid, package_name and state are written, so a freshly inserted
        // row has no version or label.
        if (packageInfo != null) {
            values.put("version_name", packageInfo.versionName);
            values.put("version_code", packageInfo.versionCode);
            if (packageInfo.applicationInfo != null) {
                values.put("name", String.valueOf(packageInfo.applicationInfo
                        .loadLabel(context.getPackageManager())));
            }
        }
        // getInstalledSofts lists only rows whose state is 1.
        values.put("state", 1);
        // An update is tried first and an insert runs only when no row matched. A reinstall
        // therefore reuses the package's existing row and _id.
        if (context.getContentResolver().update(GoMarketDataProvider.manageUri, values,
                "package_name = ?", new String[]{packageName}) == 0) {
            context.getContentResolver().insert(GoMarketDataProvider.manageUri, values);
        }
        return aid > 0 ? new ErrorEvent(aid) : null;
    }

    /** Sets the state (1 installed, 0 removed) of the package's soft_manage row. */
    public void updateSoftState(String packageName, int aid, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // The aid is written only when it is positive, so a state change never overwrites a known
        // id with -1.
        if (aid > 0) {
            values.put("aid", String.valueOf(aid));
        }
        // If the package has no row, nothing is changed and no row is inserted.
        context.getContentResolver().update(GoMarketDataProvider.manageUri, values,
                "package_name = ?", new String[]{packageName});
    }

    /** Removes the package from soft_manage; answers its soft id, or -1. */
    public int removeSoft(String packageName) {
        int aid = -1;
        // The id is read before the delete because the row is gone afterwards.
        Cursor c = context.getContentResolver().query(GoMarketDataProvider.manageUri,
                new String[]{"aid"}, "package_name = ?", new String[]{packageName}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Integer.parseInt throws NumberFormatException on null, so a null aid also
                    // becomes -1.
                    aid = parse(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        // The delete runs whether or not a row was found.
        context.getContentResolver().delete(GoMarketDataProvider.manageUri, "package_name = ?",
                new String[]{packageName});
        return aid;
    }

    /** The installed softs of soft_manage, count of them from start, last recorded first. */
    public List<SoftItem> getInstalledSofts(int start, int count) {
        List<SoftItem> list = new ArrayList<SoftItem>();
        Cursor c = context.getContentResolver().query(GoMarketDataProvider.manageUri,
                new String[]{"aid", "name", "package_name", "size"}, "state = 1", null, "_id DESC");
        if (c == null) {
            return list;
        }
        try {
            // moveToPosition fails when start is negative or past the last row, and the list then
            // stays empty. Because the loop tests after adding, one row is always added once the
            // position is valid, even when count is 0. For example, with 10 rows, start 2 and
            // count 3 give the rows at positions 2, 3 and 4.
            if (c.moveToPosition(start)) {
                do {
                    list.add(new SoftItem(parse(c.getString(0)), c.getString(1), c.getString(2), c.getLong(3)));
                } while (list.size() < count && c.moveToNext());
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The download task of the soft, or null. */
    public SoftTask getTask(int softId) {
        Cursor c = context.getContentResolver().query(GoMarketDataProvider.taskListUri, null,
                "aid = ?", new String[]{String.valueOf(softId)}, null);
        if (c == null) {
            return null;
        }
        try {
            if (c.moveToFirst()) {
                // getColumnIndex gives -1 when the apk_path column is absent, and the task's file
                // path is then null.
                int path = c.getColumnIndex("apk_path");
                return new SoftTask(softId, path >= 0 ? c.getString(path) : null);
            }
            return null;
        } finally {
            c.close();
        }
    }

    private int findAid(String packageName) {
        Cursor c = context.getContentResolver().query(PackageAidTable.CONTENT_URI, new String[]{"aid"},
                "package_name = ?", new String[]{packageName}, null);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? parse(c.getString(0)) : -1;
        } finally {
            c.close();
        }
    }

    private static int parse(String aid) {
        try {
            return Integer.parseInt(aid);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
