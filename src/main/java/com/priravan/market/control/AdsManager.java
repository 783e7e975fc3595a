/*
 * Decides what happens when a user acts on a promoted app. It compares the installed version code
 * with the advertised one, then tests bit flags in the ad's opt flag to open the detail page,
 * start a download, launch the installed app or open a web page. Callers get the singleton from
 * getInstance. processAppListApp turns a list AppInfo into a LaunchAppDetailInfo for the matching
 * processAdsApp overload, and the AdsInfo overload takes bare ads directly. Both overloads copy
 * the ad into a fresh AppInfo and then route to startDetailActivity, startDownloadOnly or the
 * launchApp methods. checkAdsShouldHiden says whether an ad should be hidden and may, as a side
 * effect, schedule a silent download that waits for a battery broadcast and checks Wi-Fi and
 * charge level.
 */
package com.priravan.market.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.LocalControlTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AdsInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppSilentDownPushInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.PopAdsInfo;
import com.priravan.market.model.PushInfo;
import com.priravan.market.net.protocol.AppLaunchedProtocol;
import com.priravan.market.net.protocol.ReceiptPushProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.ExitADActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PopAdsActivity;
import com.priravan.market.ui.PopBannerActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.util.LogUtilsLocal;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdsManager {
	
	/**
	 * Source codes passed as from to checkAdsShouldHiden; excuteHideDownload treats 1 as push
	 * (longer delay, push receipt) and 2 as pop, and any other value, banner 3 included, gets the
	 * default analysis path.
	 */
	public static final int FROM_PUSH = 1;
	public static final int FROM_POP = 2;
	public static final int FROM_BANNER =3;
	
	/** 运营对应的处理方法，详情见AdsInfo中的opt_flg*/
	public static final int OPT_FLG_UNINSTALL_INDETAIL = 1;
	/**
	 * Each opt flag constant is a distinct single bit between bit 0 and bit 19, so one server
	 * value can hold several flags and each is tested with &. None uses bit 31, so the > 0 tests
	 * never see a negative result. The bits are not in order: OPT_FLG_INSTALL_LOW_LAUNCH_TO_PAGE
	 * takes bit 16.
	 */
	public static final int OPT_FLG_UNINSTALL_INDETAIL_AUTODOWN = 1 << 1;
	public static final int OPT_FLG_UNINSTALL_SILENT_DOWN = 1 << 2;
	
	/**
	 * Install flags apply when the installed version code equals or exceeds the advertised one;
	 * the _LOW_ variants apply when it is lower.
	 */
	public static final int OPT_FLG_INSTALL_LAUNCH = 1 << 3;
	public static final int OPT_FLG_INSTALL_LAUNCH_TO_PAGE = 1 << 4;
	
	public static final int OPT_FLG_INSTALL_INDETAIL = 1 << 5;
	public static final int OPT_FLG_INSTALL_INDETAIL_AUTODOWN = 1 << 6;
	
	public static final int OPT_FLG_INSTALL_LOW_LAUNCH = 1 << 7;
	public static final int OPT_FLG_INSTALL_LOW_LAUNCH_TO_PAGE = 1 << 16;
	public static final int OPT_FLG_INSTALL_LOW_INDETAIL = 1 << 8;
	public static final int OPT_FLG_INSTALL_LOW_INDETAIL_AUTODOWN = 1 << 9;
	
	/**
	 * UNINSTALL_SILENT_DOWN and INSTALL_LOW_SILENT_DOWN are read only by
	 * checkAdsAppForHideDownload, never by processAdsApp.
	 */
	public static final int OPT_FLG_INSTALL_LOW_SILENT_DOWN = 1 << 10;
	public static final int OPT_FLG_INSTALL_SILENT_DOWN = 1 << 13;
	
	/**
	 * Hide flags are read only by checkAdsShouldHiden.
	 */
	public static final int OPT_FLG_INSTALL_HIDE = 1 << 11;
	public static final int OPT_FLG_INSTALL_LOW_HIDE = 1 << 12;
	
	public static final int OPT_FLG_UNINSTALL_AUTODOWN = 1 << 14;
	public static final int OPT_FLG_INSTALL_LOW_AUTODOWN = 1 << 15;
	
	/**
	 * The _AUTODOWN_ONLY flags send processAdsApp to startDownloadOnly, which downloads without
	 * opening the detail page.
	 */
	public static final int OPT_FLG_UNINSTALL_AUTODOWN_ONLY = 1 << 17;
	public static final int OPT_FLG_INSTALL_LOW_AUTODOWN_ONLY = 1 << 18;
	
	public static final int OPT_FLG_INSTALL_AUTODOWN_ONLY = 1 << 19;

	
	/**
	 * Created once; the context given to the first getInstance call is kept in this static
	 * instance and contexts passed later are ignored.
	 */
	private static AdsManager sInstance;
	private Context mContext;
	
	private AdsManager(Context context) {
		mContext = context;
	}
	
	/**
	 * Synchronized so that two threads calling at once cannot each build an instance.
	 */
	public static synchronized AdsManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AdsManager(context);
		}
		
		return sInstance;
	}
	
	
	/**
	 * Schedules a silent download in only two cases: an uninstalled app with the uninstalled
	 * silent-down bit, or an installed app below the ad's version with the low-version silent-down
	 * bit. An installed app at or above the ad's version never triggers one. vCode is the
	 * installed version from AppManager, null when not installed.
	 */
	private void checkAdsAppForHideDownload(final AdsInfo adsInfo, final Integer vCode, int from) {
		if (adsInfo == null) return;
		if (vCode == null) {
			if ((adsInfo.getOptFlg() & OPT_FLG_UNINSTALL_SILENT_DOWN) > 0) {
				excuteHideDownload(adsInfo, from);
			}
		} else if (vCode < adsInfo.getVersionCode() && (adsInfo.getOptFlg() & OPT_FLG_INSTALL_LOW_SILENT_DOWN) > 0) {
			excuteHideDownload(adsInfo, from);
		}
	}
	
	/**
	 * Adapts an app list entry to the ad flow. The ids, package, version and wap fields go into a
	 * new AdsInfo, wrapped in a LaunchAppDetailInfo whose type is fromType, so processAdsApp
	 * handles list apps and ads alike.
	 */
	public void processAppListApp(AppInfo appData, int fromType) {
		if (appData == null) return;
		LaunchAppDetailInfo detailInfo = new LaunchAppDetailInfo();
		
		detailInfo.setAppId(appData.getAid());
		detailInfo.setTypeFrom(fromType);
		
		AdsInfo adsInfo = new AdsInfo();
		adsInfo.setAppId(appData.getAid());
		adsInfo.setAppName(appData.getAppName());
        adsInfo.setPackageName(appData.getPackageName());
        adsInfo.setVersionCode(appData.getAppVersionCode());
        adsInfo.setAppSize(appData.getAppSize());
        adsInfo.setSrcPosition(appData.getSrcPosition());
        adsInfo.setPostback(appData.getPostback());
        
        detailInfo.setPushInfo(appData.getPushInfo());
        
    	detailInfo.setBannerVideo(appData.getTopVideoInfo());

        detailInfo.setExtraInfo(appData.getExtraInfo());
        
        // A reqAppInfo of 1 marks the entry as already complete, so needAppInfoBack is false. Any
        // other value, for example 0, gives true, which lets processAdsApp open the detail page by
        // default and leave auto-download to that page.
        boolean isNeedReqAppInfo = (appData.getReqAppInfo() != 1);
			
        //广告.
    	adsInfo.setAppFrom(appData.getAppFrom());
        adsInfo.setDownloadTxt(appData.getDownloadTxt());
        adsInfo.setWapTitle(appData.getWapTitle());
        adsInfo.setWapUrl(appData.getWapUrl());
        adsInfo.setOptFlg(appData.getOptFlg());
        
        detailInfo.setAdsInfo(adsInfo);
		
		// Passing a LaunchAppDetailInfo selects the overload that keeps the detail extras such as
		// theme, video and push info.
		processAdsApp(detailInfo, isNeedReqAppInfo);
	}

	/**
	 * The static type AdsInfo picks the AdsInfo overload below with needAppInfoBack true, so the
	 * default detail page opens when no flag matches.
	 */
	public void processAdsApp(AdsInfo adsInfo) {
	    processAdsApp(adsInfo,true);
	}

	/**
	 * Builds the AppInfo for the detail page from the ad, then picks one action from the installed
	 * version and the ad's opt flags. The branches are else-if chains, so when several bits are
	 * set only the first one listed acts: for an uninstalled app with bits 0 and 1 both set, only
	 * the detail page opens. needAppInfoBack false drops the default detail page and makes
	 * auto-download flags download in place.
	 */
	public void processAdsApp(final LaunchAppDetailInfo detailInfo, boolean needAppInfoBack) {
		
		// With no ad there is nothing to route; this return also ensures getAdsInfo() is non-null
		// in the startDetailActivity overload that reads its id.
		if (detailInfo.getAdsInfo() == null) return;
		
		AdsInfo adsInfo = detailInfo.getAdsInfo();
		
		// A fresh AppInfo per call, so nothing from an earlier ad carries into the next detail
		// page.
		final AppInfo appInfo = new AppInfo();
		
		appInfo.setAid(adsInfo.getAppId());
		appInfo.setAppName(adsInfo.getAppName());
		appInfo.setPackageName(adsInfo.getPackageName());
		appInfo.setAppVersionCode(adsInfo.getVersionCode());
		appInfo.setAppSize(adsInfo.getAppSize());
		appInfo.setSrcPosition(adsInfo.getSrcPosition());
		
		// 推送信息，优先使用详情信息中的
		
		if (!StringUtils.isEmpty(detailInfo.getPushInfo())) {
			// Push info on the detail object wins; when StringUtils reports it empty, the ad's
			// analysis info is used instead.
			appInfo.setPushInfo(detailInfo.getPushInfo());
		} else {
			appInfo.setPushInfo(adsInfo.getAnalysisInfo());
		}
		
		appInfo.setTopVideoInfo(detailInfo.getBannerVideo());
		// A null extra info is not copied, leaving whatever the new AppInfo already holds.
		if (detailInfo.getExtraInfo() != null) {
			appInfo.setExtraInfo(detailInfo.getExtraInfo());
		}
		appInfo.setTopImgUrl(detailInfo.getTopImgUrl());
		appInfo.setIsVideoFirst(detailInfo.isVideoFirst());
		
		// This copy runs before the setters below, so for any field that both touch, the later
		// setter's value is the one that remains.
		detailInfo.adsInfoCopy(appInfo);
		
		if (!needAppInfoBack) {
			// Marking reqAppInfo 1 says the AppInfo needs no further data from the server, the
			// same flag processAppListApp read.
			appInfo.setReqAppInfo(1);
		}
		
		// App source and wap title and URL are read by startDetailActivity, which sends app source
		// 2 to the wap page instead of the detail page.
		appInfo.setDetailThemeInfo(detailInfo.getTheme());
		appInfo.setAppFrom(adsInfo.getAppFrom());
		appInfo.setDownloadTxt(adsInfo.getDownloadTxt());
		appInfo.setWapTitle(adsInfo.getWapTitle());
		appInfo.setWapUrl(adsInfo.getWapUrl());
		appInfo.setPostback(adsInfo.getPostback());
		
		// 只有banner、内容页和列表来源才带上运营标志
		
		if (detailInfo.getTypeFrom() == LaunchAppDetailInfo.FROM_TYPE_BANNER
				|| detailInfo.getTypeFrom() == LaunchAppDetailInfo.FROM_TYPE_CONENT_WEB
				|| detailInfo.getTypeFrom() == LaunchAppDetailInfo.FROM_TYPE_APP_LIST) {
			// Only banner, content-web and app-list sources carry the opt flag into the AppInfo;
			// the routing below still reads the ad's own flag for every source.
			appInfo.setOptFlg(adsInfo.getOptFlg());
		}
		
		// Null means the package is not installed; otherwise the value is compared with the ad's
		// version code to pick one of three branches.
		Integer vCode = AppManager.getInstance(mContext).getInstalledVersion(adsInfo.getPackageName());
		
		if (vCode == null) {
			
			// 未安装
			
			if ((adsInfo.getOptFlg() & OPT_FLG_UNINSTALL_INDETAIL) > 0) {
				startDetailActivity(appInfo, detailInfo);
			}
			else if ((adsInfo.getOptFlg() & OPT_FLG_UNINSTALL_INDETAIL_AUTODOWN) > 0) {
				
				// With needAppInfoBack the detail page opens with auto-download type 1 and
				// performs the download itself.
				if (needAppInfoBack) {
					startDetailActivity(appInfo, detailInfo, 1);
				}
				else {
					MarketBaseActivity currentActivity = MarketBaseActivity.getCurrentActivity();
					
					// Without a current activity the in-place download has no host, so nothing
					// happens.
					if (currentActivity == null) {
						return;
					}
					
					// Downloads first; the detail page opens only when DownloadManager calls
					// onChecked, whatever result code it passes.
					DownloadManager.getInstance(mContext).checkAndDownload(currentActivity, appInfo,
							new DownloadManager.DownloadCheckListener() {
								@Override
								public void onChecked(long result) {
									startDetailActivity(appInfo, detailInfo);
								}
							}, null, false, true);
				}
			}
			else if ((adsInfo.getOptFlg() & OPT_FLG_UNINSTALL_AUTODOWN_ONLY) > 0) {
				startDownloadOnly(appInfo);
			}
			else if (needAppInfoBack) {
				// No flag matched: the default detail page opens only when more app data is
				// wanted.
				startDetailActivity(appInfo, detailInfo);
			}
		}
		else if (vCode < adsInfo.getVersionCode()) {
			
			// 安装了，相对低版本
			
			if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LOW_INDETAIL) > 0) {
				startDetailActivity(appInfo, detailInfo);
			}
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LOW_INDETAIL_AUTODOWN) > 0) {
				
				if (needAppInfoBack) {
					startDetailActivity(appInfo, detailInfo, 1);
				}
				else {
					MarketBaseActivity currentActivity = MarketBaseActivity.getCurrentActivity();
					
					if (currentActivity == null) {
						return;
					}
					
					DownloadManager.getInstance(mContext).checkAndDownload(currentActivity, appInfo,
							new DownloadManager.DownloadCheckListener() {
								@Override
								public void onChecked(long result) {
									startDetailActivity(appInfo, detailInfo);
								}
							}, null, false, true);
				}
			}
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LOW_LAUNCH) > 0) {
				// The launch is reported in the background before the app is started, so the
				// report goes out even if the start fails.
				sendAppLaunchProtocol(adsInfo);
				launchAppByPkgName(adsInfo);
			}
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LOW_LAUNCH_TO_PAGE) > 0) {
				String url = adsInfo.getLaunchPath();
				// An empty launch path does nothing, not even the launch report.
				if (!TextUtils.isEmpty(url)) {
					
					sendAppLaunchProtocol(adsInfo);
					
					if (url.contains("://")) {
						launchAppByScheme(url);
					} else {
						launchAppByClassName(adsInfo.getPackageName(), url);
					}
				}
			}
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LOW_AUTODOWN_ONLY) > 0) {
				startDownloadOnly(appInfo);
			}
			else if (needAppInfoBack) {
				startDetailActivity(appInfo, detailInfo);
			}
		}
		else {
			
			// 安装了，相同版本
			
			if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_INDETAIL) > 0) {
				// This branch also takes an installed version newer than the ad's, since only
				// lower versions go to the branch above.
				startDetailActivity(appInfo, detailInfo);
			}
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_INDETAIL_AUTODOWN) > 0) {
				
				if (needAppInfoBack) {
					// Passes auto-download type 2 here, where the uninstalled and low-version
					// branches pass 1.
					startDetailActivity(appInfo, detailInfo, 2);
				}
				else {
					MarketBaseActivity currentActivity = MarketBaseActivity.getCurrentActivity();
					
					if (currentActivity == null) {
						return;
					}
					
					DownloadManager.getInstance(mContext).checkAndDownload(currentActivity, appInfo,
							new DownloadManager.DownloadCheckListener() {
								@Override
								public void onChecked(long result) {
									startDetailActivity(appInfo, detailInfo);
								}
							}, null, false, true);
				}
			}
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LAUNCH) > 0) {
				// Same launch handling as the low-version branch, driven by the non-low flag bits.
				sendAppLaunchProtocol(adsInfo);
				launchAppByPkgName(adsInfo);
			}
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LAUNCH_TO_PAGE) > 0) {
				String url = adsInfo.getLaunchPath();
				if (!TextUtils.isEmpty(url)) {
					
					sendAppLaunchProtocol(adsInfo);
					
					if (url.contains("://")) {
						launchAppByScheme(url);
					} else {
						launchAppByClassName(adsInfo.getPackageName(), url);
					}
				}
			}
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_AUTODOWN_ONLY) > 0) {
				startDownloadOnly(appInfo);
			}
			else if (needAppInfoBack) {
				startDetailActivity(appInfo, detailInfo);
			}
		}
	}

    /**
     * Same routing as the LaunchAppDetailInfo overload, but without detail extras, theme or wap
     * routing, and the opt flag is not copied into the AppInfo. One difference in order: for the
     * auto-download flags a missing current activity returns before needAppInfoBack is checked, so
     * then no detail page opens either.
     */
    public void processAdsApp(final AdsInfo adsInfo, boolean needAppInfoBack) {	
    	
    	// 应用详情信息
    	
    	if (adsInfo == null) return;
    	
    	final AppInfo appInfo = new AppInfo();
    	
        appInfo.setAid(adsInfo.getAppId());
        appInfo.setAppName(adsInfo.getAppName());
        appInfo.setPackageName(adsInfo.getPackageName());
        appInfo.setAppVersionCode(adsInfo.getVersionCode());
        appInfo.setAppSize(adsInfo.getAppSize());
        appInfo.setSrcPosition(adsInfo.getSrcPosition());
        // Extra info comes only from the launch info, and only when both the launch info and its
        // extra info exist.
        if(adsInfo.getLaunchInfo()!=null&&adsInfo.getLaunchInfo().getExtraInfo()!=null)
        {
            appInfo.setExtraInfo(adsInfo.getLaunchInfo().getExtraInfo());
        }
        
        // 推送信息
        
    	appInfo.setPushInfo(adsInfo.getAnalysisInfo());		
			
    	// Same meaning as in the other overload: no default detail page, and auto-download flags
    	// download in place.
    	if (!needAppInfoBack)
    	{
    	    appInfo.setReqAppInfo(1);
    	}
	
    	// Copied after the fields above and reqAppInfo, so for any field that both touch, the
    	// copy's value is the one kept.
    	adsInfo.adsInfoCopy(appInfo);
		
		Integer vCode = AppManager.getInstance(mContext).getInstalledVersion(adsInfo.getPackageName());
		
		LogUtils.e("processAdsApp vCode=" + vCode + ",adsInfo.getVersionCode()=" + adsInfo.getVersionCode());
		if (vCode == null) {
			
            // 未安装

            if ((adsInfo.getOptFlg() & OPT_FLG_UNINSTALL_INDETAIL) > 0){
            	
                // 未安装 跳转到详情
                
                startDetailActivity(appInfo, adsInfo);
            } 
            else if ((adsInfo.getOptFlg() & OPT_FLG_UNINSTALL_INDETAIL_AUTODOWN) > 0) {
            	
                // 未安装 跳转到详情并直接下载app
                
                MarketBaseActivity currentActivity = MarketBaseActivity.getCurrentActivity();

                if (currentActivity == null) {
                	
                	// 无activity栈 不处理
                	
                    return;
                } 
                else {
                	
                    // 直接下载app 成功后跳转到详情页
                	
                    if (needAppInfoBack)
                    {
                        // 跳转到详情页，通过详情页来下载
                        
                        startDetailActivity(appInfo,adsInfo,1);
                        
                        return;
                    }
                    
                	// Same in-place flow as the other overload: the detail page opens from the
                	// callback once DownloadManager has checked the download.
                	DownloadManager.getInstance(mContext).checkAndDownload(currentActivity, appInfo,
                            new DownloadManager.DownloadCheckListener() {
                                @Override
                                public void onChecked(long result) {
                                	
                                	// 下载完成 跳转到详情页 
                                	
                                    startDetailActivity(appInfo, adsInfo);
                                }
                            }, null, false, true);
                }
                
            }  
            
            else if ((adsInfo.getOptFlg() & OPT_FLG_UNINSTALL_AUTODOWN_ONLY) > 0)
            {
                
                // 未安装 直接下载app
                
                startDownloadOnly(appInfo);
            }
            else {
            	
            	// 默认进入详情页
            	
                if (needAppInfoBack)
                {
                    startDetailActivity(appInfo,adsInfo);
                }
            }
        } 
		else if (vCode < adsInfo.getVersionCode()) {
			
			// 安装了，相对低版本
			
			if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LOW_INDETAIL) > 0){
				
				// 安装了，相对低版本 进入详情页
				
				startDetailActivity(appInfo, adsInfo);
			}
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LOW_INDETAIL_AUTODOWN) > 0) {
				// 安装了，相对低版本 进入详情页并直接下载app				
				
				MarketBaseActivity currentActivity = MarketBaseActivity
						.getCurrentActivity();
				
                if (currentActivity == null) {
                	
                	// 无activity栈 不处理
                	
                    return;
                } 
				else {
					
					//  进入详情页并直接下载app，然后返回跳转到详情页
					
					if (needAppInfoBack)
					{
					    // 跳转到详情页，通过详情页来下载
					    startDetailActivity(appInfo,adsInfo,1);
					    
					    return;
					}
					
					DownloadManager.getInstance(mContext).checkAndDownload(currentActivity,
							appInfo, new DownloadManager.DownloadCheckListener() {
								@Override
								public void onChecked(long result) {
									startDetailActivity(appInfo, adsInfo);
								}
							}, null, false, true);
				}
			} 
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LOW_LAUNCH) > 0) {
				
				// 安装了，相对低版本，直接启动应用
				
				sendAppLaunchProtocol(adsInfo);
				launchAppByPkgName(adsInfo);
			} 
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LOW_LAUNCH_TO_PAGE) > 0) {
				
            	// 安装了，相对低版本 跳转到包的指定页面
            	
				String url = adsInfo.getLaunchPath();
				if (!TextUtils.isEmpty(url)) {
					
					sendAppLaunchProtocol(adsInfo);
					
					if (url.contains("://")) {
						launchAppByScheme(url);
					} else {
						launchAppByClassName(adsInfo.getPackageName(), url);
					}
				}
			} 
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LOW_AUTODOWN_ONLY) > 0) {
				// 安装了，相对低版本  直接下载app		
				
                startDownloadOnly(appInfo);
			}			
			else {

				// 默认 跳转到详情
				
                if (needAppInfoBack)
                {
                    startDetailActivity(appInfo,adsInfo);
                }
			}
		} 
		else {
			
			// 安装了，相同版本
			
			if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_INDETAIL) > 0){
				
				// 安装了，相同版本 跳转到详情页
				
				startDetailActivity(appInfo, adsInfo);
			}
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_INDETAIL_AUTODOWN) > 0) {
				
				// 安装了，相同版本 直接跳转到详情页并直接下载app，返回跳转到详情页
				
				MarketBaseActivity currentActivity = MarketBaseActivity
						.getCurrentActivity();

				if (currentActivity == null) {
					
					// 无activity栈 不处理
					
					return;
				} 
				else {
					
					if (needAppInfoBack)
					{
					    //跳转到详情页，通过详情页来下载
					    
					    startDetailActivity(appInfo, adsInfo, 2);
					    
					    return;
					}
					
					DownloadManager.getInstance(mContext).checkAndDownload(currentActivity,
							appInfo, new DownloadManager.DownloadCheckListener() {
								@Override
								public void onChecked(long result) {
									
									// 跳转到详情页					
									
									startDetailActivity(appInfo, adsInfo);
								}
							}, null, false, true);
				}
			} 
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LAUNCH) > 0) {
				
				// 安装了，相同版本 直接启动app
				
				sendAppLaunchProtocol(adsInfo);
				launchAppByPkgName(adsInfo);
			} 
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_LAUNCH_TO_PAGE) > 0) {
				
            	// 安装了，相同版本 直接跳转到包的指定页面
            	          
            	String url = adsInfo.getLaunchPath();
				if (!TextUtils.isEmpty(url)) {
					
					sendAppLaunchProtocol(adsInfo);
					
					if (url.contains("://")) {
						launchAppByScheme(url);
					} 
					else {
						launchAppByClassName(adsInfo.getPackageName(), url);
					}
				}
			} 
			else if ((adsInfo.getOptFlg() & OPT_FLG_INSTALL_AUTODOWN_ONLY) > 0) {
			    
                startDownloadOnly(appInfo);				
			} 
			else {
				
				// 默认 跳转到详情页
				
                if (needAppInfoBack)
                {
                    startDetailActivity(appInfo,adsInfo);
                }
			}
		}
	}
    
    /**
     * Downloads without opening a page, using the foreground activity as host. If that activity is
     * the exit, pop or pop-banner ad screen, the current activity is looked up again with those
     * three class names as a filter. With no activity found nothing happens.
     */
    private void startDownloadOnly(final AppInfo appInfo)
    {
        MarketBaseActivity activity = MarketBaseActivity.getForegroundActivity(true);
        
        if ( activity instanceof ExitADActivity || 
                activity instanceof PopAdsActivity ||
                activity instanceof PopBannerActivity)
        {
            ArrayList<String> activityFilter = new ArrayList<String>();
            activityFilter.add(ExitADActivity.class.getName());
            activityFilter.add(PopAdsActivity.class.getName());
            activityFilter.add(PopBannerActivity.class.getName());
        
            activity = MarketBaseActivity
                    .getCurrentActivity(true, activityFilter);

        }
        
        if (activity == null)
        {            
            return;
        }
        
        // reqAppInfo is forced to 1 before DownloadManager sees the AppInfo, and no check listener
        // is passed, so nothing follows the download.
        appInfo.setReqAppInfo(1);
        
        DownloadManager.getInstance(mContext).checkAndDownload(
                activity, appInfo, null, null,
                false, true, null, true);
    }
	
	/**
	 * Reports the launch on the unimportant-task executor so the caller does not wait for the
	 * request. The source code mirrors startDetailActivity: 4 for PopAdsInfo, 1 for PushInfo, 6
	 * otherwise, with PopAdsInfo tested first.
	 */
	private void sendAppLaunchProtocol(final AdsInfo adsInfo) {
		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int launchFrom = 6;
				if (adsInfo instanceof PopAdsInfo) {
					launchFrom = 4;
				} else if (adsInfo instanceof PushInfo) {
					launchFrom = 1;
				}
				AppLaunchedProtocol protocol = new AppLaunchedProtocol(
						mContext);
				protocol.setInput(launchFrom, adsInfo.getId(), adsInfo.getAppId(), adsInfo.getPackageName());
				protocol.request();
			}
		});
		
	}
	
	/**
	 * from 1 opens the URL in the in-app WebPageActivity, with title, source type and analysis
	 * info as extras. from 2 hands the URL to an external viewer after passing it through
	 * WebPageActivity.checkUrl with the session id, analysis info and type. Any other value does
	 * nothing.
	 */
	public void openUrl(String url, String title, int from, int fromType, String laAnalysisInfo) {
		if (from == 1) {
			Intent intent = new Intent(mContext, WebPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("EXTRA_URL", url);
			intent.putExtra("EXTRA_TITLE", title);
			intent.putExtra("EXTRA_FROM", fromType);
			intent.putExtra("EXTRA_ANALYSIS_INFO",laAnalysisInfo );
			LaunchManager.startActivity(mContext, intent);
		} else if (from == 2){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String uri = WebPageActivity.checkUrl(url, DataPref.getInstance(mContext).getSessionId(), laAnalysisInfo, fromType);
			intent.setData(Uri.parse(uri));
			LaunchManager.startActivity(mContext, intent);
		}
	}
	
	/**
	 * Returns true when the ad should not be shown: installed below the ad's version with the
	 * low-hide bit, or installed at or above it with the install-hide bit. Example: installed 5,
	 * ad 7 and bit 12 set gives true; installed 8, ad 7 and bit 11 set also gives true. A null ad
	 * gives false with no side effect.
	 */
	public boolean checkAdsShouldHiden(AdsInfo adsInfo,int fromType) {
		
		if(adsInfo!=null){
			int vCode = adsInfo.getVersionCode();
			
			Integer installedVersion = AppManager.getInstance(mContext).getInstalledVersion(adsInfo.getPackageName());
			
			if(installedVersion!=null){
				LogUtils.d("checkAdsShouldHiden installed vc " + installedVersion
						+ ", banner vc " + adsInfo.getVersionCode());
				
				if (installedVersion < vCode && (adsInfo.getOptFlg() & OPT_FLG_INSTALL_LOW_HIDE) > 0) {
					LogUtils.w("[checkAdsShouldHiden] low version hidden! " + adsInfo.getAppName());
					return true;
				}else if(installedVersion>=vCode){
					if((adsInfo.getOptFlg() & OPT_FLG_INSTALL_HIDE) > 0){
						LogUtils.w("[checkAdsShouldHiden] same version hidden! " + adsInfo.getAppName());
						return true;
					}
				}
			}
			
			// Reached only when the ad is not hidden, including when installedVersion is null,
			// which is how uninstalled apps get to the silent-download path before false is
			// returned.
			checkAdsAppForHideDownload(adsInfo, installedVersion,fromType);
		}
		
		return false;
	}
	
	/**
	 * 从bannerinfo (appinfo子集)跳转到详情
	 * @param appInfo
	 * @param data
	 */
	private void startDetailActivity(final AppInfo appInfo,final AdsInfo data) {	
		// Passes 0 as the auto-download type, unlike the 1 or 2 used by the auto-download
		// branches.
		startDetailActivity(appInfo,data,0);
	}
	
	/**
	 * 从appinfo跳转到详情
	 * @param appInfo
	 * @param detailData
	 */
	private void startDetailActivity(final AppInfo appInfo,final LaunchAppDetailInfo detailData) {	
		startDetailActivity(appInfo,detailData,0);		
	}
	
	/**
	 * 从appinfo跳转到详情，wap来源的应用进入网页
	 * @param appInfo
	 * @param detailData
	 */
	private void startDetailActivity(final AppInfo appInfo,final LaunchAppDetailInfo detailData,int modifyDownloadType) {		
		
		Intent intent;
		
		// App source 2 goes to the area list web page with the wap title and URL instead of the
		// detail page; the auto-download type and ad extras are then not set.
		if(appInfo.getAppFrom() == 2)
		{
			intent = new Intent(mContext, AreaListWebPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("EXTRA_TYPE", 6);
			intent.putExtra("EXTRA_TITLE", appInfo.getWapTitle());
			intent.putExtra("EXTRA_URL", appInfo.getWapUrl());
			intent.putExtra("EXTRA_DATA", appInfo);
		}
		else
		{
			intent = new Intent(mContext, AppDetailsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("EXTRA_DATA", appInfo);
			
			// 1 marks an app-list source, 2 every other source.
			intent.putExtra("EXTRA_DATA_TYPE",
					detailData.getTypeFrom() == LaunchAppDetailInfo.FROM_TYPE_APP_LIST ? 1 : 2);
			int dataAdsType = 6;//默认推广位，banner和列表
			
			// PopAdsInfo is tested before PushInfo, so an object that is both reports 4.
			if (detailData.getAdsInfo() instanceof PopAdsInfo) {
				//弹窗
				dataAdsType = 4;
			} else if (detailData.getAdsInfo() instanceof PushInfo) {
				//推送
				dataAdsType = 1;
			}
			intent.putExtra("EXTRA_AUTODOWN", modifyDownloadType);
			intent.putExtra("EXTRA_DATA_ADS_TYPE", dataAdsType);
			intent.putExtra("EXTRA_DATA_ADS_ID", detailData.getAdsInfo().getId());
			intent.putExtra("EXETRA_DATA_TABINDEX", detailData.getPageType());
	        intent.putExtra("EXTRA_ANZHI_COOPERATION", detailData.getCooperation());
		}
		
		// Banner info is attached on both the web path and the detail path.
		if(detailData.getExtraBannerInfo()!=null)
		{
		    intent.putExtra("EXTRA_BANNER_INFO", detailData.getExtraBannerInfo());
		}
		
		LaunchManager.startActivity(mContext, intent);	
	}
	
	/**
	 * Bare-ad variant: always opens the detail activity with data type 2, whatever the app source,
	 * and adds no tab index, cooperation or banner extras.
	 */
	private void startDetailActivity(final AppInfo appInfo,final AdsInfo data,int modifyDownloadType) {
    	
        Intent intent = new Intent(mContext, AppDetailsActivity.class);        
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);       
        
		intent.putExtra("EXTRA_DATA", appInfo);
		intent.putExtra("EXTRA_DATA_TYPE", 2);
		int dataAdsType = 6;//默认推广位，banner和列表
		
		if (data instanceof PopAdsInfo) {
			//弹窗
			dataAdsType = 4;
		} else if (data instanceof PushInfo) {
			//推送
			dataAdsType = 1;
		}
		intent.putExtra("EXTRA_AUTODOWN",
				modifyDownloadType);
		intent.putExtra("EXTRA_DATA_ADS_TYPE", dataAdsType);
		intent.putExtra("EXTRA_DATA_ADS_ID", data.getId());
		
		LaunchManager.startActivity(mContext, intent);		
	}
	
	/**
	 * Opens the URI with a view intent. The new-task flag is needed because the stored context
	 * need not be an Activity, and a start failure, such as no matching handler, is logged instead
	 * of thrown.
	 */
	public void launchAppByScheme(String schemeUrl) {
		if (TextUtils.isEmpty(schemeUrl)) return;
		
		Intent intent = new Intent();
		intent.setData(Uri.parse(schemeUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	/**
	 * Starts an explicit component named by package and class; an empty class name returns early,
	 * and start failures are logged.
	 */
	public void launchAppByClassName(String packageName, String className) {
		if (TextUtils.isEmpty(className)) return;
		
		Intent intent = new Intent();
		intent.setClassName(packageName, className);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	/**
	 * Prefers the current activity's backup-launcher start, which also gets the app id; only
	 * without a current activity does it ask the package manager for the package's launch intent.
	 * An empty package name does nothing.
	 */
	public void launchAppByPkgName(AdsInfo adsInfo) {
		final String pkgName = adsInfo.getPackageName();
    	if (TextUtils.isEmpty(pkgName)) return;
		
    	MarketBaseActivity currentActivity = MarketBaseActivity.getCurrentActivity();
    	
    	if (currentActivity != null) {
    		currentActivity.startActivityForBackupLauncher(pkgName, adsInfo.getAppId());
    	} else if (mContext != null){
			PackageManager pm = mContext.getPackageManager();
			Intent mainIntent = pm.getLaunchIntentForPackage(pkgName);
			// Exceptions from using the lookup result or from the start are caught and logged, so
			// the caller carries on.
			try {

				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mainIntent);
			} catch (Exception e) {
				LogUtils.e(e);
			}
	   }
	}
	
	
	
	 /**
	  * Schedules a one-shot silent download. After a delay it registers for the battery-changed
	  * broadcast, which Android delivers at once to a new receiver because it is sticky. The
	  * receiver then checks Wi-Fi and battery on a background executor, and it unregisters itself
	  * on its first delivery, so one delivery is handled per call.
	  */
	 private void excuteHideDownload(final AdsInfo adsInfo, final int from) {
	        
	        LogUtilsLocal.log2File("Excute hide download, data" + adsInfo);
	        
	        final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
	            
	            // Keeps overlapping runs of this receiver's work from both building a download;
	            // the work clears it when it finishes.
	            private AtomicBoolean mInSilentDownload = new AtomicBoolean(false);
	            
	            @Override
	            public void onReceive(final Context context, final Intent intent) {
	                
	                // The work moves off the main thread that runs onReceive; the captured intent
	                // is read later on the executor.
	                LocalControlTaskExecutor.execute(new Runnable() {
	                    
	                    @Override
	                    public void run() {         
	                    
	                    	try {	             	                    	  
	                                                	
	                            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
	                                
	                                // getAndSet claims the flag atomically, so a run that finds it
	                                // already set skips the work.
	                                if (!mInSilentDownload.getAndSet(true))
	                                {
	                                	/// 静默下载，可以不用构造详情的 AppInfo
	                                	
	                                    AppInfo appInfo = new AppInfo();
	                                    
	                                    appInfo.setAid(adsInfo.getAppId());
	                                    appInfo.setPackageName(adsInfo.getPackageName());
	                                    appInfo.setAppVersionCode(adsInfo.getVersionCode());
	                                    appInfo.setAppSize(adsInfo.getAppSize());
	                                    
	                                    // appInfo不用从服务器请求数据全
	                                    
	                                    appInfo.setReqAppInfo(1);
	                                    
	                                    // 推送时不弹通知窗口
	                                    
	                                    appInfo.setPushSilentDownload(true);
	                                    
	                                    // 重置appInfo
	                                    
	                                    adsInfo.adsInfoCopy(appInfo);
	                                    
	                                    // 设置analysispath
	                                    
	                                    if (from == 1)
	                                    {
	                                        // For a push the analysis path depends on the push
	                                        // subclass. An AppSilentDownPushInfo also sends a push
	                                        // receipt with the same path on the unimportant-task
	                                        // executor.
	                                        if (adsInfo instanceof AppSilentDownPushInfo)
	                                        {
	                                            // The value is chosen by isSilentInstall and kept as
	                                            // a string for both the AppInfo and the receipt.
	                                            final String path = String.valueOf(((AppSilentDownPushInfo)adsInfo).isSilentInstall() ? 131097 : 131083);
	                                            
	                                            appInfo.setAnalysisPath(path);
	                                            
	                                            // 统计push上报
	                                            
	                                            final String inputReceiptPushParams = ((AppSilentDownPushInfo)adsInfo).getPushInfo();
	                                            
	                                            UnimportantTaskExecutor.execute(new Runnable () {
	                                                
	                                                @Override
	                                                public void run() {
	                                                    
	                                                    ReceiptPushProtocol requestProtocol = ReceiptPushProtocol.getInstance(mContext);
	                                                    
	                                                    requestProtocol.setPath(path);
                                            
	                                                    final int rescode =  
	                                                        requestProtocol.setInput(inputReceiptPushParams).request();                                                    
	                                                                                                                                            
	                                                    // Only a failure is logged; the download goes ahead
	                                                    // whatever the receipt returns, since the receipt
	                                                    // runs on its own task.
	                                                    if (rescode != 200)
	                                                    {
	                                                        LogUtils.e("post only slient download push fail!");
	                                                    }
	                                                }
	                                                
	                                            });
	                                        }
	                                        else
	                                        {	                                         
	                                            appInfo.setAnalysisPath("131074");
	                                        }
	                                        
	                                        // Any PushInfo also passes its push info on to the
	                                        // AppInfo.
	                                        if (adsInfo instanceof PushInfo)
	                                        {	                                        	
	                                            appInfo.setPushInfo(((PushInfo)adsInfo).getPushInfo());
	                                        }	                                        
	                                    }
	                                    else if (from == 2)
	                                    {	                                        
	                                        // Pop source; every other from value takes the default
	                                        // path below.
	                                        appInfo.setAnalysisPath("131075");
	                                    }
	                                    else 
	                                    {	                                        
	                                        appInfo.setAnalysisPath("131081");
	                                    }
	                                    
	                                    // A missing level extra reads as 0, which fails the
	                                    // battery check and suspends the task.
	                                    int powerLevel = intent.getIntExtra("level", 0);
	                                    
	                                    LogUtilsLocal.log2File("Excute hide download,current battery level = " + powerLevel);
	                                    
	                                    // Downloads now only on Wi-Fi, when isWifiAP reports false
	                                    // and the level is above 30; for example level 31
	                                    // downloads and 30 suspends. Otherwise the task goes to
	                                    // suspendNewDownloadTask instead of being dropped.
	                                    if (Connectivity.getInstance(mContext).isWifiConnected() && !SilentDownloadManager.getInstance(mContext).isWifiAP() && (powerLevel > 30)) 
	                                    {	                                        
	                                        SilentDownloadManager.getInstance(mContext).checkAndDownload(appInfo, true);
	                                    }
	                                    else
	                                    {	                                        
	                                        SilentDownloadManager.getInstance(mContext).suspendNewDownloadTask(appInfo);
	                                    }
	                                    
	                                    mInSilentDownload.set(false);   
	                                }	                                
	                            } 
	                            
	                    	} catch (Exception e) {  
	                    		
	                    		LogUtils.e(e);
	                    	}
	                    }
	                });
	                
	                
	                // Unregistering here makes the receiver one-shot; the catch ignores any
	                // failure, such as the receiver already being unregistered.
	                try {                        
                        mContext.unregisterReceiver(this);
                    } catch (Throwable e) {}
	            }
	        };
	        
	        // Base delay of 1000; for pushes the configured pre-download delay is added, so push
	        // silent downloads start later.
	        long delay = 1000;
	        
	        if (from == 1)
	        {
	            // 推送 延时时间根据对应规则设置
	            
	            delay = delay + DataPrefBranch.getInstance(mContext).getPreDownloadDelay();
	        }
	        
            // Registration waits inside this runnable, so nothing listens for battery changes
            // until the delay passes; it uses the same stored context the receiver later
            // unregisters from.
            Runnable delayRunnable = new Runnable()    {            
              @Override
              public void run() {              
                  IntentFilter filter = new IntentFilter();
                  filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                  mContext.registerReceiver(batteryReceiver, filter);
              }
          };
          
          MarketApplication.getApplication().postDelayed(delayRunnable, delay);
	    }


}
