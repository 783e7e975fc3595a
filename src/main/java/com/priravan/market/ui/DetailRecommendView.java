/*
 * Builds the recommendation tab of an app's details from three sections: apps in the same
 * category, apps sharing tags, and a subject that includes the app. initView inflates the scroll
 * view and puts each section holder's view into its container. loadData fills cateApps, tagApps
 * and subject with one AppDetailRecommendProtocol request. onLoaded wraps each in a
 * DetailRecommendChildAdapter, starts observing app state and shows sections that have content.
 * onCacheRefreshed later replaces section data and toggles each section's visibility, and
 * onActivityFinish stops the three observers.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailRecommendSubjectInfo;
import com.priravan.market.model.TagInfo;
import com.priravan.market.net.protocol.AppDetailRecommendProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.DetailRecommendChildAdapter;
import com.priravan.market.ui.holder.DetailRecommendCateAppsHolder;
import com.priravan.market.ui.holder.DetailRecommendSubjectHolder;
import com.priravan.market.ui.holder.DetailRecommendTagAppsHolder;
import com.priravan.market.ui.holder.UserDownOtherHolder;
import com.priravan.market.ui.widget.WrapperScrollView;

import java.util.ArrayList;
import java.util.List;

public class DetailRecommendView extends BaseDetailsView implements
        AdapterView.OnItemClickListener, JSONProtocol.OnCacheRefreshListener {
    
    /**
     * Section types passed to each DetailRecommendChildAdapter so it knows which section it
     * serves.
     */
    public static final int TYPE_CATEGRY_APP = 1;
    public static final int TYPE_TAG_APP = 2;
    public static final int TYPE_SUBJECT_APP = 3;

	private LinearLayout mLayoutCategoryApps;
	private List<AppInfo> cateApps = new ArrayList<AppInfo>();
	private DetailRecommendChildAdapter cateAppAdapter;
	private DetailRecommendCateAppsHolder mCateHolder;
	
	private LinearLayout mLayoutTagApps;
	private List<AppInfo> tagApps = new ArrayList<AppInfo>();
	private DetailRecommendChildAdapter tagAppAdapter;
	private DetailRecommendTagAppsHolder mtagHolder;
	
    private LinearLayout mLayoutJoinedSubject;
    private DetailRecommendSubjectHolder msubjectHolder;
    private DetailRecommendSubjectInfo subject = new DetailRecommendSubjectInfo();
    private DetailRecommendChildAdapter subjectAppAdapter;
	
	private View mRootView;
	
	public static final int DETAIL_RECOMMEND_TAB_COLUMN_SIZE = 3;
	/**
	 * Status of the last loadData request, 0 before any request; 204 makes hasContent report no
	 * content.
	 */
	private int code;

    public DetailRecommendView(DetailsGroup detailsGroup,
                      AppInfo appInfo) {
        super(detailsGroup, appInfo);
    }
    
    @Override
    public View getView() {
        return mRootView;
    }
    
    @Override
    public void initView() {
        // The inflated root must be a WrapperScrollView, or this cast throws.
        mRootView = (WrapperScrollView) getActivity().inflate(R.layout.app_detail_recommend_tab);
		WrapperScrollView sv = (WrapperScrollView) mRootView;
		sv.setTouchInterceptionViewGroup(getDetailsGroup().getStickyNavLayout());
		// Uses the same content-view id as the other detail tabs under the sticky nav layout.
		mRootView.setId(R.id.id_stickynavlayout_contentview);
		
		//category apps
		mLayoutCategoryApps = (LinearLayout) mRootView.findViewById(R.id.layout_category_apps);
		mCateHolder = new DetailRecommendCateAppsHolder(getActivity(),getAppInfo());
		mLayoutCategoryApps.addView(mCateHolder.getView());
		
		//tag apps
        mLayoutTagApps = (LinearLayout) mRootView.findViewById(R.id.layout_tag_apps);
        mtagHolder = new DetailRecommendTagAppsHolder(getActivity(),getAppInfo());
        mLayoutTagApps.addView(mtagHolder.getView());
		
		//joined subject
        mLayoutJoinedSubject = (LinearLayout) mRootView.findViewById(R.id.layout_joined_subject);
        msubjectHolder = new DetailRecommendSubjectHolder(getActivity(),getAppInfo());
        mLayoutJoinedSubject.addView(msubjectHolder.getView());
		
    }

    @Override
    public void onLoaded() {
        // Each adapter wraps the list loadData filled. A container is made visible only when its
        // list has items; otherwise its visibility is left as is.
        cateAppAdapter = new DetailRecommendChildAdapter(cateApps,getActivity(),TYPE_CATEGRY_APP);
        mCateHolder.refreshCateApps(cateApps,cateAppAdapter);
        cateAppAdapter.startObserveAppState();
        if(cateApps.size() > 0)
        {
        	mLayoutCategoryApps.setVisibility(View.VISIBLE);
        }
        
        tagAppAdapter = new DetailRecommendChildAdapter(tagApps,getActivity(),TYPE_TAG_APP);
        mtagHolder.refreshTagApps(tagApps,tagAppAdapter);
        tagAppAdapter.startObserveAppState();
        if(tagApps.size() > 0)
        {
            mLayoutTagApps.setVisibility(View.VISIBLE);
        }
        
        subjectAppAdapter = new DetailRecommendChildAdapter(subject.getApps(),getActivity(),TYPE_SUBJECT_APP);
        msubjectHolder.refreshSubjectApps(subject, subjectAppAdapter);
        subjectAppAdapter.startObserveAppState();
        // Unlike the two sections above, this tests only for null, so a non-null empty app list
        // still shows the subject section.
        if(subject.getApps() == null)return;
        mLayoutJoinedSubject.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean loadData(String path) {
        AppDetailRecommendProtocol protocol = new AppDetailRecommendProtocol(getActivity());
        protocol.setPath(path);
        protocol.setOnCacheRefreshListener(this);
        AppInfo app = getAppInfo();
        // The request needs the app, its category tag id, its tag ids and a package name (or the
        // parent package as a fallback); if any is missing, it returns false without sending.
        if(app == null)return false;
        TagInfo tag = app.getCategoryTag();
        String categoryId = tag == null ? null : tag.getTagId();
        List<String> labelIds = app.getTagIds();
        if(labelIds == null || categoryId == null)return false;
        String pkg = null;
        if(app.getPackageName() != null)
        	pkg = app.getPackageName();
        else
        	pkg = app.getParentPkg();
        
        if(pkg == null) return false;
        // Output order is category, tag, subject, the same order onCacheRefreshed reads from
        // outParams.
        code = protocol.setInput(app.getAppid(), pkg, categoryId, labelIds).setOutput(cateApps,tagApps, subject).request();
        // Both 200 and 204 count as loaded; 204 stays in code so hasContent can hide the tab.
        if(code == 200)return true;
        if(code == 204)return true;
        return false;
    }
    

    @Override
    public void onActivityFinish() {
        // The base class finishes first; then each adapter that onLoaded created stops observing.
        super.onActivityFinish();
        if (cateAppAdapter != null) {
            cateAppAdapter.stopObserveAppState();
        }
        
        if (tagAppAdapter != null) {
            tagAppAdapter.stopObserveAppState();
        }
        
        if (subjectAppAdapter != null) {
            subjectAppAdapter.stopObserveAppState();
        }
    }
    
    @Override 
    public boolean hasContent() {
        // A 204 answer means no content regardless of the base class's answer.
        if(code == 204)return false;
    	return super.hasContent();
    }
    
    @Override
    public void currentTabClicked() {
    	// do nothing
    }
    
    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object holder = view.getTag();
		// Only rows tagged with a UserDownOtherHolder and carrying data lead anywhere; a path node
		// is appended before navigating.
		if(holder == null || !(holder instanceof UserDownOtherHolder))
		{
			return;
		}
		AppInfo info = ((UserDownOtherHolder)holder).getData();
        if(info == null)
        {
        	return ;
        }
        PathAnalysis.append(18939908L);
		// appFrom 2 opens the web page activity with type 6, the wap title, URL and app, in a new
		// task. Every other value opens the details activity with data type 2.
		if(info.getAppFrom() == 2){
            Intent intent = new Intent(getActivity(), AreaListWebPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_TYPE", 6);
            intent.putExtra("EXTRA_TITLE", 
                            info.getWapTitle());
            intent.putExtra("EXTRA_URL",
                            info.getWapUrl());
            intent.putExtra("EXTRA_DATA",(AppInfo)info);
            getActivity().startActivity(intent);
		}
		else{
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 2);
            intent.putExtra("EXTRA_DATA", info);
            getActivity().startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onCacheExpired() {
	}

	@Override
	public void onCacheRefreshed(int code, final Object... outParams) {
		if (getActivity() == null) {
			return;
		}
		
		// Only a 200 refresh changes anything. Each section with a non-empty list gets the new
		// data and is shown, and an empty or null one is hidden. The null checks cover a refresh
		// that arrives before initView or onLoaded has run.
		if (code == 200) {
			getActivity().post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					
					final List<AppInfo> cate = (List<AppInfo>) outParams[0];
					if (cate != null && cate.size() > 0) {
						if (cateAppAdapter != null) {
				            cateAppAdapter.setData(cate);
							LogUtils.i("Detail Recommend Category onCacheRefreshed");
						}
						if (mLayoutCategoryApps != null) {
							mLayoutCategoryApps.setVisibility(View.VISIBLE);
						}
					} else {
						if (mLayoutCategoryApps != null) {
							mLayoutCategoryApps.setVisibility(View.GONE);
						}
					}
					final List<AppInfo> tag = (List<AppInfo>) outParams[1];
					if (tag != null && tag.size() > 0) {
						if (tagAppAdapter != null) {
						    tagAppAdapter.setData(tag);
							LogUtils.i("Detail Recommend Tag onCacheRefreshed");
						}
						if (mLayoutTagApps != null) {
							mLayoutTagApps.setVisibility(View.VISIBLE);
						}
					} else {
						if (mLayoutTagApps != null) {
							mLayoutTagApps.setVisibility(View.GONE);
						}
					}
					// The subject field is replaced by the refreshed object; only its app list is
					// pushed to the adapter.
					subject = (DetailRecommendSubjectInfo) outParams[2];
					if (subject != null && subject.getApps() != null && subject.getApps().size() > 0) {
						if (subjectAppAdapter != null) {
							subjectAppAdapter.setData(subject.getApps());
							LogUtils.i("Detail Recommend Subject onCacheRefreshed");
						}
						if (mLayoutJoinedSubject != null) {
							mLayoutJoinedSubject.setVisibility(View.VISIBLE);
						}
					} else {
						if (mLayoutJoinedSubject != null) {
							mLayoutJoinedSubject.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	@Override
	public int getDetailUiNode() {
		// Fixed UI node for this tab; the item-click node 18939908 is appended when a row is
		// opened.
		return 18939904;
	}

	@Override
	public int getDetailOpNode() {
		return 17825798;
	}
	
	@Override
	public void onActivityConfigurationChanged(boolean change) {
	}

	@Override
	public void onActivityForResult(int requestCode, int resultCode, Intent data) {
		
	}
}
