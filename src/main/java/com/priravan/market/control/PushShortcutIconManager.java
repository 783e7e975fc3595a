/*
 * Manages one pushed launcher shortcut. Push data is fetched by ReqPushShortcutIconProtocol, kept
 * in DataPrefBranch, and parsed into mPushInfo. Three triggers check whether a pushed app should
 * get a shortcut: opening the market, a new download or a silent install starting, and the update
 * count reaching a threshold. A matching app is then located as an APK, or a silent download is
 * started or queued for later. The shortcut is broadcast to the launcher at most once per calendar
 * day, and can be removed again once its package is installed.
 */
package com.priravan.market.control;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AllUpdateShortcutPushInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.model.PushShortcutIconInfo;
import com.priravan.market.model.SingleShortcutPushInfo;
import com.priravan.market.net.protocol.ReqPushShortcutIconProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MarketShortcutIconActivity;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 推送快捷方式图标管理器
 */
public class PushShortcutIconManager implements DownloadManager.DownloadObserver, DownloadManager.InstallObserver,
        AppManager.PackageObserver {

    /**
     * Set only by the first getInstance call; later context arguments are ignored.
     */
    private Context mContext;
    //当前的快捷方式数据
    private PushShortcutIconInfo mPushInfo;
    /**
     * Process-wide instance created lazily by getInstance with a double-checked lock.
     */
    private static PushShortcutIconManager mInstance;
    PackageManager pm=null;
    ContentResolver resolver=null;
    /**
     * Launcher content URI, parsed on the first getLauncherData call and reused afterwards.
     */
    Uri uri;
    /**
     * Keeps silentShortcutIconCreate from processing the saved silent record in two callers at
     * once.
     */
    private AtomicBoolean mCheckShortcutIconDownloadLock = new AtomicBoolean(false);
    
    /**
     * Joins the four fields of the deferred silent-download record in createDownloadInfo, and
     * splits them again in silentShortcutIconCreate.
     */
    private String SplitString = "---";

    /**
     * The context matters only on the very first call; every later call returns the existing
     * instance whatever is passed.
     */
    public static PushShortcutIconManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PushShortcutIconManager.class) {
                if (mInstance == null) {
                    mInstance = new PushShortcutIconManager(context);
                    return mInstance;
                }
                return mInstance;
            }
        }
        return mInstance;
    }

    /**
     * Observer registration and the first parse run on a background executor, so mPushInfo can
     * still be null just after construction; the check methods call init again when they find it
     * null.
     */
    private PushShortcutIconManager(Context context) {
        mContext = context;
        pm = mContext.getPackageManager();
        resolver = mContext.getContentResolver();
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                startPackageObserver();
                init();
            }
        });
    }
    
    /**
     * 获取快捷方式信息，请求成功后检查是否创建快捷方式。
     */
    public void syncData() {
        // A request is skipped when saved data exists and the login-supplied timestamp is not
        // newer. For example, saved 100 and login 90 skips, while login 120 requests.
        long shortcutIconImestamp = DataPrefBranch.getInstance(mContext).getShortcutIconTimestamp();
        // Stays -1 when the request is skipped, so checkLauncherIcon below runs only after a fresh
        // request returned 200.
        int res = -1;
        //已有数据且不早于登录返回的时间戳时不再请求
        if(shortcutIconImestamp != 0 && DataPrefBranch.getInstance(mContext).getLoginBackShortcutIconTimestamp() <= shortcutIconImestamp) {
            //使用已有数据
        } else {
            ReqPushShortcutIconProtocol reqPushProtocol = new ReqPushShortcutIconProtocol(mContext);
            res = reqPushProtocol.request();
        }
        // Reparses after the request so mPushInfo reflects whatever the protocol just stored.
        init();
        if (res == 200) {
            checkLauncherIcon();
        }
    }
    
    /**
     * 解析已保存的快捷方式推送数据
     */
    private void init() {
        // Parses only when saved data exists and no shortcut was made today; otherwise mPushInfo
        // is left unchanged.
        long shortcutIconImestamp = DataPrefBranch.getInstance(mContext).getShortcutIconTimestamp();
        String data = DataPrefBranch.getInstance(mContext).getShortcutIconData();
        if(shortcutIconImestamp != 0 && !StringUtils.isEmpty(data) && !isCreatedToday()){
            mPushInfo = ReqPushShortcutIconProtocol.parsePushInfo(data, mContext);
        }
    }
    /**
     * 判断是否为同一天
     */
    private boolean isCreatedToday() {
    	// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
    	// across the executor threads.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	long now = System.currentTimeMillis();
    	long created = DataPrefBranch.getInstance(mContext).getShortcutIconCreateTimestamp();
    	// Compares calendar dates in the default time zone, not a 24-hour span. A shortcut made at
    	// 23:50 gives a different date string at 00:10, so this returns false.
    	if(sdf.format(now).equals(sdf.format(created)))
    	    return true;
    	else
    	    return false;
    }
    
    //静默下载的包开始安装时触发
    public void checkSilentDownloadLauncherIcon(final long downId) {
        // Only downloads flagged as silent with a package name lead to a check.
        DownloadInfo info = DownloadManager.getInstance(mContext).getDownloadInfo(downId);
        if(info != null && !StringUtils.isEmpty(info.getPackageName()) && info.isDownloadedFromSilent())
            checkLauncherIcon(info.getPackageName(), info.getAppVersionCode());
    }
    
    public void checkLauncherIcon(String pkgName, long version) {
        // A count of -1 selects the branch that looks for a per-app entry matching pkgName.
        checkLauncherIcon(-1, pkgName, version);
    }
    
    /**
     * Market-opened trigger: only the market-opened entry is evaluated here.
     */
    public void checkLauncherIcon() {
        try {
            if (mPushInfo == null)
        	init();
            if(mPushInfo == null || mPushInfo.getMarketOpenedData() == null || isCreatedToday())
                return;
    	    // The snapshot is taken under the lock, and the actual check runs later on the
    	    // executor.
    	    synchronized (mPushInfo) {
                PushShortcutIconInfo tempPushInfo = getPushInfoInstance(mPushInfo);
                final AllUpdateShortcutPushInfo allInfo = tempPushInfo.getMarketOpenedData();
    	   
    	        UnimportantTaskExecutor.execute(new Runnable() {
    	            @Override
    	            public void run() {
    	        	//快捷方式数据为空时不处理
    	        	String data = DataPrefBranch
    	        			.getInstance(mContext)
    	        			.getShortcutIconData();
    	        	// Saved data is read again inside the task because createDownloadInfo clears
    	        	// it. A task queued before another task created a shortcut therefore does
    	        	// nothing.
    	        	if(StringUtils.isEmpty(data))
    	        	    return;
    	        	
    	        	if(allInfo != null && isMatch(allInfo.getAppInfo(), allInfo.getBeginTime(), allInfo.getEndTime())){
	        		 createDownloadInfo(allInfo.getAppInfo(), allInfo.getCleanState());
    	        	}
    	            }
    	        });
    	    }
        } catch(Exception e) {
            LogUtils.e(e);
        }
    }

    //是否创建快捷方式图标
    public void checkLauncherIcon(final int count, final String pkgName, final long version) {
        try {
            // Unlike the no-argument overload, init is retried only when saved data is present.
            if (mPushInfo == null && !StringUtils.isEmpty(DataPrefBranch.getInstance(mContext).getShortcutIconData())) {
        	init();
            }
            if(mPushInfo == null || isCreatedToday())
                return;
            synchronized (mPushInfo) {
    	        final PushShortcutIconInfo tempPushInfo = getPushInfoInstance(mPushInfo);
    	        UnimportantTaskExecutor.execute(new Runnable() {
    	            @Override
    	            public void run() {
    	        	//快捷方式数据为空时不处理
    	        	String data = DataPrefBranch
    	        			.getInstance(mContext)
    	        			.getShortcutIconData();
    	        	// Same guard as the other overload: empty saved data means a shortcut was
    	        	// already chosen.
    	        	if(StringUtils.isEmpty(data))
    	        	    return;
    	        	if(tempPushInfo.getMarketOpenedData() != null) {
    		            	AllUpdateShortcutPushInfo allInfo = tempPushInfo.getMarketOpenedData();
    		            	if(allInfo != null && isMatch(allInfo.getAppInfo(), allInfo.getBeginTime(), allInfo.getEndTime())){
    		            		 createDownloadInfo(allInfo.getAppInfo(), allInfo.getCleanState());
    		            	}
    	        	}
    	        	if(count == -1) {
    	                    //打开应用快捷方式
                        	    List<SingleShortcutPushInfo> infos = tempPushInfo.getSingleList();
                        	    if(infos == null || infos.size() <= 0) {
                        		return;
                        	    }
                        	    for(SingleShortcutPushInfo info : infos) {
                        		// Needs the same package, an active time window, and an installed
                        		// version lower than the new one. For example, installed 10 and
                        		// version 12 qualifies, while an uninstalled package never does.
                        		if(info.getPkgName().equals(pkgName) && isMatch(info.getAppInfo(), info.getBeginTime(), info.getEndTime()) && isUpdateVersion(pkgName, version)) {
                        		            createDownloadInfo(info.getAppInfo(), info.getCleanState());
                        		            // Only the first qualifying entry gets a shortcut.
                        		            break;
                        	    	}
                        	    }
    	        	} else {
    	        	    //更新数量达到要求时的快捷方式
        		            	AllUpdateShortcutPushInfo info = tempPushInfo.getAllUpdateData();
        		            	// Fires once the reported count reaches the pushed threshold. For
        		            	// example, threshold 5 and count 7 creates it, while count 4 does
        		            	// not.
        		            	if (info != null && info.getCount() <= count && isMatch(info.getAppInfo(), info.getBeginTime(), info.getEndTime())) {
        		            	    createDownloadInfo(info.getAppInfo(), info.getCleanState());
        		            	}
    	        	}
    	            }
    	        });
            }
        } catch(Exception e) {
            LogUtils.e(e);
        }
    }
    
    /**
     * 复制一份推送数据
     */
    private PushShortcutIconInfo getPushInfoInstance(PushShortcutIconInfo pushInfo) {
	// Builds a separate holder from the three getters, so the background task keeps its references
	// even after createDownloadInfo replaces mPushInfo.
	PushShortcutIconInfo info = new PushShortcutIconInfo(); 
	//更新App时的快捷方式数据
	info.setAllUpdateData(pushInfo.getAllUpdateData());
	//打开应用时的快捷方式数据
	info.setSingleList(pushInfo.getSingleList());
	//打开市场时的快捷方式数据
	info.setMarketOpenedData(pushInfo.getMarketOpenedData());
	return info;
    }
    
    /**
     * 是否满足推送快捷方式条件
     * @param info
     * @param beginTime
     * @param endTime
     * @return
     */
    private boolean isMatch(AppInfo info, long beginTime, long endTime) {
	// The pushed app must be neither installed at that version code nor mid-download. The current
	// time must also fall in the inclusive window; for example, begin 1000, end 2000 and now 2000
	// matches.
	if(info != null && !(AppManager.getInstance(mContext).isInstalled(info.getPackageName(), info.getAppVersionCode()) || isExitForDownload(info))){
	    long now = System.currentTimeMillis();
	    if(now >= beginTime && now <= endTime) {
		return true;
	    }
        }
        return false;
    }
    
    private boolean isExitForDownload(AppInfo info){
        // True only for a download entry that exists but has not finished.
        if(DownloadManager.getInstance(mContext).getDownloadInfo(info.getAid()) != null 
        	&& !DownloadManager.getInstance(mContext).isDownloaded(info.getAid())) {
    	    return true;
        }
        return false;
    }
    
    private boolean isUpdateVersion(String pkgName, long version) {
	AppInfo installedApp = AppManager.getInstance(mContext).getInstalledApp(pkgName);
	// Returns false when the package is not installed, so per-app shortcuts need an older
	// installed version.
	if(installedApp != null && installedApp.getAppVersionCode() < version)
	    return true;
	return false;
    }
    
    /**
     * 创建下载包
     * @param info
     * @param cleanState
     */
    private void createDownloadInfo(AppInfo info, int cleanState) {
	// Records the chosen app and clears the saved push data and cached info, so later checks stop
	// at their empty-data guards.
	DataPrefBranch.getInstance(mContext).setShortcutIconId(info.getAid());
	DataPrefBranch.getInstance(mContext).setShortcutIconData("");
	//保持快捷方式的清楚状态
	DataPrefBranch.getInstance(mContext).setShortcutIconCleanState(cleanState);
	mPushInfo = new PushShortcutIconInfo();
	// Sources are tried in order: a local APK matching the app, a download manager entry in state
	// 5, a silent download entry, then an already downloaded silent path.
	LocalApkInfo curLocalApk = LocalPackageManager
		.getInstance(mContext).checkApkWithAppInfo(info);
	if(curLocalApk != null) {
	    createShortcutIcon(curLocalApk.getAid(), curLocalApk.getPackageName(), curLocalApk.getApkPath(), curLocalApk.getAppName());
	} else {
	    //判断下载管理器中是否存在
	    DownloadInfo downInfo = DownloadManager.getInstance(mContext)
	    	.getDownloadInfo(info.getAid());
	    if(downInfo != null && downInfo.getDownloadState() == 5) {
		createShortcutIcon(downInfo.getAid(), downInfo.getPackageName(), 
			downInfo.getApkPath(), downInfo.getAppName());
	    } else if(SilentDownloadManager.getInstance(mContext).getDownloadInfo(info.getAid()) != null) {
	    	//判断静默下载
	        DownloadInfo infoTemp = SilentDownloadManager.getInstance(mContext).getDownloadInfo(info.getAid());
	        createShortcutIcon(infoTemp.getAid(), infoTemp.getPackageName(), 
		        infoTemp.getApkPath(), infoTemp.getAppName());
	    } else {
		//获得已经下载包
		String pathStr = SilentDownloadManager.getInstance(mContext).getDownloadedPath(DownloadInfo.from(info));
		if(StringUtils.isEmpty(pathStr)) {
		    //开始启动下载
		    if(Connectivity.getInstance(mContext).isWifiConnected() && !SilentDownloadManager.getInstance(mContext).isWifiAP()) {
				info.setAnalysisPath("131088");
			    SilentDownloadManager.getInstance(mContext).checkAndDownload(info, true);
		    } else {
			    // Stored as aid---package---name---cleanState, for example "42---p---N---1".
			    DataPrefBranch.getInstance(mContext)
				    .setShortcutIconSilentData(info.getAid() + SplitString + 
					    info.getPackageName() + SplitString + info.getAppName() + SplitString + cleanState);
		    }
		} else {
			createShortcutIcon(info.getAid(), info.getPackageName(), pathStr, info.getAppName());
		}
	    }
	}
    }

    /**
     * 创建快捷方式图标
     */
    public void createShortcutIcon(final long aid, final String packageName, final String path, final String appName) {
        // The date is recorded before the delayed post, so a second call the same day returns here
        // even if the broadcast below is never sent.
        if (isCreatedToday()) {
            return ;
        }
        // 记录当前创建的时间，以便判断是否为同一天
        DataPrefBranch.getInstance(mContext).setShortcutIconCreateTimestamp(System.currentTimeMillis());
        if (MarketApplication.getApplication() == null) {
            return;
        }
        // Any earlier pushed shortcut is removed first, so at most one is kept.
        deleteShortcutIcon();
        // After 5000 ms the icon is added only if the launcher has no row tagged custompushicon
        // and the APK file still exists.
        MarketApplication.getApplication().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(StringUtils.isEmpty(getLauncherData()) && FileUtils.exists(path)){
                    Drawable drawable = (Drawable)(LocalPackageManager.showUninstallAPKIcon(mContext, path, true));
                    if (drawable != null) {
                        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClass(mContext, MarketShortcutIconActivity.class);
                        intent.putExtra("EXTRA_SHORTCUT_AID", aid);
                        intent.putExtra("EXTRA_SHORTCUT_PKG", packageName);
                        intent.putExtra("EXTRA_SHORTCUT_NAME", appName);
                        intent.putExtra("EXTRA_SHORTCUT_PATH", path);
                        // getLauncherData finds this shortcut by searching the launcher's intent
                        // column for this extra name.
                        intent.putExtra("custompushicon", true);
                        // Asks the launcher not to add a second copy with the same name.
                        shortcut.putExtra("duplicate", false); 
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName); 
                        Bitmap myBitmap = composeDrawable(drawable);      
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, myBitmap);
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);                        
                        MarketApplication.getApplication().getApplicationContext().sendBroadcast(shortcut);
                        // The name and package are saved so deleteShortcutIcon and onPackageAdded
                        // can find this shortcut later.
                        DataPrefBranch.getInstance(mContext).setShortcutIconName(appName);
                        DataPrefBranch.getInstance(mContext).setShortcutIconPkgName(packageName);
                    }
                }
            }
        },5000);
    }
    
    /**
     * 静默下载后创建快捷方式
     */
    public void silentShortcutIconCreate() {
        // A caller that loses the compare-and-set skips processing.
        if (mCheckShortcutIconDownloadLock.compareAndSet(false, true)) {
            String data = DataPrefBranch.getInstance(MarketApplication.getApplication().getApplicationContext()).getShortcutIconSilentData();
	    if(!StringUtils.isEmpty(data)) {
		// The record is cleared before parsing, so a malformed record is dropped rather than
		// retried.
		DataPrefBranch.getInstance(MarketApplication.getApplication().getApplicationContext()).setShortcutIconSilentData("");
		try {
		    String[] str = data.split(SplitString);
		    // Rebuilds a minimal AppInfo from the record. "42---p---N---1" gives aid 42, package
		    // p, name N and clean state 1; a non-numeric aid or state is logged and ignored.
		    if(str.length >= 4) {
			AppInfo appInfo = new AppInfo();
			appInfo.setAid(Long.parseLong(str[0]));
			appInfo.setPackageName(str[1]);
			appInfo.setAppName(str[2]);
                	createDownloadInfo(appInfo, Integer.parseInt(str[3]));
		    }
		}catch(NumberFormatException el) {
		    LogUtils.e(el);
		}
            }
        }
        mCheckShortcutIconDownloadLock.set(false);
    }
    
    /**
     * 删除快捷方式图标
     */
    public void deleteShortcutIcon() {
        // Uses the saved name, falling back to the title found in the launcher. Nothing is sent
        // when neither exists.
        String appName = DataPrefBranch.getInstance(
                    MarketApplication.getApplication()
                    .getApplicationContext())
                    .getShortcutIconName();
        if(StringUtils.isEmpty(appName))
            appName = getLauncherData();
        if(!StringUtils.isEmpty(appName)){
            // The uninstall request names the shortcut and an intent for
            // MarketShortcutIconActivity, matching the shortcut's target activity.
            Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            Intent intent = new Intent(MarketApplication.getApplication(), MarketShortcutIconActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent); 
            MarketApplication.getApplication().sendBroadcast(shortcut);
            // Resets the saved name, id (-1) and package, so onPackageAdded and later deletes see
            // no shortcut.
            DataPrefBranch.getInstance(
                    MarketApplication.getApplication()
                    .getApplicationContext())
                    .setShortcutIconName("");
            
            DataPrefBranch.getInstance(
                    MarketApplication.getApplication()
                    .getApplicationContext())
                    .setShortcutIconId(-1);
            
            DataPrefBranch.getInstance(
                    MarketApplication.getApplication()
                    .getApplicationContext())
                    .setShortcutIconPkgName("");
        }
    }
    
    
    
    /**
     * Returns the title of the first launcher row whose intent contains custompushicon. It returns
     * null when there is none or the query throws, and the cursor is closed in every case.
     */
    private String getLauncherData() {
        Cursor c = null;
        String title = null;
        if(uri == null)
        uri = Uri.parse(MarketApplication.getApplication().getShortCutContentUrl(MarketApplication.getApplication())); 
        // Uses a local resolver from the application, not the field set in the constructor.
        ContentResolver resolver = MarketApplication.getApplication().getContentResolver(); 
        try {
            c = resolver.query(uri, 
                new String[] { "title" }, "intent like ?", new String[] { "%custompushicon%" },
                null);
            if(c != null && c.getCount()>0){
                c.moveToFirst();
                title = c.getString(c.getColumnIndex("title"));
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if(c != null)
                c.close();
        }
        return title;
    }
    
    /**
     * Renders the icon into a square of 48 density-independent pixels; for example, density 2.0
     * gives 96x96.
     */
    private Bitmap composeDrawable(Drawable front) {
        // 计算密度
        float f = MarketApplication.getApplication().getApplicationContext().getResources().getDisplayMetrics().density;
        int width = (int) (f * 48.0f);
        int height = (int) (f * 48.0f);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);       
        front.setBounds(0, 0, width, height);
        front.draw(canvas);
        
        Paint paint = new Paint();
        // The colour's alpha of 0x7f is what the paint applies when drawing the bitmap onto
        // itself.
        paint.setColor(Color.parseColor("#7f000000"));
        canvas.drawBitmap(b, 0, 0, paint);
        // The second pass uses DST_IN, so the result keeps destination pixels scaled by the alpha
        // of the drawn source.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(b, 0, 0, paint);
        return b;
    }
    
    /**
     * 注册下载、安装及应用观察者
     */
    public void startPackageObserver() {
    	// Registers this instance for three callbacks used below: download creation, install start
    	// and package addition.
    	DownloadManager.getInstance(mContext).registerDownloadObserver(this);
    	DownloadManager.getInstance(mContext).registerInstallObserver(this);
	AppManager.getInstance(mContext).registerPackageObserver(this);
    }
    /**
     * 注销下载、安装及应用观察者
     */
    public void stopPackageObserver() {
    	DownloadManager.getInstance(mContext).unregisterDownloadObserver(this);
    	DownloadManager.getInstance(mContext).unregisterInstallObserver(this);
	AppManager.getInstance(mContext).unregisterPackageObserver(this);
    }

    /**
     * 下载创建时
     */
    @Override
    public void onDownloadCreated(DownloadInfo info) {
	// Goes through the per-app branch with count -1, using the download's package and version.
	checkLauncherIcon(info.getPackageName(), info.getAppVersionCode());
    }

    /**
     * 安装之前
     */
    @Override
    public void onInstallStart(long downloadId) {
        // Leads to a shortcut check only when the download was silent.
        checkSilentDownloadLauncherIcon(downloadId);
    }

    /**
     * Install cancel and end, download deletion, progress, state changes and package removal have
     * no effect on shortcuts.
     */
    @Override
    public void onInstallCancel(long downloadId) {
	
    }

    @Override
    public void onInstallEnd(long downloadId, boolean success) {
	
    }
    
    @Override
    public void onDownloadDeleted(long[] downloadIds) {
    }
    @Override
    public void onDownloadProgressed(long downloadId, long bytesDone, long bytesTotal) {
    }
    @Override
    public void onDownloadStateChanged(long[] downloadId, int oldState, int newState) {
    }
    @Override
    public void onPackageRemoved(String pkgName, boolean replacing) {
	
    }
    
    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean replacing) {
	// With clean state 1, installing the shortcut's own package removes the shortcut; any
	// exception is only logged.
	try {
            // 清除launcher中的快捷方式
            if(mContext != null && DataPrefBranch.getInstance(mContext)
                    .getShortcutIconCleanState() == 1 && DataPrefBranch
                    .getInstance(mContext).getShortcutIconPkgName()
                    .equals(packageInfo.packageName)) {
                deleteShortcutIcon();
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
