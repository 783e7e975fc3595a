/*
 * Holds everything tracked for one download task: app identity copied from an AppInfo, URLs and
 * paths, byte counters, pause, complete and cancel flags, delta-patch sizes, bounded error and
 * header logs, and a nested SpeedTracker that turns byte counts into a smoothed speed string. Data
 * enters through fromAppInfo or the setters and crosses processes through writeToParcel and
 * CREATOR, which must handle the same values in the same order. copyStateFrom and silentCopy merge
 * another task's fields into this one, and compareTo puts the largest createTime first. Speed
 * figures need startCurrentDownload, then addDownloadBytes, then repeated getCurrentSpeed polls; a
 * change of downloadState or a resetSpeed call discards the samples.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.priravan.common.net.ApnInfo;
import com.priravan.market.app.AnzhiDownloadService;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.AppLog;
import unnamed.FileUtil;
import unnamed.Logger;
import unnamed.StringUtils;

/**
 * Parcelable record of one download's metadata, progress, error log and live speed. Instances are
 * cloned shallowly and compare in descending order of createTime.
 */
public class DownloadInfo extends BaseAppInfo implements Parcelable, Cloneable, Comparable {
   /**
    * Rebuilds instances from a Parcel produced by writeToParcel. The two untyped overrides forward
    * to typed helpers, so the helpers are where the real work happens.
    */
   public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator() {
      @Override
      public Object createFromParcel(Parcel parcel) {
         return this.readFromParcel(parcel);
      }

      @Override
      public Object[] newArray(int size) {
         return this.newDownloadArray(size);
      }

      // Reads values in exactly the order writeToParcel writes them. Adding, removing or
      // reordering a value on one side only shifts every later read and corrupts the rest of the
      // object. appVersionCode, appVersionName, briefDescription and appSize are read twice into
      // the same fields, so the later slot's value is what remains. Values that are never
      // parcelled, such as the error and header logs, md5, retry counters, save path, redirect
      // URL, real size and callback, come back at their defaults.
      public DownloadInfo readFromParcel(Parcel parcel) {
         DownloadInfo info = new DownloadInfo();
         info.setPackageName(parcel.readString());
         info.setAppName(parcel.readString());
         info.setAppVersionCode(parcel.readInt());
         info.setAppVersionName(parcel.readString());
         info.setAppSize(parcel.readLong());
         info.setBriefDescription(parcel.readString());
         info.fileSize = parcel.readLong();
         info.iconUrl = parcel.readString();
         info.versionName = parcel.readString();
         info.apkUrl = parcel.readString();
         info.downloadState = parcel.readInt();
         info.resumeOffset = parcel.readLong();
         info.uiCurrentBytes = parcel.readLong();
         info.createTime = parcel.readLong();
         info.downloadUrl = parcel.readString();
         info.currentBytes = parcel.readLong();
         info.completedBytes = parcel.readLong();
         info.elapsedTime = parcel.readLong();
         info.isPaused = parcel.readByte() == 1;
         info.isCompleted = parcel.readByte() == 1;
         info.isInstalled = parcel.readByte() == 1;
         info.fileUrl = parcel.readString();
         info.isCancelled = parcel.readByte() == 1;
         info.cacheDir = parcel.readString();
         info.deltaMode = parcel.readByte() == 1;
         info.deltaSize = parcel.readLong();
         info.deltaUrl = parcel.readString();
         info.priorityLevel = parcel.readInt();
         info.retryTimesLimit = parcel.readInt();
         info.downloadMode = parcel.readInt();
         info.fileName = parcel.readString();
         info.state = parcel.readInt();
         info.isAuto = parcel.readByte() == 1;
         info.isBackground = parcel.readByte() == 1;
         info.errorCodeSub = parcel.readInt();
         info.queuePos = parcel.readInt();
         info.isUpdate = parcel.readByte() == 1;
         info.minSpeed = parcel.readInt();
         info.maxSpeed = parcel.readInt();
         info.weight = parcel.readInt();
         info.flagBits = parcel.readInt();
         info.speedLimit = parcel.readInt();
         info.downloadedBytes = parcel.readLong();
         info.statusBits = parcel.readInt();
         info.extra = parcel.readString();
         info.sourceTag = parcel.readString();
         info.pageUrl = parcel.readString();
         info.pageTag = parcel.readString();
         info.statusFlags = parcel.readInt();
         info.mirrorUrl = parcel.readString();
         info.errorCode = parcel.readInt();
         info.lastModified = parcel.readLong();
         info.cachedFileSize = parcel.readLong();
         info.sourceIndex = parcel.readInt();
         info.sourceName = parcel.readString();
         info.setCacheDirAlt(parcel.readString());
         // isSilent travels as an int rather than a byte, matching writeToParcel; if the two sides
         // used different widths, every later read would be misaligned.
         info.isSilent = parcel.readInt() == 1;
         info.isForced = parcel.readByte() == 1;
         info.appVersionName = parcel.readString();
         info.briefDescription = parcel.readString();
         info.author = parcel.readString();
         info.searchKeyWord = parcel.readString();
         info.targetMD5 = parcel.readString();
         info.ck256Md5 = parcel.readString();
         info.taskSign = parcel.readString();
         info.cooperation = parcel.readString();
         info.parentPkg = parcel.readString();
         info.wapTitle = parcel.readString();
         info.wapUrl = parcel.readString();
         info.extraInnerInfo = parcel.readString();
         info.pushInfo = parcel.readString();
         info.mDownloadedSendBack = parcel.readString();
         info.appVersionCode = parcel.readInt();
         info.rangeFrom = parcel.readInt();
         info.rangeTo = parcel.readInt();
         info.activityId = parcel.readInt();
         info.tagId = parcel.readInt();
         info.cateId = parcel.readInt();
         info.rankTabId = parcel.readInt();
         info.subjectId = parcel.readInt();
         info.minSdk = parcel.readInt();
         info.maxSdk = parcel.readInt();
         info.score = parcel.readInt();
         info.downloadFlg = parcel.readInt();
         info.typeLimit = parcel.readInt();
         info.bindType = parcel.readInt();
         info.extraType = parcel.readInt();
         info.downloadFrom = parcel.readInt();
         info.silentIntallStatus = parcel.readInt();
         info.appSize = parcel.readLong();
         info.downloadedTime = parcel.readLong();
         info.limit = parcel.readLong();
         info.bindAid = parcel.readLong();
         info.installRecommend = parcel.readByte() == 1;
         info.reqAppInfo = parcel.readByte() == 1;
         info.autoDownload = parcel.readByte() == 1;
         info.noFlow = parcel.readByte() == 1;
         info.suspendedTask = parcel.readByte() == 1;
         info.silentInstallAftDown = parcel.readByte() == 1;
         info.alreadyDownloaded = parcel.readByte() == 1;
         // Returned with a fresh SpeedTracker, so speed history never crosses the parcel.
         return info;
      }

      public DownloadInfo[] newDownloadArray(int size) {
         return new DownloadInfo[size];
      }
   };
   private long resumeOffset;
   private long uiCurrentBytes;
   private long createTime;
   private String downloadUrl;
   private long currentBytes;
   private long completedBytes;
   private long elapsedTime;
   private boolean isPaused;
   private String fileUrl;
   private boolean isCancelled;
   /**
    * Up to six error records of 15 strings each, filled by setErrorInfo; null until the first
    * error is recorded.
    */
   private String[][] errorInfos;
   /**
    * Seven-slot connection snapshot, overwritten in place by each setConInfo call.
    */
   private String[] errorRecord;
   /**
    * Up to six header records of four strings each, filled by addHeaderInfo.
    */
   private String[][] headerInfos;
   private String md5;
   private String fileName;
   private long deltaSize;
   private String deltaUrl;
   private int retryTimesLimit;
   private String cacheDir;
   private boolean isAuto;
   /**
    * Read by getFileSizeAlt and getAid before cachedFileSize, and written by setAid; getAppid
    * reads it only when cachedFileSize is 0.
    */
   private long fileSize;
   private String mirrorUrl;
   private int errorCode;
   private long lastModified;
   /**
    * Written through setAppid; getAppid prefers it, and getAid falls back to it when fileSize is
    * 0.
    */
   private long cachedFileSize;
   private int retryCount;
   private long beginTime;
   private boolean isSilent;
   private boolean isForced;
   private int threadCount;
   /**
    * Position of the last filled errorInfos slot, where -1 means empty. It is set to -1 only when
    * the array is first created.
    */
   private int errorIndex;
   /**
    * Same role as errorIndex, for headerInfos.
    */
   private int headerIndex;
   private int speedLimit;
   private long downloadedBytes;
   private AnzhiDownloadService.AnzhiDownloadCallback serviceCallback;
   private long realSize;
   private String savePath;
   private String extra;
   /**
    * When non-empty, getEffectiveUrl returns it instead of fileUrl.
    */
   private String redirectUrl;
   private String pageUrl;
   private int retryTimes;
   private String iconUrl;
   private String versionName;
   private String apkUrl;
   private int downloadState;
   private boolean isCompleted = false;
   private boolean isInstalled = false;
   private boolean deltaMode = false;
   /**
    * -1 stands for unset here. state, errorCodeSub and queuePos below start at -1 too, so a
    * default-built or freshly parcelled task can be told apart from one where 0 was stored.
    */
   private int priorityLevel = -1;
   /**
    * Starts at 1, which is also the mode fromAppInfo stores for file type 2.
    */
   private int downloadMode = 1;
   private int state = -1;
   private boolean isBackground = false;
   private int errorCodeSub = -1;
   private int queuePos = -1;
   private boolean isUpdate = false;
   /**
    * Each instance starts with its own tracker; copyWithReset(true) gives the copy a new one.
    */
   private DownloadInfo.SpeedTracker speedTracker = new DownloadInfo.SpeedTracker();
   private boolean isScanning = false;
   private int minSpeed = 0;
   private int maxSpeed = Integer.MAX_VALUE;
   private int weight = 0;
   private int flagBits = 0;
   private boolean isSelected = false;
   private boolean isFromSilentCopy = false;
   /**
    * The value-4 bit is read and written through hasFlag4 and setFlag4. The whole word is carried
    * by copyStateFrom, silentCopy and the parcel.
    */
   private int statusBits = 0;
   private int statusFlags = 0;
   private String sourceTag;
   private String pageTag;
   private int sourceIndex;
   private String sourceName;
   private String altCacheDir;
   private String appVersionName;
   private int appVersionCode;
   private long appSize;
   private String briefDescription;
   private String author;
   private long downloadedTime;
   private int rangeFrom;
   private int rangeTo;
   private int activityId;
   private int tagId;
   private int cateId;
   private int rankTabId;
   private int subjectId;
   private String searchKeyWord;
   private String targetMD5;
   private String ck256Md5;
   private int minSdk;
   private int maxSdk;
   private int score;
   private int downloadFlg;
   private String taskSign;
   private String cooperation;
   private String parentPkg;
   private int typeLimit;
   private long limit;
   private String wapTitle;
   private String wapUrl;
   private long bindAid;
   private int bindType;
   private boolean installRecommend;
   private boolean autoDownload;
   private int extraType;
   private String extraInnerInfo;
   private String pushInfo;
   private boolean reqAppInfo;
   private boolean noFlow;
   private int downloadFrom;
   private boolean suspendedTask;
   private boolean silentInstallAftDown;
   private boolean alreadyDownloaded;
   private int silentIntallStatus;
   private boolean installing;
   private boolean isDamage;

