/*
 * Shows an app list split into groups, one group per section. Each group carries its apps and may
 * also have a banner after them. filterSection drops apps already installed from a group and
 * reports a group with nothing left. getMoreSectionData fetches more groups through
 * NecessaryGroupProtocol using the stored path, which a click refresh changes for one request.
 * Every row is filled by setAppItemHolder, which both getItemHolder and setupDownRecommendHolder
 * use. That keeps normal rows and download-recommend rows alike.
 */
package com.priravan.market.ui.adapter;

import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.GraphicUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NecessaryGroupInfo;
import com.priravan.market.net.protocol.NecessaryGroupProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.ThemeSectionHeaderHolder;

import java.util.List;
import java.util.Set;

public class NecessaryAdapter extends MarketSectionListAdapter<AppInfo, NecessaryGroupInfo, String> {

	public static final int DEFAULT_INCREMENT = 10;
	protected Drawable mCurDrawable;
	
	private String mPath;
	/**
	 * Set by clickRefresh and cleared by the next getMoreSectionData, so only one request carries
	 * the refresh path segment.
	 */
	private boolean clickRefreshed = false;
	
	public NecessaryAdapter(MarketBaseActivity activity,
			List<NecessaryGroupInfo> listData, ListView listView,
			Set<String> filterPackageList, String path) {
		super(activity, listData, listView, filterPackageList, true);
		mPath = path;
	}	
	
	@Override
	protected boolean filterSection(NecessaryGroupInfo section) {
		if(section == null)
			return false;
		
		List<AppInfo> list = section.getItems();
		if(list != null && list.size() > 0){
			Set<String> packageList = getFilterPkgs();
			// Walks backwards so that list.remove(i) shifts only entries already visited.
			for(int i = list.size() - 1; i >= 0; i--){
				AppInfo info = list.get(i);

				//这里需要一个判断，如果已经安装则：有包名在列表——删，没有在列表——不删，显示是更新
				if (packageList != null && packageList.contains(info.getPackageName())) {
					if (AppManager.getInstance(getActivity()).isInstalled(info.getPackageName(), info.getAppVersionCode(), true, false)) {
						list.remove(i);
						continue;
					}
				}
				
				if(AppInfoListAdapter.filterInstalled(getContext(), info)){
					list.remove(i);
				}
			}
			// For example, a group of 3 apps with 2 removed keeps 1 and returns false, so the
			// group stays.
			if(list.size() != 0)
				return false;
		}		
		return true;
	}

	@Override
	protected int getMoreSectionData(List<NecessaryGroupInfo> listData,
			int index, int increment) {

		NecessaryGroupProtocol necessaryGroupProtocol = new NecessaryGroupProtocol(getActivity());
		// After a click refresh, an extra path segment is sent on this request only, and the flag
		// is reset so the next page uses plain mPath.
		if (clickRefreshed) {
			necessaryGroupProtocol.setPath(mPath + ",1245189");
			clickRefreshed = false;
		} else {
			necessaryGroupProtocol.setPath(mPath);
		}

		// The protocol fills listData, filtering with the same package set, and the int returned
		// by request() is passed back as this method's result.
		return necessaryGroupProtocol.setInput(index, increment)
		         					 .setOutput(listData, getFilterPkgs())
		         					 .request();
	}
	
	@Override
	protected CharSequence getSectionName(int secPos) {
		// An index outside the sections gives an empty name, while a section that is not a
		// NecessaryGroupInfo gives null.
		if (secPos < 0 || secPos >= getSections().length) {
			return "";
		}
		Object obj = getSections()[secPos];
		if (!(obj instanceof NecessaryGroupInfo)) {
			return null;
		}
		NecessaryGroupInfo necessaryGroupInfo = (NecessaryGroupInfo)obj;
		return necessaryGroupInfo.getGroupName();
	}

