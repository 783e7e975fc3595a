/*
 * Shows grouped app lists, where each NecessaryGroupInfo is one section of AppInfo rows under a
 * pinned header. Sections and banners are fetched through ChinesizationGroupProtocol in
 * getMoreSectionDataAndBanner, and a user-triggered refresh marks the next request with an extra
 * path node. Each section passes through filterSection, which removes installed apps and returns
 * true for groups left empty. Each app row is bound by setupAppItemHolder, which download
 * recommendation rows also use. Groups that hold fewer apps than their display count get a
 * clickable header label that opens SpecialSubDetailNewActivity, and the click-node methods hand
 * fixed node values to the base class.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.GraphicUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.NecessaryGroupInfo;
import com.priravan.market.net.protocol.ChinesizationGroupProtocol;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.BannerMultipleFlowHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.ThemeSectionHeaderHolder;

import java.util.List;

public class ChinesizationForDiscoverAdapter extends MarketSectionListAdapter<AppInfo, NecessaryGroupInfo, String> {
    public static final int DEFAULT_INCREMENT = 10;
    private String mPath;
	private LaunchManager mLaunchManager;
	/**
	 * Set by clickRefresh and cleared by the next request, so only one request after a user
	 * refresh carries the extra path node.
	 */
	private boolean clickRefreshed=false;
    
    int mFirstVisibleItem = -1; // 第一个可见项
    int mVisibleItemCount = -1; // 可见项总数
    /**
     * Section last written into the pinned header. It is -1 before any section is written, so the
     * first configure call always fills the header.
     */
    private int mFirstVisibleSection = -1;

    /**
     * 构造函数
     * 
     * @param activity 上下文
     * @param sectionList 数组数据
     * @param listView 列表视图
     */
	public ChinesizationForDiscoverAdapter(MarketBaseActivity activity,
			List<NecessaryGroupInfo> sectionList, 
			ListView listView,
			PageGroup list,
			String path) {
        super(activity, sectionList, listView, list);
        mPath=path;
        mLaunchManager=LaunchManager.getInstance();
    }
	

	@Override
	protected int getMoreSectionData(List<NecessaryGroupInfo> contentList, int start, int increment) {
		return 0;
	}

	@Override
	protected boolean hasBannerInfo() {
		return true;
	}
	

	@Override
	protected int getMoreSectionDataAndBanner(
			List<NecessaryGroupInfo> sectionList,
			List<BannerInfo> bannerInfoList, int start, int increment) {
		ChinesizationGroupProtocol protocol=new ChinesizationGroupProtocol(getActivity());
		// Example: with mPath "a,b", the request right after clickRefresh uses "a,b,42074117", and
		// the request after that uses "a,b" again.
		if (clickRefreshed) {
			protocol.setPath(mPath+",42074117");
			clickRefreshed=false;
		}else{
			protocol.setPath(mPath);
		}
		// Returns the result of the protocol's request, which fills sectionList and bannerInfoList
		// using start and increment as the page window.
		return protocol.setInput(start, increment).setOutput(
				sectionList, bannerInfoList)
				.request();
	}

	@Override
	protected CharSequence getSectionName(int position) {
		// Out-of-range positions give an empty name, while an entry that is not a
		// NecessaryGroupInfo gives null.
		if (position < 0 || position >= getSections().length) {
			return "";
		}
		final Object obj = getSections()[position];
		if (!(obj instanceof NecessaryGroupInfo)) {
			return null;
		}
		return ((NecessaryGroupInfo) obj).getGroupName();
	}
	
	@Override
	public SectionHeaderHolder<NecessaryGroupInfo> getPinnedHeaderHolder() {
		// Uses the same bubble, margins and colors as an enabled header in getSectionHeader, but
		// with a transparent background and no item count.
		ThemeSectionHeaderHolder<NecessaryGroupInfo> holder = new ThemeSectionHeaderHolder<NecessaryGroupInfo>(getActivity(), null);
		holder.setSectionItemCountVisible(false);
		
		holder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_blue_normal));
		holder.setSectionTxtLayoutParams(getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_margintop), getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_marginbottom));
		holder.setSectionTxtColor(getActivity().getColorRes(R.color.white));
		holder.setSectionLableRightColor(getActivity().getThemeColorStateList(R.color.general_rule_c_7));
		holder.setSectionBackgroundColor(android.graphics.Color.TRANSPARENT);
		return holder;
	}

	/** 
	 * 获取某一个Section下的成员数量
	 * 
	 */
	@Override
	protected int getSectionItemCount(int section) {
		// Invalid indexes and null groups count as zero items.
		if (mSections == null || section < 0 || section >= mSections.size()) {
			return 0;
		}
		if(mSections.get(section)==null){
			return 0;
		}
		return mSections.get(section).getItems().size();
	}
	
	/**
     * 在当前Section下获取相应位置的应用信息
     * 
     * @param reason 原因
     * @param section Section的下标
     * @param position 位置下标
     * @return 应用信息
     */
	@Override
	public Object getItemInner(int reason, int section, int position) {
		// Returns null for any section or position outside the lists instead of throwing; reason
		// plays no part in the lookup.
		if (mSections == null || section < 0 || section >= mSections.size()) {
			return null;
		}
	    final List<AppInfo> app = mSections.get(section).getItems();
		if (app == null || position < 0 || position >= app.size()) {
			return null;
		}
        return app.get(position);
    }

	/**
     * 获取Section的GroupInfo
     * 
     * @param position 位置
     * @return Section的GroupInfo
     */
	protected NecessaryGroupInfo getGroupInfo(int position) {
		if (position < 0 || position >= getSections().length) {
			return null;
		}
		final Object obj = getSections()[position];
		if (!(obj instanceof NecessaryGroupInfo)) {
			return null;
		}
		return (NecessaryGroupInfo) obj;
	}
	

	@Override
	protected ImageItem getSectionHeader(int reason, int section, ImageItem recycle) {
		final NecessaryGroupInfo groupInfo = getGroupInfo(section);

		ThemeSectionHeaderHolder holder;
		// Recycled holders are matched on the base type SectionHeaderHolder and then cast to
		// ThemeSectionHeaderHolder.
		if (recycle instanceof SectionHeaderHolder) {
			holder = (ThemeSectionHeaderHolder<NecessaryGroupInfo>) recycle;
		} else {
			holder = new ThemeSectionHeaderHolder<NecessaryGroupInfo>(getActivity(), null);
		}
		holder.setSectionName(getSectionName(section));
		boolean enable=true;
		holder.setSectionItemLableVisible(enable);
		// The label and click are enabled only when the group holds fewer apps than its display
		// count. For example, 3 items with a display count of 5 enable them, while 5 of 5 does
		// not; a null group or item list disables them. The final visibility is set just below.
		if (groupInfo == null 
				|| groupInfo.getItems() == null 
				|| groupInfo.getItems().size() >= groupInfo.getShowDisplay()) {
			enable=false;
		}
		holder.setSectionItemLableVisible(enable);
		if (!enable) {
			// Clearing the listener stops a recycled holder from keeping a click it had as an
			// enabled header.
			holder.setSectionHeaderClickListener(null);
		} else {
			holder.setSectionHeaderClickListener(new SectionHeaderHolder.ISectionHeaderClickListener() {
				@Override
				public void onSectionHeaderClick() {
					PathAnalysis.append(42074126L);
					Intent intent = new Intent(getActivity(), SpecialSubDetailNewActivity.class);
					intent.putExtra("SUBJECT_ID", groupInfo.getId());
					intent.putExtra("title", groupInfo.getGroupName());
					intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
					getActivity().startActivity(intent);
				}
			});
			holder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_blue_normal));
			holder.setSectionTxtLayoutParams(getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_margintop), getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_marginbottom));
			holder.setSectionTxtColor(getActivity().getColorRes(R.color.white));
			holder.setSectionLableRightColor(getActivity().getThemeColorStateList(R.color.general_rule_c_7));
			holder.setSectionBackground(getActivity().getResDrawable(R.drawable.bg_list_item));
		}
		return holder;
	}
	
	@Override
	protected ImageItem getHolder(int position, ImageItem recycle) {
		ImageItem holder=super.getHolder(position, recycle);
		if(holder instanceof BannerMultipleFlowHolder){
			if (getActivity() instanceof ActionBarActivity) {
				((ActionBarActivity)getActivity()).addIgnoredView(holder.getRootView());//忽略掉用多流标签布局
			}
		}
		return holder;
	}
	
	@Override
	protected ImageItem getItemHolder(int reason, int section, int position, ImageItem recycle) {
		final Object obj = getItem(reason, section, position);
		if (!(obj instanceof AppInfo)) {
			return null;
		}
		final AppInfo app = (AppInfo) obj;
		final AppInfoHolder holder;
		if (recycle instanceof AppInfoHolder) {
			holder = (AppInfoHolder) recycle;
			holder.setData(app);
		} else {
			holder = new AppInfoHolder(getActivity(), this, app);
		}
		holder.setPosition(reason);
		holder.setBodyBackgroundDrawable(GraphicUtils.getRepeatDrawble(getActivity().getThemeDrawable(R.drawable.bg_list_item)));
		setupAppItemHolder(reason,holder, app);
		return holder;
	}

	protected void setupAppItemHolder(int position,final AppInfoHolder holder, final AppInfo app) {
		holder.setTitle(app.getAppName());
		holder.setCenterInfo(AppManager.getDownloadSizeText(getActivity(), app.getAppSize(), app.getAid(), app.getPackageName(), app.getAppVersionCode()));
		holder.setCenterRightInfo(app.getGroupName());
		holder.setTxtBottomInfo(app.getBriefDescription(),null);
		holder.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));
		// The score line with the gold icon replaces the brief description only when the app has
		// no privilege, has a positive score and has not been downloaded through the task center.
		if (!app.hasPrivilege() && app.getScore() > 0 && !TaskCenterManager.getInstance(getActivity()).isDownloadedSoft(app)) {
			// The icon is loaded once and given its intrinsic size as bounds, because a drawable
			// needs bounds before it can be drawn next to text.
			if (goldDrawable == null) {
				goldDrawable = getActivity().getThemeDrawable(R.drawable.ic_integral_normal);
				goldDrawable.setBounds(0, 0, goldDrawable.getIntrinsicWidth(),
						goldDrawable.getIntrinsicHeight());
			}
			holder.setTxtBottomInfo(app.getScoreDes(),goldDrawable);
			holder.setBottomInfoColor(getActivity().getThemeColor(R.color.general_rule_c_9));
		} 
		
		holder.setCenterWithImgContainerVisible(holder.hasIndentification());
		holder.setOnOperationClickListener(this);
	}
	

	@Override
	protected void setupDownRecommendHolder(int position, AppInfoHolder holder,
			AppInfo app) {
		// Download recommendation rows are bound exactly like normal app rows.
		setupAppItemHolder(position, holder, app);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
	}

	
	@Override
	public void onConfigurePinnedHeader(View header, int position, int alpha) {
		if (header != null) {
			if (!(header.getTag() instanceof SectionHeaderHolder)) {
				return;
			}
			SectionHeaderHolder holder = (SectionHeaderHolder) header.getTag();
			final int section = getSectionForPosition(position);
			// The header is rebound only when the section under it changes, so scrolling within
			// one section does no rebinding.
			if (section != mFirstVisibleSection) {
				if (mSections != null && section >= 0 && section < mSections.size()) {
					holder.setSectionName(getSectionName(section));
				}
				holder.setPosition(section);
				holder.setItemCount(getItemCount(section));
				final boolean hasArrow = getArrowVisible(section);
				final int arrowRes = getArrowRes(section);
				final SectionHeaderHolder.ISectionHeaderClickListener clickListener = getHeaderClickListener(section);
				holder.setSectionArrowArea(hasArrow, arrowRes, clickListener);
				// After rebinding, the pinned header is laid out again so the new name and arrow
				// are measured.
				if (getListView() instanceof SectionListView) {
					( (SectionListView) getListView()).layoutPinnedHeader();
				}
				mFirstVisibleSection = section;
			}
		}
	}
	
	@Override
	protected void clickRefresh() {
		// The flag is set before the base refresh runs, so any request that the refresh starts
		// already sees it.
		this.clickRefreshed=true;
		super.clickRefresh();
	}
	
	@Override
	protected boolean filterSection(NecessaryGroupInfo section) {
		if (section != null) {
			List<AppInfo> items = section.getItems();
			if (items != null && items.size() > 0) {
				// Walking from the end lets items be removed without skipping the entry that
				// slides into the freed index. For example, removing index 1 of [a,b,c] moves c to
				// index 1, which the loop has already passed.
				for (int i = items.size() - 1; i >= 0; i--) {
					AppInfo app = items.get(i);
					boolean filter = AppInfoListAdapter.filterInstalled(getContext(), app);
					if (filter) {
						items.remove(i);
					}
				}
				// Returns true for a non-null group whose item list is null, empty or emptied by
				// the filter; a null group returns false.
				if (items.size() != 0) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean downloadRecomEnabled() {
		return true;
	}

	@Override
	public long getBannerClickNode(int id, int position) {
		// Banner positions 0 to 4 each map to their own node; any later position gives 0.
		switch (position) {
		case 0:
			return 42074118L;
		case 1:
			return 42074119L;
		case 2:
			return 42074120L;
		case 3:
			return 42074121L;
		case 4:
			return 42074122L;
		default:
			break;
		}
		return 0;
	}

	@Override
	public int getBannerFourIconClickNode(int position) {
		return 42074123;
	}

	@Override
	protected int getOperatorClickNode(int type) {
		// Only operation types 0, 5 and 8 have nodes; any other type gives 0.
		switch (type) {
		case 0:
			return 42074114;
		case 5:
			return 42074115;
		case 8:
			return 42074116;
		default:
			break;
		}
		return 0;
	}

	@Override
	protected int getOnItemClickNode() {
		return 42074113;
	}


	@Override
	public int getBannerSelfClickNode() {
		return 42074118;
	}

	/** Here the call turns on the end-of-list footer. */
	@Override
	public void setLoadMoreEnabled(boolean enabled) {
		setToEndEnabled(enabled);
	}
}
