/*
 * Shows the user's gift records as up to three tabs of editable lists. isFrameEnabled loads the
 * records through applyTabBarStyle. On success, splitCategories sorts them into tabLists and
 * builds tabTitles, and getPageCount, canRetry and getTabTitle all read those titles.
 * createPageView then builds a fresh EditListView and GiftListAdapter3 for each index. getType
 * returns 0 here, which keeps a single tab of the third group, and it also decides the ids and
 * analytics.
 */
package unnamed;

import android.view.View;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.NumBoxActivity;
import com.priravan.market.ui.widget.EditListView;

import java.util.ArrayList;

public class NumBoxGroup extends LoadingPage {

	private static int[]TAB_TITLE_IDS={R.string.all_num,R.string.online_num,R.string.recycled_num};
	
	private ArrayList<String> tabTitles = new ArrayList<String>();
	/**
	 * Three slots, matching the three title ids; getPageCount caps the count at 3, so indices stay
	 * within these arrays.
	 */
	private ArrayList<PointRecord>[]tabLists=new ArrayList[3];
	private EditListView[]editLists=new EditListView[3];
	private GiftListAdapter3[]tabAdapters=new GiftListAdapter3[3];
	protected int currentTab=-1;
	private ExpandableList categoryData;
	private int requestCode;
	public NumBoxGroup(NumBoxActivity numBoxActivity, boolean defaultLoad) {
		super(numBoxActivity, defaultLoad);
	}

	@Override
	public int getPageCount() {
		if(null==tabTitles||tabTitles.size()<=0){
			return 0;
		}else{
			return Math.min(tabTitles.size(), 3);
		}
		
	}

	@Override
	public CharSequence getTabTitle(int i) {
		return null!=getTabTitle2(i)?getTabTitle2(i):null;
	}
	
	
	/**
	 * Loads and splits the gift data. It returns false for a user not logged in without sending any
	 * request; categoryData is still replaced with an empty list first.
	 */
	private boolean applyTabBarStyle() {
		// For example, a result of 200 splits the data and returns true, and any other non-server
		// code returns true without a split. With the network disabled, or on a server error, it
		// returns false.
		categoryData=new ExpandableList();
		if(AppPrefs.getInstance(getActivity()).isAnonymous()){
			return false;
		}
		final UserGiftsListRequest btnu = new UserGiftsListRequest(getActivity());
		btnu.setPath(StatsReporter.getPath());
		requestCode = btnu.setParams(new Object[] {}).setResults(new Object[] { categoryData }).execute();
		if (200 == requestCode) {
			splitCategories();
			return true;
		} 
		if (MarketApplication.isNetworkDisabled()) {//进入没网
			return false;
		} else if (!ProtocolRequest.isServerError(requestCode)) {
			return true;
		}
		return false;
	}

	/**
	 * Records with attrType 1 or 2 go to tab0 when giftState is 2 and to tab2 otherwise. attrType
	 * 7 goes to tab1, and every other type goes to tab0.
	 */
	private void splitCategories() {
		ArrayList<PointRecord>tab0=new ArrayList<PointRecord>(20);
		ArrayList<PointRecord>tab1=new ArrayList<PointRecord>(20);
		ArrayList<PointRecord>tab2=new ArrayList<PointRecord>(20);
		if(null!=categoryData&&null!=categoryData.getItems()){
			for(PointRecord temp1:categoryData.getItems()){
				switch (temp1.getAttrType()) {
				case 1:
				case 2:
					if(temp1.getGiftState()==2){
						tab0.add(temp1);
					}else{
						tab2.add(temp1);
					}
					break;

				case 7:{
					tab1.add(temp1);
					break;
				}
				default:
					tab0.add(temp1);
					break;
				}
			}
		}
		tabTitles = new ArrayList<String>();
		// With type 0 only the third group is shown, at index 0 and as a single tab. Otherwise
		// tab0 and tab1 are always shown, and tab2 only when the preference bit is set and it
		// holds records.
		if (getType() == 0) {
			tabLists[0] = tab2;
			tabTitles.add(getActivity().getResString(TAB_TITLE_IDS[2]));
			setSingleTab(true);
		}else{
			tabLists[1] = tab1;
			tabLists[0] = tab0;
			tabTitles.add(getActivity().getResString(TAB_TITLE_IDS[0]));
			tabTitles.add(getActivity().getResString(TAB_TITLE_IDS[1]));
			if(AppPrefs.getInstance(getActivity()).isOswchsBit4()){
				if(tab2.size()>0){
					tabLists[2] = tab2;
					tabTitles.add(getActivity().getResString(TAB_TITLE_IDS[2]));
				}
			}
		}

	}