	@Override
	public SectionHeaderHolder<NecessaryGroupInfo> getPinnedHeaderHolder() {
		// The pinned header hides the item count and uses the same bubble background and white
		// text as getSectionHeader, so the two headers look alike.
		ThemeSectionHeaderHolder<NecessaryGroupInfo> themePinnedHeaderHolder
			= new ThemeSectionHeaderHolder<NecessaryGroupInfo>(getActivity(), null);
		themePinnedHeaderHolder.setSectionItemCountVisible(false);
		themePinnedHeaderHolder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_blue_normal));
		themePinnedHeaderHolder.setSectionTxtColor(getActivity().getColorRes(R.color.white));
		
		return themePinnedHeaderHolder;
	}

	@Override
	protected int getSectionItemCount(int secPos) {
		if(mSections == null || secPos < 0 || secPos >= mSections.size())
			return 0;
		NecessaryGroupInfo item = mSections.get(secPos);
		if(item == null)
			return 0;
		List<AppInfo> list = item.getItems();

		return list.size();
	}

	@Override
	public Object getItemInner(int p, int s, int i) {
		// Indexes past the app list map to the section's banner: with 5 apps, i = 0..4 return apps
		// and i = 5 returns getBannerInfo(s).
		if(mSections == null || s < 0 || s >= mSections.size())
			return null;
		NecessaryGroupInfo item = mSections.get(s);
		List<AppInfo> list = item.getItems();
		if(list == null || i < 0)
			return null;
		if(i < list.size()){
			return list.get(i);
		} else{
			return getBannerInfo(s);
		}
	}

	@Override
	protected ImageItem getSectionHeader(int position, int secPos, ImageItem holder) {
		ThemeSectionHeaderHolder<NecessaryGroupInfo> sectionHeaderHolder;

		// A recycled holder is reused and only its name and colours are reset; otherwise a new
		// header holder is built.
		if (holder instanceof SectionHeaderHolder) {
			sectionHeaderHolder = (ThemeSectionHeaderHolder<NecessaryGroupInfo>) holder;
		} else {
			sectionHeaderHolder = new ThemeSectionHeaderHolder<NecessaryGroupInfo>(
					getActivity(), null);
		}
		sectionHeaderHolder.setSectionName(getSectionName(secPos));
		sectionHeaderHolder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_blue_normal));
		sectionHeaderHolder.setSectionTxtColor(getActivity().getColorRes(R.color.white));
		return sectionHeaderHolder;
	}

	@Override
	protected ImageItem getItemHolder(int p, int s, int i, ImageItem holder) {
		Object obj = getItem(p, s, i);
		// Returns null for entries that are not apps, such as the banner object getItemInner
		// returns past a section's last app.
		if(!(obj instanceof AppInfo))
			return null;
		AppInfo info = (AppInfo) obj;
		AppInfoHolder version = null;
		// A recycled AppInfoHolder gets the new info through setData; a new holder takes the info
		// in its constructor.
		if(holder instanceof AppInfoHolder){
            version = (AppInfoHolder) holder;
            version.setData(info);
        } else {
            version = new AppInfoHolder(getActivity(), this,
            		info);
        }
        version.setPosition(p);
        
        // The list-item background is themed and turned into a repeating drawable for each row.
        Drawable bodyBackgroundDrawable = GraphicUtils.getRepeatDrawble(getActivity().getThemeDrawable(R.drawable.bg_list_item));
        version.setBodyBackgroundDrawable(bodyBackgroundDrawable);

        setAppItemHolder(p, version, info);
        
		return version;
	}
	
    /**
     * 设置显示数据的item holder
     *
     * @param holder
     */
    private void setAppItemHolder(int position, AppInfoHolder holder, AppInfo info) {
        holder.setTitle(info.getAppName());
        holder.setCenterInfo(AppManager.getDownloadSizeText(getActivity(),info.getAppSize(), info.getAid(), info.getPackageName(), info.getAppVersionCode()));
        holder.setCenterRightInfo(info.getDownloadNumber() + getActivity().getThemeString(R.string.downloadnums));
        holder.setTxtBottomInfo(info.getBriefDescription(), null);
        holder.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));
        // The brief description is the default bottom line. It is replaced by the score text with
        // a coin icon only when the app has no privilege, its score is above 0 and
        // TaskCenterManager does not count it as downloaded.
        if (!info.hasPrivilege() && info.getScore() > 0
                && !TaskCenterManager.getInstance(getActivity())
                .isDownloadedSoft(info)) {
            // The icon is loaded once and kept in goldDrawable for later rows, with its bounds set
            // to its natural size.
            if (goldDrawable == null) {
                goldDrawable = getActivity().getThemeDrawable(R.drawable.ic_integral_normal);
                int intrinsicWidth = goldDrawable.getIntrinsicWidth();
                int intrinsicHeight = goldDrawable.getIntrinsicHeight();
                goldDrawable.setBounds(0, 0, intrinsicWidth,
                        intrinsicHeight);
            }
            holder.setTxtBottomInfo(info.getScoreDes(), goldDrawable);
            holder.setBottomInfoColor(getActivity().getThemeColor(R.color.general_rule_c_9));
        }
        
        holder.setCenterWithImgContainerVisible(holder.hasIndentification());
        // Operation button clicks on each row go back to this adapter.
        holder.setOnOperationClickListener(this);
    }

    @Override
    protected void setupDownRecommendHolder(int position, AppInfoHolder holder, AppInfo appInfo) {
    	setAppItemHolder(position , holder, appInfo);
    }
    
    /**
     * The last scroll window, recorded after super.onScroll has handled the event; both start at
     * -1 until the first scroll.
     */
    int mFirstVisibleItem = -1;
    int mVisibleItemCount = -1;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(view, firstVisibleItem,visibleItemCount,totalItemCount);
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
    }
    
    @Override
    protected void clickRefresh() {
    	// The flag is set before super.clickRefresh() so that it is already in place if that call
    	// starts a fetch.
    	clickRefreshed = true;
    	super.clickRefresh();
    }
    
	@Override
	protected boolean downloadRecomEnabled() {
		return true;
	}
	
	@Override
	protected int getOnItemClickNode() {
		return 1245185;
	}

	@Override
	protected int getOperatorClickNode(int operatorId) {
		// Operator ids 0, 5 and 8 each map to their own node; any other id gives 0.
		switch (operatorId) {
		case 0:
			return 1245186;
		case 5:
			return 1245187;
		case 8:
			return 1245188;
		}
		return 0;
	}

	/** Here the call turns on the end-of-list footer. */
	@Override
	public void setLoadMoreEnabled(boolean enabled) {
		setToEndEnabled(enabled);
	}
}
