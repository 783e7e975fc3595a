/*
 * Shows the detail page of one subject. onCreate reads the subject, its type and the clicked list
 * index from the launching intent, and createContentView gives the page to a SubjectView.
 * createListView builds a list whose header shows the subject's title, subtitle and count.
 * fetchData requests entries into the items list and labels array, which the adapter and header
 * read. Back navigation either finishes or returns to a fixed tab and page of MainActivity,
 * depending on the type. The static getters return private fields of a given activity to outside
 * code.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;
import unnamed.CollectionManager;
import unnamed.MarketBaseActivity;
import unnamed.PageHost;
import unnamed.PageView;
import unnamed.ResponseCodes;
import unnamed.StatsTracker;
import unnamed.SubjectAdapter;
import unnamed.SubjectItem;
import unnamed.SubjectRequest;
import unnamed.SubjectRequestListener;
import unnamed.SubjectTask;
import unnamed.SubjectView;

public class SubjectDetailActivity extends MarketBaseActivity implements PageHost, View.OnClickListener
{

    /**
     * The same list object is handed to SubjectAdapter in createListView and to the request's load
     * call in fetchData, so entries loaded by the request are the ones the adapter shows.
     */
    private List<Object>  items = new ArrayList<Object>();
    private PageView   pageLayout;
    private ListView   listView;
    private SubjectAdapter adapter;
    private int        type;
    private SubjectItem subjectItem;
    /**
     * Passed to the request's load call in fetchData; the header reads index 0 for the count text,
     * 1 for the subtitle and 2 for the title when type is not 0.
     */
    public String[]   labels = new String[3];
    /**
     * Whether the header title currently shows all its lines; it starts false, matching the
     * three-line limit set in createListView, and onClick flips it.
     */
    private boolean    expanded;
    private View       headerView;
    private TextView   titleView;
    private TextView   subtitleView;
    private TextView   countView;
    private TextView   expandView;
    private String sessionId;
    private RelativeLayout actionLayout;
    /**
     * Stays -1 when the intent carries no index; it is sent unchanged with every request.
     */
    private int clickIndex;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getActionBarWrapper().setPageHost(this);

        Intent intent = getIntent();
        if (intent != null)
        {
            subjectItem = intent.getParcelableExtra("EXTRA_SUBJECT_ITEM");
            type = intent.getIntExtra("EXTRA_TYPE", 0);
            clickIndex = intent.getIntExtra("EXTRA_CLICK_LIST_INDEX", -1);
        }

        getActionBarWrapper().setTitle(subjectItem.getTitle());
        getActionBarWrapper().setEllipsize(TextUtils.TruncateAt.END);
        
        // Only type 2 calls begin; the track call below runs for every type.
        if (type == 2)
        {
            StatsTracker.begin(196610);
        }
        StatsTracker.track(1376256);
        // Captured once; fetchData sends it with each request, and for type 2 it is stored with
        // the collected subject.
        sessionId = StatsTracker.sessionKey();

        // pageLayout is non-null only after createContentView has run; otherwise init is skipped.
        if (pageLayout != null)
        {
            pageLayout.init();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        registerAdapter(adapter);
    }
    
    @Override
    protected void handleMessage(Message msg)
    {
    }

    @Override
    public View createContentView()
    {
        pageLayout = new SubjectView(this, this);
        return pageLayout;
    }

    /**
     * Header texts are set once here from subjectItem and labels; later changes to labels do not
     * reach these views unless something sets them again.
     */
    public View createListView()
    {
        listView = new MarketListView(this);

        headerView = inflateLayout(2130903101);
        titleView = (TextView) headerView.findViewById(2131296573);
        subtitleView = (TextView) headerView.findViewById(2131296576);
        countView = (TextView) headerView.findViewById(2131296577);
        expandView = (TextView) headerView.findViewById(2131296575);
        actionLayout = (RelativeLayout) headerView.findViewById(2131296359);

        headerView.setOnClickListener(this);

        titleView.setMaxLines(3);
        // Type 0 shows the subject's display title; every other type shows labels[2].
        titleView.setText(type == 0 ? subjectItem.getDisplayTitle() : labels[2]);
        subtitleView.setText(labels[1]);
        countView.setText(formatStringById(2131362101, labels[0]));

        listView.addHeaderView(headerView);
        int sideWidth = getDimen(2131230796);
        int paddingBottom = getDimen(2131230799);
        headerView.setPadding(sideWidth, sideWidth, sideWidth, paddingBottom);
        post(new SubjectTask(this));

        // The adapter receives the shared items list and the list view it feeds.
        adapter = new SubjectAdapter(this, this, items, listView);
        adapter.load();
        listView.setAdapter(adapter);

        return listView;
    }

    public void onRefresh()
    {
    }

    /**
     * Returns false only when ResponseCodes reports the response code as an error; any other code,
     * including ones other than 200, returns true. Type 2 is sent to the request as type 1.
     */
    public boolean fetchData()
    {
        SubjectRequest request = new SubjectRequest(getBaseContext(), subjectItem.getUrl());
        request.setListener(new SubjectRequestListener(this));
        request.setSessionId(sessionId);
        // type 2 is requested as type 1
        int responseCode = request.setParams(0, 20, type == 2 ? 1 : type, subjectItem.getId(), clickIndex)
                .load(items, labels).run();
        if (ResponseCodes.isError(responseCode))
        {
            return false;
        }
        else
        {
            // Example: type 2 with code 200 records the subject URL and session key in
            // CollectionManager; type 1 with 200, or type 2 with another non-error code, records
            // nothing.
            if (responseCode == 200 && type == 2)
            {
                CollectionManager.getInstance(getApplicationContext())
                        .addSubject(subjectItem.getUrl(), sessionId);
            }
            return true;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // adapter stays null if createListView never ran.
        if (adapter != null)
        {
            adapter.release();
        }
        // Ends the tracking started in onCreate, then flushes and releases the tracker.
        StatsTracker.end(1376256, true);
        StatsTracker.flush();
        StatsTracker.release();
    }

    @Override
    public void onClick(View v)
    {
        // Only clicks on the header toggle; expandView is null until createListView has built the
        // header.
        if ((v == headerView) && (expandView != null))
        {
            if (expanded)
            {
                // Collapsing returns to the same three-line limit that createListView sets.
                titleView.setMaxLines(3);
                expandView.setBackgroundDrawable(getDrawableById(2130837522));
            }
            else
            {
                titleView.setMaxLines(Integer.MAX_VALUE);
                expandView.setBackgroundDrawable(getDrawableById(2130837515));
            }
            expanded = !expanded;
        }
    }

    @Override
    public void onNavigateBack()
    {
        // Type 0 just closes this screen. Other types open MainActivity with TAB_INDEX 0 and
        // PAGE_INDEX 3; FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
        // MainActivity in the task, this one included.
        if (type == 0)
        {
            finish();
            return;
        }
        else
        {
            AppLogger.info("back subject list from recommand");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("TAB_INDEX", 0);
            intent.putExtra("PAGE_INDEX", 3);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * These static getters return the current field values, so each returns null until the
     * matching field has been set.
     */
    public static SubjectAdapter getAdapter(SubjectDetailActivity subjectDetailActivity)
    {
        return subjectDetailActivity.adapter;
    }

    public static TextView getTitleView(SubjectDetailActivity subjectDetailActivity)
    {
        return subjectDetailActivity.titleView;
    }

    public static RelativeLayout getActionLayout(SubjectDetailActivity subjectDetailActivity)
    {
       return subjectDetailActivity.actionLayout;
    }

    public static SubjectItem getSubjectItem(SubjectDetailActivity subjectDetailActivity)
    {
        return subjectDetailActivity.subjectItem;
    }

    public static String getSessionId(SubjectDetailActivity subjectDetailActivity)
    {
        return subjectDetailActivity.sessionId;
    }

    public static int getType(SubjectDetailActivity subjectDetailActivity)
    {
        return subjectDetailActivity.type;
    }

    public static int getClickIndex(SubjectDetailActivity subjectDetailActivity)
    {
        return subjectDetailActivity.clickIndex;
    }

    public static ListView getListView(SubjectDetailActivity subjectDetailActivity)
    {
        return subjectDetailActivity.listView;
    }
}
