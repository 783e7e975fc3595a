/*
 * Builds one list-page section: an optional top divider, a title bar with a right-aligned link
 * label, a body of up to three app cards with one-pixel dividers between them, and a bottom
 * divider. Data arrives through the constructor, setData/bindData or refresh, and each of these
 * sets the title and calls bindApps. bindApps reuses or creates the three card fields, fills each
 * through fillCard and records it in mItemList. The show, status, GIF and data-change callbacks
 * then walk mItemList. Title-bar clicks open a launch target or a scene list, card clicks open
 * details, and item button clicks go through handleItemAction, which turns download and install
 * state into an action code for performAction.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SceneListActivity;

import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

public class AppSectionView extends AsyncIconHolder implements AppItemHolder.ClickListener, View.OnClickListener, PageRootView {
	
	private DownloadManager mManager;
	
	protected LinearLayout mRootLayout;
	
	/**
	 * Vertical container for the cards and the one-pixel dividers between them; bindApps adds card
	 * roots here and detaches unused ones.
	 */
	protected LinearLayout mList;	
	
	/**
	 * 8dp divider above the title bar; setDividerVisible sets its visibility from mShowDivider.
	 */
	private View mTopDivider;
	/**
	 * Scratch layout params, reassigned before each addView in initViews and addDivider.
	 */
	private LinearLayout.LayoutParams mLayoutParams;
	private RelativeLayout mTitleBar;
	/**
	 * Marker drawable for paid apps, loaded on first use in fillCard and cached with bounds set to
	 * its intrinsic size so it can be drawn beside text.
	 */
	private Drawable defaultIcon;
	private TextView mTitle;
	private TextView mTopSubject;
	
	/**
	 * Host list whose measured width at construction becomes mItemWidth, the fixed root width used
	 * by updateLayoutSize.
	 */
	private AbsListView mParentView;	
	/**
	 * Three reusable card slots for the first three entries of the app list; entries past the
	 * third are not shown.
	 */
	private AppDownloadItem card1;	
	private AppDownloadItem card2;	
	private AppDownloadItem card3;
	private int mItemWidth = 0;
	
	/**
	 * Cards bound in the last bindApps pass, in order; onShow, updateStatus, updatePackageStatus,
	 * onDataChanged and resumeGif iterate it.
	 */
	private List<AppDownloadItem> mItemList = new ArrayList<AppDownloadItem>();
	/**
	 * True between beginUpdate and endUpdate; the root layout's requestLayout override reads it.
	 */
	private boolean mIsUpdating = false;
	/**
	 * Whether the top divider is shown; updateLayoutSize also adds 8dp to the height when it is
	 * set.
	 */
	private boolean mShowDivider = false;
	
	@Override
	public void setData(Object data) {
		// The cast requires an AppListInfo; any other type throws ClassCastException.
		bindData((AppListInfo)data);
	}	
	
	/**
	 * Order matters: mItemWidth and mShowDivider are set before initViews, which calls
	 * setDividerVisible. initViews must also run before setTitle and bindApps, which use the views
	 * it creates.
	 */
	public AppSectionView(MarketBaseActivity context, AbsListView parentView, ListItemController provider, AppListInfo data, ViewGroup.LayoutParams params, boolean flag, boolean startDivider) {
		super(context, data, provider, flag);
		mManager = DownloadManager.getInstance(context);
		// A null provider is allowed; otherwise it is asked to show progress.
		if(provider != null) {
			provider.setProgressVisible(true);
		}
		mParentView = parentView;
		if(mParentView != null) {
			// The result is 0 if the parent has not been measured yet; a null parent also leaves
			// mItemWidth at 0, and updateLayoutSize then returns early.
			mItemWidth = mParentView.getMeasuredWidth();
		} 
		mShowDivider = startDivider;
		initViews(context);
		if(data != null) {
			setTitle(data.getTitle27());
			bindApps(data.getAppList());
		}
	}
	
	/**
	 * Convenience constructor that supplies wrap-content list layout params.
	 */
	public AppSectionView(MarketBaseActivity context, AbsListView parentView, ListItemController provider, AppListInfo data,  boolean gifOn, boolean startDivider) {
		this(context, parentView, provider, data, new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), gifOn, startDivider);		
	}
	
	public void initViews(MarketBaseActivity context) {
		// Root container; its requestLayout override checks mChangeInBlock and mIsUpdating before
		// passing the call on.
		mRootLayout = new LinearLayout(context) {
			private boolean mChangeInBlock = false;

			@Override
		    public void requestLayout() {
				if(!mChangeInBlock || !mIsUpdating) {
					super.requestLayout();
				} 				
		    }
		    
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);				
			}	
		};
		mRootLayout.setOrientation(LinearLayout.VERTICAL);					
		
		// The top divider is created first so that setDividerVisible, which does nothing while
		// mTopDivider is null, can apply mShowDivider straight away.
		mTopDivider = new View(mContext);
		mTopDivider.setBackgroundDrawable(mContext.getDrawableRes(2131231199));	
		mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.dpToPx(8));
		mRootLayout.addView(mTopDivider, mLayoutParams);				
		setDividerVisible(mShowDivider);
		
		// Title-bar clicks reach onClick, which recognises the bar by its holder_title id.
		mTitleBar = new RelativeLayout(context);
		mTitleBar.setId(R.id.holder_title);
		mTitleBar.setBackgroundDrawable(getActivity6().getThemeDrawable(2131230905));
		mTitleBar.setOnClickListener(this);
		
		// onClick matches this label by its top_subject_tv id.
		mTopSubject = new TextView(getActivity6());
		mTopSubject.setId(R.id.top_subject_tv);
		mTopSubject.setSingleLine();
		mTopSubject.setEllipsize(TextUtils.TruncateAt.END);
		mTopSubject.setText("更多");
		mTopSubject.setOnClickListener(this);
		mTopSubject.setTextColor(getActivity6().getThemeColor(2131099861));
		mTopSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getDimenPixelSize(2131165648));
		mTopSubject.setPadding(getActivity6().getDimenPixelSize(2131165337), mContext.dpToPx(10), getActivity6().getDimenPixelSize(2131165337), 0);
		
		RelativeLayout.LayoutParams subjectParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		subjectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		subjectParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mTitleBar.addView(mTopSubject, subjectParams);
		
		mTitle = new TextView(context);
		mTitle.setId(R.id.holder_indicator);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getDimenPixelSize(2131166028));
		mTitle.setTextColor(context.getThemeColor(2131099859)); 
		mTitle.setLines(1);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		// Finished data shows the link label and widens the title's right padding to 56dp, so the
		// title ellipsizes before it reaches the label. Otherwise padding is 12dp on both sides
		// and neither view is clickable. bindData repeats this choice when the data changes.
		if(getData3() != null && ((AppListInfo)getData3()).isFinished()) {
			mTitle.setPadding(getActivity6().dpToPx(12), mContext.dpToPx(10), getActivity6().dpToPx(56), 0);
			mTopSubject.setVisibility(View.VISIBLE);
			mTitleBar.setClickable(true);
			mTopSubject.setClickable(true);
		} else {
			mTitle.setPadding(getActivity6().dpToPx(12), mContext.dpToPx(10), getActivity6().dpToPx(12), 0);
			mTopSubject.setVisibility(View.GONE);
			mTitleBar.setClickable(false);
			mTopSubject.setClickable(false);
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mTitleBar.addView(mTitle, params);
		
		// The title bar height is fixed at getHeaderHeight, 50dp.
		mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeaderHeight());
		mRootLayout.addView(mTitleBar, mLayoutParams);
		
		mList = new LinearLayout(mContext);
		mList.setOrientation(LinearLayout.VERTICAL);
		mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootLayout.addView(mList, mLayoutParams);
		
		// This bottom divider closes the section and, unlike the top one, is never hidden.
		View bottomDivider = new View(mContext);
		bottomDivider.setId(R.id.top_divider);
		bottomDivider.setBackgroundDrawable(mContext.getDrawableRes(2131231199));	
		mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.dpToPx(8));
		mRootLayout.addView(bottomDivider, mLayoutParams);
	}

	/**
	 * Fixes the root to mItemWidth by a computed height. Example with card size 80px and dpToPx
	 * doubling: 80*3 + 16 + 100 + 2 = 358px, or 374px when the top divider adds 16. The new params
	 * are LinearLayout params if the root already has that type, and list params otherwise.
	 */
	public void updateLayoutSize() {
		if(getRootView() == null || mParentView == null) {
			return;
		}
		
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;		
		if(getData3() != null && ((AppListInfo)getData3()).getAppList() != null && ((AppListInfo)getData3()).getAppList().size() >= 0) {
			height = getCardWidth() * 3  + mContext.dpToPx(8) + getHeaderHeight() + 2;
		}
		
		if(mShowDivider) {
			height += mContext.dpToPx(8);
		}		
		
		if(getRootView().getLayoutParams() instanceof LinearLayout.LayoutParams) {
			getRootView().setLayoutParams(new LinearLayout.LayoutParams(mItemWidth, height));
		} else {
			getRootView().setLayoutParams(new AbsListView.LayoutParams(mItemWidth, height));
		}
	}
	
	/**
	 * beginUpdate and endUpdate only set and clear one flag and do not count calls, so any
	 * endUpdate clears it.
	 */
	public void beginUpdate() {
		mIsUpdating = true;
	}
	
	public void endUpdate() {
		mIsUpdating = false;
	}
	
	/**
	 * Ignored until initViews has created the top divider, and in that case mShowDivider is left
	 * unchanged too.
	 */
	public void setDividerVisible(boolean isVisible) {
		if(mTopDivider != null) {
			mShowDivider = isVisible;
			int visibility = (isVisible)?View.VISIBLE:View.GONE;
			mTopDivider.setVisibility(visibility);
		}
	}
	
	public int getCardWidth() {
		// Themed dimension counted three times in updateLayoutSize's height sum.
		return getActivity6().getThemeDimenPixelSize(2131165736);
	}
	
	public int getHeaderHeight() {
		return mContext.dpToPx(50);
	}
	
	public void bindData(AppListInfo data) {
		// Stores the data in the base class first so the getData3 checks below see the new value.
		// Then the title-bar state from initViews is reapplied and the title and cards are
		// rebound.
		super.setData(data);
		if(getData3() != null && ((AppListInfo)getData3()).isFinished()) {
			mTitle.setPadding(getActivity6().dpToPx(12), mContext.dpToPx(10), getActivity6().dpToPx(56), 0);
			mTopSubject.setVisibility(View.VISIBLE);
			mTitleBar.setClickable(true);
			mTopSubject.setClickable(true);
		} else {
			mTitle.setPadding(getActivity6().dpToPx(12), mContext.dpToPx(10), getActivity6().dpToPx(12), 0);
			mTopSubject.setVisibility(View.GONE);
			mTitleBar.setClickable(false);
			mTopSubject.setClickable(false);
		}
		// With null data the title text and cards stay as they were.
		if(data != null) {
			setTitle(data.getTitle27());
			bindApps(data.getAppList());
		}
	}
	
	@Override
	public void onShow() {
		// Forwards the show event to each bound card and logs an IndexOutOfBoundsException instead
		// of throwing it.
		try{
	        List<AppDownloadItem> list = mItemList;
	        for(int i = 0; i < list.size(); i++){
	            AppDownloadItem item = list.get(i);
	            item.onShow();
	        }
        }catch (IndexOutOfBoundsException e){
        	Logger.error(e);
        }
    }
	
	public void setTitle(String title) {
		// A null or empty title is ignored and the previous text is kept.
		if(mTitle != null && !StringUtils.isEmpty(title)) {
			beginUpdate();
			mTitle.setText(title);
			endUpdate();			
		}
	}
	
	public void refresh() {
		// Rebinds from the stored data without replacing it; does nothing when no data is stored.
		if(getData3() != null) {
			setTitle(((AppListInfo)getData3()).getTitle27());
			bindApps(((AppListInfo)getData3()).getAppList());
		}
	}
	
	/**
	 * Picks the card type in bindApps: true builds TextLabelItem cards and false builds
	 * AppDownloadItem cards. Subclasses can override this together with shouldAddDivider.
	 */
	public boolean getKey() {
		return false;
	}
	
	/*绑定数据*/
	public void bindApps(List<AppInfo> items) {
		// Binds the first three entries of items to card1 to card3. A card of the matching kind is
		// reused through refresh; otherwise a new one is created, and a divider is added before a
		// newly created second or third card. A null list is treated as empty.
		beginUpdate();
		// Cleared first so that mItemList holds only the cards bound in this pass; bindCard
		// appends each one.
		mItemList.clear();
		if(items == null) {
			items = new ArrayList<AppInfo>();
		}
		if(getKey()) {
			try{
				if(items.size() > 0) {
					AppInfo info = items.get(0);
					// A card1 of the other kind is replaced rather than refreshed.
					if(card1 != null && card1 instanceof TextLabelItem) {
						card1.refresh(info);
					} else {
						card1 = new TextLabelItem(getActivity6(), parent, info, gifPending);
					}
					bindCard(card1, info);
				}
				if(items.size() > 1) {
					AppInfo info = items.get(1);
					if(card2 != null && card1 instanceof TextLabelItem) {
						card2.refresh(info);
					} else {
						// Only a newly created card gets a divider; a refreshed card keeps the one
						// added when it was created.
						if(shouldAddDivider()) {
							addDivider();
						}	
						card2 = new TextLabelItem(getActivity6(), parent, info, gifPending);
					}
					bindCard(card2, info);
				}		
				if(items.size() > 2) {
					AppInfo info = items.get(2);
					if(card3 != null && card1 instanceof TextLabelItem) {
						card3.refresh(info);
					} else {
						if(shouldAddDivider()) {
							addDivider();
						}	
						card3 = new TextLabelItem(getActivity6(), parent, info, gifPending);
					}
					bindCard(card3, info);
				}	
				// Detaches trailing cards that got no entry this time, so a one-app list shows
				// only card1. The card objects are kept for reuse.
				if(mItemList.size() < 3 && card3 != null) {
					mList.removeView(card3.getRootView());
				}
				if(mItemList.size() < 2 && card2 != null) {
					mList.removeView(card2.getRootView());
				}
			}catch (IndexOutOfBoundsException e){
	        	Logger.error(e);
	        }
		} else {
			try{
				if(items.size() > 0) {
					AppInfo info = items.get(0);
					// Reuse requires card1 not to be a TextLabelItem; otherwise a new
					// AppDownloadItem is created.
					if(card1 != null && !(card1 instanceof TextLabelItem)) {
						card1.refresh(info);
					} else {
						card1 = new AppDownloadItem(getActivity6(), parent, info, gifPending);
					}
					bindCard(card1, info);
				}
				if(items.size() > 1) {
					AppInfo info = items.get(1);
					if(card2 != null && !(card1 instanceof TextLabelItem)) {
						card2.refresh(info);
					} else {
						addDivider();
						card2 = new AppDownloadItem(getActivity6(), parent, info, gifPending);
					}
					bindCard(card2, info);
				}		
				if(items.size() > 2) {
					AppInfo info = items.get(2);
					if(card3 != null && !(card1 instanceof TextLabelItem)) {
						card3.refresh(info);
					} else {
						addDivider();
						card3 = new AppDownloadItem(getActivity6(), parent, info, gifPending);
					}
					bindCard(card3, info);
				}	
				if(mItemList.size() < 3 && card3 != null) {
					mList.removeView(card3.getRootView());
				}
				if(mItemList.size() < 2 && card2 != null) {
					mList.removeView(card2.getRootView());
				}
			}catch (IndexOutOfBoundsException e){
	        	Logger.error(e);
	        }
		}
		endUpdate();
	}
	
	/**
	 * Hook read only by the label-card branch of bindApps; the download-card branch always adds
	 * dividers.
	 */
	public boolean shouldAddDivider() {
		return true;
	}
	
	/**
	 * Appends a one-pixel, full-width separator at the current end of mList, so it falls between
	 * the previous card and the card created next.
	 */
	private void addDivider() {		
		View divder = new View(mContext);
		divder.setBackgroundDrawable(mContext.getDrawableRes(2131231199));
		mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		mList.addView(divder, mLayoutParams);
	}
	
	/**
	 * Fills the card, fires its show event, and tags its root with the AppInfo that onClick reads.
	 * This view becomes both the click and the item listener. The root is added only when it has
	 * no parent, so a reused card still in mList is not added twice, while one detached earlier is
	 * re-added at the end.
	 */
	private void bindCard(AppDownloadItem item, AppInfo info) {
		fillCard(item, info);
		item.onShow();
		View view = item.getRootView();
		view.setTag(info);
		view.setOnClickListener(this);
		item.setItemListener(this);
		if(view.getParent() == null) {
			mList.addView(view);
		}
		mItemList.add(item);
	}
	
	
	protected void fillCard(AppDownloadItem card, AppInfo info) {
		FeatureListAdapter2.bindAppIcon(0, card, info, false, false);		
		card.clearState();
		card.bindItem(AppManager.resolveStatus(getActivity6(), info.getSourceTag(), info.getAppId(), info.getPackageName(), info.getVersionCode()));
		// The title shows the download count followed by a themed suffix string.
		StringBuilder sb = new StringBuilder();
		sb.append(info.getDownloadCount());
		sb.append(getActivity6().getThemeString(2131558935));
		
		card.setTitle(sb.toString());
		card.setBriefDescription(info.getBriefDescription(), (Drawable) null);
		card.setTitleColor(getActivity6().getThemeColor(2131099890));
		// A paid app, meaning not free with a price above 0, that TaskManager does not list as
		// installed shows its abstract with the paid marker and another title color. A price of 0
		// keeps the default branch even when isFree is false.
		if(!info.isFree() && info.getPrice() > 0 && !TaskManager.getInstance(getActivity6()).containsInstalledApp(info)) {
			if(defaultIcon == null) {
				defaultIcon = getActivity6().getThemeDrawable(2131231416);
				if(defaultIcon != null) {
					int w = defaultIcon.getIntrinsicWidth();
					int h = defaultIcon.getIntrinsicHeight();
					defaultIcon.setBounds(0, 0, w, h);
				}
			}			
			card.setBriefDescription(info.getAppAbstract(), defaultIcon);
			card.setTitleColor(getActivity6().getThemeColor(2131099863));
		}
		// The icon is shown only when the card reports an icon key.
		card.setIconVisible(card.hasIconKey());
		card.updateButton(DownloadManager.getInstance(getActivity6()).getDownloadState(info.getAppId()));
	}	
	
	@Override
	public View getRootView() {
		return mRootLayout;
	}
	
	public void updateStatus(long id) {
		// Refreshes every bound card whose AppInfo has this app id. Any exception is logged and
		// ends the loop early.
		try{
	        List<AppDownloadItem> list = mItemList;
	        for(int i = 0; i < list.size(); i++){
	            AppDownloadItem item = list.get(i);
	            AppInfo info = (AppInfo) item.getData3();
	            if(info.getAppId() == id){
	            	item.refreshState();
	            }
	        }
        }catch (Exception e){
			Logger.error(e);
        }
	}
	
	public void updatePackageStatus(final String pkgname) {
		// An empty package name refreshes every card through onDataChanged; otherwise only cards
		// whose package key equals pkgname are refreshed.
		if(StringUtils.isEmpty(pkgname)) {
			onDataChanged();
			return;
		}
		try{
	        List<AppDownloadItem> list = mItemList;
	        for(int i = 0; i < list.size(); i++){
	            AppDownloadItem item = list.get(i);
	            AppInfo info = (AppInfo) item.getData3();
	            if(info.getPackageKey().equals(pkgname)){
	            	item.refreshState();
	            }
	        }
        }catch (Exception e){
			Logger.error(e);
        }
	}
	
	@Override
	public void onDataChanged() {
		// Posts each card's refreshState to the activity instead of running it inline. item is
		// final, so each runnable keeps its own card even if mItemList is cleared before it runs.
		try{
			List<AppDownloadItem> list = mItemList;
			for(int i = 0; i < list.size(); i++){
				final AppDownloadItem item = list.get(i);
				Runnable r = new Runnable(){
					@Override
					public void run(){            			
						item.refreshState();
					}
				};
				getActivity6().post2(r);
			}
		}catch (IndexOutOfBoundsException e){
			Logger.error(e);
		}
	}

	@Override
	public void resumeGif() {
		// Null entries are skipped and any exception is logged.
		try{
			List<AppDownloadItem> list = mItemList;
			for(int i = 0; i < list.size(); i++){
				AppDownloadItem item = list.get(i);
				if(item != null) {
					item.resumeGif();
				}
			}
		}catch (Exception e){
			Logger.error(e);
		}
    }

	@Override
	public void onClick(final View v) {
		// Nothing happens without section data. The title bar and its label are recognised by view
		// id; card roots are recognised by the AppInfo tag set in bindCard.
		if (getData3() == null) {
			return;
		}
		AppInfo info = null;
		if(v.getId() == R.id.top_subject_tv || v.getId() == R.id.holder_title) {
			StatsReporter.report(25165850L);
			// With a launch target, the dispatcher receives mode 1 while loading and 0x1D
			// otherwise. Without one, the click is recorded and the scene list opens.
			if(((AppListInfo)getData3()).getLaunchInfo() != null) {
				ActionDispatcher.getInstance().dispatch(((AppListInfo)getData3()).getLaunchInfo(), getPosition(), getActivity6(), 
						((AppListInfo)getData3()).isLoading() ? 1 : 0x1D, ((AppListInfo)getData3()).getCategoryKey());
			} else {
				StateManager.getInstance().recordClick(((AppListInfo)getData3()));
				Intent intent = new Intent(getActivity6(), SceneListActivity.class);
				getActivity6().startActivity(intent);
			}
		} else {
			Object tag = v.getTag();
			if (tag != null && (tag instanceof AppInfo)) {
				info = (AppInfo)tag;
				if(info == null) {
					return;
				}
				
				AdStatistics.getInstance().reportClicked((BaseInfo)getData3());
				StatsReporter.report(25165846L);				
				// Banner value 2 opens a web page instead of details, as action 0 does in
				// performAction.
				if (info.getIsShowBanner() == 2) {
					FeatureListAdapter2.openWebPage(getActivity6(), info);
				} else {
					
					// On Wi-Fi with a nonzero app count, details open through the ads launcher.
					// Otherwise AppDetailsActivity receives the AppInfo as an extra with data type
					// 1.
					if(NetworkMonitor.getInstance(getActivity6()).isNetworkAvailable() &&
							NetworkMonitor.getInstance(getActivity6()).isWifi() &&
							info.getAppCount() != 0) {
						AdsLauncher.getInstance(getActivity6()).openDetailsWithInfo(info, LaunchAppDetailInfo.TYPE_THREE);
					} else {
						Intent intent = new Intent(getActivity6(), AppDetailsActivity.class);
						intent.putExtra("EXTRA_DATA_TYPE", 1);
						intent.putExtra("EXTRA_DATA", info);
						getActivity6().startActivity(intent);
					}
				}
			}
		}
	}		
	
	@Override
	public void onHolderClick(final AppItemHolder<?> holder) {
		if (getData3() == null) {
			return;
		}
		if (holder == null) {
			return;
		}
		
		// The holder gets this section's position before handleItemAction reads the holder's
		// position.
		holder.updatePosition(getPosition());
		handleItemAction(mContext, holder);
	}
	
	/**
	 * Turns download state and installed version into an action code. With no state: not installed
	 * gives 0; installed and older gives 5; installed and equal or newer gives 4; a historical
	 * version gives 0 in both installed cases. Example: installed 3, listed 5, not historical, so
	 * 3 < 5 picks 5. Other holder types do nothing.
	 */
	public static void handleItemAction(MarketBaseActivity context, PageRootView holder) {
		if (holder == null) {
			return;
		}
        
		if (holder instanceof AppDownloadItem) {
            AppDownloadItem item = (AppDownloadItem)holder;
            AppInfo info = (AppInfo) item.getData3();
            long id = info.getAppId();
            String pkgname = info.getPackageName();
            int ver = info.getVersionCode();
            info.setSrcPosition(item.getPosition());
            Integer state = DownloadManager.getInstance(context).getDownloadState(id);  
            Integer version = AppManager.getInstance(context).getInstalledVersion(pkgname);
            // Installed means the app manager returns any version for the package name; version is
            // unboxed only on installed paths.
            boolean installed = (version != null);
            if(state == null) {
            	if(installed) {
            		if(version < ver) {   
            			if(info.isHistoricalVersion())
            				performAction(context, 0, info);
						else
            				performAction(context, 5, info);
            		} else {
            			if(info.isHistoricalVersion())
            				performAction(context, 0, info);
            			else
            				performAction(context, 4, info);
            		}
            	} else {
            		performAction(context, 0, info);
            	}
            } else if(state == 1) {
            	performAction(context, 1, info);
            } else if(state == 3) {
            	performAction(context, 6, info);
            } else if(state == 2) {
            	performAction(context, 7, info);
            } else if(state == 5) {
            	// State 5 picks 3 while DownloadManager reports the app installing, and 2
            	// otherwise.
            	if(DownloadManager.getInstance(context).isInstalling(id)) {
            		performAction(context, 3, info);
            	} else {
            		performAction(context, 2, info);
            	}
            } else if(state == 4 || state == 10) {
            	// States 4 and 10 pick 8 unless the installed version is current and not
            	// historical, which picks 4.
            	if(installed) {
            		if(version < ver) {
            			performAction(context, 8, info);
            		} else {
            			performAction(context, (info.isHistoricalVersion()) ? 8 : 4, info);
            		}
            	} else {
            		performAction(context, 8, info);
            	}
            } else if(state == 6) {
            	// State 6 picks 4 for an installed app and 2 otherwise.
            	if(installed) {
            		performAction(context, 4, info);
            	} else {
            		performAction(context, 2, info);
            	}
            } else if(state == 8) {
            	performAction(context, 9, info);
            } else if(state == 9) {
            	performAction(context, 10, info);
            }	
        }
	}
	
	/**
	 * Runs one action code. 0 downloads, or opens a web page for banner value 2; 1 and 7 pause; 2
	 * installs the downloaded file; 4 launches the app; 5 downloads; 6 resumes; 8 retries; 9
	 * applies a delta patch. Any other code does nothing. Codes 0 (download path only), 5 and 8
	 * report a statistic.
	 */
	public static void performAction(MarketBaseActivity context, int action, AppInfo info) {
		long id = info.getAppId();
		switch(action) {
			case 0:
				if(info.getIsShowBanner() == 2) {
					FeatureListAdapter2.openWebPage(context, info);
				} else {
					StatsReporter.report(25165847L);	
					DownloadManager.getInstance(context).checkAndDownload(context, info);
				}
				break;
			case 1:
				DownloadManager.getInstance(context).pauseDownload(id);
				break;
			case 2:
				DownloadManager.getInstance(context).installDownloaded(info, false, false);
				break;				
			case 4:				
				context.launchAppTracked(info.getPackageName(), info.getAppId());
				break;				
			case 5:
				StatsReporter.report(25165849L);
				DownloadManager.getInstance(context).checkAndDownload(context, info);
				break;
			case 6:
				DownloadManager.getInstance(context).checkAndResumeDownload(context, id);
				break;	
			case 7:
				DownloadManager.getInstance(context).pauseDownload(id);
				break;
			case 8:
				StatsReporter.report(25165848L);
				DownloadManager.getInstance(context).checkAndRetryDownload(context, id);
				break;				
			case 9:
				DownloadManager.getInstance(context).patchDeltaDownload(id);
				break;
			default:
				break;
		}
	}
}
