package com.priravan.market.control;

import android.content.Context;
import android.os.Process;
import android.util.LongSparseArray;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.net.ApnInfo;
import com.priravan.common.net.Connectivity;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.MD5;
import com.priravan.common.util.NetUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.DownloadThreadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.net.AdvancedHttpClient;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.net.protocol.PostThirdPartDownloadProtocol;
import com.priravan.market.net.protocol.ReqDownloadProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.persist.db.TableDownloadThread;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.StorageUtils;
import com.priravan.market.util.StringFormatUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 多线程下载，第一步：线程初始化，循环遍历，创建本地文件，启动各个子线程
 */

public class MutiThreadDownloadTask extends BackgroundTask<Void>
{
	/**
	 * lockDownloadId retries up to this many times with a 40 ms sleep between tries, so a second
	 * task for the same app id waits roughly 40 seconds before run() gives up.
	 */
	private static final int LOCK_MAX_COUNT = 1000;
	/**
	 * 剩余下载量超过512K才分多线程下载
	 */
	public static final long MUTI_DOWNLOAD_THRESHOLD = 512 * 1024;
	/**
	 * 缓冲区大小
	 */
	public static final int BUFFER_SIZE = 1024 * 6;
	/**
	 * 每1.6秒刷新进度
	 */
	public static final long MIN_PROGRESS_TIME = 1600;
	
	/**
	 * 多线程下载每个线程下载文件最小值(字节)
	 */
	public static final long HELP_OTHERS_THRESHOLD = 512 * 1024;
	
	public static final int TIMEOUT_RETRIED_TIMES = 1000;
	
	public static final String DOWNLOAD_CREATE_FOLDER_ERROR = "CFE";
		
	public static final int RETRIED_TIME = 5;
	
	/**
	 * Starting counts for getDownloadThreadCount; the device level is subtracted from them and the
	 * result never drops below 1.
	 */
	public static final int DOWNLOAD_THREAD_COUNT = 5;
	public static final int WAP_DOWNLOAD_THREAD_COUNT = 3;
	
	private Context mContext;
	private DownloadInfo mDownloadInfo;
	/**
	 * Every range of this download, including finished ranges and the synthetic range for bytes
	 * already on disk; the overall progress is the sum of currentBytes over this list, and worker
	 * callbacks lock on this list.
	 */
	private List<DownloadThreadInfo> mThreadInfos = new ArrayList<DownloadThreadInfo>(DOWNLOAD_THREAD_COUNT);
	
	/**
	 * Time of the last persisted progress report; volatile because worker threads read it in
	 * reachRefresh and write it in onDownloadProgressed.
	 */
	private volatile long notifyTime;

	private DownloadCallback mDownloadCallback;
	
	private boolean isOverRange = false;
	
	private boolean isSilentDownload = false;
	
	/**
	 * Computed once in the constructor; when true, prepareOuterDownload always probes the URL and
	 * checks the returned length against the expected size.
	 */
	private boolean isKipRedCkLength = false;
	
	/**
	 * Upper bound on concurrent workers, set by getDownloadThreadCount in run() and lowered to 1
	 * for small remainders.
	 */
	private int mMaxThreadCnt = 0;
	/**
	 * Incremented when a worker starts and decremented in the complete, failed, suspended and
	 * canceled callbacks; compared with mMaxThreadCnt to decide between starting and queueing a
	 * range.
	 */
	private volatile int mCurThreadCnt = 0;
	/**
	 * Ranges that could not start because the worker cap was reached; drained by
	 * checkAndHelpOthers when a worker finishes or has spare capacity.
	 */
	private LinkedBlockingQueue<DownloadThreadInfo> mDownloadThreadQueue = new LinkedBlockingQueue<DownloadThreadInfo>();

	/**
	 * Set when a worker's failure or suspension cancels the remaining workers, so that onCanceled
	 * in the last worker reports failure or suspension instead of a plain cancel.
	 */
	private boolean isForceDownloadFailed = false;
	private boolean isForceDownloadSuspended = false;
	
	/**
	 * Incremented by workers through addConnectCount and passed to setConInfo with the final
	 * result.
	 */
	private volatile int mConnectCount = 0;
	private SpeedInfo mSpeedInfo = new SpeedInfo();
	
	/**
	 * Shared by every task in the process, keyed by app id with the owning task as value;
	 * lockDownloadId and unlockDownloadId synchronize on it so one app is downloaded by only one
	 * task at a time.
	 */
	private static LongSparseArray<MutiThreadDownloadTask> sDownloadLocks =
		new LongSparseArray<MutiThreadDownloadTask>(DOWNLOAD_THREAD_COUNT);

	/**
	 * -1 until the first run() computes it from device RAM; the value is subtracted from the
	 * thread count.
	 */
	private static int sDeviceLevel = -1;
	private static final int RAM1024 = 1024;//M
	private static final int RAM512 = 512;//M
	private static final int RAM256 = 256;//M

	private BackUpUrl mBackupUrl;
	/**
	 * URLs recorded by workers through addAllowedUrl; reads and writes are synchronized on this
	 * task.
	 */
	private LinkedList<String> mAllowedUrls = new LinkedList<String>();
	
	/**
	 * Handed to workers through check256Lock and check256Unlock so that only one of them holds it
	 * at a time.
	 */
	private ReentrantLock mCheck256Lock = new ReentrantLock();
	private boolean isCached256CheckedUrl = true;
	
	private boolean isUseOutterUrlDownload = false;
	/**
	 * Passed to every DownloadThread; prepareOuterDownload sets it to false only for skip-red
	 * downloads that do not take the probe branch.
	 */
	private boolean isHandleRedirectDefaultInMuti = true;

	/**
	 * Accumulates downloaded bytes and elapsed time across start/stop pairs to report an average
	 * rate. Example: 2,048,000 bytes over 4,000 ms gives 2000 KB / 4 s = 500, formatted as "500
	 * kb/s".
	 */
	private static class SpeedInfo
	{
		static DecimalFormat sDecimalFormat = new DecimalFormat("#.##");
		double mSpeed = 0;
		long mDownloadedBytes = 0;
		long mStartTime = 0;
		long mEndTime = 0;
		long mCostTimes = 0;
		boolean mIsTracking = false;

		void start()
		{

			mStartTime = System.currentTimeMillis();
			mIsTracking = true;
			return;
		}

		/**
		 * Adds the elapsed interval only if start was called; otherwise it clears every counter,
		 * including bytes already counted.
		 */
		void stop()
		{
			if (mIsTracking)
			{
				mEndTime = System.currentTimeMillis();
				calculateCostTimes();
				mIsTracking = false;
			}
			else
			{
				LogUtilsLocal.log2File("Did not call start, reset times!");
				reset();
			}

			return;
		}

		void reset()
		{
			mIsTracking = false;
			mDownloadedBytes = mCostTimes = mEndTime = mStartTime = 0;
			return;
		}

		void calculateSpeed()
		{
			// Guards against division by zero; a zero speed makes currentSpeed return null rather
			// than a string.
			if (0 == mCostTimes || 0 == mDownloadedBytes)
			{
				mSpeed = 0.0;
				return;
			}
			mSpeed = ((double) mDownloadedBytes / 1024.0) / ((double) mCostTimes / 1000.0);
			return;
		}

		void calculateCostTimes()
		{
			// Uses += so several start/stop intervals add up.
			mCostTimes += mEndTime - mStartTime;
			return;
		}

		String currentSpeed()
		{
			calculateSpeed();
			if (mSpeed == 0.0)
			{
				return null;
			}
			return sDecimalFormat.format(mSpeed) + " kb/s";
		}
	}
	
	public MutiThreadDownloadTask(Context context, DownloadInfo info)
    {
		this(context, info, false);
    }
	
	/**
	 * isKipRedCkLength is computed before isUseOutterUrlDownload, and both consult matchDomain,
	 * which reads the allowed domains from preferences. The outer URL is used for third-party file
	 * types, skip-red downloads, partner id 1, or silent updates whose real URL lies outside the
	 * allowed domains.
	 */
	public MutiThreadDownloadTask(Context context, DownloadInfo info, boolean isSilent)
    {
		mContext = context;
		mDownloadInfo = info;
		isSilentDownload = isSilent;
		mBackupUrl = new BackUpUrl(context);
		isKipRedCkLength = isKipRedCkLength();
		isCached256CheckedUrl = DataPref.getInstance(mContext).isCached256CheckedUrl();
		isUseOutterUrlDownload = isThirdPartApk()
		|| mDownloadInfo.isSkipRed() 
		|| mDownloadInfo.getPartnerId() == 1
		|| (mDownloadInfo.isUpdate() && isSilentDownload && !matchDomain(mDownloadInfo.getRealApkDownloadUrl()));
		LogUtilsLocal.log2File("Download thread " + this +" created, appId=" + info.getAid()
				+ ", isSilent=" + isSilent);
    }
	
