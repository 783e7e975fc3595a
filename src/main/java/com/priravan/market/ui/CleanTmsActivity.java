/*
 * Runs a junk scan and clean screen. onCreate builds one of two pages: an empty page when the last
 * clean was recent, or a scan page with a size header, a progress strip and a five-category junk
 * list, in which case it starts a memory scan and a junk scan in the background. Helper classes
 * such as CleanHandler, JunkScanTask, CleanTask and the animation listeners reach the activity's
 * private state through the static accessors and post numbered messages to the shared handler.
 * After cleaning, buildResultView swaps in an animated result ring and finishCleanAnimation sets
 * cleanDone. showRecommendLoading and setContentView then replace the page with a recommendation
 * list that loadRecommendData fills. The bottom action button changes meaning with state: it stops
 * while scanning, cleans once the scan has finished, and deep cleans or closes once cleanDone is
 * set.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.MarketProgressBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.ActivityLauncher;
import unnamed.AppItem;
import unnamed.AppLauncher;
import unnamed.AppSettings;
import unnamed.BackLightListener;
import unnamed.BackToHomeTask;
import com.priravan.market.ui.widget.CategoryListView;
import unnamed.CheckChangeListener;
import unnamed.CircleProgressView;
import unnamed.CleanExecutor;
import unnamed.CleanHandler;
import unnamed.CleanResultView;
import unnamed.CleanTask;
import unnamed.ClickTracker;
import unnamed.DeepCleanDownloadCallback;
import unnamed.DeepCleanSettings;
import unnamed.DeepCleanTipClickListener;
import unnamed.DeepScanSizeTask;
import unnamed.DeviceUtils;
import unnamed.DotsView;
import unnamed.FadeOutListener;
import unnamed.FrontLightListener;
import unnamed.ImageCache;
import unnamed.IntAnimator;
import unnamed.JunkCategory;
import unnamed.JunkCategoryAdapter;
import unnamed.JunkGroup;
import unnamed.JunkItem;
import unnamed.JunkScanTask;
import unnamed.LightAnimationTask;
import unnamed.ListGroup;
import unnamed.ListItem;
import unnamed.LoadingView;
import unnamed.LogUtil;
import unnamed.MarketDownloader;
import unnamed.MemoryScanCallback;
import unnamed.MemoryScanner;
import unnamed.PinnedListView;
import com.priravan.market.ui.adapter.RecommendAdapter;
import unnamed.RecommendBanner;
import unnamed.RecommendHeader;
import unnamed.RecommendListView;
import unnamed.RecommendLoadingView;
import unnamed.RecommendRequest;
import unnamed.RecommendSection;
import unnamed.ResponseCodes;
import unnamed.ResultAnimatorListener;
import unnamed.ResultScrollContainer;
import unnamed.ScrollContainer;
import unnamed.SizeFormatter;
import unnamed.SlideUpListener;
import unnamed.TaskExecutor;
import unnamed.TextUtil;
import unnamed.TipView;
import unnamed.TitleBar;
import unnamed.TmsHelper;
import unnamed.TmsInitTask;

public class CleanTmsActivity extends ActionBarActivity implements View.OnClickListener, CheckChangeListener {
    private TextView sizeUnitText;
    private RelativeLayout scanHeader;
    private TextView scanTipText;
    private ScrollContainer scrollContainer;
    private CleanResultView resultView;
    private RelativeLayout bottomBar;
    private RelativeLayout backButton;
    private RelativeLayout deepCleanButton;
    private RelativeLayout titleBar;
    private CircleProgressView progressView;
    private RelativeLayout progressLayout;
    private RecommendHeader recommendHeader;
    private JunkCategoryAdapter categoryAdapter;
    private MemoryScanner memoryScanner;
    private PinnedListView categoryListView;
    /**
     * Set through markMemoryScanDone, or directly in onCreate when the memory scan is skipped;
     * read back through isMemoryScanDone alongside junkScanDone.
     */
    private boolean memoryScanDone;
    private boolean junkScanDone;
    private TextView deepCleanText;
    private RecommendAdapter recommendAdapter;
    /**
     * Taken from the EXTRA_CLEAN_FROM intent extra, defaulting to 1 when the extra is absent.
     */
    private int cleanFrom;
    private LoadingView loadingView;
    /**
     * The three recommendation lists are created only when null and cleared on each
     * loadRecommendData call, so the adapter and header built in setContentView keep referring to
     * the same list objects.
     */
    private List recommendApps;
    private RecommendBanner recommendBanner;
    private List recommendTopics;
    private List recommendTags;
    private RecommendSection rootSection;
    /**
     * Public because finishCleanAnimation and onResume both use it; it exists only on the scan
     * page, never on the recently-cleaned page.
     */
    public View backgroundView;
    /**
     * Exists only on the recently-cleaned page; onResume blurs its background.
     */
    View emptyBackground;
    RelativeLayout headerLayout;
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private TextView actionButton;
    private MarketProgressBar progressBar;
    private TextView progressText;
    private FrameLayout progressFrame;
    private TextView sizeText;
    /**
     * Public so helpers can poll it; set by the stop branch of onClick and at the start of
     * onDestroy, and it blocks the last-clean-time record in finishCleanAnimation.
     */
    public boolean stopped = false;
    private boolean scanFinished = false;
    /**
     * cleanClickCount and stopClickCount guard the clean and stop branches of onClick so each runs
     * at most once per activity instance; nothing shown resets them.
     */
    private int cleanClickCount = 0;
    private int stopClickCount = 0;
    private long lastScanTime = 0L;
    private boolean memoryCleaned = false;
    private boolean junkCleaned = false;
    private boolean cleanInterrupted = false;
    /**
     * categories holds only the categories shown in the list: four when the memory scan is
     * skipped, otherwise five. categoryMap always keys all five by index 0 to 4, with 0 for memory
     * junk.
     */
    private List categories = new ArrayList<>(5);
    private SparseArray categoryMap = new SparseArray<>(5);
    /**
     * scannedSize is what the scan found and selectedSize is what is checked for cleaning; onClick
     * compares the two to decide whether to warn that nothing is selected.
     */
    private long scannedSize = 0L;
    private long selectedSize = 0L;
    private long cleanedSize = 0L;
    /**
     * Sent as the message object for messages 1 and 6, and replaced wholesale through
     * setScanResults; onDestroy clears whichever list is current.
     */
    private List scanResults = new ArrayList<>();
    /**
     * Becomes the memory category's items in applyCleanResults; if it is still empty when cleaning
     * starts, memory counts as already cleaned.
     */
    private List memoryResults = new ArrayList<>();
    /**
     * Once true, the action button stops scanning or cleaning and instead finishes or starts deep
     * clean; finishCleanAnimation sets it, and so does onCreate on a recently-cleaned page.
     */
    private boolean cleanDone = false;
    private boolean resultShown = false;
    /**
     * Stays null until setTipView stores one; onClick hides it on each action click before the
     * scan-finished check.
     */
    private TipView tipView = null;
    private boolean deepCleanEnabled = false;
    /**
     * True when the last recorded clean is under 30000 ms old; for example, a clean 12 s ago gives
     * true and shows the empty page instead of scanning.
     */
    private boolean recentlyCleaned = false;
    /**
     * The defaults of 200 and 100 apply when memory is scanned; with memory skipped, onCreate
     * narrows them to 100 and 0. progressMax is exposed through getProgressMax.
     */
    private float progressMax = 200.0F;
    private int progressOffset = 100;
    private boolean lazyLoadHome = false;
    /**
     * The inverse of the memory-clean setting read in onCreate.
     */
    private boolean skipMemoryScan = false;
    /**
     * Created during construction, so it binds to the looper of the thread that builds the
     * activity. Every static message helper below posts to it.
     */
    private Handler handler = new CleanHandler(this);

    /**
     * This accessor and the similar ones below let helper classes that receive the activity read
     * and write its private fields; each setter returns the value it stored.
     */
    public static MemoryScanner getMemoryScanner(CleanTmsActivity activity) {
        return activity.memoryScanner;
    }

    /**
     * Returns the live list rather than a copy, so anything a helper adds here is what onDestroy
     * later clears.
     */
    public static List getScanResults(CleanTmsActivity activity) {
        return activity.scanResults;
    }

    public static RelativeLayout getBottomBar(CleanTmsActivity activity) {
        return activity.bottomBar;
    }

    public static RelativeLayout getTitleBar(CleanTmsActivity activity) {
        return activity.titleBar;
    }

    public static CircleProgressView getProgressView(CleanTmsActivity activity) {
        return activity.progressView;
    }

    /**
     * Hides the title deep clean button and removes the bottom bar from contentLayout entirely,
     * then fills the scroll container with a RecommendLoadingView. setContentView removes that
     * same loadingView, so this call has to come before it.
     */
    public static void showRecommendLoading(CleanTmsActivity activity) {
        activity.deepCleanButton.setVisibility(View.GONE);
        activity.contentLayout.removeView(activity.bottomBar);
        activity.loadingView = new RecommendLoadingView(activity, activity);
        activity.loadingView.startLoading();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        activity.scrollContainer.addView(activity.loadingView, lp);
    }

    public static void showDeepCleanTip(CleanTmsActivity activity) {
        activity.bottomBar.setVisibility(View.VISIBLE);
        RelativeLayout layout = new RelativeLayout(activity);
        ImageView imageView = new ImageView(activity);
        // Fixed ids let the RelativeLayout rules below refer to siblings; the tip text is placed
        // BELOW the image by this id.
        imageView.setId(503);
        // Only a BitmapDrawable holding a bitmap is scaled; anything else, including null, falls
        // through to the bundled drawable at wrap_content size.
        Drawable drawable = ImageCache.get(activity).getImage(8388608, true);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        boolean imageSet = false;
        if (drawable != null && drawable instanceof BitmapDrawable) {
            float density = activity.getResources().getDisplayMetrics().density;
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                // Scales the bitmap's pixels by density divided by 1.5. For example, a 150 by 90
                // bitmap on a density 3.0 screen is laid out at 300 by 180.
                int height = (int) (bitmap.getHeight() * density / 1.5F);
                int width = (int) (bitmap.getWidth() * density / 1.5F);
                imageParams = new RelativeLayout.LayoutParams(width, height);
                imageSet = true;
                imageView.setImageDrawable(drawable);
            }
        }
        if (!imageSet) {
            imageView.setImageDrawable(activity.getResDrawable(2130837610));
        }
        imageParams.topMargin = activity.dip2px(30.0F);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(imageView, imageParams);

        TextView tipText = new TextView(activity);
        tipText.setId(504);
        String text = activity.getResString(2131559131);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int highlightColor = activity.getColorRes(2131296411);
        int normalColor = activity.getColorRes(2131296412);
        // Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE. Characters 0 to 1 and from 6 onward get the
        // normal colour and size, and characters 2 to 5 get the highlight, so the string must be
        // at least six characters long or setSpan throws.
        builder.setSpan(new ForegroundColorSpan(normalColor), 0, 2, 34);
        builder.setSpan(new ForegroundColorSpan(highlightColor), 2, 6, 34);
        builder.setSpan(new ForegroundColorSpan(normalColor), 6, text.length(), 34);
        int highlightSize = activity.getDimenSize(2131362405);
        int normalSize = activity.getDimenSize(2131362401);
        builder.setSpan(new AbsoluteSizeSpan(normalSize), 0, 2, 34);
        builder.setSpan(new AbsoluteSizeSpan(highlightSize), 2, 6, 34);
        builder.setSpan(new AbsoluteSizeSpan(normalSize), 6, text.length(), 34);
        tipText.setText(builder);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = activity.dip2px(30.0F);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipParams.addRule(RelativeLayout.BELOW, imageView.getId());
        layout.addView(tipText, tipParams);
        // Only the tip text is clickable; the image and the hint below have no listener.
        tipText.setOnClickListener(new DeepCleanTipClickListener(activity));

        TextView hintText = new TextView(activity);
        hintText.setId(505);
        hintText.setTextColor(activity.getColorRes(2131296410));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenSize(2131362397));
        hintText.setText(activity.getResString(2131559129));
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        hintParams.bottomMargin = activity.dip2px(14.0F);
        hintParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(hintText, hintParams);

        // The tip block is laid out between the header and the bottom bar, so it depends on
        // headerLayout, which is built only on the scan page.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ABOVE, activity.bottomBar.getId());
        layoutParams.addRule(RelativeLayout.BELOW, activity.headerLayout.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        activity.contentLayout.addView(layout, layoutParams);
    }

    /**
     * Lets helper classes run the same deep clean flow that the action button runs once cleanDone
     * is set.
     */
    public static void startDeepClean(CleanTmsActivity activity) {
        activity.handleCleanAction();
    }

    /**
     * Clears the three lists and refills them only on code 200. It returns false only when
     * ResponseCodes.isFailure accepts the code; any other non-200 code still returns true, with
     * the lists left empty.
     */
    public static boolean loadRecommendData(CleanTmsActivity activity) {
        boolean loaded = false;
        if (activity.recommendTopics == null) {
            activity.recommendTopics = new ArrayList<>();
        }
        activity.recommendTopics.clear();
        if (activity.recommendApps == null) {
            activity.recommendApps = new ArrayList<>();
        }
        activity.recommendApps.clear();
        if (activity.recommendTags == null) {
            activity.recommendTags = new ArrayList<>();
        }
        activity.recommendTags.clear();
        ArrayList topics = new ArrayList<>();
        ArrayList apps = new ArrayList<>();
        List banners = new ArrayList<>();
        ArrayList tags = new ArrayList<>();
        AtomicInteger count = new AtomicInteger(0);
        AtomicLong total = new AtomicLong(0L);
        RecommendRequest request = new RecommendRequest(activity);
        request.path = TmsHelper.getPath();
        // Requests the first page with the parameters 0, 20 and 0; the result containers are
        // filled by the request.
        request.setParams(Integer.valueOf(0), Integer.valueOf(20), Integer.valueOf(0)).setResult(topics, apps, banners, tags, count, total);
        int code = request.request();
        if (code == 200) {
            activity.recommendTopics.addAll(topics);
            // The section with id -1 is taken out of the app list before that list is copied, so
            // rootSection does not also appear as a list entry; rootSection is null when no such
            // section exists.
            activity.rootSection = removeRootItem(apps);
            activity.recommendApps.addAll(apps);
            // Only the first banner is kept.
            activity.recommendBanner = banners.size() > 0 ? (RecommendBanner) banners.get(0) : null;
            activity.recommendTags.addAll(tags);
        } else if (ResponseCodes.isFailure(code)) {
            return loaded;
        }
        return true;
    }

    /**
     * Replaces the loading view with a RecommendListView whose header shows the banner, topics and
     * root section from the lists loadRecommendData filled. It always returns null.
     */
    public static View setContentView(CleanTmsActivity activity) {
        activity.scrollContainer.removeView(activity.loadingView);
        PinnedListView listView = new RecommendListView(activity, activity);
        listView.attachTo(activity.scrollContainer);
        activity.recommendAdapter = new RecommendAdapter(activity, activity, activity.recommendTags, activity.recommendApps, listView, null, 1);
        activity.recommendHeader = new RecommendHeader(activity, listView, activity.recommendBanner, activity.recommendTopics, activity.rootSection, activity.recommendAdapter, false);
        // build() must run first, because bannerView, rootView and headerData are read right after
        // it.
        activity.recommendHeader.build();
        View bannerView = activity.recommendHeader.bannerView;
        if (bannerView != null) {
            activity.showFloatingView(bannerView);
        }
        // The header is attached and the adapter has started loading with auto-load on before the
        // adapter is set on the list.
        listView.addHeaderView(activity.recommendHeader.rootView, null, true);
        activity.recommendAdapter.setHeaderData(activity.recommendHeader.headerData);
        activity.recommendAdapter.setAutoLoad(true);
        activity.recommendAdapter.loadData();
        listView.setAdapter(activity.recommendAdapter);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        activity.scrollContainer.addView(listView, lp);
        // Registered as a scroll child, as the scan header and category list are in onCreate.
        activity.scrollContainer.addScrollChild(listView);
        return null;
    }

    public static RecommendHeader getRecommendHeader(CleanTmsActivity activity) {
        return activity.recommendHeader;
    }

    /**
     * Works on a copy of the memory category's items, so removing unchecked groups leaves the
     * category itself untouched. It returns an empty list once categoryMap is empty, as it is
     * after onDestroy.
     */
    public static List getCheckedMemoryGroups(CleanTmsActivity activity) {
        List recommendCategories;
        if (activity.categoryMap.size() > 0) {
            List junkRecommendCategory = ((JunkCategory) activity.categoryMap.get(0)).items;
            recommendCategories = new ArrayList<>(junkRecommendCategory);

            // keep only the checked groups
            JunkGroup category;
            for (int i = 0; i < recommendCategories.size(); ++i) {
                category = (JunkGroup) recommendCategories.get(i);
                if (!category.isChecked()) {
                    // After a removal, the next group shifts into index i, so i steps back. For
                    // example, with A checked, B unchecked and C checked, B is removed at i=1, i
                    // drops to 0, and the loop then checks C at index 1.
                    recommendCategories.remove(category);
                    --i;
                }
            }
        } else {
            recommendCategories = new ArrayList<>();
        }
        return recommendCategories;
    }

    public static int getCleanFrom(CleanTmsActivity activity) {
        return activity.cleanFrom;
    }

    public static long setScannedSize(CleanTmsActivity activity, long size) {
        activity.scannedSize = size;
        return size;
    }

    public static CleanResultView setResultView(CleanTmsActivity activity, CleanResultView resultView) {
        activity.resultView = resultView;
        return resultView;
    }

    public static TipView setTipView(CleanTmsActivity activity, TipView tipView) {
        activity.tipView = tipView;
        return tipView;
    }

    public static List setScanResults(CleanTmsActivity activity, List results) {
        activity.scanResults = results;
        return results;
    }

    /**
     * Sends message 4 carrying the description under "str" and its id under "int", so the handler
     * shows it on its own thread.
     */
    public static void createPackageCache(CleanTmsActivity activity, int cacheType, int shouldBeCacheDescId, String shouldBeCacheDesc) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("str", shouldBeCacheDesc);
        b.putInt("int", shouldBeCacheDescId);
        msg.setData(b);
        msg.what = 4;
        activity.handler.sendMessage(msg);
    }

    /**
     * Sends message 5 with the size under the key "long", for the handler to apply on its thread.
     */
    public static void buildList(CleanTmsActivity activity, int msgType, long size) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putLong("long", size);
        msg.setData(b);
        msg.what = 5;
        activity.handler.sendMessage(msg);
    }

    /**
     * Starts two long-repeating sweeps: each view slides from minus its measured width to plus its
     * width, the first over 55 s and the second over 40 s, restarting up to 10000 times. A view
     * not yet measured has width 0 and does not move.
     */
    public static void blurBitmapAndUpdateAlpha(CleanTmsActivity activity, View blurElement, View actionView) {
        actionView.setVisibility(View.VISIBLE);
        blurElement.setVisibility(View.VISIBLE);
        TranslateAnimation animation;
        animation = new TranslateAnimation(-blurElement.getMeasuredWidth(), blurElement.getMeasuredWidth(), (float) 0.0, (float) 0.0);
        animation.setDuration(55000L);
        animation.setRepeatCount(10000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new DecelerateInterpolator());

        animation.setAnimationListener(new FrontLightListener(activity));
        blurElement.startAnimation(animation);
        // The variable is reused for a second, separate animation, so each view keeps its own
        // duration and listener.
        animation = new TranslateAnimation(-actionView.getMeasuredWidth(), actionView.getMeasuredWidth(), (float) 0.0, (float) 0.0);
        animation.setDuration(40000L);

        animation.setRepeatCount(10000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new BackLightListener(activity));
        actionView.startAnimation(animation);

    }

    public static boolean markScanFinished(CleanTmsActivity activity, boolean finished) {
        activity.scanFinished = true;
        return true;
    }

    public static long setSelectedSize(CleanTmsActivity activity, long size) {
        activity.selectedSize = size;
        return size;
    }

    public static boolean isMemoryScanDone(CleanTmsActivity activity) {
        return activity.memoryScanDone;
    }

    public static boolean markResultShown(CleanTmsActivity activity, boolean shown) {
        activity.resultShown = true;
        return true;
    }

    /**
     * Adds to the running total and returns the new total; for example, adding 300 and then 200
     * returns 500.
     */
    public static long addScannedSize(CleanTmsActivity activity, long size) {
        return activity.scannedSize += size;
    }

    public static List getMemoryResults(CleanTmsActivity activity) {
        return activity.memoryResults;
    }

    public static boolean markJunkCleaned(CleanTmsActivity activity, boolean cleaned) {
        activity.junkCleaned = true;
        return true;
    }

    public static long setCleanedSize(CleanTmsActivity activity, long size) {
        activity.cleanedSize = size;
        return size;
    }

    public static boolean isJunkScanDone(CleanTmsActivity activity) {
        return activity.junkScanDone;
    }

    public static boolean markMemoryScanDone(CleanTmsActivity activity, boolean done) {
        activity.memoryScanDone = true;
        return true;
    }

    /**
     * Logs only when the screen is stopped or finishing; otherwise it does nothing.
     */
    public static void logStopState(CleanTmsActivity activity) {
        if (activity.stopped || activity.isFinishing()) {
            LogUtil.log("tmsCleanData isStop " + activity.stopped + ",isFinishing " + activity.isFinishing());
        }
    }

    /**
     * Rebuilds the lower screen after cleaning. With showCleanDone, the old scroll container is
     * replaced by a ResultScrollContainer holding a 164 dp result area. Otherwise the result area
     * goes directly into contentLayout and the action button becomes the deep clean button.
     */
    public static void buildResultView(CleanTmsActivity activity, boolean showCleanDone) {
        int lineWidth;
        int lineHeight;

        // The old container is removed in both branches, but only the showCleanDone branch creates
        // a new one.
        activity.contentLayout.removeView(activity.scrollContainer);

        RelativeLayout resultViewContainer = new RelativeLayout(activity);
        if (showCleanDone) {
            activity.scrollContainer = new ResultScrollContainer(activity, activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            activity.contentLayout.addView(activity.scrollContainer, lp);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dip2px((float) 164.0));
            activity.scrollContainer.addView(resultViewContainer, lp2);
            activity.scrollContainer.addScrollChild(resultViewContainer);
        } else {
            long junkDepthScanSize = DeepCleanSettings.get(activity).getDeepScanSize();
            String toast = "";
            // A stored size of -1 means no deep scan size is known yet, and the label then gets no
            // suffix; a known size is formatted and shown in parentheses after the label.
            if (-1L != junkDepthScanSize) {
                toast = "(" + SizeFormatter.format(junkDepthScanSize) + ")";
            }
            activity.actionButton.setText("深度清理" + toast);
            activity.actionButton.setBackgroundResource(2130837748);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            activity.contentLayout.addView(resultViewContainer, lp);
        }
        // -1 is MATCH_PARENT, so both arrow strips span the full width at 124 dp high, 40 dp from
        // the top.
        lineWidth = -1;
        lineHeight = activity.dip2px(124.0F);
        View v = new View(activity);
        v.setBackgroundDrawable(activity.getResDrawable(2130837756));

        RelativeLayout.LayoutParams arrowRight = new RelativeLayout.LayoutParams(lineWidth, lineHeight);
        arrowRight.topMargin = activity.dip2px(40.0F);
        arrowRight.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Both strips start invisible and are handed to LightAnimationTask at the end.
        v.setVisibility(View.INVISIBLE);
        resultViewContainer.addView(v, arrowRight);

        View arrowLeft = new View(activity);
        arrowLeft.setBackgroundDrawable(activity.getResDrawable(2130837755));
        RelativeLayout.LayoutParams arrowLeftParams = new RelativeLayout.LayoutParams(lineWidth, lineHeight);
        arrowLeftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        arrowLeftParams.topMargin = activity.dip2px(40.0F);
        arrowLeft.setVisibility(View.INVISIBLE);
        resultViewContainer.addView(arrowLeft, arrowLeftParams);
        activity.progressLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp4.topMargin = activity.dip2px(35.0F);
        resultViewContainer.addView(activity.progressLayout, lp4);

        activity.progressView = new CircleProgressView(activity);
        // A 301 degree sweep starting at 129 degrees ends at 70 degrees, leaving a 59 degree gap.
        // Every colour is white so the ring shows on the coloured header.
        activity.progressView.setStartAngle(129.0F);
        activity.progressView.setId(2131427397);
        activity.progressView.setSweepAngle(301.0F);
        activity.progressView.setStartColor(Color.WHITE);
        activity.progressView.setMiddleColor(Color.WHITE);
        activity.progressView.setEndColor(Color.WHITE);
        activity.progressView.setTrackColor(Color.WHITE);
        activity.progressView.setTextColor(Color.WHITE);
        // Whether the ring needs a software layer is decided by DeviceUtils for the current
        // device.
        if (DeviceUtils.needSoftwareLayer()) {
            activity.progressView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        int currentWidth = activity.dip2px(107.0F);
        activity.progressView.setFocusable(false);
        activity.progressView.setRadius(activity.dip2px(100.0F));
        activity.progressView.setProgress(0);
        Paint p = activity.progressView.getProgressPaint();
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(activity.dip2px(4.0F));

        lp4 = new RelativeLayout.LayoutParams(currentWidth, currentWidth);
        lp4.addRule(RelativeLayout.CENTER_IN_PARENT);
        activity.progressLayout.addView(activity.progressView, lp4);

        TextView popupTips = new TextView(activity);
        // Ids 500 to 502 chain the labels: the tips sit below the ring, the amount above the tips,
        // and the dots above the amount. All start invisible so the animator can reveal them.
        popupTips.setId(500);
        popupTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getApplicationContext().getResources().getDimension(2131362399));
        popupTips.setTextColor(Color.WHITE);
        popupTips.setText("成功清理垃圾");

        lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp4.addRule(RelativeLayout.BELOW, activity.progressView.getId());
        lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        popupTips.setVisibility(View.INVISIBLE);
        activity.progressLayout.addView(popupTips, lp4);

        TextView cleanedAmountView = new TextView(activity);
        cleanedAmountView.setId(501);
        cleanedAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getApplicationContext().getResources().getDimension(2131362409));
        cleanedAmountView.setTextColor(Color.WHITE);
        // When the clean was interrupted, the amount text is left empty; otherwise it shows the
        // formatted selectedSize.
        if (!activity.cleanInterrupted) {
            cleanedAmountView.setText(SizeFormatter.format(activity.selectedSize));
        }
        cleanedAmountView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/BebasNeue.otf"));
        lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp4.addRule(RelativeLayout.ABOVE, popupTips.getId());
        lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cleanedAmountView.setVisibility(View.INVISIBLE);
        activity.progressLayout.addView(cleanedAmountView, lp4);

        DotsView dot = new DotsView(activity);
        dot.setId(502);
        dot.setDotSize(activity.dip2px(4.0F));
        lp4 = new RelativeLayout.LayoutParams(activity.dip2px(80.0F), activity.dip2px(54.0F));
        lp4.addRule(RelativeLayout.ABOVE, cleanedAmountView.getId());
        lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp4.bottomMargin = activity.dip2px(2.0F);
        dot.setVisibility(View.INVISIBLE);
        activity.progressLayout.addView(dot, lp4);
        // Counts from 0 to 150 over 600 ms; ResultAnimatorListener receives each value along with
        // the three labels and showCleanDone.
        IntAnimator animator = IntAnimator.ofInt(new int[]{0, 150});
        animator.setDuration(600L);

        animator.addUpdateListener(new ResultAnimatorListener(activity, popupTips, cleanedAmountView, dot, showCleanDone));
        animator.start();

        // The two arrow strips are passed to LightAnimationTask through runOnUi.
        activity.runOnUi(new LightAnimationTask(activity, v, arrowLeft));
    }

    /**
     * Both this and refreshCleanResults expose the private applyCleanResults to helper classes.
     */
    public static void updateCleanResults(CleanTmsActivity activity) {
        activity.applyCleanResults();
    }

    public static boolean markJunkScanDone(CleanTmsActivity activity, boolean done) {
        activity.junkScanDone = true;
        return true;
    }

    public static boolean isResultShown(CleanTmsActivity activity) {
        return activity.resultShown;
    }

    public static boolean markMemoryCleaned(CleanTmsActivity activity, boolean cleaned) {
        activity.memoryCleaned = true;
        return true;
    }

    public static void refreshCleanResults(CleanTmsActivity activity) {
        activity.applyCleanResults();
    }

    public static TextView getActionButton(CleanTmsActivity activity) {
        return activity.actionButton;
    }

    public static boolean isScanFinished(CleanTmsActivity activity) {
        return activity.scanFinished;
    }

    public static TextView getProgressText(CleanTmsActivity activity) {
        return activity.progressText;
    }

    public static CleanResultView getResultView(CleanTmsActivity activity) {
        return activity.resultView;
    }

    public static FrameLayout getProgressFrame(CleanTmsActivity activity) {
        return activity.progressFrame;
    }

    public static TipView getTipView(CleanTmsActivity activity) {
        return activity.tipView;
    }

    public static MarketProgressBar getProgressBar(CleanTmsActivity activity) {
        return activity.progressBar;
    }

    public static long getSelectedSize(CleanTmsActivity activity) {
        return activity.selectedSize;
    }

    public static TextView getScanTipText(CleanTmsActivity activity) {
        return activity.scanTipText;
    }

    public static Handler getHandler(CleanTmsActivity activity) {
        return activity.handler;
    }

    public static float getProgressMax(CleanTmsActivity activity) {
        return activity.progressMax;
    }

    public static long getScannedSize(CleanTmsActivity activity) {
        return activity.scannedSize;
    }

    public static TextView getSizeText(CleanTmsActivity activity) {
        return activity.sizeText;
    }

    public static TextView getSizeUnitText(CleanTmsActivity activity) {
        return activity.sizeUnitText;
    }

    public static boolean isMemoryCleaned(CleanTmsActivity activity) {
        return activity.memoryCleaned;
    }

    public static boolean isJunkCleaned(CleanTmsActivity activity) {
        return activity.junkCleaned;
    }

    public static boolean isCleanInterrupted(CleanTmsActivity activity) {
        return activity.cleanInterrupted;
    }

    /**
     * Ends the cleaning display: it clears the progress strip, slides the content up 45 dp, and
     * fades out the scan header. It then sets cleanDone, so the next action click deep cleans or
     * finishes.
     */
    public static void finishCleanAnimation(CleanTmsActivity activity) {
        activity.titleBar.setBackgroundColor(Color.TRANSPARENT);
        activity.bottomBar.setVisibility(View.GONE);
        activity.progressBar.updateProgress(0);
        activity.progressFrame.removeAllViews();
        TranslateAnimation slide = new TranslateAnimation(0.0F, 0.0F, 0.0F, -activity.dip2px(45.0F));
        slide.setDuration(1000L);
        slide.setAnimationListener(new SlideUpListener(activity));
        activity.scrollContainer.startAnimation(slide);
        // The same Animation object and listener drive both views, so they slide in step.
        activity.backgroundView.startAnimation(slide);
        View view = activity.scanHeader;
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(1000L);
        // fillAfter keeps the header at alpha 0 after the fade instead of snapping back.
        alpha.setFillAfter(true);
        alpha.setAnimationListener(new FadeOutListener(activity));
        view.startAnimation(alpha);
        activity.cleanDone = true;
        // Only a run that was neither stopped nor interrupted is recorded; that timestamp drives
        // the 30 s recentlyCleaned check in onCreate.
        if (!activity.stopped && !activity.cleanInterrupted) {
            AppSettings.get(activity.getApplicationContext()).setLastCleanTime(System.currentTimeMillis());
        }

    }

    /**
     * Reads settings and extras, builds all views, calls super, and then starts background work.
     * rootLayout, which createContentView3 returns, is complete before super.onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.log("TMSDK init CleanTmsActivity");
        // Paired with the onExit call with the same value in onDestroy.
        TmsHelper.onEnter(7798784L);
        this.skipMemoryScan = !AppSettings.get(this).isMemoryCleanEnabled();
        this.deepCleanEnabled = AppSettings.get(this).isDeepCleanEnabled();
        this.recentlyCleaned = System.currentTimeMillis() - AppSettings.get(this).getLastCleanTime() < 30000L;

        this.lazyLoadHome = this.getIntent().getBooleanExtra("EXTRA_LAZY_LOAD_HOME", false);
        // The extra is removed after it is read, so later reads of this intent see the default
        // false.
        this.getIntent().removeExtra("EXTRA_LAZY_LOAD_HOME");
        this.cleanFrom = this.getIntent().getIntExtra("EXTRA_CLEAN_FROM", 1);

        this.rootLayout = new RelativeLayout(this);
        this.contentLayout = new RelativeLayout(this);
        this.contentLayout.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rootLayout.addView(this.contentLayout, params);
        // scan page bottom ok button
        this.bottomBar = (RelativeLayout) this.getLayoutInflater().inflate(2130903081, null);
        this.bottomBar.setId(2131427441);
        this.actionButton = (TextView) this.bottomBar.findViewById(2131427857);
        this.titleBar = (RelativeLayout) this.getLayoutInflater().inflate(2130903080, null);
        this.backButton = (RelativeLayout) this.titleBar.findViewById(2131427853);
        this.deepCleanButton = (RelativeLayout) this.titleBar.findViewById(2131427855);
        this.deepCleanButton.setVisibility(this.deepCleanEnabled ? View.VISIBLE : View.GONE);
        if (this.recentlyCleaned) {
            RelativeLayout emptyLayout = new RelativeLayout(this);
            emptyLayout.setBackgroundColor(Color.WHITE);
            this.emptyBackground = new View(this);
            this.emptyBackground.setId(2131427439);
            this.emptyBackground.setBackgroundResource(2130837547);
            // The background takes 330/480 of the screen height; for example, a 1920 px screen
            // gives 1320 px.
            emptyLayout.addView(this.emptyBackground, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getScreenHeight() * 330 / 480));

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.contentLayout.addView(emptyLayout, 0, lp);
            View v = this.getLayoutInflater().inflate(2130903082, null);
            TextView tv = (TextView) v.findViewById(2131427858);
            tv.setText("手机很干净~一会儿再试吧");
            this.deepCleanText = (TextView) v.findViewById(2131427861);
            // Without deep clean, the whole deep clean section of the inflated view is hidden
            // instead of being wired to onClick.
            if (this.deepCleanEnabled) {
                this.deepCleanText.setOnClickListener(this);
            } else {
                v.findViewById(2131427859).setVisibility(View.GONE);
            }
            TextView pattern = (TextView) v.findViewById(2131427862);
            pattern.setText(getResString(2131559130));
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp1.addRule(RelativeLayout.BELOW, this.emptyBackground.getId());
            emptyLayout.addView(v, lp1);
            this.actionButton.setText("完成");
            this.actionButton.setBackgroundResource(2130837748);

            this.titleBar.setBackgroundColor(this.getColorValue(2131296409));
        } else {
            this.headerLayout = new RelativeLayout(this);
            this.headerLayout.setId(2131427440);
            this.headerLayout.setBackgroundColor(Color.parseColor("#2ca7d3"));
            // The coloured header is 164 dp tall, the same height buildResultView later gives the
            // result area.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.dip2px((float) 164));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.contentLayout.addView(this.headerLayout, lp);
            this.backgroundView = new View(this);
            this.backgroundView.setBackgroundResource(2130837548);

            // The background is as tall as the scan header plus the progress strip, using the two
            // dimens applied to them below.
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getDimenPixels(2131362222) + this.getDimenPixels(2131362221));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            this.contentLayout.addView(this.backgroundView, lp);
            this.categoryListView = new CategoryListView(this, this);
            this.categoryListView.setFooterHeight(this.getDimenPixels(2131362223));
            this.scrollContainer = new ScrollContainer(this);
            this.categoryListView.attachTo(this.scrollContainer);
            // scanning header layout
            this.scanHeader = (RelativeLayout) this.getLayoutInflater().inflate(2130903085, null);
            this.sizeText = (TextView) this.scanHeader.findViewById(2131427872);
            this.sizeUnitText = (TextView) this.scanHeader.findViewById(2131427873);
            this.scanTipText = (TextView) this.scanHeader.findViewById(2131427874);
            this.scanTipText.setVisibility(View.GONE);
            Typeface face = Typeface.createFromAsset(this.getAssets(), "fonts/BebasNeue.otf");
            this.sizeText.setTypeface(face);
            this.sizeUnitText.setTypeface(face);

            this.progressFrame = new FrameLayout(this);
            this.progressBar = new MarketProgressBar(this);
            this.progressBar.setProgressResource(2130837621);
            this.progressBar.setBackgroundResourceId(2130837626);
            this.progressBar.setIndicatorDrawable(this.loadDrawable(2130837627));
            this.progressBar.setRoundCorner(true);
            this.progressBar.setShowText(false);
            this.progressText = new TextView(this);
            this.progressText.setSingleLine();
            this.progressText.setTextColor(Color.WHITE);
            this.progressText.setEllipsize(TextUtils.TruncateAt.END);
            this.progressText.setGravity(Gravity.CENTER_VERTICAL);
            this.progressText.setPadding(dip2px((float) 5), 0, dip2px((float) 5), 0);
            int progressbarHeight = this.getDimenPixels(2131362224);
            // Bar and text share one height and bottom gravity, so the text overlays the bar.
            this.progressFrame.addView(this.progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, progressbarHeight, Gravity.BOTTOM));
            this.progressFrame.addView(this.progressText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, progressbarHeight, Gravity.BOTTOM));
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.getDimenPixels(2131362222));
            lp1.gravity = Gravity.CENTER;
            this.scrollContainer.addView(this.scanHeader, lp1);
            LinearLayout.LayoutParams lpProgressibar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.getDimenPixels(2131362221));
            lpProgressibar.gravity = Gravity.CENTER_VERTICAL;
            this.scrollContainer.addView(this.progressFrame, lpProgressibar);
            lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.categoryListView.setBackgroundColor(this.getColorValue(2131296399));
            this.scrollContainer.addView(this.categoryListView, lp1);
            // The scan header and category list are registered as scroll children, but the
            // progress frame is not.
            this.scrollContainer.addScrollChild(this.scanHeader);
            this.scrollContainer.addScrollChild(this.categoryListView);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.contentLayout.addView(this.scrollContainer, lp);

            // On the scan page, the action button starts as the stop button.
            this.actionButton.setText("停止");
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getDimenPixels(2131361876));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.rootLayout.addView(this.titleBar, lp);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getDimenPixels(2131362223));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom bar is added after the other content children, so it draws on top of them;
        // showDeepCleanTip aligns its tip above this bar's id.
        this.contentLayout.addView(this.bottomBar, lp);
        this.actionButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.deepCleanButton.setOnClickListener(this);
        super.onCreate(savedInstanceState);
        // A recent clean skips scanning entirely and marks the page done, so the action button
        // just finishes the activity.
        if (this.recentlyCleaned) {
            this.cleanDone = true;
        } else {
            DeepCleanSettings preferencesManager = DeepCleanSettings.get(this);
            // The deep scan size is computed in the background only while no size is stored, which
            // is marked by -1.
            if (-1L == preferencesManager.getDeepScanSize()) {
                TaskExecutor.execute(new DeepScanSizeTask(this, preferencesManager));
            }

            JunkCategory category = new JunkCategory();
            category.name = "内存垃圾";
            category.setScanFinished(false);
            // Memory junk is always in categoryMap at key 0, so applyCleanResults finds all five
            // categories, but it is listed only when the memory scan runs.
            this.categoryMap.put(0, category);
            if (!this.skipMemoryScan) {
                this.categories.add(category);
            }

            category = new JunkCategory();
            category.name = "系统垃圾";
            category.setScanFinished(false);
            this.categoryMap.put(1, category);
            this.categories.add(category);
            category = new JunkCategory();
            category.name = "缓存垃圾";
            category.setScanFinished(false);
            this.categoryMap.put(2, category);
            this.categories.add(category);
            category = new JunkCategory();
            category.name = "无用安装包";
            category.setScanFinished(false);
            this.categoryMap.put(3, category);
            this.categories.add(category);
            category = new JunkCategory();
            category.name = "卸载残留";
            category.setScanFinished(false);
            this.categoryMap.put(4, category);
            this.categories.add(category);
            this.categoryAdapter = new JunkCategoryAdapter(this, this.categories, this.categoryListView);
            this.categoryAdapter.setCheckListener(this);
            this.categoryAdapter.setLoading(true);
            this.categoryListView.setAdapter(this.categoryAdapter);
            this.memoryScanner = MemoryScanner.get((Context) this);
            // With memory skipped, memory is marked as both scanned and cleaned, and the progress
            // range shrinks from 200 with offset 100 to 100 with offset 0.
            if (this.skipMemoryScan) {
                this.memoryScanDone = true;
                this.memoryCleaned = true;
                this.progressMax = 100.0F;
                this.progressOffset = 0;
                Message message = new Message();
                message.what = 1;
                // With memory skipped, no memory scan is started here; message 1 is posted with the
                // empty results at once.
                message.obj = this.scanResults;
                this.handler.sendMessage(message);
                CleanExecutor.execute(new JunkScanTask(this));
            } else {
                this.memoryScanner.scan(new MemoryScanCallback(this));
                CleanExecutor.execute(new JunkScanTask(this));
            }
        }

        // Runs on both pages, including the recently-cleaned page.
        TaskExecutor.execute(new TmsInitTask(this));
    }

    /**
     * Returns no base title bar; onCreate adds its own inflated titleBar to rootLayout instead.
     */
    @Override
    public final TitleBar createTitleBar() {
        return null;
    }

    @Override
    public final View createContentView3() {
        return this.rootLayout;
    }

    /**
     * Sets stopped first, so work that polls it sees the screen is gone. It then releases the
     * recommendation views, resets the lists and flags, and after super.onDestroy exits, releases
     * and clears TmsHelper.
     */
    @Override
    public void onDestroy() {
        this.stopped = true;
        if (this.recommendAdapter != null) {
            this.recommendAdapter.release();
        }

        if (this.recommendHeader != null) {
            this.recommendHeader.release();
        }

        this.categoryMap.clear();
        this.scanResults.clear();
        this.memoryResults.clear();
        this.scanFinished = false;
        this.memoryCleaned = false;
        this.junkCleaned = false;
        this.cleanInterrupted = false;
        this.cleanDone = false;
        super.onDestroy();
        TmsHelper.onExit(7798784L, true);
        TmsHelper.release();
        TmsHelper.clear();
    }

    /**
     * For request 19079474 with data, adds one to the download count of the recommended app whose
     * appId matches EXTRA_ID (0 when absent), then refreshes the adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 19079474 && data != null) {
            int appId = data.getIntExtra("EXTRA_ID", 0);
            if (this.recommendAdapter != null) {
                groups:
                for (ListGroup childAptr : (List<ListGroup>) this.recommendAdapter.getGroups()) {
                    Iterator iterator = childAptr.getItems().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            // No match in this group, so the search moves to the next group.
                            continue groups;
                        }
                        ListItem cset = (ListItem) iterator.next();
                        try {
                            if (cset.type == 1) {
                                AppItem app = cset.app;
                                if (app.appId == appId) {
                                    // downloadCount is a string, so "41" becomes "42"; a
                                    // non-numeric value throws, is caught, and the search goes on
                                    // with the next item.
                                    app.downloadCount = "" + (Long.parseLong(app.downloadCount) + 1L);
                                    break;
                                }
                            }
                        } catch (Exception ignored) {
                            // count is not a number, leave it unchanged
                        }
                    }
                    // Reached only after a match, so the search stops at the first matching app
                    // across all groups.
                    break;
                }
                this.refreshAdapter(this.recommendAdapter);
                return;
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Runs the category update only when all five categories are in categoryMap. After onDestroy
     * clears the map, only message 3 goes out.
     */
    private void applyCleanResults() {
        if (this.categoryMap != null && this.categoryMap.size() == 5) {
            int index = 0;

            for (index = 0; index < 5; ++index) {
                ((JunkCategory) this.categoryMap.get(index)).setScanFinished(true);
            }

            JunkCategory category = (JunkCategory) this.categoryMap.get(0);
            category.items = this.memoryResults;
            category = (JunkCategory) this.categoryMap.get(0);
            // The memory category is unchecked when no group is fully checked, marked partial when
            // some but not all are, and fully checked otherwise. Each countCheckedGroups call also
            // rewrites group tips and may uncheck groups.
            if (this.countCheckedGroups(category.items) <= 0) {
                category.setChecked(false);
            } else {
                List groups = category.items;
                if (this.countCheckedGroups(groups) > 0 && this.countCheckedGroups(groups) < groups.size()) {
                    category.partial = true;
                } else {
                    category.partial = false;
                }

                category.setChecked(true);
            }

            for (index = 0; index < this.categoryMap.size(); ++index) {
                category = (JunkCategory) this.categoryMap.get(index);
                LogUtil.log("setResultData size " + category.name);
                // Each category total sums all its groups' sizes, checked or not; selection is
                // counted separately in getTotalCleanSize.
                category.totalSize = sumItemSizes(category.items);
                LogUtil.log("setResultData size " + category.name + ",size " + category.totalSize);
            }

            this.categoryAdapter.setLoading(false);
            this.categoryAdapter.setCategories(this.categories);
        }

        // Message 3 is sent even when the categories were not updated.
        this.handler.sendEmptyMessage(3);
    }

    /**
     * Counts groups that are checked and, if they have children, have every child checked. A group
     * whose children are all unchecked is also unchecked here, so calling this changes state.
     */
    private int countCheckedGroups(List groups) {
        int count = 0;

        for (JunkGroup child : (List<JunkGroup>) groups) {
            boolean allChildrenSelected = true;
            if (child.getChildren() != null && child.getChildren().size() > 0) {
                int checkedCount = 0;
                for (JunkItem grandChild : (List<JunkItem>) child.getChildren()) {
                    if (grandChild.isChecked()) {
                        checkedCount++;
                    }
                }

                if (checkedCount == 0) {
                    child.setChecked(false);
                }

                allChildrenSelected = checkedCount == child.getChildren().size();
            }
            // For example, a checked group with 2 of 3 children checked is not counted, so its
            // suggestion tip is cleared, and then, being checked with an empty tip, it gets the
            // tip back. An unchecked group loses the tip and keeps it empty.
            if (allChildrenSelected && child.isChecked()) {
                ++count;
            } else if ("建议清理".equals(child.getTip())) {
                child.setTip("");
            }
            if (child.isChecked() && TextUtil.isEmpty((CharSequence) child.getTip())) {
                child.setTip("建议清理");
            }
        }
        return count;
    }

    /**
     * Returns 0 for null and adds in a long, so large totals stay exact.
     */
    private static long sumItemSizes(List datas) {
        long totalSize = 0L;
        if (datas != null) {
            for (int i = 0; i < datas.size(); ++i) {
                totalSize += ((JunkGroup) datas.get(i)).getSize();
            }
        }
        return totalSize;
    }

    /**
     * Removes and returns the first section with id -1, or returns null when there is none; the
     * removal changes the caller's list.
     */
    private static RecommendSection removeRootItem(List groupList) {
        if (groupList != null && groupList.size() > 0) {
            for (int index = 0; index < groupList.size(); ++index) {
                if (((RecommendSection) groupList.get(index)).getSectionId() == -1) {
                    return (RecommendSection) groupList.remove(index);
                }
            }
        }
        return null;
    }

    /**
     * The cases follow the ids looked up in onCreate: the back button, the title deep clean
     * button, the action button, and the deep clean text on the empty page.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131427853: {
                this.onNavigateBack();
                break;
            }
            case 2131427855: {
                ClickTracker.get(this).track("BK_CLEAN_TMS", 1);
                ClickTracker.get(this).openDeepClean(AppSettings.get(this).getDeepCleanPackage(), 2131559318, 3);
                break;
            }
            case 2131427857: {
                // After cleaning, or on the empty page, the button either finishes the activity
                // (recently-cleaned page) or starts deep clean.
                if (this.cleanDone) {
                    if (this.recentlyCleaned) {
                        this.finish();
                    } else {
                        ClickTracker.get(this).track("BK_CLEAN_TMS", 4);
                        TmsHelper.onEnter(7798785L);
                        this.handleCleanAction();
                    }
                    return;
                }

                this.progressBar.setVisibility(View.VISIBLE);
                if (this.tipView != null) {
                    this.tipView.setVisibility(View.GONE);
                }

                if (this.scanFinished) {
                    // Warns only when something was found but nothing is checked; for example,
                    // scannedSize 0 with selectedSize 0 still goes on to clean.
                    if (this.selectedSize <= 0L && this.scannedSize > 0L) {
                        this.showToast("请选择要清理的项目", Toast.LENGTH_SHORT);
                    } else {
                        if (this.memoryResults.size() == 0) {
                            this.memoryCleaned = true;
                        }

                        // The first clean click checks root, posts message 2, disables the button
                        // and starts CleanTask; later clicks only record the click.
                        if (this.cleanClickCount == 0) {
                            MarketDownloader.get((Context) this).checkRootPermission(this, false, "SHOW_ROOT_CLEAR_CACHE", false);
                            ++this.cleanClickCount;
                            this.handler.sendEmptyMessage(2);
                            this.actionButton.setEnabled(false);
                            CleanExecutor.execute(new CleanTask(this));
                        }

                        ClickTracker.get(this).trackClean(2, 3);
                    }
                }

                // stop the running scan
                if (this.scanResults != null && this.stopClickCount == 0 && !this.scanFinished) {
                    this.stopClickCount++;
                    this.actionButton.setEnabled(false);
                    this.stopped = true;
                    Message message = new Message();
                    message.what = 6;
                    message.obj = this.scanResults;
                    this.handler.sendMessage(message);
                }
                break;
            }
            // Same deep clean as the title button, but tracked with 2 instead of 1.
            case 2131427861:
                ClickTracker.get(this).track("BK_CLEAN_TMS", 2);
                ClickTracker.get(this).openDeepClean(AppSettings.get(this).getDeepCleanPackage(), 2131559318, 3);
                break;
            default:
                break;
        }

    }

    /**
     * Opens the deep clean app named in AppSettings. It finishes when no package is set, launches
     * the app when it is installed, and otherwise acts on the app's download record.
     */
    private void handleCleanAction() {
        String pkgName = AppSettings.get(this).getDeepCleanPackage();
        if (TextUtil.isEmpty((CharSequence) pkgName)) {
            this.finish();
        } else if (AppManager.getInstance(this).isInstalled(pkgName)) {
            AppLauncher.launch(this, pkgName);
        } else {
            DeepCleanDownloadCallback callback = new DeepCleanDownloadCallback(this);
            DownloadInfo downloadInfo = MarketDownloader.get((Context) this).getDownloadInfo(pkgName);
            // With no download record, opens AppDetailsActivity for the package with extras
            // requesting an automatic download.
            if (downloadInfo == null) {
                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(pkgName);
                appInfo.setAppName(pkgName);
                appInfo.setSourceType(-7);
                appInfo.setDownloadFlag(1);
                appInfo.setChannelId("131095");
                LogUtil.log("-----startDetailActivity-------");
                Intent intent = new Intent(this, AppDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXTRA_DATA", appInfo);
                intent.putExtra("EXTRA_DATA_TYPE", 5);
                intent.putExtra("EXTRA_AUTODOWN", 1);
                intent.putExtra("EXETRA_DATA_TABINDEX", 0);
                ActivityLauncher.start(this, intent);
            } else if (3 == downloadInfo.getState()) {
                MarketDownloader.get((Context) this).resumeDownload(this, downloadInfo.getId(), callback, null);
            } else if (4 != downloadInfo.getState() && 10 != downloadInfo.getState()) {
                if (downloadInfo.getState() == 5) {
                    MarketDownloader.get((Context) this).retryDownload(downloadInfo);
                } else if (downloadInfo.getState() == 1) {
                    this.showToast("正在下载，完成后即可深度清理~", Toast.LENGTH_SHORT);
                } else {
                    LogUtil.log("Invaild state " + downloadInfo.getState());
                }
            } else {
                MarketDownloader.get((Context) this).installApk(this, downloadInfo.getId(), callback, null);
            }
        }
    }

    /**
     * All three check callbacks post message 9, so recounting runs as a queued message on the
     * handler's thread.
     */
    @Override
    public final void onCategoryCheckChanged() {
        this.handler.sendEmptyMessage(9);
    }

    @Override
    public final void onGroupCheckChanged() {
        this.handler.sendEmptyMessage(9);
    }

    @Override
    public final void onItemCheckChanged() {
        this.handler.sendEmptyMessage(9);
    }

    /**
     * Walks only the listed categories, so memory junk is excluded when its scan was skipped. A
     * group with children adds its checked children whatever its own check state; a childless
     * group adds its size if checked. For example, children of 10 and 20 with only 20 checked add
     * 20.
     */
    public final long getTotalCleanSize() {
        long total = 0L;
        for (JunkCategory mainGroup : (List<JunkCategory>) this.categories) {
            if (mainGroup.items != null) {
                for (JunkGroup group : (List<JunkGroup>) mainGroup.items) {
                    if (group.getChildren() != null && group.getChildren().size() > 0) {
                        for (JunkItem item : (List<JunkItem>) group.getChildren()) {
                            total = item.isChecked() ? item.getSize() + total : total;
                        }
                        continue;
                    }
                    if (group.isChecked()) {
                        total += group.getSize();
                    }
                }
            }
        }
        return total;
    }

    @Override
    public final int getActionBarType() {
        return 1;
    }

    /**
     * Blurs from the scan background on the scan page. On the empty page it uses that page's
     * background, or the decoded resource when that view has none; the casts assume bitmap
     * drawables.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!this.recentlyCleaned && this.backgroundView != null) {
            this.setBlurBackground(((BitmapDrawable) this.backgroundView.getBackground()).getBitmap());
        } else if (this.emptyBackground != null) {
            if (this.emptyBackground.getBackground() != null) {
                this.setBlurBackground(((BitmapDrawable) this.emptyBackground.getBackground()).getBitmap());
            } else {
                this.setBlurBackground(BitmapFactory.decodeResource(this.getResources(), 2130837547));
            }
        }

        if (this.recommendHeader != null) {
            this.recommendHeader.resume();
        }

    }

    /**
     * With lazyLoadHome, it returns to the main screen. A live MainActivity is prepared and
     * BackToHomeTask runs after 200 ms; otherwise MainActivity is started on tab 0, page 0, with
     * CLEAR_TOP. The base back handling runs in every case.
     */
    @Override
    protected final boolean onNavigateBack() {
        if (this.lazyLoadHome) {
            MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity != null && !mainActivity.isFinishing()) {
                MainActivity.prepareBackToHome();
                this.runDelayed(new BackToHomeTask(this, mainActivity), 200L);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.putExtra("TAB_INDEX", 0);
                intent.putExtra("PAGE_INDEX", 0);
                intent.putExtra("EXTRA_FORCE_SWITCH", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
        }

        return super.onNavigateBack();
    }
}
