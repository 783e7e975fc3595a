/*
 * Shows a push as a full-screen overlay window added through WindowManager from a Service, and
 * reads the push from CustomPushManager's result reference. Each start calls showPush. showPush
 * builds the view with buildView, which also sets the static window manager and layout params. It
 * then fills either a WebView for type 2 or a scrolling TextView for other types, adds the view,
 * and posts dismissRunnable for the push timeout. dismiss removes the view, cancels that timer and
 * clears the showing flag. It runs from the timer, the close button, the content area, or after
 * handleAction has run the push's launch action.
 */
package com.priravan.market.ui;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.common.ui.BaseActivity;
import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.LaunchBaseInfo;

import unnamed.ActionDispatcher;
import com.priravan.market.control.CustomPushManager;
import com.priravan.market.model.CustomPushInfo;
import com.priravan.market.model.CustomPushNewInfo;
import com.priravan.market.control.DownloadManager;
import unnamed.ImageLoader4;
import unnamed.ImageUtils;
import com.priravan.market.model.CustomPushBaseInfo;
import unnamed.StatsReporter;
import unnamed.StorageUtil;
import unnamed.StringUtils;

/**
 * Service that shows a push as a full-screen overlay window through the WindowManager rather than
 * through an Activity. It reads the push from CustomPushManager's push-result reference, not from the
 * Intent extras.
 */
public class MarketCustomPushNewDialog extends Service implements View.OnClickListener {

