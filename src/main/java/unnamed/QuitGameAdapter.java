/*
 * Horizontal RecyclerView adapter that holds a list of game ids. Each bind looks the id up in
 * GameInfoManager, then shows that game's square icon and name. Row clicks go to an optional
 * GameClickListener with that id. QuitGameView owns the adapter and sets its items and listener.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出弹窗 游戏列表横向适配器
 */

public class QuitGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface GameClickListener {
        void onItemClick(String gameId);
    }

    /**
     * The adapter's own list: setItems copies into it, so later changes to the caller's list show
     * only after another setItems.
     */
    private List<String> items = new ArrayList<>();
    /**
     * May stay null; clicks are then ignored.
     */
    private GameClickListener clickListener = null;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmgame_sdk_view_quit_game_for_horizontal, parent, false);
        return new GameItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GameItemHolder itemHolder = (GameItemHolder) holder;
        // The listener is captured at bind time. A new setClickListener reaches only rows bound
        // afterwards, or every row after setItems rebinds them.
        itemHolder.bind(items.get(position), clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces all items and rebinds every row through notifyDataSetChanged.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setClickListener(GameClickListener clickListener) {
        this.clickListener = clickListener;
    }

    static class GameItemHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;

        GameItemHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.cmgame_sdk_icon_iv);
            nameView = (TextView) itemView.findViewById(R.id.cmgame_sdk_name_tv);
        }

        private void bind(String gameId, final GameClickListener listener) {
            final GameInfo gameInfo = GameInfoManager.getGameInfo(gameId);
            // When no GameInfo is found for the id, the method returns before setting the icon,
            // the name or the click action.
            if (gameInfo == null) {
                return;
            }
            ImageLoader.load(iconView.getContext(), gameInfo.getIconUrlSquare(), iconView);
            nameView.setText(gameInfo.getName());
            setClickAction(gameId, listener);
        }

        /**
         * The click passes the id this row was bound with.
         */
        private void setClickAction(final String gameId, final GameClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(gameId);
                    }
                }
            });
        }
    }
}
