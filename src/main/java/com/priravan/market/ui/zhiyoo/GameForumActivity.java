/*
 * Shows the game forum home page: a list of forum sections, optionally topped by an ad banner,
 * with a pinned label header and a menu that leads to the user's posts and favorites. The
 * StatefulFrameLayout built in createContentView3 first calls loadForumData to fill the shared
 * forumData, then createListView to build the adapter around it. forumData stays the single model
 * afterwards. onActivityResult and onResult push updated data into forumAdapter, and
 * onPinnedHeaderChanged reads rows back from the adapter to rebind the header. Menu choices made
 * while logged out go through AccountTransactionsActivity and resume in onActivityResult.
 */
package com.priravan.market.ui.zhiyoo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.R;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.model.zhiyoo.GameForumInfo;
import com.priravan.market.net.protocol.GameForumAdsProtocol;
import com.priravan.market.net.protocol.zhiyoo.GameForumProtocol;
import com.priravan.market.persist.db.zhiyoo.TableHistoryForum;
import com.priravan.market.ui.adapter.zhiyoo.GameForumAdapter;
import com.priravan.market.ui.holder.GalleryAdsenseHolder;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ActionBarActivity;

import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.AppPrefs;
import unnamed.NavigationTitleBar;
import unnamed.PinnedListView;
import unnamed.ProtocolRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import com.priravan.market.ui.holder.zhiyoo.GameForumLabelHolder;
import com.priravan.market.model.zhiyoo.LabelInfo;

/**
 * 游戏论坛主页
 */