	@Override
	public String toString()
	{
		return getClass().getName() + '@' + Integer.toHexString(hashCode())
			+ (mDownloadInfo != null ? (",appId=" + mDownloadInfo.getAid()) : "");
	}
	
	public long getAppId()
	{
		return mDownloadInfo.getAid();
	}
	
	/**
	 * True for file types 6 and 7; these go through the third-party protocol request and the
	 * stricter failure paths in prepareOuterDownload.
	 */
	boolean isThirdPartApk()
	{
		return  mDownloadInfo.getFileType() == 6 || mDownloadInfo.getFileType() == 7;
	}
	
	boolean isUseOutterUrlDownload()
	{
		return isUseOutterUrlDownload;
	}
	
	boolean isKipRedCkLength()
	{
		return ((mDownloadInfo.isSkipRed() && mDownloadInfo.isSkipRedCkLength())
		|| (mDownloadInfo.isUpdate() && isSilentDownload && !matchDomain(mDownloadInfo.getRealApkDownloadUrl())));
	}
	
	boolean isCached256CheckedUrl()
	{
		return isCached256CheckedUrl;
	}
	
	/**
	 * The size that every range, remainder and completion check is measured against: the delta
	 * size in delta mode, otherwise the full app size.
	 */
	long getDownloadSize()
	{
		return mDownloadInfo.isDeltaMode() ? mDownloadInfo.getDeltaSize() : mDownloadInfo.getAppSize();
	}
	
	/**
	 * Silent downloads always use one worker. Example: a non-WAP network on a device with 768 MB
	 * RAM gives 5 - 2 = 3 workers; a WAP network on a device with 200 MB gives 3 - 4 = -1, clamped
	 * to 1.
	 */
	private int getDownloadThreadCount()
	{
		if(isSilentDownload)
		{
			return 1;
		}
		
		int threadCount = DOWNLOAD_THREAD_COUNT;
		ApnInfo apnInfo = Connectivity.getInstance(mContext).getCurrentApnInfo();
		if (isWap(apnInfo))
		{
			threadCount = WAP_DOWNLOAD_THREAD_COUNT;
		}
		threadCount = threadCount - sDeviceLevel;
		if(threadCount < 1)
		{
			return 1;
		}
		return threadCount;
	}
	
	/**
	 * More than 1024 MB gives 0, more than 512 MB gives 2, more than 256 MB gives 3, and anything
	 * else gives 4.
	 */
	private static int getDeviceLevel()
	{
		int RAM = SystemUtils.getRAM();
		if (RAM > RAM1024)
		{
			return 0;
		} 
		else if (RAM > RAM512)
		{
			return 2;
		}
		else if (RAM > RAM256)
		{
			return 3;
		}
		return 4;
	}

	public void setDownloadCallback(DownloadCallback downloadCallback)
    {
	    this.mDownloadCallback = downloadCallback;
    }

	/**
	 * For a mobile network type with an empty APN, the APN info is read again once before testing;
	 * only the three WAP net types count as WAP.
	 */
	private boolean isWap(ApnInfo info)
	{
		if (info == null)
		{
			return false;
		}
		//corectly set to wap
		if ((info.getNetType() != Connectivity.NetType.WIFI && info.getNetType() != Connectivity.NetType.OTHER && info
				.getNetType() != Connectivity.NetType.NONE)
				&& (info.getApn() == null || info.getApn().equals("")))
		{
			info = Connectivity.getInstance(mContext).getCurrentApnInfo();
		}
		return info != null
				&& (info.getNetType() == Connectivity.NetType.CMWAP || info.getNetType() == Connectivity.NetType.CTWAP || info
						.getNetType() == Connectivity.NetType.UNIWAP);
	}
	
