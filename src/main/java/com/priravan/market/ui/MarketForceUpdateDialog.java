/*
 * Forces an update of the market app from a dialog activity. It takes the update info from
 * AppManager; when none is cached, it checks for one on a background task behind a loading dialog.
 * showUpdate then builds a ForceUpdateView, starts the download and wires the buttons.
 * ForceUpdateView registers as a DownloadManager observer when constructed. It shows either a
 * progress state, refreshed once a second while the download runs, or a done state that offers
 * install. Download events are posted to the UI thread and switch the view through the
 * ActionListener set in showUpdate. The negative button and a second back press within three
 * seconds both call exitAppWithCleanup.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.ui.widget.MarketProgressBar;

import unnamed.AppDownloadPresenter;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.ExtraInfo;
import unnamed.EventLogger;
import unnamed.FileUtil;
import unnamed.FormatUtils;
import unnamed.LoadingDialog;
import unnamed.Logger;
import com.priravan.market.async.AsyncCallback;
import unnamed.TaskExecutor2;
import unnamed.TextHolder;

/**
 * 强制更新的Dialog
 * 
 */
public class MarketForceUpdateDialog extends DialogActivity {

    /**
     * Set in onCreate, either directly from AppManager or from the background check.
     * ForceUpdateView reads it through the outer instance.
     */
    private MarketUpdateInfo updateInfo;
    /**
     * Read from the intent extra, then cleared by showUpdate if the recorded file is gone. While
     * it is set, createView goes straight to the done state and starts installing.
     */
    private boolean silentDownloaded = false;
    /**
     * Set only when a finished download has the same version code as the update and its file
     * exists.
     */
    private boolean apkReady = false;
    /**
     * Push info string from the intent. startDownload passes it along with the download request
     * inside an ExtraInfo.
     */
    private String pushInfo;

    /**
     * Starts at 0, so the first back press is always more than the timeout away and shows the exit
     * hint.
     */
    private long lastBackPressTime = 0;

    private static final long BACK_TIMEOUT_MILLIS = 3000;

    private ForceUpdateView updateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppManager appManager = AppManager.getInstance(getApplicationContext());

        updateInfo = appManager.getMarketUpdateInfo();

        pushInfo = getIntent().getStringExtra("EXTRA_PUSH_INFO");
        silentDownloaded = getIntent().getBooleanExtra("EXTRA_SILENT_DOWNLOADED", false);

