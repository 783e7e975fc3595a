/*
 * Prepares the cleaner, then asks the trash scanner for nine trash types under the external
 * storage root. Progress and each find go to the page through its static helpers, and each find is
 * also fed to the cleaner. At the end, the cleaner's system, cache, APK and uninstall trash is
 * rebuilt as JunkGroups in that order and handed to the page's handler.
 */
package unnamed;

import android.os.Environment;
import android.os.Message;

import com.priravan.market.ui.CleanTmsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The deep-clean page's junk scan over {@link TrashScanner} and {@link Cleaner}: each find adds its
 * size (message 5), each stage its text (message 4); at the end the found trash, as
 * {@link JunkGroup}s, becomes the page's scan results (message 7).
 */
public class JunkScanTask implements Runnable {
    private final CleanTmsActivity activity;

    public JunkScanTask(CleanTmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Cleaner cleaner = Cleaner.getInstance(activity);
        // Prepared before the scan is started, so the cleaner is ready when finds arrive.
        cleaner.prepare();
        TrashType[] types = {TrashType.THUMBNAIL, TrashType.EMPTY_FOLDER, TrashType.LOG_FILE,
                TrashType.TEMP_FILE, TrashType.UNINSTALLED_APP, TrashType.APK_FILE,
                TrashType.APP_TRASH_FILE, TrashType.INVALID_TYPE, TrashType.APP_CACHE};
        TrashScanner.getInstance(activity).scan(types, new ScanCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int stage, String message) {
                CleanTmsActivity.createPackageCache(activity, 0, stage, message);
            }

            @Override
            public void onTrashFound(TrashItem trash) {
                // The cleaner takes each find before the page is told its size.
                cleaner.accept(trash);
                CleanTmsActivity.buildList(activity, 0, trash.size);
            }

            @Override
            public void onFinish(List<TrashItem> data) {
                cleaner.collectResults();
                // The scanner's own list is not read; results are built from the cleaner's four
                // lists after collectResults.
                List results = new ArrayList();
                for (List<CleanItem> items : new List[]{cleaner.getSystemTrash(), cleaner.getCacheTrash(),
                        cleaner.getApkTrash(), cleaner.getUninstallTrash()}) {
                    for (CleanItem item : items) {
                        JunkGroup group = new JunkGroup();
                        group.setAppName(item.getName());
                        // Each sub-item's trash becomes a fresh JunkItem, and the group takes the
                        // item's name, selection and hint.
                        for (CleanSubItem sub : item.getSubItems()) {
                            group.addSubItem(new JunkItem(sub.getTrash()));
                        }
                        group.setChecked(item.isSelected());
                        group.setTip(item.getHint());
                        results.add(group);
                    }
                }
                Message message = new Message();
                message.what = 7;
                message.obj = results;
                CleanTmsActivity.getHandler(activity).sendMessage(message);
            }
        }, new String[]{Environment.getExternalStorageDirectory().getPath()});
    }
}
