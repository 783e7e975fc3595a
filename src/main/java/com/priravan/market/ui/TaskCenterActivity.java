package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.ui.widget.MarketListView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppPrefs;
import unnamed.AppSessionState;
import unnamed.ActionBar;
import unnamed.LoadingDialog;
import unnamed.NavigationTitleBar;
import unnamed.PageGroup;
import unnamed.PointListAdapter;
import unnamed.StatReporter;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.control.TaskCenterManager;

public class TaskCenterActivity extends ActionBarActivity implements AppSessionState.DataChangeListener, TaskCenterManager.OnTaskInfoChangedObserver,
        AppPrefs.PrefChangeListener {
    /**
     * One title resource per tab; its length sets the page count and the size of dynamicTitles.
     */
    private static final int[] tabTitleIds = {
            2131559602, 2131559569,
    };

    private TaskPagerAdapter pagerAdapter = null;
    private volatile MarketListView dailyTaskList;
    private volatile MarketListView otherTaskList;
    private boolean hasDynamicTitles = false;
    private String[] dynamicTitles = new String[tabTitleIds.length];
    private volatile List<TaskInfo> dailyTasks = null;
    private volatile List<TaskInfo> otherTasks = null;
    /**
     * Set by onActivityResult and read by dismissRunnable to decide whether the task center is
     * reopened before the dialog is dismissed.
     */
    private volatile AtomicBoolean refreshPending = new AtomicBoolean(false);
    private LoadingDialog progressDialog;
    
	/**
	 * Clears the pending flag and the dialog every time it runs, so a second posted run does
	 * nothing beyond an optional reopen.
	 */
	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			if (refreshPending.get()) {
				TaskCenterManager.getInstance(TaskCenterActivity.this).onLoginContinueTask(TaskCenterActivity.this);
			}
			refreshPending.set(false);
			if (progressDialog != null) {
	            progressDialog.dismiss();
	            progressDialog = null;
			}
		}
	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	StatsReporter.enterPage(38928384L);
    	super.onCreate(savedInstanceState);
    	// Registered before the pager refreshes, so changes to the land preference resume the
    	// current page.
    	AppPrefs.getInstance(this).addPrefListener(this);
    	StatReporter.report(this, 7);
    }

    @Override
    public View createContentView3() {
    	pagerAdapter = new TaskPagerAdapter(this, false);
        return pagerAdapter;
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar navTitleBar = new NavigationTitleBar(this);
        navTitleBar.setTitle(getString(2131559577));
        navTitleBar.setActionItemVisibility(-4, View.VISIBLE);
        navTitleBar.setActionItemVisibility(-1, View.VISIBLE);
        return navTitleBar;
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	AppSessionState.getInstance().removeDataListener(this);
    	TaskCenterManager.getInstance(this).unregsiterTaskInfoChangedObserver(this);
    	StatsReporter.exitPage(38928384L, true);
        StatsReporter.flush();
        StatsReporter.upload();
        AppPrefs.getInstance(this).addPrefListener(this);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 14 with RESULT_OK shows a loading dialog until onDataChanged posts
		// dismissRunnable.
		if(requestCode == 14 && resultCode == RESULT_OK) {
			refreshPending.set(true);
			progressDialog = new LoadingDialog(TaskCenterActivity.this);
			progressDialog.setMessage(2131559775);
			progressDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are added on every onResume but removed only in onDestroy.
		AppSessionState.getInstance().addDataListener(this);
		TaskCenterManager.getInstance(this).regsiterTaskInfoChangedObserver(this);
		if(pagerAdapter != null) {
			pagerAdapter.refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(pagerAdapter != null) {
			pagerAdapter.pause();
		}
	}

	class TaskPagerAdapter extends PageGroup {
		public TaskPagerAdapter(MarketBaseActivity c, boolean disableAnimation) {
			super(c, disableAnimation);
		}
		
		@Override
		public void refresh() {
			super.refresh();
		}
		
		@Override
		public void pause() {
			super.pause();
		}
		
		@Override
		public void scrollToTop(int position) {
			switch(position) {
			case 0:
				if (dailyTaskList != null) {
					dailyTaskList.setSelection(0);
				}
				break;
			case 1:
				if (otherTaskList != null) {
					otherTaskList.setSelection(0);
				}
				break;
			}
		}
		
		@Override
		public void loadPage(int position) {
		}

		@Override
		public int getPageCount() {
			return tabTitleIds.length;
		}

		@Override
		protected String getPageTitle(int index) {
			switch(index) {
			case 0:
				return getString(2131559604);
			case 1:
				return getString(2131559571);
			}
			return super.getPageTitle(index);
		}

		@Override
		public CharSequence getTabTitle(int position) {
			// Dynamic titles are used only after canPreloadPage has found daily tasks; they are
			// filled in by onPageTouch for page 0.
			return hasDynamicTitles? dynamicTitles[position] : getString(tabTitleIds[position]);
		}

		@Override
		public boolean onPageTouch(int position, View view) {
			TaskCenterManager taskManager = TaskCenterManager.getInstance(TaskCenterActivity.this);
			switch(position) {
		    case 0:
		    	// Page 0 loads daily tasks and fills both dynamic titles with an empty argument;
		    	// page 1 loads only the other tasks.
		    	dailyTasks = taskManager.getListData(true, false);
		    	dynamicTitles[0] = getActivity().getString(2131559603, "");
		    	dynamicTitles[1] = getActivity().getString(2131559570, "");
		    	return true;
		    case 1:
		    	otherTasks = taskManager.getListData(false, true);
		    	return true;
	    	default:
	    		return false;
			}
		}

		@Override
		public View createPageView(int position) {
			switch(position) {
			case 0:
				dailyTaskList = new MarketListView(getActivity());
		    	// Listener group 1 is cleared before a new daily adapter is built, so listeners
		    	// from an earlier build do not pile up.
		    	TaskCenterManager.getInstance(TaskCenterActivity.this).clearLoginOKObservers(1);
		        PointListAdapter adapter = new PointListAdapter(getActivity(), dailyTasks, dailyTaskList,
		                PointListAdapter.PointViewType.PointTask);
				adapter.setPagingEnabled(true);
				dailyTaskList.setAdapter(adapter);
				TaskCenterActivity.this.setTabAdapter(getTabAdapter());
				return dailyTaskList;
            case 1:
	        	otherTaskList = new MarketListView(getActivity());
	        	PointListAdapter adapter1 = new PointListAdapter(getActivity(), otherTasks, otherTaskList,
	        	        PointListAdapter.PointViewType.PointTask);
	        	adapter1.setPagingEnabled(true);
	        	otherTaskList.setAdapter(adapter1);
	        	return otherTaskList;
			}
			return null;
		}

		@Override
		protected boolean isRetryHidden(int position) {
            switch(position) {
            case 0:
            	return true;
            case 1:
                return true;
            }
			return false;
		}

		@Override
		public int mapPageId(int position, int previousPageId) {
			switch(position) {
			case 0:
				return 65536;
            case 1:
        		return 32768;
			}
			return super.mapPageId(position, previousPageId);
		}

		@Override
		public boolean canPreloadPage(int position) {
			switch(position) {
			case 0:
				// Page 0 can show content only when daily tasks are non-empty, and that also
				// switches the tabs to dynamic titles.
				boolean canContent = dailyTasks==null || dailyTasks.size()==0;
				if (!canContent){
					hasDynamicTitles = true;
					return true;
				}
				return false;
			case 1:
				return  otherTasks!=null && otherTasks.size()!=0;
			}
			return super.canPreloadPage(position);
		}

		@Override
		public long getTitleNodeId(int position) {
			switch(position) {
			case 0:
				return 38928385L;
            case 1:
            	return 38928386L;
			}
			return 0;
		}

		@Override
		public long getContentNodeId(int position) {
			switch(position) {
			case 0:
				 return 38993920L;
            case 1:
                return 39059456L;
			}
			return 0;
		}

		@Override
		public long getRootUiNode() {
			return 38928384L;
		}
	}

	@Override
	public void onTaskInfoChanged() {
		if(pagerAdapter != null) {
			TaskCenterManager taskManager = TaskCenterManager.getInstance(TaskCenterActivity.this);
			// A first state change after loading only clears the hasLoaded flag; later changes
			// resume and restart the current page on the UI thread.
			if(taskManager.isNoLoginInitRefresh()) {
				taskManager.setNoLoginInitRefresh(false);
				return;
			}
			postRunnable(new Runnable() {
				public void run() {
					pagerAdapter.resumeCurrentPage();
					pagerAdapter.onStart();
				}
			});
		}
	}

	@Override
	public void onDataChanged(int dataType) {
		// With no dialog the dismissal waits 1200 ms; with a dialog showing it is posted right
		// away.
		if (progressDialog == null){
			postRunnableDelayed(dismissRunnable, 1200L);
		} else {
			postRunnable(dismissRunnable);
		}
	}

	@Override
	public void onPrefChanged(final String key, Object oldValue, final Object newValue) {
		postRunnable(new Runnable() {
			@Override
	    	public void run() {
				// The refresh runs only for key land with a non-empty String value.
				if (key.equals("land") && (newValue instanceof String) 
				    && !StringUtils.isEmpty((CharSequence)newValue)) {
				    if(pagerAdapter != null) {
	        			pagerAdapter.resumeCurrentPage();
	        			pagerAdapter.onStart();
					}
				}
	    	}
		});
    }

}
