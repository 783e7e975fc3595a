/*
 * Keeps the stored splash records and their image files in step with the server, and hands out the
 * record for a given moment with its bitmaps attached. initData writes the table and downloads
 * missing images; it runs either directly on a worker thread or through refreshInBackground.
 * getLogoImage only reads what that left behind, so before any refresh it returns null or a record
 * without bitmaps. Every image file is named String.valueOf(url.hashCode()), in findImage, decode,
 * download and deleteImages alike, which lets a file written by one be found by the others.
 */
package com.priravan.market.control;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.priravan.common.util.LogUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.SplashInfo;
import com.priravan.market.net.protocol.SplashLogoProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableSplash;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The splash logos: fetched from the server (SPLASH_LOGO), kept in TableSplash, their images in the
 * screenshot directory under the hash of their url; LogoView asks for the one to show now.
 */
public class SplashLogo {
    /**
     * Created by the first getInstance call, whose context is kept for the life of the process.
     */
    private static SplashLogo sInstance;

    private final Context mContext;
    /**
     * Wall-clock time of the last refresh attempt in milliseconds; zero means none yet, which
     * always lets initData run.
     */
    private long mLastUpdateTime;

    public static synchronized SplashLogo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SplashLogo(context);
        }
        return sInstance;
    }

    private SplashLogo(Context context) {
        mContext = context;
    }

    /**
     * Refreshes the stored logos from the server, at most once per server-given interval (seconds);
     * runs on the caller's (background) thread.
     */
    public synchronized void initData() {
        long now = System.currentTimeMillis();
        int interval = DataPref.getInstance(mContext).getReqSplashInterval();
        // Skips when the last attempt is at most interval seconds old: with interval 600 and the
        // last attempt 300000 ms ago, 300 <= 600 returns. A clock set back, with now before the
        // last time, always refreshes.
        if (mLastUpdateTime != 0 && now >= mLastUpdateTime && (now - mLastUpdateTime) / 1000 <= interval) {
            return;
        }
        // Stamped before the request, so a failed request also waits the full interval before the
        // next try.
        mLastUpdateTime = now;

        TableSplash table = TableSplash.getInstance(mContext);
        List<SplashInfo> splashes = new ArrayList<SplashInfo>();
        int code = new SplashLogoProtocol(mContext).setOutput(splashes).request();
        if (splashes.size() > 0) {
            for (SplashInfo info : splashes) {
                boolean exists = table.findOne("logo_key = "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(info.getKey()))) != null;
                boolean urlChanged = false;
                if (!exists) {
                    table.add(info);
                } else {
                    // The boolean result of the update is taken as whether the main logo url
                    // changed, which forces a fresh download below even when an old file exists.
                    urlChanged = table.updateSplashLogo(info);
                }
                LogUtilsLocal.log2FileWhenSplash("initData get info " + info + ", exists " + exists);
                if (info.getLogo_url() != null && (urlChanged || findImage(info.getLogo_url()) == null)) {
                    download(info.getLogo_url());
                }
                if (info.getBottomLogo() != null && findImage(info.getBottomLogo()) == null) {
                    download(info.getBottomLogo());
                }
            }
            // The image files of whatever records delSplashLogo returns for this answer are
            // removed.
            deleteImages(table.delSplashLogo(splashes));
        } else if (code == 200) {
            // The server answered with no logo at all: none is to be shown any more.
            deleteImages(table.delAllSplashLogo());
        }
    }

    /**
     * Runs initData on the low-priority executor, for callers on the main thread.
     */
    public void refreshInBackground() {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    /**
     * The logo to show at the given time (milliseconds), with its images loaded; null when none.
     */
    public SplashInfo getLogoImage(long time) {
        // The table is queried in seconds: 1700000000500 ms becomes 1700000000.
        SplashInfo info = TableSplash.getInstance(mContext).getSplashLogo(mContext, time / 1000);
        if (info == null) {
            return null;
        }
        // A missing or undecodable image leaves that bitmap unset instead of dropping the whole
        // record.
        Bitmap logo = decode(info.getLogo_url());
        if (logo != null) {
            info.setBmpLogo(logo);
        }
        Bitmap bottom = decode(info.getBottomLogo());
        if (bottom != null) {
            info.setBottomBmp(bottom);
        }
        return info;
    }

    private File findImage(String url) {
        // The hash can be negative, so names such as -12345 occur; a null storage path counts as
        // no file.
        String path = StorageUtils.getScreenshotPath(mContext, String.valueOf(url.hashCode()));
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    private Bitmap decode(String url) {
        if (url == null) {
            return null;
        }
        File file = findImage(url);
        if (file == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            LogUtils.e(e);
            return null;
        }
    }

    private void download(String url) {
        // Given the same hash key that findImage looks up; the stream is not read here, only
        // closed.
        InputStream in = AsyncImageLoader.downloadImageStream(mContext, String.valueOf(url.hashCode()), url, true);
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }
    }

    private void deleteImages(List<SplashInfo> unused) {
        if (unused == null) {
            return;
        }
        for (SplashInfo info : unused) {
            // Both the main and the bottom image of each dropped record are removed, with null
            // urls skipped.
            for (String url : new String[] {info.getLogo_url(), info.getBottomLogo()}) {
                File file = url == null ? null : findImage(url);
                if (file != null) {
                    file.delete();
                }
            }
        }
    }
}
