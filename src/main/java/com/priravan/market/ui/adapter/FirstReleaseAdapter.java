/*
 * Shows apps as titled sections built from FirstReleaseGroupInfo groups and loads further sections
 * through FirstReleaseProtocol with the given path and type. A section's header background is red
 * when its group's timeline is 0 and blue otherwise; the same test picks the text layout of its
 * PrivilegeHolder rows. A refresh sets a flag that makes only the next load append a type-specific
 * suffix to the path. New sections with the same group name as an existing one are merged into it.
 * While scrolling, the pinned header is rewritten only when the first visible section changes.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.FirstReleaseGroupInfo;
import com.priravan.market.net.protocol.FirstReleaseProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.DownloadRecommendWidgetHolder;
import com.priravan.market.ui.holder.PrivilegeHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.ThemeSectionHeaderHolder;

import java.util.List;

public class FirstReleaseAdapter extends GameFastAscendAdapter implements
        AbsListView.OnScrollListener{
    /**
     * Set by clickRefresh and cleared by the next getMoreSectionData call, so the path suffix is
     * used for exactly one request.
     */
    private boolean clickRefreshed = false;
    /**
     * Starts at -1, which matches no section, so the first pinned-header configuration always
     * fills in name, count and arrow.
     */
    private int mFirstVisibleSection = -1;

    /**
     * Selects path suffixes and click node ids; values 1 and 2 have their own constants, and other
     * values keep the superclass nodes.
     */
    private int mType;
    private String mPath;

    public FirstReleaseAdapter(MarketBaseActivity activity,
            List<BaseGroupInfo<AppInfo>> groupData, ListView lv, int type,String path) {
        super(activity, groupData, lv, null);
        mType = type;
        mPath = path;
        setMoreEnabled(true);
    }

    /*
     * 获取固定的Section的Holder
     */
    @Override
    public SectionHeaderHolder<BaseGroupInfo<AppInfo>> getPinnedHeaderHolder() {
        // 头部标题Holder
        ThemeSectionHeaderHolder section = new ThemeSectionHeaderHolder<BaseGroupInfo<AppInfo>>(
                getActivity(), new FirstReleaseGroupInfo<AppInfo>());
        // The color test reads the first group, so the data must hold at least one
        // FirstReleaseGroupInfo.
        section.setSectionItemCountVisible(false);
        if (((FirstReleaseGroupInfo) getData().get(0)).getTimeLine() == 0) {
            section.setSectionNameBackground(getActivity().getThemeDrawable(
                    R.drawable.bubble_red_normal));
        } else {
            section.setSectionNameBackground(getActivity()
                    .getThemeDrawable(R.drawable.bubble_blue_normal));
        }
        section.setSectionTxtLayoutParams(getActivity().getThemeDimensionPixel(
                R.dimen.section_txt_title_margintop), getActivity()
                .getThemeDimensionPixel(R.dimen.section_txt_title_marginbottom));

        section.setSectionTxtColor(getActivity().getColorRes(R.color.white));
        return section;
    }

    /*
     * 加载新数据
     */
    @Override
    protected int getMoreSectionData(List<BaseGroupInfo<AppInfo>> object,
            int index, int count) {
        FirstReleaseProtocol protocol = new FirstReleaseProtocol(getActivity());
        // After a refresh, type 1 or 2 appends its own suffix to the path; otherwise the plain
        // path is used.
        if (clickRefreshed) {
            if (mType == 1) {
                protocol.setPath(mPath + ",36700165");
            } else if (mType == 2) {
                protocol.setPath(mPath + ",37748741");
            }
            clickRefreshed = false;
        }else{
            protocol.setPath(mPath);
        }
        // The protocol fills object with the loaded sections, and its request result is returned
        // to the caller.
        return protocol
                .setInput(index, count, mType)
                .setOutput(object).request();
    }
    
    @Override
    protected void clickRefresh() {
        
        clickRefreshed = true;
        super.clickRefresh();
    }

    /*
     * 重复的时候更新数据
     */
    @Override
    protected int unionSection(BaseGroupInfo<AppInfo> oldSection,
            BaseGroupInfo<AppInfo> newSection) {
        // Merging appends the new section's items to the old one, and the returned count is the
        // number of items added.
        oldSection.addAllInfo(newSection.getItems());
        return newSection.size();
    }

    /*
     * 是否重复
     */
    @Override
    public boolean isSectionDuplicate(BaseGroupInfo<AppInfo> oldSection,
            BaseGroupInfo<AppInfo> newSection) {
        // A null on either side counts as a duplicate; otherwise two sections match when their
        // group names are equal.
        if (oldSection == null || newSection == null) {
            return true;
        } else {
            return oldSection.getGroupName().equals(newSection.getGroupName());
        }
    }

    @Override
    protected int getOperatorClickNode(int id) {
        // Starts from the superclass node and replaces it only for ids 0, 5 and 8 when the type is
        // 1 or 2.
        int nodePoint = super.getOperatorClickNode(id);
        switch (id) {
        case 0:
            if (mType == 1) {
                nodePoint = 36700162;
            } else if (mType == 2) {
                nodePoint = 37748738;
            }
            break;
        case 5:
            if (mType == 1) {
                nodePoint = 36700163;
            } else if (mType == 2) {
                nodePoint = 37748739;
            }
            break;
        case 8:
            if (mType == 1) {
                nodePoint = 36700164;
            } else if (mType == 2) {
                nodePoint = 37748740;
            }
            break;
        default:
            break;
        }
        return nodePoint;
    }

    
    @Override
    protected int getOnItemClickNode() {
        // Types 1 and 2 replace the superclass node; any other type keeps it.
        int nodePoint = super.getOnItemClickNode();
        if (mType == 1) {
            nodePoint = 36700161;
        } else if (mType == 2) {
            nodePoint = 37748737;
        }
        return nodePoint;
    }


    @Override
    protected ImageItem getSectionHeader(int row, int section, ImageItem view) {
        ThemeSectionHeaderHolder appView = null;
        // A recycled header view is reused; any other view is replaced by a new holder bound to
        // this section's group.
        if( view instanceof ThemeSectionHeaderHolder ) {
            appView = (ThemeSectionHeaderHolder) view;
        } else {
            appView = new ThemeSectionHeaderHolder<BaseGroupInfo<AppInfo>>(getActivity(),getData().get(section));
        }
        appView.setSectionName(getData().get(section)
                        .getGroupName());
        // Each section header is colored by its own group's timeline, unlike the pinned header.
        if (((FirstReleaseGroupInfo) getData().get(section)).getTimeLine() == 0) {
            appView.setSectionNameBackground(getActivity()
                    .getThemeDrawable(R.drawable.bubble_red_normal));
        } else {
            appView.setSectionNameBackground(getActivity()
                    .getThemeDrawable(R.drawable.bubble_blue_normal));
        }

        appView.setSectionTxtLayoutParams(getActivity()
                .getThemeDimensionPixel(R.dimen.section_txt_title_margintop),
                getActivity()
                        .getThemeDimensionPixel(
                                R.dimen.section_txt_title_marginbottom));

        appView.setSectionTxtColor(getActivity().getColorRes(R.color.white));

        return appView;
    }

    @Override
    protected ImageItem getItemHolder(int row, int section, int position, ImageItem view) {
        Object object = getItem(row, section, position);

        // Rows whose item is not an AppInfo get no holder.
        if (!(object instanceof AppInfo)) {
            return null;
        }
        AppInfo appInfo = (AppInfo) object;

        PrivilegeHolder privilegeHolder = null;
        // A recycled holder is rebound to the new app. A new holder gets this adapter as its
        // operation listener, which a recycled one already has.
        if( view instanceof PrivilegeHolder ) {
            privilegeHolder = (PrivilegeHolder)view;
            privilegeHolder.setData(appInfo);
        } else {
            privilegeHolder = new PrivilegeHolder(getActivity(),this,appInfo);
            privilegeHolder.setOnOperationClickListener(this);
        }
        privilegeHolder.setPosition( row );
        setupAppItemHolder(position, section, privilegeHolder, appInfo);
        return privilegeHolder;
    }

    /**
     * Left empty because setupAppItemHolder fills the center text itself.
     */
    @Override
    protected void setCenterInfo(int position, AppInfoHolder holder,
            AppInfo info) {

    }

    protected void setupAppItemHolder(int row, int section,
            PrivilegeHolder privilegeHolder, AppInfo info) {
        // The image container beside the center text is shown only when the holder has an
        // identification.
        if (privilegeHolder.hasIndentification()) {
            privilegeHolder.setCenterWithImgContainerVisible(true);
        } else {
            privilegeHolder.setCenterWithImgContainerVisible(false);
        }

        privilegeHolder.setTitle(info.getAppName());
        privilegeHolder.clearIdentifieImage();

        privilegeHolder.setCenterInfo(AppManager.getDownloadSizeText(
                getActivity(), info.getAppSize(), info.getAid(),
                info.getPackageName(), info.getAppVersionCode()));

        privilegeHolder.setCenterRightInfo(info.getDownloadNumber()
                + getActivity().getThemeString(R.string.downloadnums));
        // Timeline 0 shows the brief description in the privilege line and the release time below
        // in color c_9. Otherwise the brief description moves to the bottom line in item_content
        // color and the privilege line is hidden.
        if (((FirstReleaseGroupInfo) getData().get(section)).getTimeLine() == 0) {
            privilegeHolder.setPrivilegeBottomDescript(info
                    .getBriefDescription());
            privilegeHolder.setTxtBottomInfo(info.getAppPromulgateTime(),
                    null);
            privilegeHolder.setBottomInfoColor(getActivity().getThemeColor(
                    R.color.general_rule_c_9));
            privilegeHolder.setPrivilegeBottomDescript(View.VISIBLE);
        } else {
            privilegeHolder.setTxtBottomInfo(info.getBriefDescription(),
                    null);
            privilegeHolder.setBottomInfoColor(getActivity().getThemeColor(
                    R.color.item_content));
            privilegeHolder.setPrivilegeBottomDescript(View.GONE);
        }

        // The button state is read fresh from DownloadManager by app id on every bind.
        privilegeHolder.refreshState(DownloadManager.getInstance(getActivity())
                .getDownloadState(info.getAid()));
    }

    @Override
    protected void setupDownRecommendHolder(int position,AppInfoHolder appInfoHolder,AppInfo info) {
        // Only PrivilegeHolder rows are set up, and the section is derived from the position for
        // the timeline check.
        if(appInfoHolder instanceof PrivilegeHolder)
            setupAppItemHolder(position,getSectionForPosition(position), (PrivilegeHolder)appInfoHolder, info);
    }

    @Override
    protected ImageItem getItemDownloadRecommendHolder(
            int row, int section, int position, ImageItem view) {
        Object object = getItem(row, section, position);

        if (!(object instanceof AppInfo)) {
            return null;
        }
        AppInfo appInfo = (AppInfo) object;

        PrivilegeHolder privilegeHolder = null;
        DownloadRecommendWidgetHolder  downRecomWidgetHolder = null;
        // A recycled holder keeps its existing recommendation widget, which only gets the new row
        // and app. A new one gets a widget wired to this adapter and filled from the app's
        // recommendation info.
        if( view instanceof AppInfoHolder ) {
            privilegeHolder = (PrivilegeHolder)view;
            privilegeHolder.setData(appInfo);
            downRecomWidgetHolder = privilegeHolder.getDownRecomWidgetHolder();
            downRecomWidgetHolder.setPosition(row);
            downRecomWidgetHolder.setDownloadRecommInfo(appInfo);
        } else {
            privilegeHolder = new PrivilegeHolder(getActivity(),this,appInfo);
            privilegeHolder.setOnOperationClickListener(this);
            downRecomWidgetHolder = new DownloadRecommendWidgetHolder(getActivity(),privilegeHolder,this,appInfo); 
            downRecomWidgetHolder.setPosition(row);
            downRecomWidgetHolder.setOnDownRecommendListener(this);
            privilegeHolder.addDownRecomWidget(downRecomWidgetHolder);
            downRecomWidgetHolder.setupItemHolder(appInfo.getDownRecInfo());
        }
        // The option menu is hidden on every bind, and the widget icon is refreshed whether the
        // holder is new or recycled.
        privilegeHolder.showOptionMenu(false);
        downRecomWidgetHolder.refreshDownloadHolderIcon();
        setupDownRecommendHolder(row,privilegeHolder, appInfo);
    
        final AppInfoHolder recommendWidget = privilegeHolder;
        // read the item height once it has been laid out
        getActivity().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                recommendWidgetHeight = recommendWidget.getRootView().getHeight();
            }
        }, 200);
    
        return privilegeHolder;
    }

    
    @Override
    protected boolean isLoadMoreByItem() {
        return true;
    }


    @Override
    public void onConfigurePinnedHeader(View header, int position, int alpha) {
        if( header != null ) {
            // Only headers tagged with a ThemeSectionHeaderHolder are updated.
            if( header.getTag() instanceof ThemeSectionHeaderHolder ) {
                ThemeSectionHeaderHolder sholder = (ThemeSectionHeaderHolder) header.getTag();
                int sectionNumber = getSectionForPosition(position);
                // Name, count and arrow are rewritten only when the first visible section changes.
                // The name is set only for an index inside mSections.
                if (sectionNumber != mFirstVisibleSection) {
                    if (mSections != null && sectionNumber >= 0 && sectionNumber < mSections.size()) {
                        sholder.setSectionName(getSectionName(sectionNumber));
                    }
                    
                    sholder.setItemCount(getItemCount(sectionNumber));
            
                    sholder.setSectionArrowArea(getArrowVisible(sectionNumber), getArrowRes(sectionNumber), getHeaderClickListener(sectionNumber));
            
                    if (getListView() instanceof SectionListView)
                        ((SectionListView) getListView()).layoutPinnedHeader();
                    
                    mFirstVisibleSection =  sectionNumber;
                }
                
                // The background is recomputed on every call and is red only when section 0 is on
                // top and the first group's timeline is 0. For example, section 2 on top gives
                // blue even if its own timeline is 0.
                if (mFirstVisibleSection == 0 && 
                        ((FirstReleaseGroupInfo)getData().get(0)).getTimeLine() == 0 ) {
                    sholder.setSectionNameBackground(getActivity()
                                                    .getThemeDrawable(R.drawable.bubble_red_normal));
                }else{
                    sholder.setSectionNameBackground(getActivity()
                            .getThemeDrawable(R.drawable.bubble_blue_normal));
                }
                
            }
        }
    }

    @Override
    protected boolean downloadRecomEnabled() {
        return true;
    }

    /**
     * Every load asks for 20 at a time.
     */
    @Override
    public int getSectionIncrement() {
        return 20;
    }

    
}
