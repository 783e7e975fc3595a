/*
 * Shows the recently played games in a list and, after them, a tagged "guess you like" group of
 * games related to the most recent entry. Games come from an asynchronous loader; each is marked
 * with show type 0, the header tag uses show type 100, and the combined list is handed to the
 * search result adapter. Clicking a game only reports its name with the "guess" source label.
 */
package com.cmcm.cmgame.activity;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityUtil;
import unnamed.DeviceIdProvider;
import unnamed.GameCache;
import unnamed.GameLoader;
import unnamed.GameMainStat;
import unnamed.GridSpacingDecoration;
import unnamed.ResourceIds2;
import unnamed.ScreenUtil;
import unnamed.SearchDataManager;
import unnamed.SearchResultAdapter;

public class RecentPlayActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SearchResultAdapter adapter;
    private SearchDataManager dataManager;

    private ArrayList<GameInfo> gameList = new ArrayList<>();

    /**
     * Four spans are declared, but the span lookup below gives every item all four, so each game
     * occupies a full row.
     */
    private int spanCount = 4;

    @Override
    public int getLayoutId() {
        return ResourceIds2.LayoutRes2.cmgame_sdk_activity_recent_play;
    }

    @Override
    public void init() {
        DeviceIdProvider.applyStatusBar(this, Color.WHITE, true);
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(ResourceIds2.IdRes2.recentPlayRecyclerView);
        adapter = new SearchResultAdapter(false, new SearchResultAdapter.ItemClickListener() {
            @Override
            public void onGameClick(GameInfo gameInfo) {
                new GameMainStat().reportSource(gameInfo.getName(), RecentPlayActivity.this.getString(ResourceIds2.StringIds.cmgame_sdk_search_guess));
            }
        });

        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return spanCount;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Adds 14 dp of spacing between items, computed against the same span count as the layout
        // manager.
        GridSpacingDecoration decoration = new GridSpacingDecoration(
                ScreenUtil.dpToPx(this, 14),
                0, spanCount);
        recyclerView.addItemDecoration(decoration);

        findViewById(ResourceIds2.IdRes2.navigation_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void loadData() {

        dataManager = new SearchDataManager();

        GameLoader.loadGames(new GameCache.GamesCallback() {
            @Override
            public void onGames(List<GameInfo> list) {
                // The loader answers asynchronously, so the result is dropped if the activity has
                // already been destroyed.
                if (ActivityUtil.isActivityDead(RecentPlayActivity.this)) {
                    return;
                }
                if (list != null && list.size() > 0) {
                    for (GameInfo g : list) {
                        g.setShowType(0);
                    }

                    gameList.addAll(list);

                    // Related games are looked up only for the first loaded game, and the tag row
                    // is added only when that lookup returns at least one game.
                    final ArrayList<GameInfo> relatedGames = dataManager.getRelatedGames(list.get(0).getGameId());
                    if (relatedGames != null && relatedGames.size() > 0) {
                        // 添加猜你喜欢的tag
                        GameInfo tag = new GameInfo();
                        // Show type 100 marks this entry as a section header carrying the "guess"
                        // title rather than a playable game.
                        tag.setShowType(100);
                        tag.setName(getString(ResourceIds2.StringIds.cmgame_sdk_search_guess));
                        gameList.add(tag);

                        gameList.addAll(relatedGames);
                    }
                }

                // Runs even when nothing was loaded, so the adapter receives an empty list in that
                // case.
                adapter.setItems(gameList, "");
            }
        });
    }
}
