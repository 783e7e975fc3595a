/*
 * Shows the forums a user follows as a paged list whose rows expand on tap and offer two actions:
 * unfollow after a confirm dialog, or open the forum's details screen. Pages are fetched through
 * FollowAppListProtocol from the requestPage hook of PagedListAdapter2, which also owns the items
 * list that createItem and onUnfollowResult read and change. The adapter registers with AppManager
 * as a follow listener. When an unfollow started from a row succeeds, it drops that forum and, if
 * none remain, posts a tab switch to the hosting MyFollowManager.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFollowManager;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;

import java.util.List;

public class ForumFollowAdapter extends PagedListAdapter2<ForumInfo> implements FollowsStateItem.StateListener<ForumInfoItemView>, AdapterView.OnItemClickListener, AppManager.FollowChangeListener {

    public ForumFollowAdapter(MarketBaseActivity context, List<ForumInfo> pData, ListView pListView, boolean initBinders) {
        super(context, pData, pListView, initBinders);
        // Registers under id 0 with the AppManager singleton so onFollowResult and
        // onUnfollowResult reach this adapter; the base constructor has already run, so
        // getActivity4() is set.
        AppManager.getInstance((Context) getActivity4()).registerListener(0, this);
    }

    @Override
    public int requestPage(List<ForumInfo> newForums, List<AppBaseInfo2> newBanners, int startItem, int pageSize) {
        // Fills newForums with the page starting at startItem and returns the status from send(),
        // which the base loadPage uses to judge success and whether more pages exist; newBanners
        // is not touched here.
        FollowAppListProtocol protocol = new FollowAppListProtocol(getActivity4());
        protocol.setPath(StatsReporter.getPath());
        protocol.setPageInfo(Integer.valueOf(startItem), Integer.valueOf(pageSize), Integer.valueOf(2));
        protocol.setItems(newForums);
        return protocol.send();
    }

    @Override
    public PageRootView createItem(int position, PageRootView convertView) {
        // Out-of-range positions yield null rather than an exception.
        if ((position < 0) || (position >= getItems().size())) {
            return null;
        }

        ForumInfoItemView rv = null;
        ForumInfo itemData = (ForumInfo) getItems().get(position);

        // A recycled ForumInfoItemView is rebound to this row's forum; otherwise a new view is
        // built with this adapter as its state listener, so both paths lead back to
        // onActionSelected.
        if ((convertView instanceof ForumInfoItemView)) {
            rv = (ForumInfoItemView) convertView;
            rv.bindForum(itemData);
        } else {
            rv = new ForumInfoItemView(getActivity4(), itemData, this);
            rv.setListener((FollowsStateItem.StateListener) this);
        }

        // Runs for reused and new views alike, so a recycled row shows this position's expand
        // state and index rather than the previous row's.
        rv.updateExpandState();
        rv.updatePosition(position);
        return rv;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView click positions count header views; subtracting getHeaderViewsCount() turns the
        // position into a data index, e.g. position 3 with 1 header becomes item 2.
        AbsListView adapterView = getListView();
        if ((adapterView instanceof ListView)) {
            ListView listView = (ListView) adapterView;
            int headerCount = listView.getHeaderViewsCount();
            position -= headerCount;
        }
        if ((position < 0) || (position >= getCount())) {
            return;
        }
        // The row view's tag must hold its ForumInfoItemView; a click on any other view does
        // nothing, and a null view skips the toggle.
        if (view != null) {
            Object obj = view.getTag();
            if (!(obj instanceof ForumInfoItemView)) {
                return;
            }
            ForumInfoItemView fiv = (ForumInfoItemView) obj;
            fiv.toggleExpand();
        }
    }

    @Override
    public void onFollowChanged() {
    }

    @Override
    public void onActionSelected(int actionId, ForumInfoItemView holder) {
        ForumInfo forumInfo = (ForumInfo) holder.getData3();
        Intent intent = null;
        switch (actionId) {

            // Action 0 reports a stats event and asks for confirmation; the unfollow itself runs
            // only from UnfollowListener when the dialog's button is pressed.
            case 0:
                StatsReporter.report(12910593L);
                getActivity4().showAlertDialog(Integer.valueOf(R.string.prompt_msg), Integer.valueOf(R.string.account_confirm_logout_msg), Integer.valueOf(R.string.unlock_btn_cancel), new UnfollowListener(forumInfo, getActivity4()), null, null);
                break;
            // Action 1 opens ForumDetailsActivity with the forum's id and title as extras; any
            // other action id does nothing.
            case 1:
                StatsReporter.report(12910594L);
                intent = new Intent();
                intent.setClass(getActivity4(), ForumDetailsActivity.class);
                intent.putExtra("FORUM_ID", forumInfo.getForumId());
                intent.putExtra("FORUM_TITLE", forumInfo.getTitle());
                getActivity4().startActivity(intent);
        }
    }

    /**
     * Dialog callback carrying the forum and activity captured when the dialog was shown; which
     * button was pressed is not checked.
     */
    public static class UnfollowListener implements DialogInterface.OnClickListener {
        private ForumInfo forum;
        private MarketBaseActivity activity;

        public UnfollowListener(ForumInfo forum, MarketBaseActivity activity) {
            this.forum = forum;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (forum == null)
                return;
            AppManager appManager = AppManager.getInstance((Context) activity);
            appManager.unfollow(activity, forum, StatsReporter.getPath(), null);
        }
    }

    @Override
    public void onFollowResult(boolean isFromView, boolean success, ForumInfo forumInfo, MarketBaseActivity activity) {
        // Only a successful follow started from a view posts the tab switch, which then runs on
        // the activity's thread via post2.
        if ((isFromView) && (success)) {
            this.activity.post2(new Runnable() {
                @Override
                public void run() {
                    MyFollowManager mgr = (MyFollowManager) ForumFollowAdapter.this.activity;
                    mgr.switchTab(1, true);
                }
            });
        }
    }

    @Override
    public void onUnfollowResult(boolean isFromView, ForumInfo forumInfo) {
        // Hosts other than MyFollowManager, and results not started from a view, leave the list
        // unchanged.
        if ((!(this.activity instanceof MyFollowManager)) || (!isFromView))
            return;
        // Removal matches by the list's equals; an emptied list switches the host tab with false,
        // otherwise registerWithActivity passes this adapter to the activity's onActivityResumed.
        getItems().remove(forumInfo);
        if (getItems().size() <= 0) {
            this.activity.post2(new Runnable() {
                @Override
                public void run() {
                    MyFollowManager mgr = (MyFollowManager) ForumFollowAdapter.this.activity;
                    mgr.switchTab(1, false);
                }
            });
        } else {
            registerWithActivity();
        }
    }
}
