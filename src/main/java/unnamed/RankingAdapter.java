/*
 * Lists ranked games below the top three. Each row shows the rank number, icon, name, joined type
 * tags and slogan, and launches the game on click. Icons load lazily: bind shows a placeholder and
 * registers the row with ReloadCallbackHub. The icon URL loads on the first reload callback where
 * the row is visible. recycle unregisters the row and clears the image.
 */
package unnamed;

import unnamed.ReloadCallbackHub.ReloadCallback;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.cube.rankcard.reportview.RankCardReportLayout;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RankingAdapter extends RecyclerView.Adapter {

    private ArrayList<GameInfo> games = new ArrayList<>();

    private String tabId;

    private String templateId;

    /**
     * Replaces the whole content; RankCardViewHolder passes the games from the fourth onward.
     */
    public void setGames(List<GameInfo> mData) {
        this.games.clear();
        this.games.addAll(mData);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createRankingViewHolder is the only creator.
        bindViewHolder((RankingViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createRankingViewHolder(viewGroup, i);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleViewHolder((RankingViewHolder) holder);
    }

    @NonNull
    public RankingViewHolder createRankingViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.LayoutRes2.cmgame_sdk_ranking_adapter_item, parent, false);
        return new RankingViewHolder(view);
    }

    public void bindViewHolder(@NonNull RankingViewHolder viewHolder, int position) {
        GameInfo gameInfo = games.get(position);
        // The position is passed on so the row can compute its displayed rank.
        viewHolder.bind(gameInfo, position, tabId, templateId);
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void recycleViewHolder(@NonNull RankingViewHolder viewHolder) {
        // The base recycle runs first, then the holder drops its listener and image.
        super.onViewRecycled(viewHolder);
        viewHolder.recycle();
    }

    public static class RankingViewHolder extends RecyclerView.ViewHolder {

        private RankCardReportLayout reportLayout;
        private TextView rankingNumView;
        private ImageView iconView;
        private TextView nameView;
        private TextView tagView;
        private TextView descView;

        private GameInfo gameInfo;

        // 懒加载
        private boolean needsIconLoad = true;

        private ReloadCallback visibilityListener = new ReloadCallback() {
            @Override
            public void onReload() {
                // Nothing to load before the first bind.
                if (iconView == null || gameInfo == null) {
                    return;
                }
                if (needsIconLoad && ViewUtil.isVisible(itemView)) {
                    // Cleared before loading, so later reload callbacks do not load the same icon
                    // again.
                    needsIconLoad = false;
                    ImageLoader3.load(iconView.getContext(),
                            gameInfo.getIconUrlSquare(), iconView);
                }
            }
        };

        RankingViewHolder(@NonNull View itemView) {
            super(itemView);
            reportLayout = itemView.findViewById(R.IdRes2.root_view);
            rankingNumView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_adapter_item_ranking_num);
            iconView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_adapter_item_game_icon_img);
            nameView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_adapter_item_game_title_tv);
            tagView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_adapter_item_game_tag_tv);
            descView = itemView.findViewById(R.IdRes2.cmgame_sdk_rank_adapter_item_game_desc_tv);
        }

        void bind(final GameInfo gameInfo, int position,
                final String tabId, final String templateId) {
            this.gameInfo = gameInfo;

            needsIconLoad = true;
            reportLayout.setGameInfo(gameInfo);
            reportLayout.setTabId(tabId);
            reportLayout.setTemplateId(templateId);

            // The placeholder stays until the row is first seen as visible.
            iconView.setImageResource(R.DrawableRes.cmgame_sdk_default_loading_game);

            nameView.setText(gameInfo.getName());
            // The tags are joined with " | ". For example, ["Puzzle", "Casual"] gives "Puzzle |
            // Casual", one tag gives no separator, and an empty list gives empty text.
            StringBuilder gameTypeStr = new StringBuilder();
            for (int i = 0; i < gameInfo.getTypeTagList().size(); i++) {
                gameTypeStr.append(gameInfo.getTypeTagList().get(i));
                if (i < gameInfo.getTypeTagList().size() - 1) {
                    gameTypeStr.append(" | ");
                }
            }

            // Adds 4 because the first three games sit in fixed slots, so position 0 shows rank 4.
            rankingNumView.setText(
                    String.format(Locale.getDefault(), "%d", position + 4));
            tagView.setText(gameTypeStr);
            descView.setText(gameInfo.getSlogan());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click reports the name with the tab and template ids, then launches the
                    // game.
                    new GameMainStat().reportShow(gameInfo.getName(), tabId, templateId);
                    GameLauncher.launchGame(gameInfo, null);
                }
            });

            // The listener is added on every bind and removed in recycle.
            registerListener();
        }

        private void registerListener() {
            ReloadCallbackHub.getInstance().addListener(visibilityListener);
        }

        private void unregisterListener() {
            ReloadCallbackHub.getInstance().removeListener(visibilityListener);
        }

        public void recycle() {
            unregisterListener();
            // Drops the old icon, so a reused row does not briefly show the previous game's image.
            iconView.setImageBitmap(null);
            needsIconLoad = true;
        }
    }
}
