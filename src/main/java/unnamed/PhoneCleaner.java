package unnamed;

import android.content.Context;

import com.priravan.market.clean.MarketCleanManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone-cleaning engine of the one-pass clean screen, run on {@link MarketCleanManager}: the junk scan is its
 * file-system scan (what the clean options select), the optional scan counts the background processes and their
 * memory, and a clean removes what the options select (and ends those processes when bit 0 is set).
 * Its callbacks arrive on the thread that scans or cleans.
 */
public class PhoneCleaner implements MarketCleanManager.RefreshObserver {

    public interface CleanListener {
        void onJunkSizeChanged(String resultSizeText, long resultSizeNumber);

        void onCleanProgress(long cleanedSize);

        void onScanProgress(float progress);

        void onRiskCountChanged(long count);
    }

    private final MarketCleanManager manager;
    private final List<CleanListener> listeners = new ArrayList<CleanListener>();
    private long[] scanResult;

    public PhoneCleaner(Context context) {
        manager = MarketCleanManager.getInstance(context.getApplicationContext());
    }

    public void addListener(CleanListener listener) {
        synchronized (listeners) {
            if (listeners.isEmpty()) {
                manager.registerRefreshObserver(this);
            }
            listeners.add(listener);
        }
    }

    public void removeListener(CleanListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                manager.unregisterRefreshObserver(this);
            }
        }
    }

    public void scanJunk() {
        scanResult = null;
        manager.scanFileSystem();
    }

    public void scanOptional() {
        scanResult = manager.getRunningThreadMem();
    }

    /** The optional scan's [process count, their memory in bytes]; null when it did not run. */
    public long[] getScanResult() {
        return scanResult;
    }

    /** A clean starts once any scan still running has stopped. */
    public void prepareClean() {
        manager.stopScan();
    }

    public void clean(int options) {
        manager.oneKeyClean(options);
        if ((options & MarketCleanManager.CLEAN_LEVEL_APP_CACHE) != 0) {
            manager.cleanMem();
        }
    }

    public void stop() {
        manager.stopScan();
    }

    private List<CleanListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<CleanListener>(listeners);
        }
    }

    @Override
    public void refreshUI(String scanPath, long size) {
        for (CleanListener listener : listeners()) {
            listener.onJunkSizeChanged(SizeFormatter.formatSize(size), size);
        }
    }

    @Override
    public void refreshRunningAppProcessNum(long runCount) {
        for (CleanListener listener : listeners()) {
            listener.onRiskCountChanged(runCount);
        }
    }

    @Override
    public void refreshProgress(float progress) {
        for (CleanListener listener : listeners()) {
            listener.onScanProgress(progress);
        }
    }

    @Override
    public void clearUI(long totalSize) {
        for (CleanListener listener : listeners()) {
            listener.onCleanProgress(totalSize);
        }
    }
}
