/*
 * Builds and drives a list row that presents one selectable app out of a group: icon, title, label
 * row, up to four tags, a selector strip for the current app, a download count and a download
 * button. selectedIndex is seeded from the data's total and written back by selectApp. It indexes
 * both appList and the data's article list, so the two lists must line up. Picking an app in the
 * popup runs selectApp, refreshContent and onShow in turn, which rebind the texts and reload the
 * icon through the image loader keyed by getCurrentId. The download button launches the installed
 * app or opens a dialog that starts or installs a download.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * The holder is its own click listener for the download button and the selector strip, its own
 * item listener for the popup list, and its own image callback, so every icon load result comes
 * back through needsLoad and showDrawable below.
 */
public class AppCardHolder extends BaseItem<ArticleListInfo> implements View.OnClickListener, AdapterView.OnItemClickListener,
        ImageLoader4.ImageCallback, PageRootView {
    private RelativeLayout rootLayout;

    private ImageView iconView;

    private Button downloadButton;

    private TextView titleView, labelView, subtitleView, downloadCountView;

    /**
     * Selector strip for the chosen app; its root view becomes anchorView, which anchors the popup
     * and also identifies selector clicks in onClick.
     */
    private VideoEntryView appCard;

    private View anchorView;

    /**
     * Target icon size in pixels, read from theme dimensions in buildLayout and passed to
     * scaleDrawable each time an icon is set.
     */
    private int iconWidth, iconHeight;

    private LinearLayout tagLayout;

    /**
     * Filled by createTagViews; refreshContent shows one view per tag for the first four tags and
     * hides the rest.
     */
    private TextView[] tagViews = new TextView[4];

    /**
     * Index into both appList and the article list; every get(selectedIndex) assumes it is in
     * range for whichever list it reads.
     */
    private int selectedIndex = 0; //选择app

    private List<AppInfo> appList;// app数据

    private PopupAdapter popupAdapter; // popup adapter

    /**
     * Created on the first showPopup and reused afterwards; later calls only refresh its adapter
     * data.
     */
    private PopupWindow popupWindow; // popup

    /**
     * Host list of this row; adjustPopupPosition scrolls it when the popup would run off the
     * screen, but only if it is a MarketListView.
     */
    private ListView listView;

    private ImageLoader4 imageCache;

    private DownloadManager downloadManager;

    /**
     * When true, adjustPopupPosition reserves an extra 40dp below the popup.
     */
    private boolean offsetEnabled;

    public AppCardHolder(MarketBaseActivity activity, ArticleListInfo data, List<AppInfo> appList,
                         ListView listView, ListItemController listItemController, boolean offsetEnable) {
        super(activity, data, listItemController);
        // appList and selectedIndex must be set before buildLayout, because createActionLayout
        // reads both to build the selector strip.
        this.appList = appList;
        selectedIndex = data.getTotal();
        this.listView = listView;
        offsetEnabled = offsetEnable;
        imageCache = ImageLoader4.getInstance(activity);
        downloadManager = DownloadManager.getInstance(activity);
        buildLayout();
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * @return 当前选中app的图片地址
     */
    public String getCurrentId() {
        // Returns the selected article's title32 value, which is the icon's image key for display,
        // cancel, needsLoad and showDrawable; null when the data or its article list is missing or
        // empty.
        if (getData3() != null && getData3().getArticles() != null && !getData3().getArticles().isEmpty()) {
            return getData3().getArticles().get(selectedIndex).getTitle32();
        }
        return null;
    }

    /**
     * 设置app icon
     *
     * @param drawable
     */
    public void setIcon(Drawable drawable) {
        // The drawable is scaled to the icon size first; anything that is not a BitmapDrawable
        // comes back from scaleDrawable as null, which clears the image.
        if (iconView != null) {
            iconView.setImageDrawable(scaleDrawable(drawable, iconWidth, iconHeight));
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 设置标签显示内容
     *
     * @param rank
     */
    public void setLabelState(int rank) {
        // Rank 2 shows the first label in the selected state, rank 1 the second label unselected,
        // and any other rank hides the label; the selected flag lets the label's color state list
        // tell the two apart.
        if (rank == 2) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(R.string.theme_article_list_item_lable_first);
            labelView.setSelected(true);
        } else if (rank == 1) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(R.string.theme_article_list_item_lable_second);
            labelView.setSelected(false);
        } else {
            labelView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置副标题
     *
     * @param subtitle
     */
    public void setSubtitle(String subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    /**
     * 设置app数量
     *
     * @param count
     */
    public void setDownloadCount(int count) {
        // The count is formatted into a theme string; refreshContent passes the number of apps in
        // appList.
        if (downloadCountView != null) {
            downloadCountView.setText(getActivity()
                    .getThemeString(R.string.theme_article_download_count_swarm, count));
        }
    }

    /**
     * Decides how the tag row shows for an article: hidden for null, for rank 3, or for an empty
     * cover URL in the default case; otherwise shown with the label state and the cover URL as
     * subtitle text. Does nothing if the tag row was never built.
     */
    public void bindItem(ArticleInfo item) {
        if (tagLayout != null) {
            if (item == null) {
                tagLayout.setVisibility(View.GONE);
            } else {
                switch (item.getRank()) {
                    case 1:
                    case 2:
                        tagLayout.setVisibility(View.VISIBLE);
                        setLabelState(item.getRank());
                        setSubtitle(item.getCoverUrl());
                        break;
                    case 3: // 无标签
                        tagLayout.setVisibility(View.GONE);
                        break;
                    default:
                        // For ranks other than 1, 2 and 3, the row shows only when there is
                        // subtitle text, and setLabelState then hides the label itself, so only
                        // the text appears; for example rank 0 with cover text shows just that
                        // text.
                        boolean isEmpty = StringUtils.isEmpty(item.getCoverUrl());
                        tagLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                        if (!isEmpty) {
                            setLabelState(item.getRank());
                            setSubtitle(item.getCoverUrl());
                        }
                        break;
                }
            }
        }
    }

    private void buildLayout() { //构建app卡片
        // Lays out a RelativeLayout with the icon on the left, the button centred on the right,
        // the info column between them, and the action strip under the info column to the right of
        // the icon.
        rootLayout = new RelativeLayout(activity);
        int horizontalSpace = activity.dpToPx(12f);
        int verticalSpace = activity.dpToPx(8f);
        rootLayout.setPadding(horizontalSpace, verticalSpace, horizontalSpace, verticalSpace);

        //icon图标
        iconView = new ImageView(activity);
        // Ids 1, 2 and 3 exist only so the RelativeLayout rules below can reference the icon,
        // button and info views; they must stay distinct within rootLayout.
        iconView.setId(1);
        iconView.setScaleType(ScaleType.FIT_CENTER);
        // Starts with the default icon; the real image arrives later through onShow and
        // showDrawable.
        iconView.setImageDrawable(getActivity().getThemeDrawable(R.drawable.apk_default_icon));
        iconWidth = getActivity().getThemeDimenPixelSize(R.dimen.theme_item_article_download_icon_width);
        iconHeight = getActivity().getThemeDimenPixelSize(R.dimen.theme_item_article_download_icon_height);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.rightMargin = activity.dpToPx(9f);
        layoutParams.bottomMargin = activity.dpToPx(2f);
        layoutParams.topMargin = activity.dpToPx(2f);
        rootLayout.addView(iconView, layoutParams);

        //下载按钮
        downloadButton = new Button(activity);
        downloadButton.setId(2);
        downloadButton.setText(R.string.theme_download_button_text_free_download);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getThemeDimenPixelSize(R.dimen.market_btn_text_size_normal));
        downloadButton.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.detail_lib_btn_green_bg));
        downloadButton.setTextColor(getActivity().getThemeColorStateList(
                R.color.floatbar_btn_color));
        // Clicks go to onClick, which tells the button apart from the selector strip by comparing
        // view identity.
        downloadButton.setOnClickListener(this);
        RelativeLayout.LayoutParams btnParams =
                new RelativeLayout.LayoutParams(
                        getActivity().getThemeDimenPixelSize(
                                R.dimen.theme_item_article_download_btn_width),
                        getActivity().getThemeDimenPixelSize(
                                R.dimen.theme_item_article_download_btn_height));
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootLayout.addView(downloadButton, btnParams);

        //标签
        View infoLayout = createInfoLayout();
        infoLayout.setId(3);
        RelativeLayout.LayoutParams infoLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        // Constraining the column between icon and button keeps long titles from running under the
        // button; MATCH_PARENT then fills only that gap.
        infoLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        infoLayoutParams.addRule(RelativeLayout.LEFT_OF, downloadButton.getId());
        rootLayout.addView(infoLayout, infoLayoutParams);

        View actionLayout = createActionLayout();
        RelativeLayout.LayoutParams actionLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        actionLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        // BELOW refers to infoLayout by the id 3 assigned above, so that id must be set before
        // this rule is added.
        actionLayoutParams.addRule(RelativeLayout.BELOW, infoLayout.getId());
        actionLayoutParams.topMargin = activity.dpToPx(4f);
        rootLayout.addView(actionLayout, actionLayoutParams);
    }

    /**
     * 创建显示的信息
     *
     * @return 整个app信息（封面）
     */
    private View createInfoLayout() {
        // Vertical column: title, a tag row holding the rank label and subtitle, then the tag
        // list.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        //文章标题
        titleView = new TextView(activity);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TruncateAt.END);
        titleView.setText("花千骨外传");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getThemeDimenPixelSize(R.dimen.theme_item_article_title_text_size));
        titleView.setTextColor(getActivity().getThemeColor(R.color.theme_text_color2));
        LinearLayout.LayoutParams titleParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.rightMargin = activity.dpToPx(10f);
        layout.addView(titleView, titleParams);

        //标签布局
        tagLayout = new LinearLayout(activity);
        tagLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = activity.dpToPx(4f);
        layout.addView(tagLayout, layoutParams);

        labelView = new TextView(activity);
        // Hidden until setLabelState sees rank 1 or 2.
        labelView.setVisibility(View.GONE);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(getActivity().getThemeColorStateList(
                R.color.theme_label_tip_text_color));
        labelView.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.special_tip_bg));
        // The text size is 11dp converted to pixels rather than a theme dimension.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dpToPx(11f));
        LinearLayout.LayoutParams tipParams =
                new LinearLayout.LayoutParams(activity.dpToPx(37f), LayoutParams.WRAP_CONTENT);
        tipParams.rightMargin = activity.dpToPx(4f);
        tagLayout.addView(labelView, tipParams);

        subtitleView = new TextView(activity);
        subtitleView.setGravity(Gravity.CENTER_VERTICAL);
        subtitleView.setTextColor(activity.getThemeColor(R.color.theme_text_color1));
        subtitleView
                .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        activity.getThemeDimenPixelSize(R.dimen.theme_text_size_subtitle));
        LinearLayout.LayoutParams subtitleParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagLayout.addView(subtitleView, subtitleParams);

        //标签列表
        layout.addView(createTagViews(),
                new LinearLayout.LayoutParams(activity.dpToPx(147f), LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * 创建显示标签
     */
    private View createTagViews() {
        // Builds exactly four single-line tag views into tagViews, matching the fixed count that
        // refreshContent loops over; the first gets a 4dp top gap and the rest 2dp.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 4; i++) {
            tagViews[i] = new TextView(activity);
            tagViews[i].setGravity(Gravity.CENTER_VERTICAL);
            tagViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getThemeDimenPixelSize(R.dimen.theme_text_size_subtitle));
            tagViews[i].setTextColor(activity.getThemeColor(R.color.theme_text_color1));
            tagViews[i].setSingleLine(true);
            tagViews[i].setEllipsize(TruncateAt.END);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                layoutParams.topMargin = activity.dpToPx(4f);
            } else {
                layoutParams.topMargin = activity.dpToPx(2f);
            }
            layout.addView(tagViews[i], layoutParams);
        }
        return layout;
    }

    private View createActionLayout() { //显示app+隐藏列表
        // Horizontal strip: a fixed text label, the selector for the chosen app, and the download
        // count.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        TextView textLabel = new TextView(activity);
        textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getThemeDimenPixelSize(R.dimen.theme_text_size_subtitle));
        textLabel.setTextColor(activity.getThemeColor(R.color.theme_text_color1));
        textLabel.setText(R.string.theme_article_app_card_item_label_download);
        layout.addView(textLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // With an empty app list the selector is built with null data; otherwise it shows the app
        // at selectedIndex, which must be a valid index into appList.
        if(appList.size() != 0) {
            appCard = new VideoEntryView(activity, appList.get(selectedIndex));
        } else {
            appCard = new VideoEntryView(activity, null);
        }
        appCard.setBackgroundSize(getActivity().getThemeDimenPixelSize(
                R.dimen.theme_item_articles_apps_card_horizontal_width));
        appCard.setLabelSize(activity.getThemeDimenPixelSize(R.dimen.theme_text_size_subtitle));
        // The arrow starts visible; updateListButton later hides it when appList holds at most one
        // app.
        appCard.setArrowVisible(true);
        appCard.setRowClickListener(this);
        // Keeping the root as anchorView lets onClick recognise selector clicks and lets showPopup
        // drop the popup below it.
        anchorView = appCard.getRootView();
        anchorView.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.forum_header_bg2));
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = activity.dpToPx(3f);
        layoutParams.leftMargin = activity.dpToPx(1f);
        layout.addView(anchorView, layoutParams);

        downloadCountView = new TextView(activity);
        downloadCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getThemeDimenPixelSize(R.dimen.theme_text_size_subtitle));
        downloadCountView.setTextColor(activity.getThemeColor(R.color.theme_text_color1));
        LinearLayout.LayoutParams countParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addView(downloadCountView, countParams);
        return layout;
    }

    /**
     * Rebinds this holder to new data. The selection is reread from data.getTotal and the selector
     * strip is updated, but texts, tags and the icon change only on the next refreshContent and
     * onShow.
     */
    public void setData(ArticleListInfo data, List<AppInfo> appList) {
        super.setData(data);
        this.appList = appList;
        selectedIndex = data.getTotal();
        if (appCard != null) {
            if(appList.size() != 0) {
                appCard.setData(appList.get(selectedIndex));
            } else {
                appCard.setData(null);
            }
        }
    }

    /**
     * Writing the position back through setTotal keeps the choice in the data, so a later setData
     * or a new holder built from the same data restores it.
     */
    public void selectApp(AppInfo app, int position) {
        selectedIndex = position;
        getData3().setTotal(position); //记录是哪个应用
        if (appCard != null) {
            appCard.setData(app);
        }
    }

    /**
     * Returns early for an empty article list, which also skips the selector binding and
     * updateListButton below. Otherwise the title comes from the article's subtitle, the count
     * from appList's size, and the tag row from bindItem.
     */
    public void refreshContent() { //更新显示标签内容
        List<ArticleInfo> itemList = getData3().getArticles();
        if (itemList == null || itemList.size() == 0) {
            return;
        }
        ArticleInfo item = itemList.get(selectedIndex);
        if (item != null) {
            setTitle(item.getSubtitle());
            setDownloadCount(appList.size());
            bindItem(item);

            //标签
            List<String> tagList = item.getTags();
            // Tags past the fourth are dropped; with two tags, views 0 and 1 show them and views 2
            // and 3 are hidden.
            int size = tagList.size();
            for (int i = 0; i < 4; i++) {
                if (i < size) {
                    tagViews[i].setVisibility(View.VISIBLE);
                    tagViews[i].setText(tagList.get(i));
                } else {
                    tagViews[i].setVisibility(View.GONE);
                }
            }
        }
        // The selector strip rebinds even when the selected article is null, as long as the
        // article list is not empty.
        if (appCard != null) {
            appCard.bindInfo();
            updateListButton();
        }
    }

    /**
     * The selector is clickable, and its arrow shown, only when there is more than one app; for a
     * null list it is made unclickable while the arrow keeps its last state. Relies on appCard
     * already being built.
     */
    public void updateListButton() {
        if (appList != null) {
            appCard.setRowClickable(appList.size() > 1);
            appCard.setArrowVisible(appList.size() > 1);
        } else {
            appCard.setRowClickable(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == anchorView) { //app选择条
            // A second tap on the strip while the popup is open closes it instead of opening it
            // again.
            if (popupWindow != null && popupWindow.isShowing()) {
                dismissPopup();
            } else {
                showPopup(appList);
            }
        } else if (view == downloadButton) { //下载按钮
            // Nothing happens with no apps; otherwise the app and the article at selectedIndex are
            // read together, so both lists must cover that index.
            if(appList.size() == 0) {
                return;
            }
            AppInfo appInfo = appList.get(selectedIndex);
            ArticleInfo info = getData3().getArticles().get(selectedIndex);

            // Installation is checked by package through the app manager here, while the dialog
            // checks through the download manager by package name.
            boolean isInstalled = AppManager.getInstance((Context) activity).isInstalled(appInfo.getPackage());

            //统计点击
            AdStatistics.getInstance().reportClicked(info);
            // An installed app is opened with the article's author field as the intent's data URI;
            // otherwise the article summary becomes the dialog text.
            if (isInstalled) {
                launchApp(appInfo, info.getAuthor());
            } else {
                showConfirmDialog(appInfo, info.getSummary());
            }
        }
    }

    /**
     * Builds a market dialog with logo, close button, title, the given text and a positive button
     * whose label follows isInstalled. The positive action installs the downloaded package when
     * hasInstallPkg reports one, and otherwise starts a download; the close button only dismisses.
     */
    public void showConfirmDialog(final AppInfo info, final String content) {
        MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
        final MarketDialog dialog = builder.create();
        DialogContentLayout dialogContentLayout = dialog.getDialogView();
        dialogContentLayout.setLogoVisible(true);
        dialogContentLayout.setBtnCloseVisible(true);
        dialogContentLayout.setTitle(getActivity().getString(R.string.download_dialog_title));
        dialogContentLayout.setTextContent(content);
        dialogContentLayout.setPositiveButtonText(getActionText(info));
        dialogContentLayout.setNegativeButtonText(getActivity().getString(R.string.download_dialog_button_cancel));
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isInstalled(info)) {
                    toggleDownload(info);
                } else {
                    startDownload(info);
                }
            }
        });
        dialogContentLayout.setCloseButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showInActivity();
    }

    /**
     * True when the download manager reports an installable package for this app's package name;
     * getActionText and the dialog's positive button both branch on it.
     */
    public boolean isInstalled(AppInfo info) {
        return downloadManager.hasInstallPkg(info.getPackageName());
    }

    public String getActionText(AppInfo info) {
        return isInstalled(info) ? getActivity().getString(R.string.download_text_launch) : getActivity().getString(R.string.download_text_get_download);
    }

    /**
     * Reports a statistics event, then asks the download manager to check and start the download;
     * once the check calls back, the download screen is opened.
     */
    public void startDownload(AppInfo info) {
        StatsReporter.report(6488065L);
        DownloadManager.getInstance(activity).checkAndDownload(activity, info, new DownloadManager.DownloadCheckListener() {
            @Override
            public void onChecked(long id) {
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Looks up the download record by package name and hands it to the download manager to
     * install.
     */
    public void toggleDownload(AppInfo info) {
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(info.getPackageName());
        downloadManager.installDownloaded(downloadInfo);
    }

    /**
     * No action is set on the intent, so the target is resolved from the package and the data URI
     * alone; the launch is reported afterwards.
     */
    public void launchApp(AppInfo info, String url) {
        Intent intent = new Intent();
        intent.setPackage(info.getPackage()); // 设置包名
        intent.setData(Uri.parse(url));
        getActivity().startActivity(intent);

        reportVideoInvoke(); // 调起统计
    }

    /**
     * Builds and logs the analysis code on TaskExecutor2 rather than on the calling thread.
     */
    private void reportVideoInvoke() {
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("path -->>BK_TENCENT_VIDEO_INVOKE code="
                        + new OnlineAnalysis(activity).putParam("BK_TENCENT_VIDEO_INVOKE", 0).build());
            }
        });
    }

    /**
     * Turns the selector arrow on, and the dismiss listener turns it off again, so the arrow
     * follows the popup's visibility. The popup is built once, sized to the anchor's width at that
     * first call plus 8dp; later calls only reload the adapter, from the appList field rather than
     * the argument.
     */
    public void showPopup(List<AppInfo> apps) {
        appCard.setArrowImage(true);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(activity);
            popupWindow.setWidth(anchorView.getWidth() + activity.dpToPx(8f));
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            // A transparent background is set because a PopupWindow without a background does not
            // dismiss on outside touches on older platform versions.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setFocusable(true);

            MarketListView contentView = new MarketListView(activity);
            contentView.setBackgroundDrawable(getActivity().getThemeDrawable(
                    R.drawable.popup_panel_bg));
            contentView.setCacheColorHint(0);
            contentView.setVerticalScrollBarEnabled(false);
            contentView.setSelector(getActivity().getThemeDrawable(
                    R.drawable.listview_item_selector_1));
            popupAdapter = new PopupAdapter(apps);
            contentView.setAdapter(popupAdapter);
            contentView.setOnItemClickListener(this);
            popupWindow.setContentView(contentView);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    appCard.setArrowImage(false);
                }
            });
        } else {
            popupAdapter.updateItems(appList);
            popupAdapter.notifyDataSetChanged();
        }
        adjustPopupPosition();
        // Shifting left by 4dp centres the popup, which is 8dp wider than the anchor, under it;
        // adjustPopupPosition runs first so any list scroll is requested before the popup is
        // shown.
        popupWindow.showAsDropDown(anchorView, -activity.dpToPx(4f), activity.dpToPx(1f));
    }

    /**
     * Estimates the popup height as 21dp per app plus 20dp. If the anchor's screen bottom plus
     * that height reaches the screen height, it scrolls the host list so the popup fits above the
     * list's bottom overlay. Example at 2px per dp with 3 apps: popup 166px; anchor top 1700 and
     * height 60 give 1926, which is at least 1920, so the row is placed at listBottom minus
     * (anchor offset in the row + 60 + 166).
     */
    public void adjustPopupPosition() {
        int anchorViewTop, anchorViewBottom;
        int[] location = new int[2];

        anchorView.getLocationOnScreen(location);
        anchorViewTop = location[1];

        int innerTop;
        getRootView().getLocationOnScreen(location);
        innerTop = location[1];

        int anchorHeight = anchorView.getHeight();
        // Only a MarketListView provides getBottomOverlayHeight, so other list types are never
        // scrolled.
        if (listView instanceof MarketListView) {
            MarketListView listView = (MarketListView) this.listView;
            int listBottom = listView.getHeight() - listView.getBottomOverlayHeight();
            int screenHeight =  getScreenHeight();
            int popupHeight = activity.dpToPx(21f) * popupAdapter.getCount()
                    + activity.dpToPx(20f);
            anchorViewBottom = anchorViewTop + anchorHeight + popupHeight;
            int popupBottom = anchorViewTop - innerTop + anchorHeight + popupHeight;

            if (offsetEnabled) { //开启时额外添加40dp
                popupBottom += activity.dpToPx(40f);
            }
            if (anchorViewBottom >= screenHeight) {
                // Header views count toward list positions, so they are added to this row's
                // position before selecting it.
                this.listView.setSelectionFromTop(getPosition() + this.listView.getHeaderViewsCount(), listBottom - popupBottom);
            }
        }
    }


    /**
     * Pixel height of the default display from its DisplayMetrics, compared with on-screen
     * coordinates in adjustPopupPosition.
     */
    public int getScreenHeight() {
        final DisplayMetrics dm = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        return height;
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onShow() {
        imageCache.cancel(getCurrentId(), this);
        setIcon(getActivity().getThemeDrawable(R.drawable.apk_default_icon));
        imageCache.display(getCurrentId(), this);
        if (appCard != null) {
            appCard.onShow();
        }
    }

    @Override
    public void initViews() {
        // Cancels only the load registered under the current key.
        imageCache.cancel(getCurrentId(), this);
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // When picture loading is disabled, no error drawable is returned.
        if (isPicLoadAllowed()) {
            return DrawableCache.getSmallDrawable(key);
        }
        return null;
    }

    @Override
    public Drawable getLoadingDrawable(final Object key) {
        if (key == null) {
            return null;
        }
        // The key's hash code, as text, names the cached copy. The local icon cache is tried
        // first, and the URL is loaded only on a miss, which requires the key to be a String.
        String cacheKey = String.valueOf(key.hashCode());
        Drawable drawable = ImageLoader4.loadIcon(getActivity(), cacheKey, false);
        if (drawable != null) {
            return drawable;
        }
        return ImageLoader4.loadUrlDrawable(getActivity(), cacheKey,
                (String) key, false);
    }

    @Override
    public boolean needsLoad(Object key) {
        if (key == null) {
            return false;
        }
        // Returns true only for the current key and only when pictures may load.
        if (getCurrentId().equals(key)) {
            return isPicLoadAllowed();
        }
        return false;
    }

    private boolean isPicLoadAllowed() {
        return AppSettings.getInstance(getActivity()).isPicLoadAllowed();
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {

        // The result is cached even when the selection has moved on, but the icon changes only if
        // the key still matches the current selection, since a load can finish after another app
        // was picked.
        DrawableCache.putSmallDrawable(key, drawable);
        DrawableCache.recycleSmallDrawable(drawable);
        if (getCurrentId().equals(key)) {
            setIcon(drawable);
        }
    }

    /**
     * Scales a bitmap to the given width while keeping its aspect ratio; if the result would be
     * taller than height, it first crops the top part to the target ratio. Example for 48x48: a
     * 100x200 source crops to its top 100x100 and scales to 48x48; a 200x100 source scales to
     * 48x24. Non-bitmap drawables yield null.
     */
    public Drawable scaleDrawable(Drawable drawable, int width, int height) {
        if(drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            int originWidth = bitmap.getWidth();
            int originHeight = bitmap.getHeight();

            // Height the image would have at the target width, e.g. 200/100*48 = 96.
            int compressHeight = (int) (((float) originHeight / originWidth) * width);
            Bitmap resultBitmap = null;
            if(compressHeight <= height) {
                resultBitmap = bitmap;
                compressHeight = (int) compressHeight;
            } else {
                // Rows kept so the crop has the target box's height-to-width ratio, e.g. 48/48*100
                // = 100 rows.
                resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, originWidth,
                        (int) ((float) height / width * originWidth)); // 比率不变裁剪掉下方
                compressHeight = (int) height;
            }
            bitmap = Bitmap.createScaledBitmap(resultBitmap, width, compressHeight, true);
            return new BitmapDrawable(bitmap);
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        selectApp((AppInfo) parent.getItemAtPosition(position), position);
        refreshContent();
        onShow();
        dismissPopup();
    }

    /**
     * Keeps its own copy of the app list, so the popup shows a snapshot until updateItems copies a
     * new one.
     */
    class PopupAdapter extends BaseAdapter {
        private List<AppInfo> items = new ArrayList<AppInfo>();

        public PopupAdapter(List<AppInfo> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public void updateItems(List<AppInfo> items) {
            // A null incoming list leaves the current items untouched.
            if (this.items == null || items == null) {
                return;
            }
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoEntryView contentView;
            // Recycled rows keep their VideoEntryView as the root view's tag, so only the data is
            // swapped.
            if (convertView != null) {
                contentView = (VideoEntryView) convertView.getTag();
                contentView.setData(items.get(position));
            } else {
                contentView = new VideoEntryView(activity, items.get(position));
                convertView = contentView.getRootView();
                convertView.setTag(contentView);
            }
            // Highlights the row that matches the holder's current selection.
            contentView.setLabelSelected(position == selectedIndex);
            contentView.bindInfo();
            contentView.onShow();
            return convertView;
        }
    }
}