public class GameForumActivity extends ActionBarActivity implements PinnedListView.OnPinnedHeaderChangeListener,
        ActionBarActivity.OnMenuItemClickListener, ProtocolRequest.ProtocolCallback, NavigationTitleBar.OnNavigationListener {
    private GameForumAdapter forumAdapter;
    private GalleryAdsenseHolder banner;
    private GameForumLabelHolder headerHolder;
    private View bannerView;
    /**
     * The forum and ads protocols fill this object in place, so the adapter built later sees the
     * same object and its lists.
     */
    private GameForumInfo forumData = new GameForumInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatsReporter.reportEvent(1342177280L);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // forumAdapter stays null until createListView runs, so a resume before content has loaded
        // does nothing.
        if (forumAdapter != null) {
        	forumAdapter.notifyDataSetChanged();
        }
    }

    @Override
	public void onNavigate() {
		// The title bar's back navigation simply closes the page.
		finish();
	}

    @Override
    public View createContentView3() {
        StatefulFrameLayout layout = new StatefulFrameLayout(this) {

            @Override
            public boolean loadContent(View view) {
                return GameForumActivity.this.loadForumData();
            }

            @Override
            public View createContentView() {
                return GameForumActivity.this.createListView();
            }

            @Override
            public boolean shouldShowContent() {
                // Sums the sizes of the six sections and counts a null list as 0. Content is shown
                // if any section has an entry; e.g. two history forums with every other list null
                // gives 2, and the list is shown.
                int count = 0;
                count += forumData.getAdInfos() == null ? 0 : forumData.getAdInfos().size();
                count += forumData.getHistoryInfos() == null ? 0 : forumData.getHistoryInfos().size();
                count += forumData.getHotOnlineInfos() == null ? 0 : forumData.getHotOnlineInfos().size();
                count += forumData.getNewHotInfos() == null ? 0 : forumData.getNewHotInfos().size();
                count += forumData.getRecommendPosts() == null ? 0 : forumData.getRecommendPosts().size();
                count += forumData.getHotSingleInfos() == null ? 0 : forumData.getHotSingleInfos().size();

                return count > 0;
            }
        };

        layout.load();
        return layout;
    }

	@Override
	public ActionBar createActionBar() {
		// The cast picks the menu-listener registration, so sub-item clicks arrive in
		// onMenuItemClick.
		setMenuListener((ActionBarActivity.OnMenuItemClickListener) this);
		NavigationTitleBar actionBar = new NavigationTitleBar(this);
		actionBar.setItemVisibility(-4, View.GONE);
		actionBar.setItemVisibility(-1, View.GONE);
		// Adds the top-right more button. The two sub-items below hang under the same parent id
		// and carry ids 0 and 1, which onMenuItemClick compares against.
		actionBar.addActionItem(2131296311, Integer.valueOf(R.drawable.icon_top_more), null);
		actionBar.addSubItemToParent(
				new ActionItem(2131296311, 0, null, getThemeString(R.string.on_line_mine_post), true));
		actionBar.addSubItemToParent(
				new ActionItem(2131296311, 1, null, getThemeString(R.string.on_line_my_shoucang), true));
		actionBar.setOnNavigationListener(this);
		actionBar.setTitle(getThemeString(R.string.classification_bbs));
		return actionBar;
	}

    private boolean loadForumData() {
    	// Local forum history is read first because whether any exists changes the request input.
    	List<ForumInfo> forums = TableHistoryForum.getInstance(this).findAll();
        boolean hasHistory = forums != null && forums.size() > 0;

        GameForumProtocol protocol = new GameForumProtocol(this);
        protocol.setExtra(this);
        protocol.setPath(StatsReporter.getPath());
        // The input is "1" when history exists and "0" otherwise. The response is written into
        // forumData, and only a server error counts as failure.
        boolean finished = !ProtocolRequest.isServerError(
                protocol
                        .setInput(hasHistory ? "1" : "0")
                        .setOutput(forumData)
                        .request()
        );

        if (finished) {
            // The locally read history replaces any history list that the response set.
            if (hasHistory) {
                forumData.setHistoryInfos(forums);
            }
            // Ads are fetched only after the forum request succeeds. They go into forumData's
            // existing ad list, so createListView can check its size afterwards.
            new GameForumAdsProtocol(this).setOutput(forumData.getAdInfos()).request();
        }
        // A false result makes the StatefulFrameLayout treat the load as failed.
        return finished;
    }

    private View createListView() {
        PinnedListView listView = new PinnedListView(this) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // The banner is handled only while it is attached as a child of the list, that is,
                // while it is scrolled into view.
                boolean bannerVisible = (bannerView != null) && (indexOfChild(bannerView) >= 0);
                if (bannerVisible) {
                    // 将事件转换为屏幕坐标后先交给轮播图处理
                    MotionEvent evt = MotionEvent.obtain(ev);
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    // Screen coordinates are view coordinates plus the list's on-screen origin;
                    // e.g. a touch at (10, 20) in a list placed at (0, 150) becomes (10, 170).
                    evt.offsetLocation(location[0], location[1]);

                    if (banner != null && banner.getGalleryGestureTracer() != null
                            && banner.getGalleryGestureTracer().onTouchEvent(evt)) {
                        evt.recycle();
                        return true;
                    }
                }
                return super.dispatchTouchEvent(ev);
            }
        };

        // With ads, the banner view is built from them and handed to the adapter as an extra view.
        // Without ads, the adapter gets the data alone and banner stays null, which the touch and
        // destroy code check for.
        if (forumData.getAdInfos().size() > 0) {
        	banner = new GalleryAdsenseHolder(this);
			bannerView = banner.getForumAdView(forumData.getAdInfos(), 5);
			addIgnoredView(bannerView);
			forumAdapter = new GameForumAdapter(this, forumData, bannerView);
        } else {
        	forumAdapter = new GameForumAdapter(this, forumData);
        }

        listView.setAdapter(forumAdapter);
        listView.setSectionViewType(1);
        // The header is built after the adapter is set, and onPinnedHeaderChanged swaps its label
        // as sections scroll past.
        headerHolder = createHeaderView();
        listView.setPinnedHeaderView(headerHolder.itemView);
        listView.setOnPinnedHeaderChangeListener(this);

        return listView;
    }

    /**
     * Builds the pinned header shown above the list; onPinnedHeaderChanged rebinds it to each
     * section's LabelInfo.
     */
    private GameForumLabelHolder createHeaderView() {
        View view = inflateView(R.layout.forum_header_item_new, (ViewGroup) null, false);
        GameForumLabelHolder holder = new GameForumLabelHolder(view, this);

        holder.setSectionNameBackground(getThemeDrawable(R.drawable.icon_tag_label_bg));
        holder.setSectionTxtLayoutParams(getThemeDimenPixelSize(R.dimen.tag_label_side_margin), getThemeDimenPixelSize(R.dimen.tag_label_bottom_margin));
        holder.setSectionTxtColor(getColorRes(R.color.v6_color_1));
        holder.setSectionLableRightColor(getThemeColorStateList(R.color.tag_text));
        holder.setSectionBackgroundColor(0);
        holder.setDividerVisible(false);

        // The initial label, shown before any section is pinned, uses type 4 and the top-forums
        // text.
        LabelInfo item = new LabelInfo();
        item.setType(4);
        item.setText(getThemeString(R.string.format_top_x_on_bbs));

        holder.setData(item);
        return holder;
    }

    @Override
    public void onMenuItemClick(ActionItem actionItem) {
    	if (actionItem.getId() == 0) {
        	// A user not logged in is routed through AccountTransactionsActivity, and request code
        	// 1001 decides the next step. Any other user opens the posts page directly.
        	if (AppPrefs.getInstance(this).isAnonymous()) {
        		startActivityForResult(new Intent(this,AccountTransactionsActivity.class), 1001);
        	} else {
        		// The event is reported only on the logged-in path; the anonymous path reports
        		// nothing here.
        		StatsReporter.reportEvent(1342177286L);
        		startActivity(new Intent(this,MyPostActivity.class));
        	}
        } else if (actionItem.getId() == 1) {
        	if (AppPrefs.getInstance(this).isAnonymous()) {
        		startActivityForResult(new Intent(this,AccountTransactionsActivity.class), 1002);
        	} else {
        		StatsReporter.reportEvent(1342177287L);
        		startActivity(new Intent(this,MyFavoritePost.class));
        	}
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 is not started in this class. On return, history is reread and pushed
        // to the adapter only if the table has rows and the list exists, so an emptied table
        // leaves the old history on screen.
        if (requestCode == 1000) {
            List<ForumInfo> forums = TableHistoryForum.getInstance(this).findAll();
            if (forums != null && forums.size() > 0 && forumAdapter != null) {
                forumData.setHistoryInfos(forums);
                forumAdapter.SetData(forumData);
            }
        } else if (requestCode == 1001) {
        	final AppPrefs prefs = AppPrefs.getInstance(this);
			// For 1001 and 1002, if the user is not logged in on return, the method returns at once,
			// so super.onActivityResult is skipped on that path. The target page opens only when
			// the user is logged in.
			if (prefs.isAnonymous()) {
				return ;
			}
        	startActivity(new Intent(this,MyPostActivity.class));
        } else if (requestCode == 1002) {
        	final AppPrefs prefs = AppPrefs.getInstance(this);
			if (prefs.isAnonymous()) {
				return ;
			}
        	startActivity(new Intent(this,MyFavoritePost.class));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        // Stats are reported, flushed and reset before super.onDestroy. The banner's auto-play is
        // stopped afterwards, and only when it has gallery ads.
        StatsReporter.reportPageLeave(1342177280L, true);
        StatsReporter.flush();
        StatsReporter.reset();
        super.onDestroy();
        if (banner != null && banner.getGalleryAds() != null){
            banner.setAutoPlayEnabled(false);
        }

    }

    @Override
    public void onPinnedHeaderChanged(View v, int sectionIndex, int visibleHeight) {
        if (forumAdapter == null) return;
        // sectionIndex is used as an adapter item position. Only LabelInfo rows rebind the pinned
        // header, with its tag hidden.
        Object obj = forumAdapter.getItem(sectionIndex);
        if (obj instanceof LabelInfo) {
            if(headerHolder != null){
        		LabelInfo item = (LabelInfo) obj;
    	        headerHolder.setData(item);
    	        headerHolder.setSectionMoreVisible(false);
            }
        }
    }

    @Override
    public void onResult(int code, Object... resultData) {
    	// Ignores callbacks that carry no data or that arrive before createListView has made the
    	// adapter.
    	if (resultData==null || forumAdapter == null) {
    		return;
    	}
        if (resultData.length >= 1) {
        	final Object[] args = resultData;
            // The adapter update is posted through post2 instead of running in the callback. The
            // first element must be a GameForumInfo, or the cast fails.
            post2(new Runnable() {
                @Override
                public void run() {
                	forumAdapter.SetData((GameForumInfo) args[0]);
                }
            });
        }
    }

    /**
     * Nothing needs to happen before a request starts.
     */
    @Override
    public void onPrepare() {
    }
}
