/*
 * Runs a two-pass phone junk scan and clean screen. A ScanManager pass fills the memory group,
 * then a TrashScanner pass over the storage paths collects the other trash types, and later button
 * presses clean the selected items through the scanner and the ScanHandle. Worker threads and
 * scanner callbacks report by posting numbered messages to the main-thread handler. The handler
 * reads and sets a shared group of boolean phase flags (baiduScanDone, baiduCleanDone, memoryDone,
 * cleanReady, memoryCleaned, cleanFinished, cleanCancelled, isStopped) to pick the next step.
 * updateResults turns a finished scan into five CleanGroup entries for ResultAdapter, and the
 * MSG_BAIDU_CLEANED branch finally swaps the scan layout for a result panel.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.ui.widget.MarketProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PageInfo;
import unnamed.InterceptListView;
import unnamed.CleaningAnimView;
import unnamed.CleanLayout;
import unnamed.EmptyView;
import unnamed.SizeFormatter;
import unnamed.StorageUtils;
import unnamed.CleanCallback;
import unnamed.ScanCallback;
import unnamed.ScanHandle;
import unnamed.TrashItem;
import unnamed.TrashScanner;
import unnamed.TrashType;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.DeviceUtils;
import unnamed.ThreadUtils;
import unnamed.TaskRunner;
import unnamed.Cleaner;
import unnamed.StatsManager;
import unnamed.ScanManager;
import unnamed.RootChecker;
import unnamed.CleanGroup;
import unnamed.CleanItem;
import unnamed.CleanSubItem;
import unnamed.Prefs;
import unnamed.ResultAdapter;

/**
 * Also serves as the click listener for the header, bottom bar and result panel buttons, and as
 * the listener for Cleaner and ResultAdapter callbacks, all of which end up as handler messages.
 */
