/*
 * Shows a search result list of GameInfo entries, using each entry's show type directly as its
 * view type. Type 100 gets a section title row and every other type gets a game row. setItems
 * replaces the data and keyword together and redraws everything. Game rows report an impression on
 * bind. On tap they notify the optional listener, report the click when a keyword is set, and
 * launch the game. The section title and rank sent with the reports come from scanning upward for
 * the nearest title row.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.GameReporter;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onGameClick(GameInfo result);
    }

    /**
     * Optional; checked for null before each call.
     */
    private ItemClickListener listener;
    /**
     * Null is allowed. It switches reporting to the favorite page and turns off click reports.
     */
    private String keyword = "";
    /**
     * setItems copies entries into this list, so later changes to the caller's list do not appear
     * until setItems runs again.
     */
    private ArrayList<GameInfo> items = new ArrayList<>();
    /**
     * True selects cmgame_sdk_search_title_layout for title rows; false selects
     * cmgame_sdk_search_title_layout2.
     */
    private boolean useAltTitle;

    public SearchResultAdapter(boolean useAltTitle, ItemClickListener clickListener) {
        listener = clickListener;
        this.useAltTitle = useAltTitle;
    }

    public void setItems(ArrayList<GameInfo> items, String keyword) {
        this.keyword = keyword;
        // Clearing before adding makes this a full replacement, and notifyDataSetChanged then
        // rebinds every row.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 and every type other than 100 share the game item layout, so 101 or 102 entries
        // render as game rows here.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmgame_sdk_search_item_layout, null);
                return new GameItemViewHolder(view);
            case 100:
                 view = LayoutInflater.from(parent.getContext())
                        .inflate(useAltTitle ? R.layout.cmgame_sdk_search_title_layout
                                : R.layout.cmgame_sdk_search_title_layout2, null);
                return new SectionTitleViewHolder(view);
            default:
                return new GameItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cmgame_sdk_search_item_layout, null));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final GameInfo info = items.get(position);
        if (holder instanceof SectionTitleViewHolder) {
            SectionTitleViewHolder sectionTitleHolder = (SectionTitleViewHolder) holder;
            sectionTitleHolder.title.setText(info.getName());
        } else if (holder instanceof GameItemViewHolder) {
            GameItemViewHolder itemViewHolder = (GameItemViewHolder) holder;

            ImageLoader3.load(itemViewHolder.icon.getContext(), info.getIconUrlSquare(), itemViewHolder.icon);
            itemViewHolder.title.setText(info.getName());
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < info.getTypeTagList().size(); i++) {
                builder.append(info.getTypeTagList().get(i));
                if (i < info.getTypeTagList().size() - 1) {
                    builder.append(" | ");
                }
            }
            // The title scan starts from the holder's adapter position.
            int pos = holder.getAdapterPosition();
            String sectionTitle = getSectionTitle(pos);
            int rank = pos;
            // With no title above, the rank drops by one. In [title, game, game], the game at 2
            // gets the title's name as its section and rank 2. In a list with no title, the game
            // at 0 gets rank -1.
            if (TextUtils.isEmpty(sectionTitle)){
                rank = pos -1;
            }
            final GameReporter.ReportData reportData =  new GameReporter.ReportData(keyword != null ? "search_page" : "favorite_page" , sectionTitle, "v2", 0, rank);
            itemViewHolder.tag.setText(builder);
            itemViewHolder.desc.setText(info.getSlogan());
            itemViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before the click report and the launch.
                    if (listener != null) {
                        listener.onGameClick(info);
                    }
                    if (keyword != null) {
                        GameReporter.getInstance().reportClick(info.getGameId(),
                                keyword,
                                info.getTypeTagList(), reportData.page, reportData.section, reportData.version,reportData.column,reportData.row);
                    }
                    GameLauncher.launch(info,reportData);
                }
            });
            GameReporter.getInstance().reportShow(info.getGameId(), keyword, info.getTypeTagList(),
                    reportData.page, reportData.section, reportData.version,reportData.column,reportData.row);
        }
    }



    // name of the nearest title row at or above the position
    private String getSectionTitle(int startPos){
        // Stays empty when no title row sits at or above startPos; a negative start skips the loop
        // and also returns empty.
        String title = "";
        for(int i = startPos; i >= 0; i--){
            if(items.get(i).getShowType() == 100){
                title = items.get(i).getName();
                break;
            }
        }

        return title;
    }

    @Override
    public int getItemViewType(int position) {
        // Show types serve as view types, which ties this method to the cases in
        // onCreateViewHolder.
        return items.get(position).getShowType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SectionTitleViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
         SectionTitleViewHolder(@NonNull View view) {
            super(view);
             title = view.findViewById(R.id.cmgame_sdk_tvTitle);

        }
    }

    public static class GameItemViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView icon;
        private TextView title;
        private TextView tag;
        private TextView desc;
        private TextView playButton;

        GameItemViewHolder(@NonNull View view) {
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
