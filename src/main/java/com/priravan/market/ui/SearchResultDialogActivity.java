/*
 * Shows a small dialog-styled window promoting one app, using a BannerSRDialogInfo and an AppInfo
 * passed as intent parcelables. onCreate binds the views, handleBackKey reads the intent and fills
 * the texts, and loadImages fetches the icon and an optional background. This order matters
 * because each step uses what the previous one set. The download button either downloads or
 * launches the app, reports the click in the background and always closes the window.
 * StatsReporter is told of page entry in onCreate and of exit in finish.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerSRDialogInfo;

import unnamed.BackgroundExecutor;
import com.priravan.market.control.DownloadManager;
import unnamed.DrawableCache;
import unnamed.ImageLoader4;
import unnamed.Logger;
import unnamed.SearchResultAdClickRequest;
import unnamed.StatsReporter;
import unnamed.StringUtils;

public class SearchResultDialogActivity extends MarketBaseActivity {

    private BannerSRDialogInfo dialogInfo;
    private LinearLayout bgLayout;
    private Button downloadButton;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView descView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_dialog_activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is fixed from dimens, and -2 is WRAP_CONTENT, so the height follows the
        // content.
        getWindow().setLayout(
                getDimenPixelSize(R.dimen.search_result_dialog_width), -2);
        StatsReporter.enterPage(150994944L);
        // initResources must run before handleBackKey, which writes into the bound views;
        // loadImages needs the dialogInfo that handleBackKey reads.
        initResources();
        handleBackKey();
        loadImages();
    }

    @Override
    public void finish() {
        super.finish();
        // The leave-page, commit and flush calls run on every close, including the one after a
        // button click.
        overridePendingTransition(0, R.anim.search_result_dialog_out);
        StatsReporter.leavePage(150994944L, true);
        StatsReporter.commit();
        StatsReporter.flush();
    }

    public void initResources() {
        bgLayout = (LinearLayout) findViewById(R.id.dialog_layout);
        iconView = (ImageView) findViewById(R.id.app_icon_image);
        titleView = (TextView) findViewById(R.id.app_title);
        subtitleView = (TextView) findViewById(R.id.app_sub_title);
        downloadButton = (Button) findViewById(R.id.download_btn);
        descView = (TextView) findViewById(R.id.gift_info);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.enterPage(150994945L);
                // Without both objects, a click only records the page entry and closes the window.
                if (dialogInfo != null && dialogInfo.getAppInfo() != null) {
                    showToast("下载并登录该游戏后礼券自动到账", Toast.LENGTH_LONG);
                    AppInfo appInfo = dialogInfo.getAppInfo();
                    // The app is launched only when bit 2 of getIsFreeValue is set and isInstalled
                    // confirms it; otherwise it is downloaded. For example, value 1 gives 1 & 2 =
                    // 0, so it downloads, while value 3 gives 2, so an installed app is opened.
                    if ((appInfo.getIsFreeValue() & 2) <= 0 ||
                            !AppManager.getInstance((Context) SearchResultDialogActivity.this)
                                    .isInstalled(appInfo.getPackageName(), appInfo.getVersionCode(), true)) {
                        DownloadManager.getInstance(getApplicationContext())
                                .checkAndDownload(SearchResultDialogActivity.this,
                                        dialogInfo.getAppInfo());
                    } else {
                        launchAppTracked(appInfo.getPackageName(), appInfo.getAid());
                    }
                    // Reached only with a non-null dialogInfo, which the background task reads.
                    reportClick();
                }
                finish();
            }
        });
    }

    public void handleBackKey() {
        // The app info travels as a separate extra and is attached to the dialog info; the texts
        // are set only when both are present.
        dialogInfo = (BannerSRDialogInfo) getIntent().getParcelableExtra(
                "EXTRA_DATA");
        if (dialogInfo != null) {
            dialogInfo.setAppInfo((AppInfo) getIntent().getParcelableExtra(
                    "EXTRA_APP_INFO"));
        }
        if (dialogInfo != null && dialogInfo.getAppInfo() != null) {
            titleView.setText(dialogInfo.getAppInfo().getAppName());
            subtitleView.setText(StringUtils.formatText((CharSequence) dialogInfo.getContentData()));
            descView.setText(dialogInfo.getTipData());
        }
    }

    public void loadImages() {
        if (dialogInfo != null && dialogInfo.getAppInfo() != null) {
            AppInfo appInfo = dialogInfo.getAppInfo();
            // With no icon URL the method returns before the background image is requested too.
            if (StringUtils.isEmpty((CharSequence) appInfo.getIconUrl())) {
                return;
            }
            // One callback serves both URLs, and each method tells them apart by comparing the
            // given URL with the icon URL and the background URL.
            ImageLoader4.ImageCallback imageCallback = new ImageLoader4.ImageCallback() {
                public Drawable getErrorDrawable(Object obj) {
                    String imgUrl = (String) obj;
                    if (!StringUtils.isEmpty((CharSequence) imgUrl) && obj.equals(appInfo.getIconUrl())) {
                        return DrawableCache.getDrawable(obj);
                    }
                    if (!StringUtils.isEmpty((CharSequence) imgUrl) && obj.equals(dialogInfo.getBackgroundUrl())) {
                        return DrawableCache.getSmallDrawable(obj);
                    }
                    return null;
                }
                public Drawable getLoadingDrawable(Object obj) {
                    String imgUrl = (String) obj;
                    if (StringUtils.isEmpty((CharSequence) imgUrl)) {
                        return null;
                    } else {
                        // The cache key is the URL's hash code as text; an icon already stored
                        // under that key is used before falling back to loadUrlDrawable.
                        String key = String.valueOf(obj.hashCode());
                        Drawable drawable = ImageLoader4.loadIcon(getApplicationContext(),
                                key, false
                        );
                        if (drawable != null) {
                            return drawable;
                        } else {
                            return ImageLoader4.loadUrlDrawable(getApplicationContext(),
                                    key, imgUrl, false
                            );
                        }
                    }
                }
                // Only this dialog's icon and background URLs are loaded; any other value is
                // skipped.
                public boolean needsLoad(Object obj) {
                    String iconUrl = (String) obj;
                    return !StringUtils.isEmpty((CharSequence) iconUrl)
                            && (obj.equals(appInfo.getIconUrl())
                            || obj.equals(dialogInfo.getBackgroundUrl()));
                }
                public void showDrawable(Object obj, Drawable drawable) {
                    String imgUrl = (String) obj;
                    // The icon goes to the regular DrawableCache and the background to the small
                    // one, and each is then set as its view's background.
                    if (!StringUtils.isEmpty((CharSequence) imgUrl) && obj.equals(appInfo.getIconUrl())) {
                        DrawableCache.putDrawable(obj, drawable);
                        DrawableCache.recycleDrawable(drawable);
                        iconView.setBackgroundDrawable(drawable);
                    } else if (!StringUtils.isEmpty((CharSequence) imgUrl)
                            && obj.equals(dialogInfo.getBackgroundUrl())) {
                        DrawableCache.putSmallDrawable(obj, drawable);
                        DrawableCache.recycleSmallDrawable(drawable);
                        bgLayout.setBackgroundDrawable(drawable);
                    }
                }
            };
            ImageLoader4.getInstance(this).display(
                    appInfo.getIconUrl(), imageCallback);
            if (!StringUtils.isEmpty((CharSequence) dialogInfo.getBackgroundUrl())) {
                ImageLoader4.getInstance(this).display(
                        dialogInfo.getBackgroundUrl(), imageCallback);
            }
        }
    }

    public void reportClick() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Sends the dialog's id and type5 as input and logs the request's return value as
                // the click code.
                Logger.e(("SearchResultDialog post click: code="
                        + new SearchResultAdClickRequest(
                        getApplicationContext()
                ).setInput(
                        dialogInfo.getId(),
                        dialogInfo.getType5()).setOutput(new Object[0]).request())
                );
            }
        });
    }
}
