/*
 * Lists the user's favorite posts and lets the user remove several at once. createContentView3
 * inflates the layout and builds a StatefulFrameLayout that loads the first page of favorites into
 * posts, then places it inside the list container. setEditMode switches between two states. With
 * editMode true, taps open post details and the bottom delete bar is hidden. With it false, rows
 * show check boxes, each item's visible flag holds its checked state, and the bar shows the
 * selected count. onClick sends the delete request on a background thread under a 30 s timeout
 * task and reloads the page on success.
 */
package com.priravan.market.ui.zhiyoo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.CustomCheckView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.ApiTask;
import unnamed.AppBaseInfo2;
import unnamed.BackgroundExecutor;
import unnamed.CheckItemHolder;
import unnamed.DelFavProtocol;
import unnamed.FavListProtocol;
import unnamed.LoadingDialog;
import unnamed.NavigationTitleBar;
import unnamed.PageRootView;
import unnamed.PagedListAdapter2;
import unnamed.PullRefreshLayout;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.ViewUtils;
import unnamed.ZhiyooItem;

public class MyFavoritePost extends ActionBarActivity implements View.OnClickListener,
		CustomCheckView.OnCheckViewStatusChangeListener, NavigationTitleBar.OnNavigationListener {
	private NavigationTitleBar actionBar;
	private List<ZhiyooItem> posts;
	private LinearLayout bottomBar;
	private CustomCheckView checkAll;
	private RelativeLayout contentContainer;
	private FavoritePostAdapter favoriteAdapter;
	/**
	 * True is the browsing state; false is the selection state with the bottom bar shown.
	 */
	private boolean editMode = false;
	private TextView selectedCountText;
	/**
	 * Normally true. onChanged lowers it while scanning rows and raises it again at the end.
	 */
	private boolean allChecked = true;
	private MarketListView listView;
	private View rootView;
	/**
	 * Non-null only while a delete request is pending. The timeout task checks it, and the success
	 * path clears it.
	 */
	private DelFavProtocol deleteTask;
	/**
	 * Position of the row opened in the details page. -1 means none, and onActivityResult then
	 * ignores the result.
	 */
	private int selectedIndex = -1;
	private StatefulFrameLayout pageView;
	
	/**
	 * Runs 30 s after a delete starts. If the request is still pending, it is aborted, the loading
	 * dialog closes and a failure toast appears. The success path sets deleteTask to null first,
	 * so a later run does nothing.
	 */
	private Runnable deleteTimeoutTask = new Runnable() {
		
		@Override
		public void run() {
			if(deleteTask!=null){
	      		 deleteTask.abort();
	      		 dismissManagedDialog(2);
	      		showToast((CharSequence) getString(R.string.delete_favorite_failed), Toast.LENGTH_LONG);
			}
			
		}
	};

	@Override
    public void onCreate(Bundle savedInstanceState) {
		StatsReporter.reportEvent(1342636032L);
        super.onCreate(savedInstanceState);
    }
	@Override
    protected void onDestroy() {
    	StatsReporter.reportPageLeave(1342636032L, true);
    	StatsReporter.flush();
    	StatsReporter.reset();
    	super.onDestroy();
    }
	@SuppressLint("InlinedApi")
	@Override
	public View createContentView3() {
		rootView = inflateView(R.layout.my_favorite_post);
		contentContainer = (RelativeLayout)rootView.findViewById(R.id.favorite_list_view_container);
		
		bottomBar = (LinearLayout)rootView.findViewById(R.id.favorite_tool_bar_container);
		
		checkAll = (CustomCheckView)rootView.findViewById(R.id.check_view);
		checkAll.setOnCheckViewStatusChangeListener(this);
		
		selectedCountText = (TextView)rootView.findViewById(R.id.selected_favorite_count);
		// Starts at zero and disabled, since nothing is checked yet.
		selectedCountText.setText(getString(R.string.cancel_favorite_with_count, 0));
		selectedCountText.setOnClickListener(this);
		selectedCountText.setEnabled(false);
		
		pageView = new StatefulFrameLayout(this) {
			// Second output of FavListProtocol; keys[0] may carry a message for the empty page.
			String[] keys = new String[1];
            @Override
            public boolean shouldHideButtons() {
                return true;
            }

			@Override
			public boolean loadContent(View view) {
				// A new list is made on each load, so a reload after deleting does not keep stale
				// rows.
				posts = new ArrayList<ZhiyooItem>();
                FavListProtocol task = new FavListProtocol(MyFavoritePost.this);
                task.setPath(StatsReporter.getPath());
                // Fetches the first page, offset 0 and 20 items. Later pages come from
                // FavoritePostAdapter.requestPage.
                int code = task.setInput(Integer.valueOf(0), Integer.valueOf(20))
						.setOutput(posts, keys)
						.send();
				// The meaning of this return value is the reverse of the pattern used in the forum
				// pages; it follows ApiTask.isErrorStatus as written.
				return !ApiTask.isErrorStatus(code);
			}
			
			@Override
			public String getNoContentTxtString(){
				// Falls back to the built-in string when keys[0] is null or empty.
				return keys!=null && !StringUtils.isEmpty((CharSequence) keys[0])?keys[0]:MyFavoritePost.this.getThemeString(R.string.favorite_post_unavailable);
			}
			
			
			@Override
			public View createContentView() {
				listView = new MarketListView(MyFavoritePost.this);
				listView.setBackgroundColor(MyFavoritePost.this.getThemeColor(R.color.background_secondary_v6));
				listView.setListViewOverScrollMode(View.OVER_SCROLL_NEVER);
				favoriteAdapter = new FavoritePostAdapter(MyFavoritePost.this,posts,listView);
				PullRefreshLayout container = new PullRefreshLayout(MyFavoritePost.this, listView);
                container.setEnablePullToRefresh(false);
				listView.setAdapter(favoriteAdapter);
				return container;
			}

			@Override
			public int getPageID() {
				return 1048576;
			}
			
			@Override
			public boolean shouldShowContent() {
				if(posts!=null&&posts.size()>0){
					// Having posts puts the page in the browsing state, which shows the
					// delete-icon item and hides the bottom bar.
					MyFavoritePost.this.setEditMode(true);
					return true;
				}
				return false;
			}
		};
		
		pageView.load();
		
		// The state layout sits inside the list container, so the bottom bar from the same layout
		// stays outside it.
		if(contentContainer!=null)
		contentContainer.addView(pageView, new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT));
		return  rootView;
	}

	private void setEditMode(boolean isEditMode) {
		// Returns silently until createActionBar has set actionBar.
		if(actionBar==null){
			return;
		}
		if (isEditMode) {
            actionBar.setItemVisibility(1, View.VISIBLE);
            actionBar.setItemVisibility(2, View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            actionBar.setItemVisibility(1, View.GONE);
            actionBar.setItemVisibility(2, View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
        editMode = isEditMode;
    }

	@Override
	public ActionBar createActionBar() {
		actionBar = new NavigationTitleBar(this);
		actionBar.setOnNavigationListener(this);
		actionBar.setOnActionItemClickListener(this);
		actionBar.setTitle(getThemeString(R.string.my_favorite_posts));
		
		actionBar.setItemVisibility(-1, View.GONE);
		actionBar.setItemVisibility(-4, View.GONE);
		// Item 1 (delete icon) and item 2 (edit icon) both start hidden, and setEditMode shows one
		// of them once favorites load.
		ActionItem actionItem = new ActionItem(1, 1, Integer.valueOf(R.drawable.icon_titlebar_delete), null, 2, null);
        actionItem.setIndex(dpToPx(8.0F));
		actionBar.addActionItem(actionItem);
		actionItem = new ActionItem(2, 2, Integer.valueOf(R.drawable.icon_titlebar_edit), null, 2, null);
        actionItem.setIndex(dpToPx(8.0F));
		actionBar.addActionItem(actionItem);
		
		actionBar.setItemVisibility(1, View.GONE);
		actionBar.setItemVisibility(2, View.GONE);
		return actionBar;
	}
	@Override
    public Dialog onCreateDialog(int id,Bundle data) {
        // Dialog 2 is the non-cancelable loading dialog shown while deleting. Other ids fall back
        // to the base class.
        if (id != 2) {
    		return super.onCreateDialog(id, data);
    	}

        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.deleting_hint));
        return dialog;
    }
	@Override
	public void onNavigate() {
		finish();
	}
	@Override
	public void onActionItemClick(View actionBarItem) {
         // Leaving the selection state while rows exist unchecks every row and resets the count
         // text and the check-all box before the toggle.
         if (!editMode && favoriteAdapter != null &&
                 favoriteAdapter.getCount() > 0) {
        	 List<ZhiyooItem> items = favoriteAdapter.getItems();
             for (int i = 0; i < favoriteAdapter.getItems().size(); i++) {
                 items.get(i).setVisible(false);
             }
             selectedCountText.setText(getString(R.string.cancel_favorite_with_count, 0));
        	 checkAll.setChecked(false);
             selectedCountText.setEnabled(false);
         }

         setEditMode(!editMode);
	}

	@Override
	public void onClick(View view) {
		showManagedDialog(2);
		// The timeout is posted before the request starts, so it covers the whole background call.
		postDelayed2(deleteTimeoutTask, 30000L);
		 int count = favoriteAdapter.getItems().size();
         final List<Integer> positionList = new ArrayList<Integer>();
         final List<Long> ids = new ArrayList<Long>();
         // Collects the checked rows, meaning those with the visible flag set, together with their
         // positions in list order.
         for (int i = 0; i < count; i++) {
             ZhiyooItem item = favoriteAdapter.getItems().get(i);
             if (item.isVisible()) {
                 ids.add(Long.valueOf(item.getUpdateTime()));
                 positionList.add(i);
             }
         }
         BackgroundExecutor.execute(new Runnable() {
             @Override
             public void run() {
            	 deleteTask = new DelFavProtocol(MyFavoritePost.this);
                 StatsReporter.reportEvent(1342636034L);
                 deleteTask.setPath(StatsReporter.getPath());
                 final int errorCode = deleteTask.setInput(new Object[]{ids}).send();
            	 
                 // Only a 200 reply updates the screen. Any other code leaves the dialog up until
                 // the timeout task closes it.
                 if (errorCode == 200) {
                	 try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						
					}
                     post2(new Runnable() {
                         @Override
                         public void run() {
        			 dismissManagedDialog(2);
        			 deleteTask = null;
                     int basePosition = 0;
                     // Removes from the last position back to the first, so earlier removals do
                     // not shift later ones. With checked positions 1 and 3, index 3 goes first
                     // and then 1; removing 1 first would move old row 3 to index 2.
                     for (int i = positionList.size() - 1; i >= 0; i--) {
                         favoriteAdapter.getItems().remove(positionList.get(i) + basePosition);
                     }
                     // editMode is set true around the adapter refresh and false afterwards. The
                     // title bar icons and the bottom bar are then hidden until the reload decides
                     // the state again.
                     editMode = true;
                     favoriteAdapter.replaceItems(favoriteAdapter.getItems());
                     notifyAdapterChanged(favoriteAdapter);
                     showToast((CharSequence) getString(R.string.delete_hint), Toast.LENGTH_LONG);
                     editMode = false;
                             getTitleBar().setItemVisibility(1, View.GONE);
                             getTitleBar().setItemVisibility(2, View.GONE);
                             selectedCountText.setText(getString(R.string.cancel_favorite_with_count, 0));
                             checkAll.setChecked(false);
                             selectedCountText.setEnabled(false);
                             bottomBar.setVisibility(View.GONE);
                             // The page reloads from the server. If any favorites remain,
                             // shouldShowContent restores the browsing state.
                             pageView.showUnloadedView();
                             pageView.load();
                         }
                     });
                 }
             }
         });
		
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only returns from the details page started in onItemClick, and only while a row
        // is recorded.
        if (favoriteAdapter == null || (selectedIndex <= -1) ||
                ((requestCode != 835) ))
            return;
        // Result 565 drops the opened row. If none remain, the page reloads to its empty state and
        // both icons and the bar are hidden. Result 564 reloads the whole list instead.
        if (resultCode == 565) {
            List<ZhiyooItem> listItem = favoriteAdapter.getItems();
            if(listItem!=null){
              listItem.remove(selectedIndex);
              int size = listItem.size();
              if (size > 0) {
            	  notifyAdapterChanged(favoriteAdapter);
              } else {
            	  if(pageView!=null){
	            	  pageView.showUnloadedView();
	            	  pageView.load();
	            	  actionBar.setItemVisibility(1, View.GONE);
	   			   	actionBar.setItemVisibility(2, View.GONE);
	            	  bottomBar.setVisibility(View.GONE);
            	  }
              }
            }
        } else if(resultCode == 564) {
        	pageView.showUnloadedView();
      	  	pageView.load();
      	  	setEditMode(true);
        }
    }

	@Override
	public void onCheckViewStatusChanged(boolean checked) {
		if (favoriteAdapter != null) {
			// A change reported while onChanged is mid-scan (allChecked false) does not overwrite
			// the per-row checks.
			if (allChecked) {
				favoriteAdapter.setAllChecked(checked);
			}
			checkAll.setChecked(checked);
			if (checked) {
				// Checking all counts every row; e.g. 5 rows give a count of 5 and enable the
				// delete text.
				selectedCountText.setText(getString(R.string.cancel_favorite_with_count, favoriteAdapter.getItems().size()));
				selectedCountText.setEnabled(true);
			} else {
				selectedCountText.setText(getString(R.string.cancel_favorite_with_count, 0));
				selectedCountText.setEnabled(false);
			}
			notifyAdapterChanged(favoriteAdapter);
		}
	}
	
	class FavoritePostAdapter extends PagedListAdapter2<ZhiyooItem> implements CheckItemHolder.OnCheckedListener {
		public FavoritePostAdapter(MarketBaseActivity activity, List<? extends ZhiyooItem> items, ListView listView) {
            super(activity, items, listView);
            // Further pages load through requestPage as the list scrolls.
            setAutoLoadEnabled(true);
        }
		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (editMode) {
               // Header rows are subtracted so that position indexes getItems(). Taps within 1000
               // ms of the previous one, or past the end of the list, are dropped.
               position -= ((ListView)parent).getHeaderViewsCount();
                if (ViewUtils.isRepeatedClick(1000) ||
                        position >= getItems().size()) return;
                StatsReporter.reportEvent(1342636033L);
                Intent intent = new Intent(getActivity4(), PostDetailsActivity.class);
                // Remembered so that a 565 result from the details page can remove this row.
                selectedIndex = position;
                intent.putExtra("POST_INFO", ZhiyooItem.toCommonInfo(getItems().get(position)));
                getActivity4().startActivityForResult(intent, 835);
            }
        }
		
		@Override
        public int requestPage(List<ZhiyooItem> results, List<AppBaseInfo2> recommends, int start, int count) {
			// Returns the protocol's status code, and fetched items go straight into results.
			return new FavListProtocol(getActivity4()).setInput(Integer.valueOf(start), Integer.valueOf(count))
					.setOutput(results).send();
        }
		
		 protected void setAllChecked(boolean isChecked) {
	        for (int i = 0; i < getItems().size(); i++) {
	            // The visible flag of each item doubles as its checked state.
	            getItems().get(i).setVisible(isChecked);
	        }
	    }
		@Override
		public List<ZhiyooItem> getItems() {
			return super.getItems();
		}
		
		@Override
        public PageRootView createItem(int position, PageRootView oldView) {
            Object item = getItem(position);
            if (!(item instanceof ZhiyooItem)) return null;

            ZhiyooItem post = (ZhiyooItem) item;
            CheckItemHolder holder;
            if (oldView instanceof CheckItemHolder) {
                holder = (CheckItemHolder) oldView;
                holder.setData(post);
            } else {
                holder = new CheckItemHolder(getActivity4(), post, getListView());
                holder.setOnCheckedListener((CheckItemHolder.OnCheckedListener) this);
            }

            holder.setTitle(post.getTitle());
            holder.setSubtitle(post.getSubtitle());
            holder.setChecked(post.isVisible());

            // Browsing forces each rendered row unchecked and hides its check box; selection shows
            // the check box.
            if (editMode) {
                post.setVisible(false);
                holder.setContainerVisibility(View.GONE);
            } else {
            	holder.setContainerVisibility(View.VISIBLE);
            }
            return holder;
        }
		
		@Override
	    public void onChanged() {
	        // Counts the checked rows and sets the check-all box and the delete text from them.
	        // With 3 rows and 2 checked, allChecked turns false and the text shows 2, enabled;
	        // with none checked it shows 0, disabled. An empty list leaves allChecked true, so the
	        // box is checked and the text is enabled with 0.
	        int size = getItems().size();
	        for (int i = 0; i < size; i++) {
	            if (!getItems().get(i).isVisible()){
	                allChecked = false;
	                break;
	            }
	        }

	        boolean checkedAny = false;
	        int selectedItems = 0;
	        for (int i = 0; i < size; i++) {
	            if (getItems().get(i).isVisible()) {
	                checkedAny = true;
	                selectedItems++;
	            }
	        }

	        checkAll.setChecked(allChecked);
	        if (allChecked) {
	            selectedCountText.setText(activity.getString(R.string.cancel_favorite_with_count, size));
	            selectedCountText.setEnabled(true);
	        } else {
	            if (checkedAny) {
	                selectedCountText.setText(activity.getString(R.string.cancel_favorite_with_count, selectedItems));
	                selectedCountText.setEnabled(true);
	            } else {
	                selectedCountText.setText(activity.getString(R.string.cancel_favorite_with_count, 0));
	                selectedCountText.setEnabled(false);
	            }
	        }
	        // Restored so that the next check-all change applies to every row.
	        allChecked = true;
	    }
		
		@Override
		protected void applyItems(List<? extends ZhiyooItem> newItems) {
			// Clears the load-more guard before new items are applied, so paging can trigger
			// again.
			loadMoreTriggered = false;
			super.applyItems(newItems);

		}
	}
}
