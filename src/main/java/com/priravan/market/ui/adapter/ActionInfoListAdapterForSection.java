package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.ActionGroupInfo;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.net.protocol.ActionListProtocol;
import com.priravan.market.ui.ActionListActivity;
import com.priravan.market.ui.ActionListPage;
import com.priravan.market.ui.ActionListWithTabActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.ActionInfoHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.ThemeSectionHeaderHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Sectioned action list that groups a loaded page by state into marketing, running and finished
 * sections, keyed by section name.
 */
public class ActionInfoListAdapterForSection extends MarketSectionListAdapter<ActionInfo, ActionGroupInfo, String>
        implements ActionListPage.setActionTagIdListener {

    private boolean clickRefreshed = false;
    private String mPath;
    private long mTagId;
    private Integer mActionType;
    private int mTabIndex;

    public ActionInfoListAdapterForSection(MarketBaseActivity activity, List<ActionGroupInfo> data,
            ListView listView, Set<String> filterPkgs, boolean registerItemClick, String path,
            Integer actionType, ActionListPage page, int tabIndex) {
        super(activity, data, listView, filterPkgs, registerItemClick);
        mPath = path;
        mActionType = actionType;
        mTabIndex = tabIndex;
        if (page != null) {
            page.registerTagIdObserver(this);
        }
        listView.setSelector(activity.getThemeDrawable(R.drawable.apptitle));
    }

    public ActionInfoListAdapterForSection(MarketBaseActivity activity, List<ActionGroupInfo> data,
            ListView listView, Set<String> filterPkgs, boolean registerItemClick, String path,
            Integer actionType, ActionListPage page) {
        // Tab index 0; it is only sent with the request when the action type is not 0.
        this(activity, data, listView, filterPkgs, registerItemClick, path, actionType, page, 0);
    }

    /**
     * The list type of the hosting action list screen, 0 for any other screen.
     */
    private int getListType() {
        if (getActivity() instanceof ActionListActivity) {
            return ((ActionListActivity) getActivity()).getListType();
        } else if (getActivity() instanceof ActionListWithTabActivity) {
            return ((ActionListWithTabActivity) getActivity()).getListType();
        }
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || mSections.size() == 0) {
            return;
        }

        if (getListView() instanceof ListView) {
            // List header rows are subtracted so the position indexes adapter items.
            position -= ((ListView) getListView()).getHeaderViewsCount();
        }

        Object itemInfo = getItem(position);
        if (!(itemInfo instanceof ActionInfo)) {
            return;
        }

        ActionInfo info = (ActionInfo) itemInfo;

        Intent intent = new Intent();
        if (getListType() == 1) {
            PathAnalysis.append(53739521L);
        } else if (getListType() == 2) {
            PathAnalysis.append(53805057L);
        } else {
            PathAnalysis.append(1441793L);
        }

        AdsAnalyze.getInstance().clicked(info);
        intent.setClass(getActivity(), ActionWebPageActivity.class);
        intent.putExtra("ACTION_NAME", info.getActionName());
        intent.putExtra("ACTION_URL", info.getActUrl());
        intent.putExtra("ACTION_ID", info.getActId());
        intent.putExtra("ACTION_FROM", 1);
        getActivity().startActivity(intent);
    }

    @Override
    public SectionHeaderHolder<ActionGroupInfo> getPinnedHeaderHolder() {
        ThemeSectionHeaderHolder<ActionGroupInfo> holder = new ThemeSectionHeaderHolder<ActionGroupInfo>(
                getActivity(), null);
        holder.setSectionItemCountVisible(false);
        holder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.cell_block_head));
        return holder;
    }

    @Override
    protected int addUniqueData(ActionGroupInfo group) {
        // A group whose name matches an existing section has its actions merged into that section
        // instead of being added again.
        boolean found = false;
        ActionGroupInfo tempGroup = null;
        for (int i = 0; i < mSections.size(); i++) {
            tempGroup = mSections.get(i);
            if (isSectionDuplicate(group, tempGroup)) {
                tempGroup.getActions().addAll(group.getActions());
                found = true;
                break;
            }
        }
        if (!found && mSections.add(group)) {
            return group.size();
        }
        if (found) {
            return group.size();
        }
        return unionSection(tempGroup, group);
    }

    @Override
    public boolean isSectionDuplicate(ActionGroupInfo group1, ActionGroupInfo group2) {
        // Groups are matched by name only; a null name throws here.
        return group1.getName().equals(group2.getName());
    }

    @Override
    protected int getMoreSectionData(List<ActionGroupInfo> newItems, int offset, int limit) {
        ActionListProtocol protocol = new ActionListProtocol(getActivity());
        List<ActionInfo> items = new ArrayList<ActionInfo>();
        // After a retry, the first request carries an extra path id chosen by list type, then the
        // flag clears.
        if (clickRefreshed) {
            if (getListType() == 1) {
                protocol.setPath(mPath + ",53739522");
            } else if (getListType() == 2) {
                protocol.setPath(mPath + ",53805058");
            } else {
                protocol.setPath(mPath + ",1441794");
            }
            clickRefreshed = false;
        } else {
            protocol.setPath(mPath);
        }
        int result;
        // Type 0 sends no tab index; the action type must not be null or intValue throws.
        if (mActionType.intValue() == 0) {
            result = protocol.setInput(offset, limit, null, null, mActionType, 0, mTagId)
                    .setOutput(items).request();
        } else {
            result = protocol.setInput(offset, limit, null, null, mActionType, 0, mTagId, mTabIndex)
                    .setOutput(items).request();
        }
        // Only a 200 result fills newItems; any other code returns with newItems unchanged.
        if (result == 200) {
            ArrayList<ActionInfo> marketing = new ArrayList<ActionInfo>();
            ArrayList<ActionInfo> running = new ArrayList<ActionInfo>();
            ArrayList<ActionInfo> finished = new ArrayList<ActionInfo>();
            for (int i = 0; i < items.size(); i++) {
                ActionInfo action = items.get(i);
                // State 1 goes to running, 2 to marketing, and every other value to finished.
                if (action.getStateCode() == 1) {
                    running.add(action);
                } else if (action.getStateCode() == 2) {
                    marketing.add(action);
                } else {
                    finished.add(action);
                }
            }

            // Sections are added in the order marketing, running, finished, and empty ones are
            // skipped.
            if (marketing.size() != 0) {
                ActionGroupInfo groupInfo = new ActionGroupInfo();
                groupInfo.setName(getActivity().getString(R.string.action_marketing));
                groupInfo.setActions(marketing);
                newItems.add(groupInfo);
            }

            if (running.size() != 0) {
                ActionGroupInfo groupInfo1 = new ActionGroupInfo();
                groupInfo1.setName(getActivity().getString(R.string.action_running));
                groupInfo1.setActions(running);
                newItems.add(groupInfo1);
            }

            if (finished.size() != 0) {
                ActionGroupInfo groupInfo2 = new ActionGroupInfo();
                groupInfo2.setName(getActivity().getString(R.string.action_finished));
                groupInfo2.setActions(finished);
                newItems.add(groupInfo2);
            }
        }
        return result;
    }

    @Override
    protected CharSequence getSectionName(int section) {
        // Out of range gives an empty title, but a non-group section gives null; callers below
        // handle both.
        if (section < 0 || section >= getSections().length) {
            return "";
        }

        Object obj = getSections()[section];
        if (!(obj instanceof ActionGroupInfo)) {
            return null;
        }

        return ((ActionGroupInfo) obj).getName();
    }

    @Override
    public Object getItemInner(int position, int section, int childPosition) {
        List<ActionGroupInfo> sections = mSections;
        if (sections == null || section < 0 || section >= sections.size()) {
            return null;
        }

        List<ActionInfo> list = sections.get(section).getActions();
        if (list == null || childPosition < 0) {
            return null;
        }

        if (childPosition < list.size()) {
            return list.get(childPosition);
        }
        // A child position past the end of the group's actions falls back to the section's banner.
        return getBannerInfo(section);
    }

    @Override
    protected ImageItem getItemHolder(int position, int section, int childPosition, ImageItem holder) {
        if (position < 0) {
            return null;
        }

        ActionGroupInfo group = (ActionGroupInfo) getSections()[section];
        // No bounds check: section and childPosition must already be valid or this throws.
        ActionInfo action = group.getActions().get(childPosition);

        ActionInfoHolder ret;
        if (holder instanceof ActionInfoHolder) {
            ret = (ActionInfoHolder) holder;
            ret.setData(action);
        } else {
            ret = new ActionInfoHolder(getActivity(), this, action, getListView());
        }

        ret.setPosition(position);
        ActionInfoListAdapter.bindHolder(getActivity(), ret, action);
        return ret;
    }

    @Override
    protected ImageItem getSectionHeader(int position, int section, ImageItem recycle) {
        ThemeSectionHeaderHolder<ActionGroupInfo> holder;
        if (recycle instanceof ThemeSectionHeaderHolder<?>) {
            holder = (ThemeSectionHeaderHolder<ActionGroupInfo>) recycle;
        } else {
            holder = new ThemeSectionHeaderHolder<ActionGroupInfo>(getActivity(), null);
        }

        holder.setSectionName(getSectionName(section));
        setSectionNameBackground(holder, getSectionName(section));
        return holder;
    }

    @Override
    public void onConfigurePinnedHeader(View header, int position, int alpha) {
        if (header == null || !(header.getTag() instanceof ThemeSectionHeaderHolder<?>)) {
            return;
        }
        ThemeSectionHeaderHolder<ActionGroupInfo> holder = (ThemeSectionHeaderHolder<ActionGroupInfo>) header.getTag();

        int section = getSectionForPosition(position);
        // The pinned header is retitled and laid out again only when the section changes, but its
        // background is set on every call.
        if (section != mFirstVisibleSection) {
            if (mSections != null && section >= 0 && section < mSections.size()) {
                holder.setSectionName(getSectionName(section));
            }
            if (getListView() instanceof SectionListView) {
                ((SectionListView) getListView()).layoutPinnedHeader();
            }
            mFirstVisibleSection = section;
        }
        setSectionNameBackground(holder, getSectionName(section));
    }

    /**
     * The section background is picked by comparing the title with the localized section names;
     * any other title gets the last style.
     */
    private void setSectionNameBackground(ThemeSectionHeaderHolder<ActionGroupInfo> holder, CharSequence title) {
        if (title != null && title.toString().equals(getActivity().getString(R.string.action_running))) {
            holder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.cell_block_body));
        } else if (title != null && title.toString().equals(getActivity().getString(R.string.action_marketing))) {
            holder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.cell_block_first));
        } else {
            holder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.cell_block_leg));
        }
    }

    @Override
    protected int getSectionItemCount(int section) {
        if (mSections == null || section < 0 || section >= mSections.size()) {
            return 0;
        }

        ActionGroupInfo group = mSections.get(section);
        if (group == null) {
            return 0;
        }
        return group.getActions().size();
    }

    @Override
    public void setTagId(long tagId) {
        mTagId = tagId;
    }

    @Override
    protected boolean isLoadMoreByItem() {
        return true;
    }

    @Override
    protected void clickRefresh() {
        // Set before the retry reloads, so the request it makes carries the retry path id.
        clickRefreshed = true;
        super.clickRefresh();
    }
}
