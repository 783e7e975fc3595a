/*
 * Fetches pop-up ad records when Wi-Fi is available, stores them in a table, and caches one image
 * file per ad, named from the hash code of its icon URL. Later it picks one currently active ad to
 * show. checkAndDownPopAds replaces the table rows on a 200 response, then runs
 * checkInvalidAndDownloadImage, which drops expired rows and files and downloads missing images.
 * hasPopAds must run before getCurAdBitmap and getCurPopAdInfo, because it is what sets the fields
 * they return. All times are compared in seconds.
 */
package com.priravan.market.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.market.model.PopAdsInfo;
import com.priravan.market.net.AdvancedHttpClient;
import com.priravan.market.net.HttpEngine;
import com.priravan.market.net.protocol.PopAdsProtocol;
import com.priravan.market.persist.db.TablePopAds;
import com.priravan.market.util.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PopAdsControl {

    private Context mContext;
    private static PopAdsControl sInstance;
    private DownloadManager mDownMgr;
    private TablePopAds mTable;
    /**
     * Decoded image of the ad chosen by hasPopAds; it may be null if decoding failed.
     */
    private Bitmap mBmpAd;
    /**
     * Row chosen by hasPopAds; it is set whenever an active row exists, even if hasPopAds then
     * returns false.
     */
    private PopAdsInfo mPopAdInfo;

    private PopAdsControl(Context context) {
        this.mContext = context;
        mDownMgr = DownloadManager.getInstance(mContext);
        mTable = TablePopAds.getInstance(mContext);
    }

    /**
     * Synchronized so concurrent first calls build one instance; only the context from the first
     * call is kept.
     */
    public synchronized static PopAdsControl getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new PopAdsControl(context);
        }

        return sInstance;
    }

    /**
     * request() returns the status code directly, so this call does the network round trip and any
     * image downloads before it returns.
     */
    public void checkAndDownPopAds() {

        if (!Connectivity.getInstance(mContext).isWifiAvailable()) {
            return;
        }

        // 走协议请求弹框广告
        PopAdsProtocol popAdsProtocol = new PopAdsProtocol(mContext);
        List<PopAdsInfo> datas = new ArrayList<>();
        popAdsProtocol.setOutput(datas);
        // Only a 200 status replaces the table, by clearing it and re-adding every returned ad; on
        // other statuses the old rows stay, and the cleanup below still runs on them.
        if (popAdsProtocol.request() == 200) {
            mTable.removeAll();
            for (int i = 0; i < datas.size(); i++) {
                PopAdsInfo info = datas.get(i);
                // 写入db
                mTable.add(info);
            }
        }

        // 判断广告是否过期,过期则删除本地文件和数据库.
        // 未过期并且本地没有此广告则下载图片文件
        checkInvalidAndDownloadImage();
    }

    /**
     * Reads the whole image into memory first, so the free-space check can use its exact byte
     * count before anything is written.
     */
    private void downloadLogoImage(PopAdsInfo popAdsInfo) {
        InputStream inputStream = null;
        try {
            // Any leftover ".tmp" file for this URL hash is removed before downloading again.
            String sshotPath = StorageUtils.getScreenshotPath(mContext, popAdsInfo.getIconURL().hashCode() + ".tmp");
            File tmpImgFile = new File(sshotPath);
            if (tmpImgFile.exists()) {
                LogUtils.i("POP_AD: delete pop ads image " + popAdsInfo.getIconURL().hashCode() + ".tmp");
                tmpImgFile.delete();
            }

            AdvancedHttpClient httpClient = new AdvancedHttpClient();
            LogUtils.i("POP_AD: iconUrl = " + popAdsInfo.getIconURL());
            inputStream = HttpEngine.getInstance(mContext).downloads(httpClient, popAdsInfo.getIconURL(), 0);

            if (null == inputStream) {
                return;
            }

            byte[] temp = new byte[1024];
            int count = -1;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((count = inputStream.read(temp)) != -1) {
                bos.write(temp, 0, count);
            }
            if (mDownMgr.isDownloadSpaceEnough(bos.size(), false)) {
                String sshotPath2 = StorageUtils.getScreenshotPath(mContext, popAdsInfo.getIconURL().hashCode() + "");
                String tmpPath = sshotPath2 + ".tmp";
                File file = new File(tmpPath);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bos.toByteArray(), 0, bos.size());
                // The final name, without ".tmp", is the path that hasPopAds and
                // checkInvalidAndDownloadImage look for.
                file.renameTo(new File(sshotPath2));
                fos.close();
                LogUtils.i("POP_AD: write pop ads image to file " + popAdsInfo.getIconURL().hashCode());
            } else {
                // 空间不够
                LogUtils.w("POP_AD: Can not write pop ads image to file, SD card is not enough space!");
            }
        } catch (Exception e) {
            // Any failure during download or write is only logged; the stream is still closed in
            // finally.
            LogUtils.e(e);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    /**
     * Selects rows whose begin_time ≤ now ≤ end_time, ordered by begin_time, and takes the first.
     * For example, at now=1000 with active ads beginning at 900 and 950, the 900 one wins. It
     * returns true only if that ad's image file exists and decodes, and then deletes the row so
     * the ad is offered once. A missing file or a null decode keeps the row for a later try.
     * OutOfMemoryError keeps the file, while other exceptions delete it.
     */
    public boolean hasPopAds() {
        long curDate = System.currentTimeMillis() / 1000;
        // The second count is put straight into the where clause, with no bound arguments.
        String sql = curDate + ">=begin_time and " + curDate + "<=end_time";
        List<PopAdsInfo> popAdsInfos = mTable.find(sql, null, null, "begin_time");
        if (null != popAdsInfos && popAdsInfos.size() > 0) {
            // 有足够时间展示的广告
            mPopAdInfo = popAdsInfos.get(0);
            String imgPath = StorageUtils.getScreenshotPath(mContext, mPopAdInfo.getIconURL().hashCode() + "");
            File file = new File(imgPath);
            if (file.exists()) {
                try {
                    // 防止bmp坏了，crash 或者内存申请不出来
                    mBmpAd = BitmapFactory.decodeFile(imgPath);
                    if (null != mBmpAd) {
                        // 一次有效
                        mTable.remove("ads_id=" + mPopAdInfo.getId());
                        LogUtils.i("POP_AD: exists popad id = " + mPopAdInfo.getId());
                        return true;
                    }

                } catch (OutOfMemoryError error) {
                    LogUtils.e(error);
                } catch (Exception e) {
                    file.delete();
                    LogUtils.e(e);
                }
            }
        }

        return false;
    }

    public Bitmap getCurAdBitmap() {
        return mBmpAd;
    }

    public PopAdsInfo getCurPopAdInfo() {
        return mPopAdInfo;
    }

    /**
     * Acts on the ad last chosen by hasPopAds. If none was chosen, the resulting exception is
     * caught and logged.
     */
    public void deletePopAd(long id) {
        try {
            String imgPath = StorageUtils.getScreenshotPath(mContext, mPopAdInfo.getIconURL().hashCode() + "");
            File file = new File(imgPath);
            file.delete();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * For each row with now > end_time, its id is added to an " in (…)" clause and its image is
     * deleted. Each unexpired row with no image is downloaded synchronously, one after another.
     * For example, expired ids 3 and 7 produce "ads_id in (3,7)".
     */
    private void checkInvalidAndDownloadImage() {
        long currTime = System.currentTimeMillis() / 1000;
        List<PopAdsInfo> popAdsInfos = mTable.findAll();
        if (null != popAdsInfos && popAdsInfos.size() > 0) {
            StringBuilder strBld = new StringBuilder();
            strBld.append(" in (");
            // Prevents a comma before the first id.
            boolean first = true;
            for (int i = 0; i < popAdsInfos.size(); i++) {
                PopAdsInfo popAdsInfo = popAdsInfos.get(i);
                String imgPath = StorageUtils.getScreenshotPath(mContext, popAdsInfo.getIconURL().hashCode() + "");
                if (currTime > popAdsInfo.getEndTime()) {
                    // 广告过期,删除
                    if (!first) {
                        strBld.append(",");
                    }
                    strBld.append(popAdsInfo.getId());
                    first = false;
                    FileUtils.deleteFile(imgPath);
                } else if (!FileUtils.exists(imgPath)) {
                    // 未过期并且本地没有此图片则下载该图片
                    downloadLogoImage(popAdsInfo);
                }
            }
            strBld.append(")");
            LogUtils.i("POP_AD: delete invalid popad  " + strBld.toString());

            // 删除db数据库中所有过期的记录
            mTable.remove("ads_id" + strBld.toString());
        }
    }
}