	@Override
	public boolean onPageTouch(int page, View tab) {
		currentTab=page;

		// Remembers the touched page and accepts it only when it lies within the page count.
		return page >= 0 && page < getPageCount();
	}

	@Override
	public View createPageView(int index) {
		// Views are built only after titles exist. Each call creates a new list and adapter that
		// replace those in the same slot.
		if(canRetry()){
			if(index<0||index>=getPageCount()){
				return null;
			}
			if(tabTitles!=null){
				if(tabTitles.size()==1){
					setSingleTab(true);
				}else{
					setSingleTab(false);
				}
			}
		}else{
			return null;
		}
		editLists[index] = new EditListView(activity);
		tabAdapters[index]=new GiftListAdapter3(getActivity(),tabLists[index],editLists[index],"",0);
		editLists[index].setAdapter(tabAdapters[index]);
		tabAdapters[index].setLoadMoreEnabled(true);
		return editLists[index];
	}
	@Override
	public View getPageLayout(int index) {
		return super.getPageLayout(index);
	}
	@Override
	public boolean canPreloadPage(int index) {
		// The index must be 0 to 2, the size of tabLists.
		return null != tabLists[index] && tabLists[index].size() != 0;
	}
	private String getTabTitle2(int index) {
		return null!=tabTitles&&index<tabTitles.size()? tabTitles.get(index): null;
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void onResume2() {
		super.onResume2();
	}


	@Override
	public void onPageDocked(int index, boolean force) {
		setLaunchedParams(index);
		super.onPageDocked(index, force);
	}

	@Override
	public long getItemId2(int index) {
		switch (index) {
		case 0:
			// With type 0, index 0 holds the third group and gets item id 0.
			if(getType() == 0){
				return 0;
			}else{
				return 54525953L;
			}
		case 1:
			return 54525954L;
		case 2:
			return 54525955L;
		default:
			break;
		}
		return 0;
	}

	@Override
	public long getPageId(int index) {
		switch (index) {
		case 0:
			if(getType() == 0){
				return 0;
			}else{
				return 54591488L;
			}
		case 1:
			return 54657024L;
		case 2:
			return 54722560L;
		default:
			break;
		}
		return 0;
	}

	@Override
	public long getRootUiNode() {
		if(getType() == 0){
			return 39190528L;
		}else{
			return 54525952L;
		}
	}
	
	@Override
	public void scrollToTop(int index) {
		Logger.debug("index = "+index);
		// Ignores indices outside the array and tabs whose list has not been built.
		if (index < editLists.length && index >= 0 && editLists[index] != null) {
			editLists[index].setSelection(0);
		}
	}

	public TitleVisibleListener getTitleVisibleListener() {
		return null;
	}

	public int getInitPageTab() {
		return  0;
	}
	
	public int getType() {
		return 0;
	}
	public interface TitleVisibleListener {
		public void onTitleVisible(boolean visible);
	}
	
	@Override
	protected boolean canRetry() {
		return null != tabTitles && tabTitles.size() >0;
	}
	@Override
	protected void onRetry() {
		setLandscapeStyle(getActivity().isExtraEnabled());
		if(getTitleVisibleListener()!=null&&null!=categoryData){
			getTitleVisibleListener().onTitleVisible(categoryData.isExpanded());
		}
		// With a nonzero type the pager moves to getInitPageTab, which is 0 here.
		if(getType()!=0){
			int num = getInitPageTab();
			if (num == 2 && tabLists.length < 3) {
				num = 2;
			}
            setCurrentPage(num, false);
		}
	}

	@Override
	public void onTabSelected(int index) {
		// Only with type 1 and a changed tab is a usage report sent off the UI thread, with the
		// tab as a 1-based number. The runnable reads currentTab when it runs, not when it is
		// queued.
		if (currentTab != index && getType() == 1) {
			currentTab = index;
			TaskExecutor2.execute(new Runnable() {
				@Override
				public void run() {
					int rc = new OnlineAnalysis(getActivity()).setParams("BK_NUM_BOX_TAB", currentTab+1).send();
					Logger.debug("BK_NUM_BOX_TAB"+"-----"+(currentTab+1)+"-----"+rc);
				}
			});
		}
		currentTab=index;
		super.onTabSelected(index);
	}

	@Override
	protected boolean isFrameEnabled() {
		Logger.debug("loadPageData()");
		if (getActivity() == null || getActivity().isFinishing()) {
		    return false;
		}
		try {
			// Any exception during the load makes the frame report false rather than propagate.
			return applyTabBarStyle();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void loadPage(int page) {
	}

}