   @Override
   public DownloadInfo clone() {
      return this.copy();
   }

   @Override
   public int compareTo(Object other) {
      return this.compareSortKey((DownloadInfo)other);
   }

   public long getAppid() {
      // Prefers cachedFileSize and falls back to fileSize when it is 0. For example, with
      // cachedFileSize 0 and fileSize 42 the result is 42, and with cachedFileSize 7 it is 7
      // whatever fileSize holds.
      return this.cachedFileSize == 0L ? this.fileSize : this.cachedFileSize;
   }

   public String getIconUrl() {
      return this.iconUrl;
   }

   public String getVersionName() {
      return this.versionName;
   }

   public String getApkUrl() {
      return this.apkUrl;
   }

   public int getDownloadState() {
      return this.downloadState;
   }

   public long getResumeOffset() {
      return this.resumeOffset;
   }

   public long getCreateTime() {
      return this.createTime;
   }

   public String getFileName() {
      return this.fileName;
   }

   public int getState() {
      return this.state;
   }

   @Override
   public String getDownloadUrl() {
      return this.downloadUrl;
   }

   public long getCurrentBytes() {
      return this.currentBytes;
   }

   public long getCompletedBytes() {
      return this.completedBytes;
   }

   public long getElapsedTime() {
      return this.elapsedTime;
   }

   public long getDownloadedBytes() {
      return this.downloadedBytes;
   }

   public boolean isPaused() {
      return this.isPaused;
   }

   public boolean isCompleted() {
      return this.isCompleted;
   }

   public boolean isInstalled() {
      return this.isInstalled;
   }

   public boolean isCancelled() {
      return this.isCancelled;
   }

   /**
    * Uses the length of the file at downloadUrl when that file is present and non-empty. Otherwise
    * it falls back to currentBytes. For example, an effective size of 10,000,000 with 4,000,000 already
    * on disk leaves 6,000,000.
    */
   public long getRemainingTime() {
      if(this.downloadUrl != null) {
         long length = FileUtil.getFileLength(this.downloadUrl);
         // A length of 0 or less falls through to the counter-based result below.
         if(length > 0L) {
            return this.getRequireBytes() - length;
         }
      }

      // The result goes negative when currentBytes is larger than getRequireBytes; nothing here
      // clamps it.
      return this.getRequireBytes() - this.getCurrentBytes();
   }

   public String getMd5() {
      return this.md5;
   }

   public int getThreadCount() {
      return this.threadCount;
   }

   /**
    * Becomes true on the first setErrorInfo call, which allocates the array, or when
    * setErrorInfo(String[][]) stores a non-null array.
    */
   public boolean hasErrorInfos() {
      return this.errorInfos != null;
   }

   public int getPriorityLevel() {
      return this.priorityLevel;
   }

   /**
    * Returns errorCodeSub, which stays -1 until setErrorType stores a value.
    */
   public int getErrorType() {
      return this.errorCodeSub;
   }

   /**
    * This getter changes tracker state: each call closes the current timing window and may open a
    * new one. See SpeedTracker.getSpeedText.
    */
   public String getSpeed() {
      return this.speedTracker.getSpeedText();
   }

   public String getCacheDir() {
      return this.cacheDir;
   }

   public boolean isDeltaMode() {
      return this.deltaMode;
   }

   public long getDeltaSize() {
      return this.deltaSize;
   }

   public String getDeltaUrl() {
      return this.deltaUrl;
   }

   /**
    * In delta mode only the delta (patch) size is downloaded, so every size- and progress-based
    * figure uses deltaSize instead of appSize.
    */
   public long getRequireBytes() {
      // For example, with deltaMode on, deltaSize 3,000,000 and appSize 20,000,000, the result is
      // 3,000,000; with deltaMode off it is 20,000,000.
      return this.deltaMode ? this.deltaSize : this.appSize;
   }

   public boolean hasFlag4() {
      // Tests only the value-4 bit. statusBits 6 (binary 110) gives true, and 3 (binary 011) gives
      // false.
      return (this.statusBits & 4) == 4;
   }

   public int getRetryTimesLimit() {
      return this.retryTimesLimit;
   }

   public int getDownloadMode() {
      return this.downloadMode;
   }

   public boolean isAuto() {
      return this.isAuto;
   }

   public String[][] getErrorInfos() {
      return this.errorInfos;
   }

   public String[] getErrorRecord() {
      return this.errorRecord;
   }

   public String[][] getHeaderInfo() {
      return this.headerInfos;
   }

   public boolean isBackground() {
      return this.isBackground;
   }

   public int getSpeedLimit() {
      return this.speedLimit;
   }

