/*
 * Shows gift lists as up to five swipeable pages under one of two tab sets, picked by the tab type
 * given to the constructor. Type 1 takes its tabs from the gift manager's secondary items and type
 * 2 from its primary items, with two built-in tabs when that list is null or empty. onPageTouch
 * starts a fetch for a page into a fresh list, createPageView wraps that list in a list view and
 * adapter, and CacheListener writes each fetched result into the manager's cache and pushes it to
 * the adapter of the same page. Fields for positions 0 to 4 hold each page's list, view and
 * adapter, so positions past 4 get no page.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

public class GiftTabPage extends BaseFramePage implements TitleActionBar.OnNavigationListener {

	/**
	 * Titles for the two built-in tabs that init creates when the manager has no secondary items
	 * for tab type 1; index 0 is also used by the type 2 set.
	 */
	private static final int[] firstTabTitleIds = new int[]{
		R.string.right_acion_title_gift_type1_0,
		R.string.right_acion_title_gift_type1_1
	};
	
	/**
	 * Built-in titles for tab type 2; only the second string differs from the type 1 set.
	 */
	private static final int[] secondTabTitleIds = new int[]{
		R.string.right_acion_title_gift_type1_0,
		R.string.right_acion_title_gift_type2_1
	};

	/**
	 * Shared manager from getInstance; onPageTouch fetches lists through it, and it caches them
	 * per tab id for refresh and CacheListener to read back.
	 */
	private GiftManager gifts;
	
	/**
	 * Used only when the tab type is 1; after init it is never null or empty for that type, while
	 * secondTabs stays null.
	 */
	private List<TabInfo> firstTabs;
	private List<TabInfo> secondTabs;
	
	/**
	 * Icons recorded per position by getPageLayout and read by getPageIcon; each array is created
	 * on the first getPageLayout call with one slot per tab.
	 */
	private ImageView[] firstTabIcons;
	private ImageView[] secondTabIcons;
	
	/**
	 * Slots for page positions 0 to 4, used by whichever tab type is active; each createPageView
	 * call for a position replaces that position's view and adapter, so onStop, refresh and
	 * scrollToTop reach only the latest ones.
	 */
	private MarketListView listView0;
	private GiftListAdapter adapter0;
	
	private MarketListView listView1;
	private GiftListAdapter adapter1;
	
	private MarketListView listView2;
	private GiftListAdapter adapter2;
	
	private MarketListView listView3;
	private GiftListAdapter adapter3;
	
	private MarketListView listView4;
	private GiftListAdapter adapter4;
	
	/**
	 * Lists that onPageTouch hands to fetchGiftList and createPageView then hands to the adapters;
	 * an entry stays null until onPageTouch has run for its position.
	 */
	private List<GiftInfo> gifts0;
	private List<GiftInfo> gifts1;
	private List<GiftInfo> gifts2;
	private List<GiftInfo> gifts3;
	private List<GiftInfo> gifts4;
	
	private int startPage_ = 0;
	
	/**
	 * type selects the tab set, 1 or 2, that the methods below use; any other value leaves both
	 * tab lists null, so most methods return empty results, false or null.
	 */
	public GiftTabPage(MarketBaseActivity context, boolean hasHeader, int type, int startPage) {
		super(context, hasHeader, type);
		startPage_ = startPage;
	}
	
	@Override
	public int getPageCount() {
		// Counts the tab list for the active type; any other type gives 0 pages.
		int count = 0;
		
		switch (this.getTabType()) {
		case 1:
			count = firstTabs.size();
			break;
			
		case 2:
			count = secondTabs.size();
			break;
		}
		
		return count;
	}
	
	@Override
	public CharSequence getTabTitle(int index) {
		// index must be below getPageCount(), since List.get throws otherwise; other tab types
		// give an empty title.
		CharSequence title = "";
		
		switch (this.getTabType()) {
		case 1:
			title = firstTabs.get(index).getTitle();
			break;
			
		case 2:
			title = secondTabs.get(index).getTitle();
			break;
		}
		
		return title;
	}
	
	@Override
	protected void init() {
		// The manager is set first because the tab lists are read from it here and onPageTouch
		// later fetches through it.
		gifts = GiftManager.getInstance(this.getActivity());
		
		switch (this.getTabType()) {
		case 1:
			// Type 1 reads the manager's secondary items; a null or empty result is replaced by
			// two built-in tabs with ids 0 and 42.
			firstTabs = gifts.getSecondaryItems();
			
			if (firstTabs == null || firstTabs.size() == 0) {
				firstTabs = new ArrayList<TabInfo>();

				TabInfo tab0 = new TabInfo();
				tab0.setTitle(this.getActivity().getString(firstTabTitleIds[0]));
				tab0.setId(0);
				firstTabs.add(tab0);

				TabInfo tab1 = new TabInfo();
				tab1.setTitle(this.getActivity().getString(firstTabTitleIds[1]));
				tab1.setId(42);
				firstTabs.add(tab1);
			}
	
			break;
			
		case 2:
			// Type 2 reads the primary items instead, and its built-in tabs have ids 0 and 3.
			secondTabs = gifts.getPrimaryItems();
			
			if (secondTabs == null || secondTabs.size() == 0) {
				secondTabs = new ArrayList<TabInfo>();

				TabInfo tab0 = new TabInfo();
				tab0.setTitle(this.getActivity().getString(secondTabTitleIds[0]));
				tab0.setId(0);
				secondTabs.add(tab0);

				TabInfo tab1 = new TabInfo();
				tab1.setTitle(this.getActivity().getString(secondTabTitleIds[1]));
				tab1.setId(3);
				secondTabs.add(tab1);			
			}
	
			break;
		}
		
		// The base init runs last, after the tab list for the active type is in place.
		super.init();
	}
	
	@Override
	public void onNavigate() {
		if (this.getActivity() != null)
			this.getActivity().finish();
	}
	
	@Override
	public boolean onPageTouch(int position, View v) {
		// Holds the status returned by fetchGiftList; it stays 0 for a tab position past 4,
		// because no case runs.
		int code = 0;
		
		switch (this.getTabType()) {
		case 1:
			// A position beyond the tab list returns false without fetching.
			if (firstTabs != null && position < firstTabs.size()) {
				// Each case replaces that position's list with a new empty one and passes it, the
				// tab id, type 1 and the position to fetchGiftList; CacheListener gets the
				// position and tab id so the reply finds its cache entry and adapter. Example:
				// position 1 of the built-in type 1 tabs fetches tab id 42 into a new gifts1.
				int tabId = firstTabs.get(position).getId();
				
				switch (position) {
				case 0:
					gifts0 = new ArrayList<GiftInfo>();
					code = gifts.fetchGiftList(this.getActivity(), tabId, gifts0, new CacheListener(position, tabId), this.getPath(), 1, position);
					break;
					
				case 1:
					gifts1 = new ArrayList<GiftInfo>();
					code = gifts.fetchGiftList(this.getActivity(), tabId, gifts1, new CacheListener(position, tabId), this.getPath(), 1, position);
					break;
					
				case 2:
					gifts2 = new ArrayList<GiftInfo>();
					code = gifts.fetchGiftList(this.getActivity(), tabId, gifts2, new CacheListener(position, tabId), this.getPath(), 1, position);
					break;
					
				case 3:
					gifts3 = new ArrayList<GiftInfo>();
					code = gifts.fetchGiftList(this.getActivity(), tabId, gifts3, new CacheListener(position, tabId), this.getPath(), 1, position);
					break;
				
				case 4:
					gifts4 = new ArrayList<GiftInfo>();
					code = gifts.fetchGiftList(this.getActivity(), tabId, gifts4, new CacheListener(position, tabId), this.getPath(), 1, position);
					break;						
				}
				
			} else {
				return false;
			}
			break;
			
		case 2:
			if (secondTabs != null && position < secondTabs.size()) {
				// Same as type 1, except the tab comes from secondTabs and the type argument is 2.
				int tabId = secondTabs.get(position).getId();
				
				switch (position) {
				case 0:
					gifts0 = new ArrayList<GiftInfo>();
					code = gifts.fetchGiftList(this.getActivity(), tabId, gifts0, new CacheListener(position, tabId), this.getPath(), 2, position);
					break;
					
				case 1:
					gifts1 = new ArrayList<GiftInfo>();
					code = gifts.fetchGiftList(this.getActivity(), tabId, gifts1, new CacheListener(position, tabId), this.getPath(), 2, position);
					break;
					
				case 2:
					gifts2 = new ArrayList<GiftInfo>();
					code = gifts.fetchGiftList(this.getActivity(), tabId, gifts2, new CacheListener(position, tabId), this.getPath(), 2, position);
					break;
					
				case 3:
					gifts3 = new ArrayList<GiftInfo>();
					code = gifts.fetchGiftList(this.getActivity(), tabId, gifts3, new CacheListener(position, tabId), this.getPath(), 2, position);
					break;
				
				case 4:
					gifts4 = new ArrayList<GiftInfo>();
					code = gifts.fetchGiftList(this.getActivity(), tabId, gifts4, new CacheListener(position, tabId), this.getPath(), 2, position);
					break;						
				}
				
			} else {
				return false;
			}			
			break;
			
		default:
			return false;
		}
		
		// 200 counts as success; any other code counts as success unless isServerError reports it,
		// so code 0 from a position past 4 depends on isServerError(0).
		return (200 == code) ? true : (!ProtocolRequest.isServerError(code));
	}
	
	@Override
	public View createPageView(int position) {
		// Builds a new list view and adapter for the position, stores both in that position's
		// fields and returns the view; a position past the tab list or past 4 returns null. The
		// adapter receives whatever list onPageTouch created for the same position, or null if it
		// has not run.
		View view = null;
		
		switch (this.getTabType()) {
		case 1:
			if (firstTabs != null && position < firstTabs.size()) {
				int tabId = firstTabs.get(position).getId();

				switch (position) {
				case 0:
					listView0 = new MarketListView(this.getActivity());
					// Each adapter overrides two id hooks: getDefaultId returns one fixed id, and
					// getItemOffset maps item positions to ids; its position parameter is the item
					// position and shadows the page position.
					adapter0 = new GiftListAdapter(this.getActivity(), gifts0, listView0, this.getPath(), 1, position) {

						@Override
						public int getDefaultId(int type) {
							int id = 0x190001;
							return id;
						}

						@Override
						public int getItemOffset(int position, int type) {
							int offset = 0;
							switch (position) {
							case 1:
								offset = 0x190002;
								break;
								
							case 2:
								offset = 0x190003;
								break;
								
							case 3:
								offset = 0x190004;
								break;
								
							case 5:
								offset = 0x190005;
								break;
							}
							
							return offset;
						}
					};
					
					// Paging is switched on, the adapter attached and its category set to the tab
					// id before listeners are registered; onStop unregisters them and refresh
					// registers them again.
					adapter0.setPagingEnabled(true);				
					listView0.setAdapter(adapter0);
					adapter0.setCategoryId(tabId);
					adapter0.registerListeners();
					
					view = listView0;
					break;
					
				case 1:
					listView1 = new MarketListView(this.getActivity());
					// Page 1 uses the 0x1A prefix: default id 0x1A0001, and items 1, 2, 3 and 5
					// map to 0x1A0002 through 0x1A0005.
					adapter1 = new GiftListAdapter(this.getActivity(), gifts1, listView1, this.getPath(), 1, position) {

						@Override
						public int getDefaultId(int type) {
							int id = 0x1A0001;
							return id;
						}

						@Override
						public int getItemOffset(int position, int type) {
							int offset = 0;
							switch (position) {
							case 1:
								offset = 0x1A0002;
								break;
								
							case 2:
								offset = 0x1A0003;
								break;
								
							case 3:
								offset = 0x1A0004;
								break;
								
							case 5:
								offset = 0x1A0005;
								break;
							}
							
							return offset;
						}
					};			
					// This adapter gets its category before it is attached to the list view; the
					// other pages attach first, and all set both before registering listeners.
					adapter1.setPagingEnabled(true);
					adapter1.setCategoryId(tabId);
					listView1.setAdapter(adapter1);
					adapter1.registerListeners();					
					view = listView1;
					break;
					
				case 2:
					listView2 = new MarketListView(this.getActivity());
					// Page 2 follows the same scheme with the 0x1B prefix.
					adapter2 = new GiftListAdapter(this.getActivity(), gifts2, listView2, this.getPath(), 1, position) {

						@Override
						public int getDefaultId(int type) {
							int id = 0x1B0001;
							return id;
						}

						@Override
						public int getItemOffset(int position, int type) {
							int offset = 0;
							switch (position) {
							case 1:
								offset = 0x1B0002;
								break;
								
							case 2:
								offset = 0x1B0003;
								break;
								
							case 3:
								offset = 0x1B0004;
								break;
								
							case 5:
								offset = 0x1B0005;
								break;
							}
							
							return offset;
						}
					};					
					adapter2.setPagingEnabled(true);
					listView2.setAdapter(adapter2);
					adapter2.setCategoryId(tabId);
					adapter2.registerListeners();					
					view = listView2;
					break;
					
				case 3:
					listView3 = new MarketListView(this.getActivity());
					// Page 3 uses the 0x1D prefix, matching getPageId(3).
					adapter3 = new GiftListAdapter(this.getActivity(), gifts3, listView3, this.getPath(), 1, position) {

						@Override
						public int getDefaultId(int type) {
							int id = 0x1D0001;
							return id;
						}

						@Override
						public int getItemOffset(int position, int type) {
							int offset = 0;
							switch (position) {
							case 1:
								offset = 0x1D0002;
								break;
								
							case 2:
								offset = 0x1D0003;
								break;
								
							case 3:
								offset = 0x1D0004;
								break;
								
							case 5:
								offset = 0x1D0005;
								break;
							}
							
							return offset;
						}
					};					
					adapter3.setPagingEnabled(true);
					listView3.setAdapter(adapter3);
					adapter3.setCategoryId(tabId);
					adapter3.registerListeners();					
					view = listView3;
					break;
					
				case 4:
					listView4 = new MarketListView(this.getActivity());
					// Page 4 uses the 0x1E prefix.
					adapter4 = new GiftListAdapter(this.getActivity(), gifts4, listView4, this.getPath(), 1, position) {

						@Override
						public int getDefaultId(int type) {
							int id = 0x1E0001;
							return id;
						}

						@Override
						public int getItemOffset(int position, int type) {
							int offset = 0;
							switch (position) {
							case 1:
								offset = 0x1E0002;
								break;
								
							case 2:
								offset = 0x1E0003;
								break;
								
							case 3:
								offset = 0x1E0004;
								break;
								
							case 5:
								offset = 0x1E0005;
								break;
							}
							
							return offset;
						}
					};					
					adapter4.setPagingEnabled(true);
					listView4.setAdapter(adapter4);
					adapter4.setCategoryId(tabId);
					adapter4.registerListeners();					
					view = listView4;
					break;
				}
			}
			break;
			
		case 2:
			if (secondTabs != null && position < secondTabs.size()) {
				int tabId = secondTabs.get(position).getId();
				
				switch (position) {
				case 0:
					listView0 = new MarketListView(this.getActivity());
					// Type 2 builds the same views and adapters with the same ids per position;
					// only the tab source and the type argument 2 differ.
					adapter0 = new GiftListAdapter(this.getActivity(), gifts0, listView0, this.getPath(), 2, position) {

						@Override
						public int getDefaultId(int type) {
							int id = 0x190001;
							return id;
						}

						@Override
						public int getItemOffset(int position, int type) {
							int offset = 0;
							switch (position) {
							case 1:
								offset = 0x190002;
								break;
								
							case 2:
								offset = 0x190003;
								break;
								
							case 3:
								offset = 0x190004;
								break;
								
							case 5:
								offset = 0x190005;
								break;
							}
							
							return offset;
						}
					};					
					adapter0.setPagingEnabled(true);				
					listView0.setAdapter(adapter0);
					adapter0.setCategoryId(tabId);
					adapter0.registerListeners();
					
					view = listView0;		
					break;
					
				case 1:
					listView1 = new MarketListView(this.getActivity());
					adapter1 = new GiftListAdapter(this.getActivity(), gifts1, listView1, this.getPath(), 2, position) {

						@Override
						public int getDefaultId(int type) {
							int id = 0x1A0001;
							return id;
						}

						@Override
						public int getItemOffset(int position, int type) {
							int offset = 0;
							switch (position) {
							case 1:
								offset = 0x1A0002;
								break;
								
							case 2:
								offset = 0x1A0003;
								break;
								
							case 3:
								offset = 0x1A0004;
								break;
								
							case 5:
								offset = 0x1A0005;
								break;
							}
							
							return offset;
						}
					};					
					adapter1.setPagingEnabled(true);
					adapter1.setCategoryId(tabId);
					listView1.setAdapter(adapter1);
					adapter1.registerListeners();					
					view = listView1;
					break;
					
				case 2:
					listView2 = new MarketListView(this.getActivity());
					adapter2 = new GiftListAdapter(this.getActivity(), gifts2, listView2, this.getPath(), 2, position) {

						@Override
						public int getDefaultId(int type) {
							int id = 0x1B0001;
							return id;
						}

						@Override
						public int getItemOffset(int position, int type) {
							int offset = 0;
							switch (position) {
							case 1:
								offset = 0x1B0002;
								break;
								
							case 2:
								offset = 0x1B0003;
								break;
								
							case 3:
								offset = 0x1B0004;
								break;
								
							case 5:
								offset = 0x1B0005;
								break;
							}
							
							return offset;
						}
					};					
					adapter2.setPagingEnabled(true);
					listView2.setAdapter(adapter2);
					adapter2.setCategoryId(tabId);
					adapter2.registerListeners();					
					view = listView2;
					break;
					
				case 3:
					listView3 = new MarketListView(this.getActivity());
					adapter3 = new GiftListAdapter(this.getActivity(), gifts3, listView3, this.getPath(), 2, position) {

						@Override
						public int getDefaultId(int type) {
							int id = 0x1D0001;
							return id;
						}

						@Override
						public int getItemOffset(int position, int type) {
							int offset = 0;
							switch (position) {
							case 1:
								offset = 0x1D0002;
								break;
								
							case 2:
								offset = 0x1D0003;
								break;
								
							case 3:
								offset = 0x1D0004;
								break;
								
							case 5:
								offset = 0x1D0005;
								break;
							}
							
							return offset;
						}
					};					
					adapter3.setPagingEnabled(true);
					listView3.setAdapter(adapter3);
					adapter3.setCategoryId(tabId);
					adapter3.registerListeners();					
					view = listView3;
					break;
					
				case 4:
					listView4 = new MarketListView(this.getActivity());
					adapter4 = new GiftListAdapter(this.getActivity(), gifts4, listView4, this.getPath(), 2, position) {

						@Override
						public int getDefaultId(int type) {
							int id = 0x1E0001;
							return id;
						}

						@Override
						public int getItemOffset(int position, int type) {
							int offset = 0;
							switch (position) {
							case 1:
								offset = 0x1E0002;
								break;
								
							case 2:
								offset = 0x1E0003;
								break;
								
							case 3:
								offset = 0x1E0004;
								break;
								
							case 5:
								offset = 0x1E0005;
								break;
							}
							
							return offset;
						}
					};					
					adapter4.setPagingEnabled(true);
					listView4.setAdapter(adapter4);
					adapter4.setCategoryId(tabId);
					adapter4.registerListeners();					
					view = listView4;
					break;
				}
			}
			break;
		}
		
		return view;
	}
	
	/**
	 * Does nothing; gift lists are requested in onPageTouch instead.
	 */
	@Override
	public void loadPage(int position) {
		
	}

	@Override
	public boolean canPreloadPage(int position) {
		// Preloading is allowed only when the position's list already holds at least one gift; a
		// null list, an empty list, or a position past 4 or past the tab list gives false.
		boolean canPreload = false;
		
		switch (this.getTabType()) {
		case 1:
			if (firstTabs != null && position < firstTabs.size()) {
				switch (position) {
				case 0:
					canPreload = (gifts0 != null && gifts0.size() > 0) ? true : false;
					break;
					
				case 1:
					canPreload = (gifts1 != null && gifts1.size() > 0) ? true : false;
					break;
					
				case 2:
					canPreload = (gifts2 != null && gifts2.size() > 0) ? true : false;
					break;
					
				case 3:
					canPreload = (gifts3 != null && gifts3.size() > 0) ? true : false;
					break;
					
				case 4:
					canPreload = (gifts4 != null && gifts4.size() > 0) ? true : false;
					break;
				}
			}
			break;
		
		case 2:
			if (secondTabs != null && position < secondTabs.size()) {
				switch (position) {
				case 0:
					canPreload = (gifts0 != null && gifts0.size() > 0) ? true : false;
					break;
					
				case 1:
					canPreload = (gifts1 != null && gifts1.size() > 0) ? true : false;
					break;
					
				case 2:
					canPreload = (gifts2 != null && gifts2.size() > 0) ? true : false;
					break;
					
				case 3:
					canPreload = (gifts3 != null && gifts3.size() > 0) ? true : false;
					break;
					
				case 4:
					canPreload = (gifts4 != null && gifts4.size() > 0) ? true : false;
					break;
				}
			}
			break;
		}
		
		return canPreload;
	}

	@Override
	public View getPageLayout(int position) {
		// Both tab views in the base layout get the same label and arrow icon with their red dots
		// hidden; the icon kept for getPageIcon comes from the second view when the activity has
		// extra enabled, else from the first.
		RelativeLayout layout = (RelativeLayout)super.getPageLayout(position);
		
		View tab0 = layout.findViewById(R.id.gift_type_0);
		TextView label0 = (TextView)tab0.findViewById(R.id.gift_lable);
		ImageView icon0 = (ImageView) tab0.findViewById(R.id.arrow_icon);
		icon0.setImageResource(R.drawable.right_acion_title_extra1);
		label0.setText(this.getActivity().getString(R.string.right_acion_title_gift_0));
		View red_dot00 = tab0.findViewById(R.id.red_dot);
		red_dot00.setVisibility(View.GONE);
		
		View tab1 = layout.findViewById(R.id.gift_type_1);
		TextView label1 = (TextView)tab1.findViewById(R.id.gift_lable);
		ImageView icon11 = (ImageView) tab1.findViewById(R.id.arrow_icon);
		TextView red_dot11 = (TextView) tab1.findViewById(R.id.red_dot);
		label1.setText(R.string.right_acion_title_gift_0);
		icon11.setImageResource(R.drawable.right_acion_title_extra1);
		red_dot11.setVisibility(View.GONE);
		
		switch (this.getTabType()) {
		case 1:
			// The array is created once, sized to the tab count, so position must be below that
			// count or the store throws.
			if (null == firstTabIcons) {
				int size = firstTabs.size();
				firstTabIcons = new ImageView[size];
			}
			
			if(this.getActivity().isExtraEnabled()){
				firstTabIcons[position] = icon11;
			}else{
				firstTabIcons[position] = icon0;
			}
			
			break;
			
		case 2:
			if (null == secondTabIcons) {
				int size = secondTabs.size();
				secondTabIcons = new ImageView[size];
			}
			
			if(this.getActivity().isExtraEnabled()){
				secondTabIcons[position] = icon11;
			}else{
				secondTabIcons[position] = icon0;
			}
			break;
		}
		
		return layout;
	}

	@Override
	public ImageView getPageIcon(int position) {
		// Returns the icon that getPageLayout stored for the position, so that call must come
		// first, as the array is created there; other tab types fall back to the base page icon.
		ImageView pageIcon = null;
		
		switch (this.getTabType()) {
		case 1:
			pageIcon = firstTabIcons[position];
			break;
			
		case 2:
			pageIcon = secondTabIcons[position];
			break;
			
		default:
			pageIcon = super.getPageIcon(position);
			break;
		}
		
		return pageIcon;
	}

	@Override
	public void onResume2() {
		super.onResume2();
	}

	@Override
	public void refresh() {
		// The base refresh runs first; then every adapter created so far re-registers its
		// listeners, reloads its page's gifts from the manager's cache by tab id, and the activity
		// is told it changed.
		super.refresh();
		
		// Page n reads entry n of the tab list for the current tab type, so that list needs at least
		// as many entries as there are adapters created.
		if ((this.getTabType() == 1 ? firstTabs : secondTabs) != null) {	
			if (null != adapter0) {
				adapter0.registerListeners();
				List<GiftInfo> gifts = null;
				
				switch(this.getTabType()) {
				case 1:
					gifts = this.gifts.getType1Gifts(firstTabs.get(0).getId());
					break;
					
				case 2:
					gifts = this.gifts.getType2Gifts(secondTabs.get(0).getId());
					break;
				}
				
				// An empty or missing cache entry keeps the rows the adapter already shows; the
				// activity is notified either way.
				if (gifts != null && gifts.size() > 0) {
					adapter0.updateGifts(gifts);
				}
				
				this.getActivity().notifyAdapterChanged(adapter0);
			}
			
			if (null != adapter1) {
				adapter1.registerListeners();
				List<GiftInfo> gifts = null;
				
				switch(this.getTabType()) {
				case 1:
					gifts = this.gifts.getType1Gifts(firstTabs.get(1).getId());
					break;
					
				case 2:
					gifts = this.gifts.getType2Gifts(secondTabs.get(1).getId());
					break;
				}
				
				if (gifts != null && gifts.size() > 0) {
					adapter1.updateGifts(gifts);
				}
				
				this.getActivity().notifyAdapterChanged(adapter1);
			}
			
			if (null != adapter2) {
				adapter2.registerListeners();
				List<GiftInfo> gifts = null;
				
				switch(this.getTabType()) {
				case 1:
					gifts = this.gifts.getType1Gifts(firstTabs.get(2).getId());
					break;
					
				case 2:
					gifts = this.gifts.getType2Gifts(secondTabs.get(2).getId());
					break;
				}
				
				if (gifts != null && gifts.size() > 0) {
					adapter2.updateGifts(gifts);
				}
				
				this.getActivity().notifyAdapterChanged(adapter2);
			}
			
			if (null != adapter3) {
				adapter3.registerListeners();
				List<GiftInfo> gifts = null;
				
				switch(this.getTabType()) {
				case 1:
					gifts = this.gifts.getType1Gifts(firstTabs.get(3).getId());
					break;
					
				case 2:
					gifts = this.gifts.getType2Gifts(secondTabs.get(3).getId());
					break;
				}
				
				if (gifts != null && gifts.size() > 0) {
					adapter3.updateGifts(gifts);
				}
				
				this.getActivity().notifyAdapterChanged(adapter3);
			}
			
			if (null != adapter4) {
				adapter4.registerListeners();
				List<GiftInfo> gifts = null;
				
				switch(this.getTabType()) {
				case 1:
					gifts = this.gifts.getType1Gifts(firstTabs.get(4).getId());
					break;
					
				case 2:
					gifts = this.gifts.getType2Gifts(secondTabs.get(4).getId());
					break;
				}
				
				if (gifts != null && gifts.size() > 0) {
					adapter4.updateGifts(gifts);
				}
				
				this.getActivity().notifyAdapterChanged(adapter4);
			}
		}
	}
	
	@Override
	public void onStop() {
		// After the base stop, every adapter created so far unregisters its listeners; refresh
		// registers them again.
		super.onStop();
		
		if (null != adapter0) {
			adapter0.unregisterListeners();
		}
		
		if (null != adapter1) {
			adapter1.unregisterListeners();
		}
		
		if (null != adapter2) {
			adapter2.unregisterListeners();
		}
		
		if (null != adapter3) {
			adapter3.unregisterListeners();
		}
		
		if (null != adapter4) {
			adapter4.unregisterListeners();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Dialogs registered with the activity are dismissed on every key release, before the base
		// handling decides the result.
		this.getActivity().dismissRegisteredDialogs();
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void scrollToTop(int position) {
		// Moves the page's list back to its first row; positions outside 0 to 4 and pages not yet
		// created are ignored.
		switch (position) {
		case 0:
			if (null != listView0) {
				listView0.setSelection(0);
			}
			break;
			
		case 1:
			if (null != listView1) {
				listView1.setSelection(0);
			}
			break;
			
		case 2:
			if (null != listView2) {
				listView2.setSelection(0);
			}
			break;
			
		case 3:
			if (null != listView3) {
				listView3.setSelection(0);
			}
			break;
			
		case 4:
			if (null != listView4) {
				listView4.setSelection(0);
			}
			break;				
		}
	}
	
	@Override
	public int mapPageId(int position, int type) {
		// Every position and type maps to the same value, 0x10.
		return 0x10;
	}

	@Override
	public long getItemId2(int position) {
		// Item ids are getRootUiNode() plus position + 1: position 0 gives 0x180001 and position 4
		// gives 0x180005; any other position gives 0.
		long eid = 0;
		
		switch (position) {
		case 0:
			eid = 0x180001L;
			break;
			
		case 1:
			eid = 0x180002L;
			break;
			
		case 2:
			eid = 0x180003L;
			break;
			
		case 3:
			eid = 0x180004L;
			break;
			
		case 4:
			eid = 0x180005L;
			break;
		}

		return eid;
	}

	@Override
	public long getPageId(int position) {
		// Each page id shares its upper part with its adapter's ids, e.g. position 1 gives
		// 0x1a0000 and that adapter's default id is 0x1A0001. The values skip 0x1c0000, so
		// position 3 gives 0x1d0000; positions outside 0 to 4 give 0.
		long pid = 0;
		
		switch (position) {
		case 0:
			pid = 0x190000L;
			break;
			
		case 1:
			pid = 0x1a0000L;
			break;
			
		case 2:
			pid = 0x1b0000L;
			break;
			
		case 3:
			pid = 0x1d0000L;
			break;
			
		case 4:
			pid = 0x1e0000L;
			break;
		}
		
		return pid;
	}

	@Override
	public long getRootUiNode() {
		// Base value for the item ids in getItemId2.
		return 0x180000;
	}
	
	// Stores a refreshed gift list in the cache and hands it to the adapter of the matching page.
	public class CacheListener implements ProtocolRequest.ProtocolCallback {

		/**
		 * Tab id used as the cache key, and the page position whose adapter receives the result.
		 */
		private int categoryId;
		private int pageIndex;
		
		/**
		 * Takes the page position first and the tab id second, matching the calls in onPageTouch.
		 */
		public CacheListener(int pageIndex, int categoryId) {
			this.categoryId = categoryId;
			this.pageIndex = pageIndex;
		}

		@Override
		public void onPrepare() {
				
		}

		@Override
		public void onResult(int statusCode, Object... values) {
			Logger.debug( "[onCacheRefreshed] with GiftList");
			
			// The status code is not checked; a null or empty values array returns before anything
			// is cached.
			if (values == null) return;
			if (values.length < 1) return;
			
			// values[0] is taken as the fetched list and stored in the manager's cache map for the
			// active tab type, keyed by tab id, on the thread that delivers the result.
			List<GiftInfo> gifts = (List<GiftInfo>)values[0];
			
			// getTabType() is the enclosing page's, read when the result arrives.
			switch (getTabType()) {
	    	case 1:
	    		GiftTabPage.this.gifts.getType1GiftMap().put(categoryId, gifts);
	    		
	    		// The adapter update is posted through the activity's post2 and reads the cache
	    		// again when it runs, so it uses whatever the map then holds for the tab id;
	    		// nothing changes if the page's adapter does not exist yet or the entry is null.
	    		getActivity().post2(new Runnable() {

					@Override
					public void run() {
						List<GiftInfo> items = GiftTabPage.this.gifts.getType1Gifts(categoryId);
						
						switch(pageIndex) {
						case 0:
							if (null != adapter0 && null != items) {
								adapter0.updateGifts(items);
							}
							break;
							
						case 1:
							if (null != adapter1 && null != items) {
								adapter1.updateGifts(items);
							}
							break;
							
						case 2:
							if (null != adapter2 && null != items) {
								adapter2.updateGifts(items);
							}
							break;
							
						case 3:
							if (null != adapter3 && null != items) {
								adapter3.updateGifts(items);
							}
							break;
							
						case 4:
							if (null != adapter4 && null != items) {
								adapter4.updateGifts(items);
							}
							break;		
						}
					}
	    		});
	    		break;
	    		
	    	case 2:
	    		// Type 2 does the same through the type 2 cache map.
	    		GiftTabPage.this.gifts.getType2GiftMap().put(categoryId, gifts);
	    		getActivity().post2(new Runnable() {

					@Override
					public void run() {
						List<GiftInfo> items = GiftTabPage.this.gifts.getType2Gifts(categoryId);
						
						switch(pageIndex) {
						case 0:
							if (null != adapter0 && null != items) {
								adapter0.updateGifts(items);
							}
							break;
							
						case 1:
							if (null != adapter1 && null != items) {
								adapter1.updateGifts(items);
							}
							break;
							
						case 2:
							if (null != adapter2 && null != items) {
								adapter2.updateGifts(items);
							}
							break;
							
						case 3:
							if (null != adapter3 && null != items) {
								adapter3.updateGifts(items);
							}
							break;
							
						case 4:
							if (null != adapter4 && null != items) {
								adapter4.updateGifts(items);
							}
							break;		
						}
					}
	    		});	    		
	    		break;
			}
		}
	}
}
