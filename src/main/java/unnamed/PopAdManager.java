/*
 * Keeps the launch-screen pop ad list and its images in step with the server and hands one current
 * ad to the launch screen. uploadPopAds fetches the list when connected and replaces the table on
 * a 200 reply. deleteInvalidAds then drops expired rows and their image files and downloads any
 * images still missing for the rest. loadCachedImage picks the earliest-starting ad whose time
 * window covers now and whose image file exists, keeps its Bitmap and row for the getters, and
 * deletes that row. Image files are named by the hashCode of the ad's getDescription3 url, in the
 * screenshot directory.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * 启动界面广告管理
 *
 */

public class PopAdManager {

    private static PopAdManager instance;

    private Context context;

    /**
     * Used only for its free-space check before an image is written.
     */
    private DownloadManager preferences;

    private PopAdsDao database;

    /**
     * Image decoded by the last loadCachedImage call that found the ad's file.
     */
    private Bitmap popBitmap;

    /**
     * Set by loadCachedImage before the file is checked, so getCurrentAd can return an ad with no
     * bitmap; deleteImage also reads it.
     */
    private NewsItem popInfo;


    private PopAdManager(Context context) {
        this.context = context;

        preferences = DownloadManager.getInstance(context);

        database = PopAdsDao.getInstance(context);
    }

    public synchronized static PopAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new PopAdManager(context);
        }

        return instance;
    }

    //获取应用市场广告信息
    public void uploadPopAds() {
        if (!NetworkMonitor.getInstance(context).isConnected()) {
            return;
        }
        PopAdRequest request = new PopAdRequest(context);
        List<NewsItem> ads = new ArrayList<NewsItem>();
        request.setOutput(new Object[]{ads});
        int rtcode = request.send();
        if (rtcode == 200) {
            database.deleteAll();
            for (int j = 0; j < ads.size(); j++) {
                NewsItem ad = ads.get(j);
                database.insert(ad);
            }
        }

        deleteInvalidAds();
    }

    /**
     * Reads the whole image into memory, checks free space for that many bytes, writes it to a
     * .tmp file and renames that to the final hash name. loadCachedImage looks only for the final
     * name, so it does not see a partly written file. Example: a url whose hashCode is -12345 ends
     * up as a file named -12345 in the screenshot directory.
     */
    private void downloadPopImage(NewsItem popInfo) {
        InputStream is = null;
        try {
            String fileName = popInfo.getDescription3().hashCode() + ".tmp";
            String tempFileName = StorageDirs.getScreenshotPath(context, fileName);
            File file = new File(tempFileName);
            // Any temp file left from an earlier attempt is removed before the download starts.
            if (file.exists()) {
                Logger.info("POP_AD: delete pop ads image " + fileName);
                file.delete();
            }

            RetryHttpClient httpClient = new RetryHttpClient();
            Logger.info("POP_AD: iconUrl = " + popInfo.getDescription3());
            is = NetworkClient.getInstance(context).downloadStream(httpClient, popInfo.getDescription3(), 0);

            if (is != null) {
                byte[] buf = new byte[1024];
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int bytesRead;
                while ((bytesRead = is.read(buf)) != -1) {
                    os.write(buf, 0, bytesRead);
                }
                if (preferences.isDownloadSpaceEnough(os.size(), false)) {
                    String imageName = "" + popInfo.getDescription3().hashCode();
                    String imagePath = StorageDirs.getScreenshotPath(context, imageName);
                    File tempIcon = new File(imagePath + ".tmp");
                    FileOutputStream fi = new FileOutputStream(tempIcon);
                    fi.write(os.toByteArray(), 0, os.size());
                    tempIcon.renameTo(new File(imagePath));
                    fi.close();
                    Logger.info("POP_AD: write pop ads image to file " + popInfo.getDescription3().hashCode());
                } else {
                    Logger.warn("POP_AD: Can not write pop ads image to file, SD card is not enough space!");
                }
            }
        } catch (Exception e) {
            Logger.debug(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException innerError) {
                    Logger.debug(innerError);
                }
            }
        }
    }

    /**
     * 加载缓存图片
     */
    public boolean loadCachedImage() {
        boolean hasImage = false;
        long currentTime = System.currentTimeMillis() / 1000;
        String selection2 = currentTime + ">=begin_time and " + currentTime + "<=end_time";
        String orderBy2 = "begin_time";
        List<NewsItem> ads2 = database.findWhere(selection2, null, null, orderBy2);
        if (ads2 != null && ads2.size() > 0) {
            popInfo = ads2.get(0);
            String fileName = popInfo.getDescription3().hashCode() + "";
            String path = StorageDirs.getScreenshotPath(context, fileName);
            File saveFile = new File(path);
            if (saveFile.exists()) {
                try {
                    popBitmap = BitmapFactory.decodeFile(path);
                    if (popBitmap != null) {
                        hasImage = true;
                        database.delete2("ads_id=" + popInfo.getId());
                        Logger.info("POP_AD: exists popad id = " + popInfo.getId());
                    }
                } catch (OutOfMemoryError e) {
                    Logger.debug(e);
                } catch (Exception e) {
                    saveFile.delete();
                    Logger.debug(e);
                }
            }
        }
        return hasImage;
    }

    public Bitmap getCachedBitmap() {
        return popBitmap;
    }

    public NewsItem getCurrentAd() {
        return popInfo;
    }

    /**
     * Deletes the image file of the ad held from the last loadCachedImage call; if no ad is held,
     * the error is caught and logged.
     */
    public void deleteImage(long adsId) {
        try {
            String fileName = popInfo.getDescription3().hashCode() + "";
            String path = StorageDirs.getScreenshotPath(context, fileName);
            File saveFile = new File(path);
            saveFile.delete();
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    /**
     * 删除过期广告
     */
    private void deleteInvalidAds() {
        long currentTime = System.currentTimeMillis() / 1000;
        List<NewsItem> ads = database.findAll();
        if (ads != null && ads.size() > 0) {
            StringBuilder selectionArgs = new StringBuilder();
            selectionArgs.append(" in (");
            boolean first = true;
            for (int i = 0; i < ads.size(); i++) {
                NewsItem popInfo = ads.get(i);
                String fileName = popInfo.getDescription3().hashCode() + "";
                String path = StorageDirs.getScreenshotPath(context, fileName);
                if (currentTime > popInfo.getEndTime()) {
                    if (!first) {
                        selectionArgs.append(",");
                    }
                    selectionArgs.append(popInfo.getId());
                    first = false;
                    FileUtil.deleteFile(path);
                } else if (!FileUtil.fileExists(path)) {
                    //找到要显示的广告时判断是否下载广告图片，没有下载则下载
                    downloadPopImage(popInfo);
                }
            }
            selectionArgs.append(")");
            Logger.info("POP_AD: delete invalid popad  " + selectionArgs.toString());
            database.delete2("ads_id" + selectionArgs.toString());
        }
    }

}