   public boolean isFromSilentCopy() {
      return this.isFromSilentCopy;
   }

   public String getPageUrl() {
      return this.pageUrl;
   }

   public void setDownloadedBytes(long downloadedBytes) {
      this.downloadedBytes = downloadedBytes;
   }

   public void setCachedFileSize(long cachedFileSize) {
      this.cachedFileSize = cachedFileSize;
   }

   public void setIconUrl(String iconUrl) {
      this.iconUrl = iconUrl;
   }

   public void setVersionName(String versionName) {
      this.versionName = versionName;
   }

   public void setApkUrl(String apkUrl) {
      this.apkUrl = apkUrl;
   }

   public void setDownloadState(int downloadState) {
      // When the download state changes, the old speed samples are
      // discarded.
      if(this.downloadState != downloadState) {
         this.resetSpeed();
      }

      this.downloadState = downloadState;
   }

   public void setUiCurrentBytes(long uiCurrentBytes) {
      this.uiCurrentBytes = uiCurrentBytes;
   }

   public void setResumeOffset(long resumeOffset) {
      this.resumeOffset = resumeOffset;
   }

   public void setCreateTime(long createTime) {
      this.createTime = createTime;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public void setState(int state) {
      this.state = state;
   }

   @Override
   public void setDownloadUrl(String downloadUrl) {
      this.downloadUrl = downloadUrl;
   }

   public void setCurrentBytes(long currentBytes) {
      this.currentBytes = currentBytes;
   }

   public void setCompletedBytes(long completedBytes) {
      this.completedBytes = completedBytes;
   }

   public void setElapsedTime(long elapsedTime) {
      this.elapsedTime = elapsedTime;
   }

   public void setPaused(boolean paused) {
      this.isPaused = paused;
   }

   public void setCompleted(boolean completed) {
      this.isCompleted = completed;
   }

   public void setInstalled(boolean installed) {
      this.isInstalled = installed;
   }

   public String getFileUrl() {
      return this.fileUrl;
   }

   public void setFileUrl(String fileUrl) {
      this.fileUrl = fileUrl;
   }

   public void setCancelled(boolean cancelled) {
      this.isCancelled = cancelled;
   }

   public void setMd5(String md5) {
      this.md5 = md5;
   }

   public void setCacheDir(String cacheDir) {
      this.cacheDir = cacheDir;
   }

   public void setDeltaMode(boolean deltaMode) {
      // Only a change from true to false is logged. The new Exception records the calling stack in
      // the log; the new value is stored in every case.
      if(this.deltaMode && !deltaMode) {
         Logger.logTrace(" in delta mode, but now  prepare update value =>  " + deltaMode + " download url " + this.fileUrl, new Exception());
      }

      this.deltaMode = deltaMode;
   }

   public void setDeltaSize(long deltaSize) {
      this.deltaSize = deltaSize;
   }

   public void setDeltaUrl(String deltaUrl) {
      this.deltaUrl = deltaUrl;
   }

   public void setFlag4(boolean enabled) {
      // Sets only the value-4 bit and leaves the other bits as they were; statusBits 1 becomes 5.
      if(enabled) {
         this.statusBits |= 4;
      } else {
         // Clears only the value-4 bit; statusBits 7 becomes 3.
         this.statusBits &= ~4;
      }
   }

   public void setRetryTimesLimit(int retryTimesLimit) {
      this.retryTimesLimit = retryTimesLimit;
   }

   public void setDownloadMode(int downloadMode) {
      this.downloadMode = downloadMode;
   }

   public void setAuto(boolean auto) {
      this.isAuto = auto;
   }

   public boolean isUpdate() {
      return this.isUpdate;
   }

   public void setUpdate(boolean update) {
      this.isUpdate = update;
   }

   public void setErrorInfos(String[][] errorInfos) {
      this.errorInfos = errorInfos;
   }

   public void setErrorRecord(String[] errorRecord) {
      this.errorRecord = errorRecord;
   }

   public int getMinSpeed() {
      return this.minSpeed;
   }

   public int getMaxSpeed() {
      return this.maxSpeed;
   }

   public void setMinSpeed(int minSpeed) {
      this.minSpeed = minSpeed;
   }

   public void setMaxSpeed(int maxSpeed) {
      this.maxSpeed = maxSpeed;
   }

   public int getWeight() {
      return this.weight;
   }

   public void setWeight(int weight) {
      this.weight = weight;
   }

   public int getFlagBits() {
      return this.flagBits;
   }

   public void setFlagBits(int flagBits) {
      this.flagBits = flagBits;
   }

   public void setSpeedLimit(int speedLimit) {
      this.speedLimit = speedLimit;
   }

   public String getExtra() {
      return this.extra;
   }

   public void setExtra(String extra) {
      this.extra = extra;
   }

   public int getRetryCount() {
      return this.retryCount;
   }

   public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
   }

   public long getBeginTime() {
      return this.beginTime;
   }

   public void setBeginTime(long beginTime) {
      this.beginTime = beginTime;
   }

   /**
    * Keeps only the latest connection context: the seven-slot array is allocated on first use and
    * overwritten on every later call.
    */
   public void setConInfo(String message, String detail, ApnInfo item, int threadCount) {
      if(this.errorRecord == null) {
         this.errorRecord = new String[7];
      }

      this.errorRecord[0] = message;
      this.errorRecord[1] = String.valueOf(this.uiCurrentBytes);
      this.errorRecord[2] = detail;
      // item is dereferenced with no null check, so it must not be null here, unlike the
      // setErrorInfo overloads, which accept null.
      this.errorRecord[3] = item.getProxy();
      this.errorRecord[4] = String.valueOf(item.getPort());
      // Uses the same delta-or-full size choice as getRequireBytes.
      this.errorRecord[5] = String.valueOf(this.deltaMode ? this.getDeltaSize() : this.getAppSize());
      this.errorRecord[6] = String.valueOf(threadCount);
   }

   public void setErrorInfo(String message, ApnInfo item) {
      // Records code -1, an empty detail and the thread count currently stored in the field.
      this.setErrorInfo(-1, message, "", item, this.threadCount);
   }

   public void addThreadError(String message, ApnInfo item, int threadCount) {
      // Same as setErrorInfo(String, ApnInfo), except that the caller's thread count is recorded
      // instead of the field's.
      this.setErrorInfo(-1, message, "", item, threadCount);
   }

   /**
    * Appends one 15-string record to a six-slot log. The call is dropped when the log is full or
    * when a stored record already has the same message. It is synchronized so that concurrent
    * callers cannot claim the same slot or both pass the duplicate check. For example, after six
    * distinct errors errorIndex is 5, so a seventh call logs a warning and returns without
    * changing anything.
    */
   public synchronized void setErrorInfo(int code, String message, String detail, ApnInfo item, int threadCount) {
      if(this.errorInfos == null) {
         // First use allocates all six slots and sets errorIndex to -1, so the first record lands
         // in slot 0.
         this.errorInfos = new String[][]{null, null, null, null, null, null};
         this.errorIndex = -1;
      }

      int length = this.errorInfos.length;
      // errorIndex 5 with six slots means slots 0 to 5 are all filled.
      if(this.errorIndex >= length - 1) {
         Logger.logWarning(" the error info array is full!");
         return;
      }

      // Compares message with slot 1 of each stored record using equals. Empty slots are skipped,
      // and a null message is never treated as a repeat.
      for(String[] entry : this.errorInfos) {
         if(entry != null && message != null && message.equals(entry[1])) {
            AppLog.log("Repeat error content ignored!");
            return;
         }
      }

      // Slot layout of the 15-field record: 0 code, 1 message, 2 file url, 3 currentBytes, 4 effective
      // size, 5 and 6 fixed at -1, 7 completedBytes, 8 elapsedTime, 9 detail, 10 to 12 item
      // name/label/value (empty strings when item is null), 13 md5, 14 thread count.
      String[] record = new String[15];
      record[0] = String.valueOf(code);
      record[1] = message;
      record[2] = this.getFileUrl();
      record[3] = String.valueOf(this.currentBytes);
      record[4] = String.valueOf(this.getRequireBytes());
      record[5] = String.valueOf(-1);
      record[6] = String.valueOf(-1);
      record[7] = String.valueOf(this.completedBytes);
      record[8] = String.valueOf(this.elapsedTime);
      record[9] = detail;
      if(item != null) {
         record[10] = item.getApn();
         record[11] = item.getProxy();
         record[12] = String.valueOf(item.getPort());
      } else {
         record[10] = "";
         record[11] = "";
         record[12] = "";
      }

      record[13] = this.md5;
      record[14] = String.valueOf(threadCount);
      // errorIndex advances before the store. The full check above keeps the new index between 0
      // and 5.
      int index = this.errorIndex + 1;
      this.errorIndex = index;
      if(index < length) {
         this.errorInfos[index] = record;
      }
   }

