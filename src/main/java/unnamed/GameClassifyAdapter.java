/*
 * Feeds the games grid of a game card. It keeps its own list of games and inflates a grid item for
 * each. On bind it passes the shared CubeContext and tab id to each GameCardViewHolder2 before
 * binding its GameInfo. Recycled holders are told to recycle.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the game classify list.
 */
public class GameClassifyAdapter extends RecyclerView.Adapter {

    /**
     * Filled by setGames with the given items; the caller's list itself is not kept.
     */
    private List<GameInfo> games = new ArrayList<>();

    private CubeContext layoutContext;

    private String tabId;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createGameViewHolder is the only creator and always returns
        // GameCardViewHolder2.
        bindViewHolder((GameCardViewHolder2) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createGameViewHolder(viewGroup, i);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleViewHolder((GameCardViewHolder2) holder);
    }

    @NonNull
    public GameCardViewHolder2 createGameViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.LayoutRes2.cmgame_sdk_item_game_classify_grid,
                        parent,
                        false
                );
        return new GameCardViewHolder2(view);
    }

    public void bindViewHolder(@NonNull GameCardViewHolder2 viewHolder,
            int position) {
        // Context and tab id are read at bind time, so they must be set before binding to reach
        // the items.
        GameInfo gameInfo = games.get(position);

        viewHolder.setTabProvider(layoutContext);
        viewHolder.setTheme(tabId);
        viewHolder.bind(gameInfo);
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public void setGames(List<GameInfo> mData) {
        // A null or empty list is ignored and the previous games stay shown.
        if (mData == null || mData.size() == 0) {
            return;
        }
        this.games.clear();
        this.games.addAll(mData);
        // A full refresh, since the whole list is replaced.
        notifyDataSetChanged();
    }

    public void recycleViewHolder(@NonNull GameCardViewHolder2 viewHolder) {
        viewHolder.recycle();
    }

    public void setLayoutContext(CubeContext layoutContext) {
        this.layoutContext = layoutContext;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }
}