    /**
     * Assigned by showPush before buildView runs, and read by buildView, updateButtonText,
     * handleAction and onClick. onClick and handleAction are reached only through listeners that
     * buildView sets, so the field is always assigned when they use it.
     */
    private CustomPushNewInfo pushInfo;
    /**
     * Static, so the values last assigned in buildView are shared by every instance of this
     * service. showPush and dismiss use them only after buildView has set them.
     */
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private View dialogView;
    private TextView titleText;
    private ImageButton closeButton;
    /**
     * Set just after addView in showPush and cleared in dismiss. showPush returns at once while it
     * is set, and dismiss does nothing while it is clear, so a timer firing after a click does not
     * remove the view a second time.
     */
    private boolean showing = false;
    /**
     * Posted on dialogView with the push timeout. dismiss removes it from the view's queue, so
     * after a manual close no stale dismiss stays pending.
     */
    private Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            // Each start reuses this instance. If a dialog is already showing, showPush leaves it
            // as it is and builds no new view.
            showPush(intent, startId);
        } else {
            // With no intent there is nothing to show, so this start id is stopped.
            stopSelf(startId);
        }
    }

    public void showPush(Intent intent, int startId) {
        if (showing) {
            return;
        }
        // The reference may hold some other CustomPushBaseInfo subtype, or nothing at all. In either
        // case the method returns without showing anything and without stopping the service.
        CustomPushBaseInfo pushInfo = CustomPushManager.getInstance(getApplicationContext()).getmCustomPushResult().get();
        if (pushInfo == null || !(pushInfo instanceof CustomPushNewInfo)) {
            return;
        }
        this.pushInfo = (CustomPushNewInfo) pushInfo;

        // buildView can return early, before inflating, when the icon bitmap is missing. In that
        // case dialogView stays null and nothing is shown.
        dialogView = null;
        buildView();
        if (dialogView == null) {
            return;
        }
        final ScrollView scrollView = (ScrollView) dialogView.findViewById(R.id.marketDialogPullDownScrollView);
        WebView webView = (WebView) dialogView.findViewById(R.id.marketDialogPullDownWebView);
        // Type 2 treats the push text as an HTML document in the WebView. Every other type shows
        // it as plain text inside the scroll view.
        if (this.pushInfo.getType() == 2) {
            scrollView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadDataWithBaseURL(null, this.pushInfo.getText(), "text/html", "utf-8", null);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
        } else {
            webView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            final TextView textView = (TextView) dialogView.findViewById(R.id.marketDialogPullDownMessage);
            textView.setText(this.pushInfo.getText());
            // Posted so the line count is read after the text view has been laid out; before
            // layout, getLineCount can still report 0.
            textView.post(new Runnable() {

                @Override
                public void run() {
                    int maxHeight = getMaxContentHeight();
                    // Text height is estimated as the small text size times the line count. The
                    // scroll view is clamped only when that estimate exceeds the cap, so short
                    // text keeps its natural height. Example: 40 lines at 30 px is 1200 px;
                    // against a 744 px cap this sets the scroll view to 744 px.
                    if (getResources().getDimensionPixelSize(R.dimen.text_size_small) * textView.getLineCount() > maxHeight) {
                        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
                        lp.height = maxHeight;
                        scrollView.setLayoutParams(lp);
                    }
                    // A single line gets 10 dp of padding above and below. Multi-line text gets
                    // bottom padding only: 2 dp normally, or 8 dp when the MIUI version property
                    // is non-empty.
                    if (textView.getLineCount() == 1) {
                        textView.setPadding(0, BaseActivity.dpToPx(getApplicationContext(), 10.0f), 0, BaseActivity.dpToPx(getApplicationContext(), 10.0f));
                    } else {
                        // MIUI needs a larger bottom padding
                        String MIUIversion = StorageUtil.getSystemProperty("ro.miui.ui.version.code");
                        if (TextUtils.isEmpty(MIUIversion)) {
                            textView.setPadding(0, 0, 0, BaseActivity.dpToPx(getApplicationContext(), 2.0f));
                        } else {
                            textView.setPadding(0, 0, 0, BaseActivity.dpToPx(getApplicationContext(), 8.0f));
                        }
                    }
                }
            });
        }

        if (!showing) {
            windowManager.addView(dialogView, layoutParams);
            showing = true;
            // The timeout is in seconds, and 5 is used when it is zero or negative. A timeout of 8
            // posts the dismiss after 8000 ms; a timeout of 0 posts it after 5000 ms.
            long delay = this.pushInfo.getTimeout() > 0 ? this.pushInfo.getTimeout() : 5;
            dialogView.postDelayed(dismissRunnable, delay * 1000);
        }
    }

    /**
     * 内容显示的最大高度
     */
    private int getMaxContentHeight() {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // Returns 70% of the display height minus 200 dp. Example: a 1920 px display at 3x density
        // gives 1344 - 600 = 744 px.
        return (int) (wm.getDefaultDisplay().getHeight() * 0.7 - BaseActivity.dpToPx(getApplicationContext(), 200));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    /**
     * Inflates the dialog layout, adds an icon, a title bar and a close button according to push
     * type, sets the click listeners and fills the static window parameters. Types 3 and 4 require
     * a cached icon. If no bitmap decodes, the method returns before inflating, and dialogView
     * stays null for showPush to detect.
     */
    private void buildView() {
        final Bitmap iconBitmap;
        if (pushInfo.getType() == 3 || pushInfo.getType() == 4) {
            // The icon is looked up in the local image cache under the hash code of its URL rather
            // than downloaded here. A missing file leaves the bitmap null.
            String cachePath = String.valueOf(pushInfo.getIconUrl().hashCode());
            String iconPath = ImageLoader4.findLocalPath(getApplicationContext(), cachePath, false);
            iconBitmap = ImageUtils.centerCropBitmap(iconPath,
                    ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD.getWidth(), ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD.getHeight());
            if (iconBitmap == null) {
                return;
            }
        } else {
            iconBitmap = null;
        }
        // Pushed only once the icon check has passed. dismiss pops the same path, so a push
        // skipped for a missing icon leaves no path open.
        StatsReporter.pushPath(43450368L);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        dialogView = layoutInflater.inflate(R.layout.market_dialog_pull_down_new, null);

        View contentArea = dialogView.findViewById(R.id.marketDialogPullDownContentArea);
        View descArea = dialogView.findViewById(R.id.marketDialogPullDownDescArea);
        View actionButton = dialogView.findViewById(R.id.marketDialogPullDownActionButton);
        RelativeLayout mainArea = (RelativeLayout) dialogView.findViewById(R.id.marketDialogPullDownMainArea);

        // The button label comes from the push's own text when present; updateButtonText otherwise
        // picks a label from the launch target.
        updateButtonText((Button) actionButton);

        int padding = getResources().getDimensionPixelSize(R.dimen.pull_down_dialog_padding);
        if (pushInfo.getType() == 3 || pushInfo.getType() == 4) {
            ImageView iconImage = new ImageView(getApplicationContext());
            int width = getResources().getDimensionPixelSize(R.dimen.pull_down_icon_size);
            if (iconBitmap != null) {
                int oriWidth = iconBitmap.getWidth();
                int oriHeight = iconBitmap.getHeight();
                // The icon keeps its aspect ratio at a fixed width. Example: a 200x100 bitmap
                // gives a heightScale of 0.5, so with a 96 px icon size it is laid out at 96x48.
                float heightScale = (float) oriHeight / oriWidth;
                iconImage.setBackgroundDrawable(new BitmapDrawable(getResources(), iconBitmap));
                mainArea.addView(iconImage, new RelativeLayout.LayoutParams(width, (int) (width * heightScale)));
            }
        }
        // Types 2 and 4 get a title bar that holds the tips text and the close button. All other
        // types get only a close button in the top-right corner of the main area.
        if (pushInfo.getType() == 2 || pushInfo.getType() == 4) {
            int closeIconSize = getResources().getDimensionPixelSize(R.dimen.pull_down_dialog_close_icon_size);

            RelativeLayout titleArea = new RelativeLayout(getApplicationContext());
            // Ids are assigned from resources so that RelativeLayout rules can refer to these
            // views; the LEFT_OF rule below depends on the close button's id.
            titleArea.setId(R.id.marketDialogTitleArea);
            titleText = new TextView(getApplicationContext());
            RelativeLayout.LayoutParams titleAreaParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.pull_down_title_height));
            titleAreaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mainArea.addView(titleArea, titleAreaParams);

            closeButton = new ImageButton(getApplicationContext());
            closeButton.setId(R.id.marketDialogPullDownCloseButton);
            closeButton.setBackgroundDrawable(null);
            RelativeLayout.LayoutParams closeContainerParams = new RelativeLayout.LayoutParams(closeIconSize, closeIconSize);
            closeContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
            closeContainerParams.rightMargin = padding;
            int closeButtonPadding = BaseActivity.dpToPx(getApplicationContext(), 5.0f);
            closeButton.setPadding(closeButtonPadding, closeButtonPadding, closeButtonPadding, closeButtonPadding);
            titleArea.addView(closeButton, closeContainerParams);

            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_text_size));
            titleText.setText(pushInfo.getTips());
            titleText.setSingleLine(true);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            // Type 2 uses the back-arrow icon and an image background, with the title at the left
            // and centred vertically. Type 4 uses the delete icon on a solid colour, with the
            // title centred in the bar.
            if (pushInfo.getType() == 2) {
                closeButton.setImageDrawable(getResources().getDrawable(R.drawable.apk_cat_title_back));
                titleArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_top_bg_long));
                titleText.setTextColor(getResources().getColor(R.color.title_color_label));

                titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                closeButton.setImageDrawable(getResources().getDrawable(R.drawable.brandwall_fab_delete));
                titleArea.setBackgroundColor(getResources().getColor(R.color.title_bg_color_normal));
                titleText.setTextColor(getResources().getColor(R.color.title_color));
                titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            titleParams.leftMargin = padding;
            // Keeps the title from running under the close button. Together with the single-line
            // setting, long tips end in an ellipsis.
            titleParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
            titleArea.addView(titleText, titleParams);
        } else {
            closeButton = new ImageButton(getApplicationContext());
            closeButton.setId(R.id.marketDialogPullDownCloseButton);
            closeButton.setImageDrawable(getResources().getDrawable(R.drawable.apk_cat_title_back));
            closeButton.setBackgroundDrawable(null);

            int closeIconSize = getResources().getDimensionPixelSize(R.dimen.pull_down_dialog_close_icon_size);
            RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(closeIconSize, closeIconSize);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButtonParams.topMargin = padding;
            closeButtonParams.rightMargin = padding;
            // paddle the imagebutton at every side by 5 dp
            int closeButtonPadding = BaseActivity.dpToPx(getApplicationContext(), 5.0f);
            closeButton.setPadding(closeButtonPadding, closeButtonPadding, closeButtonPadding, closeButtonPadding);
            mainArea.addView(closeButton, closeButtonParams);
        }
        // One listener serves every clickable view. onClick tells the close button apart by
        // identity and the other views by id.
        mainArea.setOnClickListener(this);
        contentArea.setOnClickListener(this);
        descArea.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT lets a Service show a window without an Activity. On Android, addView
        // with this type needs the app to hold the system alert window permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // The window fills the screen. The transparent pixel format lets any transparent parts of
        // the layout show what lies beneath.
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
    }

    /**
     * Runs the push's action and then always dismisses. An app-detail launch whose ads flags have
     * 0x8000 or 0x4000 set starts a download of the advertised app. Every other launch is handed
     * to ActionDispatcher with 13 and the push id as a string.
     */
    private void handleAction() {
        if (pushInfo.getLaunchInfo() instanceof LaunchAppDetailInfo) {
            LaunchAppDetailInfo info = (LaunchAppDetailInfo) pushInfo.getLaunchInfo();
            if ((info.getAdsInfo().getOptFlg() & 0x8000) > 0
                    || (info.getAdsInfo().getOptFlg() & 0x4000) > 0) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAid(info.getAdsInfo().getId());
                appInfo.setPackageName(info.getAdsInfo().getPackageName());
                appInfo.setAppName(info.getAdsInfo().getAppName());
                appInfo.setVersionCode(info.getAdsInfo().getVersionCode());
                // Marks the app info as complete, so the detail page does not request it again.
                appInfo.setReqAppInfo(1);
                appInfo.setSelected(false);
                appInfo.setAnalysisPath("131075");
                // Copies the push's ad data onto the app info before the download manager receives
                // it.
                pushInfo.adsInfoCopy(appInfo);
                DownloadManager.getInstance(this).checkAndDownload(null, appInfo, true);
            } else {
                LaunchBaseInfo launchInfo = pushInfo.getLaunchInfo();

                if (launchInfo != null) {
                    // 动作上报
                    pushInfo.adsInfoCopy(launchInfo);
                }

                ActionDispatcher.getInstance().dispatch(launchInfo, getApplicationContext(), 13, pushInfo.getId() + "");
            }
        } else {
            LaunchBaseInfo launchInfo = pushInfo.getLaunchInfo();

            if (launchInfo != null) {
                // 动作上报
                pushInfo.adsInfoCopy(launchInfo);
            }

            // Also reached when getLaunchInfo returns null, because instanceof is false for null.
            // The ad data copy is then skipped, but dispatch still receives the null.
            ActionDispatcher.getInstance().dispatch(launchInfo, getApplicationContext(), 13, pushInfo.getId() + "");
        }
        dismiss();
    }

    /**
     * A non-empty button text from the push takes priority. Otherwise, a non-type-2 push that
     * launches app details with flag 0x8000 or 0x4000 is labelled as follows: run if the package
     * is installed, install if its download is in state 5, and download in any other case. Every
     * remaining push reads run.
     */
    private void updateButtonText(Button actionButton) {
        if (StringUtils.isEmpty((CharSequence) pushInfo.getBtnText())) {
            if (pushInfo.getType() != 2 && pushInfo.getLaunchInfo() instanceof LaunchAppDetailInfo
                    && ((((LaunchAppDetailInfo) pushInfo.getLaunchInfo()).getAdsInfo().getOptFlg() & 0x8000) > 0
                    || (((LaunchAppDetailInfo) pushInfo.getLaunchInfo()).getAdsInfo().getOptFlg() & 0x4000) > 0)) {
                LaunchAppDetailInfo info = (LaunchAppDetailInfo) pushInfo.getLaunchInfo();
                AppInfo appInfo = AppManager.getInstance(getApplicationContext()).getInstalledApp(info.getAdsInfo().getPackageName());
                if (appInfo == null) { // 还没安装
                    DownloadInfo downloadInfo = DownloadManager.getInstance(getApplicationContext()).getDownloadInfo(info.getAdsInfo().getId());
                    // A download with download state 5 counts as finished here, so the button
                    // offers install instead of download.
                    if (downloadInfo != null && downloadInfo.getDownloadState() == 5) {
                        actionButton.setText(getResources().getString(R.string.dialog_install));
                    } else {
                        actionButton.setText(getResources().getString(R.string.dialog_download));
                    }
                } else {
                    actionButton.setText(getResources().getString(R.string.dialog_run));
                }
            } else {
                actionButton.setText(getResources().getString(R.string.dialog_run));
            }
        } else {
            actionButton.setText(pushInfo.getBtnText());
        }
    }

    /**
     * Does nothing unless the dialog is showing, so the timer and a click can both call it. The
     * stats path is popped, flushed and uploaded before the view is removed.
     */
    private void dismiss() {
        if (showing) {

            StatsReporter.popPath(43450368L, true);
            StatsReporter.flush();
            StatsReporter.upload();
            windowManager.removeView(dialogView);
            dialogView.removeCallbacks(dismissRunnable);
            showing = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // The close-control setting is read from this push. The count update, however, goes to
            // the normal push held by the manager, and happens only when one is present.
            CustomPushInfo normalPush = CustomPushManager.getInstance(getApplicationContext()).getmCustomPushInfo().get();
            if (pushInfo.getCloseControl() == CustomPushNewInfo.CLOSE_TAG_NEVER_SHOW) {
                if (normalPush != null) {
                    CustomPushManager.getInstance(getApplicationContext()).updateTimes(normalPush, 9999, 1);
                }
            }
            dismiss();
        } else {
            // Tapping the content area dismisses the dialog like the close button does, but skips
            // the never-show handling.
            if (v.getId() == R.id.marketDialogPullDownContentArea) {
                dismiss();
            } else if (v.getId() == R.id.marketDialogPullDownDescArea) {
                // clicks on the description area trigger nothing
            } else if (v.getId() == R.id.marketDialogPullDownMainArea) {
                // clicks on the main area trigger nothing
            } else if (v.getId() == R.id.marketDialogPullDownActionButton) {
                // handleAction dismisses the dialog itself after running the action.
                handleAction();
            }
        }
    }

}
