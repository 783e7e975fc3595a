/*
 * Task center with two tabs built on PageGroup, each listing TaskInfo entries from
 * TaskCenterManager: tab 0 from getListData(true, false), tab 1 from getListData(false, true). The
 * activity observes global data, task-info changes and preference changes; a task-info change or a
 * non-empty "land" preference resets and reshows the pager. A successful result for request 14
 * shows a loading dialog and sets refreshPending. The next global-data notice then runs
 * dismissRunnable, which continues the task through onLoginContinueTask and closes the dialog.
 * Observers are added in onResume and removed in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.ui.widget.MarketListView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppPrefs;
import unnamed.ActionBar;
import unnamed.LoadingDialog;
import unnamed.NavigationTitleBar;
import com.priravan.market.ui.adapter.TaskInfoListAdapter;
import com.priravan.market.control.OnlineAnalysisManager;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.control.GlobalData;

public class TaskCenterActivity extends ActionBarActivity implements GlobalData.GlobalDataObserver, TaskCenterManager.OnTaskInfoChangedObserver,
        AppPrefs.PrefChangeListener {
    /**
     * Its length sets both the page count and the size of dynamicTitles.
     */
    private static final int[] tabTitleIds = {
            2131559602, 2131559569,
    };

    private TaskPagerAdapter pagerAdapter = null;
    private volatile MarketListView dailyTaskList;
    private volatile MarketListView otherTaskList;
    /**
     * Turned on by hasContent(0) once tab 0 has tasks; from then on every tab title is read from
     * dynamicTitles.
     */
    private boolean hasDynamicTitles = false;
    private String[] dynamicTitles = new String[tabTitleIds.length];
    private volatile List<TaskInfo> dailyTasks = null;
    private volatile List<TaskInfo> otherTasks = null;
    /**
     * Set in onActivityResult and consumed, then cleared, by dismissRunnable.
     */
    private volatile AtomicBoolean refreshPending = new AtomicBoolean(false);
    private LoadingDialog progressDialog;
    
	/**
	 * Continues the task only when a login result is pending, then clears the flag and closes any
	 * dialog; it does no harm when no dialog is showing.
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
    	// Removed again in onDestroy.
    	AppPrefs.getInstance(this).addPrefListener(this);
    	OnlineAnalysisManager.reportPersonMore(this, 7);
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
        navTitleBar.setItemVisibility(-4, View.VISIBLE);
        navTitleBar.setItemVisibility(-1, View.VISIBLE);
        return navTitleBar;
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	GlobalData.getInstance().unRegisterGlobalDataObserver(this);
    	TaskCenterManager.getInstance(this).unregsiterTaskInfoChangedObserver(this);
    	StatsReporter.exitPage(38928384L, true);
        StatsReporter.flush();
        StatsReporter.upload();
        AppPrefs.getInstance(this).removePrefListener(this);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 14 with RESULT_OK starts the wait; any other result is ignored.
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
		// Observers are added on each resume; onDestroy removes them.
		GlobalData.getInstance().registerGlobalDataObserver(this);
		TaskCenterManager.getInstance(this).regsiterTaskInfoChangedObserver(this);
		if(pagerAdapter != null) {
			pagerAdapter.onActivityResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(pagerAdapter != null) {
			pagerAdapter.onActivityPause();
		}
	}

	class TaskPagerAdapter extends PageGroup {
		public TaskPagerAdapter(MarketBaseActivity c, boolean disableAnimation) {
			super(c, disableAnimation);
		}
		
		@Override
		public void onActivityResume() {
			super.onActivityResume();
		}
		
		@Override
		public void onActivityPause() {
			super.onActivityPause();
		}
		
		@Override
		public void currentTabClicked(int position) {
			// Tapping the current tab scrolls its list to the top; the lists are null until
			// createLoadedView builds them.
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
		public void onPageRefresh(int position) {
		}

		@Override
		public int getPageCount() {
			return tabTitleIds.length;
		}

		@Override
		protected String getNoContentTxtString(int index) {
			switch(index) {
			case 0:
				return getString(2131559604);
			case 1:
				return getString(2131559571);
			}
			return super.getNoContentTxtString(index);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// When dynamic titles are on, both titles come from dynamicTitles, which loadPage(0)
			// fills for both tabs.
			return hasDynamicTitles? dynamicTitles[position] : getString(tabTitleIds[position]);
		}

		@Override
		public boolean loadPage(int position, View view) {
			TaskCenterManager taskManager = TaskCenterManager.getInstance(TaskCenterActivity.this);
			switch(position) {
		    case 0:
		    	dailyTasks = taskManager.getListData(true, false);
		    	// Both titles are formatted with an empty argument.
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
		public View createLoadedView(int position) {
			switch(position) {
			case 0:
				dailyTaskList = new MarketListView(getActivity());
		    	// Login observers for 1 are cleared before the tab 0 adapter is built.
		    	TaskCenterManager.getInstance(TaskCenterActivity.this).clearLoginOKObservers(1);
		        TaskInfoListAdapter adapter = new TaskInfoListAdapter(getActivity(), dailyTasks, dailyTaskList,
		                TaskInfoListAdapter.ETaskDataFrom.PointTask);
				adapter.setPagingEnabled(true);
				dailyTaskList.setAdapter(adapter);
				// The tab adapter is set on the activity only once tab 0's list exists.
				TaskCenterActivity.this.setTabAdapter(getTabAdapter());
				return dailyTaskList;
            case 1:
	        	otherTaskList = new MarketListView(getActivity());
	        	TaskInfoListAdapter adapter1 = new TaskInfoListAdapter(getActivity(), otherTasks, otherTaskList,
	        	        TaskInfoListAdapter.ETaskDataFrom.PointTask);
	        	adapter1.setPagingEnabled(true);
	        	otherTaskList.setAdapter(adapter1);
	        	return otherTaskList;
			}
			return null;
		}

		@Override
		protected boolean isNoContetnBtnHomeInvisible(int position) {
            // Both tabs return true; any other position returns false.
            switch(position) {
            case 0:
            	return true;
            case 1:
                return true;
            }
			return false;
		}

		@Override
		public int getPageID(int position, int previousPageId) {
			switch(position) {
			case 0:
				return 65536;
            case 1:
        		return 32768;
			}
			return super.getPageID(position, previousPageId);
		}

		@Override
		public boolean hasContent(int position) {
			switch(position) {
			case 0:
				// canContent is true when the list is empty. With 3 tasks it is false, so dynamic
				// titles are turned on and true is returned.
				boolean canContent = dailyTasks==null || dailyTasks.size()==0;
				if (!canContent){
					hasDynamicTitles = true;
					return true;
				}
				return false;
			case 1:
				// Tab 1 has content only when its list is non-null and non-empty.
				return  otherTasks!=null && otherTasks.size()!=0;
			}
			return super.hasContent(position);
		}

		@Override
		public long getOpNode(int position) {
			switch(position) {
			case 0:
				return 38928385L;
            case 1:
            	return 38928386L;
			}
			return 0;
		}

		@Override
		public long getUiNode(int position) {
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
			// A pending no-login flag is consumed and skips exactly one refresh.
			if(taskManager.isNoLoginInitRefresh()) {
				taskManager.setNoLoginInitRefresh(false);
				return;
			}
			// Reset and show are posted, not run here, so they run through the activity's posted
			// queue.
			postRunnable(new Runnable() {
				public void run() {
					pagerAdapter.reset();
					pagerAdapter.show();
				}
			});
		}
	}

	@Override
	public void uCenterInfoNotify(int dataType) {
		// With no dialog showing, dismissRunnable runs after 1200 ms; with one showing, it is
		// posted at once.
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
				// Only the "land" key with a non-empty String value resets the pager; key and
				// newValue are final so the Runnable can read them.
				if (key.equals("land") && (newValue instanceof String) 
				    && !StringUtils.isEmpty((CharSequence)newValue)) {
				    if(pagerAdapter != null) {
	        			pagerAdapter.reset();
	        			pagerAdapter.show();
					}
				}
	    	}
		});
    }

}
