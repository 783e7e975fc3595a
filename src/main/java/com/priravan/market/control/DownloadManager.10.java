package com.priravan.market.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.AutoInstaller;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.ReflectUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.DownloadControlTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.net.protocol.InstallCommendProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableDownloadThread;
import com.priravan.market.ui.CheckSignatureDialog;
import com.priravan.market.ui.DowngradeInstallDialog;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.StorageUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Coordinates installing finished downloads: a fixed chain of pre-install checks (downgrade,
 * abnormal file on storage, targetSdkVersion, signature, SDK range), then either one-tap auto
 * install or the system installer, plus delta-patch completion of updates.
 */
public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback, SettingsManager.SettingsObserver,
    LocalPackageManager.LocalPackageObserver {

  /**
   * Package names of installs started from this market. It is a synchronized set because install
   * steps run on both the UI thread and background executors.
   */
  private Set<String> mInstallFlagInAnzhi = Collections.synchronizedSet(new HashSet<String>());

  public HashMap<String, List<AppInfo>> installCommendList = new HashMap<String, List<AppInfo>>(5);

  private Context mContext;

  /**
   * Receives every package whose installer was launched with recommendations enabled; it is not
   * initialized here, so it must be set before getInstallCommend runs.
   */
  private Set<String> mDownloadedPkg;

  /**
   * 安装检查第一步
   * 是否降级安装，该步骤最早执行，如果检测到降级安装必须进行确认
   */
  private void installCheckStep1(final DownloadInfo info, final boolean fromNotification,
      final boolean isAutoInstall) {
    // Step 1 of the chain. Every branch either continues to step 2 or hands off to a dialog
    // activity, which gets the same three flags as extras so it can resume the chain.
    InstalledAppInfo installedApp =
        AppManager.getInstance(mContext).getInstalledApp(info.getPackageName());
    if (installedApp == null) {
      installCheckStep2(info, fromNotification, isAutoInstall);
    } else {
      int versionCode = info.getAppVersionCode();
      int installedVersionCode = installedApp.getAppVersionCode();
      // Downgrades are caught only when the downgrade setting is on and the device is API 17 or
      // newer; otherwise a lower version code goes on to step 2 unchecked.
      if (DataPref.getInstance(mContext).getDemotionInstallation()
          && Build.VERSION.SDK_INT >= 17) {
        if (installedVersionCode > versionCode) {
          Intent intent = new Intent(mContext, DowngradeInstallDialog.class);
          intent.putExtra("EXTRA_DOWNLOAD_INFO", info);
          intent.putExtra("EXTRA_FROM_NOTIFICATION", fromNotification);
          intent.putExtra("EXTRA_AUTO_INSTALL", isAutoInstall);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          MarketBaseActivity.startActivity(mContext, intent);
        } else {
          installCheckStep2(info, fromNotification, isAutoInstall);
        }
      } else {
        installCheckStep2(info, fromNotification, isAutoInstall);
      }
    }
  }
  
  /**
   * 安装检查第二步
   * SD卡上存在异常文件时，提示安装可能失败
   */
  private void installCheckStep2(final DownloadInfo dInfo,
      final boolean fromNotification, final boolean isAutoInstall) {
    // Step 2 looks for a fixed leftover file under .android_secure on external storage; only its
    // existence matters, not its content.
    boolean exist = FileUtils.exists(Environment.getExternalStorageDirectory()
        .getAbsolutePath() + "/.android_secure/smdl2tmp1.asec");
    if (exist) {
      final MarketBaseActivity fgActivity =
          MarketBaseActivity.getForegroundActivity();
      // With no foreground activity the dialog cannot be shown and the chain stops here: no step 3
      // and no cancel.
      if (fgActivity != null) {
        fgActivity.post(new Runnable() {
          @Override
          public void run() {
            MarketDialog dialog =
                new MarketDialog.Builder(fgActivity)
                .setTextContent(
                    fgActivity
                    .getThemeString(R.string.dlg_msg_abnormal_file_install_may_fail))
                .setPositiveButtonText(R.string.resume)
                .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    installCheckStep3(dInfo, fromNotification, isAutoInstall);
                  }
                })
                .setNegativeButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    // Declining cancels the install only in one-tap mode, which is where the UI
                    // was switched to "installing"; otherwise the dialog just closes.
                    if (SettingsManager.getInstance(mContext)
                        .isRootQuickInstall()) {
                      cancelInstall(dInfo.getAid());
                    }
                  }
                }).create();
            // The dialog cannot be dismissed by back or by touch outside, so the user must pick a
            // button and the chain never hangs silently.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            fgActivity.showDialogSafe(10, dialog);
          }
        });
      }
    } else {
      installCheckStep3(dInfo, fromNotification, isAutoInstall);
    }
  }

  /**
   * 安装检查第三步
   * Android M及以上且已安装时，检查targetSdkVersion是否降低
   */
  private void installCheckStep3(
      final DownloadInfo dInfo, final boolean fromNotification, final boolean isAutoInstall) {
    // Step 3 applies only on Android M or newer and only when the package is already installed;
    // otherwise it goes straight to step 4.
    if (VersionUtils.hasMarshmallow()
        && AppManager.getInstance(mContext).isInstalled(dInfo.getPackageName())) {
      try {
        // Parsing the APK is slow, so on the UI thread the check moves to a background executor;
        // off the UI thread it runs inline.
        if (MarketApplication.isUiThread()) {
          UnimportantTaskExecutor.execute(new Runnable() {
              @Override
              public void run() {
                checkTargetSdkVersionInner(dInfo, fromNotification, isAutoInstall);
              }
            });
        } else {
          checkTargetSdkVersionInner(dInfo, fromNotification, isAutoInstall);
        }
      } catch (Exception e) {
        LogUtilsLocal.log2File(e);
      }
    } else {
      installCheckStep4(dInfo, fromNotification, isAutoInstall);
    }
  }

  /**
   * 已安装应用的targetSdkVersion高于安装包时提示，内部实现，执行在后台线程中
   */
  private void checkTargetSdkVersionInner(
      final DownloadInfo info, final boolean fromNotification, final boolean isAutoInstall) {
    try {
      PackageManager pm = mContext.getPackageManager();
      PackageInfo packageInfo = pm.getPackageArchiveInfo(info.getApkPath(), 0);
      // If the APK archive cannot be parsed, the chain ends here without installing or showing
      // anything.
      if ((packageInfo != null) && (packageInfo.applicationInfo != null)) {
        InstalledAppInfo installedApp =
            AppManager.getInstance(mContext).getInstalledApp(info.getPackageName());
        if (installedApp != null) {
          int installedTargetSdkVersion = installedApp.getTargetSdkVersion();
          int downloadTargetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
          // A value of 0 or less on either side means unknown and is not treated as lower. For
          // example, installed 26 and downloaded 23 shows the dialog; installed 0 and downloaded
          // 23 continues.
          if ((installedTargetSdkVersion > 0)
             && (downloadTargetSdkVersion > 0)
             && (installedTargetSdkVersion > downloadTargetSdkVersion)) {
            Intent intent = new Intent(mContext, CheckSignatureDialog.class);
            intent.putExtra("EXTRA_DOWNLOAD_INFO", info);
            intent.putExtra("EXTRA_IS_FROM_NOTIFICATION", fromNotification);
            // Unlike step 1, this passes the one-tap setting itself, not the caller's
            // isAutoInstall.
            intent.putExtra("EXTRA_AUTO_INSTALL", SettingsManager.getInstance(mContext)
                                                                             .isRootQuickInstall());
            // Type 1 tells the shared CheckSignatureDialog that this is the targetSdkVersion case;
            // the signature case in step 4 sends no type.
            intent.putExtra("EXTRA_TYPE", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MarketBaseActivity.startActivity(mContext, intent);
          } else {
            installCheckStep4(info, fromNotification, isAutoInstall);
          }
        } else {
          installCheckStep4(info, fromNotification, isAutoInstall);
        }
      }
    } catch (Exception e) {
      LogUtilsLocal.log2File(e);
    }
  }

  /**
   * 安装检查第四步
   * 已安装时校验签名是否一致
   */
  private void installCheckStep4(final DownloadInfo dInfo,
      final boolean fromNotification, final boolean isAutoInstall) {
    // Step 4 checks signatures only for installed packages and, like step 3, moves off the UI
    // thread.
    if (AppManager.getInstance(mContext).isInstalled(dInfo.getPackageName())) {
      try {
        if (MarketApplication.isUiThread()) {
          UnimportantTaskExecutor.execute(new Runnable() {
              @Override
              public void run() {
                checkSignatureInner(dInfo, fromNotification, isAutoInstall);
              }
            });
        } else {
          checkSignatureInner(dInfo, fromNotification, isAutoInstall);
        }
      } catch (Exception e) {
        LogUtilsLocal.log2File(e);
      }
    } else {
      installCheckStep5(dInfo, fromNotification, isAutoInstall);
    }
  }

  /**
   * 签名不一致提示，内部实现，执行在后台线程中
   */
  private void checkSignatureInner(
      final DownloadInfo info, final boolean fromNotification, final boolean isAutoInstall) {
    try {
      String downloadSignature = SystemUtils.getJarSignature(info.getApkPath());
      String installedSignature = null;
      InstalledAppInfo appInfo =
          AppManager.getInstance(mContext).getInstalledApp(info.getPackageName());
      if (appInfo != null) {
        installedSignature = appInfo.getSignature();
        // The installed signature is read once from the system and stored on the cached
        // InstalledAppInfo, so later checks skip the PackageManager lookup.
        if (installedSignature == null) {
          installedSignature = SystemUtils.getInstalledPackageSignature(mContext, info.getPackageName());
          appInfo.setSignature(installedSignature);
        }
      }

      // If either signature is empty it counts as matching and the chain goes on; only two
      // non-empty, different signatures stop it.
      if (!StringUtils.isEmpty(installedSignature)) {
        if (!StringUtils.isEmpty(installedSignature)
            && !StringUtils.isEmpty(downloadSignature)
            && !downloadSignature.equals(installedSignature)) {
          Intent intent = new Intent(mContext, CheckSignatureDialog.class);
          intent.putExtra("EXTRA_DOWNLOAD_INFO", info);
          intent.putExtra("EXTRA_IS_FROM_NOTIFICATION", fromNotification);
          intent.putExtra("EXTRA_AUTO_INSTALL", SettingsManager.getInstance(mContext)
                                                              .isRootQuickInstall());
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          MarketBaseActivity.startActivity(mContext, intent);
        } else {
          installCheckStep5(info, fromNotification, isAutoInstall);
        }
      } else {
        installCheckStep5(info, fromNotification, isAutoInstall);
      }
    } catch (Exception e) {
      LogUtilsLocal.log2File(e);
    }
  }

  /**
   * 安装检查第五步
   * 设备sdk版本不在min_sdk和max_sdk范围内时提示
   */
  private void installCheckStep5(
      final DownloadInfo info, final boolean fromNotification, final boolean isAutoInstall) {

    int minSdk = info.getMinSdk();
    int maxSdk = info.getMaxSdk();
    int version = Build.VERSION.SDK_INT;
    // Step 5 compares the device API level to the download's inclusive minSdk to maxSdk range. For
    // example, min 21 and max 28 on API 30 is a mismatch.
    if ((minSdk > version) || (maxSdk < version)) {
      MarketBaseActivity fgActivity =
          MarketBaseActivity.getForegroundActivity();
      if (fgActivity != null) {
        fgActivity.post(new Runnable() {
          @Override
          public void run() {
            // The foreground activity is read again inside the posted runnable, because it may
            // have changed since the post.
            MarketBaseActivity activity =
                MarketBaseActivity.getForegroundActivity();
            if (activity != null) {
              MarketDialog.Builder builder =
                  new MarketDialog.Builder(activity)
                  .setTextContent(R.string.dlg_sdk_version_unmatch);
              builder.setPositiveButtonText(R.string.dlg_sdk_version_unmatch_btn);
              builder.setNegativeButtonVisible(false);
              builder.setNeutralButtonVisible(false);
              MarketDialog dialog = builder.create();
              MarketBaseActivity.getForegroundActivity().showDialogSafe(15, dialog);
            }
          }
        });
      }
      // 一键自动安装时，改为调起系统安装界面
      if (SettingsManager.getInstance(mContext).isRootQuickInstall() && isAutoInstall) {
        doInstallApk(info, fromNotification, false);
      }
    } else {
      doInstallApk(info, fromNotification, isAutoInstall);
    }
    
  }

  public void addInstallFlagInAnzhi(String packageName) {
    if (mInstallFlagInAnzhi != null && !mInstallFlagInAnzhi.contains(packageName)) {
      mInstallFlagInAnzhi.add(packageName);
    }
  }

  public void removeInstallFlagInAnzhi(String packageName) {
    if (mInstallFlagInAnzhi != null) {
      mInstallFlagInAnzhi.remove(packageName);
    }
  }
  
  public boolean isInAnzhiMarket(String packageName) {
    return mInstallFlagInAnzhi != null && mInstallFlagInAnzhi.contains(packageName);
  }

  /**
   * Final step of the chain. It handles the silent-download launcher icon, then installs without
   * forcing a new task.
   */
  private void doInstallApk(final DownloadInfo info,
      boolean isFromNotification, boolean isAutoInstall) {
    // 检查静默下载的桌面图标
    PushShortcutIconManager.getInstance(mContext).checkSilentDownloadLauncherIcon(info.getAid());
    doInstallApk(info, isFromNotification, isAutoInstall, false);
  }

  private void doInstallApk(final DownloadInfo info,
      final boolean isFromNotification, final boolean isAutoInstall, final boolean needNewTask) {
    // The package is flagged as installed through this market before either install path starts.
    addInstallFlagInAnzhi(info.getPackageName());
    if (SettingsManager.getInstance(mContext).isRootQuickInstall() && isAutoInstall) {
      // 第一步，让界面立即显示正在安装
      setInstalling(info.getAid(), true, false);
      
      // 一键自动安装
      doAutoInstall(info);
    } else {
      // The package is recorded only when both auto-install switches are on; otherwise earlier
      // records are cleared.
      if(GlobalData.mAssistAutoInstallSwitchOn &&
          DataPref.getInstance(mContext).isAnzhiAutoInstallSwitchOn()) {
        GlobalData.getInstance().addInstallPackage(info.getPackageName());
      } else {
        GlobalData.getInstance().clearInstallPackageData();
      }

      callInstallPage(info.getPackageName(), info.getApkPath(), needNewTask, info.isInstallRecommend());
    }
  }
  
  
  /**
   * 调用系统安装界面
   * 
   * @param packageName
   * @param apkPath
   * @param needNewTask
   * @param isInstallRecommend
   * @return 是否调用成功
   */
  public boolean callInstallPage(String packageName, String apkPath, boolean needNewTask,
                                 boolean isInstallRecommend) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    if (needNewTask) {
      // 在新的Task中启动安装界面
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    if (Build.VERSION.SDK_INT >= 24) {
      intent = startInstallN(mContext, apkPath, intent);
      if (intent == null) {
          return false;
      }
    } else {
      intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
    }
    // RETURN_RESULT asks the installer for a result, and recommendation data is fetched while the
    // installer is open.
    if (hasInstallRecommend(isInstallRecommend)) {
      intent.putExtra("android.intent.extra.RETURN_RESULT", true);
      getInstallCommend(packageName);
    }
    try {
      // A non-Activity context needs NEW_TASK to start an activity. If the first launch throws, it
      // is retried once with NEW_TASK before reporting failure.
      if (!(mContext instanceof Activity)) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      mContext.startActivity(intent);
    } catch (Exception e) {
      LogUtilsLocal.log2File(e);
      try {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
      } catch (Exception ex) {
        LogUtilsLocal.log2File(ex);
        return false;
      }
    }
    return true;
  }
  
  
  /**
   * 7.0启动安装页
   * @param context
   * @param apkPath
   * @param intent
   */
  private Intent startInstallN(Context context, String apkPath, Intent intent) {
    // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3 共享的文件
    intent.setAction("android.intent.action.INSTALL_PACKAGE");
    File file = new File(apkPath);
    // The authority is the app's package name plus ".azfileprovider" and must match the provider
    // declared in the manifest, or getUriForFile throws.
    Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".azfileprovider", file);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // 添加这一句表示对目标应用临时授权该Uri所代表的文件
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
    // The grant flag is set on the intent and, in grantPermissions, also granted directly to every
    // activity that can resolve the intent.
    grantPermissions(mContext, intent, apkUri, false);
    return intent;
  }

  /**
  * 对能处理该Intent的应用授予uri权限
  * @param context
  * @param intent
  * @param uri
  * @param writeAble
  */
  public static void grantPermissions(Context context, Intent intent, Uri uri, boolean writeAble) {
      int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
      if (writeAble) {
          flag = flag | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
      }
      intent.addFlags(flag);
      // setFlags in startInstallN replaces earlier flags such as NEW_TASK, so flags must be added
      // after that call and never set again.
      List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      for (ResolveInfo resolveInfo : resInfoList) {
          String packageName = resolveInfo.activityInfo.packageName;
          context.grantUriPermission(packageName, uri, flag);
      }
  }
  
 
  public boolean hasInstallRecommend(boolean isInstallRecommend) {
    // Setting 0 turns recommendations off. Setting 2 allows them only for downloads marked for
    // install recommendation, and any other value always allows them.
    if (DataPrefBranch.getInstance(mContext).getInstallRecommend() == 0){
      return false; // 关闭
    }
    return isInstallRecommend || DataPrefBranch.getInstance(mContext).getInstallRecommend() != 2;
  }
  /**
   * 获取安装推荐数据
   */
  private void getInstallCommend(final String packageName) {
    // The package is recorded before the request, so it is listed even if the request fails.
    mDownloadedPkg.add(packageName);

    UnimportantTaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        List<AppInfo> appList = Collections.synchronizedList(new ArrayList<AppInfo>());
        InstallCommendProtocol installCommendProtocol = new InstallCommendProtocol(mContext, packageName);
        installCommendProtocol.setInput(packageName);
        installCommendProtocol.setOutput(appList);
        // Results are stored only on HTTP 200, and a later result for the same package replaces
        // the earlier one.
        if (installCommendProtocol.request() == 200) {
          synchronized (installCommendList) {
            installCommendList.put(packageName, appList);
          }
        }
      }
    });
  }

  // 一键自动安装
  void doAutoInstall(DownloadInfo info) {
    // Silent install status: 1 while running, 2 on success, 3 on failure.
    info.setSilentIntallStatus(1);
    LogUtilsLocal.log2File(" autoInstall  status " + info.getSilentIntallStatus() + ", "
        + info.getAppName() + ",@" + info.hashCode());
    AutoInstaller installer = new AutoInstaller(info.getApkPath());
    if (Build.VERSION.SDK_INT > 7) {
      PackageInfo packageInfo =
          mContext.getPackageManager().getPackageArchiveInfo(info.getApkPath(),
              PackageManager.GET_ACTIVITIES);
      // installLocation is read by reflection. Values 1 and 2 mean the APK chose a location; any
      // other non-null value falls back to the user's default.
      Integer installLocation =
          ReflectUtils.getValue(Integer.class, PackageInfo.class, "installLocation", packageInfo,
              true);
      // 如果安装包没有指定安装位置，使用默认安装位置
      if (installLocation != null && installLocation != 1 && installLocation != 2) {
        int defaultInstallLocation =
            SettingsManager.getInstance(mContext).getDefaultInstallLocation();
        // The external default is applied only if the SD card is present and has more free space
        // than the app size; otherwise the installer's own default stays.
        if (defaultInstallLocation == 1
            && StorageUtils.isSDCardAvailable()
            && StorageUtils.getExternalSpace() > info.getAppSize()) {
          installer.setDefaultInstallLocation(defaultInstallLocation);
        } else if (defaultInstallLocation == 2) {
          installer.setDefaultInstallLocation(defaultInstallLocation);
        }
      }
    }
    // Waits at most 120000 ms, two minutes, for the install.
    installer.exec(120000L);
    LogUtilsLocal.log2File(info.getPackageName() + " autoInstall "
        + (installer.isApkInstalled() ? "succeeded" : "failed"));
    if (installer.isApkInstalled()) {
      info.setSilentIntallStatus(2);
    } else {
      info.setSilentIntallStatus(3);
      AppManager.getInstance(mContext).submitAutoInstallFailed(info,
          installer.getInstallFailedInfo());
    }
    // Clears the installing state set before doAutoInstall and reports the result.
    setInstalling(info.getAid(), false, installer.isApkInstalled());
  }

  /**
   * 卸载指定的包名的软件包
   */
  public void uninstallPackage(MarketBaseActivity activity, String packageName) {
    if (activity == null || packageName == null) {
      return;
    }

    try {
      Uri uri = Uri.parse("package:" + packageName);
      Intent intent = new Intent(Intent.ACTION_DELETE, uri);
      activity.startActivity(intent);
    } catch (Exception e) {
      LogUtilsLocal.log2File(e);
    }
  }

  /**
   * 差异更新方法
   * @param aid 下载app的id
   * @return 是否已开始处理
   */
  public boolean patchDeltaDownload(long aid) {
    return patchDeltaDownloadInner(getDownloadInfo(aid));
  }

  private boolean patchDeltaDownloadInner(final DownloadInfo dInfo) {
    if (dInfo == null) {
      return false;
    }
    // Only downloads in state 8 are delta-patched; the states used here are 9 while patching, 5
    // when done and 4 on error.
    if (8 != dInfo.getDownloadState()) {
      return false;
    }
    // 完整包已存在时直接标记为已下载
    String patchedFullPkgPath = getDownloadedPath(dInfo.getAppName(), dInfo.getAppVersionName(), dInfo.getAid(),
                                            dInfo.getPackageName(),dInfo.getAppSize());
    String downloadingPath = getDownloadingPath(patchedFullPkgPath);
    // If the full package already exists, finished or half-renamed, patching is skipped and the
    // download is marked done.
    if (checkAlreadyDownloaded(dInfo, patchedFullPkgPath) || checkAlreadyDownloaded(dInfo, downloadingPath)) {
      DownloadControlTaskExecutor.execute(new Runnable() {
        @Override
        public void run() {
          // 改名
          renameDownloadedFile(dInfo);
          // 更新状态
          int result =
              getDownloadTable().set("download_state", 5, "aid",
                  new Object[] {dInfo.getAid()});
          // Memory and listeners are updated only if the database row changed, so the UI never
          // shows a state that was not saved.
          if (result >= 1) {
            updateDownloadState(dInfo, 5, true, true);
            notifyDownloadStateChanged(new long[] {
                dInfo.getAid()
            }, 5);
          }

          submitDownloadSuccessful(dInfo, false);
          checkAutoInstall(dInfo);
        }
      }, dInfo.getAid());
      return true;
    }

    // 空间是否不足
    if (StorageUtils.isExternalPath(dInfo.getApkPath() + ".tmp")
        && SystemUtils.getExternalSpace() < dInfo.getAppSize()) {
      MarketBaseActivity.showToastInForeground(R.string.toast_delta_patch_space_not_enough, 1);
      return false;
    }

    // 更新状态为差异更新中
    updateDownloadState(dInfo, 9, true, false);

    DownloadControlTaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        int result =
            getDownloadTable().set("download_state", 9, "aid", new Object[] {dInfo.getAid()});
        if (result >= 1) {
          updateDownloadState(dInfo, 9, true, true);
          notifyDownloadStateChanged(new long[] {
              dInfo.getAid()
          }, 9);
        }
        // 开始执行差异更新
        InstalledAppInfo installedAppInfo =
            AppManager.getInstance(mContext).getInstalledApp(dInfo.getPackageName());

        String error = doPatchDelta(installedAppInfo, dInfo);
        if (error != null) {
          // 差异更新失败
          dInfo.setErrorType(7);
          dInfo.setErrorInfo(error, Connectivity.getInstance(mContext).getCurrentApnInfo());
          // 差异更新失败要回到0kb
          resetDeltaDownloadProgress(dInfo);
          // 设为错误状态
          dInfo.setDownloadState(4);
          // 更新错误状态到数据库
          int r = getDownloadTable().updateUrl(dInfo, true);
          if (r >= 1) {
            TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
            updateDownloadState(dInfo, 4, true, true);
            notifyDownloadStateChanged(new long[] {
                dInfo.getAid()
            }, 4);
          }
          // 提交下载失败信息
          submitDownloadFailed(dInfo, false);
          // 标记为不需要继续差异更新了
          AppManager.getInstance(mContext).setDeltaUpdateEnabled(dInfo.getAid(), false);
          MarketBaseActivity.showToastInForeground(R.string.toast_delta_patch_failed, 1);
          return;
        }
        renameDownloadedFile(dInfo);
        int r =
            getDownloadTable().set("download_state", 5, "aid", new Object[] {dInfo.getAid()});
        if (r >= 1) {
          updateDownloadState(dInfo, 5, true, true);
          notifyDownloadStateChanged(new long[] {
              dInfo.getAid()
          }, 5);
        }
        // 提交下载成功信息
        submitDownloadSuccessful(dInfo, false);
        checkAutoInstall(dInfo);
      }
    }, dInfo.getAid());
    return true;
  }
}
