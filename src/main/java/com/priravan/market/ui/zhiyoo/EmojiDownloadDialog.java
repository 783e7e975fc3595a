/*
 * Shows a dialog that offers to download the emoji theme held by AppManager, drives that download
 * through DownloadManager, and closes once EmojiManager reports the emoji loaded. onCreate either
 * registers the dialog as a download observer and builds it through setupDialog and
 * createContentView, or finishes at once when no theme is available. The positive button starts,
 * resumes or retries the download depending on its stored state, and the observer callbacks then
 * update the status text, progress bar and button label. Closing by the close button, an outside
 * touch or exitToParent pauses the download, and finish and onDestroy drop the listeners.
 */
package com.priravan.market.ui.zhiyoo;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.ThemeInfo;
import com.priravan.market.ui.DialogActivity;
import com.priravan.market.ui.widget.MarketProgressBar;

import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.ui.widget.zhiyoo.EmojiManager;
import unnamed.FileUtil;
import unnamed.FormatUtils;
import unnamed.Logger;

public class EmojiDownloadDialog extends DialogActivity implements EmojiManager.OnEmojiLoadListener, DownloadManager.DownloadObserver {

    /**
     * Set once in onCreate; its getAid() is the key for every DownloadManager, DataPref and
     * TableDownload lookup below, so nothing past onCreate's null check may run without it.
     */
    private ThemeInfo themeInfo;

    private TextView statusText; // 状态栏

    private MarketProgressBar progressBar; // 进度条

    /**
     * Starts invisible; the progress bar inside it only shows once a state callback or a running
     * download makes this container visible.
     */
    private RelativeLayout progressContainer; // 容器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null theme ends the dialog below; nothing else here copes with a missing theme.
        themeInfo = AppManager.getInstance(getApplicationContext()).getEmojiTheme();
        if (themeInfo != null) {
            DownloadManager.getInstance(this).registerDownloadObserver(this);
            setupDialog(themeInfo);
        } else {
            // On this path the dialog never registered as an observer or added the emoji listener,
            // yet onDestroy still calls both removal methods.
            AppManager.getInstance(this).refreshEmojiTheme();
            showToast("没有获取到表情资源，请检查网络是否正常！", Toast.LENGTH_LONG);
            Logger.info("没有获取到表情资源，请检查网络是否正常！");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        DownloadManager.getInstance(this).unregisterDownloadObserver(this);
        EmojiManager.getInstance(this).removeOnEmojiLoadListener(this);
    }

