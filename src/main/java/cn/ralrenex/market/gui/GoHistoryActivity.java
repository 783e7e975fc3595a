/*
 * Shows a history list of apps for the "ID" intent extra. createContentView builds a LoadingView
 * that calls back into load, which fetches items through DataLoader unless the application reports
 * a pending reconnect. load returns 1 when items were fetched and 0 otherwise. createListView
 * wraps the fetched mItems in an AppListAdapter inside an AppListView, and the adapter is paused
 * and resumed with the activity.
 */
package cn.ralrenex.market.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.GoMarketApplication;
import cn.ralrenex.market.R;

import java.util.List;

import unnamed.AppListView;
import unnamed.DataLoader;
import unnamed.ListViewHelper;
import unnamed.LoadCallback;
import unnamed.LoadTask;
import unnamed.LoadingView;

public class GoHistoryActivity
  extends BaseActivity
  implements LoadCallback
{
  /**
   * Written by load and read by createListView.
   */
  private List mItems;
  private LoadingView mRootView;
  private String mId;
  private AppListView mListView;
  private AppListAdapter mAdapter;

  @Override
  public int load(LoadTask task)
  {
    boolean bLoadFinished = false;
    DataLoader loader = new DataLoader(this);

    if (((GoMarketApplication)getApplication()).isPendingReconnect()) {
      // Nothing is fetched while a reconnect is pending, so mItems keeps its previous value.
      bLoadFinished = false;
    } else {
      // The arguments are the loading view's type, mId, 0 and 20.
      this.mItems = loader.load(this.mRootView.getType(), this.mId, 0, 20);
      bLoadFinished = true;
    }

    return (bLoadFinished ? 1 : 0);
  }

  @Override
  protected void setDefaultMode()
  {
  }

  @Override
  public int getFlags()
  {
    return 19202048;
  }

  @Override
  protected View createHeaderView()
  {
    View headerView = View.inflate(getContext(), R.layout.gui_list_header_layout, null);

    ((TextView)headerView.findViewById(R.id.header_text)).setText(R.string.tab_history);

    return headerView;
  }

  @Override
  protected View createContentView()
  {
    // Read here, before startLoad, because load passes mId to the loader.
    this.mId = getIntent().getStringExtra("ID");

    this.mRootView = new LoadingView(getContext());
    this.mRootView.setLoadCallback(this);
    // The callback is set before the load starts.
    this.mRootView.startLoad();

    return this.mRootView;
  }

  public void resumeAdapter()
  {
    if (this.mAdapter != null)
      this.mAdapter.resume();
  }

  public void pauseAdapter()
  {
    if (this.mAdapter != null)
      this.mAdapter.pause();
  }

  @Override
  public View createListView()
  {
    LinearLayout layout = new LinearLayout(getContext());

    this.mListView = new AppListView(this);
    layout.addView(this.mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    this.mAdapter = new AppListAdapter(this, this.mItems, this.mListView, this.mId, false);

    this.mListView.setAdapter(this.mAdapter);
    // Resumed at once, because resumeAdapter does nothing while mAdapter is still null.
    this.mAdapter.resume();

    this.mListView.setFooterDividersEnabled(true);

    // Receives the item count of the newly built adapter.
    ListViewHelper.attach(this, layout, this.mAdapter.getCount());

    return layout;
  }

  @Override
  public void refreshList()
  {
    if (this.mAdapter != null)
      this.mAdapter.notifyDataSetChanged();
  }

  @Override
  public int getLayoutMode()
  {
    return 0;
  }

  @Override
  public int getWindowFlags()
  {
    return 65536;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPause() {
    super.onPause();
    pauseAdapter();
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumeAdapter();
    // Redraws the list on return so changes made while paused are shown.
    refreshList();
  }
}
