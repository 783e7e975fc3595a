/*
 * Wraps the DownloadManager and RootChecker singletons for one context; each method fetches its
 * singleton through getInstance on every call, so the wrapper keeps no state beyond the context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.DownloadInfo;

/** The older clean page's hold on the downloads ({@link DownloadManager}) and the root request ({@link RootChecker}). */
public class MarketDownloader {
    private final Context context;

    private MarketDownloader(Context context) {
        this.context = context;
    }

    /**
     * Each call returns a new wrapper; none is cached.
     */
    public static MarketDownloader get(Context context) {
        return new MarketDownloader(context);
    }

    public void checkRootPermission(Activity activity, boolean force, String tipKey, boolean showTip) {
        RootChecker.getInstance(context).requestRoot(activity, force, tipKey, showTip);
    }

    public DownloadInfo getDownloadInfo(String packageName) {
        return DownloadManager.getInstance(context).getDownloadInfo(packageName);
    }

    /**
     * The activity and extra are not used; callback runs right after the resume is requested, on
     * the caller's thread, not when the download ends, and a null callback throws.
     */
    public void resumeDownload(Activity activity, long id, Runnable callback, Object extra) {
        DownloadManager.getInstance(context).resume(id);
        callback.run();
    }

    public void retryDownload(DownloadInfo info) {
        DownloadManager.getInstance(context).retryDownload(info.getId());
    }

    /**
     * As with resumeDownload, the activity and extra are unused and callback runs right after the
     * install call returns.
     */
    public void installApk(Activity activity, long id, Runnable callback, Object extra) {
        DownloadManager.getInstance(context).installDownloaded(id, false, true);
        callback.run();
    }
}
