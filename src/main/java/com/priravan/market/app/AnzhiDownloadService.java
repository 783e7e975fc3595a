package com.priravan.market.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.net.protocol.AppDetailPkgNameProtocol;

import cn.ralrenex.market.IAnzhiDownloadCallback;
import cn.ralrenex.market.IAnzhiDownloadService;

/**
 * Lets other apps have the market download an app by package name (IAnzhiDownloadService): the
 * app is looked up on the server and handed to DownloadManager as an outer download; its state
 * changes go back to the caller's IAnzhiDownloadCallback.
 */
public class AnzhiDownloadService extends Service {

    /** State changes of a download started for another app (DownloadManager's codes). */
    public interface AnzhiDownloadCallback {
        void onState(int state, DownloadInfo info);
    }

    /** The callback a DownloadInfo keeps for the service that started it. */
    public interface Callback extends AnzhiDownloadCallback {
    }

    private final IAnzhiDownloadService.Stub mBinder = new IAnzhiDownloadService.Stub() {
        @Override
        public int download(String packageName, final IAnzhiDownloadCallback listener) throws RemoteException {
            if (packageName == null || packageName.length() == 0) {
                return -1;
            }
            AppInfo app = new AppInfo();
            app.setPackageName(packageName);
            // Input: package name, permissions wanted (0), source position (0), from (0).
            int code = new AppDetailPkgNameProtocol(getApplicationContext())
                    .setInput(packageName, 0, 0, 0).setOutput(app, new AppDetailExtraInfo()).request();
            if (code != 200 || app.getIntegrateUrl() == null) {
                return code;
            }
            DownloadInfo info = DownloadInfo.fromAppInfo(app);
            AnzhiDownloadCallback callback = listener == null ? null : new AnzhiDownloadCallback() {
                @Override
                public void onState(int state, DownloadInfo downloadInfo) {
                    try {
                        listener.onState(state, downloadInfo.getPackageName());
                    } catch (RemoteException e) {
                        LogUtils.e(e);
                    }
                }
            };
            info.setAnzhiDownloadCB(callback);
            DownloadManager.getInstance(getApplicationContext()).checkAndNewDownloadForOuterAPK(info, callback);
            return code;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
