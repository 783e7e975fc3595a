package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.priravan.market.control.LocalPackageManager;

import cn.ralrenex.market.gui.GoManageActivity;

/**
 * The APK files on the SD card for the Go manage page: found by a scan (the card's top folder
 * and one level below), kept between visits (their paths), sorted by name; the ones ticked for
 * installing are pending, for deleting selected.
 */
public class ApkManager {
    private static ApkManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private final Map<String, ApkItem> pending = new LinkedHashMap<String, ApkItem>();
    private final List selected = new ArrayList();
    private List items = new ArrayList();
    private LocalItemAdapter adapter;
    private boolean installing;

    private ApkManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("go_apks", Context.MODE_PRIVATE);
    }

    public static synchronized ApkManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApkManager(context);
        }
        return instance;
    }

    /** A scan for the request begins: the ticks of the last one go. */
    public void prepare(HistoryRequest request) {
        pending.clear();
        selected.clear();
    }

    /** The APKs kept from the last scan that are still there, or old when none were kept. */
    public List getCache(List old) {
        String kept = prefs.getString("paths", "");
        if (kept.length() == 0) {
            return old;
        }
        List list = new ArrayList();
        for (String path : kept.split("\n")) {
            ApkItem item = read(new File(path));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /** Scans the SD card for APK files. */
    public List scanLocal(GoManageActivity activity, HistoryRequest request) {
        List list = new ArrayList();
        File root = Environment.getExternalStorageDirectory();
        scan(root, list, 1);
        sortItems(list);
        return list;
    }

    private void scan(File dir, List into, int depth) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory() && depth > 0) {
                scan(f, into, depth - 1);
            } else if (f.getName().endsWith(".apk")) {
                ApkItem item = read(f);
                if (item != null) {
                    into.add(item);
                }
            }
        }
    }

    private ApkItem read(File f) {
        if (!f.isFile()) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(f.getPath(), 0);
        if (info == null) {
            return null;
        }
        String name = f.getName();
        if (info.applicationInfo != null) {
            info.applicationInfo.sourceDir = f.getPath();
            info.applicationInfo.publicSourceDir = f.getPath();
            name = String.valueOf(info.applicationInfo.loadLabel(pm));
        }
        return new ApkItem(f.getPath(), name, info.packageName, info.versionCode);
    }

    public void setItems(List items) {
        this.items = items;
    }

    /** Keeps the paths of the list for the next visit. */
    public void save() {
        StringBuilder paths = new StringBuilder();
        for (Object o : items) {
            paths.append(((ApkItem) o).getPath()).append('\n');
        }
        prefs.edit().putString("paths", paths.toString()).apply();
    }

    public void sortItems(List list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return ((ApkItem) a).getName().compareToIgnoreCase(((ApkItem) b).getName());
            }
        });
    }

    public void setAdapter(LocalItemAdapter adapter) {
        this.adapter = adapter;
    }

    public void removeAdapter(LocalItemAdapter adapter) {
        if (this.adapter == adapter) {
            this.adapter = null;
        }
    }

    /** The APKs ticked for installing, by path. */
    public Map<String, ApkItem> getPending() {
        return pending;
    }

    /** The APKs ticked for deleting. */
    public List getSelected() {
        return selected;
    }

    /** Deletes the files; false when one could not be deleted. */
    public boolean deleteItems(List list) {
        boolean all = true;
        for (Object o : list) {
            ApkItem item = (ApkItem) o;
            all &= new File(item.getPath()).delete();
            pending.remove(item.getPath());
        }
        return all;
    }

    public boolean deleteSelected() {
        boolean all = deleteItems(selected);
        selected.clear();
        return all;
    }

    /** Opens the installer for the APK. */
    public void installApk(ApkItem item, GoManageActivity activity) {
        LocalPackageManager.getInstance(context).installApkFromNewTask(activity, item.getPath(), item.getPackageName());
    }

    /** While an install of the ticked APKs runs, the list does not take new ticks. */
    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    public boolean isInstalling() {
        return installing;
    }
}
