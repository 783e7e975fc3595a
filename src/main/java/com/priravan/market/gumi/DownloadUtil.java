/*
 * Streams a URL into a folder on a new thread per call and reports progress, the finished file or
 * the failure to the listener. The listener runs on that worker thread. The handler and the
 * noNotify flag are not used here; they are only passed back so the listener can post to the UI.
 */
package com.priravan.market.gumi;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a folder on a background thread, the file named after the URL's last path segment, and
 * tells the listener the progress, the file or the failure, with the caller's handler and notify flag.
 */
public class DownloadUtil {

    private static DownloadUtil sInstance;

    public interface OnDownloadListener {
        void onDownloadSuccess(File file, Handler handler, boolean noNotify);

        void onDownloading(long progress, long total);

        void onDownloadFailed(Handler handler);
    }

    public static synchronized DownloadUtil get() {
        if (sInstance == null) {
            sInstance = new DownloadUtil();
        }
        return sInstance;
    }

    public void download(final String url, final String saveDir, final OnDownloadListener listener,
                         final Handler handler, final boolean noNotify) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength is -1 when the server sends no length, so listeners must
                    // allow a total of -1.
                    long total = conn.getContentLength();
                    String path = new URL(url).getPath();
                    // Named after the last path segment: a path /files/app.apk gives app.apk in
                    // saveDir.
                    File file = new File(saveDir, path.substring(path.lastIndexOf('/') + 1));
                    new File(saveDir).mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[4096];
                        long done = 0;
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // Called after every chunk; with a 4096-byte buffer a 10000-byte body
                            // reports at least 4096, 8192 and 10000, as reads may be shorter.
                            listener.onDownloading(done, total);
                        }
                    } finally {
                        // Streams and connection close on success and failure alike, before any
                        // result reaches the listener.
                        out.close();
                        in.close();
                        conn.disconnect();
                    }
                    listener.onDownloadSuccess(file, handler, noNotify);
                } catch (Exception e) {
                    listener.onDownloadFailed(handler);
                }
            }
        }).start();
    }
}