    private void setupDialog(ThemeInfo theme) {
        // Removed again in finish() and onDestroy(), so every way out of the dialog drops this listener.
        EmojiManager.getInstance(this).addOnEmojiLoadListener(this);
        // A stored record already in state 5 makes the dialog finish; finish() does not leave this
        // method, so the rest of the setup still runs.
        DownloadInfo downloadInfo = DownloadManager.getInstance(this).getDownloadInfo(theme.getAid());
        if (downloadInfo != null && downloadInfo.getDownloadState() == 5) {
            finish();
        }

        if (downloadInfo != null && !FileUtil.isEmpty(downloadInfo.getDownloadUrl())) {
            // The value from getAid() is the key for both the record count and the cancel
            // below.
            long emojiId = downloadInfo.getAid();
            // remove returns the number of rows it removed; with 0 the deleteDownload call below
            // is skipped and the download stays known to DownloadManager.
            int firedRecordCount = TableDownload.getInstance(this).remove("aid", emojiId);
            if (firedRecordCount > 0) {
                // 数据库中仍有该记录时取消这个下载
                DownloadManager.getInstance(this).deleteDownload(downloadInfo.getAid(), true);
            }
        }
        getTitleBar().setTitle(R.string.dialog_title_insert_emoji);
        getTitleBar().setLogoVisible(true);
        getTitleBar().setContentView(createContentView());
        getTitleBar().setBtnCloseVisible(true);
        // 不显示取消
        getTitleBar().setNegativeButtonVisible(false);
        // 不显示中立按钮
        getTitleBar().setNeutralButtonVisible(false);
        // 显示确认
        getTitleBar().setPositiveButtonVisible(true);
        // The OK label is built from the theme's size passed through FormatUtils.formatSize.
        getTitleBar().setPositiveButtonText(getThemeString(R.string.dialog_button_ok, new Object[] { FormatUtils.formatSize(themeInfo.getSize()) }));
        getTitleBar().setPositiveButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This only has a visible effect once progressContainer is visible;
                // createContentView leaves it invisible unless the download is already in state 1.
                progressBar.setVisibility(View.VISIBLE);
                DownloadManager downloadManager = DownloadManager.getInstance(EmojiDownloadDialog.this);
                // null means DownloadManager knows no download for this aid, so a fresh one is
                // started; 3 resumes, 1 is left running, and 4 switches the label to continue and
                // retries.
                Integer state = downloadManager.getDownloadState(themeInfo.getAid());
                if (state == null) {
                    progressBar.setProgressResource(R.drawable.progressbar_animation);
                    statusText.setText(R.string.emoji_progress_downloading);
                    downloadManager.checkAndDownload(EmojiDownloadDialog.this, themeInfo);
                } else if (state.intValue() == 3) {
                    progressBar.setProgressResource(R.drawable.progressbar_animation);
                    statusText.setText(R.string.emoji_progress_downloading);
                    downloadManager.checkAndResumeDownload(EmojiDownloadDialog.this, themeInfo.getAid());
                } else if (state.intValue() == 1) {

                } else if (state.intValue() == 4) {
                    statusText.setText(R.string.pause_download_info);
                    getTitleBar().setPositiveButtonText(getThemeString(R.string.continue_download));
                    downloadManager.checkAndRetryDownload(EmojiDownloadDialog.this, themeInfo.getAid());
                }
            }
        });
        getTitleBar().setCloseButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The download is paused before the dialog closes, the same as on an outside touch
                // and in exitToParent.
                DownloadManager.getInstance(EmojiDownloadDialog.this).pauseDownload(themeInfo.getAid());
                finish();
            }
        });

        getWindow().setLayout(getDimenPixelSize(R.dimen.dialog_download_size_width), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only an ACTION_DOWN outside the title bar, and only while isAnimationEnabled() is
            // true, closes the dialog; any other touch goes to the superclass.
            if (isAnimationEnabled() && !isTouchInside(event, getTitleBar())) {

                DownloadManager.getInstance(this).pauseDownload(themeInfo.getAid());

                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean exitToParent() {

        DownloadManager.getInstance(this).pauseDownload(themeInfo.getAid());

        return super.exitToParent();
    }

    /**
     * Tests whether the raw screen point of the event falls inside the view's hit rectangle; a
     * null view counts as outside.
     */
    private boolean isTouchInside(MotionEvent event, View view) {
        if (view != null) {
            Rect rect = new Rect();
            view.getHitRect(rect);
            int[] viewLocation = new int[2];
            view.getLocationOnScreen(viewLocation);
            // getHitRect is in parent coordinates, so the raw point is shifted into view-local
            // terms and then by rect.left/top; e.g. view on screen at x=100, rect.left=20,
            // rawX=150 gives 150-100+20=70, inside when the rect spans 20 to 20+width with width
            // over 50.
            return rect.contains((int) event.getRawX() - viewLocation[0] + rect.left, (int) event.getRawY() - viewLocation[1] + rect.top);
        }

        return false;
    }

    /**
     * 设置主视图
     */
    private View createContentView() {
        // Fills the statusText and progressContainer fields as a side effect; the button and
        // observer code dereferences them, so this must run during setupDialog.
        View contentView = inflateView(R.layout.dialog_body_download);
        statusText = (TextView) contentView.findViewById(R.id.download_status);
        progressContainer = (RelativeLayout) contentView.findViewById(R.id.progress_container);
        // 添加进度条
        progressBar = new MarketProgressBar(this);
        progressBar.setProgressBackgroundResource(R.drawable.progressbar_bg);
        progressBar.setProgress(0);
        progressBar.setInitialProgress(0);
        progressBar.setProgressResource(R.drawable.progressbar_animation);
        progressBar.setProgressTextVisible(false);
        progressBar.setInitialProgressResource(R.drawable.progressbar_bg_null);
        progressBar.setProgressTextColor(getThemeColor(R.color.discover_subtitle));
        // The bar fills the container's width, is 2dp high and sits 10dp below the container's
        // top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(2.0F));
        params.topMargin = dpToPx(10.0F);
        progressContainer.addView(progressBar, params);
        progressContainer.setVisibility(View.INVISIBLE);
        Integer state = DownloadManager.getInstance(this).getDownloadState(themeInfo.getAid());

        // Only a download already in state 1 shows the progress area and the downloading text when
        // the dialog opens; every other state, including none, shows the download prompt.
        if (state != null && state.intValue() == 1) {
            progressContainer.setVisibility(View.VISIBLE);
            statusText.setText(R.string.emoji_progress_downloading);
        } else {
            progressContainer.setVisibility(View.INVISIBLE);
            statusText.setText(R.string.app_download_alert_msg);
        }
        return contentView;
    }

    @Override
    public void onDownloadDeleted(long[] downloadIds) {
    }

    @Override
    public void onDownloadCreated(DownloadInfo downloadInfo) {
        // The created record itself is not looked at; only the DataPref suspended flag for this
        // aid decides whether the paused text appears.
        if (DataPref.getInstance(this).isSuspendedDownload(themeInfo.getAid())) {
            post2(new Runnable() {

                @Override
                public void run() {
                    progressContainer.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.pause_download);
                }
            });
        }
    }

    @Override
    public void onDownloadStateChanged(long[] downloadIds, int state, int errorCode) {
        // Each state is acted on only when the stored record's getDownloadState() matches it. In
        // state 5, the emoji manager is refreshed and a loading message is shown.
        if (state == 5) {
            // The record is read again by aid rather than trusting the ids passed in, so an event
            // for another download only acts if this one's stored state also matches.
            DownloadInfo downloadInfo = DownloadManager.getInstance(this).getDownloadInfo(themeInfo.getAid());
            if (downloadInfo != null && downloadInfo.getDownloadState() == 5) {
                // After the check the dialog shows a loading message and stays open;
                // EmojiLoadFinish is the callback that closes it.
                EmojiManager.getInstance(this).checkEmojiExist(false, false);
                post2(new Runnable() {

                    @Override
                    public void run() {
                        progressContainer.setVisibility(View.VISIBLE);
                        progressBar.setProgressResource(R.drawable.progressbar_animation);
                        statusText.setText("正在加载表情资源");
                    }
                });
            }
        } else if (state == 4) {
            DownloadInfo downloadInfo = DownloadManager.getInstance(this).getDownloadInfo(themeInfo.getAid());
            if (downloadInfo != null && downloadInfo.getDownloadState() == 4) {
                post2(new Runnable() {

                    @Override
                    public void run() {
                        progressContainer.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.pause_download_info);
                        // State 4 swaps in the warning drawable; the positive button's state-4
                        // branch then retries the download.
                        progressBar.setProgressResource(R.drawable.progressbar_animation_warn);
                        getTitleBar().setPositiveButtonText(getThemeString(R.string.continue_download));
                    }
                });
            }
        } else if (state == 1) {
            DownloadInfo downloadInfo = DownloadManager.getInstance(this).getDownloadInfo(themeInfo.getAid());
            if (downloadInfo != null && downloadInfo.getDownloadState() == 1) {
                post2(new Runnable() {

                    @Override
                    public void run() {
                        progressContainer.setVisibility(View.VISIBLE);
                        progressBar.setProgressResource(R.drawable.progressbar_animation);
                        statusText.setText(R.string.emoji_progress_downloading);
                    }
                });
            }
        } else if (state == 3) {
            // State 3 consults the DataPref suspended flag, as onDownloadCreated does, and does
            // not read the stored record.
            if (DataPref.getInstance(this).isSuspendedDownload(themeInfo.getAid())) {
                post2(new Runnable() {

                    @Override
                    public void run() {
                        progressContainer.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.pause_download);
                    }
                });
            }
        }
    }

    @Override
    public void onDownloadProgressed(final long id, long current, long total) {
        // Progress for any other download id is ignored.
        if (id == themeInfo.getAid()) {

            post2(new Runnable() {

                @Override
                public void run() {
                    DownloadManager downloadManager = DownloadManager.getInstance(EmojiDownloadDialog.this);
                    DownloadInfo downloadInfo = downloadManager.getDownloadInfo(id);
                    if (downloadInfo != null) {
                        float progress = downloadManager.getDownloadProgress(downloadInfo.getAid());
                        // The fraction is scaled and truncated, e.g. 0.437 becomes 43.
                        updateProgress((int) (progress * 100), false);
                    }
                }
            });
        }
    }

    /**
     * Moves the bar with animation only when the new value is not below the current one; a lower
     * value jumps without animation. Nothing happens before createContentView has built
     * progressBar.
     */
    public void updateProgress(int progress, boolean useAnim) {
        if (progressBar != null) {
            if (progress >= progressBar.getProgress()) {
                progressBar.setScaledProgress(progress, useAnim);
            } else {
                progressBar.setScaledProgress(progress, false);
            }
            // The button label reads the progress as a percentage, e.g. 43 gives 下载中43%.
            final StringBuilder text = new StringBuilder("下载中").append(progress).append("%");
            post2(new Runnable() {

                @Override
                public void run() {
                    getTitleBar().setPositiveButtonText(text.toString());
                }
            });

        }
    }

    @Override
    public void EmojiLoadFinish() {
        // Called when EmojiManager reports the emoji loaded, which follows the state-5 check
        // above.
        finish();
    }

    @Override
    public void finish() {
        // Doing this in finish() covers every finish, including the early finish in onCreate.
        EmojiManager.getInstance(this).removeOnEmojiLoadListener(this);
        // The superclass finish runs after the listener is removed.
        super.finish();
    }

    @Override
    public void EmojiDownload() {
    }

}
