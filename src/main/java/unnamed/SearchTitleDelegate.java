/*
 * Renders section title rows (show type 100) by writing each entry's name into the title view of
 * cmgame_sdk_search_title_layout2. SearchDataManager prepends these entries to head each section.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

public class SearchTitleDelegate extends CubeDelegate<GameInfo, SearchTitleDelegate.TitleViewHolder> {
    @Override
    public TitleViewHolder createViewHolder(View view) {
        return createViewHolder3(view);
    }

    @Override
    public void bindViewHolder(TitleViewHolder holder, GameInfo gameInfo, int index) {
        bindTitle(holder, gameInfo, index);
    }

    @Override
    public boolean isForItem(GameInfo gameInfo, int index) {
        return isTitleItem(gameInfo, index);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_search_title_layout2;
    }

    public boolean isTitleItem(GameInfo item, int index) {
        return item.getShowType() == 100;
    }

    public void bindTitle(TitleViewHolder holder, GameInfo gameinfo, int index) {
        // Title entries carry their heading text in the name field, set when the list is built.
        holder.setTitle(gameinfo.getName());
    }

    public TitleViewHolder createViewHolder3(View view) {
        return new TitleViewHolder(view);

    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        TitleViewHolder(@NonNull View view) {
            super(view);
            title = view.findViewById(R.id.cmgame_sdk_tvTitle);

        }

        /**
         * The text view stays private to the holder, and the delegate sets its text only through
         * this method.
         */
        void setTitle(String content) {
            title.setText(content);
        }
    }
}
