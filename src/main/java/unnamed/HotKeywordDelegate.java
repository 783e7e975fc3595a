/*
 * Renders hot-keyword chips (show type 101) whose name field holds the keyword text. Tapping a
 * chip hands that text to the host activity's search, which runs a search for that word. These
 * rows send no reports.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.search.CmSearchActivity;

public class HotKeywordDelegate extends CubeDelegate<GameInfo, HotKeywordDelegate.HotKeywordViewHolder> {
    /**
     * May be null; the click handler checks it before searching.
     */
    private CmSearchActivity activity;

    @Override
    public HotKeywordViewHolder createViewHolder(View view) {
        return createViewHolder6(view);
    }

    @Override
    public void bindViewHolder(HotKeywordViewHolder holder, GameInfo gameInfo, int index) {
        bindHotKeyword(holder, gameInfo, index);
    }

    @Override
    public boolean isForItem(GameInfo gameInfo, int index) {
        return isHotKeyword(gameInfo, index);
    }

    public HotKeywordDelegate(CmSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_search_hotkey_layout;
    }

    public boolean isHotKeyword(GameInfo item, int index) {
        return item.getShowType() == 101;
    }

    public void bindHotKeyword(HotKeywordViewHolder holder,GameInfo gameInfo, int index) {
        // The keyword is in the name field because getHotKeywordGames wraps each keyword string in
        // a GameInfo.
        holder.keyText.setText(gameInfo.getName());
        holder.keyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.search(gameInfo.getName());
                }
            }
        });
    }

    public HotKeywordViewHolder createViewHolder6(View view) {
        return new HotKeywordViewHolder(view);
    }

    static class HotKeywordViewHolder extends RecyclerView.ViewHolder {
        TextView keyText;

        HotKeywordViewHolder(@NonNull View view) {
            super(view);
            keyText = view.findViewById(R.id.keyBtn);
        }
    }
}
