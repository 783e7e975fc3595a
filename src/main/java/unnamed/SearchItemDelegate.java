/*
 * Renders plain game rows (show type 0) in the search list with icon, name, joined tags and
 * slogan. It reports an impression on each bind. A tap reports a click only when a keyword is
 * present. It then resolves the game id through GameCache and either launches the first game
 * returned or shows a not-supported toast. Report positions come from the row index, placed in the
 * row field.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.GameReporter;
import com.cmcm.cmgame.search.CmSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchItemDelegate extends CubeDelegate<GameInfo, SearchItemDelegate.GameListViewHolder> {
    /**
     * Must be non-null, because bindGameItem reads its keyword on every bind.
     */
    private CmSearchActivity activity;

    @Override
    public GameListViewHolder createViewHolder(View view) {
        return createViewHolder7(view);
    }

    @Override
    public void bindViewHolder(GameListViewHolder holder, GameInfo gameInfo, int index) {
        bindGameItem(holder, gameInfo, index);
    }

    @Override
    public boolean isForItem(GameInfo gameInfo, int index) {
        return isGameItem(gameInfo, index);
    }

    public SearchItemDelegate(CmSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_search_item_layout;
    }

    public boolean isGameItem(GameInfo item, int index) {
        return item.getShowType() == 0;
    }

    public void bindGameItem(GameListViewHolder holder, final GameInfo gameInfo, int index){
        final String keyword = activity.getKeyword();
        ImageLoader3.load(holder.icon.getContext(), gameInfo.getIconUrlSquare(), holder.icon);
        holder.title.setText(gameInfo.getName());
        StringBuilder builder = new StringBuilder();
        // Tags are joined with " | " and no separator follows the last one, so [Puzzle, Casual]
        // becomes "Puzzle | Casual".
        for (int i = 0; i < gameInfo.getTypeTagList().size(); i++) {
            builder.append(gameInfo.getTypeTagList().get(i));
            if (i < gameInfo.getTypeTagList().size() - 1) {
                builder.append(" | ");
            }
        }
        // The check below tests a constant empty string, so it always passes: index 1 reports row
        // 0.
        int position = index;
        // the title row is not counted
        if (TextUtils.isEmpty("")){
            position = index - 1;
        }
        // Column stays 0 and the adjusted position goes in the row slot.
        final GameReporter.ReportData reportData = new GameReporter.ReportData(keyword != null ? "search_page" : "favorite_page" , "", "v2", 0, position);
        holder.tag.setText(builder);
        holder.desc.setText(gameInfo.getSlogan());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no keyword the click is not reported, though the impression below still is.
                if (keyword != null) {
                    GameReporter.getInstance().reportClick(gameInfo.getGameId(),
                            keyword,
                            gameInfo.getTypeTagList(), reportData.page, reportData.section, reportData.version,reportData.column,reportData.row);
                }

                // The game is fetched again by id rather than launched from the bound object, so
                // the launch uses whatever GameCache returns.
                openGame(holder.itemView.getContext(), gameInfo.getGameId());
            }
        });
        // Sent on each bind, even with a null keyword, so a rebound row counts again.
        GameReporter.getInstance().reportShow(gameInfo.getGameId(), keyword, gameInfo.getTypeTagList(),
                reportData.page, reportData.section, reportData.version,reportData.column,reportData.row);
    }



    public GameListViewHolder createViewHolder7(View view) {
        return new GameListViewHolder(view);
    }

    /**
     * The result arrives in the callback. The callback launches the first game without report
     * data, or shows a toast with the given context when the list is empty.
     */
    private void openGame(final Context context, String id){
        ArrayList<String> strings = new ArrayList<String>(1){{add(id);}};
        GameCache.fetchGames(strings, new GameCache.GamesCallback() {
            @Override
            public void onGames(List<GameInfo> gameInfos) {
                if (CollectionUtils.isNotEmpty(gameInfos)) {
                    GameLauncher.launch(gameInfos.get(0), null);
                } else {
                    Toast.makeText(context, context.getString(R.string.cmgame_sdk_not_support_game), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static class GameListViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView icon;
        private TextView title;
        private TextView tag;
        private TextView desc;
        private TextView playButton;

        GameListViewHolder(@NonNull View view) {
            super(view);
            this.root = view;
            icon = view.findViewById(R.id.game_icon_img);
            title = view.findViewById(R.id.game_title_tv);
            tag = view.findViewById(R.id.game_tag_tv);
            desc = view.findViewById(R.id.game_desc_tv);
            playButton = view.findViewById(R.id.play_btn);

        }
    }
}