        if (updateInfo != null) {
            // 去检查下 是否已经下载好
            showUpdate(updateInfo);

        } else {
            // No cached update info, so checkMarketUpdate runs off the main thread and the info is
            // read again in onDoneInBackground. If there is still none, the activity finishes.
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.showLoading();

            TaskExecutor2.execute(new Runnable() {

                @Override
                public void run() {
                    appManager.checkMarketUpdate(false);
                }
            }, new AsyncCallback() {

                @Override
                public void onDoneInBackground() {
                    final MarketUpdateInfo updateInfo = appManager.getMarketUpdateInfo();

                    if (updateInfo != null) {
                        MarketForceUpdateDialog.this.updateInfo = updateInfo;
                        // showUpdate touches views, so the background callback posts it to the UI
                        // thread.
                        MarketForceUpdateDialog.this.post2(new Runnable() {

                            @Override
                            public void run() {
                                showUpdate(updateInfo);

                            }
                        });
                    } else {
                        MarketForceUpdateDialog.this.finish();
                        Logger.d("Did not find the market update data!");
                    }

                    // The loading dialog is hidden whether or not update info was found.
                    if (loadingDialog != null) {
                        loadingDialog.hideLoading();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateView != null) {
            // Removes the observer registered in the ForceUpdateView constructor, so
            // DownloadManager stops calling into this destroyed activity.
            updateView.unregisterListener();
        }
    }

    /**
     * Decides from any earlier download whether the APK is ready, then builds the view, starts the
     * download and wires the buttons. apkReady and silentDownloaded have to be settled before
     * createView runs, because it reads them to choose the first state.
     */
    private void showUpdate(final MarketUpdateInfo info) {
        DownloadInfo downloadInfo = DownloadManager.getInstance(MarketForceUpdateDialog.this).getDownloadInfo(info.getAppId());

        if (downloadInfo != null && downloadInfo.getDownloadState() == 5) {
            // A finished download counts only if it is for this exact version and its file is
            // still on disk. A finished APK of another version leaves apkReady false.
            if (downloadInfo.getAppVersionCode() == info.getAppVersionCode() && FileUtil.exists(downloadInfo.getDownloadUrl())) {
                apkReady = true;
            }
        }

        // 文件可能丢失。丢失了 就直接按原逻辑 去下载 。
        if (silentDownloaded && downloadInfo != null) {
            if (!FileUtil.exists(downloadInfo.getDownloadUrl())) {
                silentDownloaded = false;
            }
        }

        updateView = new ForceUpdateView();
        updateView.startDownload();

        // The observer calls onCancel for state 5, which switches to the done state. It calls
        // onInstall for states 3 and 4, which clears the status text.
        updateView.setListener(new AppDownloadPresenter.ActionListener() {

            @Override
            public void onInstall() {
                updateView.setStatusText("");
            }

            @Override
            public void onCancel() {
                updateView.showDoneState();
            }
        });

        // The negative button is made visible by showDownloadState and hidden by showDoneState. It
        // logs event 4 and exits the app.
        initResources().setNegativeButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.getInstance(MarketForceUpdateDialog.this).logEvent("MARKET_UPDATE_FORCE", 4);
                exitAppWithCleanup(true);
            }
        });

        initResources().setPositiveButtonText(R.string.dialog_install);
        initResources().setPositiveButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.getInstance(MarketForceUpdateDialog.this).logEvent("MARKET_UPDATE_FORCE", 5);
                // The runnable given to installDownloaded deletes this app's download record,
                // switches back to the progress view and starts a new download.
                DownloadManager.getInstance(MarketForceUpdateDialog.this).installDownloaded(info, new Runnable() {

                    @Override
                    public void run() {
                        // 清除掉apk，重新下载最新的安装包
                        if (updateView != null) {
                            DownloadManager.getInstance(MarketForceUpdateDialog.this).deleteDownload(info.getAppId());
                            updateView.showDownloadState();
                            updateView.startDownload();
                        }
                    }
                });
            }
        });

        // createView also selects the initial state, which sets which of the buttons above are
        // visible before the content is shown.
        initResources().setContentView(updateView.createView());

    }

    @Override
    protected boolean handleBackPressed() {

        // A first press, or a press more than three seconds after the last hint, shows the hint
        // and records the time; a press within three seconds exits. Example: with the hint at
        // t=10000, a press at t=11500 gives an elapsed time of 1500 and exits, while a press at
        // t=14000 gives 4000 and shows the hint again. An elapsed time of exactly 3000, or of zero
        // or less, falls through to the default handling.
        long currentMillis = System.currentTimeMillis();
        long elapsed = currentMillis - lastBackPressTime;
        if (elapsed > BACK_TIMEOUT_MILLIS) {
            showToast((CharSequence) getString(R.string.press_again_to_exit),
                    Toast.LENGTH_SHORT);
            lastBackPressTime = System.currentTimeMillis();
            return true;
        }
        if (elapsed > 0 && elapsed < BACK_TIMEOUT_MILLIS) {
            exitAppWithCleanup(true);
            return true;
        }

        return super.handleBackPressed();
    }

    @Override
    public boolean isAnimationEnabled() {
        return false;
    }

    /**
     * Builds the force-update content and receives DownloadManager callbacks, acting only on those
     * for the update's app id. Each callback that changes views is posted through post2.
     */
    public class ForceUpdateView implements DownloadManager.DownloadObserver {

        private TextView titleView;

        private TextView subtitleView;

        private TextView statusView;

        private TextView sizeView;

        private TextView extraView;

        private MarketProgressBar progressBar;

        private RelativeLayout downloadPanel;

        private RelativeLayout progressPanel;

        private LinearLayout doneLayout;

        private AppDownloadPresenter.ActionListener listener;

        public ForceUpdateView() {

            // Registers as soon as the view is constructed; the activity's onDestroy unregisters
            // it.
            registerListener();
        }

        public void registerListener() {
            DownloadManager.getInstance(MarketForceUpdateDialog.this).registerDownloadObserver(this);
        }

        public void unregisterListener() {
            DownloadManager.getInstance(MarketForceUpdateDialog.this).unregisterDownloadObserver(this);
        }

        public void setListener(AppDownloadPresenter.ActionListener listener) {
            this.listener = listener;
        }

        public void startDownload() {

            if (updateInfo != null) {
                // The push info travels with the download request. The check listener ignores the
                // id it is given.
                ExtraInfo textHolder = new ExtraInfo();
                textHolder.setPushInfo(pushInfo);
                DownloadManager.getInstance(MarketForceUpdateDialog.this)
                        .checkAndDownload(MarketForceUpdateDialog.this, updateInfo,
                                new DownloadManager.DownloadCheckListener() {

                                    @Override
                                    public void onChecked(long id) {

                                    }
                                }, textHolder, false, false);
            }
        }

        public View createView() {
            RelativeLayout view = (RelativeLayout) inflateView(R.layout.layout_force_update);

            // If inflation yields nothing, no fields are set and the caller receives null.
            if (view == null) {
                return view;
            }
            view.setPadding(dpToPx(5), 0, dpToPx(5), dpToPx(5));

            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);

            statusView = (TextView) view.findViewById(R.id.status);

            extraView = (TextView) view.findViewById(R.id.extra);
            extraView.setVisibility(View.GONE);

            titleView.setSingleLine(false);
            titleView.setText(R.string.update_title_downloading);
            titleView.setVisibility(View.VISIBLE);

            downloadPanel = (RelativeLayout) view.findViewById(R.id.downloader_panel);
            LinearLayout.LayoutParams downloadParams = (LinearLayout.LayoutParams) downloadPanel
                    .getLayoutParams();
            downloadParams.topMargin = dpToPx(5);
            downloadPanel.setLayoutParams(downloadParams);

            progressPanel = (RelativeLayout) view.findViewById(R.id.progress_panel);
            progressBar = new MarketProgressBar(MarketForceUpdateDialog.this);
            progressBar.setProgressBackgroundResource(R.drawable.progressbar_horizontal);
            progressBar.setProgressResource(R.drawable.progressbar_horizontal_green);
            progressBar.setProgressTextVisible(false);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPixelSize(R.dimen.progress_bar_height));
            progressPanel.addView(progressBar, params);

            doneLayout = (LinearLayout) view.findViewById(R.id.done_layout);
            sizeView = (TextView) view.findViewById(R.id.size);

            // 如果没安装，但是安装包已经下载好了。那么只显示安装选择。
            if (apkReady || silentDownloaded) {
                showDoneState();
                DownloadManager.getInstance(MarketForceUpdateDialog.this).installDownloaded(updateInfo, null);
            } else {
                showDownloadState();
            }

            return view;
        }

        public void showDoneState() {
            setStatusText("");

            // The done state replaces the progress subtitle with the update's full size and shows
            // only the positive install button.
            CharSequence statusText = FormatUtils.formatSize(updateInfo
                    .getAppSize());
            setSubtitle("");

            setProgress(0, false);
            downloadPanel.setVisibility(View.GONE);
            progressPanel.setVisibility(View.GONE);
            doneLayout.setVisibility(View.VISIBLE);
            sizeView.setText(statusText);

            setTitle(getString(R.string.update_title_downloaded));

            initResources().setPositiveButtonVisible(true);
            initResources().setNegativeButtonVisible(false);
        }

        public void showDownloadState() {
            setStatusText("");
            setSubtitle("");

            downloadPanel.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.VISIBLE);
            doneLayout.setVisibility(View.GONE);

            if (updateInfo != null) {
                DownloadInfo downloadInfo = DownloadManager.getInstance(MarketForceUpdateDialog.this)
                        .getDownloadInfo(updateInfo.getAppId());

                // Only a download in state 1 restores its current progress and starts the
                // once-a-second refresh; any other state starts the bar at 0. Example: a progress
                // fraction of 0.42 sets the bar to 42.
                if (downloadInfo != null
                        && downloadInfo.getDownloadState() == 1) {
                    float floatPer = DownloadManager.getInstance(MarketForceUpdateDialog.this).getDownloadProgress(
                            downloadInfo.getAid());
                    setProgress((int) (floatPer * 100), false);
                    updateProgress(downloadInfo);
                } else {
                    setProgress(0, false);
                }
            } else {
                setProgress(0, false);
            }

            setTitle(getString(R.string.update_title_downloading));

            initResources().setPositiveButtonVisible(false);
            initResources().setNegativeButtonVisible(true);
        }

        private void updateProgress(DownloadInfo info) {

            scheduleProgressUpdate(info);

            final String fileSizeText = FormatUtils.formatSize(info.getAppSize());

            StringBuilder builder = new StringBuilder();
            // Downloaded bytes are estimated as the progress fraction times the app size. Example:
            // 0.25 of a 40 MB package shows about 10 MB/40 MB, in whatever format FormatUtils
            // produces.
            builder.append(FormatUtils.formatProgressSize((int) (DownloadManager
                    .getInstance(MarketForceUpdateDialog.this).getDownloadProgress(info.getAid())
                    * info.getAppSize()), true))
                    .append("/").append(fileSizeText);

            setSubtitle(builder.toString());
        }

        public void setProgress(int progress, boolean animate) {
            if (progressBar != null) {

                // Moving the bar backwards never animates. Moving it forward animates only if the
                // caller asks.
                if (progress < progressBar.getProgress()) {
                    animate = false;
                }

                progressBar.setScaledProgress(progress, animate);
            }
        }

        public void setSubtitle(CharSequence subtitle) {
            if (subtitleView != null) {
                subtitleView.setText(subtitle);
                // An empty subtitle hides the view so it takes no space; any other text makes it
                // visible.
                if ("".equals(subtitle)) {
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setStatusText(CharSequence status) {
            if (statusView != null) {
                statusView.setText(status);
            }
        }

        public void setTitle(CharSequence title) {
            if (titleView != null) {
                titleView.setText(title);
                if ("".equals(title)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Re-posts itself every second while the download stays in state 1 and the activity is not
         * finishing. Once the state changes, it stops speed tracking on the info and the chain
         * ends. Each run reads the state from the same DownloadInfo object it was given.
         */
        private void scheduleProgressUpdate(final DownloadInfo info) {

            if (info == null) {
                return;
            }

            MarketForceUpdateDialog.this.postDelayed2(new Runnable() {

                @Override
                public void run() {
                    if (info.getDownloadState() == 1
                            && MarketForceUpdateDialog.this != null && !isFinishing()) {
                        String downloadSpeed = info.getSpeed();
                        statusView.setText(downloadSpeed);
                        setProgress((int) (DownloadManager.getInstance(MarketForceUpdateDialog.this)
                                .getDownloadProgress(info.getAid()) * 100), false);
                        scheduleProgressUpdate(info);
                    } else {
                        info.stopSpeedTracking();
                    }

                }
            }, 1000);
        }

        @Override
        public void onDownloadStateChanged(long[] ids, final int state, int total) {
            // Only the first id in the array is compared with the update's app id.
            if (updateInfo != null && ids.length > 0 && ids[0] == updateInfo.getAppId()) {
                MarketForceUpdateDialog.this.post2(new Runnable() {

                    @Override
                    public void run() {
                        // State 5 ends in the done state through onCancel, and states 3 or 4 clear
                        // the status text through onInstall. Any other state changes nothing here.
                        if (state == 5) {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        } else if (state == 4
                                || state == 3) {
                            if (listener != null) {
                                listener.onInstall();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadDeleted(long[] ids) {
            // When the update's download is deleted, the view returns to the progress state and
            // the download is requested again.
            if (updateInfo != null && ids.length > 0 && ids[0] == updateInfo.getAppId()) {
                MarketForceUpdateDialog.this.post2(new Runnable() {

                    @Override
                    public void run() {

                        // Calls through the outer updateView field rather than through this
                        // instance.
                        updateView.showDownloadState();
                        updateView.startDownload();
                    }
                });
            }
        }

        @Override
        public void onDownloadProgressed(final long id, long max, long progress) {
            // Progress events read the DownloadInfo again on the UI thread, then update the
            // subtitle and schedule another refresh.
            if (updateInfo != null && id == updateInfo.getAppId()) {
                MarketForceUpdateDialog.this.post2(new Runnable() {

                    @Override
                    public void run() {
                        DownloadInfo info = DownloadManager.getInstance(MarketForceUpdateDialog.this)
                                .getDownloadInfo(id);

                        if (info != null) {
                            updateProgress(info);
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadCreated(DownloadInfo info) {

        }
    }

}
