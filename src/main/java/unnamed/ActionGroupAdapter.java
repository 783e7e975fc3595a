/*
 * Shows promotional actions as a sectioned list whose sections are named groups of actions, and
 * opens a web page for an action when it is tapped. requestPage fetches one page through
 * ActionListLoader, splits the returned actions by getType2() into marketing, running and finished
 * groups, and hands the non-empty groups to the base class. addGroup then merges each group into
 * an existing section with the same name, so later pages extend sections rather than repeating
 * them. The category panel reports a page id through onCategorySelected, and requestPage sends
 * that id with each later request. The activity passed in must be an ActionListWithTabActivity,
 * because the constructor casts it unconditionally.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.ActionGroupInfo;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.ui.ActionListWithTabActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActionGroupAdapter extends SectionedListAdapter2 implements
        ActionListPanel.OnCategoryChangeListener {

    /**
     * When true, the next requestPage adds a suffix that depends on the list type to the
     * statistics prefix, and then clears this flag so the suffix is used only once.
     */
    private boolean refreshPending;
    private String statPrefix;
    /**
     * Page id from the category panel; zero until onCategorySelected is first called, and sent
     * with every page request.
     */
    private long pageId;
    private ActionListWithTabActivity tabActivity;
    /**
     * Zero selects the request form without pageSize; any other value sends pageSize as well. It
     * is unboxed in requestPage, so it must not be null there.
     */
    private Integer tabType;
    private ActionListPanel tabController;
    /**
     * Only sent to the loader when tabType is non-zero; the shorter constructor passes 0.
     */
    private int pageSize;

    @Override
    protected int addSection(Countable section) {
        return addGroup((ActionGroupInfo) section);
    }

    @Override
    public boolean isSameSection(Countable section1, Countable section2) {
        return isSameGroup((ActionGroupInfo) section1, (ActionGroupInfo) section2);
    }

    public ActionGroupAdapter(MarketBaseActivity activity, List<ActionGroupInfo> items,
            ListView listView, Set<String> pageCounts, boolean twoWay, String statPrefix,
            Integer tabType, ActionListPanel tabController, int pageSize) {
        super(activity, items, listView, pageCounts, twoWay);
        this.statPrefix = statPrefix;
        this.tabActivity = (ActionListWithTabActivity) activity;
        this.tabType = tabType;
        this.tabController = tabController;
        this.pageSize = pageSize;
        // Registers for category changes only when a panel exists, so tabless screens keep pageId
        // at 0.
        if(this.tabController != null){
            this.tabController.setListener(this);
        }
        listView.setSelector(activity.getThemeDrawable(R.drawable.apptitle));
    }

    public ActionGroupAdapter(MarketBaseActivity activity, List<ActionGroupInfo> items,
            ListView listView, Set<String> pageCounts, boolean twoWay, String statPrefix,
            Integer tabType, ActionListPanel tabController) {
        this(activity, items, listView, pageCounts, twoWay, statPrefix, tabType, tabController,0);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Ignores taps while no sections have loaded, because there is nothing to map the position
        // to.
        if (position < 0 || sections.size() == 0) {
            return;
        }

        // The list position counts header views, but getItem does not; with one header, a tap at
        // position 3 reads item 2.
        if (getListView() instanceof ListView) {
            position -= ((ListView)getListView()).getHeaderViewsCount();
        }

        Object itemInfo = getItem(position);
        // Positions that resolve to a section header or other non-action object are ignored.
        if(!(itemInfo instanceof ActionInfo)){
            return;
        }

        ActionInfo info = (ActionInfo) itemInfo;

        Intent intent = new Intent();
        // The reported statistics id depends on the activity's list type, with one shared id for
        // list types other than 1 and 2.
        if(tabActivity.getListType() == 1){
            StatsReporter.report(53739521L);
        }
        else if(tabActivity.getListType() == 2){
            StatsReporter.report(53805057L);
        }else{
            StatsReporter.report(1441793L);
        }
        
        AdStatistics.getInstance().reportClicked(info);
        intent.setClass(getActivity3(), ActionWebPageActivity.class);
        intent.putExtra("ACTION_NAME", info.getActionName());
        intent.putExtra("ACTION_URL",info.getActUrl());
        intent.putExtra("ACTION_ID", info.getActId());
        // ACTION_FROM is 1 for list entries; the carousel uses 2 for the same target page.
        intent.putExtra("ACTION_FROM", 1);
        getActivity3().startActivity(intent);

    }

    @Override
    public CardHolder<ActionGroupInfo> createHeaderHolder() {
        ItemLayoutHolder<ActionGroupInfo> holder = new ItemLayoutHolder<ActionGroupInfo>(
                getActivity3(), null);
        holder.setInfoVisible(false);
        holder.setTextBackground(getActivity3().getThemeDrawable(R.drawable.cell_block_head));
        return holder;
    }

    /**
     * Merges a freshly loaded group into the first section with the same name by appending its
     * actions, and returns the group's position in both the merged and the newly added case. Only
     * when the group is new and sections.add reports false does it fall back to appendSection,
     * passing the last section it compared against.
     */
    protected int addGroup(ActionGroupInfo group) {
        boolean found = false;
        ActionGroupInfo tempGroup = null;
        for (int i = 0; i < sections.size(); i++) {
            tempGroup = sections.get(i);
            if (isSameGroup(group, tempGroup)) {
                tempGroup.getActions().addAll(group.getActions());
                found = true;
                break;
            }
        }
        if (!found && sections.add(group)) {
            return group.getPosition();
        }
        if(found){
            return group.getPosition();
        }
        return appendSection(tempGroup,group);
    }

    public boolean isSameGroup(ActionGroupInfo group1, ActionGroupInfo group2) {
        // Groups match by name alone, so two pages that both return a "running" group build one
        // section.
        return group1.getName().equals(group2.getName()) ? true : false;
    }

    @Override
    protected int requestPage(List newItems, int offset, int limit) {
        ActionListLoader downloadLoader = new ActionListLoader(getActivity3());
        List<ActionInfo> items = new ArrayList<ActionInfo>();
        // The suffixed prefix follows the same list-type rule as the click statistics in
        // onItemClick; a non-tab activity always gets the third suffix.
        if(refreshPending){
            if(getActivity3() instanceof ActionListWithTabActivity){
                if(tabActivity.getListType() == 1){
                    downloadLoader.setStatPrefix(statPrefix +",53739522");
                }else if(tabActivity.getListType() == 2){
                    downloadLoader.setStatPrefix(statPrefix +",53805058");
                }else{
                    downloadLoader.setStatPrefix(statPrefix +",1441794");
                }
            }else{
                downloadLoader.setStatPrefix(statPrefix +",1441794");
            }
            refreshPending = false;
        }else{
            downloadLoader.setStatPrefix(statPrefix);
        }
        int result;
        // Both branches fill the local items list, which is then split into groups.
        if (tabType.intValue() == 0) {
            result = downloadLoader.setRange(offset, limit, null, null, tabType, 0, pageId)
                    .setResult(items).execute();
        } else {
            result = downloadLoader.setRange(offset, limit, null, null, tabType, 0, pageId, pageSize)
                    .setResult(items).execute();
        }
        // Groups are built only for a 200 result; any other code is returned to the caller with
        // newItems left unchanged.
        if (result == 200) {
            if (items != null) {
                ArrayList<ActionInfo> marketing = new ArrayList<ActionInfo>();
                ArrayList<ActionInfo> running = new ArrayList<ActionInfo>();
                ArrayList<ActionInfo> finished = new ArrayList<ActionInfo>();
                // type2 1 goes to running, 2 to marketing, and anything else to finished. For
                // type2 values [1, 2, 3, 2], marketing gets two actions, running one and finished
                // one.
                for(int i = 0; i < items.size(); i++){
                    ActionInfo action = items.get(i);
                    if(action.getType2() == 1){
                        running.add(action);
                    }else if(action.getType2() == 2){
                        marketing.add(action);                        
                    }else{
                        finished.add(action);
                    }
                }
                
                // Groups are added in the fixed order marketing, running, finished, and empty
                // groups are skipped, so a page with only finished actions adds a single section.
                if(marketing.size() != 0){
                    ActionGroupInfo groupInfo = new ActionGroupInfo();
                    groupInfo.setName(getActivity3().getString(R.string.action_marketing));
                    groupInfo.setActions(marketing);
                    newItems.add(groupInfo);
                }
                
                if( running.size() != 0){
                    ActionGroupInfo groupInfo1 = new ActionGroupInfo();
                    groupInfo1.setName(getActivity3().getString(R.string.action_running));
                    groupInfo1.setActions(running);
                    newItems.add(groupInfo1);
                }
                
                if( finished.size() != 0){
                    ActionGroupInfo groupInfo2 = new ActionGroupInfo();
                    groupInfo2.setName(getActivity3().getString(R.string.action_finished));
                    groupInfo2.setActions(finished);
                    newItems.add(groupInfo2);
                }
            }

        }
        return result;
    }

    @Override
    protected CharSequence getSectionTitle(int section) {
        // Out-of-range sections get an empty title, while a section that is not an ActionGroupInfo
        // gets null; bindSectionHeader checks for null before comparing.
        if (section < 0 || section >= getSections().length) {
            return "";
        }

        Object obj = getSections()[section];
        if (!(obj instanceof ActionGroupInfo)) {
            return null;
        }

        return ((ActionGroupInfo)obj).getName();
    }

    @Override
    public Object getChildItem(int groupPosition, int groupItem, int childPosition) {
        Object obj = null;
            List<ActionGroupInfo> sections = this.sections;
            // Reads a local copy of the sections field so the bounds check and the get use the
            // same list.
            if (sections == null || groupItem < 0 || groupItem >= sections.size()) {
                return null;
            }

            ActionGroupInfo group = sections.get(groupItem);
            List<ActionInfo> list = group.getActions();
            if (list == null || childPosition < 0) {
                return null;
            }

            // A child index inside the group's list is returned directly; an index past its end
            // falls back to findItemById with the group index.
            if (childPosition < list.size()) {
                obj = list.get(childPosition);
                return obj;
            }
            obj = findItemById(groupItem);
        
        return obj;
    }

    @Override
    protected PageRootView getChildView(int groupPosition, int groupItem, int childPosition,
            PageRootView view) {
        if (groupPosition < 0) {
            return null;
        }

        // Casts the section and action with no bounds check, so groupItem and childPosition must
        // come from the base class's own section sizes.
        ActionGroupInfo group = (ActionGroupInfo) getSections()[groupItem];
        ActionInfo action = (ActionInfo) group.getActions().get(childPosition);
        
        ActionItemView ret = null;
        // Reuses a recycled ActionItemView by giving it the new action, and builds a new view only
        // when the recycled one is of another type or missing.
        if(view instanceof ActionItemView){
            ret = (ActionItemView) view;
            ret.setActionInfo(action);
        }else{
            ret = new ActionItemView(getActivity3(), this,action,getListView());
        }
        
        // The view is given groupPosition, not childPosition.
        ret.setPosition(groupPosition);
        bindItemView(ret, action);
        return ret;
    }

    /**
     * 绑定活动条目
     */
    private void bindItemView(ActionItemView ret, ActionInfo action) {
        if (ret == null || action == null) {
            return;
        }

        ret.setTitle(action.getActionName());
        // The button shows the available text only for type2 2, the marketing group, and the state
        // colour also follows type2.
        ret.setButtonText(getActivity3().getText(action.getType2() == 2 ? R.string.available
                : R.string.notavailable));
        ret.setStateColor(action.getType2());
        ret.refreshContent();
    }

	@Override
	protected PageRootView getSectionView(int position, int section,
			PageRootView view) {
        ItemLayoutHolder<ActionGroupInfo> holder = null;
        // Reuses a recycled holder view; otherwise builds a new holder with no data.
        if (view instanceof CardHolder<?>) {
            holder = (ItemLayoutHolder<ActionGroupInfo>) view;
        } else {
            holder = new ItemLayoutHolder<ActionGroupInfo>(getActivity3(), null);
        }

        holder.setTitle(getSectionTitle(section));
        // The background is chosen by comparing the title text with the localized group names:
        // running uses the body cell, marketing the first cell, and every other title the leg
        // cell.
        if(getSectionTitle(section).equals(getActivity3().getString(R.string.action_running))){
        	holder.setTextBackground(getActivity3().getThemeDrawable(R.drawable.cell_block_body));
        }else if(getSectionTitle(section).equals(getActivity3().getString(R.string.action_marketing))){
        	holder.setTextBackground(getActivity3().getThemeDrawable(R.drawable.cell_block_first));
        }else
        	holder.setTextBackground(getActivity3().getThemeDrawable(R.drawable.cell_block_leg));
        

        return holder;
	}



	@Override
    public void bindSectionHeader(View view, int position, int alpha) {

        // Only pinned header views whose tag is an ItemLayoutHolder can be bound.
        if (view == null || !(view.getTag() instanceof ItemLayoutHolder<?>)) {
            return;
        }
        ItemLayoutHolder<ActionGroupInfo> holder = (ItemLayoutHolder<ActionGroupInfo>) view.getTag();

        int nowSection = getSectionForPosition(position);
        // The title is rewritten and the pinned header refreshed only when the scroll position
        // moves into a different section; lastSection remembers the section that was last bound.
        if (nowSection != lastSection) {
            if (sections != null && nowSection >= 0 && nowSection < sections.size()) {
                holder.setTitle(getSectionTitle(nowSection));
            }
            if (getListView() instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) getListView()).refreshPinnedHeader();
            }
            lastSection = nowSection;
        }
        // The background is applied on every call, using the same title-to-drawable rule as
        // getSectionView.
        CharSequence title = getSectionTitle(nowSection);
        if(title != null && title.toString().equals(getActivity3().getString(R.string.action_running))){
        	holder.setTextBackground(getActivity3().getThemeDrawable(R.drawable.cell_block_body));
        }else if(title != null && title.toString().equals(getActivity3().getString(R.string.action_marketing))){
        	holder.setTextBackground(getActivity3().getThemeDrawable(R.drawable.cell_block_first));
        }else
        	holder.setTextBackground(getActivity3().getThemeDrawable(R.drawable.cell_block_leg));
    }

    @Override
    protected int getSectionSize(int section) {
        List<ActionGroupInfo> sections = this.sections;

        // Missing sections, out-of-range indexes and null groups count as empty sections.
        if (sections == null || section < 0 || section >= sections.size()) {
            return 0;
        }

        ActionGroupInfo group = sections.get(section);
        if(group == null){
            return 0;
        }
        return group.getActions().size();
    }

    @Override
    public void onCategorySelected(long pageId) {
        // Only stores the id; the list is not reloaded here, so the new id takes effect with the
        // next page request.
        this.pageId = pageId;
    }
    
	@Override
	protected boolean isLoadMoreByCount() {
		return true;
	}
}