	/**
	 * Appends vcode, nettype and wap query parameters, using '&' when the URL already has a '?'
	 * and '?' otherwise. All spaces are removed from the result afterwards, including any in the
	 * original URL. Nothing is appended when the net type name is empty.
	 */
	public static String appendHttpGetParam(String url, Context context)
	{
		Connectivity.NetType netType = Connectivity.getInstance(context).getCurrentNetType();
		String en = netType.name();
		if (!StringUtils.isEmpty(en))
		{
			try
			{
				en = URLEncoder.encode(en, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				LogUtilsLocal.log2File(e);
				// The single-argument encode uses the platform default charset and is only reached
				// if UTF-8 is reported as unsupported.
				en = URLEncoder.encode(en);
			}
			char split = ((url.indexOf('?') != -1 )? '&': '?');
			url += split + "vcode=" + 6694 + "&nettype=" + en
					+ "&wap=" + Connectivity.getInstance(context).getCurrentNetTypeName();
			url = url.replace(" ", "");
		}
		return url;
	}
	
	/**
	 * Polls for ownership of the app id: the key list is scanned under the map's monitor, and the
	 * task registers itself only if no entry exists. Returns false after LOCK_MAX_COUNT failed
	 * attempts.
	 */
	private boolean lockDownloadId(long appId)
	{
		int count = 0;
		for ( ; count < LOCK_MAX_COUNT; count++)
		{
			synchronized (sDownloadLocks)
			{
				boolean isSame = false;
				for (int i = 0; i < sDownloadLocks.size(); i++)
				{
					if (sDownloadLocks.keyAt(i) == appId)
					{
						isSame = true;
						break;
					}
				}
				
				if (!isSame)
				{
					LogUtilsLocal.log2File("Put lock aid " + mDownloadInfo.getAid() + " " + this);
					sDownloadLocks.put(appId, this);
					// Once the task owns the id, it is put back into pending status, which also
					// undoes the base cancel that an earlier unlockDownloadId may have done.
					this.mStatus = Status.PENDING;
                    return true;
				}				
			}
			
			try
			{
				Thread.sleep(40);
			}
			catch (InterruptedException e)
			{
				LogUtilsLocal.log2File(e);
			}
		}
		
		return false;
	}
	
	/**
	 * Removes the entry only when this task owns it, so a stale task cannot release another task's
	 * lock. It then calls the base cancel, not the override, because the override calls back into
	 * this method.
	 */
	private void unlockDownloadId(long appId)
	{
	    synchronized (sDownloadLocks)
		{
	        MutiThreadDownloadTask task = sDownloadLocks.get(appId);
	        if (task == this)
            {
	            sDownloadLocks.remove(appId);
            }
	        else if (task != null)
	        {
	            LogUtilsLocal.log2File("Ignored unlockDownloadId ! diff obj " + task + ", "
	                        + "me " + this +" "+ mDownloadInfo.getAid());
	        }
		}
	    synchronized (this)
        {
	        super.cancel();
        }
	}
	
	public void forceRelease()
	{
		unlockDownloadId(mDownloadInfo.getAid());
    }
	
	/**
	 * Returns the filename parameter only when Content-Disposition has exactly one element;
	 * otherwise it returns null.
	 */
	public static String getFileName(HttpResponse response)
	{
		Header header = response.getFirstHeader("Content-Disposition");
		if (header != null)
		{
			HeaderElement[] elements = header.getElements();
			if (elements.length == 1)
			{
				NameValuePair nameValuePair = elements[0].getParameterByName("filename");
				if (nameValuePair != null)
				{
					try
					{
						return nameValuePair.getValue();
					}
					catch (Exception e )
					{
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
	
	public void run()
	{
		if(mDownloadInfo == null || mContext == null)
		{
			return;
		}

		// Lowers this thread's priority so the download does not compete with foreground work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		// 这个锁主要保证同一个应用不会下载两次
		if(!lockDownloadId(getAppId()))
		{
			LogUtilsLocal.log2File("Locked timeout,returned! " + this);
			return;
		}
		
		// 2: 等待中, 5: 已下载
		if(mDownloadInfo.getDownloadState() == 2
				|| mDownloadInfo.getDownloadState() == 5)
		{
			LogUtilsLocal.log2File("Download state is waiting or downloaded,returned! " 
					+ this + ", state " + mDownloadInfo.getDownloadState());
			unlockDownloadId(getAppId());
			return;
		}

		// Computed once and cached in a static field shared by all tasks.
		if (sDeviceLevel == -1)
		{
			sDeviceLevel = getDeviceLevel();
		}
		mSpeedInfo.reset();
		
		// 1: 下载中
		mDownloadInfo.setDownloadState(1);

		// 初始化回调信息
		mDownloadCallback.onDownloadStart(mDownloadInfo);
		
		mMaxThreadCnt = getDownloadThreadCount();
		LogUtilsLocal.log2File("mMaxThreadCnt " +mMaxThreadCnt);
		
		// 判断是否代理下载
		if (!prepareOuterDownload())
		{
			return;			
		}
		
		long startPos = mDownloadInfo.getCurrentBytes();
		
		// 如果下载请求大小与文件实际大小相同，说明已经下载完毕
		long realDownloadSize = getDownloadSize();
		long remainingSize = realDownloadSize - startPos;
		// A zero remainder means every byte is already on disk, so completion is reported at once,
		// unless the task was cancelled meanwhile.
		if(remainingSize == 0)
		{
			if(mDownloadCallback != null)
			{
				if(!shouldCancel())
				{
					mDownloadCallback.onDownloadComplete(mDownloadInfo);
				}
				else
				{
					LogUtilsLocal.log2File(Process.myTid() + " completed but canceled");
				}
			}
			LogUtilsLocal.log2File("Had downloaded when start download, DownloadInfo  " 
					+ mDownloadInfo.getAid() + "/" + mDownloadInfo.getCurrentBytes()
					+ "/"+ mDownloadInfo.getDownloadState() + "/" + mDownloadInfo.getAppSize()
					+ "/" + mDownloadInfo.getDeltaSize());		
			unlockDownloadId(getAppId());
			return;
		}
		if (remainingSize > 0)
		{

			// Saved ranges from an earlier session of this app are resumed instead of splitting
			// the file again.
			List<DownloadThreadInfo> looperThreadInfos =
				TableDownloadThread.getInstance(mContext).find("aid=" + mDownloadInfo.getAid(), null, null, null);
			
			if(looperThreadInfos != null && looperThreadInfos.size() != 0)
			{
				boolean isHasToStart = false;
				for(DownloadThreadInfo looperInfo : looperThreadInfos)
				{
					LogUtilsLocal.log2File("find exist threadinfo " + looperInfo);
					mThreadInfos.add(looperInfo);
					
					// 5: 已完成
					if(looperInfo.getState() == 5)
					{
						continue;
					}

					isHasToStart = true;
					
					// Saved ranges beyond the worker cap wait in the queue until
					// checkAndHelpOthers pulls them.
					if(mMaxThreadCnt <= mCurThreadCnt)
					{
						mDownloadThreadQueue.offer(looperInfo);
						LogUtilsLocal.log2File(looperInfo + " over maxthreadcount, add to Queue!");
					}
					else
					{
						looperInfo.setState(1);
						checkAndStartThread(looperInfo);
					}
				}
				
				// Every saved range is finished but bytes still remain, so the saved ranges are
				// discarded and run() starts over. unlockDownloadId also cancels through the base
				// class; the recursive call's lockDownloadId sets the status back to pending, and
				// it then takes the startPos > 0 path with a fresh split.
				if(!isHasToStart)
				{
					TableDownloadThread.getInstance(mContext).removeByAid(mDownloadInfo.getAid());
					mThreadInfos.clear();
					
					unlockDownloadId(mDownloadInfo.getAid());
					
					run();
				}
				else
				{
					syncDownloadedBytes();
					if(mMaxThreadCnt > mCurThreadCnt)
					{
						LogUtilsLocal.log2File("Do not reach maxthreadcount, start to help others!");

						// Each call may start one worker and raise mCurThreadCnt, which the loop
						// condition reads again on every pass.
						for(int i = 0; i < mMaxThreadCnt - mCurThreadCnt; i++)
						{
							checkAndHelpOthers(null);
						}
					}
				}
				
				
			}
			else
			{
				// 原有下载大小大于0时，把之前下载的进度作为一个已完成的线程写入db
				if(startPos > 0)
				{
					// Bytes already on disk become a finished range with id -1 covering
					// 0..startPos-1, so the sum over mThreadInfos includes them.
					DownloadThreadInfo existInfo = new DownloadThreadInfo();
					existInfo.setAid(mDownloadInfo.getAid());
					existInfo.setThreadId(-1);
					existInfo.setCurrentBytes(startPos);
					existInfo.setRangeFrom(0);
					existInfo.setRangeTo(startPos - 1);
					existInfo.setThreadSize(startPos);
					existInfo.setState(5);
					TableDownloadThread.getInstance(mContext).add(existInfo);
					
					mThreadInfos.add(existInfo);
				}
				
				// 剩余大小不超过阀值时单线程下载
				long perThreadLength = remainingSize;
				// Each range holds perThreadLength + 1 bytes, so the stride is perThreadLength +
				// 1. Example: 1,000,000 bytes from 0 with 5 workers gives 200,000 per range:
				// 0..200000, 200001..400001, 400002..600002, 600003..800003, and the last range
				// clipped to 800004..999999.
				if(remainingSize > MUTI_DOWNLOAD_THRESHOLD)
				{
					perThreadLength = remainingSize / mMaxThreadCnt;
				}
				else
				{
					mMaxThreadCnt = 1;
				}
				
				for(int i = 0; i < mMaxThreadCnt; i++)
				{
					DownloadThreadInfo downloadThreadInfo = new DownloadThreadInfo();
					downloadThreadInfo.setAid(mDownloadInfo.getAid());
					downloadThreadInfo.setThreadId(i);
					downloadThreadInfo.setCurrentBytes(0);
					// 区间起始值 = 线程序号*(每个线程应下载的字节数+1)+当前的偏移
					downloadThreadInfo.setRangeFrom(i * (perThreadLength + 1) + startPos);
					// 右值存放每个线程的结束位置
					downloadThreadInfo.setRangeTo(Math.min(getDownloadSize() - 1, (downloadThreadInfo.getRangeFrom() + perThreadLength)));
					downloadThreadInfo.setThreadSize(downloadThreadInfo.getRangeTo() - downloadThreadInfo.getRangeFrom() + 1);
					downloadThreadInfo.setDownloadUrl(mDownloadInfo.getIntegrateUrl());
					
					// 线程信息插入到数据库
					TableDownloadThread.getInstance(mContext).add(downloadThreadInfo);
					
					mThreadInfos.add(downloadThreadInfo);
					
					// No cap check is needed here, because exactly mMaxThreadCnt ranges are
					// created.
					checkAndStartThread(downloadThreadInfo);
				}
			}
			LogUtilsLocal.log2File("start download id  " + mDownloadInfo.getAid() + "/" + mDownloadInfo.getPackageName()
					+ "/" + mDownloadInfo.getCurrentBytes()
					+ "/"+ mDownloadInfo.getDownloadState() + "/" + mDownloadInfo.getAppSize()
					+ "/" + mDownloadInfo.getDeltaSize());		
		}
		else
		{
			// A negative remainder means more bytes are recorded than the file holds, so the task
			// fails with error type 3.
			String filePath = mDownloadInfo.getApkPath();
			mDownloadInfo.setErrorType(3);
			mDownloadInfo.setErrorInfo("The download bytes is incorrect when start download! CurrentBytes:"
							+ mDownloadInfo.getCurrentBytes()
							+ "\tTotalbytes:" + getDownloadSize()
							+ ", Dir:" + filePath
							+ ", Len:" + FileUtils.getSize(filePath)
							+ ", SDSpace:" + StorageUtils.getExternalSpace()
							+ ", CacheSpace:" + StorageUtils.getCacheSpace(mContext)
							, Connectivity.getInstance(mContext).getCurrentApnInfo());
			mDownloadCallback.onDownloadFailed(mDownloadInfo);
			
			unlockDownloadId(getAppId());
		}
	}
	
	private boolean prepareOuterDownload() {
		// By Java precedence this reads ((third-party or partner 1) and size unknown) or skip-red
		// length check or (skip-red and check256). Otherwise only skip-red downloads change the
		// redirect flag, and nothing is probed.
		if ((isThirdPartApk() || mDownloadInfo.getPartnerId() == 1) && mDownloadInfo.getAppSize() == 0
            || isKipRedCkLength
            || (mDownloadInfo.isSkipRed() && mDownloadInfo.isCheck256())) {
            // 请求第三方接口(下载次数统计),下载前获取服务器返回的md5
            // ,contenttype,contentlength

            InputStream input = null;
            HttpGet httpGet = null;
            AdvancedHttpClient client = null;
            HttpResponse response = null;
            BasicHttpContext context = null;
            String realReqUrl = null;
            int responseCode = -1;
            HttpEntity httpEntity = null;
            boolean isCheck256 = mDownloadInfo.isCheck256();
            try {
                if (isThirdPartApk()) {
                	String oldUrl = mDownloadInfo.getIntegrateUrl();
                	PostThirdPartDownloadProtocol protocol = new PostThirdPartDownloadProtocol(mContext);
                	protocol.setPath(PathAnalysis.getPath());
                	// Third-party downloads first post to their protocol; a server error ends the
                	// task, and a 200 result updates the manager's URL map from the old integrate
                	// URL.
                	int ret = protocol.setInput(mDownloadInfo).setOutput(mDownloadInfo).request();
                	if (JSONProtocol.isServerError(ret)) {
                		// 返回值异常，提示下载出错
                		mDownloadInfo.setErrorInfo("PostThirdPartDownloadProtocol ret error ! code  " + ret, Connectivity.getInstance(mContext).getCurrentApnInfo());
                        mDownloadCallback.onDownloadFailed(mDownloadInfo);
                        unlockDownloadId(getAppId());                        
                        return false;
                	} else {
                		if (ret == 200) {
                			DownloadManager.getInstance(mContext).updateApkUrlFromUrlMap(oldUrl, mDownloadInfo);                			
                		}
                	}
                }
                // Once the protocol has supplied a size, and neither the length nor the 256-byte
                // check is required, no probe request is needed.
                if (mDownloadInfo.getAppSize() != 0 && !isKipRedCkLength && !isCheck256) {
                	return true; 
                }
                realReqUrl = mDownloadInfo.getRealApkDownloadUrl();
                if (realReqUrl.startsWith("https://"))
                {
                    client = AdvancedHttpClient.createSSLHttpClient(mContext);
                }
                else
                {
                	client = AdvancedHttpClient.createDefaultClient(mContext);

                }

                httpGet = new HttpGet();
                if (isCheck256) {
                    // A suffix range asks for the final 256 bytes of the file; the total length
                    // then comes from Content-Range instead of Content-Length.
                    httpGet.addHeader("Range", "bytes=-256");
                }
                if (DataPref.getInstance(mContext).isDownloadWithUA()) {
                	httpGet.addHeader("User-Agent", LoginProtocol.getDefUA());
                } else {
                	httpGet.addHeader("User-Agent", "AnZhi");
                }

                context = new BasicHttpContext();
                httpGet.setURI(URI.create(realReqUrl));
                response = client.execute(httpGet, context);
                // responseCode stays -1 if there is no response, status line or entity, which
                // falls into the failure branch below.
                if (null != response && response.getStatusLine() != null && null != (httpEntity = response.getEntity()))
                {
                    responseCode = response.getStatusLine().getStatusCode();
                }
                LogUtilsLocal.log2File(mDownloadInfo.getPackageName() + " request url info " + mDownloadInfo.getRealApkDownloadUrl()
                		+ ",isCheck256 " + isCheck256 + ",ResponseCode  " + responseCode);
                if(responseCode == HttpStatus.SC_OK || responseCode == HttpStatus.SC_PARTIAL_CONTENT) {
                    input = httpEntity.getContent();
                } else {
                	mDownloadInfo.setErrorInfo("Get contentlength error code  " + responseCode, Connectivity.getInstance(
							mContext).getCurrentApnInfo());
					mDownloadCallback.onDownloadFailed(mDownloadInfo);
					unlockDownloadId(getAppId());
                	return false;
                }
                long contentLength = -1l;
                String mime = null;
                // Hashes the 256 bytes and compares the result with the server's expected MD5.
                // isCheck256 is reused from here on to mean "the URL must be fetched again": true
                // on mismatch, false on match.
                if (isCheck256) {
                	// 校验256byte的md5
                    boolean reqUrl = false;
                    contentLength = StringFormatUtils.getContentRangeLength(response.getFirstHeader("Content-Range"));
                    String md5256 = getStream256Md5Str(input);
					if (md5256 == null
							|| !md5256.equals(mDownloadInfo.getCk256Md5())) {
						mDownloadInfo.setErrorInfo(
								"Check256md5 failed curMd5 " + md5256, Connectivity
										.getInstance(mContext)
										.getCurrentApnInfo());
                        reqUrl = true;
                    }
                    LogUtilsLocal.log2File(mDownloadInfo.getPackageName()
							+ ((reqUrl) ? (" 256Md5 unmached ! server "
									+ mDownloadInfo.getCk256Md5() + ", now  md5 ")
									: " mached 256Md5Str ") + md5256
							+ ",ContentRangeLength " + contentLength);

					isCheck256 = reqUrl;

				} else {
                	contentLength = StringFormatUtils.getContentLength(response.getFirstHeader("Content-Length"));
    			}
                
                // 判断文件类型
                mime = StringFormatUtils.getHeaderValue(response.getFirstHeader("Content-Type"));
                LogUtilsLocal.log2File("outer app content lenght:" + contentLength
                		+ ", contenttype " + mime);
                
				if (StringUtils.isEmpty(mime)
						|| !mime.startsWith("application/")) {
					isCheck256 = true;
					if (isThirdPartApk()) {
						mDownloadInfo.setErrorType(13);
						mDownloadInfo.setErrorInfo("Get contenttype error ! contenttype " + mime,
								Connectivity.getInstance(mContext)
										.getCurrentApnInfo());
						mDownloadCallback.onDownloadFailed(mDownloadInfo);
						unlockDownloadId(getAppId());
                		return false;
						
					}
                }
                	
  				// 验证结果不通过的话，把realRequ删除，使用原始url请求
				if (contentLength <= 0) {
					isCheck256 = true;
					if(isThirdPartApk()) {
						mDownloadInfo.setErrorInfo("Get contentlength error ! length "
								+  contentLength + ", type " + mime, Connectivity
								.getInstance(mContext).getCurrentApnInfo());
						Header[] header = response.getAllHeaders();
						if (header != null) {
							StringBuilder builder = new StringBuilder();
							for (Header h : header) {
								if (h != null) {
									builder.append(h);
									builder.append(":");
									builder.append(h.getValue());
									builder.append(";");
								}
							}
							InetAddress address = NetUtils.extractServerAddr(response.getEntity());
							mDownloadInfo.setHeaderInfo(responseCode, realReqUrl, builder.toString(), address == null ? null : address.getHostAddress());
						}
						mDownloadCallback.onDownloadFailed(mDownloadInfo);
						unlockDownloadId(getAppId());						
                		return false;
					}
				}

                LogUtilsLocal.log2File("fileType() " + mDownloadInfo.getFileType() 
                		+ " isKipRedCkLength " + isKipRedCkLength
                		+ ", length " + contentLength
                		+ ",appSize " + mDownloadInfo.getAppSize()
                		+ ",reqUrl " + isCheck256);

				// When the length check is on and the length differs or a new request is marked,
				// the URLs and delta mode are cleared and ReqDownloadProtocol is asked for a fresh
				// download URL. A 200 result persists the new URL, and any other result fails the
				// task. Without the length check, a marked mismatch is ignored and the probe
				// result is adopted below.
				if (isKipRedCkLength
						&& (contentLength != mDownloadInfo.getAppSize() || isCheck256)) {
					//get request url
                	String oldRealUrl = mDownloadInfo.getRealReqUrl();
                	
                	mDownloadInfo.setIntegrateUrl("");
                	mDownloadInfo.setRealReqUrl("");
                	mDownloadInfo.setDeltaMode(false);
                	
                	boolean isU = AppManager.getInstance(mContext).isUpdate(mDownloadInfo.getPackageName(), mDownloadInfo.getAppVersionCode());
                	mDownloadInfo.setUpdate(isU);                	
                	ReqDownloadProtocol protocol = new ReqDownloadProtocol(mContext,
							mDownloadInfo.getPushInfo(), isSilentDownload, false);
                	protocol.setPath(mDownloadInfo.getAnalysisPath());
                	InstalledAppInfo  installedApp = null;
                	if (DataPref.getInstance(mContext).isDeltaUpdateEnabled(
							mDownloadInfo.getAid())) {
                		installedApp = AppManager.getInstance(mContext).getInstalledApp(mDownloadInfo.getPackageName());
                	}
                	int ret = protocol.setInput(mDownloadInfo,
                			isU ? 1 : 0,
							installedApp, mDownloadInfo.getSrcPosition(),
							mDownloadInfo.getReqAppInfo(), mDownloadInfo
									.getActivityId(), mDownloadInfo.getFileType(),
							mDownloadInfo.getTagId(), mDownloadInfo.getCateId(),
							mDownloadInfo.isNoFlow() ? 1 : 0,
							mDownloadInfo.getRankTabId(), mDownloadInfo.getScore() > 0 ? 1 : 0,
							mDownloadInfo.getSubjectId(), mDownloadInfo.getSearchKeyWord(), mDownloadInfo.getCooperation(), true)
							.setOutput(mDownloadInfo)
							.request();
                	
                	if (ret == HttpStatus.SC_OK) {
            			mDownloadInfo.setErrorInfo(" contentlength matched by reqdownload protocol ! length "
								+  contentLength + ", appsize " + mDownloadInfo.getAppSize() 
								+ ", realurl " + oldRealUrl, Connectivity
								.getInstance(mContext).getCurrentApnInfo());
            			TableDownload.getInstance(mContext).updateRealDownloadUrl(mDownloadInfo);
                	} else {
                		mDownloadInfo.setErrorType(3);
						mDownloadInfo.setErrorInfo(" contentlength not match ! length "
								+  contentLength + ", appsize " + mDownloadInfo.getAppSize() + ",reqdownload code " 
								+ ret + ", realurl " + oldRealUrl, Connectivity
								.getInstance(mContext).getCurrentApnInfo());                	
                		mDownloadCallback.onDownloadFailed(mDownloadInfo);
						unlockDownloadId(getAppId());                		
                		return false;
                	}
                } else {
                	// Uses the URL the probe finally reached after any redirects, and the probed
                	// length becomes the app size that later range math relies on.
                	String realUrl = getFinalUrl(context);
                	if (realUrl != null) {
                    	String oldUrl = mDownloadInfo.getIntegrateUrl();
                    	mDownloadInfo.setRealReqUrl(realUrl);
                    	if (isThirdPartApk() && !oldUrl.equals(mDownloadInfo.getRealApkDownloadUrl())) {
                    		DownloadManager.getInstance(mContext).updateApkUrlFromUrlMap(oldUrl, mDownloadInfo);
                    	}
                	}
                	mDownloadInfo.setAppSize(contentLength);
                    if(isThirdPartApk()){
                    	mDownloadInfo.setAppName(StringFormatUtils.getFileNameFromHeader(response.getFirstHeader("Content-Disposition")));
                    }
                    TableDownload.getInstance(mContext).updateRealDownloadUrl(mDownloadInfo);
                }

            } catch (Exception e) {
                LogUtilsLocal.log2File(e);
                mDownloadInfo.setErrorInfo("Get contentlength exception! " + e.getMessage(), Connectivity
                        .getInstance(mContext).getCurrentApnInfo());
                mDownloadCallback.onDownloadFailed(mDownloadInfo);
                unlockDownloadId(getAppId());
                return false;
            } finally {
                // Aborting the request before closing the stream stops the connection from reading
                // the rest of the file body.
                if(input != null) {
                    try {
                    	if (httpGet != null) {
                    		httpGet.abort();                    		
                    	}
                        input.close();
                    } catch (IOException e) {
                    	LogUtilsLocal.log2File(e);
                    }
                }
                if(client != null) {
                	client.getConnectionManager().closeExpiredConnections();
                }
            }
        } else if (mDownloadInfo.isSkipRed()) {
        	// Skip-red downloads that were not probed have their workers handle redirects
        	// themselves rather than by the default.
        	isHandleRedirectDefaultInMuti = false;
        }
		return true;
	}
	/**
	 * 关键函数
	 * 
	 * 全局变量mThreadInfos需要同步的时候synchronized mThreadInfos.
	 */
	private void syncDownloadedBytes()
	{
		Iterator<DownloadThreadInfo> iterator = mThreadInfos.iterator();
		int total = 0;
		//计算所有线程的下载总大小
		while (iterator.hasNext())
		{
			DownloadThreadInfo info = iterator.next();
			total += info.getCurrentBytes();
		}
		mDownloadInfo.setCurrentBytes(total);
	}

	/**
	 * Feeds both the download's byte counter and the speed tracker; the speed uses these bytes,
	 * not the synced totals.
	 */
	void addDownloadBytes(int i)
	{
		mDownloadInfo.addDownloadBytes(i);
		mSpeedInfo.mDownloadedBytes += i;
		return;
	}

	/**
	 * Each worker gets the shared DownloadInfo and this task as its callback target; the worker
	 * count rises right after start and the method always returns true.
	 */
	private boolean checkAndStartThread(DownloadThreadInfo downloadThreadInfo)
	{
		new DownloadThread(mContext, downloadThreadInfo, 
				mDownloadInfo, this, isSilentDownload, isHandleRedirectDefaultInMuti)
			.start();
		addCurrentThreadCount();
		return true;
	}
	
	void addConnectCount()
	{
		mConnectCount++;
	}
	
	private void addCurrentThreadCount()
	{
		mCurThreadCnt ++;
	}
	
	private void minusCurrentThreadCount()
	{
		mCurThreadCnt --;
	}
	
	/**
	 * Passes when the byte count equals the expected size, or for any non-zero partner id even
	 * when it does not. For partner 0 a mismatch reports failure with error type 3 and returns
	 * false, and callers then release the lock.
	 */
	private boolean checkSize()
	{
        String path = mDownloadInfo.getApkPath();

        if (isOverRange) {
            return isOverRange;
        }
        if (mDownloadInfo.getCurrentBytes() != getDownloadSize()) {
            if (mDownloadInfo.getPartnerId() == 0) {
                LogUtilsLocal.log2File("the download bytes is incorrect! "
                        + mDownloadInfo.getCurrentBytes() + "/" + getDownloadSize()
                        + "/" + FileUtils.getSize(path));
                if (mDownloadCallback != null) {
                    mDownloadInfo.setErrorType(3);
                    mDownloadInfo.setErrorInfo(
							"OVERSIZE The download bytes is incorrect! CurrentBytes:"
									+ mDownloadInfo.getCurrentBytes()
									+ "\tTotalbytes:" + getDownloadSize()
									+ ", Dir:" + path
									+ ", Len:" + FileUtils.getSize(path)
									+ ", SDSpace:" + StorageUtils
											.getExternalSpace()
									+ ", CacheSpace:"
									+ StorageUtils.getCacheSpace(mContext),
							Connectivity.getInstance(mContext)
									.getCurrentApnInfo());
					mDownloadCallback.onDownloadFailed(mDownloadInfo);

                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;           
        }
	}
	
	/**
	 * With an empty integrate URL, it always reports true and skips the sync. Otherwise, once the
	 * synced count exceeds the expected size, the task is cancelled and false is returned.
	 * Example: notifyTime 10,000 and now 11,700 gives 1,700 > 1,600, so it returns true.
	 */
	private boolean reachRefresh()
	{
        if (StringUtils.isEmpty(mDownloadInfo.getIntegrateUrl()))
        {
			return true;				
		}
        
        // 同步所有线程的下载进度
		synchronized (mThreadInfos) {
			syncDownloadedBytes();
		}
        
        // 已下载大小超过总大小，取消下载
        if(mDownloadInfo.getCurrentBytes() > getDownloadSize()) 
        {
        	cancel();
        	if (checkSize() == false) {
        		unlockDownloadId(getAppId());
        	}
			return false;
		}

    	return mDownloadInfo.getCurrentBytes() == getDownloadSize() ||
            System.currentTimeMillis() - notifyTime > MIN_PROGRESS_TIME;
	}
	
    /**
     * 只有处于PENDING状态的任务才会执行
     * @return 是否执行了任务
     */
    public boolean execute()
    {
        boolean _result = true;
        switch ( mStatus )
        {
        case RUNNING:
            LogUtilsLocal.log2File( "Cannot execute task: the task is already running." );
            break;
        case FINISHED:
            LogUtilsLocal.log2File( "Cannot execute task: the task has already been executed "
                    + "(a task can be executed only once)" );
            break;
        case PENDING:
            _result = true;
            mStatus = Status.RUNNING;
            doInBackground();
            return _result;
        case CANCELLED:
            onCancelledInBackground();
            break;
        }
        return false;
    }
    
	@Override
	protected Void doInBackground()
	{
		run();
		
		return null;
	}
	
	@Override
	protected void onDoneInBackground(Void result)
	{
	}

	@Override
	protected void onCancelledInBackground()
	{
		onDoneInBackground(null);
	}

	/**
	 * True only when the first argument is a Long equal to this download's app id.
	 */
	@Override
	public boolean match(Object... params)
	{
		return (params != null && params.length > 0 && params[0] instanceof Long) 
			&& (((Long) params[0]).longValue() == mDownloadInfo.getAid());
	}
	
	/**
	 * The base cancel runs under this task's monitor, matching shouldCancel, which reads the
	 * status under the same monitor; the app-id lock is then released, and any exception is only
	 * logged.
	 */
	@Override
	public void cancel()
	{
	    synchronized (this)
        {
		    super.cancel();
	    }
	    try
        {
        	if (mDownloadInfo != null) {
        		unlockDownloadId(mDownloadInfo.getAid());
        	}
        }
        catch( Exception e)
        {
            LogUtilsLocal.log2File(e);
        }
	}
	
	/**
     * @General Method: shouldCancel
     * @Description: check the task should be canceled
     * @return: boolean
     */
    public boolean shouldCancel()
    {
        synchronized ( this )
        {
            if ( mStatus == Status.CANCELLED )
            {
                LogUtilsLocal.log2File( mDownloadInfo.getAid() + "shouldCancel mStatus " + mStatus );
                return true;
            }
            List<Long> cancels =
                DownloadManager.getInstance(mContext).getFutureDownloadTasks();
            if ( cancels.contains( mDownloadInfo.getAid() ) )
            {
            	LogUtilsLocal.log2File("tttt remove already canncel futureDownloadTasks:" 
            								+ mDownloadInfo.getAid()+ " " + this);
                cancels.remove( mDownloadInfo.getAid() );
                // 1: 下载中
                if (mDownloadInfo.getDownloadState() != 1) {
                	mStatus = Status.CANCELLED;
        			return true;
				}
            }
            return mStatus == Status.CANCELLED;
        }
    }

	/**
	 * Checked again under the DownloadInfo monitor, so that only the first of several concurrent
	 * callers starts the speed clock and the info's current-download timing.
	 */
	public void startTrackingSpeed()
	{
		if (mSpeedInfo.mIsTracking)
		{
			return;
		}
		synchronized (mDownloadInfo)
		{
			if (!mSpeedInfo.mIsTracking)
			{
				mSpeedInfo.start();
				mDownloadInfo.startCurrentDownload();
			}
		}
	}
    
    /**
	 * 策略:
	 * 优先从等待队列中取线程信息下载; 否则找剩余下载量最大的运行中线程,
	 * 剩余下载量大于512K时分出后半段由新线程帮忙下载.
	 */
    private boolean checkAndHelpOthers(DownloadThread checkThread)
    {
    	DownloadThreadInfo toHelpThreadInfo = null;
    	boolean isContuineToStartNewThread = false;
    	boolean isHelp = false;
		synchronized (this)
		{
		synchronized (mThreadInfos)
		{
			// 从等待队列中取数据
			DownloadThreadInfo threadInfo = mDownloadThreadQueue.poll();
			
			boolean isToStart = false;
			
			// 如果没有从等待队列中找到，从剩余最大值里找
			if(threadInfo == null)
			{
				if(mThreadInfos != null)
				{
					long maxFileThreadSize = 0;
		    		for(DownloadThreadInfo val : mThreadInfos)
		    		{
		    			// 1: 运行中, 4: 失败, 0: 初始
	    				if(val.getState() == 1)
	    				{
	    					LogUtilsLocal.log2File(val + " require download " + (val.getRangeTo()
	    							- val.getRangeFrom()) + ", totoal " + val.getThreadSize());
	    					// A running range becomes the split candidate when its span exceeds
	    					// the span recorded for the previously examined running range.
	    					if(maxFileThreadSize < (val.getRangeTo() - val.getRangeFrom()))
		    				{
	    						threadInfo = val;
	    					}
	    					
	    					maxFileThreadSize = val.getRangeTo() - val.getRangeFrom();
	    				}
	    				else if(val.getState() == 4 || val.getState() == 0)
	    				{
	    					// Restarting here raises mCurThreadCnt at once, so later entries in
	    					// the same scan see the updated count and go to the queue once the cap
	    					// is reached.
	    					if(mMaxThreadCnt > mCurThreadCnt)
	    					{
	    						val.setState(1);
	    						// 成功启动的话，更新每个线程信息
	    						checkAndStartThread(val);
	    					}
	    					else
	    					{
	    						mDownloadThreadQueue.offer(val);
	    					}
	    				}
	    				
	    			}
				}
		
			}
			else
			{
				isToStart = true;
				LogUtilsLocal.log2File("Get the threadinfo [" + threadInfo + "] from queue, "
						+ "start to download!");
			}
			
			// 如果从待添加队列中找到文件直接下载
			if(threadInfo == null)
			{
				// Polls again, which picks up anything the scan just queued.
				threadInfo = mDownloadThreadQueue.poll();
				if(threadInfo == null)
				{
					return false;
				}
				LogUtilsLocal.log2File("Get the failed threadinfo [" + threadInfo
						+ "] from queue, start to download!");
				isToStart = true;
			}
			else
			{
				LogUtilsLocal.log2File("Prepare help the downloading threadinfo [" + threadInfo
						+ "] !");
			}
			
			if(threadInfo != null)
			{
				// 待添加队列中有
				if(isToStart)
				{
					toHelpThreadInfo = threadInfo;
				}
				else
				{
					long maxFileRange = threadInfo.getRangeTo() - threadInfo.getRangeFrom(); 
					
					// 下载量大于512K才帮忙
					if (threadInfo.getState() == 1
							&& maxFileRange > HELP_OTHERS_THRESHOLD) {
						toHelpThreadInfo = new DownloadThreadInfo();
						toHelpThreadInfo.setAid(mDownloadInfo.getAid());
						// The list size serves as the next unused thread id.
						toHelpThreadInfo.setThreadId(mThreadInfos.size());
						toHelpThreadInfo.setCurrentBytes(0);
						toHelpThreadInfo.setRangeFrom(threadInfo.getRangeTo() - maxFileRange / 2);
						toHelpThreadInfo.setRangeTo(threadInfo.getRangeTo());
						toHelpThreadInfo.setThreadSize(toHelpThreadInfo.getRangeTo() - toHelpThreadInfo.getRangeFrom() + 1);
						toHelpThreadInfo.setState(1);

						// 同时添加到本地下载信息并写入数据库
						if (TableDownloadThread.getInstance(mContext).add(
								toHelpThreadInfo) > 0) {
							mThreadInfos.add(toHelpThreadInfo);
							LogUtilsLocal.log2File(" helpper threadinfo ["
									+ toHelpThreadInfo + "] !");
							isContuineToStartNewThread = true;
						} else {
							LogUtilsLocal.log2File("Add help thread info failed!");
							toHelpThreadInfo = null;
							isContuineToStartNewThread = true;
						}
						
					}
					else
					{
						LogUtilsLocal.log2File("Do not reach help-thread-threshold(" + maxFileRange  + "), end!");
					}
				}

			}
			
			// 更新原始线程信息
			if(toHelpThreadInfo != null)
			{
				// 从队列中得到的仅仅做下载用，不做记录
				if(isContuineToStartNewThread)
				{
					// The original range is given the byte just before the helper's start and the
					// helper's size; if it refuses, the helper is taken back out of mThreadInfos
					// and not started.
					if(threadInfo.updateRangeInfoForHelped(toHelpThreadInfo.getRangeFrom() - 1,
							toHelpThreadInfo.getThreadSize()))
					{
						isHelp = true;
						TableDownloadThread.getInstance(mContext).updateProgress(threadInfo, false);
					}
					else
					{
						mThreadInfos.remove(toHelpThreadInfo);
						toHelpThreadInfo = null;
					}
				
					LogUtilsLocal.log2File(" tohelpThread [" + threadInfo + "] setRangeToChanged true!");
				}
			}
		}
		}
		
		if(toHelpThreadInfo != null)
		{
			LogUtilsLocal.log2File("Start help-thread with threadinfo " + "[" + toHelpThreadInfo + "]!");
			toHelpThreadInfo.setState(1);

			isHelp = true;
			
			// A reused worker stays counted, so the count only rises when a new thread is started.
			if(checkThread == null)
			{
				checkAndStartThread(toHelpThreadInfo);
			}
			else
			{
				checkThread.updateThreadInfo(toHelpThreadInfo);
				// The worker runs the new range on its own stack, inside the call chain of its
				// completion callback.
				checkThread.run();
			}
		}
		
		return isHelp;
    }

	public void onDownloadStart(DownloadThreadInfo downloadThreadInfo)
	{
		synchronized (mThreadInfos)
		{
			downloadThreadInfo.setState(1);
		}
		// 更新每个线程信息

		TableDownloadThread.getInstance(mContext).updateState(downloadThreadInfo);
	}
	
	/**
	 * Progress is persisted only when reachRefresh allows it. A zero row count means the range's
	 * row no longer exists, which is treated as a forced failure. A waiting state (2) found
	 * afterwards cancels the whole task.
	 */
	public void onDownloadProgressed(DownloadThreadInfo downloadThreadInfo)
	{
		downloadThreadInfo.setState(1);

		// 更新任务信息
		if (reachRefresh())
		{
			int updatedCount =
				TableDownloadThread.getInstance(mContext).updateProgress(downloadThreadInfo, false);
			if (updatedCount < 1)
			{
				LogUtilsLocal.log2File(" thread table update process failed! " + downloadThreadInfo);
				mDownloadInfo.setErrorInfo("raise error from outer " +
				        "(delta updating and uninstalled older version)!",
						Connectivity.getInstance(mContext).getCurrentApnInfo());
				onDownloadFailed(downloadThreadInfo, true);
				return;
			}
			notifyTime = System.currentTimeMillis();
			mDownloadCallback.onDownloadProgressed(mDownloadInfo);
		}
        if(mDownloadInfo.getDownloadState() == 2)
        {
		    // 下载任务为等待下载状态
		    LogUtilsLocal.log2File("download state is waiting,canceled! " + this);
		    cancel();
        }
	}

	/**
	 * Marks the range finished and persists it. If ranges are queued, this worker may take one and
	 * return early, keeping its slot. Otherwise the worker count drops, and completion is reported
	 * only when no range is still in running state, after the size check and speed stop.
	 */
	public void onDownloadComplete(DownloadThreadInfo downloadThreadInfo, DownloadThread checkThread)
	{
		// 更新每个线程信息
		boolean isComplete = true;
		// 需要同步，同时覆盖下载进度
		synchronized (mThreadInfos)
		{
			downloadThreadInfo.setState(5);
			TableDownloadThread.getInstance(mContext).updateProgress(downloadThreadInfo, true);
			LogUtilsLocal.log2File(downloadThreadInfo.getThreadId() + " download Completed!");
		}
		// checkAndHelpOthers locks mThreadInfos itself and may run the next range on this thread,
		// so it is called outside the block.
		if(mDownloadThreadQueue.size() > 0)
		{
			boolean isFindHelpThread = checkAndHelpOthers(checkThread);
			
			if(isFindHelpThread)
			{
				return;
			}
		}
		synchronized (mThreadInfos)
		{
			minusCurrentThreadCount();
			
			for(DownloadThreadInfo value : mThreadInfos)
			{
				if(value.getState() == 1)
				{
					isComplete = false;
					break;
				}
			}
		}

		if (isComplete)
		{
			if (checkSize() == false) {
	        	unlockDownloadId(getAppId());
        		return;
			}

			mSpeedInfo.stop();

			String downloadSpeed = mSpeedInfo.currentSpeed();
			mDownloadInfo.setConInfo(Connectivity.getInstance(mContext).getCurrentNetTypeName(), 
					downloadSpeed, Connectivity.getInstance(mContext).getCurrentApnInfo(), mConnectCount);
			
			LogUtilsLocal.log2File(mDownloadInfo.getAppName() + " download speed:" + downloadSpeed);

			if(mDownloadCallback != null)
			{
				//判断在运行中途是否被取消
				if(!shouldCancel())
				{
					mDownloadCallback.onDownloadComplete(mDownloadInfo);
				}
				else
				{
					LogUtilsLocal.log2File(Process.myTid() + " completed but canceled");
				}
			}
			
			unlockDownloadId(getAppId());
		}
	}

	/**
	 * A forced failure while others still run sets the flag and cancels, so the last worker
	 * reports the failure through onCanceled. An ordinary failure while others run stays silent.
	 * The last stopping worker syncs bytes, reports failure and releases the lock.
	 */
	public void onDownloadFailed(DownloadThreadInfo downloadThreadInfo, boolean isForceFailed)
	{
		boolean isAnyThreadRunning = false;
		
		minusCurrentThreadCount();
		// onDownloadFailed中不需要同步进度，否则会覆盖真实进度
		synchronized (mThreadInfos)
		{
			downloadThreadInfo.setState(4);
			// 只要发现线程正在运行，就不需要结束
			for(DownloadThreadInfo value : mThreadInfos)
			{
				if(value.getState() == 1)
				{
					isAnyThreadRunning = true;
				}
			}
		}
		// 发现有线程下载着任务，不向外发送
		if(isForceFailed)
		{
			if (isAnyThreadRunning) {
				this.isForceDownloadFailed = true;
				cancel();
				return;
			}
		}
		else if(isAnyThreadRunning)
		{
			return;
		}
		mSpeedInfo.stop();

		synchronized (mThreadInfos)
		{
			syncDownloadedBytes();
		}
		mDownloadInfo.setConInfo(Connectivity.getInstance(mContext).getCurrentNetTypeName(), 
				mSpeedInfo.currentSpeed(), Connectivity.getInstance(mContext).getCurrentApnInfo(), mConnectCount);
		mDownloadCallback.onDownloadFailed(mDownloadInfo);
		unlockDownloadId(getAppId());
	}
	
	/**
	 * State 0 is persisted with the range's progress, and checkAndHelpOthers can restart such a
	 * range. If other ranges are still running, the flag is set and the task cancelled so
	 * onCanceled reports the suspension; otherwise progress and suspension are reported here.
	 */
	public void onDownloadSuspended(DownloadThreadInfo downloadThreadInfo)
	{
		minusCurrentThreadCount();
		
		boolean isAnyThreadRunning = false;
		// onDownloadSuspended需要同步，防止和更改mThreadInfos冲突
		synchronized (mThreadInfos)
		{
			downloadThreadInfo.setState(0);
			//保存进度,线程被暂停，这个线程的下载进度被保存
			TableDownloadThread.getInstance(mContext).updateProgress(downloadThreadInfo, true);
			// 只要发现线程正在运行，就不需要结束
			for(DownloadThreadInfo value : mThreadInfos)
			{
				if(value.getState() == 1)
				{
					isAnyThreadRunning = true;
				}
			}
		}
		// 只要发现有线程下载着任务，不向外发送
		if(isAnyThreadRunning)
		{
			this.isForceDownloadSuspended = true;
			cancel();
			return;
		}
		
		mSpeedInfo.stop();
		
		synchronized (mThreadInfos)
		{
			syncDownloadedBytes();
		}

		mDownloadInfo.setConInfo(Connectivity.getInstance(mContext).getCurrentNetTypeName(), 
				mSpeedInfo.currentSpeed(), Connectivity.getInstance(mContext).getCurrentApnInfo(), mConnectCount);
		
		mDownloadCallback.onDownloadProgressed(mDownloadInfo);
		mDownloadCallback.onDownloadSuspended(mDownloadInfo);
		
		unlockDownloadId(getAppId());
	}

	/**
	 * The canceled range is saved with state 3, and nothing is reported while another range is
	 * running. The last worker picks failure, suspension or plain cancel from the flags. A plain
	 * cancel reports a clone whose state is 3, so the shared DownloadInfo keeps its own state.
	 */
	public void onCanceled(DownloadThreadInfo downloadThreadInfo)
	{
		minusCurrentThreadCount();
		boolean isAnyThreadRunning = false;
		//onCanceled需要同步，防止和改变mThreadInfos的值发生冲突
		synchronized (mThreadInfos)
		{
			LogUtilsLocal.log2File("canceled thread " + downloadThreadInfo);
			downloadThreadInfo.setState(3);
			//保存进度,线程被取消，这个线程的下载进度被保存
			TableDownloadThread.getInstance(mContext).updateProgress(downloadThreadInfo, true);
			
			// 只要发现线程正在运行，就不需要结束
			for(DownloadThreadInfo value : mThreadInfos)
			{
				if(value.getState() == 1)
				{
					isAnyThreadRunning = true;
					LogUtilsLocal.log2File("unCanceled thread " + value
							+ " state " + value.getState());					
					break;
				}
			}
			if(isAnyThreadRunning)
			{
				return;
			}
			if (!StringUtils.isEmpty(mDownloadInfo.getIntegrateUrl()))
			{
				syncDownloadedBytes();
			}
			
		}
		mSpeedInfo.stop();

		String downloadSpeed = mSpeedInfo.currentSpeed();
		mDownloadInfo.setConInfo(Connectivity.getInstance(mContext).getCurrentNetTypeName(), 
				downloadSpeed, Connectivity.getInstance(mContext).getCurrentApnInfo(), mConnectCount);

        // 根据取消原因通知失败、暂停或取消
    	if (this.isForceDownloadFailed) {
			mDownloadCallback.onDownloadFailed(mDownloadInfo);	
		} else if (this.isForceDownloadSuspended) {
			mDownloadCallback.onDownloadProgressed(mDownloadInfo);
			mDownloadCallback.onDownloadSuspended(mDownloadInfo);
		} else {
			DownloadInfo tmpInfo = mDownloadInfo.clone(true);
			tmpInfo.setDownloadState(3);
			mDownloadCallback.onDownloadProgressed(tmpInfo);
		}
	
        unlockDownloadId(downloadThreadInfo.getAid());
		
        LogUtilsLocal.log2File("canceled download DownloadInfo  " + mDownloadInfo.getAid() 
        		+ "/" + mDownloadInfo.getCurrentBytes()
				+ "/"+ mDownloadInfo.getDownloadState() + "/" + mDownloadInfo.getAppSize()
				+ "/" + mDownloadInfo.getDeltaSize() + "/" + isForceDownloadFailed
				+ "/" + isForceDownloadSuspended);		
	}

	/**
	 * 获取并发下载的回调
	 * 
	 */
	public interface DownloadCallback
	{
		/**
		 * 下载开始回调
		 */
		void onDownloadStart(DownloadInfo downloadInfo);
		
		/**
		 * 下载进程回调
		 */
		void onDownloadProgressed(DownloadInfo downloadInfo);
		
		/**
		 * 下载完成回调
		 */
		void onDownloadComplete(DownloadInfo downloadInfo);
		
		/**
		 * 下载失败回调
		 */
		void onDownloadFailed(DownloadInfo downloadInfo);
		
		/**
		 * 下载暂停回调
		 */
		void onDownloadSuspended(DownloadInfo downloadInfo);
	}

	/**
	 * Rotates through the configured download domains, keeping a separate position per thread.
	 * Example: with three domains, one thread's successive calls use indexes 0, 1, 2, then wrap to
	 * 0.
	 */
	static class BackUpUrl
	{
		ThreadLocal<Integer> mCurrentIndex = new ThreadLocal<Integer>();
		String[] mData;

		BackUpUrl(Context con)
		{
			mData = DataPref.getInstance(con).getDownloadDomains();
		}

		/**
		 * Returns the source URL unchanged when no domains are configured.
		 */
		String nextUrl(String sourceUrl)
		{
			if (mData == null)
			{
				return sourceUrl;
			}
			
			// get next index of url list
			Integer oldValue = mCurrentIndex.get();
			if (oldValue == null)
			{
				oldValue = -1;
				mCurrentIndex.set(oldValue);
			}
			if (oldValue < mData.length - 1)
			{
				oldValue++;
				mCurrentIndex.set(oldValue);
			}
			else
			{
				// reset to first url
				oldValue = 0;
				mCurrentIndex.set(0);
			}

			// merge new domain and source url 
			String domain = mData[oldValue];
			return replaceDomain(sourceUrl, domain);
		}
		
		String getHttpsUrl(String oldUrl)
		{
			String httpsUrl = null;
			if (mData == null)
			{
				return "";
			}
			for (String string : mData)
			{
				if (string != null && string.startsWith("https://"))
				{
					httpsUrl = string;
					break;
				}
			}
			if (httpsUrl != null)
			{
				return replaceDomain(oldUrl, httpsUrl);
			}
			else return "";
		}
		
		private String replaceDomain(String source, String domain) {
			String url = source;
			if (!StringUtils.isEmpty(source) && !StringUtils.isEmpty(domain)) {
				if (domain.indexOf('.') >= 0) {
					int begin = url.indexOf("://") + 3;
					int end = url.indexOf('/', begin);
					if (begin >= 0 && end >= 0) {
						String tmp = domain + url.substring(end);
						url = tmp;
					}
				}
			}
			return url;
		}		
	}

	/**
	 * Holds one RandomAccessFile per instance. openTemp must come before write2Tmp, and writeDone
	 * closes the file and clears it so the next openTemp reopens it.
	 */
	static class NewTempFile
	{
		private RandomAccessFile fos = null;
		
		/**
		 * Creates the file if it is missing, opens it read-write and seeks to the range's offset;
		 * if the open failed, an IOException is thrown.
		 */
		void openTemp(long offset, String tempfile) throws IOException
		{
			// 获得文件fos
			getRandomAccessFile(tempfile);
			if(fos != null)
			{
				fos.seek(offset);
			}
			else
			{
				throw new IOException();
			}
		}
		
		private RandomAccessFile getRandomAccessFile(String path)
		{
			if (fos == null)
			{
				File dirFile = new File(path);
				// 创建文件
				// 本地存在，会跳过创建
				try {
					dirFile.createNewFile();
					fos = new RandomAccessFile(dirFile, "rw");
				} catch (IOException e) {
					LogUtilsLocal.log2File(e);
				}
			}
			return fos;
		}
		
		void write2Tmp(byte[] buffer, int pos) throws IOException
		{
			fos.write(buffer, 0, pos);
		}
		
		void writeDone() throws IOException
		{
			if (fos != null)
			{
				fos.close();
				fos = null;
			}
		}
	}
	
	/**
	 * Reads until 256 bytes are collected or the stream ends, then hashes the whole buffer; on a
	 * shorter stream the unread buffer bytes keep their initial value and are hashed too. Returns
	 * null for a null stream or on any exception.
	 */
	static String getStream256Md5Str(InputStream in) {
		if (null != in) {
			byte[] buffer = new byte[256];
			try {
				LogUtilsLocal.log2File("getStream256Md5Str InputStream avalible " + in.available());
				int offset = 0;
				int count = 0;
				int len = buffer.length;
				int off = 0;
				while (len > offset && (count = in.read(buffer, off + offset, len - offset)) > 0)
				{
					LogUtilsLocal.log2File("getStream256Md5Str InputStream readed " + offset + ",count " + count 
							+ ", offset " + (off + offset) + ",length " + (len - offset));
					offset += count;
				}
				
				return MD5.encodeToString(buffer);
			} catch (Exception e) {
				LogUtils.e(e);
			} 
		}
		return null;
	}
	
	/**
	 * Carries an optional HTTP status code, which is 0 when only a message is given.
	 */
	static class BadStatusCodeException extends RuntimeException
	{
		int code;

		BadStatusCodeException(String detailMessage)
		{
			super(detailMessage);
			return;
		}

		BadStatusCodeException(String detailMessage, int code)
		{
			super(detailMessage);
			this.code = code;
			return;
		}
	}
	
	/**
	 * Linear search; a null array never matches.
	 */
	static boolean matchCode(int code, int[] array) {
		if (array != null) {
			for (int c : array) {
				if (code == c) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static String getFinalUrl(HttpContext args){
        String realUrl = null;
        try {
            HttpHost target = (HttpHost) args.getAttribute("http.target_host");
            HttpUriRequest currentReq = (HttpUriRequest) args.getAttribute("http.request");
            if (target != null && currentReq != null) {
               
                String rstr = target.toString();
                URI uri = currentReq.getURI();
                if (uri != null) {
                    String ustr = uri.toString();
                    if (ustr != null && ustr.startsWith(rstr)) {
                        realUrl = ustr;
                    } else {
                        realUrl = rstr + uri;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return realUrl;
    }

	/**
	 * Matches the URL's host against each allowed wildcard from preferences; empty, unparseable or
	 * host-less URLs never match.
	 */
	boolean matchDomain(String url) {
		if (!StringUtils.isEmpty(url)) {
			String host;
			try {
				host = URI.create(url).getHost();
			} catch (Throwable e) {
				return false;
			}
			String[] wildcard = DataPref.getInstance(mContext).getAllowedDownloadDomains();
			if (wildcard != null && host != null) {
				for (String s : wildcard) {
					LogUtilsLocal.log2File("match domain " + host + " by wildcard " + s);
					if (StringUtils.matchByWildcard(host, s, true)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Synchronized on this task, although the rotation position inside BackUpUrl is already kept
	 * per thread.
	 */
	synchronized String nextUrl(String oldUrl) {
		return mBackupUrl.nextUrl(oldUrl);
    }

	String getHttpsUrl(String oldUrl) {
		return mBackupUrl.getHttpsUrl(oldUrl);
	}
	
    synchronized void addAllowedUrl(String url) {
    	mAllowedUrls.add(url);
    }
    
    synchronized boolean containsAllowedUrl(String url) {
    	return mAllowedUrls.contains(url);
    }
    
    /**
     * Each call must be balanced by check256Unlock on the same thread, because
     * ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread does not
     * hold the lock.
     */
    void check256Lock() {
    	mCheck256Lock.lock();
    }
    
    void check256Unlock() {
    	mCheck256Lock.unlock();
    }
}
