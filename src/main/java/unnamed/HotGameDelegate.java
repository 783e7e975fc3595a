/*
 * Renders hot-game rows (show type 102) in the search list with the square icon and name. It
 * reports an impression every time a row is bound. A tap reports a click and launches the game.
 * The host activity supplies the current keyword, which decides whether the reports name the
 * search page or the favorite page. The position sent with both reports comes from the row index,
 * so it depends on the order in which the list builder places rows.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.GameReporter;
import com.cmcm.cmgame.search.CmSearchActivity;

public class HotGameDelegate extends CubeDelegate<GameInfo, HotGameDelegate.HotGameViewHolder> {
    /**
     * Source of the current keyword. It must be non-null, because bindHotGame reads it without a
     * check.
     */
    private CmSearchActivity activity;

    @Override
    public HotGameViewHolder createViewHolder(View view) {
        return createViewHolder4(view);
    }

    @Override
    public void bindViewHolder(HotGameViewHolder holder, GameInfo gameInfo, int index) {
        bindHotGame(holder, gameInfo, index);
    }

    @Override
    public boolean isForItem(GameInfo gameInfo, int index) {
        return isHotGame(gameInfo, index);
    }

    public HotGameDelegate(CmSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_search_hotgame_layout;
    }

    public boolean isHotGame(GameInfo item, int index) {
        return item.getShowType() == 102;
    }

    public void bindHotGame(HotGameViewHolder holder, GameInfo gameInfo, int index) {
        // The branch below tests a constant empty string, so it always runs: a row at index 3 is
        // reported at position 2.
        int position = index;
        // the title row is not counted
        if (TextUtils.isEmpty("")) {
            position = index - 1;
        }
        final String keyword = activity.getKeyword();
        // A null keyword selects the favorite page. The position goes in the column slot with row
        // 0, the reverse of the plain search items.
        final GameReporter.ReportData reportData = new GameReporter.ReportData(keyword != null ? "search_page" : "favorite_page" , "", "v2", position , 0);
        ImageLoader3.load(holder.icon.getContext(), gameInfo.getIconUrlSquare(), holder.icon);
        holder.title.setText(gameInfo.getName());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameReporter.getInstance().reportClick(gameInfo.getGameId(), keyword, gameInfo.getTypeTagList(), reportData.page, reportData.section, reportData.version,reportData.column,reportData.row);
                GameLauncher.launch(gameInfo,reportData);
            }
        });
        // Runs on every bind, so a row scrolled back into view is reported again.
        GameReporter.getInstance().reportShow(gameInfo.getGameId(), keyword, gameInfo.getTypeTagList(),
                reportData.page, reportData.section, reportData.version,reportData.column,reportData.row);
    }

    public HotGameViewHolder createViewHolder4(View view) {
        return new HotGameViewHolder(view);
    }

    static class HotGameViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        View root;
        TextView title;
        TextView playButton;


        HotGameViewHolder(@NonNull View view) {
            super(view);
            this.root = view;
            icon = view.findViewById(R.id.game_icon_img);
            title = view.findViewById(R.id.game_title_tv);
            playButton = view.findViewById(R.id.play_btn);

        }
    }
}