   /**
    * Same six-slot, -1-start scheme as setErrorInfo, but without duplicate filtering. Each record
    * is code, url, header, value.
    */
   public synchronized void addHeaderInfo(int code, String url, String header, String value) {
      if(this.headerInfos == null) {
         // First use allocates six slots and sets headerIndex to -1, so the first record goes to
         // slot 0.
         this.headerInfos = new String[][]{null, null, null, null, null, null};
         this.headerIndex = -1;
      }

      AppLog.log("setHeaderInfo " + header);
      int length = this.headerInfos.length;
      // headerIndex 5 means all six slots are used; later headers are only logged as a warning.
      if(this.headerIndex >= length - 1) {
         Logger.logWarning(" the header info array is full!");
         return;
      }

      // Unlike setErrorInfo, an identical header can be stored more than once.
      String[] record = {String.valueOf(code), url, header, value};
      int index = this.headerIndex + 1;
      this.headerIndex = index;
      if(index < length) {
         this.headerInfos[index] = record;
      }
   }

   public void setThreadCount(int threadCount) {
      this.threadCount = threadCount;
   }

   public void setPriorityLevel(int priorityLevel) {
      this.priorityLevel = priorityLevel;
   }

   public void setErrorType(int errorCodeSub) {
      this.errorCodeSub = errorCodeSub;
   }

   public int getQueuePos() {
      return this.queuePos;
   }

   public void setQueuePos(int queuePos) {
      this.queuePos = queuePos;
   }

   public void addDownloaded(long bytes) {
      // Adds to the tracker's current window counter while holding this object's lock.
      // startTracking and reset zero that counter, so bytes added before startSpeedTracking are
      // not counted.
      synchronized(this) {
         this.speedTracker.downloadedBytes += bytes;
      }
   }

   public void resetSpeed() {
      // Empties the window and all samples and sets the tracker's reset mark, which stays set
      // until the next startSpeedTracking.
      this.speedTracker.reset();
   }

   public void startSpeedTracking() {
      // Passes true, which clears old samples and the reset mark before opening a new window.
      this.speedTracker.startTracking(true);
   }

   public void stopSpeedTracking() {
      // Closes the current window. If no window is running, it zeroes the speed and times instead.
      this.speedTracker.stopTracking();
   }

   public boolean isScanning() {
      return this.isScanning;
   }

   public void setScanning(boolean scanning) {
      this.isScanning = scanning;
   }

   public void setBackground(boolean background) {
      this.isBackground = background;
   }

   public void setSelected(boolean selected) {
      this.isSelected = selected;
   }

   /**
    * The service callback is held only in memory: it is not parcelled and not copied by
    * copyStateFrom or silentCopy.
    */
   public AnzhiDownloadService.AnzhiDownloadCallback getAnzhiDownloadCB() {
      return this.serviceCallback;
   }

   public void setAnzhiDownloadCB(AnzhiDownloadService.AnzhiDownloadCallback serviceCallback) {
      this.serviceCallback = serviceCallback;
   }

   public boolean hasRedirectUrl() {
      // Null and empty both count as having no redirect.
      return !StringUtils.isEmpty((CharSequence)this.redirectUrl);
   }

   public String getRedirectUrlRaw() {
      return this.redirectUrl;
   }

   public String getEffectiveUrl() {
      // For example, a null or empty redirectUrl returns fileUrl, and a non-empty one returns
      // redirectUrl.
      return this.hasRedirectUrl() ? this.redirectUrl : this.fileUrl;
   }

   public void setFromSilentCopy(boolean patched) {
      this.isFromSilentCopy = patched;
   }

   public long getRealSize() {
      // A realSize of zero means it has not been set, so currentBytes is used instead.
      return this.realSize == 0L ? this.currentBytes : this.realSize;
   }

   public void setRealSize(long realSize) {
      this.realSize = realSize;
   }

   public String getSavePath() {
      return this.savePath;
   }

   public void setSavePath(String savePath) {
      this.savePath = savePath;
   }

   public void setPageUrl(String pageUrl) {
      this.pageUrl = pageUrl;
   }

   public void setRedirectUrl(String redirectUrl) {
      this.redirectUrl = redirectUrl;
   }

   public int getRetryTimes() {
      return this.retryTimes;
   }

   public void setRetryTimes(int retryTimes) {
      this.retryTimes = retryTimes;
   }

   /**
    * Increments retryTimes, the counter getFailedCnt and setFailedCnt also use; it is not
    * parcelled.
    */
   public void addFailedCnt() {
      ++this.retryTimes;
   }

   public int getStatusFlags() {
      return this.statusFlags;
   }

   public void setStatusFlags(int statusFlags) {
      this.statusFlags = statusFlags;
   }

   public String getMirrorUrl() {
      return this.mirrorUrl;
   }

   public void setMirrorUrl(String mirrorUrl) {
      this.mirrorUrl = mirrorUrl;
   }

   public int getErrorCode() {
      return this.errorCode;
   }

   public void setErrorCode(int errorCode) {
      this.errorCode = errorCode;
   }

   public long getLastModified() {
      return this.lastModified;
   }

   public void setLastModified(long lastModified) {
      this.lastModified = lastModified;
   }

   /**
    * Prefers fileSize and falls back to cachedFileSize when it is zero. This is the reverse order
    * of getAppid.
    */
   public long getFileSizeAlt() {
      // For example, with fileSize 0 and cachedFileSize 9 the result is 9; a non-zero fileSize is
      // returned as is.
      return this.fileSize == 0L ? this.cachedFileSize : this.fileSize;
   }

   public void setAid(long fileSize) {
      // Despite its name, this sets fileSize, which getAid and getFileSizeAlt return first.
      this.fileSize = fileSize;
   }

   public void setCacheDirAlt(String altCacheDir) {
      this.altCacheDir = altCacheDir;
   }

   public boolean isSilent() {
      return this.isSilent;
   }

   public void setSilent(boolean silent) {
      this.isSilent = silent;
   }

   public boolean isForced() {
      return this.isForced;
   }

   public void setForced(boolean forced) {
      this.isForced = forced;
   }

   public DownloadInfo copy() {
      DownloadInfo info;
      try {
         // If super.clone throws, the exception is logged and a default-built instance is
         // returned, so callers get defaults rather than a failure.
         info = (DownloadInfo)super.clone();
      } catch (Exception e) {
         Logger.logException(e);
         info = new DownloadInfo();
      }

      return info;
   }

   public DownloadInfo copyWithReset(boolean resetSpeed) {
      DownloadInfo info;
      try {
         info = (DownloadInfo)super.clone();
         // Gives the copy its own tracker, so polling the copy's speed never changes this
         // instance's samples.
         if(resetSpeed) {
            info.speedTracker = new DownloadInfo.SpeedTracker();
         }
      } catch (Exception e) {
         Logger.logException(e);
         info = new DownloadInfo();
      }

      return info;
   }

