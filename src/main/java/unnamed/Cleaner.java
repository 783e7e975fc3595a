package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sorts what the trash scan finds into the phone-clean groups (system trash, caches, APKs,
 * leftovers of removed apps), one item per kind or per app, and hands back the selected trash to
 * clean. The groups and names are those of the clean manager (BaiduCleanManager).
 */
public class Cleaner {

    public interface Listener {
        void onSizeAdded(long size);
    }

    private static Cleaner instance;
    private final Context context;
    private Listener listener;
    private final List<TrashItem> found = new ArrayList<TrashItem>();
    private List<CleanItem> systemTrash = new ArrayList<CleanItem>();
    private List<CleanItem> cacheTrash = new ArrayList<CleanItem>();
    private List<CleanItem> apkTrash = new ArrayList<CleanItem>();
    private List<CleanItem> uninstallTrash = new ArrayList<CleanItem>();

    public static synchronized Cleaner getInstance(Context context) {
        if (instance == null) {
            instance = new Cleaner(context.getApplicationContext());
        }
        return instance;
    }

    private Cleaner(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Forgets the last run's findings. */
    public synchronized void prepare() {
        found.clear();
        systemTrash = new ArrayList<CleanItem>();
        cacheTrash = new ArrayList<CleanItem>();
        apkTrash = new ArrayList<CleanItem>();
        uninstallTrash = new ArrayList<CleanItem>();
    }

    /** Takes a found trash item into its group; every kind the scan reports is taken. */
    public boolean accept(TrashItem trash) {
        synchronized (this) {
            found.add(trash);
        }
        if (listener != null) {
            listener.onSizeAdded(trash.size);
        }
        return true;
    }

    public void stopScan() {
        listener = null;
    }

    public void release() {
        listener = null;
    }

    /** Builds the groups' items from what was found: one item per kind, per app or per APK. */
    public synchronized void collectResults() {
        Map<String, CleanItem> system = new LinkedHashMap<String, CleanItem>();
        Map<String, CleanItem> cache = new LinkedHashMap<String, CleanItem>();
        Map<String, CleanItem> residual = new LinkedHashMap<String, CleanItem>();
        List<CleanItem> apks = new ArrayList<CleanItem>();
        for (TrashItem trash : found) {
            switch (trash.type) {
                case APP_CACHE:
                    add(cache, trash.getPackageName(), trash);
                    break;
                case APK_FILE: {
                    CleanItem item = new CleanItem();
                    item.setAppName(trash.title);
                    item.addSubItem(new CleanSubItem(trash));
                    apks.add(item);
                    break;
                }
                case UNINSTALLED_APP:
                case INVALID_TYPE:
                case APP_TRASH_FILE:
                    add(residual, trash.label, trash);
                    break;
                default:
                    add(system, trash.label, trash);
                    break;
            }
        }
        systemTrash = select(new ArrayList<CleanItem>(system.values()));
        cacheTrash = select(new ArrayList<CleanItem>(cache.values()));
        apkTrash = select(apks);
        for (CleanItem apk : apkTrash) {
            // Only APKs that are broken, or whose app is installed at the same or a newer version,
            // are suggested; an APK of an app not installed (or newer) is left to the user.
            if (!isUselessApk(apk.getSubItems().get(0).getTrash())) {
                apk.setSelected(false);
                apk.setHint("");
            }
        }
        uninstallTrash = select(new ArrayList<CleanItem>(residual.values()));
    }

    private boolean isUselessApk(TrashItem apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getDescription(), 0);
        if (archive == null) {
            return true;
        }
        try {
            return pm.getPackageInfo(archive.packageName, 0).versionCode >= archive.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void add(Map<String, CleanItem> items, String name, TrashItem trash) {
        CleanItem item = items.get(name);
        if (item == null) {
            item = new CleanItem();
            item.setAppName(name);
            items.put(name, item);
        }
        item.addSubItem(new CleanSubItem(trash));
    }

    /** As in the clean manager: an item with a size is selected and suggested for cleaning. */
    private static List<CleanItem> select(List<CleanItem> items) {
        for (CleanItem item : items) {
            item.setSelected(item.getSize() > 0);
            item.setHint(item.getSize() > 0 ? "建议清理" : "");
        }
        return items;
    }

    public List<CleanItem> getSystemTrash() {
        return systemTrash;
    }

    public List<CleanItem> getCacheTrash() {
        return cacheTrash;
    }

    public List<CleanItem> getApkTrash() {
        return apkTrash;
    }

    public List<CleanItem> getUninstallTrash() {
        return uninstallTrash;
    }

    /** The selected trash of the file groups (keys 1 to 4; 0 is memory), by kind. */
    public HashMap<TrashType, List<TrashItem>> buildCleanMap(SparseArray<CleanGroup> groups) {
        HashMap<TrashType, List<TrashItem>> map = new HashMap<TrashType, List<TrashItem>>();
        for (int key = 1; key < groups.size(); key++) {
            for (CleanItem item : groups.get(key).getItems()) {
                for (CleanSubItem sub : item.getSubItems()) {
                    if (sub.isSelected() && item.isSelected()) {
                        TrashItem trash = sub.getTrash();
                        List<TrashItem> list = map.get(trash.type);
                        if (list == null) {
                            list = new ArrayList<TrashItem>();
                            map.put(trash.type, list);
                        }
                        list.add(trash);
                    }
                }
            }
        }
        return map;
    }
}
