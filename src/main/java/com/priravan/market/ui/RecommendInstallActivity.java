/*
 * Shows a dialog-style window of recommended apps that the user can select and install. The apps
 * are not fetched: RecommendInstallProtocol parses the "EXTRA_DATA" string from the intent into
 * groups, which are flattened into one three-column grid. As the selection changes, the adapter
 * reports the count and total size through onSizeChanged, which updates the counter and enables
 * the install button. On install, the selection is sorted by position, tagged and queued for
 * download, then finished automatic downloads are handed to install. Opening the window records in
 * preferences that it was shown and when, and closing it may trigger pending app tasks.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.RecommendInstallInfo;
import com.priravan.market.net.protocol.RecommendInstallProtocol;
import com.priravan.market.ui.adapter.RecommendInstallAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.DeviceUtils;
import com.priravan.market.control.DownloadManager;
import unnamed.EventLogger;
import unnamed.FormatUtils;
import unnamed.GridContentView;
import unnamed.NetworkMonitor;
import unnamed.StatsReporter;

public class RecommendInstallActivity extends MarketBaseActivity
        implements RecommendInstallAdapter.SizeListener, View.OnClickListener {

    private GridContentView gridView;
    private RecommendInstallAdapter gridAdapter;
    private Button installButton;
    private TextView countView;
    private String extraData;

    private List<BaseGroupInfo<RecommendInstallInfo>> infos = new ArrayList<BaseGroupInfo<RecommendInstallInfo>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both preferences are written before the content is built, so they are recorded even if
        // parsing yields no apps.
        AppPrefs.getInstance(this).setRecommendInstalled();
        AppPrefs.getInstance(this).setRecommendInstallDisTms(System.currentTimeMillis());
        getWindow().setBackgroundDrawableResource(R.drawable.recommend_install_bg);
        extraData = getIntent().getStringExtra("EXTRA_DATA");

        RelativeLayout contentView = new RelativeLayout(this);
        View recommendInstall = inflateView(R.layout.recommend_install);
        Button closeButton = (Button) recommendInstall.findViewById(R.id.common_btn_back);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        this.countView = (TextView) recommendInstall.findViewById(R.id.select_number);

        this.installButton = (Button) recommendInstall.findViewById(R.id.btn_install);
        this.installButton.setOnClickListener(this);
        RelativeLayout bodyView = (RelativeLayout) recommendInstall.findViewById(R.id.body_view);

        gridView = new GridContentView(this);
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setVerticalScrollBarEnabled(false);

        // Parses the intent's string in place of a network response, with caching off, filling
        // infos.
        RecommendInstallProtocol requet = new RecommendInstallProtocol(this, false);
        String[] placements = new String[4];
        requet.setOutput(placements, infos);
        requet.setCacheEnabled(false);
        requet.parseResponse(extraData);

        gridView.setNumColumns(3);
        gridView.setGravity(Gravity.RIGHT);
        List<RecommendInstallInfo> glist = new ArrayList<RecommendInstallInfo>();
        // Flattens the groups in order into one list for the grid.
        for (BaseGroupInfo<RecommendInstallInfo> gl : infos) {
            List<RecommendInstallInfo> i = gl.getList();
            for (RecommendInstallInfo info : i) {
                glist.add(info);
            }
        }
        gridAdapter = new RecommendInstallAdapter(this, glist, gridView, 3);
        gridAdapter.register();
        gridAdapter.setSizeListener(this);
        gridView.setAdapter(gridAdapter);
        int singleItemHeight = getResources().getDimensionPixelSize(R.dimen.recommend_install_item_single_bg_height);
        // Rows are rounded up with (n + 2) / 3; for example, 7 apps give 9 / 3 = 3 rows, plus 10
        // dp of padding.
        int allItemHeight =  dpToPx(10) + singleItemHeight*((glist.size() + 2) / 3);  
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The cap is 90% of the screen height minus 150 dp and the action bar height.
        int maxGridViewHeight = (int) (metrics.heightPixels * 0.9 - dpToPx( 150)) - this.getThemeDimenPixelSize(R.dimen.action_bar_height);
        // A taller grid is given the capped height and scrolls; otherwise it wraps its content.
        if(allItemHeight > maxGridViewHeight){
        	
        	bodyView.addView(gridView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxGridViewHeight));
        }else{
        	bodyView.addView(gridView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = this.getThemeDimenPixelSize(R.dimen.recommend_installed_margin);
        lp.rightMargin = this.getThemeDimenPixelSize(R.dimen.recommend_installed_margin);
        contentView.addView(recommendInstall, lp);
        setContentView(contentView);
        // The window takes 99% of the screen width and wraps its height.
        getWindow().setLayout((int)(metrics.widthPixels * 0.99), ViewGroup.LayoutParams.WRAP_CONTENT);
        // From Honeycomb on, the platform closes the window on an outside touch; older versions
        // are handled in onTouchEvent.
        if (DeviceUtils.isHoneycombOrLater()){
            setFinishOnTouchOutside(isAnimationEnabled());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call made in onCreate.
        gridAdapter.unregister();
        MainActivity mainActivity = MainActivity.getInstance();
        Context context = getApplicationContext();
        // Pending tasks are checked only when the recommendation switch is on, the main activity
        // exists and its dialog has been dismissed.
        if (AppPrefs.getInstance(context).isRecommendSwitchOn()&&mainActivity != null&& mainActivity.isDialogDismissed()) {
        	AppManager.getInstance((Context) this).checkPendingTasks();
        }
        
    }

    @Override
    public void onClick(View v) { //install
        // Copies the selection so sorting does not reorder the adapter's own collection.
        List<RecommendInstallInfo> selects = new ArrayList<RecommendInstallInfo>(gridAdapter.getSelectedItems());
        // Sorts by ascending position; for example, positions 4, 1, 2 become 1, 2, 4.
        Collections.sort(selects, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                RecommendInstallInfo first = (RecommendInstallInfo) o1;
                RecommendInstallInfo second = (RecommendInstallInfo) o2;
                return compareByPosition(first, second);
            }

            public int compareByPosition(RecommendInstallInfo first, RecommendInstallInfo second) {
                return first.getPosition() - second.getPosition();
            }
        });
        // Entered before the loop so each app records the path of this node.
        StatsReporter.enter(22020097L);
        List<AppInfo> downloads = new ArrayList<AppInfo>();
        for (RecommendInstallInfo info : selects) {
            // Each selected app gets a fixed source position and the current stats path before
            // download.
            info.setSrcPosition(-6);
            info.setAnalysisPath(StatsReporter.getPath());
            downloads.add(info);
        }
        DownloadManager dm = DownloadManager.getInstance(this);
        // Off Wi-Fi, every queued app is marked to wait for Wi-Fi.
        if(!NetworkMonitor.getInstance(this).isWifiConnected()){
            for(AppInfo app:downloads){
                app.setWaitForWifi(true);
            }
        }
        // When the download manager calls back, the install event is recorded and the window
        // closes.
        dm.downloadAppList(this, downloads, new DownloadManager.IdCallback(){
            @Override
            public void accept(long value){
                EventLogger.getInstance(RecommendInstallActivity.this).record(
                        "RECOMMEND_INSTALL", 1);
                RecommendInstallActivity.this.finish();
            }
        });
        
        // Only apps that already have download info in state 5 with the automatic flag set are
        // handed to install.
        List<Long> installids = new ArrayList<Long >();
        for(AppInfo app:downloads){
        	DownloadInfo downloadInfo  = DownloadManager.getInstance(this).getDownloadInfo(app.getId());
        	if(null != downloadInfo && downloadInfo.getDownloadState()==5 && downloadInfo.isAuto()){
        		 installids.add(app.getId());
        	}
        }
        DownloadManager.getInstance(this).startInstall(this, installids, true);
        
        
    }

    @Override
    public void onSizeChanged(int size, long length) {
        // Posted to the UI thread because the adapter may report from another thread.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (RecommendInstallActivity.this.countView != null) {
                    String sizeText = FormatUtils.formatSize(length, true);
                    // The counter shows the number of selected apps with their total size
                    // formatted, and install is enabled only when at least one app is selected.
                    RecommendInstallActivity.this.countView.setText(getString(R.string.recommend_selected, size, sizeText));
                    RecommendInstallActivity.this.installButton.setEnabled(size > 0);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On versions before Honeycomb, a press outside the window closes it, but only when
        // animation is enabled, matching the setting passed to setFinishOnTouchOutside in
        // onCreate.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isAnimationEnabled() && !DeviceUtils.isHoneycombOrLater()) {
                if (isOutsideWindow(this, event)) {
                    finish();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the closing animation with a fade-out on every close path.
        overridePendingTransition(0, R.anim.activity_fade_out);

    }

    @Override
    public boolean isTranslucentStatusEnabled() {
        return false;
    }
}