   /**
    * Copies identity, size and state fields, but not downloadUrl, fileUrl, currentBytes or
    * completedBytes. Those are handled by silentCopy.
    */
   public void copyStateFrom(DownloadInfo info) {
      // Overwrites fields in place without locking. errorInfos, errorRecord, headerInfos, md5, the
      // speed tracker and the callback keep their current values.
      this.appSize = info.appSize;
      this.apkUrl = info.apkUrl;
      this.resumeOffset = info.resumeOffset;
      this.uiCurrentBytes = info.uiCurrentBytes;
      this.downloadState = info.downloadState;
      this.iconUrl = info.iconUrl;
      this.versionName = info.versionName;
      this.fileSize = info.fileSize;
      this.cachedFileSize = info.cachedFileSize;
      this.isPaused = info.isPaused;
      this.packageName = info.packageName;
      this.appName = info.appName;
      this.appVersionName = info.appVersionName;
      this.appVersionCode = info.appVersionCode;
      this.isCompleted = info.isCompleted;
      this.deltaMode = info.deltaMode;
      this.deltaSize = info.deltaSize;
      this.deltaUrl = info.deltaUrl;
      this.fileName = info.fileName;
      this.downloadMode = info.downloadMode;
      this.statusBits = info.statusBits;
      this.pageUrl = info.pageUrl;
      this.pageTag = info.pageTag;
      this.statusFlags = info.statusFlags;
      this.appName = info.appName;
      this.errorCode = info.errorCode;
      this.lastModified = info.lastModified;
      this.altCacheDir = info.altCacheDir;
      this.retryCount = info.retryCount;
      this.beginTime = info.beginTime;
      this.isSilent = info.isSilent;
      this.isForced = info.isForced;
   }

   /**
    * Takes the transfer fields (byte counters, download and file URLs, delta settings, download
    * mode) plus the shared status, retry and timing fields. It then marks the task with
    * isFromSilentCopy. packageName, appSize and the other identity fields are left alone, although
    * appName is copied.
    */
   public void silentCopy(DownloadInfo info) {
      this.currentBytes = info.currentBytes;
      this.deltaMode = info.deltaMode;
      this.downloadUrl = info.downloadUrl;
      this.completedBytes = info.completedBytes;
      this.fileUrl = info.fileUrl;
      this.deltaSize = info.deltaSize;
      this.deltaUrl = info.deltaUrl;
      this.downloadMode = info.downloadMode;
      this.statusBits = info.statusBits;
      this.pageUrl = info.pageUrl;
      this.pageTag = info.pageTag;
      this.statusFlags = info.statusFlags;
      this.appName = info.appName;
      this.errorCode = info.errorCode;
      this.lastModified = info.lastModified;
      this.altCacheDir = info.altCacheDir;
      this.retryCount = info.retryCount;
      this.beginTime = info.beginTime;
      this.isSilent = info.isSilent;
      this.isForced = info.isForced;
      this.isFromSilentCopy = true;
   }

   /**
    * Builds a new task from catalogue data. Sizes map as follows: getFileSize goes to appSize,
    * getBaseAid goes through setAppid into cachedFileSize, and getAid goes through setAid into
    * fileSize. Progress, state and error fields keep their defaults.
    */
   public static DownloadInfo fromAppInfo(AppInfo appInfo) {
      DownloadInfo info = new DownloadInfo();
      info.setPackageName(appInfo.getPackageName());
      info.setAppSize(appInfo.getFileSize());
      info.setAppVersionName(appInfo.getAppVersionName());
      info.setAppVersionCode(appInfo.getAppVersionCode());
      info.setAppName(appInfo.getAppName());
      info.setAppid(appInfo.getBaseAid());
      info.setAid(appInfo.getAid());
      info.setIconUrl(appInfo.getIconUrl());
      info.setIconGifUrl(appInfo.getIconGifUrl());
      info.setHistoricalVersion(appInfo.isHistoricalVersion());
      info.setSrcPosition(appInfo.getSrcPosition());
      info.setIntegrateUrl(appInfo.getIntegrateUrl());
      info.setScore(appInfo.getScore());
      info.setBriefDescription(appInfo.getBriefDescription());
      // deltaMode starts false on a new instance, so this setDeltaMode call never hits the
      // true-to-false trace log.
      info.setDeltaMode(appInfo.isDeltaMode());
      info.setDeltaSize(appInfo.getDeltaSize());
      info.setTargetMD5(appInfo.getTargetMD5());
      info.setCk256Md5(appInfo.getCk256Md5());
      info.setWapUrl(appInfo.getWapUrl());
      info.setWapTitle(appInfo.getWapTitle());
      // File type 2 is stored as download mode 1; every other file type is stored unchanged.
      if(appInfo.getFileType() == 2) {
         info.setDownloadMode(1);
      } else {
         info.setDownloadMode(appInfo.getFileType());
      }

      info.setTypeLimit(appInfo.getTypeLimit());
      info.setParentPkg(appInfo.getParentPkg());
      info.setBackground(appInfo.isPushSilentDownload());
      info.setPushInfo(appInfo.getPushInfo());
      info.setReqAppInfo(appInfo.getReqAppInfo() == 1);
      info.setUpdate(appInfo.isMNew());
      info.setMinSdk(appInfo.getMinSdk());
      info.setMaxSdk(appInfo.getMaxSdk());
      // Logs getIsNew just before storing it as weight.
      Logger.logInfo("from setPartnerId " + appInfo.getIsNew());
      info.setWeight(appInfo.getIsNew());
      info.setCacheDir(appInfo.getAnalysisPath());
      info.setActivityId(appInfo.getActivityId());
      info.setVersionCode(appInfo.getVersionCode());
      // isForcePause is the value that feeds the selected flag.
      info.setSelected(appInfo.isForcePause());
      info.setDownloadFrom(appInfo.getDownloadFrom());
      info.setInstallRecommend(appInfo.isInstallRecommend());
      info.setLimit(appInfo.getLimit());
      info.setExtraInfo(appInfo.getExtraInfo());
      info.setChannel(appInfo.getChannel());
      info.setPostback(appInfo.getPostback());
      info.setBindAid(appInfo.getBindAid());
      info.setBindType(appInfo.getBindType());
      info.setAutoDownload(appInfo.isAutoDownload());
      info.setLastUpdateTime(appInfo.getLastUpdateTime());
      info.setCategory(appInfo.getCategory());
      info.setSilentInstallAftDown(appInfo.isSilentInstallAftDown());
      info.setExtraType(appInfo.getExtraType());
      info.setExtraInnerInfo(appInfo.getExtraInnerInfo());
      info.setAuthor(appInfo.getAuthor());
      return info;
   }

