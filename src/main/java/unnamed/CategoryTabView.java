/*
 * Builds a vertical layout of three equal-width tab buttons above one list. Switching tab clears
 * the list, fetches entries on a new thread and posts them back to the main thread. Each entry is
 * a String array whose index 0 is the id passed to the activity and index 1 the shown name.
 * entries and names are filled together, so a row position indexes both. Tab 0 fetches subjects;
 * tabs 1 and 2 both fetch the category list and differ only in what a tap opens.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.R;
import cn.ralrenex.market.gui.AppListFetcher;
import cn.ralrenex.market.gui.GoCategoryActivity;

/**
 * The front of the Go category page: three tabs (subjects, categories, rankings), each a list
 * loaded from the server; a tap opens the subject, the category or the category's ranking.
 */
public class CategoryTabView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** The click-log page of each tab. */
    private static final int[] PAGE_IDS = {2162688, 2228224, 2293760};
    /**
     * Results fetched on background threads are posted through this handler, so the lists and the
     * adapter change only on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final GoCategoryActivity activity;
    private final Button[] tabs = new Button[3];
    private final List<String[]> entries = new ArrayList<String[]>();
    private final List<String> names = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;
    /**
     * -1 means no tab has been shown yet, so a first setCurrentTab(0) still loads. Meanwhile
     * getCurrentTab reports 0.
     */
    private int currentTab = -1;

    public CategoryTabView(GoCategoryActivity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        int[] labels = {R.string.subject_details, R.string.common_category, R.string.mk_ascend_ranking_title};
        for (int i = 0; i < 3; i++) {
            tabs[i] = new Button(activity);
            tabs[i].setText(labels[i]);
            tabs[i].setTag(i);
            tabs[i].setOnClickListener(this);
            // Width 0 with weight 1 gives each of the three buttons a third of the bar.
            bar.addView(tabs[i], new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(bar);
        ListView list = new ListView2(activity);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Height 0 with weight 1 lets the list fill the space left below the bar.
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public int getCurrentTab() {
        return currentTab < 0 ? 0 : currentTab;
    }

    /** The click-log page of the tab shown. */
    public int getCurrentPageId() {
        return PAGE_IDS[getCurrentTab()];
    }

    /** Shows a tab and loads its list. */
    public void setCurrentTab(final int tab) {
        // Tapping the tab already shown neither clears nor reloads its list.
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        for (int i = 0; i < 3; i++) {
            tabs[i].setSelected(i == tab);
        }
        // The old rows are removed at once, so a tap before the new data arrives cannot open an
        // entry under the wrong tab.
        entries.clear();
        names.clear();
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List fetched = tab == 0 ? AppListFetcher.fetchSubjects(0, 20) : AppListFetcher.fetchCategories(false);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // tab is the tab this fetch was started for. A result that arrives after
                        // the user switched tabs is dropped. Example: tap tab 1, then tab 2
                        // quickly; tab 1's result arrives while currentTab is 2 and is ignored.
                        if (tab == currentTab) {
                            for (Object o : fetched) {
                                entries.add((String[]) o);
                                names.add(((String[]) o)[1]);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The tag holds the tab index set in the constructor.
        setCurrentTab((Integer) v.getTag());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes entries directly because names, which the adapter shows, is filled
        // in the same order.
        String[] entry = entries.get(position);
        if (currentTab == 0) {
            activity.showSubject(entry[0], entry[1], true);
        } else if (currentTab == 1) {
            activity.showCategory(entry[0], 0, true);
        } else {
            activity.showRanking(entry[0], 0, true);
        }
    }
}
