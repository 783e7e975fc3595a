/*
 * Shows a ranking card. The first three games fill three fixed slots (icon, name, online count,
 * click to launch), and any further games go to a non-scrolling list through RankingAdapter. It
 * implements GameListView so its presenter can push title and games. bindItem records the tab and
 * template ids before the base bind, and renderGames passes them to the slots and the adapter. The
 * whole item is hidden when there are no games.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cmgame.cube.rankcard.reportview.RankCardReportLayout;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class RankCardViewHolder extends BaseCardViewHolder implements GameListView {
    private RankCardReportLayout secondItemLayout;
    private RankCardReportLayout firstItemLayout;
    private RankCardReportLayout thirdItemLayout;

    private ImageView secondIconView;
    private TextView secondNameView;
    private ImageView firstIconView;
    private TextView firstNameView;
    private ImageView thirdIconView;
    private TextView thirdNameView;
    private TextView secondOnlineView;
    private TextView firstOnlineView;
    private TextView thirdOnlineView;
    private TextView titleView;
    private RecyclerView rankingRecyclerView;

    private String tabId;
    private String templateId;

    private RankingAdapter rankingAdapter;
    /**
     * Own copy of the games, replaced in setGames and read by renderGames.
     */
    private List<GameInfo> games = new ArrayList<>();

    RankCardViewHolder(@NonNull View itemView) {
        super(itemView);
        bindViews();
    }

    @Override
    protected BasePresenter createPresenter() {
        return createPresenter5();
    }

    private void bindViews() {
        secondItemLayout = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_rl_second_item);
        firstItemLayout = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_rl_first_item);
        thirdItemLayout = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_rl_third_item);

        secondIconView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_game_icon_second);
        firstIconView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_game_icon_first);
        thirdIconView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_game_icon_circle_bg_third);

        secondNameView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_game_name_second);
        firstNameView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_game_name_first);
        thirdNameView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_game_name_third);

        secondOnlineView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_game_online_num_second);
        firstOnlineView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_game_online_num_first);
        thirdOnlineView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_game_online_num_third);

        titleView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_title_tv);
        setupRecycler();
    }

    @Override
    public void bindItem(CubeLayoutInfo layoutInfo,
            CubeContext cubeContext, int offset) {
        // The ids are stored before super.bindItem runs, so any render it triggers sees them.
        tabId = cubeContext.getTabId();
        templateId = layoutInfo.getId();
        rankingRecyclerView.setAdapter(rankingAdapter);
        super.bindItem(layoutInfo, cubeContext, offset);
    }

    private void setItemClick(RelativeLayout layout, final GameInfo gameInfo) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on a game with an empty name, or while a game is already launching, does
                // nothing. Otherwise it launches the game and then reports with the name.
                String name = gameInfo.getName();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                if (GameLauncher.isLaunching()) {
                    return;
                }
                GameLauncher.launchGame(gameInfo, null);
                reportClick(name);
            }
        });
    }

    private void reportClick(String name) {
        new GameMainStat().reportShow(name, tabId, templateId);
    }

    private void setupRecycler() {
        rankingRecyclerView = itemView.findViewById(R.IdRes2.rankingRecyclerView);
        // Vertical scrolling is turned off, so the list does not scroll within the card.
        rankingRecyclerView.setLayoutManager(
                new LinearLayoutManager(itemView.getContext()) {
                    @Override
                    public boolean canScrollVertically() {
                        //禁止RecyclerView 竖向滑动
                        return false;
                    }
                });
        createAdapter();
    }

    private void createAdapter() {
        rankingAdapter = new RankingAdapter();
    }

    private void renderGames() {
        // With no games the whole card is hidden; the guard against null is defensive, since the
        // field starts as an empty list.
        if (games == null || games.size() == 0) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        List<GameInfo> onlyMoreGames = new ArrayList<>();
        // The arrays run first, second, third, so index i fills rank i + 1 even though the fields
        // were bound in a different order.
        RankCardReportLayout[] itemLayouts = {
                firstItemLayout, secondItemLayout, thirdItemLayout};
        ImageView[] iconViewArr = {
                firstIconView, secondIconView, thirdIconView};
        TextView[] nameViewArr = {
                firstNameView, secondNameView, thirdNameView};
        TextView[] onlineViewArr = {
                firstOnlineView, secondOnlineView, thirdOnlineView};

        for (int i = 0; i < games.size(); i++) {
            GameInfo gameInfo = games.get(i);
            // For example, 5 games put indexes 0–2 in the fixed slots and indexes 3 and 4 in the
            // list.
            if (i >= 3) {
                onlyMoreGames.add(gameInfo);
            } else {
                ImageLoader3.load(iconViewArr[i].getContext(),
                        gameInfo.getIconUrlSquare(),
                        iconViewArr[i],
                        R.DrawableRes.cmgame_sdk_default_loading_game);
                nameViewArr[i].setText(gameInfo.getName());

                setOnlineNum(gameInfo, onlineViewArr[i]);

                RankCardReportLayout layout = itemLayouts[i];
                layout.setGameInfo(gameInfo);
                layout.setTabId(tabId);
                layout.setTemplateId(templateId);
                setItemClick(layout, gameInfo);
            }
        }

        // The adapter gets its ids before its games, so rows bound after the notify use the
        // current ids.
        rankingAdapter.setTabId(tabId);
        rankingAdapter.setTemplateId(templateId);
        rankingAdapter.setGames(onlyMoreGames);
    }

    private void setOnlineNum(GameInfo gameInfo, TextView textView) {
        String gameId = gameInfo.getGameId();
        // The count is built from a random base between 10000 and 20000, passed with the game id
        // to OnlineNumUtil.getOnlineNum, plus RandomUtil.randomInt(50). The result is formatted
        // with the online-count string, so it changes on every render.
        int onlineNum = RandomUtil.randomIntRange(10000, 20000);
        int ranking = OnlineNumUtil.getOnlineNum(gameId, onlineNum);
        int randomAdd = RandomUtil.randomInt(50);
        ranking = ranking + randomAdd;
        textView.setText(String.format(
                textView.getResources().getString(
                        R.StringIds.cmgame_sdk_format_online_num), ranking));
    }

    @Override
    public void setTitle(String title) {
        // An empty title is ignored and the view keeps its current state.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (titleView.getVisibility() != View.VISIBLE) {
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setText(title);
    }

    @Override
    public void setGames(List<GameInfo> games) {
        // A null or empty list is ignored and the current games stay shown.
        if (CollectionUtils.isEmpty(games)) {
            return;
        }

        this.games.clear();
        this.games.addAll(games);
        renderGames();
    }

    protected RankCardPresenter createPresenter5() {
        // The presenter is a RankCardPresenter with this holder as its view.
        return new RankCardPresenter(this);
    }

    @Override
    public void releasePresenter() {
        super.releasePresenter();
        // Detaching the adapter lets the list release its row holders.
        rankingRecyclerView.setAdapter(null);
    }
}