   /**
    * Copies back only identity, size, delta, checksum and channel fields. Progress, flags, logs
    * and URLs other than the integrate URL are not carried over.
    */
   public static AppInfo toAppInfo(DownloadInfo info) {
      AppInfo appInfo = new AppInfo();
      // getAid returns fileSize, or cachedFileSize when fileSize is 0.
      appInfo.setAid(info.getAid());
      appInfo.setPackageName(info.getPackageName());
      appInfo.setFileSize(info.getAppSize());
      appInfo.setAppName(info.getAppName());
      appInfo.setIconUrl(info.getIconUrl());
      appInfo.setIconGifUrl(info.getIconGifUrl());
      appInfo.setAppVersionCode(info.getAppVersionCode());
      appInfo.setBriefDescription(info.getBriefDescription());
      appInfo.setMaxSdk(info.getMaxSdk());
      appInfo.setMinSdk(info.getMinSdk());
      appInfo.setIntegrateUrl(info.getIntegrateUrl());
      appInfo.setDeltaMode(info.isDeltaMode());
      appInfo.setDeltaSize(info.getDeltaSize());
      appInfo.setTargetMD5(info.getTargetMD5());
      appInfo.setAppVersionName(info.getAppVersionName());
      appInfo.setChannel(info.getChannel());
      return appInfo;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.packageName);
      parcel.writeString(this.appName);
      parcel.writeInt(this.appVersionCode);
      parcel.writeString(this.appVersionName);
      parcel.writeLong(this.appSize);
      parcel.writeString(this.briefDescription);
      parcel.writeLong(this.fileSize);
      parcel.writeString(this.iconUrl);
      parcel.writeString(this.versionName);
      parcel.writeString(this.apkUrl);
      parcel.writeInt(this.downloadState);
      parcel.writeLong(this.resumeOffset);
      parcel.writeLong(this.uiCurrentBytes);
      parcel.writeLong(this.createTime);
      parcel.writeString(this.downloadUrl);
      parcel.writeLong(this.currentBytes);
      parcel.writeLong(this.completedBytes);
      parcel.writeLong(this.elapsedTime);
      parcel.writeByte(this.isPaused ? (byte)1 : (byte)0);
      parcel.writeByte(this.isCompleted ? (byte)1 : (byte)0);
      parcel.writeByte(this.isInstalled ? (byte)1 : (byte)0);
      parcel.writeString(this.fileUrl);
      parcel.writeByte(this.isCancelled ? (byte)1 : (byte)0);
      parcel.writeString(this.cacheDir);
      parcel.writeByte(this.deltaMode ? (byte)1 : (byte)0);
      parcel.writeLong(this.deltaSize);
      parcel.writeString(this.deltaUrl);
      parcel.writeInt(this.priorityLevel);
      parcel.writeInt(this.retryTimesLimit);
      parcel.writeInt(this.downloadMode);
      parcel.writeString(this.fileName);
      parcel.writeInt(this.state);
      parcel.writeByte(this.isAuto ? (byte)1 : (byte)0);
      parcel.writeByte(this.isBackground ? (byte)1 : (byte)0);
      parcel.writeInt(this.errorCodeSub);
      parcel.writeInt(this.queuePos);
      parcel.writeByte(this.isUpdate ? (byte)1 : (byte)0);
      parcel.writeInt(this.minSpeed);
      parcel.writeInt(this.maxSpeed);
      parcel.writeInt(this.weight);
      parcel.writeInt(this.flagBits);
      parcel.writeInt(this.speedLimit);
      parcel.writeLong(this.downloadedBytes);
      parcel.writeInt(this.statusBits);
      parcel.writeString(this.extra);
      parcel.writeString(this.sourceTag);
      parcel.writeString(this.pageUrl);
      parcel.writeString(this.pageTag);
      parcel.writeInt(this.statusFlags);
      parcel.writeString(this.mirrorUrl);
      parcel.writeInt(this.errorCode);
      parcel.writeLong(this.lastModified);
      parcel.writeLong(this.cachedFileSize);
      parcel.writeInt(this.sourceIndex);
      parcel.writeString(this.sourceName);
      parcel.writeString(this.altCacheDir);
      // Written as an int, not a byte, to match the int read in CREATOR.
      parcel.writeInt(this.isSilent ? 1 : 0);
      parcel.writeByte(this.isForced ? (byte)1 : (byte)0);
      // appVersionName and briefDescription are written a second time here, and appVersionCode and
      // appSize are written again further down. The reader stores each of these into the same
      // field again.
      parcel.writeString(this.appVersionName);
      parcel.writeString(this.briefDescription);
      parcel.writeString(this.author);
      parcel.writeString(this.searchKeyWord);
      parcel.writeString(this.targetMD5);
      parcel.writeString(this.ck256Md5);
      parcel.writeString(this.taskSign);
      parcel.writeString(this.cooperation);
      parcel.writeString(this.parentPkg);
      parcel.writeString(this.wapTitle);
      parcel.writeString(this.wapUrl);
      parcel.writeString(this.extraInnerInfo);
      parcel.writeString(this.pushInfo);
      parcel.writeString(this.mDownloadedSendBack);
      parcel.writeInt(this.appVersionCode);
      parcel.writeInt(this.rangeFrom);
      parcel.writeInt(this.rangeTo);
      parcel.writeInt(this.activityId);
      parcel.writeInt(this.tagId);
      parcel.writeInt(this.cateId);
      parcel.writeInt(this.rankTabId);
      parcel.writeInt(this.subjectId);
      parcel.writeInt(this.minSdk);
      parcel.writeInt(this.maxSdk);
      parcel.writeInt(this.score);
      parcel.writeInt(this.downloadFlg);
      parcel.writeInt(this.typeLimit);
      parcel.writeInt(this.bindType);
      parcel.writeInt(this.extraType);
      parcel.writeInt(this.downloadFrom);
      parcel.writeInt(this.silentIntallStatus);
      parcel.writeLong(this.appSize);
      parcel.writeLong(this.downloadedTime);
      parcel.writeLong(this.limit);
      parcel.writeLong(this.bindAid);
      parcel.writeByte(this.installRecommend ? (byte)1 : (byte)0);
      parcel.writeByte(this.reqAppInfo ? (byte)1 : (byte)0);
      parcel.writeByte(this.autoDownload ? (byte)1 : (byte)0);
      parcel.writeByte(this.noFlow ? (byte)1 : (byte)0);
      parcel.writeByte(this.suspendedTask ? (byte)1 : (byte)0);
      parcel.writeByte(this.silentInstallAftDown ? (byte)1 : (byte)0);
      parcel.writeByte(this.alreadyDownloaded ? (byte)1 : (byte)0);
   }

   /**
    * Sorts in descending order of createTime: a larger key compares as smaller and so sorts first. If
    * reading the other key throws, for example because other is null, that key is treated as 0.
    */
   public int compareSortKey(DownloadInfo other) {
      long otherKey = 0L;
      try {
         otherKey = other.getCreateTime();
      } catch (Exception e) {
         // a missing entry compares with key 0
      }

      // For example, this at 2000 and other at 1000 gives -1, so this sorts ahead; a null other
      // counts as 0, so any positive createTime sorts ahead of it.
      if(this.createTime == otherKey) {
         return 0;
      } else if(this.createTime > otherKey) {
         return -1;
      } else {
         return 1;
      }
   }

   @Override
   public int describeContents() {
      // Nothing written by writeToParcel is a file descriptor, so no content flags are reported.
      return 0;
   }

   public long getAid() {
      // Same value as getFileSizeAlt: fileSize, or cachedFileSize when fileSize is 0.
      return this.getFileSizeAlt();
   }

   public void setAppid(long appid) {
      // Stores into cachedFileSize, which changes getAppid, and also changes getAid whenever
      // fileSize is 0.
      this.setCachedFileSize(appid);
   }

   public int getSrcPosition() {
      // Shares the state field, so setState and setSrcPosition overwrite each other.
      return this.getState();
   }

   public void setSrcPosition(int srcPosition) {
      this.setState(srcPosition);
   }

   public boolean isHistoricalVersion() {
      // Shares isCompleted: marking a task as a historical version also makes isCompleted return
      // true.
      return this.isCompleted();
   }

   public void setHistoricalVersion(boolean historicalVersion) {
      this.setCompleted(historicalVersion);
   }

   public String getIconGifUrl() {
      // Shares versionName with getVersionName and setVersionName.
      return this.getVersionName();
   }

   public void setIconGifUrl(String iconGifUrl) {
      this.setVersionName(iconGifUrl);
   }

   public int getFileType() {
      // Shares downloadMode, so fromAppInfo's mapping of type 2 to 1 is what this returns.
      return this.getDownloadMode();
   }

   public void setFileType(int fileType) {
      this.setDownloadMode(fileType);
   }

   public int getPartnerId() {
      // Shares weight, which fromAppInfo fills from getIsNew.
      return this.getWeight();
   }

   public void setPartnerId(int partnerId) {
      this.setWeight(partnerId);
   }

   public String getAnalysisPath() {
      // Shares cacheDir, which fromAppInfo fills from getAnalysisPath.
      return this.getCacheDir();
   }

   public void setAnalysisPath(String analysisPath) {
      this.setCacheDir(analysisPath);
   }

   public boolean isPushSilentDownload() {
      // Shares isBackground, which is parcelled and copied by neither copy method.
      return this.isBackground();
   }

   public void setPushSilentDownload(boolean pushSilentDownload) {
      this.setBackground(pushSilentDownload);
   }

   public boolean isDownloadedFromSilent() {
      // Shares isSilent, which is parcelled as an int.
      return this.isSilent();
   }

   public void setDownloadedFromSilent(boolean downloadedFromSilent) {
      this.setSilent(downloadedFromSilent);
   }

   public String getApkPath() {
      // Shares downloadUrl, which getRemainingTime also uses as a file path.
      return this.getDownloadUrl();
   }

   public void setApkPath(String apkPath) {
      this.setDownloadUrl(apkPath);
   }

   public String getIntegrateUrl() {
      // Shares fileUrl, which is also recorded in error record slot 2 and used by getEffectiveUrl
      // when no redirect is set.
      return this.getFileUrl();
   }

   public void setIntegrateUrl(String integrateUrl) {
      this.setFileUrl(integrateUrl);
   }

   public String getRealReqUrl() {
      // Returns the stored redirect as is, even when it is empty; getRealApkDownloadUrl applies
      // the fallback.
      return this.getRedirectUrlRaw();
   }

   public void setRealReqUrl(String realReqUrl) {
      this.setRedirectUrl(realReqUrl);
   }

   public String getRealApkDownloadUrl() {
      return this.getEffectiveUrl();
   }

   public String getDestIp() {
      // Shares the md5 field, which setErrorInfo copies into record slot 13.
      return this.getMd5();
   }

   public void setDestIp(String destIp) {
      this.setMd5(destIp);
   }

   public String[][] getErrorInfo() {
      return this.getErrorInfos();
   }

   public String[] getConInfo() {
      // Shares errorRecord with getErrorRecord and setConInfo.
      return this.getErrorRecord();
   }

   public void setConInfo(String[] conInfo) {
      this.setErrorRecord(conInfo);
   }

   public void setErrorInfo(String[][] errorInfo) {
      // Replaces the error log array as a whole and leaves errorIndex unchanged.
      this.setErrorInfos(errorInfo);
   }

   public boolean isQueue() {
      // Shares isPaused, so queueing and pausing set and read the same flag.
      return this.isPaused;
   }

   public void setQueue(boolean queue) {
      this.isPaused = queue;
   }

   public void setHeaderInfo(int code, String url, String header, String value) {
      this.addHeaderInfo(code, url, header, value);
   }

   public int getFailedCnt() {
      // Shares retryTimes with getRetryTimes and addFailedCnt.
      return this.getRetryTimes();
   }

   public void setFailedCnt(int failedCnt) {
      this.setRetryTimes(failedCnt);
   }

   public long getUiCurrentBytes() {
      return this.uiCurrentBytes;
   }

   public String getCurrentSpeed() {
      return this.getSpeed();
   }

   public void addDownloadBytes(int bytes) {
      // The int byte count is widened to long before it is added to the tracker.
      this.addDownloaded(bytes);
   }

   public void startCurrentDownload() {
      this.startSpeedTracking();
   }

   public void endCurrentDownload() {
      this.stopSpeedTracking();
   }

   public DownloadInfo clone(boolean resetSpeed) {
      // Delegates to copyWithReset: true gives the copy a new speed tracker.
      return this.copyWithReset(resetSpeed);
   }

   public void shallowCopy(DownloadInfo info) {
      // Runs copyStateFrom, not silentCopy, so byte counters and download and file URLs are not
      // copied.
      this.copyStateFrom(info);
   }

   public static DownloadInfo from(AppInfo appInfo) {
      return fromAppInfo(appInfo);
   }

   public static AppInfo toApp(DownloadInfo info) {
      return toAppInfo(info);
   }

   public boolean isSkipRed() {
      return this.isFlag1Set();
   }

   public boolean isSkipRedCkLength() {
      return this.isFlag2Set();
   }

   public void setSkipRed(boolean skipRed, boolean skipRedCkLength) {
      this.setFlags1And2(skipRed, skipRedCkLength);
   }

   /**
    * The file is checked against a SHA-256 digest only when the server sent one.
    */
   public boolean isCheck256() {
      // Any non-empty ck256Md5 turns the check on; null and empty both turn it off.
      return !StringUtils.isEmpty((CharSequence)this.ck256Md5);
   }

   public JSONArray getPostback() {
      return this.getPostbackUrls();
   }

   public void setPostback(JSONArray postback) {
      this.setPostbackUrls(postback);
   }

   public void setDownloadSendbackStr(String downloadedSendBack) {
      // Stored in the inherited mDownloadedSendBack, which travels in the parcel.
      this.mDownloadedSendBack = downloadedSendBack;
   }

   public String getAppVersionName() {
      return this.appVersionName;
   }

   public void setAppVersionName(String appVersionName) {
      this.appVersionName = appVersionName;
   }

   public int getAppVersionCode() {
      return this.appVersionCode;
   }

   public void setAppVersionCode(int appVersionCode) {
      this.appVersionCode = appVersionCode;
   }

   public long getAppSize() {
      return this.appSize;
   }

   public void setAppSize(long appSize) {
      this.appSize = appSize;
   }

   public String getBriefDescription() {
      return this.briefDescription;
   }

   public void setBriefDescription(String briefDescription) {
      this.briefDescription = briefDescription;
   }

   public String getAuthor() {
      return this.author;
   }

   public void setAuthor(String author) {
      this.author = author;
   }

   public long getDownloadedTime() {
      return this.downloadedTime;
   }

   public void setDownloadedTime(long downloadedTime) {
      this.downloadedTime = downloadedTime;
   }

   public int getRangeFrom() {
      return this.rangeFrom;
   }

   public void setRangeFrom(int rangeFrom) {
      this.rangeFrom = rangeFrom;
   }

   public int getRangeTo() {
      return this.rangeTo;
   }

   public void setRangeTo(int rangeTo) {
      this.rangeTo = rangeTo;
   }

   public int getActivityId() {
      return this.activityId;
   }

   public void setActivityId(int activityId) {
      this.activityId = activityId;
   }

   public int getTagId() {
      return this.tagId;
   }

   public void setTagId(int tagId) {
      this.tagId = tagId;
   }

   public int getCateId() {
      return this.cateId;
   }

   public int getRankTabId() {
      return this.rankTabId;
   }

   public int getSubjectId() {
      return this.subjectId;
   }

   public String getSearchKeyWord() {
      return this.searchKeyWord;
   }

   public String getTargetMD5() {
      return this.targetMD5;
   }

   public void setTargetMD5(String targetMD5) {
      this.targetMD5 = targetMD5;
   }

   public String getCk256Md5() {
      return this.ck256Md5;
   }

   public void setCk256Md5(String ck256Md5) {
      this.ck256Md5 = ck256Md5;
   }

   public int getMinSdk() {
      return this.minSdk;
   }

   public void setMinSdk(int minSdk) {
      this.minSdk = minSdk;
   }

   public int getMaxSdk() {
      return this.maxSdk;
   }

   public void setMaxSdk(int maxSdk) {
      this.maxSdk = maxSdk;
   }

   public int getScore() {
      return this.score;
   }

   public void setScore(int score) {
      this.score = score;
   }

   public int getDownloadFlg() {
      return this.downloadFlg;
   }

   public void setDownloadFlg(int downloadFlg) {
      this.downloadFlg = downloadFlg;
   }

   public String getTaskSign() {
      return this.taskSign;
   }

   public void setTaskSign(String taskSign) {
      this.taskSign = taskSign;
   }

   public String getCooperation() {
      return this.cooperation;
   }

   public void setCooperation(String cooperation) {
      this.cooperation = cooperation;
   }

   public String getParentPkg() {
      return this.parentPkg;
   }

   public void setParentPkg(String parentPkg) {
      this.parentPkg = parentPkg;
   }

   public int getTypeLimit() {
      return this.typeLimit;
   }

   public void setTypeLimit(int typeLimit) {
      this.typeLimit = typeLimit;
   }

   public long getLimit() {
      return this.limit;
   }

   public void setLimit(long limit) {
      this.limit = limit;
   }

   public String getWapTitle() {
      return this.wapTitle;
   }

   public void setWapTitle(String wapTitle) {
      this.wapTitle = wapTitle;
   }

   public String getWapUrl() {
      return this.wapUrl;
   }

   public void setWapUrl(String wapUrl) {
      this.wapUrl = wapUrl;
   }

   public long getBindAid() {
      return this.bindAid;
   }

   public void setBindAid(long bindAid) {
      this.bindAid = bindAid;
   }

   public int getBindType() {
      return this.bindType;
   }

   public void setBindType(int bindType) {
      this.bindType = bindType;
   }

   public boolean isInstallRecommend() {
      return this.installRecommend;
   }

   public void setInstallRecommend(boolean installRecommend) {
      this.installRecommend = installRecommend;
   }

   public boolean isAutoDownload() {
      return this.autoDownload;
   }

   public void setAutoDownload(boolean autoDownload) {
      this.autoDownload = autoDownload;
   }

   public int getExtraType() {
      return this.extraType;
   }

   public void setExtraType(int extraType) {
      this.extraType = extraType;
   }

   public String getExtraInnerInfo() {
      return this.extraInnerInfo;
   }

   public void setExtraInnerInfo(String extraInnerInfo) {
      this.extraInnerInfo = extraInnerInfo;
   }

   public String getPushInfo() {
      return this.pushInfo;
   }

   public void setPushInfo(String pushInfo) {
      this.pushInfo = pushInfo;
   }

   public boolean getReqAppInfo() {
      return this.reqAppInfo;
   }

   public void setReqAppInfo(boolean reqAppInfo) {
      this.reqAppInfo = reqAppInfo;
   }

   public boolean isNoFlow() {
      return this.noFlow;
   }

   public int getDownloadFrom() {
      return this.downloadFrom;
   }

   public void setDownloadFrom(int downloadFrom) {
      this.downloadFrom = downloadFrom;
   }

   public boolean isSuspendedTask() {
      return this.suspendedTask;
   }

   public void setSuspendedTask(boolean suspendedTask) {
      this.suspendedTask = suspendedTask;
   }

   public void removeSuspendedTaskFlg() {
      // Equivalent to setSuspendedTask(false).
      this.suspendedTask = false;
   }

   public boolean isSilentInstallAftDown() {
      return this.silentInstallAftDown;
   }

   public void setSilentInstallAftDown(boolean silentInstallAftDown) {
      this.silentInstallAftDown = silentInstallAftDown;
   }

   public boolean isAlreadyDownloaded() {
      return this.alreadyDownloaded;
   }

   public void setAlreadyDownloaded(boolean alreadyDownloaded) {
      this.alreadyDownloaded = alreadyDownloaded;
   }

   public int getSilentIntallStatus() {
      return this.silentIntallStatus;
   }

   public void setSilentIntallStatus(int silentIntallStatus) {
      this.silentIntallStatus = silentIntallStatus;
   }

   public boolean isInstalling() {
      return this.installing;
   }

   public void setInstalling(boolean installing) {
      this.installing = installing;
   }

   public void setIsDamage(boolean isDamage) {
      this.isDamage = isDamage;
   }

   /**
    * Measures throughput between startTracking and stopTracking from bytes added through
    * addDownloaded, and smooths the result over the latest samples. Callers other than
    * addDownloaded, reset and getSpeedText update its fields without locking.
    */
   static class SpeedTracker {
      /**
       * Two DecimalFormat instances shared by all trackers: "##" prints no decimals, and "##.#"
       * prints at most one, dropping a trailing zero.
       */
      private static DecimalFormat INT_FORMAT = new DecimalFormat("##");
      private static DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("##.#");
      /**
       * Bytes per second, either from the last computeSpeed or, after getSpeedText, the average of
       * the kept samples.
       */
      double speed = 0.0D;
      long downloadedBytes = 0L;
      long startTime = 0L;
      long endTime = 0L;
      /**
       * Length in milliseconds of the last closed window. stopTracking on an idle tracker does not
       * clear it.
       */
      long duration = 0L;
      boolean isRunning = false;
      /**
       * Volatile so that a reset() from another thread is seen by the sample loops in getSpeedText.
       */
      volatile boolean isReset = false;
      /**
       * Per-window speeds for the moving average; getSpeedText keeps at most six.
       */
      ArrayList<Double> speedSamples = new ArrayList<>();
      /**
       * Scratch total, cleared at the start of each getSpeedText call.
       */
      double sampleSum = 0.0D;

      private SpeedTracker() {
      }

      /**
       * Opens a window by recording the start time and zeroing the byte counter. Passing false
       * keeps the sample history, which is how getSpeedText chains windows.
       */
      public void startTracking(boolean clearSamples) {
         if(clearSamples) {
            this.speedSamples.clear();
            this.isReset = false;
         }

         this.startTime = System.currentTimeMillis();
         this.downloadedBytes = 0L;
         this.isRunning = true;
      }

      public void stopTracking() {
         // Closing a running window fixes endTime and duration; computeSpeed turns them into a
         // speed later.
         if(this.isRunning) {
            this.endTime = System.currentTimeMillis();
            this.computeDuration();
            this.isRunning = false;
         } else {
            // An idle tracker zeroes its speed and times, which makes getSpeedText take its
            // sampling branch.
            this.endTime = 0L;
            this.startTime = 0L;
            this.speed = 0.0D;
         }
      }

      /**
       * Also sets isReset so that later getSpeedText calls stop touching the sample list. It waits
       * for a getSpeedText already running on another thread to finish.
       */
      public synchronized void reset() {
         this.isReset = true;
         this.endTime = 0L;
         this.startTime = 0L;
         this.speed = 0.0D;
         this.downloadedBytes = 0L;
         this.speedSamples.clear();
         this.isRunning = false;
      }

      public void computeSpeed() {
         // Requires both a positive duration and bytes, so a zero-length window never divides by
         // zero. For example, 512,000 bytes over 1000 ms gives 512,000 bytes per second.
         if(this.duration > 0L && this.downloadedBytes > 0L) {
            this.speed = (double)this.downloadedBytes / ((double)this.duration / 1000.0D);
         } else {
            this.speed = 0.0D;
         }
      }

      public void computeDuration() {
         this.duration = this.endTime - this.startTime;
      }

      /**
       * Synchronized on the tracker, so reset cannot clear samples while they are being averaged.
       */
      public synchronized String getSpeedText() {
         this.sampleSum = 0.0D;
         this.stopTracking();
         // A sample is taken when the speed is still 0 or more than 500 ms have passed: the window
         // becomes a sample, a new window opens with the history kept, and the shown speed becomes
         // the average of the last samples.
         if(this.speed == 0.0D || this.duration > 500L) {
            this.computeSpeed();
            int index = 0;
            this.startTracking(false);
            // keep only the most recent samples for the moving average
            while(this.speedSamples.size() > 5 && !this.isReset) {
               this.speedSamples.remove(0);
            }

            if(!this.isReset) {
               // The trim above leaves at most five samples, so there are at most six after this
               // add.
               this.speedSamples.add(Double.valueOf(this.speed));
               for(; index < this.speedSamples.size() && !this.isReset; ++index) {
                  Double sample = this.speedSamples.get(index);
                  if(sample != null) {
                     this.sampleSum += sample;
                  }
               }

               // For example, samples of 100,000 and 300,000 bytes per second give 200,000.
               this.speed = this.sampleSum / this.speedSamples.size();
            }
         } else {
            // The window is too short to sample, so tracking resumes without resetting startTime
            // or the byte counter, and the bytes keep adding up toward the next check.
            this.isRunning = true;
         }

         String text;
         // Picks the unit by size. For example, 512,000 bytes per second prints "500K/s", and
         // 1,572,864 prints "1.5M/s".
         if(this.speed < 1024.0D) {
            text = INT_FORMAT.format(this.speed) + "B/s";
         } else if(this.speed < 1048576.0D) {
            // The int cast and shift truncate to whole KiB, so 2047 bytes per second prints
            // "1K/s". Values in this branch are below 1,048,576, so the cast cannot overflow.
            text = INT_FORMAT.format((int)this.speed >> 10) + "K/s";
         } else if(this.speed < 1.073741824E9D) {
            text = ONE_DECIMAL_FORMAT.format(this.speed / 1048576.0D) + "M/s";
         } else {
            text = ONE_DECIMAL_FORMAT.format(this.speed / 1.073741824E9D) + "G/s";
         }

         return text;
      }
   }

   /** The battle platform's name for getAid. */
   public long getId() {
      return getAid();
   }
}
