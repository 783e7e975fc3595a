/*
 * Holds one download record on top of BaseAppInfo and carries it across a Parcel. Most fields
 * answer to two sets of names, such as getStatus and getCurrentBytes or getProgress and
 * getRangeFrom. Both names read and write the same field, so a change through one shows through
 * the other. getCurrentUrl gives the address for a transfer by picking either the single
 * downloadUrl or one entry of urlArray according to selectedIndex, and setUrlsCsv rebuilds
 * urlArray whenever urlsCsv changes. writeToParcel and CREATOR must list the same values in the
 * same order, and copyInfo supplies the copy behind clone.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

import unnamed.Logger;
import unnamed.StringUtils;

public class DownloadInfoForAnzhiDB extends BaseAppInfo implements Parcelable, Cloneable {

    /**
     * Also read and written as the aid through getAid and setAid.
     */
    private long packageSize;
    private String filePath;
    private String md5;
    private String fileName;
    /**
     * Also the download state through getDownloadState and setDownloadState; the app's own version
     * code sits in BaseAppInfo and goes through setAppVersionCode.
     */
    private int versionCode;
    /**
     * Shared with getCreateTime and setCreateTime.
     */
    private long updateTime;
    /**
     * Returned by getDownloadUrl and set by setDownloadUrl, which override the BaseAppInfo pair,
     * so those two names never touch either downloadUrl field.
     */
    private String apkUrl;
    /**
     * Also the current byte count through getCurrentBytes and setCurrentBytes; likewise progress
     * below doubles as rangeFrom and errorCode as rangeTo.
     */
    private int status;
    private int progress;
    private int errorCode;
    /**
     * Also reported by isQueue.
     */
    private boolean resumable;
    /**
     * Shared with isHistoricalVersion and setHistoricalVersion, while hasUpdate below is also
     * reported by isInstalling.
     */
    private boolean installed = false;
    private boolean hasUpdate = false;

    /**
     * Also returned by getDestIp; description, pictures and pictureGroups are not written to the
     * Parcel, so a rebuilt record has them null.
     */
    private String description;
    private String[] pictures;
    private String[][] pictureGroups;
    /**
     * Hides the BaseAppInfo field of the same name; getFileUrl, setFileUrl and getCurrentUrl use
     * this one, and the Parcel reader fills the hidden one separately through a cast.
     */
    private String downloadUrl;   // 单个下载地址
    private String[] urlArray;    // 多个下载地址
    private String urlsCsv;       // 多个地址的CSV字符串
    /**
     * Shared with getPartSizeLimit and setPartSizeLimit.
     */
    private int versionIndex;
    /**
     * Shared with getCurrentDownloadPart and setCurrentDownloadPart, so setting a part number also
     * changes which URL getCurrentUrl returns.
     */
    private int selectedIndex = -1;       // 当前下载使用的URL序号
    /**
     * Not written to the Parcel, so after a round trip getDisplayName and getActualDownloadUrl
     * fall back to getCurrentUrl.
     */
    private String displayName;   // 显示用的名字
    /**
     * Also reported by isAlreadyDownloaded.
     */
    private boolean verified;

    /**
     * Not parcelled, so a record rebuilt from a Parcel starts with fresh zeroed stats; retryCount,
     * conInfo and errorInfo are left out of the Parcel as well.
     */
    private SpeedStats stats = new SpeedStats();
    private int retryCount = -1;

    private String apkPath;
    private long appSize;
    private String pushInfo;
    private String[] conInfo;
    private String[][] errorInfo;

    /**
     * The declared CloneNotSupportedException does not come out of here, because copyInfo catches
     * it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyInfo();
    }

    public long getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(long packageSize) {
        this.packageSize = packageSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Example: with urlsCsv "a,b" and selectedIndex 1 the result is "b"; selectedIndex -1 returns
     * downloadUrl, while an index of 2 or -2, or a null urlArray, returns null.
     */
    public String getCurrentUrl() {
        if (-1 == selectedIndex) {
            return downloadUrl;
        } else if (null != urlArray) {
            if (selectedIndex >= 0 && selectedIndex < urlArray.length) {
                return urlArray[selectedIndex];
            }
        }
        return null;
    }

    /**
     * Returns apkUrl, not either downloadUrl field; getFileUrl returns this class's downloadUrl.
     */
    @Override
    public String getDownloadUrl() {
        return apkUrl;
    }

    @Override
    public void setDownloadUrl(String downloadUrl) {
        this.apkUrl = downloadUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isResumable() {
        return resumable;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public String getFileUrl() {
        return downloadUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.downloadUrl = fileUrl;
    }

    public String getUrlsCsv() {
        return urlsCsv;
    }

    /**
     * 同时修改urlArray
     */
    public void setUrlsCsv(String urlsCsv) {
        this.urlsCsv = urlsCsv;
        if (null == urlsCsv) {
            urlArray = null;
        } else {
            // String.split drops trailing empty entries, so "a,b," gives two URLs, while "a,,b"
            // keeps an empty middle one and an empty string gives a single empty entry.
            urlArray = urlsCsv.split(",");
        }
    }

    /**
     * 应用显示名称，为空时使用当前下载地址
     */
    public String getDisplayName() {
        if (StringUtils.isEmpty((CharSequence) displayName)) {
            return getCurrentUrl();
        }
        return displayName;
    }

    /**
     * 该版本对应的索引
     */
    public int getVersionIndex() {
        return versionIndex;
    }

    public void setVersionIndex(int versionIndex) {
        this.versionIndex = versionIndex;
    }

    /**
     * 当前使用的下载地址序号
     * -1 使用单个下载地址
     * 其它值为多个下载地址中的序号
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getDescription() {
        return description;
    }

    public String[][] getPictureGroups() {
        return pictureGroups;
    }

    public String[] getPictures() {
        return pictures;
    }

    public long getAid() {
        return packageSize;
    }

    public void setAid(long aid) {
        this.packageSize = aid;
    }

    public String getAuthor() {
        return fileName;
    }

    public void setAuthor(String author) {
        this.fileName = author;
    }

    public int getDownloadState() {
        return versionCode;
    }

    public void setDownloadState(int downloadState) {
        this.versionCode = downloadState;
    }

    /**
     * Writes BaseAppInfo's version code, which is how the Parcel reader restores it;
     * setVersionCode above writes this class's versionCode, the download state.
     */
    public void setAppVersionCode(int appVersionCode) {
        super.setVersionCode(appVersionCode);
    }

    public long getCreateTime() {
        return updateTime;
    }

    public void setCreateTime(long createTime) {
        this.updateTime = createTime;
    }

    public int getCurrentBytes() {
        return status;
    }

    public void setCurrentBytes(int currentBytes) {
        this.status = currentBytes;
    }

    public int getRangeFrom() {
        return progress;
    }

    public void setRangeFrom(int rangeFrom) {
        this.progress = rangeFrom;
    }

    public int getRangeTo() {
        return errorCode;
    }

    public void setRangeTo(int rangeTo) {
        this.errorCode = rangeTo;
    }

    public boolean isQueue() {
        return resumable;
    }

    public boolean isHistoricalVersion() {
        return installed;
    }

    public void setHistoricalVersion(boolean historicalVersion) {
        this.installed = historicalVersion;
    }

    public boolean isInstalling() {
        return hasUpdate;
    }

    public String getMultipartUrlString() {
        return urlsCsv;
    }

    public void setMultipartUrlString(String multipartUrlString) {
        setUrlsCsv(multipartUrlString);
    }

    /**
     * Returns the display name when one is set, so the result is a URL only when the name is empty
     * and getCurrentUrl answers instead.
     */
    public String getActualDownloadUrl() {
        return getDisplayName();
    }

    public int getPartSizeLimit() {
        return versionIndex;
    }

    public void setPartSizeLimit(int partSizeLimit) {
        this.versionIndex = partSizeLimit;
    }

    public int getCurrentDownloadPart() {
        return selectedIndex;
    }

    public void setCurrentDownloadPart(int currentDownloadPart) {
        this.selectedIndex = currentDownloadPart;
    }

    public boolean isAlreadyDownloaded() {
        return verified;
    }

    public String getDestIp() {
        return description;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public String[] getConInfo() {
        return conInfo;
    }

    public String[][] getErrorInfo() {
        return errorInfo;
    }

    /**
     * The fallback is a fresh DownloadInfoForAnzhiDB, so a failed clone yields an empty record
     * rather than an exception.
     */
    public DownloadInfoForAnzhiDB copyInfo() {
        DownloadInfoForAnzhiDB info = null;
        try {
            // super.clone is shallow, so the copy shares the arrays and the speed stats.
            info = (DownloadInfoForAnzhiDB) super.clone();
        } catch (Exception ex) {
            Logger.logException(ex);
            info = new DownloadInfoForAnzhiDB();
        }
        return info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Whatever the superclass writes comes first, and the reader below consumes the fields
        // BaseAppInfo writes before this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(packageSize);
        dest.writeString(filePath);
        dest.writeString(md5);
        dest.writeString(fileName);
        dest.writeInt(versionCode);
        dest.writeLong(updateTime);
        dest.writeString(apkUrl);
        dest.writeInt(status);
        dest.writeInt(progress);
        dest.writeInt(errorCode);
        // Each boolean goes out as one byte, 1 or 0, and the reader counts only 1 as true.
        dest.writeByte((byte) (resumable ? 1 : 0));
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeByte((byte) (hasUpdate ? 1 : 0));
        // This is the subclass downloadUrl; the superclass one is written by super.writeToParcel
        // and read near the start of CREATOR.
        dest.writeString(downloadUrl);
        // Only urlsCsv is written. The reader passes it through setUrlsCsv, which rebuilds
        // urlArray from it.
        dest.writeString(urlsCsv);
        dest.writeInt(versionIndex);
        dest.writeInt(selectedIndex);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeString(apkPath);
        dest.writeLong(appSize);
        dest.writeString(pushInfo);
    }

    /**
     * Plain holder for transfer timing and byte counts, starting at zero with finished false. Its
     * DecimalFormat is static and so shared by all instances; the pattern "#.##" prints at most
     * two decimals, turning 3.14159 into 3.14 and 2.0 into 2.
     */
    static class SpeedStats {
        static DecimalFormat decimalFormat = new DecimalFormat("#.##");

        double speed = 0;
        long startTime = 0;
        long lastTime = 0;
        long totalBytes = 0;
        long lastBytes = 0;
        long bytesDone =  0;
        boolean finished = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads nine BaseAppInfo values before this class's own: name, package, version code,
     * superclass downloadUrl, file size, update time, checksum, selected flag and icon URL.
     * super.writeToParcel must emit exactly these, in that order, for the rest to line up.
     */
    public static final Creator<DownloadInfoForAnzhiDB> CREATOR = new Creator() {
        @Override
        public DownloadInfoForAnzhiDB createFromParcel(Parcel source) {
            DownloadInfoForAnzhiDB info = new DownloadInfoForAnzhiDB();
            info.setAppName(source.readString());
            info.setPackageName(source.readString());
            // The version code goes through setAppVersionCode into BaseAppInfo, and the cast on
            // the next read reaches the hidden BaseAppInfo downloadUrl; the later assignment to
            // info.downloadUrl fills the subclass field.
            info.setAppVersionCode(source.readInt());
            ((BaseAppInfo) info).downloadUrl = source.readString();
            info.setFileSize(source.readLong());
            info.setLastUpdateTime(source.readLong());
            info.setChecksum(source.readString());
            info.setSelected(source.readByte() == 1);
            info.setIconUrl(source.readString());
            info.packageSize = source.readLong();
            info.filePath = source.readString();
            info.md5 = source.readString();
            info.fileName = source.readString();
            info.versionCode = source.readInt();
            info.updateTime = source.readLong();
            info.apkUrl = source.readString();
            info.status = source.readInt();
            info.progress = source.readInt();
            info.errorCode = source.readInt();
            info.resumable = source.readByte() == 1;
            info.installed = source.readByte() == 1;
            info.hasUpdate = source.readByte() == 1;
            info.downloadUrl = source.readString();
            // Going through setUrlsCsv rebuilds urlArray from the string; a null string leaves
            // urlArray null.
            info.setUrlsCsv(source.readString());
            info.versionIndex = source.readInt();
            info.selectedIndex = source.readInt();
            info.verified = source.readByte() == 1;
            info.apkPath = source.readString();
            info.appSize = source.readLong();
            info.pushInfo = source.readString();
            return info;
        }

        @Override
        public DownloadInfoForAnzhiDB[] newArray(int size) {
            return new DownloadInfoForAnzhiDB[size];
        }
    };
}
