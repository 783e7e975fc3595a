/*
 * Shows the apps found for a set of tag ids given in the intent extra EXTRA_TAG_IDS, titled with
 * EXTRA_TAG_MORE_NAME. A StatefulFrameLayout sends one TagMoreAppsProtocol request into the shared
 * apps list, then builds a MarketListView over TagMoreAppsAdapter. Each row shows its download
 * size text and its download count. The stats path is captured once in onCreate and reused for the
 * request.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.TagMoreAppsProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

/**
 * 用于显示TAG查询到的更多应用页面
 *
 */
public class TagMoreAppsActivity extends ActionBarActivity implements NavigationTitleBar.OnNavigationListener {
    private NavigationTitleBar toolbar;
    private StatefulFrameLayout contentPage;
    private MarketListView listView;
    /**
     * Created once with the activity; loadContent writes into it and createContentView hands the
     * same list to the adapter.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    private List<String> tagIds;
    private String listPath;
    private String tagName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so tagIds and tagName are set before anything super.onCreate
        // triggers.
        tagIds = this.getIntent().getStringArrayListExtra("EXTRA_TAG_IDS");
        tagName = this.getIntent().getStringExtra("EXTRA_TAG_MORE_NAME");
        StatsReporter.enterPage(19005440L);
        // Captured right after enterPage and used as the request path in loadContent.
        listPath = StatsReporter.getPath();
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActionBar createActionBar() {
        toolbar = new NavigationTitleBar(this);
        toolbar.setTitle(tagName);
        toolbar.setOnNavigationListener(this);
        toolbar.setItemVisibility(-4, View.VISIBLE);
        toolbar.setItemVisibility(-1, View.VISIBLE);
        return toolbar;
    }

    @Override
    public View createContentView3() {
        contentPage = new StatefulFrameLayout(this) {

            @Override
            public boolean loadContent(View contentPage) {
                TagMoreAppsProtocol request = new TagMoreAppsProtocol(TagMoreAppsActivity.this);
                request.setPath(listPath);

                // Only an exact 200 counts as a finished load; any other code, including
                // non-server errors, counts as failure here.
                return request.setInput(tagIds).setOutput(apps).request() == 200 ? true : false;
            }

            @Override
            public View createContentView() {
                listView = new MarketListView(TagMoreAppsActivity.this);
                // No banner list is passed.
                TagMoreAppsAdapter adapter = new TagMoreAppsAdapter(TagMoreAppsActivity.this, apps, null, listView);
                // Observing starts before the adapter is attached to the list.
                adapter.startObserveAppState();
                adapter.setPagingEnabled(true);
                listView.setAdapter(adapter);
                return listView;

            }

        };
        contentPage.load();
        return contentPage;
    }

    @Override
    protected void onDestroy() {
        // Exit is recorded, flushed and uploaded before super.onDestroy.
        StatsReporter.exitPage(19005440L, true);
        StatsReporter.flush();
        StatsReporter.upload();
        super.onDestroy();
    }

    @Override
    public void onNavigate() {
        closePage();
    }

    public class TagMoreAppsAdapter extends AppInfoListAdapter {

        public TagMoreAppsAdapter(MarketBaseActivity activity, List<? extends AppInfo> list, List<BannerInfo> appBaseInfo,
                ListView lv) {
            super(activity, list, appBaseInfo, lv);
        }

        @Override
        protected ImageItem getHolder(int position, ImageItem view) {
            return super.getHolder(position, view);
        }

        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> list, List<BannerInfo> appBaseInfo, int start, int len) {
            return null;
        }

        @Override
        protected CharSequence getCenterInfoText(int index, AppInfo appInfo) {
            // The size text is built from the app's size, aid, package name and version code
            // together.
            return AppManager.getDownloadSizeText(getActivity(), appInfo.getAppSize(), appInfo.getAid(), appInfo.getPackageName(),
                    appInfo.getAppVersionCode());
        }

        @Override
        protected CharSequence getCenterRightInfoText(int index, AppInfo appInfo) {
            // The download count is followed by a resource string; a count of 1200 gives "1200"
            // plus that text.
            return appInfo.getDownloadCount() + getActivity().getResString(2131558935);
        }
    }
}
