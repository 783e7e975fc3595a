/*
 * Builds and runs the detail tab of an app detail page. setup() creates the header views and the
 * feed list, and must run before getView() or bindData(). onResume() then fills the views through
 * bindData() and addTagViews() and may start, resume or install this app's download. The
 * constructor registers the fragment with the DownloadManager and AppManager singletons and
 * destroy() removes it; several of those callbacks compare ids or package names with the shown app
 * before asking the host page to refresh its state or button. The inner DetailFeedAdapter pages
 * the feed below the header, starting from one placeholder item, and runs gift claims that can be
 * parked by package name until that package is installed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppOsaeInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.TagInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.DetailHistoryActivity;
import com.priravan.market.ui.DetailPermissionActivity;
import com.priravan.market.ui.FeedbackCommitActivity;
import com.priravan.market.ui.HarmReportActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SameAuthorActivity;
import com.priravan.market.ui.ScreenshotsActivity;
import com.priravan.market.ui.VideoActivity;
import com.priravan.market.ui.widget.RotateButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import com.priravan.market.control.DownloadManager;

/**
 * Every method reads the app through getAppInfo() at call time instead of holding its own
 * reference, and reaches the page through getHost() and the activity through getActivity5().
 */
public class AppDetailFragment extends BaseAppDetailTab implements View.OnClickListener, ImageLoader4.ImageCallback,
        AppManager.AppUpdateListener, AppManager.InstallStateListener, AppManager.PackageChangeListener,
        DownloadManager.DownloadObserver, DownloadManager.InstallObserver {

    /**
     * Created in setup() and placed in the frame inside headerView. It carries headerContainer, up
     * to two ad views and the summary view as list headers, followed by the adapter's feed items.
     */
    private DetailListView detailList;
    /**
     * Created at the end of setup(). bindData() calls notifyDataSetChanged() on it without a null
     * check, so bindData() needs setup() to have run first.
     */
    private DetailFeedAdapter listAdapter;
    /**
     * Root view inflated in setup() and returned by getView(); in theme modes 1 and 2 its
     * background takes the theme background color.
     */
    private View headerView;
    /**
     * Fixed at construction. When true, bindData() always shows the action area with the special
     * text, ahead of the check for an available update.
     */
    private boolean specialMode = false;
    /**
     * Preferences that getMemoryDrawable() and loadDrawable() read to recognise the two banner
     * icon keys.
     */
    private AppPrefs settings;
    /**
     * First list header, inflated in setup(). The description, the rows built in code, the
     * screenshots, features, reviews, tags and the tip are all placed inside it or looked up from
     * it.
     */
    private View headerContainer;
    private LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    /**
     * Added as a list header after the first ad slot and before the second one.
     */
    private DetailSummaryView summaryView;

    /**
     * How far the first visible list child is scrolled past its top, in pixels, written by
     * DetailFeedAdapter.onScroll() as the negated top. toggleDescription() stores it in
     * descriptionText's tag when expanding.
     */
    private int scrollOffset;
    /**
     * Both offsets are computed in setup(). updateOffsetTop() gives the tip headerOffset in
     * landscape and stickyOffset otherwise, where stickyOffset adds a second dimension to the same
     * base value.
     */
    private int headerOffset;
    private int stickyOffset;
    /**
     * Target of a programmatic scroll, or -1 when there is none. While it is set, onScroll()
     * forwards only the matching position to the host, so positions passed through during
     * setSelection() are not reported; scrollToPosition() resets it after 550 ms.
     */
    private int pendingScrollPos = -1;
    /**
     * Last PackageInfo for this app handled by onPackageAdded(). onPackageRemoved() clears it so
     * that reinstalling that same version is handled again.
     */
    private PackageInfo installedPackage;

    /**
     * Backing list for the adapter. setup() seeds it with one FeedItem of kind 1 whose info has
     * type 47, which createDataView() renders as a DetailTopView that starts the top-section load.
     */
    private List<FeedItem> listItems;

    /**
     * Holds osaeView, laid out to the left of the expand button.
     */
    private RelativeLayout moreContainer;
    /**
     * Starts at three lines. Expanding lifts the limit and puts the current scrollOffset into its
     * tag, which collapsing reads back.
     */
    private TextView descriptionText;
    /**
     * Looked up by id 2131296383, the same view that setup() adds the version, time, size, author,
     * permission, banner, report and info-table rows to. Showing or hiding it in
     * toggleDescription() therefore shows or hides all of those rows with it.
     */
    private LinearLayout descriptionContainer;
    /**
     * Its tag holds a Boolean expanded flag, set to false in setup() and flipped by
     * toggleDescription(); osaeView is positioned relative to this button's id.
     */
    private RotateButton expandButton;

    /**
     * Also handed to the host through addHeaderView2(); refreshScreenshots() hides it whenever
     * images are disabled in settings.
     */
    private HorizontalScrollView screenshotScroll;
    /**
     * Horizontal row inside screenshotScroll, emptied and refilled on every refreshScreenshots()
     * call.
     */
    private LinearLayout screenshotContainer;
    /**
     * Tiles kept across refreshScreenshots() calls. Entry i is reused for thumbnail i, new tiles
     * are appended when the list grows, and clearScreenshots() releases and empties the list.
     */
    private List<ScreenshotItemView> screenshotViews;
    /**
     * Made visible once featureView binds the feature list; nothing here hides it again.
     */
    private LinearLayout featureLayout;
    private DetailFeatureView featureView;
    private LinearLayout extraLayout;
    private DetailExtraView extraView;
    private LinearLayout infoLayout;
    private DetailInfoView infoView;

    /**
     * Made visible once reviewView binds review data; nothing here hides it again.
     */
    private LinearLayout reviewLayout;
    private DetailReviewView reviewView;
    /**
     * Made visible by addTagViews() when there is at least one tag.
     */
    private LinearLayout tagLayout;

    private LinearLayout headerRow;
    private TextView versionText;
    private TextView timeText;

    private TextView sizeText;
    private TextView downloadCountText;

    private TextView authorText;
    private TextView authorLabel;

    private TextView permissionLabel;
    private TextView permissionText;

    private TextView bannerTextOne;
    private TextView bannerTextTwo;

    private TextView separatorText;
    private TextView feedbackText;
    private TextView reportText;

    private TextView historyText;
    /**
     * Created at most once, by createOsaeView(), and only when the app has osae entries;
     * toggleDescription() collapses and expands it together with the description.
     */
    private DetailOsaeView osaeView = null;
    /**
     * Flow layout that receives one TagView per tag from addTagViews().
     */
    private HorizonLineFlowView tagFlow;
    private LinearLayout versionRow;
    private LinearLayout sizeRow;
    private LinearLayout authorRow;
    private LinearLayout permissionRow;
    private LinearLayout reportRow;
    /**
     * Holds the six hidden rows made by buildInfoRows(); bindData() fills and reveals the rows
     * whose type appears in the app's osae list.
     */
    private TableLayout infoTable;
    /**
     * Area shown in special mode or when an update is available; actionText holds the special text
     * or the update note.
     */
    private LinearLayout actionLayout;
    private TextView actionText;
    private TextView tipText;

    /**
     * Result of MarketBaseActivity.showTip() in applyTheme(); while it is null, updateOffsetTop()
     * does nothing.
     */
    private DetailTipView tipView;
    /**
     * Set by DetailTopView once the top section has loaded and its flag parses to 1.
     * createItemView() adds the theme header image to section headers only while this is true.
     */
    private boolean sameAuthorEnabled;

    /**
     * onClick() ignores the author link while this is false; onPause() sets it to true and
     * onStop() sets it back to false.
     */
    private boolean isResumed = false;
    private boolean scrollEnabled = true;
    /**
     * Created once in the constructor. It is handed to the activity in each bindData() and to the
     * permission screen as APP_EXTRA_INFO.
     */
    private AppDetailExtraInfo extraInfo;

    /**
     * destroy() undoes these five registrations one for one, so a listener added here must also be
     * removed there.
     */
    public AppDetailFragment(AppDetailPage2 host, AppInfo data, boolean isSpecial) {
        super(host, data);
        specialMode = isSpecial;
        extraInfo = new AppDetailExtraInfo();
        DownloadManager.getInstance(getActivity5()).registerDownloadObserver(this);
        AppManager.getInstance(getActivity5()).addPackageChangeListener(this);
        AppManager.getInstance(getActivity5()).addAppUpdateListener(this);
        AppManager.getInstance(getActivity5()).addInstallStateListener(this);
        DownloadManager.getInstance(getActivity5()).registerInstallObserver(this);
        settings = AppPrefs.getInstance(getActivity5());
    }

    @Override
    public int getTabCount() {
        return android.R.raw.nodomain;
    }

    @Override
    public int getPosition() {
        return android.R.bool.config_sendPackageName;
    }

    /**
     * Returns the root built in setup(), so setup() must have run. Each call also points
     * detailList's fling and idle callbacks at the host's banner layout. Returns null when there
     * is no activity.
     */
    @Override
    public View getView() {
        if (getActivity5() == null) {
            return null;
        }
        detailList.setOnScrollFlingAndIdleListener(getHost().getBannerLayout());
        return headerView;
    }

    public HorizontalScrollView getScreenshotScroll() {
        return screenshotScroll;
    }

    public boolean isSameAuthorEnabled() {
        return sameAuthorEnabled;
    }

    /**
     * Builds every view once: the list, its first header, the rows added to the description
     * container in display order, the info table, the screenshot strip, the feature, review and
     * tag areas, the ad and summary headers, and finally the adapter. Lookups by id assume the
     * inflated layouts contain those ids.
     */
    @SuppressLint("NewApi")
    @Override
    public void setup() {

        // headerView is the tab's root; the list is placed in the RelativeLayout found inside it.
        headerView = getActivity5().inflateView(2131427369);
        RelativeLayout vFrameRoot2 = (RelativeLayout) headerView
                .findViewById(2131297467);
        headerOffset = getActivity5().getDimenPixelSize(2131165267);
        // stickyOffset is the same base dimension plus a second one; updateOffsetTop() chooses
        // between the two values by orientation.
        stickyOffset = getActivity5().getDimenPixelSize(2131165267) + getActivity5().getDimenPixelSize(2131165996);

        detailList = new DetailListView(getActivity5());
        // setOverScrollMode() needs API level 9, hence the version check; from there on the list
        // shows no over-scroll effect.
        if (AndroidVersion.hasGingerbread()) {
            detailList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }

        detailList.setTouchInterceptionViewGroup(getHost().getStickyNavLayout());
        detailList.setId(2131296983);
        LayoutParams dataParame = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        detailList.setLayoutParams(dataParame);
        detailList.setFadingEdgeLength(0);
        detailList.setCacheColorHint(0);
        headerContainer = getActivity5().inflateView(2131427371);
        // Added before any other header, so list position 0 is always this container;
        // toggleDescription() relies on that when it scrolls to position 0 to return to the
        // description.
        detailList.addHeaderView(headerContainer);
        listItems = new ArrayList<FeedItem>();
        // Placeholder item of kind 1 with info type 47. The adapter renders it as DetailTopView,
        // whose constructor starts the load that fills the header items.
        FeedItem dummyItem = new FeedItem();
        dummyItem.setKind(1);
        AppBaseInfo2 dummyInfo = new AppBaseInfo2();
        dummyInfo.setType(47);
        dummyItem.setInfo(dummyInfo);
        listItems.add(dummyItem);
        detailList.setPadding(0, 0, 0, getActivity5().getDimenPixelSize(2131165823));
        vFrameRoot2.addView(detailList, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        descriptionText = (TextView) headerContainer.findViewById(2131297904);
        descriptionContainer = (LinearLayout) headerContainer.findViewById(2131296383);
        // Collapsed description: 1.3 times line spacing and three lines until toggleDescription()
        // expands it.
        descriptionText.setLineSpacing(0f, 1.3f);
        descriptionText.setMaxLines(3);

        expandButton = (RotateButton) headerContainer
                .findViewById(2131297907);
        // toggleDescription() casts this tag to Boolean, so it has to be set before the first
        // click arrives.
        expandButton.setTag(false);

        moreContainer = (RelativeLayout) headerContainer
                .findViewById(2131297423);
        // Clicks on this view reach onClick() under id 2131297200, which toggles the description.
        headerContainer.findViewById(2131297200)
                .setOnClickListener(this);

        headerRow = (LinearLayout) headerContainer.findViewById(2131297027);
        actionLayout = (LinearLayout) headerContainer.findViewById(2131297026);
        tipText = (TextView) headerContainer.findViewById(2131297992);
        actionText = (TextView) headerContainer.findViewById(2131297990);
        actionText.setLineSpacing(0f, 1.3f);
        // marginLeft is the padding unit for every row built below. Most text views use 0 on the
        // left and one unit on the other sides.
        int marginLeft = getActivity5().getThemeDimenPixelSize(2131165491);
        getActivity5().getThemeDimenPixelSize(2131165291);
        versionRow = new LinearLayout(getActivity5());
        versionRow.setOrientation(LinearLayout.HORIZONTAL);
        versionText = new TextView(getActivity5());
        versionText.setId(2131297982);
        versionText.setPadding(0, marginLeft, marginLeft, marginLeft);
        versionText.setTextColor(getActivity5().getResources().getColor(
                2131099798));
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        versionText.setText("\u7248\u672c:");
        versionRow.addView(versionText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // History link. Its left padding is two units and its top padding one and a half,
        // truncated to int: with a unit of 10 px that gives 20, 15, 10 and 10. Its id routes
        // clicks in onClick() to the history screen.
        historyText = new TextView(getActivity5());
        historyText.setId(2131296943);
        historyText.setPadding(marginLeft * 2, (int) (marginLeft * 1.5), marginLeft, marginLeft);
        historyText.setTextColor(getActivity5().getResources().getColor(
                2131099791));
        historyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        historyText.setOnClickListener(this);
        historyText.setText("\u67e5\u770b\u5386\u53f2\u7248\u672c");
        versionRow.addView(historyText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        ((LinearLayout) headerContainer.findViewById(2131296383)).addView(versionRow,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        timeText = new TextView(getActivity5());
        timeText.setId(2131297991);
        timeText.setPadding(0, marginLeft, marginLeft, marginLeft);
        timeText.setSingleLine();
        timeText.setTextColor(getActivity5().getResources().getColor(
                2131099798));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        timeText.setText("\u65f6\u95f4");
        timeText.setSingleLine();
        ((LinearLayout) headerContainer.findViewById(2131296383)).addView(timeText,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Size row: the size text, then the download count padded four units on the left to keep
        // the two apart. bindData() fills both.
        sizeRow = new LinearLayout(getActivity5());
        versionRow.setOrientation(LinearLayout.HORIZONTAL);
        sizeText = new TextView(getActivity5());
        sizeText.setId(2131297973);
        sizeText.setPadding(0, marginLeft, marginLeft, marginLeft);
        sizeText.setSingleLine();
        sizeText.setTextColor(getActivity5().getResources().getColor(
                2131099798));
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        sizeRow.addView(sizeText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        downloadCountText = new TextView(getActivity5());
        downloadCountText.setId(2131297936);
        downloadCountText.setPadding(marginLeft * 4, marginLeft, marginLeft, marginLeft);
        downloadCountText.setSingleLine();
        downloadCountText.setTextColor(getActivity5().getResources().getColor(
                2131099798));
        downloadCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        sizeRow.addView(downloadCountText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        ((LinearLayout) headerContainer.findViewById(2131296383)).addView(sizeRow,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Author row: a fixed label followed by the author name. Both views get id 2131297882, but
        // only the name has a click listener, and onClick() opens the same-author screen for that
        // id.
        authorRow = new LinearLayout(getActivity5());
        authorRow.setOrientation(LinearLayout.HORIZONTAL);

        authorLabel = new TextView(getActivity5());
        authorLabel.setId(2131297882);
        authorLabel.setPadding(0, marginLeft, marginLeft, marginLeft);
        authorLabel.setSingleLine();
        authorLabel.setText("\u4f5c\u8005:");
        authorLabel.setTextColor(getActivity5().getResources().getColor(
                2131099798));
        authorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        authorRow.addView(authorLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        authorText = new TextView(getActivity5());
        authorText.setId(2131297882);
        authorText.setPadding(0, marginLeft, marginLeft, marginLeft);
        authorText.setSingleLine();
        authorText.setTextColor(getActivity5().getResources().getColor(
                2131099791));
        authorText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        authorText.setOnClickListener(this);
        authorRow.addView(authorText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        ((LinearLayout) headerContainer.findViewById(2131296383)).addView(authorRow,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Permission row with the same label-and-link pattern and id 2131297954 on both views;
        // only the link has a listener and opens the permission screen.
        permissionRow = new LinearLayout(getActivity5());
        permissionRow.setOrientation(LinearLayout.HORIZONTAL);
        permissionLabel = new TextView(getActivity5());
        permissionLabel.setId(2131297954);
        permissionLabel.setPadding(0, marginLeft, marginLeft, marginLeft);
        permissionLabel.setSingleLine();
        permissionLabel.setText("\u6743\u9650:");
        permissionLabel.setTextColor(getActivity5().getResources().getColor(
                2131099798));
        permissionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        permissionRow.addView(permissionLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        permissionText = new TextView(getActivity5());
        permissionText.setId(2131297954);
        permissionText.setPadding(0, marginLeft, marginLeft, marginLeft);
        permissionText.setSingleLine();
        permissionText.setTextColor(getActivity5().getResources().getColor(
                2131099791));
        permissionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        permissionText.setText("\u6743\u9650\u4fe1\u606f");
        permissionText.setOnClickListener(this);

        permissionRow.addView(permissionText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        ((LinearLayout) headerContainer.findViewById(2131296383)).addView(permissionRow,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Two banner lines that bindData() shows or hides according to the app's banner flag and
        // the stored banner texts.
        bannerTextOne = new TextView(getActivity5());
        bannerTextOne.setId(2131297384);

        bannerTextOne.setPadding(0, marginLeft, marginLeft, marginLeft);
        bannerTextOne.setSingleLine();
        bannerTextOne.setTextColor(getActivity5().getResources().getColor(
                2131099798));
        bannerTextOne.setSingleLine();
        bannerTextOne.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        ((LinearLayout) headerContainer.findViewById(2131296383)).addView(bannerTextOne,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bannerTextTwo = new TextView(getActivity5());
        bannerTextTwo.setId(2131297636);

        bannerTextTwo.setPadding(0, marginLeft, marginLeft, marginLeft);
        bannerTextTwo.setSingleLine();
        bannerTextTwo.setTextColor(getActivity5().getResources().getColor(
                2131099798));
        bannerTextTwo.setSingleLine();
        bannerTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        ((LinearLayout) headerContainer.findViewById(2131296383)).addView(bannerTextTwo,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Feedback link, a plain "|" separator and a report link side by side; onClick() opens the
        // two screens by the links' ids.
        reportRow = new LinearLayout(getActivity5());
        reportRow.setOrientation(LinearLayout.HORIZONTAL);
        feedbackText = new TextView(getActivity5());
        feedbackText.setText("\u5728\u7ebf\u53cd\u9988");
        feedbackText.setId(2131296842);
        feedbackText.setPadding(0, marginLeft, marginLeft, marginLeft);
        feedbackText.setSingleLine();
        feedbackText.setTextColor(getActivity5().getResources().getColor(2131099791));
        feedbackText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        feedbackText.setOnClickListener(this);
        reportRow.addView(feedbackText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        separatorText = new TextView(getActivity5());
        separatorText.setPadding(0, marginLeft, marginLeft, marginLeft);
        separatorText.setTextColor(getActivity5().getResources().getColor(2131099798));
        separatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity5().getDimenPixelSize(2131166025));
        separatorText.setText("|");
        reportRow.addView(separatorText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        reportText = new TextView(getActivity5());
        reportText.setId(2131296722);
        reportText.setPadding(0, marginLeft, marginLeft, marginLeft);
        reportText.setSingleLine();
        reportText.setTextColor(getActivity5().getResources().getColor(2131099791));
        reportText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity5().getDimenPixelSize(2131166025));
        reportText.setText("\u4e3e\u62a5");
        reportText.setOnClickListener(this);
        reportRow.addView(reportText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ((LinearLayout) headerContainer.findViewById(2131296383)).addView(reportRow,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // buildInfoRows() fills the table before it is attached, and the table stays hidden until
        // bindData() finds osae entries.
        infoTable = new TableLayout(getActivity5());
        infoTable.setId(2131297331);
        buildInfoRows();
        ((LinearLayout) headerContainer.findViewById(2131296383)).addView(infoTable,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        infoTable.setVisibility(View.GONE);

        // The screenshot strip scrolls sideways without a scroll bar; refreshScreenshots() refills
        // the row placed inside it.
        screenshotScroll = (HorizontalScrollView) headerContainer.findViewById(2131297426);
        screenshotScroll.setHorizontalScrollBarEnabled(false);
        screenshotContainer = new LinearLayout(getActivity5());
        screenshotContainer.setOrientation(LinearLayout.HORIZONTAL);
        getHost().addHeaderView2(screenshotScroll);
        LayoutParams mLayout = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        screenshotScroll.addView(screenshotContainer, mLayout);
        featureLayout = (LinearLayout) headerContainer.findViewById(2131297136);
        // featureView and reviewView are built from the AppInfo at setup time; bindData() later
        // binds them to the feature list and the review data.
        featureView = new DetailFeatureView(getActivity5(), getAppInfo());
        featureLayout.addView(featureView.getView());

        reviewLayout = (LinearLayout) headerContainer.findViewById(2131297114);
        reviewView = new DetailReviewView(getActivity5(), getAppInfo());
        reviewView.init();
        reviewLayout.addView(reviewView.getRootView());

        tagLayout = (LinearLayout) headerContainer.findViewById(2131297174);
        tagFlow = new HorizonLineFlowView(getActivity5());
        // Tags wrap without a line limit and use one theme spacing in both directions, with 12 dp
        // padding at the sides and 13 dp at top and bottom.
        tagFlow.setStyle(0);
        tagFlow.setMaxLines(Integer.MAX_VALUE);
        int interval = getActivity5().getThemeDimenPixelSize(2131165520);
        tagFlow.setHorizontalSpacing(interval);
        tagFlow.setVerticalSpacing(interval);
        int padding = getActivity5().dpToPx(12.0F);
        tagFlow.setPadding(padding, getActivity5().dpToPx(13.0F), padding, getActivity5().dpToPx(13.0F));
        tagLayout.addView(tagFlow);

        // After headerContainer the headers come in this order: the first ad view if the factory
        // returns one, the summary view, then the second ad view if any. The two factory calls
        // differ only in the slot flag.
        View view = AdViewFactory.createAdView(getActivity5(), detailList, "AD_SLOT_ID", 0x200000, false);
        if (view != null) {
            detailList.addHeaderView(view);
        }
        summaryView = new DetailSummaryView(getActivity5(), getAppInfo(), getHost());
        detailList.addHeaderView(summaryView.getRootView());
        // A theme drawable serves as divider, also between headers; applyThemeColors() replaces it
        // in theme modes 1 and 2.
        detailList.setDivider(getActivity5().getThemeDrawable(2131231199));
        detailList.setDividerHeight(getActivity5().getDimenPixelSize(2131165481));
        detailList.setHeaderDividersEnabled(true);

        view = AdViewFactory.createAdView(getActivity5(), detailList, "AD_SLOT_ID", 0x400000, false);
        if (view != null) {
            detailList.addHeaderView(view);
        }
        // The adapter's listeners are registered before it is attached; destroy() unregisters
        // them.
        listAdapter = new DetailFeedAdapter(getActivity5(), listItems, null, detailList, getHost());
        listAdapter.registerListeners();
        detailList.setAdapter(listAdapter);
    }

    /**
     * Null when there is no app or the app has no detail theme; callers treat null as the default
     * look.
     */
    public DetailThemeInfo getThemeInfo() {
        if (getAppInfo() != null && getAppInfo().getDetailTheme() != null) {
            return getAppInfo().getDetailTheme();
        }
        return null;
    }

    /**
     * Mode 0 and mode 2 use different tip colors. Without a theme the fallback uses a transparent
     * background and the default divider color.
     */
    public void applyTheme() {
        // Modes 0 and 2 get their own branches. The last branch covers a missing theme and every
        // other mode, such as 1, and falls back value by value when the theme is null.
        if (getThemeInfo() != null && getThemeInfo().getMode() == 0) {
            MarketBaseActivity.prepareTip(getActivity5(),
                    headerContainer, 1, getAppInfo().getPackageName());
            tipView = MarketBaseActivity.showTip(getActivity5(), headerContainer, 1, getAppInfo().getPackageName(),
                    getActivity5().getThemeColor(2131099794),
                    getAppInfo().getDetailTheme().getBackgroundColor(), getActivity5().getThemeColor(2131099799));
        } else if (getThemeInfo() != null && getThemeInfo().getMode() == 2) {
            MarketBaseActivity.prepareTip(getActivity5(), headerContainer,
                    1, getAppInfo().getPackageName());
            tipView = MarketBaseActivity.showTip(getActivity5(), headerContainer, 1, getAppInfo().getPackageName(),
                    getActivity5().getThemeColor(2131099793),
                    getAppInfo().getDetailTheme().getBackgroundColor(), getThemeInfo().getDividerColor());
        } else {
            DetailThemeInfo theme = getThemeInfo();
            MarketBaseActivity.prepareTip(getActivity5(),
                    headerContainer, 1, getAppInfo().getPackageName());
            tipView = MarketBaseActivity.showTip(getActivity5(),
                    headerContainer, 1, getAppInfo().getPackageName(), getActivity5().getThemeColor(2131099794),
                    theme != null ? theme.getBackgroundColor() : Color.TRANSPARENT,
                    theme != null ? theme.getDividerColor() : getActivity5().getThemeColor(2131099799));
        }
        // The tip's top offset is set only when a tip was actually created.
        if (tipView != null) {
            updateOffsetTop();
        }
    }

    /**
     * Adds six hidden one-cell rows whose ids bindData() looks up for osae types 1 to 6, in that
     * order. Each cell uses the same color resource and text size as the other rows. infoTable
     * must already exist, so setup() calls this right after creating it.
     */
    public void buildInfoRows() {
        TableRow row = new TableRow(getActivity5());
        row.setVisibility(View.GONE);
        row.setId(2131297328);
        TextView entry = new TextView(getActivity5());
        entry.setTextColor(getActivity5().getResources().getColor(2131099798));
        entry.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        row.addView(entry);
        infoTable.addView(row);
        row = new TableRow(getActivity5());
        row.setVisibility(View.GONE);
        row.setId(2131297330);
        entry = new TextView(getActivity5());
        entry.setTextColor(getActivity5().getResources().getColor(2131099798));
        entry.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        row.addView(entry);
        infoTable.addView(row);

        row = new TableRow(getActivity5());
        row.setVisibility(View.GONE);
        row.setId(2131297321);
        entry = new TextView(getActivity5());
        entry.setTextColor(getActivity5().getResources().getColor(2131099798));
        entry.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        row.addView(entry);
        infoTable.addView(row);

        row = new TableRow(getActivity5());
        row.setVisibility(View.GONE);
        row.setId(2131297322);
        entry = new TextView(getActivity5());
        entry.setTextColor(getActivity5().getResources().getColor(2131099798));
        entry.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        row.addView(entry);
        infoTable.addView(row);

        row = new TableRow(getActivity5());
        row.setVisibility(View.GONE);
        row.setId(2131297324);
        entry = new TextView(getActivity5());
        entry.setTextColor(getActivity5().getResources().getColor(2131099798));
        entry.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        row.addView(entry);
        infoTable.addView(row);

        row = new TableRow(getActivity5());
        row.setVisibility(View.GONE);
        row.setId(2131297325);
        entry = new TextView(getActivity5());
        entry.setTextColor(getActivity5().getResources().getColor(2131099798));
        entry.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity5().getDimenPixelSize(2131166025));
        row.addView(entry);
        infoTable.addView(row);

    }

    /**
     * The tip's top offset follows the current configuration on every call: headerOffset in
     * landscape, stickyOffset in any other orientation.
     */
    private void updateOffsetTop() {
        if (tipView != null) {
            Configuration configuration = getActivity5().getResources()
                    .getConfiguration();
            boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            tipView.setOffsetTop(isLandscape ? headerOffset : stickyOffset);
        }
    }

    /**
     * Rebinds the whole tab on each resume. Then, for data type 5 or an auto-download request, it
     * acts on this app's current download state; the first branch that matches wins, so their
     * order matters.
     */
    @Override
    public void onResume() {
        if (getActivity5() == null) {
            return;
        }
        getActivity5().getDetailView().setAppInfo(getAppInfo());
        bindData();
        addTagViews();
        getActivity5().getDetailView().sendVideoClickStat();
        // With the auto flag, state 5 installs the downloaded file unless a download is running,
        // and states 3 or 4 resume. Otherwise a download starts when there is none and the app is
        // not installed, or when hasNewVersion() reports a newer version. Finally, with no
        // download or state 6 and this version installed, it downloads only for the
        // auto-download-only flag, else a toast names the app. Data type 5 without the auto flag
        // skips the first two branches.
        if (getActivity5().getDataType() == 5
                || getActivity5().hasAutoDownloadFlag()) {
            Integer downloadStatus = DownloadManager.getInstance(getActivity5()).getDownloadState(
                    getAppInfo().getId());
            AppManager appManager = AppManager.getInstance(getActivity5());
            if (getActivity5().hasAutoDownloadFlag() && downloadStatus != null
                    && downloadStatus == 5) {
                if (!DownloadManager.getInstance(getActivity5()).isDownloading(getAppInfo().getId())) {
                    DownloadManager.getInstance(getActivity5()).installDownloaded(getAppInfo(), false, true);
                }
            } else if (getActivity5().hasAutoDownloadFlag()
                    && downloadStatus != null
                    && (downloadStatus == 3 || downloadStatus == 4)) {
                DownloadManager.getInstance(getActivity5()).checkAndResumeDownload(getActivity5(),
                        getAppInfo().getId());
            } else if ((downloadStatus == null && !appManager.isInstalled(getAppInfo().getPackageName()))
                    || appManager.hasNewVersion(getAppInfo().getPackageName(), getAppInfo()
                    .getVersionCode())) {
                getHost().startDownload(null, getActivity5().hasSpecialFlag());
            } else if ((downloadStatus == null || downloadStatus == 6)
                    && appManager.isVersionInstalled(getAppInfo().getPackageName(),
                    getAppInfo().getVersionCode(), true)) {
                if (getActivity5().hasAutoDownloadOnlyFlag()) {
                    getHost().startDownload(null, getActivity5().hasSpecialFlag());
                } else {
                    getActivity5().showToast(2131559647, Toast.LENGTH_SHORT,
                            new Object[]{getAppInfo().getAppName()});
                }
            }

        }
        // Share options are prepared only when the activity asks for the share dialog.
        if (getActivity5().isOpenShareDialog()) {
            getActivity5().prepareShareOptions();
        }
    }

    /**
     * Pushes the current AppInfo into every header view. It is called from onResume() and, on the
     * UI thread, after this app's package is installed. It uses the header views and listAdapter
     * without null checks, so setup() must have run.
     */
    public void bindData() {
        if (getActivity5() == null) {
            return;
        }

        getHost().prepareRefresh();
        getActivity5().onExtraInfoChanged(extraInfo);

        // The theme and the optional sections are applied before the text fields.
        // applyThemeColors() runs near the end so that theme colors replace the defaults set in
        // setup().
        applyTheme();
        showReviewLayout2();
        showExtraLayout();
        showInfoLayout();

        {
            // A null or empty version name is formatted as an empty string rather than as null.
            String card_lable = StringUtils2.isEmpty((CharSequence) getAppInfo().getVersionName())
                    ? "" : getAppInfo().getVersionName();
            versionText.setText(getActivity5().getThemeString(
                    2131559761, new Object[]{card_lable}));
        }

        {
            // The update time is passed into the format string unchanged, even when it is null.
            String time = getAppInfo().getUpdateTime();
            timeText.setText(getActivity5().getThemeString(2131558507, new Object[]{time}));
        }

        {
            // An empty size falls back to a resource string; an empty download count, further
            // down, falls back to an empty string.
            String size = getAppInfo().getSizeText();
            if (StringUtils2.isEmpty((CharSequence) size)) {
                size = getActivity5().getResString(2131559526);
            }
            sizeText.setText(size);
        }

        {
            String count = getAppInfo().getDownloadCount();
            if (StringUtils2.isEmpty((CharSequence) count)) {
                count = "";
            }

            downloadCountText.setText(getActivity5()
                    .getThemeString(2131559120, new Object[]{count}));
        }

        {
            String detail_author = getAppInfo().getAuthor();
            authorText.setText(detail_author);

        }

        {
            String detail_banner1 = getAppInfo().getBannerFlag();
            // Each banner line is shown only when the app's banner flag is exactly "1" and the
            // matching stored text is non-empty, and the host then binds that text into it. A flag
            // of "0", or an empty second text, hides the line concerned.
            AppPrefs pre = AppPrefs.getInstance(getActivity5());
            if (bannerTextOne != null) {
                if (!StringUtils2.isEmpty((CharSequence) detail_banner1)
                        && "1".equals(detail_banner1)
                        && !StringUtils2.isEmpty((CharSequence) pre.getBannerTextOne())) {
                    bannerTextOne.setVisibility(View.VISIBLE);

                    getHost().bindBannerText(bannerTextOne, AppPrefs.getInstance(getActivity5())
                            .getBannerTextOne());

                } else if (bannerTextOne != null) {
                    bannerTextOne.setVisibility(View.GONE);
                }
            }
            if (bannerTextTwo != null) {
                if (!StringUtils2.isEmpty((CharSequence) detail_banner1)
                        && "1".equals(detail_banner1)
                        && !StringUtils2.isEmpty((CharSequence) pre.getBannerTextTwo())) {
                    bannerTextTwo.setVisibility(View.VISIBLE);

                    getHost().bindBannerText(bannerTextTwo, AppPrefs.getInstance(getActivity5())
                            .getBannerTextTwo());
                } else {
                    bannerTextTwo.setVisibility(View.GONE);
                }
            }
            // Runs on every bindData() call but creates the view only the first time.
            createOsaeView();
        }

        {
            // Each osae entry of type 1 to 6 writes its label, a colon and its content into the
            // matching prebuilt row and shows that row; an entry of any other type finds no row
            // and is skipped. For example, a type 3 entry with content x fills and shows the third
            // row. Rows are only ever shown here, never hidden.
            if (null != getAppInfo().getOsaeInfos() && getAppInfo().getOsaeInfos().size() > 0) {
                infoTable.setVisibility(View.VISIBLE);
                final List<AppOsaeInfo> infos = getAppInfo().getOsaeInfos();
                for (int i = 0; i < infos.size(); i++) {
                    TableRow row = null;
                    StringBuilder result = new StringBuilder();
                    switch (infos.get(i).getType()) {
                        case 1:
                            result.append(getActivity5().getString(2131558810));
                            result.append(":");
                            result.append(infos.get(i).getContent());

                            row = (TableRow) infoTable.findViewById(2131297328);
                            break;
                        case 2:
                            result.append(getActivity5().getString(2131558819));
                            result.append(":");
                            result.append(infos.get(i).getContent());
                            row = (TableRow) infoTable.findViewById(2131297330);
                            break;
                        case 3:
                            int instructCode = 2131558801;
                            result.append(getActivity5().getString(instructCode));
                            result.append(":");
                            result.append(infos.get(i).getContent());
                            row = (TableRow) infoTable.findViewById(2131297321);
                            break;
                        case 4:
                            instructCode = 2131558802;
                            result.append(getActivity5().getString(instructCode));
                            result.append(":");
                            result.append(infos.get(i).getContent());
                            row = (TableRow) infoTable.findViewById(2131297322);
                            break;
                        case 5:
                            instructCode = 2131558805;
                            result.append(getActivity5().getString(instructCode));
                            result.append(":");
                            result.append(infos.get(i).getContent());
                            row = (TableRow) infoTable.findViewById(2131297324);
                            break;
                        case 6:
                            instructCode = 2131558806;
                            result.append(getActivity5().getString(instructCode));
                            result.append(":");
                            result.append(infos.get(i).getContent());
                            row = (TableRow) infoTable.findViewById(2131297325);
                            break;
                    }
                    if (row != null && row.getChildAt(0) != null) {
                        ((TextView) row.getChildAt(0)).setText(result);
                        row.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                infoTable.setVisibility(View.GONE);
            }

        }
        descriptionText.setText(getAppInfo().getDescription());

        // The host refreshes its header, its tabs and its top state after the fields above are set
        // and before the screenshots are rebuilt.
        getHost().refreshHeader();
        getHost().refreshTabs();
        getHost().getActivity().notifyTopStateChanged(getHost().getTopState());
        refreshScreenshots();

        showFeatureLayout();
        String text = null;
        // Special mode wins over an available update. Each falls back to the same resource string
        // when its own text is empty; with neither, the area is hidden and its text cleared to
        // null.
        if (specialMode) {

            actionLayout.setVisibility(View.VISIBLE);
            if (StringUtils2.isEmpty((CharSequence) getAppInfo().getSpecialText())) {
                text = getActivity5().getString(2131559720);
            } else {
                text = getAppInfo().getSpecialText();
            }
        } else if (AppManager.getInstance(getActivity5()).hasNewVersion(getAppInfo().getPackageName(), getAppInfo().getVersionCode())) {
            actionLayout.setVisibility(View.VISIBLE);

            if (StringUtils2.isEmpty((CharSequence) getAppInfo().getUpdateNote())) {
                text = getActivity5().getString(2131559720);
            } else {
                text = getAppInfo().getUpdateNote();
            }
        } else {
            actionLayout.setVisibility(View.GONE);
        }
        actionText.setText(text);

        applyThemeColors();

        // The package name, the icon URL and, when set, the extra image URL are requested with
        // this fragment as callback. loadDrawable() and getMemoryDrawable() only produce drawables
        // for the two banner icon keys, and onDrawableLoaded() ignores the results.
        ImageLoader4.getInstance(getActivity5()).display(getAppInfo().getPackageName(), this);
        ImageLoader4.getInstance(getActivity5()).display(getAppInfo().getIconUrl(), this);
        if (!TextUtils.isEmpty(getAppInfo().getExtraImageUrl())) {
            ImageLoader4.getInstance(getActivity5()).display(getAppInfo().getExtraImageUrl(), this);
        }
        // Redraws the placeholder and the feed items so they reflect the new AppInfo and theme.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Only theme modes 1 and 2 recolor views; a null theme, mode 0 and other modes keep the colors
     * from setup(). Text takes the theme text color, the history, author, permission, feedback and
     * report links take the link color, and the list divider becomes a solid shape in the divider
     * color at the usual divider height.
     */
    private void applyThemeColors() {
        DetailThemeInfo themeInfo = getThemeInfo();
        if (themeInfo == null) {
            return;
        }
        switch (themeInfo.getMode()) {
            case 1:
            case 2:
                headerView.setBackgroundColor(themeInfo.getBackgroundColor());
                headerContainer.setBackgroundColor(themeInfo.getBackgroundColor());
                screenshotScroll.setBackgroundColor(themeInfo.getBackgroundColor());
                screenshotContainer.setBackgroundColor(themeInfo.getBackgroundColor());
                tagFlow.setBackgroundColor(themeInfo.getBackgroundColor());
                detailList.setBackgroundColor(themeInfo.getBackgroundColor());
                ShapeDrawable drawable = new ShapeDrawable(new RectShape());
                drawable.getPaint().setColor(themeInfo.getDividerColor());
                drawable.getPaint().setStyle(Paint.Style.FILL);
                detailList.setDivider(drawable);
                detailList.setDividerHeight(getActivity5().getDimenPixelSize(2131165481));
                descriptionText.setTextColor(themeInfo.getTextColor());
                tipText.setTextColor(themeInfo.getTextColor());

                actionText.setTextColor(themeInfo.getTextColor());

                versionText.setTextColor(themeInfo.getTextColor());
                historyText.setTextColor(themeInfo.getLinkColor());

                timeText.setTextColor(themeInfo.getTextColor());

                sizeText.setTextColor(themeInfo.getTextColor());
                downloadCountText.setTextColor(themeInfo.getTextColor());

                authorLabel.setTextColor(themeInfo.getTextColor());
                authorText.setTextColor(themeInfo.getLinkColor());

                timeText.setTextColor(themeInfo.getTextColor());
                sizeText.setTextColor(themeInfo.getTextColor());
                downloadCountText.setTextColor(themeInfo.getTextColor());

                authorLabel.setTextColor(themeInfo.getTextColor());
                authorText.setTextColor(themeInfo.getLinkColor());

                permissionLabel.setTextColor(themeInfo.getTextColor());
                permissionText.setTextColor(themeInfo.getLinkColor());

                bannerTextOne.setTextColor(themeInfo.getTextColor());
                bannerTextTwo.setTextColor(themeInfo.getTextColor());

                feedbackText.setTextColor(themeInfo.getLinkColor());
                separatorText.setTextColor(themeInfo.getTextColor());
                reportText.setTextColor(themeInfo.getLinkColor());
                // Every infoTable child is a TableRow whose first child is a TextView, as
                // buildInfoRows() creates them, and these casts depend on that.
                for (int i = 0; i < infoTable.getChildCount(); i++) {
                    ((TextView) ((TableRow) infoTable.getChildAt(i)).getChildAt(0))
                            .setTextColor(themeInfo.getTextColor());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Creates the view only once, and only when the app has at least one osae entry; later calls
     * return at once even if the list has changed. Its text color follows the theme for any mode
     * other than 0 and the default color otherwise, and it sits to the left of the expand button
     * inside moreContainer.
     */
    private void createOsaeView() {
        if (osaeView != null) {
            return;
        }

        List<AppOsaeInfo> list = getAppInfo().getOsaeInfos();

        if ((list != null && list.size() > 0)
                && osaeView == null) {

            osaeView = new DetailOsaeView(getActivity5(), list, false) {
                @Override
                public int getTextColor() {
                    DetailThemeInfo theme = AppDetailFragment.this.getThemeInfo();
                    if (theme != null && theme.getMode() != 0) {
                        return AppDetailFragment.this.getThemeInfo().getTextColor();
                    }
                    return getActivity6().getThemeColor(2131099798);
                }
            };
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.LEFT_OF, 2131297907);
            moreContainer.addView(osaeView.getRootView(), params);
            osaeView.refresh();
        }
    }

    /**
     * The feature area is revealed when bind() returns true and left as it is otherwise;
     * showReviewLayout2() follows the same rule for reviews.
     */
    private void showFeatureLayout() {
        if (featureView != null) {
            if (featureView.bind(getAppInfo().getFeatureList())) {
                featureLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showReviewLayout2() {
        if (reviewView != null) {

            if (reviewView.bind(getAppInfo().getReviewData())) {
                reviewLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showExtraLayout() {
        if (extraView != null) {

            if (extraView.bind(getAppInfo())) {
                if (!StringUtils2.isEmpty((CharSequence) getAppInfo().getExtraText())) {
                    extraLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showInfoLayout() {
        if (infoView != null) {

            if (infoView.bind(getAppInfo())) {
                if (!StringUtils2.isEmpty((CharSequence) getAppInfo().getInfoText())) {
                    infoLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Edits the list obtained from getTags() so the category tag appears once, removing an earlier
     * equal entry, then appends one clickable TagView per tag to tagFlow. Each view keeps its
     * TagInfo as its view tag for the click handler.
     */
    private void addTagViews() {

        final List<TagInfo> tagList = getAppInfo().getTags();
        final TagInfo mainTag = getAppInfo().getCategoryTag();
        // the category tag always goes first
        if (mainTag != null) {
            if (tagList.indexOf(mainTag) >= 0) {
                tagList.remove(tagList.indexOf(mainTag));
            }
            tagList.add(0, mainTag);
        }
        int count = tagList.size();
        if (count > 0) {
            tagLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < count; i++) {
            TagInfo tag = tagList.get(i);
            TagView tagView = new TagView(getActivity5());
            tagView.setBackgroundDrawable(getActivity5().getThemeDrawable(2131231764));
            tagView.setTextColors(getActivity5().getThemeColorStateList(2131099794));
            tagView.setText(tag.getName());
            tagView.setTextSize(getActivity5().dpToPx(14.0F));
            int padding1 = getActivity5().dpToPx(8.0F);
            int padding2 = getActivity5().dpToPx(2.0F);
            tagView.setPadding(padding1, padding2, padding1, padding2);
            tagView.setTag(tag);
            // A tag whose id matches the category tag opens CategoryDetailActivity as a category.
            // Type 0 uses the app's category type, a fixed name and the hot flag; any other type
            // uses the tag id parsed as an int. The soft type is 2 for category type 2 and 1
            // otherwise. Any other tag opens it by tag id and name. A non-numeric tag id makes
            // Integer.parseInt() throw NumberFormatException.
            tagView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!(v.getTag() instanceof TagInfo)) {
                        return;
                    }
                    TagInfo tag = (TagInfo) v.getTag();
                    StatsReporter.onEvent(17891338L);
                    Intent intent = new Intent(getActivity5(), CategoryDetailActivity.class);
                    if (mainTag != null
                            && tag.getId() == mainTag.getId()) {
                        if (tag.getType() == 0) {
                            intent.putExtra(
                                    "EXTRA_CATE_ID",
                                    getAppInfo().getCategoryType());
                            intent.putExtra(
                                    "EXTRA_CATE_NAME",
                                    getActivity5().getString(2131558937));
                            intent.putExtra(
                                    "EXTRA_TAG_NAME", tag.getName());
                            intent.putExtra(
                                    "EXTRA_TAG_TYPE_FOR_REQUEST",
                                    0);
                            intent.putExtra(
                                    "EXTRA_IS_HOT", true);
                        } else {
                            intent.putExtra(
                                    "EXTRA_CATE_ID",
                                    Integer.parseInt(tag.getId()));
                            intent.putExtra(
                                    "EXTRA_CATE_NAME",
                                    tag.getName());
                        }
                        if (getAppInfo().getCategoryType() == 2) {
                            intent.putExtra(
                                    "EXTRA_SOFT_TYPE",
                                    2);
                        } else {
                            intent.putExtra(
                                    "EXTRA_SOFT_TYPE",
                                    1);
                        }
                    } else {
                        intent.putExtra(
                                "EXTRA_TAG_ID",
                                Integer.parseInt(tag.getId()));
                        intent.putExtra(
                                "EXTRA_TAG_NAME",
                                tag.getName());
                    }
                    getActivity5().startActivity(intent);
                }
            });
            tagFlow.addView(tagView);
        }
    }

    /**
     * Rebuilds the screenshot row from the AppInfo and prepares the arrays the full-screen viewer
     * receives. Tiles are reused from screenshotViews by position. With no app or no thumbnails it
     * returns right after emptying the row, leaving the strip's visibility unchanged.
     */
    private void refreshScreenshots() {

        if (screenshotContainer == null) {
            return;
        }
        screenshotContainer.removeAllViews();
        AppInfo appInfo = getAppInfo();
        if (appInfo == null) {
            return;
        }
        List<String> thumbPath = appInfo.getThumbnails();
        if (thumbPath == null || thumbPath.size() <= 0) {
            return;
        }
        // The getWifiThumbnails() list falls back to the normal thumbnails when it is null or
        // empty.
        List<String> thumbPathWifi = appInfo.getWifiThumbnails();
        if (thumbPathWifi == null || thumbPathWifi.size() <= 0) {
            thumbPathWifi = thumbPath;
        }
        List<MediaItem> giftGuides = appInfo.getMediaItems();
        final int community = thumbPath.size();
        int community_Index = 0;
        // Without media items, one empty MediaItem per thumbnail means no entry counts as a video.
        // Otherwise community_Index counts the entries with a video URL among the first
        // thumbnail-count media items: 5 thumbnails with videos at media positions 0 and 7 give 1.
        if (giftGuides == null) {
            giftGuides = new ArrayList<MediaItem>();
            for (String path : thumbPath) {
                MediaItem detailStructure = new MediaItem();
                giftGuides.add(detailStructure);
            }
        } else {
            for (int i = 0; i < giftGuides.size(); i++) {
                if (i < community) {
                    if (!StringUtils2.isEmpty((CharSequence) giftGuides.get(i).getVideoUrl())) {
                        community_Index++;
                    }
                }
            }
        }
        if (screenshotViews == null) {
            screenshotViews = new ArrayList<ScreenshotItemView>();
        }

        int margin = getActivity5().getThemeDimenPixelSize(2131165517);
        int margin_top = getActivity5().getThemeDimenPixelSize(2131165516);
        // Three tiles fit across the screen after two side dimensions and two gaps, and each is
        // 1.67 times as tall as it is wide. A 1080 px screen with a 30 px side dimension and a 15
        // px margin gives (1080 - 60 - 30) / 3 = 330 by 551.
        int width = (getActivity5().getScreenWidth() - getActivity5().getDimenPixelSize(2131165480) * 2 - margin * 2) / 3;
        int height = (int) (width * 1.67F);

        int count = screenshotViews.size();

        // The viewer arrays hold only entries without a video, so their length is the thumbnail
        // count minus the video count.
        final String[] thumbsAll = new String[thumbPath.size() - community_Index];
        final String[] wifiThumbsAll = new String[thumbPath.size() - community_Index];
        final String[] chinamobilePicThumbsAll = new String[thumbPath.size() - community_Index];
        final String[] chinamobilePicThumbsWifiAll = new String[thumbPath.size() - community_Index];

        List<String> chinamobile_pic = appInfo.getScreenshots();
        List<String> chinamobilePicWifi = appInfo.getWifiScreenshots();

        int index = 0;
        int size = thumbPath.size();
        int detailSize = giftGuides.size();

        for (int i = 0; i < size; i++) {
            String path = thumbPath.get(i);
            // entries that carry a video are left out of the picture viewer
            if (detailSize <= i || StringUtils2.isEmpty((CharSequence) giftGuides.get(i).getVideoUrl())) {
                if (index < thumbsAll.length) {
                    thumbsAll[index] = thumbPath.get(i);
                    // For each slot the getWifiThumbnails() entry is used when that list reaches
                    // position i, else the thumbnail. The large pictures come from the two
                    // screenshot lists, read at the same position i, only when both lists are
                    // non-empty; otherwise the thumbnail stands in for both.
                    wifiThumbsAll[index] = thumbPathWifi.size() > i ? thumbPathWifi.get(i) : thumbPath.get(i);
                    if (chinamobile_pic != null && chinamobilePicWifi != null
                            && chinamobile_pic.size() > 0
                            && chinamobilePicWifi.size() > 0) {
                        chinamobilePicThumbsAll[index] = chinamobile_pic.get(i);
                        chinamobilePicThumbsWifiAll[index] = chinamobilePicWifi
                                .get(i);
                    } else {
                        chinamobilePicThumbsAll[index] = thumbPath.get(i);
                        chinamobilePicThumbsWifiAll[index] = chinamobilePicThumbsAll[index];
                    }
                    index++;
                }
            }

            // pathWifi is null past the end of the getWifiThumbnails() list, and the media item is
            // null past the end of the media list.
            final String pathWifi = thumbPathWifi.size() > i ? thumbPathWifi.get(i)
                    : null;
            MediaItem gift = giftGuides.size() > i ? giftGuides.get(i) : null;
            ScreenshotItemView screenshotView;
            // An existing tile is repointed at the new path and media. A new tile gets a click
            // listener bound to the viewer arrays of this call.
            if (i < count) {
                screenshotView = screenshotViews.get(i);
                screenshotView.setImageUrl(path);
                screenshotView.setWifiImage(pathWifi, gift);
            } else {
                final String[] finalWifiThumbsAll = wifiThumbsAll;
                final String[] finalThumbsAll = thumbsAll;
                final String[] finalChinamobilePicWifi = chinamobilePicThumbsWifiAll;
                final String[] finalChinamobilePic = chinamobilePicThumbsAll;
                screenshotView = new ScreenshotItemView(getActivity5(), path, pathWifi, gift,
                        new ScreenshotItemView.OnItemClickListener() {

                            @Override
                            public void onItemClick(final ScreenshotItemView view) {
                                if (getActivity5() == null) {
                                    return;
                                }
                                // A video tile pauses the activity's video and opens VideoActivity
                                // with the tile's media fields plus this app's package name and
                                // stat data.
                                if (view.isVideo()) {
                                    getActivity5().pauseVideo();
                                    Intent intent = new Intent(getActivity5(),
                                            VideoActivity.class);
                                    MediaItem gift = view.getMediaItem();
                                    BannerVideoInfo bBean = new BannerVideoInfo();
                                    bBean.setVideoId(gift.getVideoId());
                                    bBean.setVideoUrl(gift.getVideoUrl());
                                    bBean.setCoverUrl(gift.getCoverUrl());
                                    bBean.setTitle(gift.getTitle());
                                    bBean.setPackageName(getAppInfo().getPackageName());
                                    bBean.setStatData(getAppInfo().getStatData());
                                    intent.putExtra("EXTRA_VIDEO_INFO",
                                            bBean);
                                    getActivity5().startActivity(intent);
                                } else {
                                    // GIF tiles do not open the viewer. A picture tile passes its
                                    // image index, all four arrays and its root view's screen
                                    // position and measured size, then turns off the activity
                                    // transition.
                                    if (ImageUtils.isGifType(pathWifi)) {
                                        return;
                                    }
                                    int[] location = new int[2];
                                    view.getRootView().getLocationOnScreen(location);
                                    Intent intent = new Intent(getActivity5(),
                                            ScreenshotsActivity.class);
                                    intent.putExtra("EXTRA_POS",
                                            view.getImageIndex());
                                    intent.putExtra("EXTRA_THUMBS",
                                            finalThumbsAll);
                                    intent.putExtra(
                                            "EXTRA_THUMBS_WIFI",
                                            finalWifiThumbsAll);
                                    intent.putExtra(
                                            "EXTRA_3G_PIC",
                                            finalChinamobilePic);
                                    intent.putExtra(
                                            "EXTRA_WIFI_PIC",
                                            finalChinamobilePicWifi);
                                    intent.putExtra(
                                            "EXTRA_LOCATION_X",
                                            location[0]);
                                    intent.putExtra(
                                            "EXTRA_LOCATION_Y",
                                            location[1]);
                                    intent.putExtra(
                                            "EXTRA_SIZE_WIDTH",
                                            view.getRootView().getMeasuredWidth());
                                    intent.putExtra(
                                            "EXTRA_SIZE_HEIGHT",
                                            view.getRootView().getMeasuredHeight());
                                    getActivity5().startActivity(intent);
                                    getActivity5().overridePendingTransition(0, 0);
                                }
                            }
                        });
                screenshotViews.add(screenshotView);
            }
            screenshotView.setPosition(i);
            // imageIndex is the tile's slot in the viewer arrays; a video tile gets the slot of
            // the last picture before it, or -1 if there is none. With thumbnails [A, V, B] where
            // V is a video, A gets 0, V gets 0 and B gets 1.
            screenshotView.setImageIndex(index - 1);
            screenshotView.refresh();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            // Every tile gets the top margin; all but the last also get the gap on the right.
            if (i == size - 1) {
                params.setMargins(0, margin_top, 0, 0);
            } else {
                params.setMargins(0, margin_top, margin, 0);
            }
            screenshotContainer.addView(screenshotView.getRootView(), params);

        }

        // Visibility follows the image setting even after tiles were built.
        if (!AppSettings.getInstance(getActivity5()).isImageEnabled()) {
            screenshotScroll.setVisibility(View.GONE);
        } else {
            screenshotScroll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases every tile and empties the list so the next refreshScreenshots() creates fresh
     * tiles; destroy() calls it.
     */
    public void clearScreenshots() {
        if (screenshotViews != null && screenshotViews.size() > 0) {
            int size = screenshotViews.size();
            for (int i = 0; i < size; i++) {
                screenshotViews.get(i).release();
            }
            screenshotViews.clear();
        }
    }

    /**
     * Dispatches on the view id rather than on the view itself, so any view carrying one of these
     * ids takes that branch; the ids are the ones set in setup().
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case 2131297200:
                toggleDescription(2);
                break;
            case 2131297420:
                toggleDescription(3);
                break;
            case 2131297882:
                if (!isResumed) {
                    return;
                }
                StatsReporter.onEvent(17891330L);
                // Opens the same-author list with data type 2 and this AppInfo as data.
                intent = new Intent(getActivity5(), SameAuthorActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 2);
                intent.putExtra("EXTRA_DATA", getAppInfo());
                getActivity5().startActivity(intent);
                break;
            case 2131297954:
                intent = new Intent(getActivity5(), DetailPermissionActivity.class);
                // The permission list is cast to ArrayList for the parcelable extra, so
                // getPermissions() has to return an ArrayList; any other List type throws
                // ClassCastException here.
                intent.putParcelableArrayListExtra(
                        "EXTRA_PERMISSION_LIST",
                        (ArrayList) getAppInfo()
                                .getPermissions());
                intent.putExtra("APP_EXTRA_INFO", extraInfo);
                getActivity5().startActivity(intent);
                break;
            case 2131296722:
                intent = new Intent(getActivity5(), HarmReportActivity.class);
                intent.putExtra("app_id", getActivity5().getAppInfo().getId());
                getActivity5().startActivity(intent);
                break;
            case 2131296842:
                intent = new Intent(getActivity5(), FeedbackCommitActivity.class);
                intent.putExtra("EXTRA_PKG", getAppInfo()
                        .getPackageName());
                intent.putExtra("EXTRA_AID", getAppInfo().getId());
                getActivity5().startActivity(intent);
                break;
            case 2131296943:
                intent = new Intent(getActivity5(), DetailHistoryActivity.class);
                intent.putExtra("EXTRA_DATA", getAppInfo());
                getActivity5().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Jumps the list to the position and holds pendingScrollPos for 550 ms so onScroll() reports
     * only that target to the host. A second call within the window replaces the target, but the
     * first call's runnable still resets it to -1 when it fires.
     */
    public void scrollToPosition(int position) {
        if (detailList != null) {
            pendingScrollPos = position;
            detailList.setSelection(position);
            detailList.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pendingScrollPos = -1;
                }
            }, 550L);
        }
    }

    /**
     * For action 2, the Boolean tag on expandButton decides the direction. Collapsing returns to
     * three lines, scrolls to position 0 when the offset saved at expand time is zero or more,
     * hides the description container with its rows and collapses osaeView; expanding does the
     * reverse and saves scrollOffset. A collapse can only follow an expand, which is what stores
     * the Integer tag read here.
     */
    private void toggleDescription(int action) {
        if (action == 2) {
            if ((Boolean) expandButton.getTag()) {
                descriptionText.setMaxLines(3);
                if (((Integer) (descriptionText.getTag())) >= 0) {
                    scrollToPosition(0);
                }
                descriptionContainer.setVisibility(View.GONE);
                expandButton.setRotate(false);
                expandButton.setTag(Boolean.valueOf(false));
                if (osaeView != null) {
                    osaeView.setCollapsed(true);
                }
            } else {
                descriptionText.setMaxLines(Integer.MAX_VALUE);
                descriptionText.setTag(Integer.valueOf(scrollOffset));
                descriptionContainer.setVisibility(View.VISIBLE);
                expandButton.setRotate(true);
                expandButton.setTag(Boolean.valueOf(true));
                if (osaeView != null) {
                    osaeView.setCollapsed(false);
                }
            }
        }
    }

    @Override
    public void onPause() {
        isResumed = true;
        if (featureView != null) {
            featureView.onShow();
        }
    }

    @Override
    public void onStop() {
        isResumed = false;
    }

    /**
     * Feature results are forwarded only when the app has features. Every result also goes to the
     * adapter, which handles the gift login and vote request codes.
     */
    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        if (featureView != null && getAppInfo().getFeatureList().size() > 0) {
            featureView.onActivityResult(requestCode, resultCode, data);
        }
        if (listAdapter != null) {
            listAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Undoes the constructor's five registrations and the adapter's listeners, releases the
     * screenshot tiles and the feature view, then lets the base class finish last.
     */
    @Override
    public void destroy() {
        DownloadManager.getInstance(getActivity5()).unregisterDownloadObserver(this);
        AppManager.getInstance(getActivity5()).removePackageChangeListener(this);
        AppManager.getInstance(getActivity5()).removeAppUpdateListener(this);
        AppManager.getInstance(getActivity5()).removeInstallStateListener(this);
        DownloadManager.getInstance(getActivity5()).unregisterInstallObserver(this);
        if (listAdapter != null) {
            listAdapter.unregisterListeners();
        }
        clearScreenshots();
        if (featureView != null) {
            featureView.destroy();
        }
        super.destroy();
    }

    /**
     * Refreshes the host only when the changed download belongs to this app.
     */
    @Override
    public void onIdsChanged(DownloadInfo info) {
        if (getActivity5() == null) {
            return;
        }
        if (getAppInfo().getId() == info.getId()) {
            if (getHost() != null) {
                getHost().refreshState(true);
            }
        }
    }

    /**
     * With error refresh enabled, a move to state 5 refreshes state and button for any download
     * and returns. Otherwise the state is refreshed once for each entry in ids that matches this
     * app, and the button is refreshed in every case; a null ids array goes straight to the
     * button.
     */
    @Override
    public void onDownloadStateChanged(long[] ids, int oldState, int newState) {
        final AppDetailPage2 controller = getHost();
        if (controller == null || getActivity5() == null) {
            return;
        }
        if (AppSettings.getInstance(getActivity5()).isErrorRefreshEnabled()
                && newState == 5) {
            controller.refreshState(true);
            controller.refreshButton();
            return;
        }
        if (ids != null) {
            for (long downloadId : ids) {
                if (downloadId == getAppInfo().getId()) {
                    controller.refreshState(true);
                }
            }
        }
        controller.refreshButton();
    }

    /**
     * Progress for this app calls refreshState(false), where the state callbacks pass true;
     * progress of other apps is ignored.
     */
    @Override
    public void onDownloadProgressed(long appId, long progress, long total) {
        final AppDetailPage2 controller = getHost();
        if (controller == null) {
            return;
        }
        if (appId == getAppInfo().getId()) {
            controller.refreshState(false);
        }
    }

    /**
     * Matches ids as onDownloadStateChanged() does, without the state-5 shortcut; the button is
     * refreshed even when no id matches.
     */
    @Override
    public void onIdsChangedList(long[] ids) {
        final AppDetailPage2 controller = getHost();
        if (controller == null) {
            return;
        }
        int counter = ids.length;
        for (long downloadId : ids) {
            if (downloadId == getAppInfo().getId()) {
                controller.refreshState(true);
            }
        }
        controller.refreshButton();
    }

    /**
     * Acts only on this app's package. The host marks the app installed and refreshes, and when
     * the activity asked to open after install and the installed versionCode equals the shown one,
     * it opens the app. bindData() is queued on the UI thread, features refresh, and info is
     * remembered: notifications for versionCode 12 and then 12 again run once, while a later 13
     * runs again.
     */
    @Override
    public void onPackageAdded(PackageInfo info, boolean added) {
        final AppDetailPage2 controller = getHost();
        final AppDetailsActivity tx = getActivity5();
        if (controller == null || tx == null || info == null
                || StringUtils2.isEmpty((CharSequence) info.packageName)) {
            return;
        }
        // the same package and version was already handled
        if (installedPackage != null
                && info.packageName.equals(installedPackage.packageName)
                && installedPackage.versionCode == info.versionCode) {
            return;
        }
        if (getAppInfo().getPackageName().equals(info.packageName)) {
            controller.onAppInstalled();
            if (getAppInfo().getPackageName().equals(info.packageName)) {
                controller.refreshState(true);
                if (tx.shouldOpenAfterInstall()
                        && info.versionCode == getAppInfo().getVersionCode()) {
                    controller.openApp();
                }
            }
            tx.runOnUi(new Runnable() {
                @Override
                public void run() {
                    bindData();
                }
            });
            if (featureView != null) {
                featureView.refresh();
            }
            installedPackage = info;
        }
    }

    /**
     * Any removal of this app refreshes its state. Forgetting installedPackage lets a reinstall of
     * the same version pass the repeat check in onPackageAdded().
     */
    @Override
    public void onPackageRemoved(String packageName, boolean replaced) {
        final AppDetailPage2 controller = getHost();
        if (controller == null || StringUtils2.isEmpty((CharSequence) packageName)) {
            return;
        }
        if (packageName.equals(getAppInfo().getPackageName())) {
            controller.refreshState(true);
        }
        if (installedPackage != null
                && packageName.equals(installedPackage.packageName)) {
            installedPackage = null;
        }
    }

    /**
     * Only the two banner icon keys are served from DrawableCache; every other key gives null.
     * result must not be null, since equals() is called on it.
     */
    @Override
    public Drawable getMemoryDrawable(Object result) {
        if (result.equals(settings.getBannerIconOne())) {
            return DrawableCache.get(result);
        }
        if (result.equals(settings.getBannerIconTwo())) {
            return DrawableCache.get(result);
        }
        return null;
    }

    /**
     * Loading is allowed only while images are enabled in settings.
     */
    @Override
    public boolean isLoadAllowed(Object object) {
        return isShowImages();
    }

    public boolean isShowImages() {
        return AppSettings.getInstance(getActivity5()).isImageEnabled();
    }

    /**
     * Handles only the two banner icon URLs. It first reads the disk cache under the decimal
     * string of the URL's hashCode, then downloads under the same key; a banner key equal to the
     * package name is only looked up in the cache. Any other URL, or an empty one, returns null.
     */
    @Override
    public Drawable loadDrawable(Object url) {
        if (!TextUtils.isEmpty((String) url)
                && (url.equals(settings.getBannerIconOne()) || url
                .equals(settings.getBannerIconTwo()))) {

            Drawable drawable = ImageLoader4.readCache(getActivity5(), String.valueOf(url.hashCode()), false);
            if (drawable != null) {
                return drawable;
            }
            if (url.equals(getAppInfo().getPackageName())) {
                return null;
            } else {
                return ImageLoader4.download(getActivity5(), String.valueOf(url.hashCode()), (String) url, false);
            }
        }
        return null;
    }

    /**
     * Every URL may be cached.
     */
    @Override
    public boolean isCacheEnabled(String url) {
        return true;
    }

    @Override
    public void onDrawableLoaded(Object result, Drawable drawable) {
    }

    /**
     * A finished task refreshes only the button; onTaskResult() below refreshes the button and the
     * state.
     */
    @Override
    public void onTaskFinished(boolean taskFinished) {
        final AppDetailPage2 controller = getHost();
        if (controller != null) {
            controller.refreshButton();
        }
    }

    @Override
    public void onTaskResult(int successCode, int errorCode, String errorMessage, boolean hasNext) {
        final AppDetailPage2 controller = getHost();
        if (controller != null) {
            controller.refreshButton();
            controller.refreshState(true);
        }
    }

    /**
     * Refreshes for any download id, not only this app's; onDownloadRemoved() does the same.
     */
    @Override
    public void onDownloadAdded(long downloadId) {
        getHost().refreshState(true);
    }

    /**
     * A successful result causes no refresh here; only a failure does.
     */
    @Override
    public void onDownloadResult(long downloadId, boolean isSuccess) {
        if (!isSuccess) {
            getHost().refreshState(true);
        }

    }

    @Override
    public void onDownloadRemoved(long downloadId) {
        getHost().refreshState(true);
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onTaskStateChanged(int state) {
    }

    /**
     * Resets the list view's own scroll offset to the origin; unlike scrollToPosition(), it does
     * not call setSelection().
     */
    @Override
    public void scrollToTop() {
        if (detailList != null) {
            detailList.scrollTo(0, 0);
        }
    }

    /**
     * Feed adapter shown under the header. It pages items through AppDetailFeedTask and turns info
     * types into card views. It also runs gift claims through GiftManager and listens for package
     * installs to resume claims parked while the gift's app was missing. setup() adds its
     * listeners through registerListeners() and destroy() removes them.
     */
    public class DetailFeedAdapter extends FeatureListAdapter3 implements GiftItemView.OnButtonClickListener,
            PreferenceManager.OnActivityResultListener, AppManager.PackageChangeListener, GiftManager.GiftStateListener,
            GiftManager.GiftChangeListener {

        /**
         * Set by reload(); the next createRequest() appends a suffix to the stat path and resets
         * it.
         */
        private boolean autoRequest = false;

        /**
         * Gifts parked by package name until that package is installed, one map per claim path;
         * onPackageAdded() below checks them. The install, run and open entries are removed when
         * used, while the download entry is only read.
         */
        private Map<String, GiftInfo> pendingInstallGifts = new HashMap<String, GiftInfo>();
        private Map<String, GiftInfo> pendingRunGifts = new HashMap<String, GiftInfo>();
        private Map<String, GiftInfo> pendingOpenGifts = new HashMap<String, GiftInfo>();
        private Map<String, GiftInfo> pendingDownloadGifts = new HashMap<String, GiftInfo>();
        protected GiftManager giftManager;

        /**
         * Filled by DetailTopView's load and handed to setHeaderItems() once it succeeds.
         */
        private List<FeedItem> topItems = new ArrayList<FeedItem>();
        /**
         * The page counter and relatedApps are the same objects given to TopicFeedTask in
         * DetailTopView and to each AppDetailFeedTask, so the top load and the later pages share
         * them.
         */
        private AtomicInteger pageCounter = new AtomicInteger(0);
        private List<AppInfo> relatedApps = new ArrayList<AppInfo>();

        /**
         * Set once resolveViewType() has turned the first qualifying card into a section header.
         */
        private boolean firstCardMarked = false;
        /**
         * Set when a null item arrives and cleared by each new request; hasReachedEnd() also
         * reports the end while it is set.
         */
        private boolean noMoreData = false;
        /**
         * Posted 40 s after each wait starts. If the manager still has a waiting dialog by then,
         * it closes it, stops waiting and shows a message; if the dialog is already gone, it does
         * nothing.
         */
        private Runnable giftTimeout = new Runnable() {
            @Override
            public void run() {
                if (giftManager == null || giftManager.getWaitingDialog() == null) {
                } else {
                    giftManager.getWaitingDialog().close();
                    giftManager.stopWaiting(getHostActivity());
                    getHostActivity().showMessage(2131559462, Toast.LENGTH_LONG);
                }
            }
        };

        /**
         * Attaches the shared GiftManager to the activity at creation; registerListeners() reuses
         * the same instance.
         */
        public DetailFeedAdapter(MarketBaseActivity activity, List<FeedItem> data,
                  List<AppBaseInfo2> extraData, ListView listview, PageGroup pageGroup
        ) {
            super(activity, data, extraData, listview, pageGroup,
                    null);
            giftManager = GiftManager.getInstance(activity);
            giftManager.attach(activity);
        }

        /**
         * Keeps scrollOffset current from the first visible child, then forwards the position
         * argument to the host unless a programmatic scroll to a different position is pending.
         */
        @Override
        public void onScroll(AbsListView view, int feedSize, int feedResultSize, int totalItemCount) {
            super.onScroll(view, feedSize, feedResultSize, totalItemCount);
            View headerViewItem = view.getChildAt(0);
            if (headerViewItem != null) {
                scrollOffset = -headerViewItem.getTop();
            }
            if (feedSize == pendingScrollPos || pendingScrollPos == -1) {
                AppDetailFragment.this.getHost().onListScroll(feedSize);
            }
        }

        /**
         * A null item marks the end of the feed, both through setNoMore() and through
         * hasReachedEnd().
         */
        @Override
        protected boolean onItemLoaded(FeedItem item) {
            if (item == null) {
                noMoreData = true;
                setNoMore(true);
            }

            return super.onItemLoaded(item);
        }

        @Override
        protected boolean hasReachedEnd(int type, int code) {
            return super.hasReachedEnd(type, code) || noMoreData;
        }

        /**
         * Starts loading the next page five items earlier than the base class would.
         */
        @Override
        protected int getPreloadOffset() {
            return super.getPreloadOffset() + 5;
        }

        /**
         * Type 54 items are wrapped: a SectionHeaderItem, reused when the recycled view is one,
         * gets the item, while its inner card is always built with no recycled view, and
         * setBinding() brackets the binding. The fifth theme image becomes the header image when
         * same-author is enabled and the theme has at least five images. Out-of-range positions
         * return null.
         */
        @Override
        protected PageRootView createItemView(int position, PageRootView recycleView) {
            if (position < 0 || position >= getDataCount()) {
                return null;
            }
            if (getItemType(position) == 54) {
                AppBaseInfo2 nes1 = (AppBaseInfo2) getItem(position);
                SectionHeaderItem item = null;
                if (recycleView instanceof SectionHeaderItem) {
                    item = (SectionHeaderItem) recycleView;
                } else {
                    item = new SectionHeaderItem(getHostActivity(), nes1, this);
                }

                item.setData(nes1);
                nes1.setBinding(true);
                item.setContent(super.createItemView(position,
                        null));
                item.setAppInfo(AppDetailFragment.this.getAppInfo());
                item.refresh();
                if (AppDetailFragment.this.isSameAuthorEnabled() && AppDetailFragment.this.getThemeInfo() != null
                        && AppDetailFragment.this.getThemeInfo().getImageUrls() != null) {
                    List<String> list = AppDetailFragment.this.getThemeInfo().getImageUrls();
                    if (list.size() >= 5) {
                        item.setHeaderImage(list.get(4));
                    }
                }
                nes1.setBinding(false);
                return item;
            }
            return super.createItemView(position, recycleView);
        }

        /**
         * Gift entries become GiftItemView, with the click listener attached only to new views.
         * Base infos of type 47 become the DetailTopView placeholder, reused as it is so its
         * loaded content survives; types 48 and 49 go to the update and intro cards. Everything
         * else is left to the base class.
         */
        @Override
        protected PageRootView createDataView(int position, PageRootView recycleView) {
            Object item = getItem(position);
            if (item instanceof AppGiftInfo) {
                AppGiftInfo feed = null;
                GiftItemView lv = null;
                feed = (AppGiftInfo) item;
                if (recycleView instanceof GiftItemView) {
                    lv = (GiftItemView) recycleView;
                } else {
                    lv = new GiftItemView(getHostActivity(), feed, this, feed.getStyle());
                    lv.setOnButtonClickListener((GiftItemView.OnButtonClickListener) this);
                }
                lv.bind(feed, feed.getStyle());
                lv.setPosition(position);
                lv.refresh();
                lv.setDividerVisible(showDivider(position));
                return lv;
            } else if (item instanceof AppBaseInfo2) {
                AppBaseInfo2 base = (AppBaseInfo2) item;
                if (47 == base.getType()) {
                    return (recycleView instanceof DetailTopView) ? (DetailTopView) recycleView : new DetailTopView(getHostActivity(), item);
                } else if (48 == base.getType()) {
                    return createUpdateCard(position, recycleView);
                } else if (49 == base.getType()) {
                    return createIntroCard(position, recycleView);
                }
                return super.createDataView(position, recycleView);
            } else {
                return super.createDataView(position, recycleView);
            }
        }

        /**
         * Returns null unless the item is an AreaItemInfo. A recycled card is rebound and a new
         * one is built with this app; both get their position and a refresh.
         */
        public PageRootView createUpdateCard(int position, PageRootView recycleView) {
            Object item = getItem(position);
            DetailUpdateCard updateCard = null;
            if (!(item instanceof AreaItemInfo)) {
                return null;
            }
            AreaItemInfo info = (AreaItemInfo) item;
            if (recycleView instanceof DetailUpdateCard) {
                updateCard = (DetailUpdateCard) recycleView;
                updateCard.bind(info, null);
            } else {
                updateCard = new DetailUpdateCard(getHostActivity(), info, AppDetailFragment.this.getAppInfo());
            }
            updateCard.setPosition(position);
            updateCard.refresh();
            return updateCard;
        }

        /**
         * Same steps as createUpdateCard(), for type 49 items.
         */
        public PageRootView createIntroCard(int position, PageRootView recycleView) {
            Object item = getItem(position);
            DetailIntroCard introCard = null;
            if (!(item instanceof AreaItemInfo)) {
                return null;
            }
            AreaItemInfo info = (AreaItemInfo) item;
            if (recycleView instanceof DetailIntroCard) {
                introCard = (DetailIntroCard) recycleView;
                introCard.bind(info, null);
            } else {
                introCard = new DetailIntroCard(getHostActivity(), info, AppDetailFragment.this.getAppInfo());
            }
            introCard.setPosition(position);
            introCard.refresh();
            return introCard;
        }

        /**
         * The cast assumes the base class returns a DetailMoreCard for this position; the card is
         * then given this app.
         */
        @Override
        public PageRootView createMoreCard(int position, PageRootView recycleView) {
            PageRootView imageCardView = super.createMoreCard(position,
                    recycleView);
            ((DetailMoreCard) imageCardView).setAppInfo(AppDetailFragment.this.getAppInfo());
            return imageCardView;
        }

        /**
         * Video, banner and row cards all receive isExpanded(), which is always false here. Banner
         * and row cards also drop both dividers and use 9/10 dp and 6/9 dp vertical padding.
         */
        @Override
        public PageRootView createVideoCard(int position, PageRootView recycleView) {
            PageRootView videoCardView = super.createVideoCard(position,
                    recycleView);
            ((VideoCardView) videoCardView).setExpanded(isExpanded());
            return videoCardView;
        }

        @Override
        public PageRootView createBannerCard(int position, PageRootView recycleView) {
            DetailBannerCard bannerCardJ = (DetailBannerCard) super.createBannerCard(position,
                    recycleView);
            bannerCardJ.setShowTopDivider(false);
            bannerCardJ.setShowBottomDivider(false);
            bannerCardJ.setVerticalPadding(getHostActivity().dpToPx(9.0F), getHostActivity().dpToPx(10.0F));
            bannerCardJ.setExpanded(isExpanded());
            return bannerCardJ;
        }

        @Override
        public PageRootView createRowCard(int position, PageRootView recycleView) {
            HorizontalRowView horizontalRowView = (HorizontalRowView) super.createRowCard(position,
                    recycleView);
            horizontalRowView.setShowTopDivider(false);
            horizontalRowView.setShowBottomDivider(false);
            horizontalRowView.setVerticalPadding(getHostActivity().dpToPx(6.0F), getHostActivity().dpToPx(9.0F));
            horizontalRowView.setExpanded(isExpanded());
            return horizontalRowView;
        }

        /**
         * When the base returns -1, types 37, 47, 48 and 49 map to view types 52, 53, 55 and 56,
         * and others keep -1. Then, for non-gift items other than the placeholder, the first item
         * whose type is neither 9 nor 43 becomes a header (54), and its style is set to 54 so
         * later passes keep it; type 43 with link text is also a header. Feed [47, 9, 12, 43 with
         * link] gives 53, 9's base type, 54, 54.
         */
        @Override
        protected int resolveViewType(AppBaseInfo2 info) {
            int type = super.resolveViewType(info);
            if (type == -1 && info != null) {
                int kind = info.getType();
                if (kind != 37) {
                    switch (kind) {
                        case 47:
                            type = 53;
                            break;
                        case 48:
                            type = 55;
                            break;
                        case 49:
                            type = 56;
                            break;
                        default:
                            break;
                    }
                } else {
                    type = 52;
                }
            }
            final boolean isGiftFeed = info.isGift();
            // the first ordinary card is shown with a section header
            if (!isGiftFeed && type != 53) {
                if (info.getStyle() == 54
                        || !firstCardMarked && info.getType() != 9 && info.getType() != 43) {
                    firstCardMarked = true;
                    info.setStyle(54);
                    return 54;
                }
                if (info.getType() == 43
                        && !StringUtils2.isEmpty((CharSequence) ((GiftJsonParser) info).getLinkText())) {
                    return 54;
                }
            }
            return type;
        }

        /**
         * A section header is judged by its inner card, so reuse follows the type of the wrapped
         * content.
         */
        @Override
        protected boolean isReusable(PageRootView recycleView) {
            if (recycleView instanceof SectionHeaderItem) {
                PageRootView subItem = ((SectionHeaderItem) recycleView).getContent();
                if (subItem != null) {
                    recycleView = subItem;
                }
            }
            return super.isReusable(recycleView);
        }

        @Override
        protected CharSequence getStatusText(int total, AppInfo app) {
            return AppManager.getStatusText(getHostActivity(),
                    app.getStatus(), app.getId(), app.getPackageName(),
                    app.getVersionCode());
        }

        /**
         * The score followed by a resource suffix.
         */
        @Override
        protected CharSequence getScoreText(int total, AppInfo app) {
            return app.getScore() + getHostActivity().getResString(2131558935);
        }

        /**
         * Builds a new task for each request and clears noMoreData so the feed can load again. The
         * first request after reload() appends ",57016326" to the stat path and consumes the flag.
         * Parameters are what, arg1, app id, package name, category tag id (null without one) and
         * source param; results go into data together with the shared page counter and
         * relatedApps.
         */
        @Override
        protected ProtocolRequest createRequest(List<FeedItem> data,
                                                     List<AppBaseInfo2> extraData, int what, int arg1) {
            AppDetailFeedTask task = new AppDetailFeedTask(
                    getHostActivity());
            noMoreData = false;
            if (autoRequest) {
                task.setPath(StatsReporter.getPath() + ",57016326");
                autoRequest = false;
            } else {
                task.setPath(StatsReporter.getPath());
            }
            task.setRelatedApps(relatedApps);
            AppInfo nappInfo = AppDetailFragment.this.getAppInfo();
            TagInfo tagInfo = nappInfo.getCategoryTag();
            String tagId = tagInfo == null ? null : tagInfo.getId();
            task.setParams(Integer.valueOf(what),
                    Integer.valueOf(arg1),
                    Long.valueOf(nappInfo.getId()),
                    nappInfo.getPackageName(), tagId,
                    nappInfo.getSourceParam())
                    .setOutput(data, null, pageCounter, null);
            return task;
        }

        /**
         * Marks the next request as a reload for createRequest().
         */
        @Override
        protected void reload() {
            autoRequest = true;
            super.reload();
        }

        /**
         * Fetches the GiftManager singleton again if needed, then adds this adapter as gift
         * change, gift state and vote listener; unregisterListeners() removes the same three.
         */
        @Override
        public void registerListeners() {
            super.registerListeners();
            if (giftManager == null) {
                giftManager =
                        GiftManager.getInstance(getHostActivity());
            }
            giftManager.addGiftChangeListener(this);
            giftManager.addGiftStateListener(this);
            VoteManager.getInstance(getHostActivity()).addListener(this);
        }

        @Override
        public void unregisterListeners() {
            super.unregisterListeners();
            if (giftManager == null) {
                giftManager =
                        GiftManager.getInstance(getHostActivity());
            }
            giftManager.removeGiftChangeListener(this);
            giftManager.removeGiftStateListener(this);
            VoteManager.getInstance(getHostActivity()).removeListener(this);
        }

        /**
         * Buttons 0 to 4 map to five consecutive event ids; others use the base mapping.
         */
        @Override
        public int getButtonStatId(int accType, int buttonId) {
            switch (buttonId) {
                case 0:
                    return 17891357;
                case 1:
                    return 17891358;
                case 2:
                    return 17891359;
                case 3:
                    return 17891360;
                case 4:
                    return 17891361;
                default:
                    return super.getButtonStatId(accType, buttonId);
            }
        }

        /**
         * Continues the gift claim for the item at the manager's recorded click position,
         * branching on getRemaining(). Values 1, 2 and 5 claim at once when the gift's app is
         * installed and otherwise park the gift by package name for onPackageAdded(); 3 asks for
         * confirmation first; 4 offers to launch or to get the app. Each claim start pairs
         * startWaiting() with giftTimeout. Out-of-range positions, non-gift items and a null
         * GiftInfo end the call.
         */
        private void handleGiftClick(int giftPos) {
            if (giftManager.getClickPosition() >= getDataCount()) {
                return;
            }
            Object extraData = getItem(giftManager.getClickPosition());
            if (!(extraData instanceof AppGiftInfo)) {
                return;
            }
            final GiftInfo info = ((AppGiftInfo) extraData).getGiftInfo();
            // A fresh item view is built for the position. In branches 1 and 5 its button is
            // disabled with a status text on the UI thread before the background request starts.
            final GiftItemView cacheView = (GiftItemView) createItemView(
                    giftManager.getClickPosition(), null);
            if (info == null) {
                return;
            }
            switch (info.getRemaining()) {
                case 1: {
                    if (giftManager.isGiftAppInstalled(info,
                            getHostActivity())) {
                        giftManager.startWaiting(0, getHostActivity());
                        getHostActivity().runOnUiDelayed(giftTimeout, 40000L);
                        BackgroundExecutor.execute(new Runnable() {

                            @Override
                            public void run() {
                                getHostActivity().runOnUi(new Runnable() {

                                    @Override
                                    public void run() {
                                        cacheView.setButtonText(getHostActivity().getResString(2131558988));
                                        cacheView.setButtonEnabled(false);
                                    }
                                });
                                requestGiftAuto(info,
                                        giftManager.getClickPosition(), true, StatsReporter.getPath());
                            }
                        });
                    } else {
                        pendingInstallGifts.put(info.getPackageName(),
                                info);
                    }
                    break;
                }
                case 2: {
                    if (giftManager.isGiftAppInstalled(info,
                            getHostActivity())) {
                        giftManager.startWaiting(1, getHostActivity());
                        getHostActivity().runOnUiDelayed(giftTimeout, 40000L);
                        requestGift(info, giftPos, 1, StatsReporter.getPath());
                    } else {
                        pendingOpenGifts.put(info.getPackageName(),
                                info);
                    }
                    break;
                }
                case 3:
                    // After confirmation, waits in mode 2 and requests the gift by its ranking.
                    new MarketDialog.Builder(getHostActivity()).setTitle(2131558826).setMessage(2131558850).setPositiveButtonListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            giftManager.startWaiting(2, getHostActivity());
                            getHostActivity().runOnUiDelayed(giftTimeout, 40000L);
                            giftManager.requestGift(info.getRanking(), info, 0, getHostActivity(), 0);
                        }
                    }).create().show();
                    break;
                case 4: {
                    // With the app installed, caches the gift and offers to launch it, reporting
                    // the launch through PostLaunchedProtocol with code 5 on a background
                    // executor. Otherwise the gift is parked in pendingDownloadGifts: download
                    // states 1 or 2 only toast, state 3 resumes and toasts, and both return
                    // without a dialog. For other states the dialog's button installs for state 5
                    // or opens this app's detail page with auto-download for no state or state 0;
                    // any other state does nothing.
                    if (giftManager != null) {
                        giftManager.cacheGift(info,
                                getHostActivity());
                        MarketDialog.Builder mBuilder = new MarketDialog.Builder(getHostActivity());
                        mBuilder.setNegativeButtonVisible(true).setNegativeButtonText(
                                getHostActivity().getString(2131558612));
                        mBuilder.setTitle(getHostActivity().getString(2131558826));
                        if (AppManager.getInstance(getHostActivity()).isInstalled(
                                info.getPackageName())) {
                            mBuilder.setPositiveButtonText(getHostActivity().getString(2131559045));
                            mBuilder.setTextContent(getHostActivity().getString(2131559046));
                            mBuilder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getHostActivity().launchApp(
                                            info.getPackageName(),
                                            info.getAppId());
                                    // The stat path is captured on the UI thread before the
                                    // background report is sent.
                                    final String str = StatsReporter.getPath();
                                    TaskExecutor2.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            PostLaunchedProtocol task = new PostLaunchedProtocol(getHostActivity());
                                            task.setParams(Integer.valueOf(5),
                                                    Long.valueOf(info.getGiftId()),
                                                    Long.valueOf(info.getAppId()),
                                                    info.getPackageName());
                                            task.setPath(str);
                                            task.send();
                                        }
                                    });
                                }
                            });
                        } else {
                            pendingDownloadGifts.put(info.getPackageName(),
                                    info);
                            final Integer state = DownloadManager.getInstance(getHostActivity()).getDownloadState(
                                    info.getAppId());
                            if (state != null && (state == 1 || state == 2)) {
                                getHostActivity().showToast((CharSequence) getHostActivity().getString(2131559044), Toast.LENGTH_SHORT);
                                return;
                            }
                            if (state != null && state == 3) {
                                DownloadManager.getInstance(getHostActivity()).checkAndResumeDownload(getHostActivity(), info.getAppId());
                                getHostActivity().showToast((CharSequence) getHostActivity().getString(2131559044), Toast.LENGTH_SHORT);
                                return;
                            }
                            mBuilder.setPositiveButtonText(getHostActivity().getString(2131559091));
                            mBuilder.setTextContent(getHostActivity().getString(2131559047));
                            mBuilder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (state != null && state == 5) {
                                        DownloadManager.getInstance(getHostActivity()).installDownloaded(
                                                info.getAppId(), false, false);
                                    } else if (state == null || state == 0) {
                                        Intent intent = new Intent(getHostActivity(), AppDetailsActivity.class);
                                        AppInfo at = new AppInfo();
                                        at.setPackageName(info.getPackageName());
                                        at.setLinkUrl(info.getLinkUrl());
                                        intent.putExtra("EXTRA_DATA", at);
                                        intent.putExtra("EXTRA_AUTODOWN", 1);
                                        intent.putExtra("EXTRA_DATA_TYPE", 5);
                                        // A failure to start the detail page is logged, not
                                        // raised.
                                        try {
                                            getHostActivity().startActivity(intent);
                                        } catch (Exception e1) {
                                            Logger2.logError(e1);
                                        }
                                    }
                                }
                            });
                        }
                        mBuilder.create().show();
                    }
                    break;
                }
                case 5: {
                    if (giftManager.isGiftAppInstalled(info,
                            getHostActivity())) {
                        giftManager.startWaiting(3, getHostActivity());
                        getHostActivity().runOnUiDelayed(giftTimeout, 40000L);
                        BackgroundExecutor.execute(new Runnable() {

                            @Override
                            public void run() {
                                getHostActivity().runOnUi(new Runnable() {

                                    @Override
                                    public void run() {
                                        cacheView.setButtonText(getHostActivity().getResString(2131558989));
                                        cacheView.setButtonEnabled(false);
                                    }
                                });
                                requestGiftAuto(info,
                                        giftManager.getClickPosition(), true, StatsReporter.getPath());
                            }
                        });

                    } else {
                        pendingRunGifts.put(info.getPackageName(),
                                info);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Requests with flag 1 through the GiftManager singleton; a null info is ignored.
         */
        protected void requestGift(GiftInfo info, int pos, int isAuto, String path) {
            if (info != null) {
                GiftManager.getInstance(getHostActivity()).requestGift(
                        info.getRanking(), info, 1, getHostActivity(), 0);
            }
        }

        /**
         * Passes the auto flag and the stat path on to the manager, which requestGift() does not.
         */
        protected void requestGiftAuto(GiftInfo info, int pos, boolean isAuto, String path) {
            GiftManager.getInstance(getHostActivity()).requestGift(info.getRanking(), info, isAuto,
                    path, getHostActivity(), 0);
        }

        /**
         * Marks the matching feed gift with state 3 and redraws; only a claim this adapter is
         * waiting on goes further. Waiting stops, then a received gift with remaining 3 shows its
         * code on the UI thread and one with 2 shows a message. A gift not received shows result
         * 2, 1 or 3 for remaining 3, 2 or 1.
         */
        @Override
        public void onGiftRemoved(final GiftInfo info) {
            syncGiftState(info, 3);
            getHostActivity().notifyAdapter((BaseAdapter) this);
            if (!giftManager.isWaiting(getHostActivity())) {
                return;
            }
            giftManager.stopWaiting(getHostActivity());
            if (info != null) {
                if (info.isReceived()) {
                    if (3 == info.getRemaining()) {
                        getHostActivity().runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                giftManager.showGiftCode(info, getHostActivity());
                            }
                        });
                    } else if (2 == info.getRemaining()) {
                        getHostActivity().showMessage(2131559037, Toast.LENGTH_SHORT);
                    }
                } else if (3 == info.getRemaining()) {
                    giftManager.showGiftResult(2, info, getHostActivity());
                } else if (2 == info.getRemaining()) {
                    giftManager.showGiftResult(1, info, getHostActivity());
                } else if (1 == info.getRemaining()) {
                    giftManager.showGiftResult(3, info, getHostActivity());
                }
            }
        }

        /**
         * Caches the gift on the UI thread, marks state 1 and redraws. While waiting, price 0
         * stops and shows result 4 for remaining 5, or else result 0 unless the count is 3; price
         * 1 stops, caches and shows the gift dialog on the UI thread. Other prices leave the wait
         * running until giftTimeout fires.
         */
        @Override
        public void onGiftAdded(final GiftInfo info) {
            getHostActivity().runOnUi(new Runnable() {

                @Override
                public void run() {
                    GiftManager.getInstance(getHostActivity()).cacheGift(
                            info, getHostActivity());
                }
            });
            syncGiftState(info, 1);
            getHostActivity().notifyAdapter((BaseAdapter) this);
            if (!giftManager.isWaiting(getHostActivity())) {
                return;
            }
            if (info != null) {
                switch (info.getPrice()) {
                    case 0:
                        giftManager.stopWaiting(getHostActivity());
                        if (info.getRemaining() == 5) {
                            giftManager.showGiftResult(4, info, getHostActivity());
                        } else if (info.getCount() != 3) {
                            giftManager.showGiftResult(0, info, getHostActivity());
                        }
                        getHostActivity().notifyAdapter((BaseAdapter) this);
                        break;
                    case 1:
                        giftManager.stopWaiting(getHostActivity());
                        getHostActivity().runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                giftManager.cacheGift(info, getHostActivity());
                                giftManager.showGiftDialog(info, getHostActivity());
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Updates only the first type 37 feed entry whose gift id equals that of info; with no
         * match nothing changes. Type 37 entries are cast to AppGiftInfo.
         */
        private void syncGiftState(GiftInfo info, int state) {
            if (info == null) {
                return;
            }
            for (Iterator iterator = getItems().iterator(); iterator.hasNext();) {
                FeedItem feed = (FeedItem) iterator.next();
                AppBaseInfo2 giftStateInfo = feed.getInfo();
                if (giftStateInfo != null && giftStateInfo.getType() == 37) {
                    GiftInfo giftInfo = ((AppGiftInfo) giftStateInfo).getGiftInfo();
                    if (giftInfo.getGiftId().equals(info.getGiftId())) {
                        giftManager.updateGift(giftInfo, info, state);
                        return;
                    }
                }
            }
        }

        /**
         * Request 3 is the login screen opened by onItemClick2(); on success the pending click is
         * retried after one second and true is returned. Request 3843 with success refreshes the
         * data and updates the vote from the TID and choiceID extras, which default to -1.
         */
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                getHostActivity().runOnUiDelayed(new Runnable() {

                    @Override
                    public void run() {
                        handleGiftClick(giftManager.getClickPosition());
                    }
                }, 1000L);
                return true;
            }
            if (requestCode == 3843
                    && resultCode == Activity.RESULT_OK &&
                    listAdapter != null) {
                listAdapter.refreshData();
            }
            if (requestCode == 3843
                    && resultCode == Activity.RESULT_OK
                    && listAdapter != null) {
                listAdapter.updateVote(data.getLongExtra("TID", -1L), data.getIntExtra("choiceID", -1), null);
            }
            return false;
        }

        /**
         * On the UI thread, rebuilds the view at the click position and, if it is a gift view,
         * resumes the first parked claim for this package, checking the install, run, download and
         * open maps in that order. The install and run paths request the gift held by the rebuilt
         * view, not the parked one; the open path uses the parked gift.
         */
        @Override
        public void onPackageAdded(final PackageInfo pi, boolean added) {
            super.onPackageAdded(pi, added);
            // Parked gifts are handled only while this activity is in front.
            if (!giftManager.isSameAsTopActivity(getHostActivity())) {
                return;
            }
            getHostActivity().runOnUi(new Runnable() {

                @Override
                public void run() {
                    PageRootView view = createItemView(
                            giftManager.getClickPosition(), null);
                    if (!(view instanceof GiftItemView)) {
                        return;
                    }
                    final GiftItemView v = (GiftItemView) view;
                    synchronized (v) {
                        if (pendingInstallGifts.containsKey(pi.packageName)) {
                            final GiftInfo info = pendingInstallGifts.remove(pi.packageName);
                            if (info != null) {
                                getHostActivity().runOnUi(new Runnable() {

                                    @Override
                                    public void run() {
                                        giftManager.startWaiting(
                                                0, getHostActivity());
                                        getHostActivity().runOnUiDelayed(giftTimeout, 40000L);
                                        v.setButtonText(getHostActivity().getResString(2131558988));
                                        v.setButtonEnabled(false);
                                    }

                                });
                                BackgroundExecutor.execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        requestGiftAuto(
                                                ((AppGiftInfo) v.getData()).getGiftInfo(),
                                                giftManager.getClickPosition(), true, StatsReporter.getPath());
                                    }
                                });
                            }
                        } else if (pendingRunGifts.containsKey(pi.packageName)) {
                            final GiftInfo info = pendingRunGifts.remove(pi.packageName);
                            if (info != null) {
                                getHostActivity().runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        giftManager.startWaiting(3, getHostActivity());
                                        getHostActivity().runOnUiDelayed(giftTimeout, 40000L);
                                        v.setButtonText(getHostActivity().getResString(2131558989));
                                        v.setButtonEnabled(false);
                                    }

                                });
                                BackgroundExecutor.execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        requestGiftAuto(
                                                ((AppGiftInfo) v.getData()).getGiftInfo(), giftManager.getClickPosition(), true, StatsReporter.getPath());
                                    }
                                });
                            }
                        } else if (pendingDownloadGifts.containsKey(pi.packageName)) {
                            final GiftInfo info = pendingDownloadGifts.get(pi.packageName);
                            giftManager.cacheGift(info, getHostActivity());
                            MarketDialog.Builder mBuilder = new MarketDialog.Builder(getHostActivity());
                            mBuilder.setNegativeButtonVisible(true).setNegativeButtonText(
                                    getHostActivity().getString(2131558612));
                            mBuilder.setTitle(getHostActivity().getString(2131558826));
                            mBuilder.setPositiveButtonText(getHostActivity().getString(2131559045));
                            mBuilder.setTextContent(getHostActivity().getString(2131559046));
                            mBuilder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getHostActivity().launchApp(
                                            info.getPackageName(), info.getAppId());
                                    final String str = StatsReporter.getPath();
                                    TaskExecutor2.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            PostLaunchedProtocol task = new PostLaunchedProtocol(getHostActivity());
                                            task.setParams(Integer.valueOf(5), Long.valueOf(info.getGiftId()),
                                                    Long.valueOf(info.getAppId()), info.getPackageName());
                                            task.setPath(str);
                                            task.send();
                                        }
                                    });
                                }
                            }).create().show();
                        } else if (pendingOpenGifts.containsKey(pi.packageName)) {
                            final GiftInfo info = pendingOpenGifts.remove(pi.packageName);
                            if (info != null) {
                                getHostActivity().runOnUi(new Runnable() {

                                    @Override
                                    public void run() {
                                        giftManager.startWaiting(1, getHostActivity());
                                        getHostActivity().runOnUiDelayed(giftTimeout, 40000L);
                                    }

                                });
                                BackgroundExecutor.execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        requestGift(
                                                info,
                                                giftManager.getClickPosition(), 1, StatsReporter.getPath());
                                    }
                                });
                            }
                        }
                        return;
                    }
                }
            });
        }

        @Override
        public void onPackageRemoved(String packageName, boolean replaced) {
            super.onPackageRemoved(packageName, replaced);
        }

        /**
         * Records the click position first, since handleGiftClick() and the login retry read it
         * from the manager. Sends a stat event for remaining 1, 2, 3 or 5 and picks a toast text
         * for 1, 2 and 3. Without a login requirement the claim runs at once; otherwise the
         * account screen opens for request code 3 and the toast is shown.
         */
        @Override
        public void onItemClick2(GiftItemView v) {
            giftManager.setClickPosition(v.getItemPosition());
            String toastMessage = "";
            GiftInfo info = ((AppGiftInfo) v.getData()).getGiftInfo();
            int remaining = info.getRemaining();
            if (remaining != 5) {
                switch (remaining) {
                    case 1:
                        StatsReporter.onEvent(getGiftStatId(1, info.getGiftType()));
                        toastMessage = getHostActivity().getString(2131559642);
                        break;
                    case 2:
                        StatsReporter.onEvent(getGiftStatId(2, info.getGiftType()));
                        toastMessage = getHostActivity().getString(2131559643);
                        break;
                    case 3:
                        StatsReporter.onEvent(getGiftStatId(3, info.getGiftType()));
                        toastMessage = getHostActivity().getString(2131559642);
                        break;
                    default:
                        break;
                }
            } else {
                StatsReporter.onEvent(getGiftStatId(5, info.getGiftType()));
            }

            if (!AppPrefs.getInstance(context).needLogin()) {
                handleGiftClick(v.getItemPosition());
            } else {
                Intent intent = new Intent(getHostActivity(), AccountTransactionsActivity.class);
                intent.putExtra("PAGE_TYPE", 2);
                getHostActivity().startActivityForResult(intent, 3);
                getHostActivity().showToast((CharSequence) toastMessage, Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected boolean showDivider(int giftType) {
            return false;
        }

        @Override
        protected int getHeaderType(int buttonId) {
            return 0;
        }

        @Override
        public int getItemStatId(int what) {
            return 17891362;
        }

        /**
         * States 1, 2, 3 and 5 map to four event ids; any other state gives 0.
         */
        public int getGiftStatId(int giftState, int buttonType) {
            if (giftState != 5) {
                switch (giftState) {
                    case 1:
                        return 25165875;
                    case 2:
                        return 25165876;
                    case 3:
                        return 25165877;
                    default:
                        return 0;
                }
            }
            return 25165878;
        }

        @Override
        public void onPageSelected(int state) {
        }

        /**
         * Always false, so the video, banner and row cards are built with setExpanded(false).
         */
        public boolean isExpanded() {
            return false;
        }

        @Override
        protected int getHeaderCount() {
            return 0;
        }

        @Override
        public int getDefaultStatId() {
            return 17891357;
        }

        @Override
        public int getFooterCount() {
            return 0;
        }

        /**
         * View for the type 47 placeholder. Its constructor builds a 300 dp StatefulFrameLayout
         * and starts the load at once; on success the top items become the adapter's header items
         * and loading more is enabled.
         */
        class DetailTopView extends BaseItem<Object> implements PageRootView {
            private View rootView;

            public DetailTopView(MarketBaseActivity activity, Object info) {
                super(activity, info);
                buildContent();
            }

            public void buildContent() {
                LinearLayout rootLayout = new LinearLayout(getActivity6());
                // receives the same-author flag from the request
                final StringBuilder weather = new StringBuilder();
                StatefulFrameLayout stateful_relact = new StatefulFrameLayout(getActivity6()) {
                    // Returns false without an app. Otherwise TopicFeedTask fills topItems,
                    // relatedApps and the page counter and writes the same-author flag into
                    // weather.
                    @Override
                    public boolean doLoad(View paramView) {
                        AppInfo softData = AppDetailFragment.this.getAppInfo();
                        if (softData == null) {
                            return false;
                        }
                        TagInfo ti = softData.getCategoryTag();
                        String tagId = ti == null ? null : ti.getId();
                        return new TopicFeedTask(DetailTopView.this.getActivity6().getApplicationContext())
                                .load(topItems, relatedApps, pageCounter, softData.getId(), softData.getPackageName(),
                                        tagId, softData.getSourceParam(), StatsReporter.getPath(), weather);
                    }

                    @Override
                    public boolean hasData() {
                        return topItems.size() > 0;
                    }

                    @Override
                    public View onLoaded() {
                        try {
                            // The flag has to parse to exactly 1 to enable same-author. A
                            // non-numeric value is logged and leaves the previous setting, while
                            // the header items below are still applied.
                            sameAuthorEnabled = Integer.parseInt(weather.toString()) == 1;
                            AppDetailFragment.this.getHost().getTabAdapter().notifyDataSetChanged();
                        } catch (Exception e) {
                            Logger2.logError(e);
                        }
                        DetailFeedAdapter.this.setHasData(true);
                        DetailFeedAdapter.this.setLoadMoreEnabled(true);
                        DetailFeedAdapter.this.setHeaderItems(topItems);
                        return null;
                    }

                    @Override
                    protected void onLoadFailed() {
                        DetailFeedAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    protected boolean onRetry() {
                        DetailFeedAdapter.this.notifyDataSetChanged();
                        return super.onRetry();
                    }

                    // Transparent for any theme mode other than 0, so the themed background shows
                    // through.
                    @Override
                    protected boolean isTransparent() {
                        DetailThemeInfo theme = AppDetailFragment.this.getThemeInfo();
                        if (theme != null && theme.getMode() != 0) {
                            return true;
                        }
                        return super.isTransparent();
                    }
                };
                rootLayout.addView(stateful_relact, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActivity6().dpToPx(300.0F)));
                stateful_relact.startLoad();
                this.rootView = rootLayout;
            }

            @Override
            public View getRootView() {
                return this.rootView;
            }

            @Override
            public void refresh() {
            }

            @Override
            public void recycle() {
            }
        }
    }

    /**
     * Tag label that draws its own text with a paint whose color follows the drawable state. Its
     * measured size assumes one line, while drawing can wrap.
     */
    class TagView extends View {
        private String text;
        private Rect paddingRect = new Rect();
        private Paint paint = new Paint();
        private int color;
        private ColorStateList textColors;

        public TagView(Context context) {
            super(context);
            paint.setAntiAlias(true);
            // Starting color until a drawable state change picks one from textColors.
            color = getActivity5().getColorRes(2131099821);
            paint.setColor(color);
        }

        public void setText(String text) {
            this.text = text;
            invalidate();
        }

        /**
         * Changes the paint without remeasuring or redrawing, so it has to be set before layout,
         * as addTagViews() does.
         */
        public void setTextSize(float textSize) {
            paint.setTextSize(textSize);
        }

        /**
         * A null list is ignored and the previous colors are kept; drawableStateChanged() needs a
         * non-null list.
         */
        public void setTextColors(ColorStateList colorStateList) {
            if (colorStateList == null) {
                return;
            }
            textColors = colorStateList;
        }

        /**
         * Picks the color for the current drawable state, 0 when no state matches, and redraws.
         */
        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            int stateColor = textColors.getColorForState(getDrawableState(), 0);
            if (stateColor != color) {
                color = stateColor;
            }
            paint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            String content = this.text.replaceAll("\n", "\r\n");
            if (content == null) {
                return;
            }
            char[] str = content.toCharArray();
            float paddingLeft = this.getPaddingLeft();
            float paddingRight = this.getPaddingRight();
            float paddingTop = this.getPaddingTop();
            // The wrap width is the whole display width minus the view's horizontal padding, not
            // the view's own width.
            float maxWidth = getActivity5().getWindowManager().getDefaultDisplay().getWidth() - paddingLeft - paddingRight - 0.0F - 0.0F;
            Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
            Drawable background = this.getBackground();
            if (background != null) {
                background.getPadding(this.paddingRect);
            }
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            int lineBreak = 0;
            float xOffset = 0.0F;

            // characters are drawn one by one, wrapping at the screen width
            for (int i = 0; i < str.length; ++i) {
                float wordWidth = this.paint.measureText(str, i, 1);
                if (str[i] == '\n') {
                    lineBreak++;
                    xOffset = 0.0F;
                } else {
                    if (maxWidth - xOffset < wordWidth) {
                        lineBreak++;
                        xOffset = 0.0F;
                    }

                    canvas.drawText(str, i, 1, this.paddingRect.left + paddingLeft + xOffset,
                            this.paddingRect.top + paddingTop + fontHeight / 2.0F + lineBreak * fontHeight
                                    + getActivity5().dpToPx(4.0F), this.paint);
                    xOffset += wordWidth;
                }
            }

        }

        /**
         * A zero spec is replaced by an exact spec built from the layout params. When the width
         * spec is not exact, the wanted size is the one-line text width plus horizontal padding,
         * by the rounded-up font height plus vertical padding; AT_MOST clamps both to the given
         * sizes, and any other mode uses them as they are. Text 60 px wide with 24 px side padding
         * and a 19.6 px font with 6 px vertical padding wants 108 by 32.
         */
        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            if (widthSpec == 0) {
                widthSpec = MeasureSpec.makeMeasureSpec(this.getLayoutParams().height, MeasureSpec.EXACTLY);
            }
            int finalHeightSpec = heightSpec == 0
                    ? MeasureSpec.makeMeasureSpec(this.getLayoutParams().width, MeasureSpec.EXACTLY) : heightSpec;
            Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            int width = MeasureSpec.getSize(widthSpec);
            int mode = MeasureSpec.getMode(widthSpec);
            int height = MeasureSpec.getSize(finalHeightSpec);
            if (mode != MeasureSpec.EXACTLY) {
                int textWidth = (int) this.paint.measureText(this.text) + this.getPaddingLeft() + this.getPaddingRight();
                int textHeight = (int) Math.ceil(fontHeight) + this.getPaddingBottom() + this.getPaddingTop();
                if (mode == MeasureSpec.AT_MOST) {
                    width = Math.min(textWidth, width);
                    height = Math.min(height, textHeight);
                } else {
                    width = textWidth;
                    height = textHeight;
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
