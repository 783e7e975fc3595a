/*
 * One shared scanner, made with the application context, runs each scan as a task queued through
 * ThreadUtils. scan hands back a running ScanHandle at once, and the task passes every child of
 * each root to walk. walk sorts each file or folder into a kind, make keeps it only if that kind
 * was asked, and report adds it to the list and tells the callback. Once the handle reads as
 * cancelled, the walk stops at its next check and onFinish still gets what was found so far.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone-clean trash scan: walks the given storage roots on a worker thread and reports each
 * thumbnail, empty folder, log, temp file, APK, empty file, app cache folder and folder of an app
 * that is no longer installed, as far as the asked kinds go.
 */
public class TrashScanner {

    /**
     * Children of a root start at depth 1, and a folder is entered only while its depth is below
     * 8, so a folder at depth 8 is judged itself but its contents are not visited.
     */
    private static final int MAX_DEPTH = 8;
    private static TrashScanner instance;
    private final Context context;

    private TrashScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is the one kept; contexts passed later are ignored.
     */
    public static synchronized TrashScanner getInstance(Context context) {
        if (instance == null) {
            instance = new TrashScanner(context);
        }
        return instance;
    }

    /** Starts the scan of the roots (null: nothing to scan) and returns its handle at once. */
    public ScanHandle scan(TrashType[] types, final ScanCallback callback, final String[] paths) {
        // types must not be null, since Arrays.asList runs on it here on the caller's thread,
        // before the task is queued.
        final List<TrashType> wanted = Arrays.asList(types);
        final ScanHandle handle = new ScanHandle();
        // Marked running before the task is queued, so the caller sees a running handle even
        // before the task starts.
        handle.setRunning(true);
        ThreadUtils.execute(new Runnable() {
            @Override public void run() {
                List<TrashItem> found = new ArrayList<TrashItem>();
                callback.onStart();
                if (paths != null) {
                    for (int i = 0; i < paths.length && !handle.isCancelled(); i++) {
                        File root = new File(paths[i]);
                        File[] children = root.listFiles();
                        if (children == null) {
                            continue;
                        }
                        for (int j = 0; j < children.length && !handle.isCancelled(); j++) {
                            // Percent from the root index and the child index, using this root's
                            // child count for every root, in integer math; with 2 roots, 10
                            // children, i = 1 and j = 5 it gives (10 + 5) * 100 / 20 = 75.
                            callback.onProgress((i * children.length + j) * 100
                                    / (paths.length * children.length), children[j].getName());
                            walk(children[j], 1, wanted, found, callback, handle);
                        }
                    }
                }
                // Cleared before onFinish, so the callback already sees the handle stopped; a
                // cancelled scan reaches here too, with the items found so far.
                handle.setRunning(false);
                callback.onFinish(found);
            }
        });
        return handle;
    }

    private void walk(File file, int depth, List<TrashType> wanted, List<TrashItem> found,
            ScanCallback callback, ScanHandle handle) {
        if (handle.isCancelled()) {
            return;
        }
        // Lower-cased so the extension and ".thumbnails" tests ignore case, while the parent names
        // below are compared as they are.
        String name = file.getName().toLowerCase();
        TrashItem trash = null;
        if (file.isDirectory()) {
            String parent = file.getParentFile() == null ? "" : file.getParentFile().getName();
            String grandParent = file.getParentFile() == null || file.getParentFile().getParentFile() == null
                    ? "" : file.getParentFile().getParentFile().getName();
            File[] children = file.listFiles();
            // A folder that cannot be listed (null) counts as neither empty nor walkable.
            if (children != null && children.length == 0) {
                // Emptiness is tested first, so an empty .thumbnails folder counts as an empty
                // folder.
                trash = make(wanted, TrashType.EMPTY_FOLDER, null, file, "空文件夹");
            } else if (".thumbnails".equals(name)) {
                trash = make(wanted, TrashType.THUMBNAIL, null, file, "缩略图");
            } else if ("data".equals(parent) && "Android".equals(grandParent)) {
                // Android/data/<package>: an app's own folder; its cache while it is installed,
                // the whole folder once it is not.
                if (isInstalled(file.getName())) {
                    File cache = new File(file, "cache");
                    if (cache.isDirectory()) {
                        trash = make(wanted, TrashType.APP_CACHE, file.getName(), cache, "缓存垃圾");
                    }
                } else {
                    trash = make(wanted, TrashType.UNINSTALLED_APP, file.getName(), file, "卸载残留");
                }
                // An app's folder under Android/data is never entered, and an installed app
                // without a cache folder gives nothing.
                if (trash != null) {
                    report(trash, found, callback);
                }
                return;
            }
            // A reported folder is not entered, so its contents are not reported one by one; if
            // its kind was not asked, make gave null and the folder is walked like any other.
            if (trash != null) {
                report(trash, found, callback);
                return;
            }
            if (children != null && depth < MAX_DEPTH) {
                for (File child : children) {
                    walk(child, depth + 1, wanted, found, callback, handle);
                }
            }
            return;
        }
        // Extensions are tested before emptiness, so an empty .log file counts as a log file.
        if (name.endsWith(".log")) {
            trash = make(wanted, TrashType.LOG_FILE, null, file, "日志文件");
        } else if (name.endsWith(".tmp")) {
            trash = make(wanted, TrashType.TEMP_FILE, null, file, "临时文件");
        } else if (name.endsWith(".apk")) {
            trash = make(wanted, TrashType.APK_FILE, null, file, "安装包");
        } else if (file.length() == 0 && !name.startsWith(".")) {
            // Empty files are trash, but not the hidden markers such as .nomedia.
            trash = make(wanted, TrashType.INVALID_TYPE, null, file, "无效文件");
        }
        if (trash != null) {
            report(trash, found, callback);
        }
    }

    private static TrashItem make(List<TrashType> wanted, TrashType type, String packageName,
            File file, String label) {
        // null when this kind was not asked, which the callers take as "nothing found here".
        return wanted.contains(type) ? new TrashItem(type, packageName, file, label) : null;
    }

    private static void report(TrashItem trash, List<TrashItem> found, ScanCallback callback) {
        found.add(trash);
        callback.onTrashFound(trash);
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
