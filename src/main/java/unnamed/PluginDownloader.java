/*
 * Fetches a plug-in package on a background thread and reports to a DownloadCallback on the main
 * thread. getView must have built the progress bar and status text before results arrive, because
 * the posted runnables use them; reset calls getView for that and clears cancellation. The body
 * streams into a .part file beside the target and is renamed only when it was read to the end
 * without cancellation, so the .apk name appears only for a complete file. cancel stops the copy
 * loop and suppresses the callback.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.PluginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a plug-in the server offers into the plug-in folder, showing its progress in the
 * dialog; a plug-in the server does not offer, or a broken download, shows the failure text.
 */
public class PluginDownloader {

    private final Context context;
    private final String packageName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private LinearLayout view;
    private ProgressBar progress;
    private TextView status;
    private String failText;
    private DownloadCallback callback;
    /**
     * Written by cancel and read by the download thread, so it is volatile for the loop to see the
     * change.
     */
    private volatile boolean cancelled;

    public PluginDownloader(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /** The progress view shown in the dialog. */
    public View getView() {
        if (view == null) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progress.setMax(100);
            view.addView(progress);
            status = new TextView(context);
            view.addView(status);
        }
        return view;
    }

    public void setFailText(String failText) {
        this.failText = failText;
    }

    /** Starts again from nothing. */
    public void reset() {
        cancelled = false;
        getView();
        progress.setProgress(0);
        status.setText("");
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    public void start(final AppInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(MarketPluginManager.getInstance(context).getPluginUpdateInfo(info.getPackageName()));
                // A cancelled download posts nothing, so neither callback fires and the failure
                // text is not shown.
                if (cancelled) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            if (callback != null) {
                                callback.onDownloaded();
                            }
                        } else {
                            status.setText(failText);
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }
                    }
                });
            }
        }, "PluginDownloader").start();
    }

    private boolean download(PluginInfo plugin) {
        if (plugin == null || plugin.getDownloadUrl() == null) {
            return false;
        }
        // getPluginDir's result is joined directly to the name, so it must end with a path
        // separator.
        File target = new File(IconStorage.getPluginDir(context) + packageName + ".apk");
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(plugin.getDownloadUrl()).openConnection();
            // getContentLength is -1 when the server sends no length; total then stays
            // non-positive and the bar shows 0 throughout.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            byte[] buf = new byte[8192];
            long read = 0;
            int n;
            while (!cancelled && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                read += n;
                // Example: 4,096 bytes read of 16,384 gives 4,096 * 100 / 16,384 = 25. read is a
                // long, so read * 100 does not overflow for large files.
                final int percent = total > 0 ? (int) (read * 100 / total) : 0;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setProgress(percent);
                    }
                });
            }
            out.close();
            in.close();
            // A failed rename counts as a failed download; a cancelled copy returns false and
            // leaves the .part file in place.
            return !cancelled && part.renameTo(target);
        } catch (Exception e) {
            part.delete();
            return false;
        }
    }
}