public class CleanPhoneActivity extends ActionBarActivity
        implements View.OnClickListener, Cleaner.Listener, ResultAdapter.Listener {

    /**
     * Set once the ScanManager pass has returned, or at once when skipScan is on; the handler
     * starts the TrashScanner pass only after it is set.
     */
    private boolean baiduScanDone;
    /**
     * Set when the TrashScanner pass ends through its onFinish, when TrashScanner.getInstance
     * throws, or by the clean worker when a stopped scan is cleaned.
     */
    private boolean baiduCleanDone;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main looper and every branch may touch views; all background work reaches the UI only
     * through these what codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Scanner threads can still post after finish(), so such messages are dropped instead
            // of touching views that are being torn down.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_RESULTS: {
                    // Memory items are copied in only while memoryItems is still empty and the
                    // trash pass has not ended, so a repeated results message cannot add them
                    // twice.
                    if (msg.obj != null && baiduScanDone
                            && memoryItems.size() == 0 && !baiduCleanDone) {
                        memoryItems.addAll((List<CleanItem>) msg.obj);
                    }

                    // Memory pass done and trash pass pending: a stopped scan shows what it has
                    // now, otherwise the trash pass starts. The early return skips the enable
                    // below; MSG_UPDATE_SCAN_READY, posted by updateResults, re-enables the button
                    // instead.
                    if (baiduScanDone && !baiduCleanDone) {
                        if (isStopped) {
                            if (cleaner != null) {
                                cleaner.stopScan();
                            }
                            updateResults();
                            return;
                        } else {
                            startBaiduScan();
                        }
                    } else if (baiduScanDone && baiduCleanDone) {
                        if (memoryDone) {
                            if (cleaner != null) {
                                cleaner.stopScan();
                            }
                            updateResults();
                        }
                    } else if (!baiduScanDone && isStopped) {
                        updateResults();
                    }
                    // Re-enables the button that the stop press disabled.
                    actionButton.setEnabled(true);
                }
                break;
                // Posted on the first clean press to switch the status area from the scan summary
                // to cleaning progress. emptyView is not null here, because cleanReady is only set
                // in MSG_UPDATE_SCAN_READY right after emptyView is created.
                case MSG_UPDATE_CLEAN_READY: {
                    if (cleanReady) {
                        actionButton.setText("停止");
                        actionButton.setBackgroundResource(2131231010);
                        statusText.setTextColor(Color.WHITE);
                        statusText.setEllipsize(TextUtils.TruncateAt.END);
                        statusText.setGravity(Gravity.CENTER_VERTICAL);
                        statusText.setText("正在清理: ");
                        // The cleaning animation is added once and reused if this message comes
                        // again.
                        if (cleaningView == null) {
                            cleaningView = new CleaningAnimView(CleanPhoneActivity.this);
                            statusContainer.addView(cleaningView);
                        }
                        emptyView.setVisibility(View.GONE);
                    }
                    actionButton.setEnabled(true);
                }
                break;
                // Posted by updateResults and by the onItemCleaned, onGroupCleaned and
                // onAllCleaned callbacks, so the selected total and the button label are rebuilt
                // each time.
                case MSG_UPDATE_SCAN_READY: {
                    // This overwrites whatever updateResults added up in selectedSize, so the
                    // shown value comes only from the current item and subitem selection.
                    selectedSize = computeSelectedSize();
                    // Keeps the found total from reading below the amount offered for cleaning;
                    // for example, 80 MB counted by callbacks with 95 MB selected shows 95 MB
                    // found.
                    if (totalSize < selectedSize) {
                        totalSize = selectedSize;
                    }
                    progressBar.setProgress(0);
                    statusText.setGravity(Gravity.CENTER);
                    statusText.setTextColor(getColorValue(2131099715));
                    statusText.setText("共发现垃圾: " + SizeFormatter.format(totalSize));
                    progressBar.setVisibility(View.GONE);
                    if (emptyView == null) {
                        emptyView = new EmptyView(CleanPhoneActivity.this);
                        statusContainer.addView(emptyView);
                    }
                    // From here on, the action button acts as the clean button rather than the
                    // stop-scan button.
                    cleanReady = true;
                    actionButton.setText("一键清理 " + SizeFormatter.format(selectedSize));
                    actionButton.setBackgroundResource(2131231017);
                    // baseSize, the large header number, is pinned to the first selected total;
                    // later passes through here leave it alone, though onSizeAdded can still raise
                    // it.
                    if (!baseSizeSet) {
                        baseSizeSet = true;
                        baseSize = selectedSize;
                    }
                    extraText.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(MSG_UPDATE_SIZE);
                    actionButton.setEnabled(true);
                }
                break;
                // percent / progressMax gives the bar fraction. With both passes, progressMax is
                // 200 and the trash pass adds progressOffset 100: memory value 50 gives 0.25, and
                // trash stage 40 gives 140 / 200 = 0.7. With skipScan (max 100, offset 0), stage
                // 40 gives 0.4.
                case MSG_UPDATE_PROGRESS: {
                    statusText.setTextColor(Color.WHITE);
                    statusText.setEllipsize(TextUtils.TruncateAt.END);
                    statusText.setGravity(Gravity.CENTER_VERTICAL);
                    Bundle bundle = msg.getData();
                    int percent = bundle.getInt(BAIDU_SCAN_PERCENT);
                    String statusMessage = bundle.getString(BAIDU_SCAN_MESSAGE);
                    float progress = percent / progressMax;
                    progressBar.animateProgress(progress, true);
                    // An empty message keeps the previous text; the prefix depends on whether
                    // cleaning has begun.
                    if (!StringUtils.isEmpty(statusMessage)) {
                        if (!cleanReady) {
                            statusText.setText("正在扫描: " + statusMessage);
                        } else {
                            statusText.setText("正在清理: " + statusMessage);
                        }
                    }
                }
                break;
                // Shows baseSize split into number and unit strings; the long that postSize put
                // into the bundle is not read here.
                case MSG_UPDATE_SIZE: {
                    String[] parts = SizeFormatter.formatParts(baseSize);
                    sizeText.setText(parts[0]);
                    unitText.setText(parts[1]);
                }
                break;
                // Posted when the trash pass ends, when TrashScanner cannot be obtained, and when
                // the user stops a running scan.
                case MSG_BAIDU_SCAN: {
                    Logger.debug("MSG_BAIDU_SCAN mMemoryFinished "
                            + baiduScanDone + ", item_Memory " + memoryItems.size());
                    // Memory pass done: once the trash pass has ended or the user stopped,
                    // memoryDone is set so this fires only once, and an item-less results message
                    // follows.
                    if (baiduScanDone && !memoryDone) {
                        if (baiduCleanDone || isStopped) {
                            memoryDone = true;
                            Message m = new Message();
                            m.what = MSG_UPDATE_RESULTS;
                            handler.sendMessage(m);
                        }
                    } else if (!baiduScanDone && isStopped) {
                        if (msg.obj != null && memoryItems.size() == 0) {
                            memoryItems.addAll((List<CleanItem>) msg.obj);
                            Logger.debug("MSG_BAIDU_SCAN item_Memory " + memoryItems.size());
                        }
                        handler.sendEmptyMessage(MSG_UPDATE_RESULTS);
                    }
                }
                break;
                // Runs the clean in two steps. While nothing is finished or cancelled, it starts
                // the trash clean. A later call with cleanFinished or cleanCancelled set builds
                // the result panel. Nothing happens until the clean worker has set memoryCleaned.
                case MSG_BAIDU_CLEANED: {
                    if (memoryCleaned) {
                        if (!cleanFinished && !cleanCancelled) {
                            // With no map, an empty map or no scan handle, cleanFinished is set
                            // and the message reposted, so the next pass goes to the result branch
                            // below.
                            if (cleanMap != null && cleanMap.size() > 0 && scanHandle != null) {
                                cleanTrash(cleanMap);
                            } else {
                                Logger.debug("cleanMap or mScanHandler invalied !");
                                cleanFinished = true;
                                handler.sendEmptyMessage(MSG_BAIDU_CLEANED);
                            }
                        } else {
                            // The scan layout and its background view come out before the result
                            // panel is built in their place.
                            cleanLayout.removeAllViews();
                            rootLayout.removeView(cleanLayout);
                            rootLayout.removeView(backgroundView);

                            RelativeLayout resultContainer = new RelativeLayout(CleanPhoneActivity.this);
                            resultContainer.setBackgroundColor(Color.WHITE);
                            headerBgView = new View(CleanPhoneActivity.this);
                            headerBgView.setId(2131296480);
                            headerBgView.setBackgroundResource(2131230772);
                            // Header height follows the screen width at 330:480 with integer
                            // division; a 1080 px wide screen gives 1080 * 330 / 480 = 742 px.
                            final RelativeLayout.LayoutParams headerParams =
                                    new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            getScreenWidth() * 330 / 480);
                            resultContainer.addView(headerBgView, headerParams);

                            final RelativeLayout.LayoutParams rootParams =
                                    new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.MATCH_PARENT);
                            // Inserted at index 0 so the header bar and bottom bar, which
                            // initViews added earlier, stay drawn above it.
                            rootLayout.addView(resultContainer, 0, rootParams);

                            if (headerBgView.getBackground() != null) {
                                setBackgroundBitmap(
                                        ((BitmapDrawable) headerBgView.getBackground()).getBitmap());
                            }

                            View resultView = getLayoutInflater().inflate(
                                    2131427376, null);
                            TextView resultSize =
                                    (TextView) resultView.findViewById(2131296476);
                            // After a cancel, cleanedSize already holds the trash bytes reported
                            // by onCleaned, and the selected memory items are added on top; a full
                            // clean shows selectedSize instead.
                            if (cleanCancelled) {
                                cleanedSize += computeCleanedSize();
                                resultSize.setText("成功清理垃圾" + SizeFormatter.format(cleanedSize));
                            } else {
                                resultSize.setText("成功清理垃圾" + SizeFormatter.format(selectedSize));
                            }

                            shareText = (TextView) resultView.findViewById(2131296472);
                            // The share text is wired only when sharing is enabled; otherwise its
                            // container is hidden.
                            if (showShare) {
                                shareText.setOnClickListener(CleanPhoneActivity.this);
                            } else {
                                View shareButton = resultView.findViewById(2131297288);
                                shareButton.setVisibility(View.GONE);
                            }
                            final RelativeLayout.LayoutParams resultParams =
                                    new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                            resultParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            resultParams.addRule(RelativeLayout.BELOW, headerBgView.getId());
                            resultContainer.addView(resultView, resultParams);

                            // The cleaner is released once results are shown; onDestroy releases
                            // it again if it is still set.
                            if (cleaner != null) {
                                cleaner.release();
                            }
                            actionButton.setText("完成");
                            actionButton.setBackgroundResource(2131231010);
                            headerLayout.setBackgroundColor(getColorValue(2131099701));
                            // resultShown turns the next action-button press into finish().
                            resultShown = true;

                            // Only a clean that was neither stopped nor cancelled records the time
                            // that onCreate checks against its 30-second window.
                            if (!isStopped && !cleanCancelled) {
                                Prefs.getInstance(getApplicationContext())
                                        .setLastCleanTime(System.currentTimeMillis());
                            }
                        }
                    }
                    // Re-enables the button that the click handler disabled, whichever branch ran.
                    actionButton.setEnabled(true);
                }
                break;
            }
        }
    };

    /**
     * what codes for the handler; each switch case above handles one of them.
     */
    private static final int MSG_UPDATE_RESULTS = 0x01;
    private static final int MSG_UPDATE_CLEAN_READY = 0x02;
    private static final int MSG_UPDATE_SCAN_READY = 0x03;
    private static final int MSG_UPDATE_PROGRESS = 0x04;
    private static final int MSG_UPDATE_SIZE = 0x05;
    private static final int MSG_BAIDU_SCAN = 0x06;
    private static final int MSG_BAIDU_CLEANED = 0x07;

    /**
     * Bundle keys shared by postProgress and the MSG_UPDATE_PROGRESS branch; both sides must use
     * the same constants.
     */
    private static final String BAIDU_SCAN_PERCENT = "int";
    private static final String BAIDU_SCAN_MESSAGE = "str";

    private CleaningAnimView cleaningView;
    private EmptyView emptyView;
    /**
     * Per-type trash lists that cleaner.buildCleanMap builds from groupMap on the clean worker;
     * they are handed to cleanTrash.
     */
    private HashMap<TrashType, List<TrashItem>> cleanMap;
    View headerBgView;
    private RelativeLayout rootLayout;
    private RelativeLayout headerLayout;
    private RelativeLayout bottomBar;
    private RelativeLayout backButton;
    private RelativeLayout extraButton;
    private TextView actionButton;
    private InterceptListView listView;
    private CleanLayout cleanLayout;
    private FrameLayout statusContainer;
    private MarketProgressBar progressBar;
    private TextView statusText;
    private TextView sizeText;
    private TextView unitText;
    private TextView extraText;
    private ResultAdapter resultAdapter;
    private Cleaner cleaner;
    private ScanManager scanner;
    View backgroundView;
    private TextView shareText;

    /**
     * Returned by TrashScanner.scan; it cancels the trash pass and later cleans the collected
     * trash, so cleanTrash needs it set.
     */
    private ScanHandle scanHandle;

    /**
     * Set by the stop press and by onDestroy; callbacks and workers check it to stop posting
     * progress, sizes and results.
     */
    public boolean isStopped = false;
    /**
     * 内存垃圾是否已清理（或无需清理）
     */
    private boolean memoryCleaned = false;
    /**
     * Read from Prefs; decides whether the header and result share controls are shown and wired.
     */
    private boolean showShare;
    /**
     * 最近30秒内清理过
     */
    private boolean recentlyCleaned;

    /**
     * Read from the launch intent; when true, returnToMain brings MainActivity forward on back.
     */
    private boolean lazyLoadHome = false;
    /**
     * 跳过内存垃圾扫描
     */
    private boolean skipScan = false;

    /**
     * clickCount lets only the first press after scanning start the clean, and later presses
     * cancel it; scanClickCount limits the stop-scan press to once.
     */
    private int clickCount = 0;
    private int scanClickCount = 0;
    private long cleanedSize = 0;
    private boolean baseSizeSet = false;
    private boolean cleanReady = false;
    private boolean cleanFinished = false;
    private boolean cleanCancelled = false;
    private static final String EXTRA_CLEAN_FROM = "EXTRA_CLEAN_FROM";
    private int cleanFrom;

    /**
     * groups is what the adapter shows and leaves out the memory group when skipScan is on; after
     * initGroups, groupMap holds all five groups under keys 0 to 4, which updateResults checks
     * for.
     */
    private List<CleanGroup> groups = new ArrayList<>(5);
    private SparseArray<CleanGroup> groupMap = new SparseArray<>(5);
    /**
     * baseSize is the header figure, selectedSize the sum of the ticked items, and totalSize
     * everything found so far.
     */
    private long baseSize = 0;
    private long selectedSize = 0;
    private long totalSize = 0;

    /**
     * scannedItems is replaced as a whole by ScanManager.onResult; memoryItems is the list the
     * memory group shows.
     */
    private List<CleanItem> scannedItems = new ArrayList<>();
    private List<CleanItem> memoryItems = new ArrayList<>();
    private boolean resultShown = false;

    /**
     * Set once MSG_BAIDU_SCAN has scheduled the final results build, so that build is not
     * scheduled twice.
     */
    private boolean memoryDone = false;

    /**
     * Divisor for progress values: 200 covers the memory and trash passes, and startScan lowers it
     * to 100 when the memory pass is skipped.
     */
    private float progressMax = 200.0F;

    private static final String EXTRA_LAZY_LOAD_HOME = "EXTRA_LAZY_LOAD_HOME";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are read before initViews, because showShare and recentlyCleaned choose the
        // layout it builds.
        skipScan = !Prefs.getInstance(this).isMemoryCleanEnabled();
        showShare = Prefs.getInstance(this).isShareEnabled();
        // For example, a clean recorded 12 s ago gives 12000 < 30000, so the result panel appears
        // instead of a new scan.
        recentlyCleaned = System.currentTimeMillis()
                - Prefs.getInstance(this).getLastCleanTime() < 30 * 1000;
        lazyLoadHome = getIntent().getBooleanExtra(EXTRA_LAZY_LOAD_HOME, false);
        cleanFrom = getIntent().getIntExtra(EXTRA_CLEAN_FROM, 1);
        // The flag is removed after reading, so later reads of getIntent() no longer see it.
        getIntent().removeExtra(EXTRA_LAZY_LOAD_HOME);

        // initViews creates rootLayout, which getRootView returns, before the base onCreate runs.
        initViews();

        super.onCreate(savedInstanceState);

        // After a recent clean, resultShown makes the action button just finish; cleaner, groups
        // and resultAdapter are never set up, so those fields stay null or empty.
        if (recentlyCleaned) {
            resultShown = true;
        } else {
            // Groups must exist before the adapter wraps the groups list and before startScan
            // delivers results into them.
            cleaner = Cleaner.getInstance((Context) this);
            cleaner.setListener((Cleaner.Listener) this);
            initGroups();
            resultAdapter = new ResultAdapter(this, groups, listView);
            resultAdapter.setListener(this);
            resultAdapter.setScanning(true);
            listView.setAdapter(resultAdapter);

            if (cleaner != null) {
                cleaner.prepare();
            }
            startScan();
        }

        // The page visit is recorded through TaskRunner rather than inline in onCreate.
        TaskRunner.post(new Runnable() {
            @Override public void run() {
                StatsManager.getInstance(getApplicationContext()).recordPage(
                        1,
                        2, cleanFrom);
            }
        });
    }

    /**
     * Starts the memory pass, or with skipScan marks it done at once; either way its end arrives
     * as MSG_UPDATE_RESULTS, which then starts the trash pass.
     */
    private void startScan() {
        scanner = ScanManager.getInstance((Context) this);
        if (skipScan) {
            // When skipping, the memory step counts as scanned and cleaned, and the progress scale
            // shrinks to one pass with no offset.
            baiduScanDone = true;
            memoryCleaned = true;
            progressMax = 100.0F;
            progressOffset = 0;
            Message msg = new Message();
            msg.what = MSG_UPDATE_RESULTS;
            msg.obj = scannedItems;
            handler.sendMessage(msg);
        } else {
            scanner.setListener(new ScanManager.Listener() {
                @Override public void onProgress(int percent, String message) {
                    // After a stop, scan progress is dropped, but progress reported once cleaning
                    // is ready still goes through.
                    if (isStopped && !cleanReady) {
                        return;
                    } else {
                        postProgress(MSG_UPDATE_PROGRESS, percent, message);
                    }
                }

                @Override public void onSize(long size) {
                    // Each reported size grows totalSize and baseSize together, so the header
                    // counts up during the scan.
                    if (!isStopped) {
                        totalSize += size;
                        baseSize = totalSize;
                        postSize(MSG_UPDATE_SIZE, size);
                    }
                }

                // Only the latest list is kept; it is posted when scan() returns or when the user
                // stops.
                @Override public void onResult(List<CleanItem> data) {
                    scannedItems = data;
                }
            });

            // scan() is called synchronously on a worker, and only after it returns are
            // baiduScanDone set and scannedItems posted.
            ThreadUtils.execute(new Runnable() {
                @Override public void run() {
                    scanner.scan(CleanPhoneActivity.this);
                    // A stop or finish during the scan suppresses this results message; the stop
                    // press posts its own MSG_BAIDU_SCAN.
                    if (isStopped || isFinishing()) {
                        return;
                    }
                    baiduScanDone = true;
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_RESULTS;
                    msg.obj = scannedItems;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Added to trash-pass stages and clean percentages to place them in the upper half of the 200
     * scale; startScan sets it to 0 when the memory pass is skipped.
     */
    private int progressOffset = 100;

    /**
     * Runs the TrashScanner pass over the types below; its end is reported only through
     * MSG_BAIDU_SCAN.
     */
    private void startBaiduScan() {
        if (isStopped || isFinishing()) {
            Logger.debug("baiduCleanData isStop " + isStopped + ",isFinishing " + isFinishing());
            return;
        }
        TrashScanner scaner = null;
        // If the scanner cannot be obtained, the pass counts as over: the bar is filled,
        // baiduCleanDone is set and MSG_BAIDU_SCAN is posted, so results still appear.
        try {
            scaner = TrashScanner.getInstance(this);
        } catch (Throwable throwable) {
            progressBar.animateProgress(1.0F, true);
            baiduCleanDone = true;
            Message msg = new Message();
            msg.what = MSG_BAIDU_SCAN;
            handler.sendMessage(msg);
            return;
        }
        TrashType[] types = {TrashType.THUMBNAIL, TrashType.EMPTY_FOLDER, TrashType.LOG_FILE,
                TrashType.TEMP_FILE, TrashType.UNINSTALLED_APP, TrashType.APK_FILE,
                TrashType.APP_TRASH_FILE, TrashType.INVALID_TYPE, TrashType.APP_CACHE};
        // paths[0] is dropped on emulated storage. The non-null entries left are packed into a
        // shorter array, or null when none remain; for example, {p0, null} becomes {p0}.
        String[] paths =
                StorageUtils.getStoragePaths(getSystemService(Context.STORAGE_SERVICE), false);
        if (paths[0] != null && DeviceUtils.isEmulatedStorage()) {
            paths[0] = null;
        }
        Logger.debug("paths " + paths[0] + "," + paths[1]);
        if (paths[0] != null && paths[1] != null) {
            // do nothing
        } else if (paths[0] != null) {
            paths = new String[]{paths[0]};
        } else if (paths[1] != null) {
            paths = new String[]{paths[1]};
        } else {
            paths = null;
        }

        scanHandle = scaner.scan(types, new ScanCallback() {
            int lastStage = 0;

            @Override public void onStart() {
                if (isStopped) {
                    return;
                }
            }

            @Override public void onProgress(int stage, String message) {
                // Progress is forwarded only when the stage changes, so repeated reports for one
                // stage post nothing.
                if (lastStage == stage) {
                    return;
                }

                lastStage = stage;
                if (!isStopped) {
                    postProgress(MSG_UPDATE_PROGRESS, lastStage + progressOffset,
                            message);
                }
            }

            @Override public void onTrashFound(TrashItem trash) {
                if (isStopped) {
                    return;
                }

                // Only trash that the cleaner accepts adds to totalSize; with no cleaner, every
                // item counts.
                boolean accept = (cleaner != null)
                        ? cleaner.accept(trash) : true;
                if (accept) {
                    totalSize += trash.size;
                    Logger.debug("onTrashFound maxSize " + totalSize);
                }
            }

            // Completion goes through the handler so that the flag checks and the results build
            // run on the main thread.
            @Override public void onFinish(List<TrashItem> data) {
                baiduCleanDone = true;
                final Message message = new Message();
                message.what = MSG_BAIDU_SCAN;
                handler.sendMessage(message);
            }
        }, paths);

        // A stop or finish that happened while scan() was being set up cancels the new handle at
        // once.
        if (isStopped || isFinishing()) {
            scanHandle.cancel();
        }
    }

    /**
     * Cleans the per-type map through the same ScanHandle that scanned it; progress goes to the
     * bar, and completion reposts MSG_BAIDU_CLEANED, whose result branch runs once cleanFinished
     * is set.
     */
    private void cleanTrash(Map<TrashType, List<TrashItem>> map) {
        scanHandle.clean(map, new CleanCallback() {
            @Override public void onStart() {
            }

            @Override public void onTypeStart(TrashType type) {
            }

            @Override public void onTypeFinish(TrashType type) {
            }

            @Override public void onCleaned(int percent, TrashItem item) {
                // cleanedSize counts every cleaned item even after a cancel, and only the progress
                // posting stops; the percent is shifted by progressOffset, so 30 becomes 130 of
                // 200.
                cleanedSize += item.size;
                percent += progressOffset;
                if (!cleanCancelled) {
                    postProgress(MSG_UPDATE_PROGRESS, percent, item.title);
                }
                Logger.info("onCleaned " + item.label
                        + "," + item.getDescription() + "," + item.getSummary());
            }

            @Override public void onFinish() {
                // Queues the result step and marks the clean finished; the handler's result branch
                // depends on this flag.
                handler.sendEmptyMessage(MSG_BAIDU_CLEANED);
                cleanFinished = true;
                Logger.debug("mScanHandler.clean onFinish !");
            }
        }, false);
    }

    /**
     * Packs a percent and text under the keys that MSG_UPDATE_PROGRESS reads; it only queues a
     * message, so any thread may call it.
     */
    private void postProgress(int what, int percent, String message) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(BAIDU_SCAN_MESSAGE, message);
        bundle.putInt(BAIDU_SCAN_PERCENT, percent);
        msg.setData(bundle);
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Queues a header refresh; the handler shows the baseSize field, not the long stored here.
     */
    private void postSize(int what, long size) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putLong("long", size);
        msg.setData(bundle);
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // isStopped is set first so that workers and callbacks which check it stop posting, then
        // the flags and lists are reset to their starting values.
        isStopped = true;
        if (scanHandle != null && scanHandle.isRunning()) {
            scanHandle.cancel();
        }
        if (cleaner != null) {
            cleaner.release();
        }
        groupMap.clear();
        scannedItems.clear();
        memoryItems.clear();
        cleanReady = false;
        baseSizeSet = false;
        memoryCleaned = false;
        cleanFinished = false;
        cleanCancelled = false;
        resultShown = false;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // A trash pass that is still running is cancelled before the activity finishes.
        if (scanHandle != null && scanHandle.isRunning()) {
            scanHandle.cancel();
        }
        super.finish();
    }

    /**
     * 初始化垃圾分类信息
     */
    public void initGroups() {
        // Key 0 is the memory group; it stays in groupMap even when skipScan keeps it out of the
        // displayed list.
        CleanGroup item = new CleanGroup();
        item.setTitle("内存垃圾");
        item.setScanned(false);
        groupMap.put(0, item);
        if (!skipScan) {
            groups.add(item);
        }

        CleanGroup systemJunk = new CleanGroup();
        systemJunk.setTitle("系统垃圾");
        systemJunk.setScanned(false);
        groupMap.put(1, systemJunk);
        groups.add(systemJunk);

        CleanGroup appCache = new CleanGroup();
        appCache.setTitle("缓存垃圾");
        appCache.setScanned(false);
        groupMap.put(2, appCache);
        groups.add(appCache);

        CleanGroup rubbitApk = new CleanGroup();
        rubbitApk.setTitle("无用安装包");
        rubbitApk.setScanned(false);
        groupMap.put(3, rubbitApk);
        groups.add(rubbitApk);

        CleanGroup uninstaledAppTrash = new CleanGroup();
        uninstaledAppTrash.setTitle("卸载残留");
        uninstaledAppTrash.setScanned(false);
        groupMap.put(4, uninstaledAppTrash);
        groups.add(uninstaledAppTrash);
    }

    private void updateResults() {
        // Without all five keyed groups from initGroups, only the scan-ready message is sent.
        if (groupMap != null && groupMap.size() == 5) {
            if (cleaner != null) {
                // collectResults fills the cleaner's per-category lists before groups 1 to 4 read
                // them.
                cleaner.collectResults();
                groupMap.get(0).setScanned(true);
                groupMap.get(1).setScanned(true);
                groupMap.get(2).setScanned(true);
                groupMap.get(3).setScanned(true);
                groupMap.get(4).setScanned(true);
                groupMap.get(0).setItems(memoryItems);

                groupMap.get(1).setItems(cleaner.getSystemTrash());
                groupMap.get(2).setItems(cleaner.getCacheTrash());
                groupMap.get(3).setItems(cleaner.getApkTrash());
                groupMap.get(4).setItems(cleaner.getUninstallTrash());

                // updateGroupState goes through countSelectedItems, which also rewrites item
                // hints, so it must come after setItems.
                updateGroupState(groupMap.get(0));
                updateGroupState(groupMap.get(1));
                updateGroupState(groupMap.get(2));
                updateGroupState(groupMap.get(3));
                updateGroupState(groupMap.get(4));

            }

            // Keys run from 0 to 4, so the loop index doubles as the SparseArray key; each group's
            // size becomes its items' total, and selected groups add to selectedSize.
            for (int i = 0; i < groupMap.size(); i++) {
                CleanGroup item = groupMap.get(i);
                Logger.debug("setResultData size " + item.getSizeText());
                item.setSize(sumCleanSize(item.getItems()));
                Logger.debug("setResultData size " + item.getSizeText() + ",size " + item.getSize());
                if (item.isSelected()) {
                    selectedSize += item.getSize();
                }
            }
            resultAdapter.setScanning(false);
            resultAdapter.setGroups(groups);
        }

        handler.sendEmptyMessage(MSG_UPDATE_SCAN_READY);
    }

    /**
     * Counts items that are selected and have all their subitems ticked, and keeps the
     * suggested-clean hint in step. The hint is removed from uncounted items, then written on any
     * selected item left without one. For example, a selected item with 2 of 3 subitems ticked is
     * not counted and loses the hint, then gets it back because it is still selected.
     */
    private int countSelectedItems(List<CleanItem> cleanItemList) {
        int count = 0;
        for (CleanItem item : cleanItemList) {
            if (isItemFullySelected(item) && item.isSelected()) {
                count++;
            } else if ("建议清理".equals(item.getHint())) {
                item.setHint("");
            }

            if (item.isSelected() && StringUtils.isEmpty(item.getHint())) {
                item.setHint("建议清理");
            }
            Logger.debug("getItemSelectSize " + item.getName() + "," + item.isSelected() + "," + item.getHint());
        }
        return count;
    }

    /**
     * Items without subitems count as fully selected. Otherwise it returns whether every subitem
     * is ticked, and it deselects the item itself when none are; 0 of 3 unselects the item and
     * returns false, and 3 of 3 returns true.
     */
    private boolean isItemFullySelected(CleanItem item) {
        if (item.getSubItems() != null && item.getSubItems().size() > 0) {
            int selectCount = 0;
            for (CleanSubItem aitem : item.getSubItems()) {
                if (aitem.isSelected()) {
                    selectCount++;
                }
            }
            if (selectCount == 0) {
                item.setSelected(false);
            }
            return (selectCount == item.getSubItems().size() ? true : false);
        }
        return true;
    }

    /**
     * True when between one and size - 1 items are counted; each countSelectedItems call also
     * rewrites hints.
     */
    private boolean hasPartialSelection(List<CleanItem> itemList) {
        return (countSelectedItems(itemList) > 0 && countSelectedItems(itemList)
                < itemList.size());
    }

    /**
     * With no counted item, the group is deselected and its partial flag is left unchanged;
     * otherwise the group is selected and marked partial when only some items count.
     */
    private void updateGroupState(CleanGroup group) {
        if (countSelectedItems(group.getItems()) <= 0) {
            group.setSelected(false);
        } else {
            if (hasPartialSelection(group.getItems())) {
                group.setPartialSelected(true);
            } else {
                group.setPartialSelected(false);
            }
            group.setSelected(true);
        }
    }

    /**
     * A null list gives 0.
     */
    private long sumCleanSize(List<CleanItem> data) {
        long size = 0;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                size += data.get(i).getSize();
                Logger.debug("getCleanHeaderSize " + data.get(i).getName()
                        + "," + data.get(i).getSize());
            }
        }
        return size;
    }

    /**
     * Returns a new list of the ticked memory-group items (key 0) and leaves the group's own list
     * as it is. The index steps back after each removal so that the element shifting into that
     * slot is still checked.
     */
    private List<CleanItem> getSelectedItems() {
        if (groupMap.size() >= 1) {
            List<CleanItem> items = groupMap.get(0)
                    .getItems();
            List<CleanItem> rs = new ArrayList<CleanItem>(items);
            for (int i = 0; i < rs.size(); i++) {
                CleanItem item = rs.get(i);
                if (!item.isSelected()) {
                    rs.remove(item);
                    i--;
                }
            }
            return rs;
        }
        return new ArrayList<CleanItem>();
    }

    /**
     * Dispatches on the ids that initViews and the result panel looked up: back button, action
     * button, result share text and header share button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case 2131296376:
                handleBackPress();
                break;
            // The action button's role depends on the phase: finish once results are shown, stop
            // while scanning, start cleaning on the first press after the scan, and cancel
            // cleaning after that.
            case 2131296467:
                if (resultShown) {
                    finish();
                    return;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                if (cleanReady) {
                    // If something was found but nothing is selected, the press only shows a
                    // toast.
                    if (selectedSize <= 0 && totalSize > 0) {
                        showToast("请选择要清理的项目", Toast.LENGTH_SHORT);
                    } else {
                        // With no memory items, the memory clean step has nothing to do.
                        if (memoryItems.size() == 0) {
                            memoryCleaned = true;
                        }
                        // First clean press: root is requested for cache clearing, the UI switches
                        // to cleaning, and the button stays disabled until a handler branch
                        // re-enables it.
                        if (clickCount == 0) {
                            RootChecker.getInstance((Context) this).requestRoot(
                                    this, false, "SHOW_ROOT_CLEAR_CACHE",
                                    false);
                            clickCount++;
                            handler.sendEmptyMessage(MSG_UPDATE_CLEAN_READY);
                            actionButton.setEnabled(false);
                            // The worker cleans the ticked memory items, builds cleanMap, then
                            // sets memoryCleaned and posts MSG_BAIDU_CLEANED, which starts the
                            // trash clean.
                            ThreadUtils.execute(new Runnable() {
                                @Override public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (!memoryCleaned) {
                                        scanner.clean(getSelectedItems());
                                    }
                                    // If the trash pass was stopped before it ended, the clean is
                                    // marked finished straight away.
                                    if (!baiduCleanDone && isStopped) {
                                        baiduCleanDone = true;
                                        cleanFinished = true;
                                        handler.sendEmptyMessage(MSG_BAIDU_CLEANED);
                                    }
                                    if (cleaner != null) {
                                        cleanMap = cleaner.buildCleanMap(groupMap);
                                    }
                                    // If the activity finishes while the map is built, the final
                                    // message is skipped.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    memoryCleaned = true;
                                    handler.sendEmptyMessage(MSG_BAIDU_CLEANED);
                                }
                            });
                        } else {
                            // A later press during cleaning cancels the running handle;
                            // cleanCancelled makes the result panel add the memory items to the
                            // trash bytes counted so far.
                            if (cleanReady && !cleanFinished) {
                                actionButton.setEnabled(false);
                                if (scanHandle != null && scanHandle.isRunning()) {
                                    scanHandle.cancel();
                                    cleanCancelled = true;
                                    cleanFinished = true;
                                    handler.sendEmptyMessage(MSG_BAIDU_CLEANED);
                                }
                            }
                        }
                        StatsManager.getInstance(this).recordAction(
                                2,
                                2);
                    }
                }
                // Before cleaning is ready, the first press stops the scan: it cancels the trash
                // pass, sets isStopped, and posts MSG_BAIDU_SCAN carrying the items collected so
                // far.
                if (scannedItems != null) {
                    if (scanClickCount == 0 && !cleanReady) {
                        scanClickCount++;
                        actionButton.setEnabled(false);
                        if (scanHandle != null && scanHandle.isRunning()) {
                            scanHandle.cancel();
                        }
                        isStopped = true;
                        Message msg = new Message();
                        msg.what = MSG_BAIDU_SCAN;
                        msg.obj = scannedItems;
                        handler.sendMessage(msg);
                    }
                }
                break;
            // Both share entry points record the same event name with a different value, then
            // share the same content.
            case 2131296472: {

                StatsManager.getInstance(this).recordEvent("BK_CLEAN_BAIDU",
                        2);
                StatsManager.getInstance(this).share(
                        Prefs.getInstance(this).getShareContent(),
                        2131558721, 2);
            }
            break;
            case 2131296469: {
                StatsManager.getInstance(this).recordEvent("BK_CLEAN_BAIDU",
                        1);

                StatsManager.getInstance(this).share(
                        Prefs.getInstance(this).getShareContent(),
                        2131558721, 2);
            }
            break;
        }
    }

    /**
     * Builds the whole view tree in code under rootLayout: either the result panel after a recent
     * clean, or the scan layout, then the header bar at the top and the bottom bar holding the
     * action button.
     */
    private void initViews() {
        rootLayout = new RelativeLayout(this);
        bottomBar = (RelativeLayout) getLayoutInflater().inflate(
                2131427375, null);

        bottomBar.setId(2);
        actionButton = (TextView) bottomBar.findViewById(2131296467);

        headerLayout = (RelativeLayout) getLayoutInflater().inflate(
                2131427374, null);
        backButton = (RelativeLayout) headerLayout.findViewById(2131296376);
        extraButton = (RelativeLayout) headerLayout.findViewById(2131296469);
        // The header share button follows the share preference.
        extraButton.setVisibility(showShare ? View.VISIBLE : View.GONE);

        // Same result panel as the MSG_BAIDU_CLEANED branch, but with the nothing-to-clean text in
        // place of a size.
        if (recentlyCleaned) {
            RelativeLayout resultContainer = new RelativeLayout(CleanPhoneActivity.this);
            resultContainer.setBackgroundColor(Color.WHITE);
            headerBgView = new View(CleanPhoneActivity.this);
            headerBgView.setId(2131296480);
            headerBgView.setBackgroundResource(2131230772);
            final RelativeLayout.LayoutParams headerParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            getScreenWidth() * 330 / 480);
            resultContainer.addView(headerBgView, headerParams);

            final RelativeLayout.LayoutParams rootParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(resultContainer, 0, rootParams);

            View resultView = getLayoutInflater().inflate(
                    2131427376, null);
            TextView resultSize =
                    (TextView) resultView.findViewById(2131296476);
            resultSize.setText("手机很干净~一会儿再试吧");

            shareText = (TextView) resultView.findViewById(2131296472);
            if (showShare) {
                shareText.setOnClickListener(CleanPhoneActivity.this);
            } else {
                View shareButton = resultView.findViewById(2131297288);
                shareButton.setVisibility(View.GONE);
            }
            final RelativeLayout.LayoutParams resultParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            resultParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            resultParams.addRule(RelativeLayout.BELOW, headerBgView.getId());
            resultContainer.addView(resultView, resultParams);

            actionButton.setText("完成");
            actionButton.setBackgroundResource(2131231010);
            headerLayout.setBackgroundColor(getColorValue(2131099701));
        } else {
            // Its height is the sum of the two dimensions used below for briefLayout and
            // statusContainer, so it spans both stacked areas.
            backgroundView = new View(CleanPhoneActivity.this);
            backgroundView.setBackgroundResource(2131230773);
            int top = getDimensionSize(2131165336);
            top += getDimensionSize(2131165337);
            final RelativeLayout.LayoutParams headerParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            top
                    );
            headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rootLayout.addView(backgroundView, headerParams);

            listView = new InterceptListView(this) {
                @Override
                public void onLoadMore() {
                }
            };

            cleanLayout = new CleanLayout(this);
            listView.setTouchInterceptionViewGroup(cleanLayout);

            // An empty footer as tall as the bottom bar, which uses the same dimension, so the
            // last row can scroll clear of the bar overlapping the screen bottom.
            View footer = new View(this);

            AbsListView.LayoutParams layoutParams =
                    new AbsListView.LayoutParams(0, getDimensionSize(2131165321));
            footer.setLayoutParams(layoutParams);
            listView.addFooterView(footer);

            RelativeLayout briefLayout =
                    (RelativeLayout) getLayoutInflater().inflate(
                            2131427379, null);
            sizeText = (TextView) briefLayout.findViewById(2131297325);
            unitText = (TextView) briefLayout.findViewById(2131297468);
            extraText = (TextView) briefLayout.findViewById(2131297244);
            extraText.setVisibility(View.GONE);
            // Size and unit use a font loaded from assets; createFromAsset throws if the file is
            // missing.
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf");
            sizeText.setTypeface(tf);
            unitText.setTypeface(tf);

            // Progress bar and status text share one bottom-aligned frame cell of the same height,
            // so the text sits over the bar.
            statusContainer = new FrameLayout(this);
            progressBar = new MarketProgressBar(this);
            progressBar.setProgressBackgroundResource(2131230852);
            progressBar.setProgressResource(2131230857);
            progressBar.setAnimProgressDrawable(loadDrawable(2131230858));
            progressBar.setAnimProgressEnabled(true);
            progressBar.setInitialProgressEnabled(false);

            statusText = new TextView(this);
            statusText.setSingleLine();
            statusText.setTextColor(Color.WHITE);
            statusText.setEllipsize(TextUtils.TruncateAt.END);
            statusText.setGravity(Gravity.CENTER_VERTICAL);
            statusText.setPadding(dipToPx(5.0F), 0, dipToPx(5.0F), 0);

            int barHeight = getDimensionSize(2131165329);
            FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, barHeight,
                    Gravity.BOTTOM
            );
            statusContainer.addView(progressBar, fl1);
            FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, barHeight,
                    Gravity.BOTTOM
            );
            statusContainer.addView(statusText, fl2);

            top = getDimensionSize(2131165336);
            LinearLayout.LayoutParams layoutParams1 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            top
                    );
            layoutParams1.gravity = Gravity.CENTER;
            // cleanLayout stacks the summary, the status frame and the list in that order.
            cleanLayout.addView(briefLayout, layoutParams1);

            top = getDimensionSize(2131165337);
            LinearLayout.LayoutParams layoutParams2 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            top
                    );
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            cleanLayout.addView(statusContainer, layoutParams2);

            final LinearLayout.LayoutParams layoutParams3 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
            listView.setBackgroundColor(getColorValue(2131099718));
            cleanLayout.addView(listView, layoutParams3);

            cleanLayout.setTopView(briefLayout);
            cleanLayout.setListView(listView);

            final RelativeLayout.LayoutParams layoutParams4 =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
            rootLayout.addView(cleanLayout, layoutParams4);

            // Until results exist, the action button is the stop button.
            actionButton.setText("停止");
        }

        // Header and bottom bar are added after the content so they draw above it.
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getDimensionSize(2131165194));
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(headerLayout, headerParams);

        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getDimensionSize(2131165321));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(bottomBar, bottomParams);

        actionButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        extraButton.setOnClickListener(this);
    }

    /**
     * Each of these callbacks rebuilds the selection display through MSG_UPDATE_SCAN_READY; the
     * size argument is not used.
     */
    @Override
    public void onItemCleaned(long size) {
        handler.sendEmptyMessage(MSG_UPDATE_SCAN_READY);
    }

    @Override
    public void onGroupCleaned(long size) {
        handler.sendEmptyMessage(MSG_UPDATE_SCAN_READY);
    }

    @Override
    public void onAllCleaned(long size) {
        handler.sendEmptyMessage(MSG_UPDATE_SCAN_READY);
    }

    /**
     * Sums only the displayed groups, so the memory group drops out when skipScan is on. Items
     * with subitems contribute only their ticked subitems, never their own size; subitems of 10
     * and 20 with only the first ticked add 10.
     */
    public long computeSelectedSize() {
        long size = 0;
        for (CleanGroup group : groups) {
            if (group.getItems() != null) {
                for (CleanItem item : group.getItems()) {
                    if (item.getSubItems() != null
                            && item.getSubItems().size() > 0) {
                        for (CleanSubItem subItem : item
                                .getSubItems()) {
                            if (subItem
                                    .isSelected()) {
                                size += subItem
                                        .getSize();
                            }
                        }
                    } else {
                        if (item.isSelected()) {
                            size += item
                                    .getSize();
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * Only ticked memory-group items count; it returns 0 when resultAdapter is null, as after a
     * recent-clean start.
     */
    public long computeCleanedSize() {
        long size = 0;
        if (resultAdapter != null) {
            List<CleanItem> data =
                    groupMap.get(0).getItems();
            if (data != null) {
                for (CleanItem item : data) {
                    if (item.isSelected()) {
                        size += item.getSize();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Adds to the header figure directly and asks the handler to redraw it.
     */
    @Override
    public void onSizeAdded(long size) {
        baseSize += size;
        postSize(MSG_UPDATE_SIZE, size);
    }

    @Override
    protected void onResume() {
        // The window background bitmap comes from the scan background when it exists, else from
        // the result header's drawable, else from the same resource decoded directly.
        super.onResume();
        if (!recentlyCleaned && backgroundView != null) {
            setBackgroundBitmap(((BitmapDrawable) backgroundView.getBackground()).getBitmap());
        } else {
            if (headerBgView != null) {
                if (headerBgView.getBackground() != null) {
                    setBackgroundBitmap(((BitmapDrawable) headerBgView.getBackground()).getBitmap());
                } else {
                    setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), 2131230772));
                }
            }
        }
    }

    @Override
    protected boolean handleBackPress() {
        returnToMain();
        return super.handleBackPress();
    }

    @Override
    protected long getStatFlags() {
        return 57475072L;
    }

    /**
     * Does nothing unless the activity was opened with the lazy-load flag. A live MainActivity has
     * lazy loading turned off and is brought forward after 200 ms; otherwise a new MainActivity is
     * started on tab 0, page 0, clearing activities above it.
     */
    private void returnToMain() {
        if (lazyLoadHome) {
            final MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity != null && !mainActivity.isFinishing()) {
                mainActivity.setLazyLoad(false);
                runDelayed(new Runnable() {
                    @Override public void run() {
                        MarketBaseActivity.bringToFront(mainActivity);
                    }
                }, 200L);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.putExtra("TAB_INDEX", 0);
                intent.putExtra("PAGE_INDEX", 0);
                intent.putExtra("EXTRA_FORCE_SWITCH", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    @Override
    public int getPageType() {
        return 1;
    }
}
