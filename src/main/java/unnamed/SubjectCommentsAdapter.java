/*
 * Feeds a sectioned list of subject comments with a pinned header, where each row is a
 * SubjectDetailCommentInfo whose style and derived view type choose its view. Style 1 gives an app
 * download row or the parent's ad row, style 2 gives a banner or title row, and style 3 uses the
 * parent's row. Between registerListeners and unregisterListeners it observes download, install,
 * package and app-update events and answers them by refreshing matching rows, some on the UI
 * thread. Clicks on rows, app buttons and the pinned header open screens, drive downloads, or
 * forward the touch to header subviews.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.CommentsListActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SubjectCategoryActivity;

import java.util.List;
import com.priravan.market.control.DownloadManager;

public class SubjectCommentsAdapter extends
	CommentsListActivity.SectionedCommentsAdapter
    implements AppItemHolder.ClickListener,
        ListChangeNotifier.ListChangeListener, BaseAppCardView.ExpandListener, PinnedHeaderListView.OnPinnedHeaderClickWithEventListener,
        AppManager.AppUpdateListener, AppManager.PackageChangeListener, DownloadManager.DownloadObserver, DownloadManager.InstallObserver {
    /**
     * False until the first unregisterListeners call. Once true, the next registerListeners also
     * re-registers the adapter with the activity and clears it again.
     */
    private boolean needsUnregister;
    public SubjectCommentsAdapter(MarketBaseActivity activity, List<SubjectCommentList> dataSet, SubjectInfoNew subject, ListView listView, String emptyText, String errorText) {
        super(activity, dataSet, listView, emptyText, subject);

    }


    /**
     * Sets the inherited loadMoreTriggered flag from a downward scroll check. Once the flag is
     * true, later calls skip the check. Any exception thrown while inspecting the list view is
     * logged and leaves the flag unchanged.
     */
    public void isFirstItemSpecial() {
        AbsListView listView = getListView();
        if(listView instanceof ListView && !loadMoreTriggered){
            try {
            	loadMoreTriggered = canScrollInDirection(1,(ListView) listView);
            } catch (Exception e) {
            	Logger.logException(e);
            }

        }
    }

    /**
     * A positive direction asks about downward scrolling and any other value asks about upward
     * scrolling. An adapter with no items answers false. Downward is true while the last visible
     * position is below the item count or the inspected child's bottom lies beyond the bottom
     * padding edge. Upward is true while the first visible position is above 0 or the child's top
     * sits above the top padding.
     */
    private boolean canScrollInDirection(int direction,ListView listView){
        int childCount = getCount();
        if(0 == childCount)
            return false;

        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        boolean notOnEnd = true;
        if(direction > 0){
            int firstViewBottom = listView.getChildAt(first).getBottom();
            notOnEnd = (last < childCount) || (firstViewBottom > listView.getHeight() - listView.getPaddingBottom());
        }else{
            int firstViewTop = listView.getChildAt(first).getTop();
            notOnEnd = (first > 0 || firstViewTop < listView.getPaddingTop());
        }

        return notOnEnd;
    }

    @Override
    protected boolean filterSection(Countable c) {
        // The cast assumes every section passed to the filter is a SubjectCommentList.
        return removeBlockedComments((SubjectCommentList) c);
    }
    
    /**
     * Removes, in place, each comment whose app FeatureListAdapter2.shouldHideApp rejects. Returns
     * true when the comment list is null, empty, or emptied by the pass, and false for a null
     * section. For example, with 3 comments all hidden, every one is removed, the size drops to 0,
     * and the method returns true.
     */
    protected boolean removeBlockedComments(SubjectCommentList commentList) {
        if (commentList != null) {
            List<SubjectDetailCommentInfo> itemList = commentList.getComments();
            if (itemList == null || itemList.size() <= 0) {
                return true;
            }
            // The loop walks backward so that removing index i never shifts an entry that is still
            // to be visited.
            for(int i=itemList.size()-1; i>=0; i--) {
                SubjectDetailCommentInfo info = itemList.get(i);
                if(FeatureListAdapter2.shouldHideApp(getContext2(),info.getAppInfo())) {
                    itemList.remove(i);
                }
            }
            if (itemList.size() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerListeners() {
        // The first registerListeners call skips the activity registration because the flag only
        // turns true after an unregister.
        if(needsUnregister){
            getMarketActivity().registerAdapter(this);
            needsUnregister = false;
        }
        // Each add or register call here has a matching remove or unregister in
        // unregisterListeners. Keep the two sets in step so events stop reaching the adapter once
        // it is detached.
        getDownloadManager().registerDownloadObserver((DownloadManager.DownloadObserver) this);
		getDownloadManager().registerInstallObserver((DownloadManager.InstallObserver) this);
		getAppManager().addPackageChangeListener((AppManager.PackageChangeListener)this);
		getAppManager().addAppUpdateListener((AppManager.AppUpdateListener)this);
    }

    @Override
    public void unregisterListeners() {
        getDownloadManager().unregisterDownloadObserver((DownloadManager.DownloadObserver)this);
		getDownloadManager().unregisterInstallObserver((DownloadManager.InstallObserver)this);
		getAppManager().removePackageChangeListener((AppManager.PackageChangeListener)this);
		getAppManager().removeAppUpdateListener((AppManager.AppUpdateListener)this);
		// Records that the activity-level registration must be restored on the next
		// registerListeners call.
		needsUnregister = true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Adapter positions do not count list header views, so the header count is subtracted. A
        // click on a header gives a negative index and is ignored.
        if(getListView() instanceof ListView)
            position -= ((ListView) getListView()).getHeaderViewsCount();
        if(position < 0)
            return;
        Object obj = getItem(position);
        if (!(obj instanceof SubjectDetailCommentInfo))
            return;
        SubjectDetailCommentInfo subCmtInfo = (SubjectDetailCommentInfo) obj;
        // Style 1 opens the app's detail page unless the app is a historical version. An app with
        // isShowBanner 2 opens a web page instead. Style 2 reacts only to a PositionInfo at the
        // first section's start position, which opens the category screen. Other styles do
        // nothing.
        switch (subCmtInfo.getStyle()) {
            case 1: {
                AppInfo appInfo = subCmtInfo.getAppInfo();
                if (appInfo == null)
                    return;
                // The header-adjusted position is stored on the app as its source position before
                // any stats report or navigation.
                appInfo.setSrcPosition(position);
                if (!appInfo.isHistoricalVersion()) {
                	StatsReporter.report(42991617L);
                    AdStatistics.getInstance().reportClicked(appInfo);
                    if(appInfo.getIsShowBanner() == 2){
    					FeatureListAdapter2.openWebPage(getMarketActivity(), appInfo);
                    	return;
                    }
                    Intent i = new Intent(getMarketActivity(), AppDetailsActivity.class);
                    i.putExtra("EXTRA_DATA_TYPE", 1);
                    i.putExtra("EXTRA_DATA", appInfo);
                    getMarketActivity().startActivity(i);
                }
            } break;
            case 2: {
                if(position == ((SubjectCommentList) getSections().get(0)).getStartPosition()) {
                    AppBaseInfo2 detailInfo = subCmtInfo.getDetailInfo();
                    if(detailInfo instanceof PositionInfo) {
                    	StatsReporter.report(42991629L);
                    	Intent backIntent = new Intent(getMarketActivity(), SubjectCategoryActivity.class);
                    	getMarketActivity().startActivity(backIntent);
                    }
                }
            } break;
        }
    }

    @Override
    public CardHolder<SubjectCommentList> createPinnedHeader() {
        // The pinned header starts with an empty SubjectCommentList and a hidden header.
        // onPinnedHeaderChanged later sets its title and visibility.
        CountCard.SectionCard holder = new CountCard.SectionCard(getMarketActivity(), new SubjectCommentList());
        holder.setHeaderVisibility(View.INVISIBLE);
        return holder;
    }

    @Override
    protected PageRootView getSectionView(int section, int totalItem, PageRootView holder) {
        // The section record is looked up using the totalItem argument as the index, and the same
        // index supplies the title below.
        SubjectCommentList info = (SubjectCommentList) getSections().get(totalItem);
        // A section typed Integer.MAX_VALUE renders as a SubjectHeaderView with full width and
        // zero height. All other sections render as a SectionCard. A recycled header is rebound
        // with setData, while a newly built one is created without data.
        if(info.getType() == Integer.MAX_VALUE) {
            SubjectHeaderView jsh = null;
            if (holder instanceof SubjectHeaderView) {
                jsh = (SubjectHeaderView) holder;
                jsh.setData(info);
            } else {
                jsh = new SubjectHeaderView(getMarketActivity(), null);
            }
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);

            jsh.getRootView().setLayoutParams(params);
            return jsh;
        }
        Logger.log("pps:"+section);
        CountCard.SectionCard jcs = null;
        if (holder instanceof CountCard.SectionCard) {
            jcs = (CountCard.SectionCard) holder;
            jcs.setData(info);
        } else {
            jcs = new CountCard.SectionCard(getMarketActivity(), info);
        }
        jcs.setTitle(getSectionTitle(totalItem));
        // Only type 2 sections are made expandable and given their summary text.
        if(info.getType() == 2){
            jcs.setExpandable(true);
            jcs.setSummary(info.getSummary());
        }
        jcs.getRootView().setBackgroundDrawable(getMarketActivity().getDrawableRes(2131230889));
        return jcs;
    }

    @Override
    protected int getClickStatId(int typeCode) {
        switch (typeCode) {
            case 0:
                return 42991618;
            case 5:
                return 42991619;
            case 8:
                return 42991620;
        }
        return 0;
    }

    @Override
    protected int getChildViewType(int section, int totalItems, int item) {
        int viewType = super.getChildViewType(section, totalItems, item);
        if (viewType == 3) {
            Object obj = getChild(section, totalItems, item);
            if (obj instanceof SubjectDetailCommentInfo) {
                SubjectDetailCommentInfo scmt = (SubjectDetailCommentInfo) obj;
                switch (scmt.getStyle()) {
                    case 1: {
                        AppInfo appInfo = scmt.getAppInfo();
                        if (appInfo != null) {
                            if (appInfo.getItemType() == 9)
                                return 9;
                        }
                    } break;
                    case 2: {
                        AppBaseInfo2 detailInfo = scmt.getDetailInfo();
                        if (detailInfo != null) {
                            if(detailInfo.getVersionCode() == 19){
                                return 22;
                            }else if(detailInfo.getVersionCode() == 20) {
                                return 23;
                            }
                        }
                    } break;
                }
            }
        }
        return viewType;
    }

    @Override
    protected int getViewTypeBase() {
        // Raises the parent's base view type by four.
        return super.getViewTypeBase() + 4;
    }

    /**
     * Last section applied to the pinned header, shared by both header kinds. Starting at -1 makes
     * the first change always go through, so the title update and header refresh run only when the
     * section actually changes.
     */
    private int lastSection3 = -1;

    @Override
    public void onPinnedHeaderChanged(View header,int section,int pinTop){
        if(header!=null) {
            if (header.getTag() instanceof CountCard.SectionCard) {
                CountCard.SectionCard countCard = (CountCard.SectionCard) header.getTag();
                int realSection = getSectionForPosition(section);
                if (realSection == 0)
                    countCard.setHeaderVisibility(View.INVISIBLE);
                else
                    countCard.setHeaderVisibility(View.VISIBLE);
                if (realSection != lastSection3) {
                    // Guards the title lookup against a null section list or an out-of-range
                    // section. lastSection3 still advances when the guard fails.
                    if(null != sections && realSection >= 0 && realSection < sections.size()){
                        countCard.setTitle(getSectionTitle(realSection));
                        countCard.setExpandable(false);
                    }
                    if(getListView() instanceof PinnedHeaderListView)
                        ((PinnedHeaderListView) getListView()).refreshPinnedHeader();
                    lastSection3 = realSection;
                }
            } else if(header.getTag() instanceof SubjectHeaderView) {
                SubjectHeaderView jsh = (SubjectHeaderView) header.getTag();
                int realSection = getSectionForPosition(section);
                if(null!=sections && realSection >=0 && realSection < sections.size()){
                    jsh.setData((SubjectCommentList) getSections().get(realSection));
                    jsh.bindSubject();
                }
                if (realSection!=lastSection3) {
                    if(getListView() instanceof PinnedHeaderListView)
                        ((PinnedHeaderListView) getListView()).refreshPinnedHeader();
                   lastSection3 = realSection;
                }
            }
        }
    }

	@Override
	protected PageRootView getChildView(int section, int totalItem, int item, PageRootView itemView) {
	    Object obj = getChild(section, totalItem, item);
	    if (!(obj instanceof SubjectDetailCommentInfo)) {
	        return null;
	    }
	    SubjectDetailCommentInfo scmt = (SubjectDetailCommentInfo) obj;
	    int viewType = getChildViewType(section, totalItem, item);
        switch (scmt.getStyle()) {
            case 1: {
                AppInfo appInfo = scmt.getAppInfo();
                // The instanceof test also turns a null app into a null row.
                if (!(appInfo instanceof AppInfo))
                    return null;
                
                if(viewType == 9){
                    return getAdChildView(section, totalItem, item, itemView);
                }

                AppInfo appInfo2 = (AppInfo)appInfo;
                AppDownloadItem appItem = null;
                if (itemView instanceof AppDownloadItem) {
                    appItem = (AppDownloadItem) itemView;
                    appItem.refresh(appInfo2);
                } else {
                    appItem = new AppDownloadItem(getMarketActivity(), this, appInfo2);
                    appItem.setClickListener(this);
                }
                appItem.setPosition(section);
                Drawable bgDrawable = appItem.getIconView().getBackground();
                // The default icon is reset only when the icon view's background object differs
                // from the one last seen. lastBackground is shared by all rows, so consecutive
                // rows with the same drawable skip the wrap.
                if(bgDrawable != lastBackground) {
                    lastBackground = bgDrawable;
                    appItem.setDefaultIcon(DrawableUtils2.wrapIcon(getMarketActivity().getIconDrawable(2131230905)));
                }
                // bindAppItem2 does the full binding here, not the overridden bindAppItem.
                bindAppItem2(section, appItem, appInfo2);
                

                appItem.getRootView().setBackgroundDrawable(getMarketActivity().getDrawableRes(2131230888));
                return appItem;
            }
            case 2: {
                AppBaseInfo2 detailInfo = scmt.getDetailInfo();

                if(viewType == 23){
                    if(!(detailInfo instanceof PositionInfo))
                        return null;
                    PositionInfo positionInfo = (PositionInfo) detailInfo;
                    BannerImageItem adItem = null;
                    if (itemView instanceof BannerImageItem) {
                        adItem = (BannerImageItem)itemView;
                        adItem.bindData(positionInfo);
                    } else {
                        adItem = new BannerImageItem(getMarketActivity(), positionInfo, this, false);
                    }
                    // The background depends on the row type just before this one. Section 0 uses
                    // the same background as a banner that follows a title. After another banner,
                    // the section's last row differs from the rest. After a title row (22) the
                    // alternate background is used, and after any other type the plain one.
                    int previousPos = section - 1;
                    int previousType = getItemTypeAt(previousPos);
                    if(section == 0){
                            adItem.getRootView().setBackgroundDrawable(getMarketActivity().getDrawableRes(2131231640));
                    }else if(previousPos >= 0){
                        if(previousType == 23){
                            if(section == getSectionLastPosition(totalItem))
                                adItem.getRootView().setBackgroundDrawable(getMarketActivity().getDrawableRes(2131230888));
                            else
                                adItem.getRootView().setBackgroundDrawable(getMarketActivity().getDrawableRes(2131230889));
                        }else if(previousType != 22){
                            adItem.getRootView().setBackgroundDrawable(getMarketActivity().getDrawableRes(2131230888));
                        }else{
                            adItem.getRootView().setBackgroundDrawable(getMarketActivity().getDrawableRes(2131231640));
                        }
                    }
                    
                    int space = getMarketActivity().getDimensionPx(2131165337);
                    // Top spacing is 0 after a title row and the dimension value after any other
                    // row. It is -1 when there is no previous row, which only happens at section
                    // 0.
                    int spacingTop = 0;
                    if(previousPos >= 0){
                        if(previousType != 22){
                            spacingTop = space;
                        }
                    } else {
                        spacingTop = -1;
                    }
                    // Bottom spacing is -1 past the section end or before a title row, otherwise
                    // the dimension value. For example, a row after a title and before a type 5
                    // row gets spacing (0, space).
                    int spacingTop2 = -1;
                    int nextPos = section + 1;
                    if(nextPos > getSectionLastPosition(totalItem) + 1 || getItemTypeAt(nextPos) == 22){
                        spacingTop2 = -1;
                    } else {
                        spacingTop2 = space;
                    }
                    // Spacing is applied only if at least one side is not -1, with the holder
                    // resumed around the call and paused after it.
                    if(spacingTop != -1 || spacingTop2 != -1){
                        adItem.resume();
                        adItem.setSpacing(spacingTop, spacingTop2);
                        adItem.pause();
                    }
                    adItem.setPosition(section);
                    return adItem;
                }else if(viewType == 22) {
                    // Title rows use the plain background by default and switch to the alternate
                    // one directly after a banner row.
                    if(!(detailInfo instanceof TitledInfo)) {
                        return null;
                    }
                    TitledInfo titleInfo = (TitledInfo) detailInfo;
                    TitleHeaderHolder tabTip = null;
                    if (itemView instanceof TitleHeaderHolder) {
                        tabTip = (TitleHeaderHolder)itemView;
                        tabTip.setData(titleInfo);
                    }else {
                        tabTip = new TitleHeaderHolder(getMarketActivity(),
                                titleInfo, this, false);
                    }

                    tabTip.bindItem();
                    tabTip.getRootView().setBackgroundDrawable(getMarketActivity().getDrawableRes(2131230888));
                    int previousPos = section - 1;
                    if(previousPos >= 0){
                        int previousType = getItemTypeAt(previousPos);
                        if(previousType == 23){
                            tabTip.getRootView().setBackgroundDrawable(getMarketActivity().getDrawableRes(2131231640));
                        }
                    }
                    tabTip.setPosition(section);
                    return tabTip;
                }
            } break;
            case 3: {
                return super.getChildView(section, totalItem, item, itemView);
            }
        }
        return null;
	}

	@Override
	protected boolean useSectionHeaders() {
	    return true;
	}

	@Override
	protected Object getChildData(int section, int totalItem, int item) {
	    Object obj = getChild(section, totalItem, item);
        if (!(obj instanceof SubjectDetailCommentInfo)) {
            return null;
        }
		return ((SubjectDetailCommentInfo) obj).getAppInfo();
	}

    /**
     * Last icon-view background seen by getChildView, used to decide when the default icon must be
     * set again.
     */
    protected Drawable lastBackground;

    @Override
    protected void bindAppItem(int section, AppDownloadItem appView,
    		AppInfo appInfo) {
    	super.bindAppItem(section, appView, appInfo);
        appView.setSubtitle(appInfo.getCommentCount() + getMarketActivity().getStringRes(2131558935));
    	appView.getRootView().setBackgroundDrawable(getMarketActivity().getDrawableRes(2131230888));
    }

    /**
     * Does nothing if the app or the view is null. Otherwise it sets the title, clears old views,
     * and resolves install state from version code, id, package and version name. It then sets the
     * comment-count subtitle and the description with its colour, and binds the current download
     * record looked up by app id, which may be absent.
     */
    protected void bindAppItem2(int section, AppDownloadItem appView, AppInfo appInfo) {
        if(appInfo == null || appView == null)
            return;
        appView.setTitle(appInfo.getDisplayName());
        appView.clearViews();

        appView.setAppState(AppManager.resolveAppState(getMarketActivity(), appInfo.getApkVersionCode(), appInfo.getAppId(), appInfo.getPackageName(), appInfo.getApkVersionName()));
        appView.setSubtitle(appInfo.getCommentCount() + getMarketActivity().getStringRes(2131558935));
        appView.setDescription(appInfo.getBriefDescription(), null);

        appView.setDescriptionColor(getMarketActivity().getColorRes(2131099890));
        appView.applyIconKey(appView.hasIconKey());
        DownloadInfo downloadInfo =
            DownloadManager.getInstance(getMarketActivity())
            .getDownloadInfo(appInfo.getAppId());
        appView.bindDownloadInfo(downloadInfo);
    }


    @Override
    public View getSpecialView(int position, View convertView, ViewGroup parent) {
        // On the subject detail screen, special and footer views get a different background
        // resource.
        View view = super.getSpecialView(position, convertView, parent);
        if(getMarketActivity() instanceof SpecialSubDetailNewActivity)
            view.setBackgroundResource(2131230889);
        return view;
    }

    @Override
    public View getFooterView(int position, View convertView, ViewGroup parent) {
        View view = super.getFooterView(position, convertView, parent);
        if(getMarketActivity() instanceof SpecialSubDetailNewActivity)
            view.setBackgroundResource(2131230889);
        return view;
    }
    /**
     * 刷新指定id的应用
     */
    @Override
    protected void refreshAppById(long downloadId, final Integer st) {
		try {
			List<PageRootView> dlist = getActiveViews();
			for (int i = 0; i < dlist.size(); i++) {
				PageRootView v = dlist.get(i);
				if (v instanceof AppDownloadItem) {
					final AppDownloadItem appItem = (AppDownloadItem) v;
					if (downloadId == appItem.getData().getAppId()) {
						getMarketActivity().runOnUi(new Runnable() {

							@Override
							public void run() {
								appItem.updateButton(st);
							}
						});
						
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onHolderClick(AppItemHolder<?> holder) {
		if (!(holder instanceof AppDownloadItem)) {
			return;
		}
		AppDownloadItem appItem = (AppDownloadItem) holder;
		AppInfo appInfo = (AppInfo) appItem.getData();
		long dId = appInfo.getAppId();
		switch (appItem.getState()) {
		case 0: {
			appInfo.setSrcPosition(holder.getPosition());
			// The banner check comes before the stats report and the download. A web-page app
			// therefore neither counts the click nor reaches onAppAction.
			if (appInfo.getIsShowBanner() == 2) {
				FeatureListAdapter2.openWebPage(getMarketActivity(), appInfo);
				break;
			}
			StatsReporter.report(getClickStatId(appItem.getState()));
			getDownloadManager().checkAndDownload(getMarketActivity(), appInfo);
			onAppAction(holder, appInfo, dId);
		} break;
		case 1: {
			getDownloadManager().pauseDownload(dId);
			onAppAction(holder, appInfo, dId);
		} break;
		case 2: {
			getDownloadManager().installDownloaded(dId, false, false);
		} break;
		case 4: {
			getMarketActivity().openApp(appInfo.getPackageName(), appInfo.getAppId());
			// For file type 3, a background task touches the bookshelf record. When that returns
			// non-zero, it reloads the ebook list and then announces that the book was opened.
			if(appInfo.getFileType() == 3){
				TaskExecutor2.execute(new Runnable() {
					
					@Override
					public void run() {
						if(BookshelfDao.getInstance(getMarketActivity()).touch(appInfo.getAppId()) != 0){
		            		getDownloadManager().initEbookDBList();
		            		getDownloadManager().notifyEbookOpen(appInfo.getAppId());
		            	}
					}
				});
			}
		} break;
		case 5: {
			StatsReporter.report(getClickStatId(appItem.getState()));
			appInfo.setSrcPosition(holder.getPosition());
			getDownloadManager().checkAndDownload(getMarketActivity(), appInfo);
			onAppAction(holder, appInfo, dId);
		} break;
		case 6: {
			getDownloadManager().checkAndResumeDownload(getMarketActivity(), dId);
			onAppAction(holder, appInfo, dId);
		} break;
		case 7: {
			getDownloadManager().pauseDownload(dId);
			break;
		}
		case 8: {
			StatsReporter.report(getClickStatId(appItem.getState()));
			appInfo.setSrcPosition(holder.getPosition());
			getDownloadManager().checkAndRetryDownload(getMarketActivity(), dId);
			onAppAction(holder, appInfo, dId);
		} break;
		case 9: {
			getDownloadManager().patchDeltaDownload(dId);
		} break;
		default:
			break;
		}
	}
	
	@Override
	protected void refreshAppByPackage(String pkgName, final Integer st) {
		if (pkgName == null) {
			return;
		}
		try {
			List<PageRootView> dlist = getActiveViews();
			for (int i = 0; i < dlist.size(); i++) {
				PageRootView v = dlist.get(i);
				if (v instanceof AppDownloadItem) {
					final AppDownloadItem appItem = (AppDownloadItem) v;
					if (pkgName.equals(appItem.getData().getPackageName())) {
						getMarketActivity().runOnUi(new Runnable() {

							@Override
							public void run() {
								appItem.updateButton(st);
							}
						});
						
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onDownloadCreated(DownloadInfo download) {
		refreshItem(download.getAid());
	}

	/**
	 * 处理下载状态的改变
	 * @param dids
	 * @param state
	 * @param errorCode
	 */
	@Override
	public void onDownloadStateChanged(long[] dids, int state, int errorCode) {
		// With root quick install on, state 5 changes are ignored. Exactly one id refreshes that
		// row, while zero or several ids refresh everything.
		AppSettings appSettings = AppSettings.getInstance(getContext2());
		if (appSettings.isRootQuickInstall() && state == 5) {
			return;
		}
        if(dids.length == 1) {
            refreshItem(dids[0]);
        } else {
		refreshAll();
        }
	}

	@Override
	public void onDownloadProgressed(long did, long bytesCur, long bytesTotal) {
		refreshItem(did);
	}

	@Override
	public void onDownloadDeleted(long[] dids) {
		refreshAll();
	}
	
    @Override
    public void onPackageAdded(PackageInfo info, boolean b) {
		refreshPackage(info.packageName);
    }
	@Override
	public void onPackageChanged(String packageName, boolean b) {
		refreshPackage(packageName);
	}
	
	@Override
	public void onPackageInstallFailure(int failureCode, int type, String pkg,
			boolean b) {
		refreshAll();
	}
    @Override
	public void onInstallStart(long did) {
		refreshItem(did);
	}

	@Override
	public void onInstallEnd(long did, boolean deletedFile) {
		// When the install ended by deleting its file, the row is left as it is.
		if (!deletedFile) {
			refreshItem(did);
		}
	}

	@Override
	public void onInstallCancel(long did) {
		refreshItem(did);
	}

    @Override
    public void onExpanded(BaseAppCardView<?> card) {
    }

    @Override
    public void onCollapsed(BaseAppCardView<?> card) {
    }

    @Override
    public void onPinnedHeaderClickWithEvent(View pinedHeader, int index, MotionEvent event) {
        if(pinedHeader == null)
            return;
        View shortDescView = pinedHeader.findViewById(R.id.subject_comment_short_desc);
        if(shortDescView != null && ViewUtils.isTouchInside(shortDescView,event,false)){
            shortDescView.performClick();
        }
        View headerView = pinedHeader.findViewById(R.id.header_item);
        if(headerView != null && ViewUtils.isTouchInside(headerView,event,false)){
            Object holderObject = headerView.getTag();
            if(holderObject instanceof SubjectHeaderView){
                SubjectHeaderView holder = (SubjectHeaderView)holderObject;
                holder.onSelectionChanged(true);
            }
            headerView.performClick();
        }
    }

    @Override
    public void onScrollStateChanged2(int scrollState) {
        
    }
}
