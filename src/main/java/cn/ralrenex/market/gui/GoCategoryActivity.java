/*
 * Hosts a category screen whose tab bar can be overlaid by one of three detail views (subject,
 * category or ranking) in a single FrameLayout. At most one detail view is current: opening one
 * hides the tab bar, and back removes it and shows the tab bar again. The activity's own Intent
 * holds the state. Each show method writes EXTRA_TAB and its ids into the Intent, handleIntent
 * reads them on create and on new intents to reopen a view, and clearCurrentView strips them.
 * Detail views are created on first use, reused afterwards, and paused and resumed with the
 * activity.
 */
package cn.ralrenex.market.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.CategoryListView;
import unnamed.CategoryTabView;
import unnamed.Releasable;
import unnamed.Stats;

public class GoCategoryActivity extends BaseActivity {
  private CategoryTabView mTabBar;
  private FrameLayout mContainer;
  private SubjectView mSubjectView;
  private CategoryListView mCategoryView;
  private CategoryListView mRankingView;
  /**
   * Null whenever the tab bar is the visible screen.
   */
  private View mCurrentView;

  private void handleIntent(Intent intent) {
    if (intent != null) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        // Falls back to the tab bar's current tab when EXTRA_TAB is missing. For example,
        // EXTRA_TAB 1 with EXTRA_CATEGORY_ID "x" opens the category view for "x" on inner tab 0
        // unless EXTRA_HOT_NEW_TAB is set.
        int tabId = extras.getInt("EXTRA_TAB", this.mTabBar.getCurrentTab());
        int hotNewTab = extras.getInt("EXTRA_HOT_NEW_TAB", 0);
        switch (tabId) {
          case 0:
            this.mTabBar.setCurrentTab(0);

            String subjectId = extras.getString("EXTRA_SUBJECT_ID");
            String subjectName = extras.getString("EXTRA_SUBJECT_NAME");
            showSubject(subjectId, subjectName, false);
            break;
          case 1:
            this.mTabBar.setCurrentTab(1);

            String categoryId = extras.getString("EXTRA_CATEGORY_ID");
            showCategory(categoryId, hotNewTab, false);
            break;
          case 2:
            this.mTabBar.setCurrentTab(2);

            String rankingId = extras.getString("EXTRA_CATEGORY_ID");
            // Tab ids other than 0 to 2 open nothing.
            showRanking(rankingId, hotNewTab, false);
        }

      }

