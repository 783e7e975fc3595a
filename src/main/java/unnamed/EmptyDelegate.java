/*
 * Supplies the row for list items whose show type is -1. It inflates the empty-search layout,
 * matches only that type, and binds nothing. The delegate host calls isForItem to pick it, then
 * createViewHolder and bindViewHolder.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

public class EmptyDelegate extends CubeDelegate<GameInfo, EmptyDelegate.EmptyViewHolder> {
    @Override
    public EmptyViewHolder createViewHolder(View view) {
        return createViewHolder5(view);
    }

    @Override
    public void bindViewHolder(EmptyViewHolder holder, GameInfo gameInfo, int index) {
        bindEmpty(holder, gameInfo, index);
    }

    @Override
    public boolean isForItem(GameInfo gameInfo, int index) {
        return isEmptyItem(gameInfo, index);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_search_empty_layout;
    }

    public boolean isEmptyItem(GameInfo item, int index) {
        return item.getShowType() == -1;
    }

    /**
     * Nothing from gameInfo reaches the view, so any recycled holder already shows the right
     * content without rebinding.
     */
    public void bindEmpty(EmptyViewHolder holder, GameInfo gameInfo, int index) {


    }



    public EmptyViewHolder createViewHolder5(View view) {
        return new EmptyViewHolder(view);
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(@NonNull View view) {
            super(view);
        }
    }
}
