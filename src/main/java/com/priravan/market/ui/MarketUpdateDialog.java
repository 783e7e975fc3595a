/*
 * Shows an activity-based dialog that offers an update of the market app itself. It takes the
 * offer from AppManager, or fetches it in the background behind a loading dialog when none is
 * cached. Once the offer is known, applyUpdateInfo first reconciles any existing download record
 * through checkSilentDownload, then builds the content with createContentView and wires the
 * update/install, cancel and close buttons. The flags silentDownloaded and downloaded are shared
 * state: the intent, checkSilentDownload and the download observer callbacks set or clear them,
 * and both the button label and onPositiveClick branch on them. Forced offers differ throughout:
 * cancel, close and a quick double back press call exitAppWithCleanup, outside taps do not close
 * the dialog, and launching hands off to MarketForceUpdateDialog. The activity registers as a
 * download observer in onCreate and unregisters in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.ui.widget.RichTxtView;

import com.priravan.market.async.CommonTaskExecutor;
import unnamed.DeviceUtils;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.ExtraInfo;
import unnamed.EventLogger;
import unnamed.FileUtil;
import unnamed.FormatUtils;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.NetworkMonitor;
import com.priravan.market.control.PushManager;
import com.priravan.market.control.SilentDownloadManager;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import com.priravan.market.async.AsyncCallback;
import unnamed.TaskExecutor2;
import unnamed.TextHolder;
import com.priravan.market.persist.DataPref;
import unnamed.AppPrefs2;

public class MarketUpdateDialog extends DialogActivity implements DownloadManager.DownloadObserver {
    /**
     * Starts from the intent extra, is set by onDownloadStateChanged when a matching auto download
     * finishes, and is cleared by checkSilentDownload and onDownloadDeleted.
     */
    private boolean silentDownloaded = false;
    /**
     * Set only by checkSilentDownload, when a finished record with the offered version code
     * exists.
     */
    private boolean downloaded = false;
    private MarketUpdateInfo updateInfo;
    /**
     * Time of the last back press that showed the "press again" toast. Starting at 0 makes the
     * first press always fall in the toast branch of exitToParent.
     */
    private long lastBackPressTime = 0L;
    /**
     * Consulted only on phones by onTouchEvent; tablets use the platform's setFinishOnTouchOutside
     * instead.
     */
    private boolean finishOnOutsideTouch = false;
    private String pushInfo;
    /**
     * When true, the user opened the check from settings, so the cancel button is never offered
     * regardless of how often the dialog was shown.
     */
    private boolean checkSetting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DownloadManager mgr = DownloadManager.getInstance(this);
        // Paired with the unregister call in onDestroy, so the callbacks below can refresh the
        // dialog while it is open.
        mgr.registerDownloadObserver(this);
        this.silentDownloaded = this.getIntent().getBooleanExtra("EXTRA_SILENT_DOWNLOADED", false);
        this.checkSetting = this.getIntent().getBooleanExtra("EXTRA_CHECK_SETTING", false);
        final AppManager appManager = AppManager.getInstance(this.getApplicationContext());
        this.updateInfo = appManager.getUpdateInfo();
        if(this.updateInfo != null) {
            // Cached offer: the UI is built synchronously here.
            this.applyUpdateInfo(this.updateInfo);
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            // No cached offer: refresh runs off the UI thread, and the dialog stays behind a
            // loading indicator until the callback below.
            TaskExecutor2.executeWithCallback(new Runnable() {
                @Override
                public void run() {
                    appManager.refreshUpdateInfo(false);
                }
            }, new AsyncCallback() {
                @Override
                public void onDoneInBackground() {
                    final MarketUpdateInfo tmp = appManager.getUpdateInfo();
                    if(tmp != null) {
                        // The field must be set before applyUpdateInfo runs, because
                        // checkSilentDownload and createContentView read this.updateInfo, not the
                        // parameter.
                        MarketUpdateDialog.this.updateInfo = tmp;
                        // The view work is posted back with post2, since this callback runs in the
                        // background.
                        MarketUpdateDialog.this.post2(new Runnable() {
                            @Override
                            public void run() {
                                MarketUpdateDialog.this.applyUpdateInfo(tmp);
                            }
                        });
                    } else {
                        // Refresh produced nothing, so the dialog closes and shows a toast instead
                        // of an empty dialog.
                        MarketUpdateDialog.this.finish();
                        Logger.logWarning("Did not find the market update data!");
                        MarketUpdateDialog.this.showToast(2131558606, Toast.LENGTH_LONG);
                    }

                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                }
            });
        }

        // Runs only if updateInfo is already set at this point, which is the cached path; on the
        // async path the field is assigned later in the background callback. Forced offers never
        // touch this stored value.
        if(this.updateInfo != null && !this.updateInfo.isForced()) {
            DataPref.getInstance(this).setMarketUpdateTime(this.updateInfo.getAppVersionCode());
        }

        this.pushInfo = this.getIntent().getStringExtra("EXTRA_PUSH_INFO");
        // Dialogs opened from a push carry push info; a receipt is posted along with the current
        // stats path, and the same string is forwarded later through launchUpdate.
        if(this.pushInfo != null) {
            StatsReporter.record(196613L);
            String path = StatsReporter.getPath();
            PushManager.getInstance(this).postReceipt(this.pushInfo, path);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records a different closing code for forced and optional offers; nothing is recorded if
        // the offer never loaded.
        if(this.updateInfo != null) {
            if(this.updateInfo.isForced()) {
                StatsReporter.recordWithFlag(15794176L, true);
            } else {
                StatsReporter.recordWithFlag(15728640L, true);
            }
        }

        StatsReporter.flush();
        StatsReporter.reset();
        DownloadManager.getInstance(this).unregisterDownloadObserver(this);
        // Stats are flushed and reset, the observer is detached and AppManager is released, all
        // after the superclass teardown.
        AppManager.getInstance(this).release();
    }

    /**
     * Called only once updateInfo is non-null, from onCreate directly or from the posted runnable.
     */
    private void applyUpdateInfo(final MarketUpdateInfo info) {
        // Forced and optional offers log different events and stats codes and set opposite
        // outside-touch behaviour. The click codes in onPositiveClick are one above these display
        // codes, for example 15728640 here and 15728641 on click.
        if(info.isForced()) {
            EventLogger.getInstance(this).logEvent("MARKET_UPDATE_FORCE", 1);
            StatsReporter.record(15794176L);
            if(DeviceUtils.isTablet()) {
                this.setFinishOnTouchOutside(false);
            } else {
                this.finishOnOutsideTouch = false;
            }
        } else {
            EventLogger.getInstance(this).logEvent("MARKET_UPDATE", 1);
            StatsReporter.record(15728640L);
            if(DeviceUtils.isTablet()) {
                this.setFinishOnTouchOutside(true);
            } else {
                this.finishOnOutsideTouch = true;
            }
        }

        // Must run before the positive button text is chosen below, because it may clear
        // silentDownloaded and downloaded and so switch the label from install back to update.
        checkSilentDownload(true);
        this.initResources().setTitle(R.string.find_update);
        this.initResources().setContentView(this.createContentView());
        Logger.logInfo("---------getMarketUpdateTime-----------" + DataPref.getInstance(this).getMarketUpdateTime(info.getAppVersionCode()));
        // 已显示两次及以上且非用户手动检查时，显示取消按钮
        if(DataPref.getInstance(this).getMarketUpdateTime(info.getAppVersionCode()) >= 2
                && !checkSetting){
            // Label is install when either flag survived checkSilentDownload, otherwise update.
            this.initResources().setPositiveButtonText(!this.silentDownloaded && !this.downloaded?R.string.update:R.string.install);

            this.initResources().setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketUpdateDialog.this.onPositiveClick();
                }
            });
            this.initResources().setNegativeButtonText(R.string.cancel);
            this.initResources().setNegativeButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(info.isForced()) {
                        MarketUpdateDialog.this.exitAppWithCleanup(true);
                    } else {
                        // Skipping stores this version code, then informs the user that the offer
                        // will show again later and closes.
                        AppPrefs2.getInstance(MarketUpdateDialog.this.getApplicationContext()).setSkippedVersion(info.getAppVersionCode());
                        MarketUpdateDialog.this.showToast(MarketUpdateDialog.this.getString(R.string.next_show_update_info), Toast.LENGTH_SHORT);
                        MarketUpdateDialog.this.finish();
                    }
                }
            });
        }else{
            this.initResources().setPositiveButtonText(!this.silentDownloaded && !this.downloaded ?R.string.update : R.string.install);
            this.initResources().setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketUpdateDialog.this.onPositiveClick();
                }
            });
            // Without a negative button, an optional offer can still be dismissed by the close
            // button, back or an outside tap.
            this.initResources().setNegativeButtonVisible(false);
        }

        this.initResources().setBtnCloseVisible(true);
        this.initResources().setCloseButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info.isForced()) {
                    MarketUpdateDialog.this.exitAppWithCleanup(true);
                } else {
                    MarketUpdateDialog.this.finish();
                }
            }
        });
        // Fixed dialog width from resources; -2 is LayoutParams.WRAP_CONTENT for the height.
        this.getWindow().setLayout(this.getDimenPixelSize(R.dimen.dialog_width), -2);
    }

    /**
     * The auto flag allows a background re-download; the only call shown passes true.
     */
    private void checkSilentDownload(boolean auto) {
        DownloadManager mgr = DownloadManager.getInstance(this);
        DownloadInfo info = mgr.getDownloadInfo(this.updateInfo.getAppId());
        // A download record counts as a finished copy of this update only when its download state is
        // 5 and its version number matches the offered one. An older finished package leaves
        // downloaded false.
        if(info != null && info.getDownloadState() == 5 && info.getAppVersionCode() == this.updateInfo.getAppVersionCode()) {
            this.downloaded = true;
        }

        // A flagged download whose record still has a non-blank URL is thrown away: both flags
        // reset, the row keyed by "aid" is removed, and the download manager entry is deleted only
        // if a row was actually removed.
        if((this.downloaded || this.silentDownloaded) && info != null && !FileUtil.isBlank(info.getDownloadUrl())) {
            this.silentDownloaded = false;
            this.downloaded = false;
            TableDownload dao = TableDownload.getInstance(this);
            int rows = dao.remove("aid", Long.valueOf(info.getAid()));
            if(rows > 0) {
                mgr.deleteDownload(info.getAid(), true);
            }

            Logger.logDebug("== download updateInfo.isWifiSilentDownload():" + this.updateInfo.isSilent() + " isWifiAvailable():" + NetworkMonitor.getInstance(this).isWifiConnected() + " rows:" + rows);
            // Re-requests a silent background download only for offers marked silent and only
            // while Wi-Fi is connected; the offer is marked selected and tagged with an analysis
            // path first.
            if(auto && this.updateInfo.isSilent() && NetworkMonitor.getInstance(this).isWifiConnected()) {
                CommonTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MarketUpdateDialog.this.updateInfo.setSelected(true);
                        MarketUpdateDialog.this.updateInfo.setAnalysisPath("131076");
                        SilentDownloadManager.getInstance(MarketUpdateDialog.this).checkAndDownload(MarketUpdateDialog.this.updateInfo, true);
                    }
                });
            }

        }
    }

    /**
     * Chooses between starting a download, installing a finished package, or handing off to the
     * forced flow, based on the two flags and the offer type.
     */
    private void onPositiveClick() {
        if(!this.updateInfo.isForced()) {
            StatsReporter.record(15728641L);
        } else {
            StatsReporter.record(15794177L);
        }

        Logger.logDebug("==== isSilentDownloaded:" + this.silentDownloaded + " isDownloaded:" + this.downloaded);
        boolean needLaunch = false;
        // Nothing downloaded yet, so both forced and optional offers go through launchUpdate.
        if(!this.silentDownloaded && !this.downloaded) {
            this.launchUpdate();
        } else if(!this.updateInfo.isForced()) {
            DownloadInfo info = DownloadManager.getInstance(this).getDownloadInfo(this.updateInfo.getAppId());
            // The record is read again because it may have changed since the dialog was built:
            // with no record, or one whose URL is not blank, the update is launched; otherwise the
            // existing package is installed and the dialog closes.
            needLaunch = info == null || !FileUtil.isBlank(info.getDownloadUrl());
            if(needLaunch) {
                this.launchUpdate();
            }

            if(!needLaunch) {
                DownloadManager.getInstance(this).installDownloaded(this.updateInfo, null);
                EventLogger.getInstance(this).logEvent("MARKET_UPDATE", 3);
                this.finish();
            }
        } else {
            // Forced offers with a package try to install it and pass a Runnable that
            // DownloadManager may run, which deletes the stored download and falls back to
            // launchUpdate. The dialog is not finished here.
            DownloadManager.getInstance(this).installDownloaded(this.updateInfo, new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance(MarketUpdateDialog.this).deleteDownload(MarketUpdateDialog.this.updateInfo.getAppId());
                    MarketUpdateDialog.this.launchUpdate();
                }
            });
            EventLogger.getInstance(this).logEvent("MARKET_UPDATE_FORCE", 3);
        }

    }

    private void launchUpdate() {
        // Forced offers open MarketForceUpdateDialog in a new task, passing the silent flag and
        // push info, and this dialog closes at once.
        if(this.updateInfo.isForced()) {
            EventLogger.getInstance(this).logEvent("MARKET_UPDATE_FORCE", 2);
            Intent text1 = new Intent(this, MarketForceUpdateDialog.class);
            text1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            text1.putExtra("EXTRA_SILENT_DOWNLOADED", this.silentDownloaded);
            text1.putExtra("EXTRA_PUSH_INFO", this.pushInfo);
            this.startActivity(text1);
            this.finish();
        } else {
            EventLogger.getInstance(this).logEvent("MARKET_UPDATE", 2);
            ExtraInfo text = new ExtraInfo();
            text.setPushInfo(this.pushInfo);
            // Optional offers start the download through DownloadManager with the push info in
            // ExtraInfo. The dialog closes only when the checked id equals the offered app id, so
            // a check for a different id leaves it open.
            DownloadManager.getInstance(this).checkAndDownload(this, this.updateInfo, new DownloadManager.DownloadCheckListener() {
                @Override
                public void onChecked(long sessionId) {
                    if(sessionId == MarketUpdateDialog.this.updateInfo.getAppId() && !MarketUpdateDialog.this.updateInfo.isForced()) {
                        MarketUpdateDialog.this.finish();
                    }

                }
            }, text, false, false, null, true);
        }
    }

    /**
     * Builds the body as a vertical stack: a 25dp row with the intro text on the left, then the
     * size label and size value on the right, then an optional changelog and the description. It
     * is rebuilt whenever the download state changes, so it reads the current flags every time.
     */
    private View createContentView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout updateLayout = new RelativeLayout(this);
        updateLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView updateText = new TextView(this);
        updateText.setText(this.getThemeString(R.string.update_intro, new Object[]{this.updateInfo.getAppVersionName()}));
        updateText.setTextColor(this.getThemeColor(R.color.app_list_text));
        updateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getDimenPixelSize(R.dimen.dialog_small_font_size));
        RelativeLayout.LayoutParams updateTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        updateTextLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        updateLayout.addView(updateText, updateTextLp);
        CharSequence info;
        // Delta offers show a range built from the full and delta sizes; otherwise only the full
        // app size is formatted.
        if(this.updateInfo.isDeltaMode()) {
            info = FormatUtils.formatSizeRange(this, this.updateInfo.getAppSize(), this.updateInfo.getDeltaSize(), this.getThemeColor(R.color.app_list_info), false);
        } else {
            info = FormatUtils.formatSize(this.updateInfo.getAppSize());
        }

        RichTxtView sizeText = new RichTxtView(this);
        // The fixed id is needed so the size label below can be placed with LEFT_OF this view.
        sizeText.setId(1);
        sizeText.setRichTextSize(this.getDimenPixelSize(R.dimen.dialog_small_font_size));
        // Precedence: a silent download shows the labelled full size, then delta offers show the
        // range, and only plain offers use text mode with the plain text colour.
        if(this.silentDownloaded) {
            sizeText.setRichTextColor(this.getThemeColor(R.color.app_list_info));
            sizeText.setMode(RichTxtView.modeBitmap);
            sizeText.setRichText(FormatUtils.formatSizeWithLabel(this, this.updateInfo.getAppSize(), this.getThemeColor(R.color.app_list_info), false).toString().trim());
        } else if(this.updateInfo.isDeltaMode()) {
            sizeText.setRichTextColor(this.getThemeColor(R.color.app_list_info));
            sizeText.setMode(RichTxtView.modeBitmap);
            sizeText.setRichText(info.toString());
        } else {
            sizeText.setRichTextColor(this.getThemeColor(R.color.app_list_text));
            sizeText.setMode(RichTxtView.modeText);
            sizeText.setRichText(info.toString());
        }

        RelativeLayout.LayoutParams sizeTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sizeTextLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        updateLayout.addView(sizeText, sizeTextLp);
        TextView totalSizeText = new TextView(this);
        // The size argument is an empty string, so this view shows only the label text; the value
        // itself is in sizeText to its right.
        totalSizeText.setText(this.getThemeString(R.string.update_size_info, new Object[]{""}));
        totalSizeText.setTextColor(this.getThemeColor(R.color.app_list_text));
        totalSizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getDimenPixelSize(R.dimen.dialog_small_font_size));
        RelativeLayout.LayoutParams totalSizeTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        totalSizeTextLp.addRule(RelativeLayout.LEFT_OF, sizeText.getId());
        updateLayout.addView(totalSizeText, totalSizeTextLp);
        layout.addView(updateLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.dpToPx(25.0F)));
        TextView descTitleText;
        // The changelog is added only for forced offers and only when it is non-empty; the
        // description view below is always added.
        if(this.updateInfo.isForced() && !StringUtils.isEmpty(this.updateInfo.getChangelog())) {
            descTitleText = new TextView(this);
            descTitleText.setText(this.updateInfo.getChangelog());
            descTitleText.setPadding(0, this.dpToPx(5.0F), 0, this.dpToPx(5.0F));
            descTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getDimenPixelSize(R.dimen.dialog_small_font_size));
            descTitleText.setTextColor(this.getThemeColor(R.color.app_list_text));
            layout.addView(descTitleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        descTitleText = new TextView(this);
        descTitleText.setText(this.updateInfo.getDescription());
        descTitleText.setPadding(0, this.dpToPx(5.0F), 0, 0);
        descTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getDimenPixelSize(R.dimen.dialog_small_font_size));
        descTitleText.setTextColor(this.getThemeColor(R.color.app_list_text));
        layout.addView(descTitleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void onDownloadProgressed(long id, long totalSize, long downloadedSize) {
    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {
    }

    /**
     * Reacts only to category 5 events and ignores the ids passed in, re-reading the record for
     * the offered app instead. The record must be finished (state 5), match the offered version
     * code and be an auto download.
     */
    @Override
    public void onDownloadStateChanged(long[] ids, int categoryId, int state) {
        if(categoryId == 5 && this.updateInfo != null) {
            DownloadManager mgr = DownloadManager.getInstance(this);
            DownloadInfo info = mgr.getDownloadInfo(this.updateInfo.getAppId());
            if(info != null && info.getDownloadState() == 5 && info.getAppVersionCode() == this.updateInfo.getAppVersionCode() && info.isAuto()) {
                this.silentDownloaded = true;
                // Content and button label are rebuilt on the UI thread via post2; the negative
                // button setup made in applyUpdateInfo is left unchanged.
                this.post2(new Runnable() {
                    @Override
                    public void run() {
                        MarketUpdateDialog.this.initResources().setContentView(MarketUpdateDialog.this.createContentView());
                        MarketUpdateDialog.this.initResources().setPositiveButtonText(R.string.install);
                    }
                });
            }
        }

    }

    @Override
    public void onDownloadDeleted(long[] sessionId) {
        // Only the first entry of the id array is compared with the offered app id; on a match
        // both flags reset and the dialog reverts to the update state.
        if(sessionId != null && this.updateInfo != null && sessionId[0] == this.updateInfo.getAppId()) {
            this.silentDownloaded = false;
            this.downloaded = false;
            this.post2(new Runnable() {
                @Override
                public void run() {
                    MarketUpdateDialog.this.initResources().setContentView(MarketUpdateDialog.this.createContentView());
                    MarketUpdateDialog.this.initResources().setPositiveButtonText(R.string.update);
                }
            });
        }
    }

    @Override
    public boolean isAnimationEnabled() {
        return false;
    }

    // 强制升级时，3秒内连续按两次返回键才退出
    @Override
    protected boolean exitToParent() {
        // Forced offers need two back presses within 3 seconds. For example, a press at 10000 ms
        // shows the toast, and a press at 11500 ms gives a difference of 1500 and exits. A
        // difference of exactly 3000, or one that is zero or negative, matches neither branch and
        // falls through to the superclass.
        if(this.updateInfo != null) {
            if(this.updateInfo.isForced()) {
                long cur = System.currentTimeMillis();
                long dif = cur - this.lastBackPressTime;
                if(dif > 3000L) {
                    this.showToast(this.getString(R.string.press_again_quit), Toast.LENGTH_SHORT);
                    this.lastBackPressTime = System.currentTimeMillis();
                    return true;
                }

                if(dif > 0L && dif < 3000L) {
                    this.exitAppWithCleanup(true);
                    return true;
                }
            }
        }

        // Optional offers, or no offer loaded yet, use the default back behaviour.
        return super.exitToParent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside taps close the dialog only on phones for optional
        // updates; tablets rely on setFinishOnTouchOutside instead.
        if(event.getAction() == MotionEvent.ACTION_DOWN && this.finishOnOutsideTouch && !DeviceUtils.isTablet() && isOutsideWindow(this, event)) {
            // Consumes the touch so the superclass does not handle it after the activity has
            // finished.
            this.finish();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