      // When the intent is the activity's own, this also drops the EXTRA_TAB the show method just
      // wrote; the ids stay, and a later pass falls back to the tab bar's current tab.
      intent.removeExtra("EXTRA_TAB");
    }
  }

  private void clearCurrentView() {
    if (this.mCurrentView != null) {
      int currentTab = this.mTabBar.getCurrentPageId();
      if (currentTab != 65536) {
        Stats.logPage(currentTab, false);
      }

      // The view is released and detached, but its field keeps the object, so the show methods can
      // re-add and reuse it.
      this.mCurrentView.setVisibility(View.GONE);
      if ((this.mCurrentView instanceof Releasable)) {
        ((Releasable)this.mCurrentView).release();
      }
      this.mContainer.removeView(this.mCurrentView);

      this.mCurrentView = null;
    }

    // Removes the saved extras so a later handleIntent on this intent does not reopen the closed
    // view; EXTRA_HOT_NEW_TAB is kept.
    Intent intent = getIntent();
    intent.removeExtra("EXTRA_TAB");
    intent.removeExtra("EXTRA_SUBJECT_ID");
    intent.removeExtra("EXTRA_SUBJECT_NAME");
    intent.removeExtra("EXTRA_CATEGORY_ID");

    this.mTabBar.setVisibility(View.VISIBLE);
  }

  /**
   * Stores the inner tab index that handleIntent passes to the next showCategory or showRanking.
   */
  public void setHotNewTab(int index) {
    Intent intent = getIntent();
    if (intent != null)
      intent.putExtra("EXTRA_HOT_NEW_TAB", index);
  }

  public void showCategory(String categoryId, int index, boolean fromTab)
  {
    // A null id does nothing and leaves the current screen as it is.
    if (categoryId != null) {
      // Clears first, so the previous view is released and detached before this one is added.
      clearCurrentView();

      Stats.log(2228225);

      // The last constructor argument is 0 here and 1 for the ranking view, which otherwise shares
      // this class.
      if (this.mCategoryView == null) {
        this.mCategoryView = new CategoryListView(this, categoryId, 0);
        this.mContainer.addView(this.mCategoryView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      } else {
        this.mCategoryView.setCategoryId(categoryId);

        // Re-adds the view only if clearCurrentView detached it; adding a view that already has a
        // parent throws IllegalStateException.
        if (this.mContainer.indexOfChild(this.mCategoryView) == -1) {
          this.mContainer.addView(this.mCategoryView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
      }

      // Records the view in the intent so handleIntent can restore it.
      Intent intent = getIntent();
      if (intent != null) {
        intent.putExtra("EXTRA_TAB", 1);
        intent.putExtra("EXTRA_CATEGORY_ID", categoryId);
      }

      Stats.log(2424832);

      this.mCategoryView.selectTab(index);
      this.mTabBar.setVisibility(View.GONE);
      this.mCategoryView.setVisibility(View.VISIBLE);
      this.mCurrentView = this.mCategoryView;
    }
  }

  public void showSubject(String subjectId, String subjectName, boolean fromTab)
  {
    // Both subject id and name are required; otherwise the current screen stays.
    if ((subjectId == null) || (subjectName == null)) {
      return;
    }
    clearCurrentView();
    if (fromTab) {
      Stats.log(2162689);
    }
    else
    {
      Stats.log(2162694);
    }if (this.mSubjectView == null) {
      this.mSubjectView = new SubjectView(this, subjectId, subjectName);

      this.mContainer.addView(this.mSubjectView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    } else {
      this.mSubjectView.setSubject(subjectId, subjectName);

      if (this.mContainer.indexOfChild(this.mSubjectView) == -1) {
        this.mContainer.addView(this.mSubjectView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      }
    }

    Intent intent = getIntent();
    if (intent != null) {
      intent.putExtra("EXTRA_TAB", 0);
      intent.putExtra("EXTRA_SUBJECT_ID", subjectId);
      intent.putExtra("EXTRA_SUBJECT_NAME", subjectName);
    }

    // Unlike the category and ranking views, the subject view is refreshed on every show.
    this.mSubjectView.refresh();
    this.mTabBar.setVisibility(View.GONE);
    this.mSubjectView.setVisibility(View.VISIBLE);
    this.mCurrentView = this.mSubjectView;
  }

  @Override
  protected boolean isUseTabs() {
    return true;
  }

  @Override
  protected void setDefaultMode() {
    this.mode = 2;
  }

  /**
   * Mirrors showCategory for mRankingView, with EXTRA_TAB 2 and the same EXTRA_CATEGORY_ID key.
   */
  public void showRanking(String categoryId, int index, boolean fromTab)
  {
    if (categoryId != null) {
      clearCurrentView();

      Stats.log(2293761);

      if (this.mRankingView == null) {
        this.mRankingView = new CategoryListView(this, categoryId, 1);
        this.mContainer.addView(this.mRankingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      } else {
        this.mRankingView.setCategoryId(categoryId);

        if (this.mContainer.indexOfChild(this.mRankingView) == -1) {
          this.mContainer.addView(this.mRankingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
      }

      Intent intent = getIntent();
      if (intent != null) {
        intent.putExtra("EXTRA_TAB", 2);
        intent.putExtra("EXTRA_CATEGORY_ID", categoryId);
      }

      Stats.log(2490368);

      this.mRankingView.selectTab(index);
      this.mTabBar.setVisibility(View.GONE);
      this.mRankingView.setVisibility(View.VISIBLE);
      this.mCurrentView = this.mRankingView;
    }
  }

  @Override
  public int getFlags() {
    return 2097152;
  }

  @Override
  protected View createHeaderView()
  {
    return null;
  }

  @Override
  public int getCurrentTab() {
    // mTabBar is null until createContentView runs, so earlier calls use the base class.
    return this.mTabBar == null ? super.getCurrentTab() : this.mTabBar.getCurrentTab();
  }

  @Override
  protected View createContentView() {
    this.mContainer = new FrameLayout(getContext());
    // The tab bar is child 0 and is never removed; detail views are added above it while it is
    // hidden.
    this.mTabBar = new CategoryTabView(this);
    this.mTabBar.setCurrentTab(0);
    this.mContainer.addView(this.mTabBar, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    return this.mContainer;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    GoMainActivity.refreshBadge(this);
    super.onCreate(savedInstanceState);
    // handleIntent dereferences mTabBar, which createContentView sets.
    handleIntent(getIntent());
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean flag;
    // Back closes an open detail view and consumes the event; with none open it returns false
    // without calling super.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (this.mCurrentView != null) {
        clearCurrentView();
        flag = true;
      } else {
        flag = false;
      }
    } else {
      flag = super.onKeyDown(keyCode, event);
    }

    return flag;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean flag;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Reports back as handled only while a detail view is current.
      flag = this.mCurrentView != null;
    } else {
      flag = super.onKeyUp(keyCode, event);
    }

    return flag;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    GoMainActivity.refreshBadge(this);
    super.onNewIntent(intent);
    // Makes getIntent return the new intent, which the show methods then write into.
    setIntent(intent);

    handleIntent(intent);
  }

  @Override
  protected void onPause() {
    // Every view created so far is paused, including those not currently shown.
    if (this.mSubjectView != null)
      this.mSubjectView.pause();
    if (this.mCategoryView != null)
      this.mCategoryView.pause();
    if (this.mRankingView != null)
      this.mRankingView.pause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    GoMainActivity.refreshBadge(this);
    super.onResume();
    if (this.mSubjectView != null)
      this.mSubjectView.resume();
    if (this.mCategoryView != null)
      this.mCategoryView.resume();
    if (this.mRankingView != null)
      this.mRankingView.resume();
  }
}
