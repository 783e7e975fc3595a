/*
 * Holder for the search card: tapping anywhere on the item opens the search screen, and the
 * presenter fills the search box text. It starts CmSearchActivity from GameView's activity when
 * one is set. Otherwise it starts it from the item view's context with the new-task flag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmgame.GameView;
import com.cmcm.cmgame.search.CmSearchActivity;

public class SearchCardHolder extends BaseCardViewHolder implements SearchCardView {
    private Context context;
    private TextView searchView;

    protected SearchCardHolder(@NonNull View itemView) {
        super(itemView);
        // Kept as the fallback context for opening search when GameView has no activity.
        this.context = itemView.getContext();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCardHolder.this.openSearch();
            }
        });
        this.searchView = (TextView) itemView.findViewById(Res.IdRes2.search_layout);
    }

    @Override
    protected SearchCardPresenter createPresenter() {
        return new SearchCardPresenter(this);
    }

    @Override
    public void setSearchData(SearchCardInfo searchData) {
        // A null card leaves the previous text in place.
        if (searchData != null) {
            this.searchView.setText(searchData.getName());
        }
    }

    private void openSearch() {
        if (GameView.getActivity() != null) {
            Log.d("SearchCardHolder", "startSearchActivity: ");
            Intent intent = new Intent(GameView.getActivity(), CmSearchActivity.class);
            // Both launch paths pass a "source" extra of 1.
            intent.putExtra("source", 1);
            GameView.getActivity().startActivity(intent);
            // Passing 0 and 0 turns off the activity transition animation.
            GameView.getActivity().overridePendingTransition(0, 0);
            return;
        }
        Log.d("SearchCardHolder", "GameView.getActivity() is null");
        // A non-activity context needs the new-task flag (FLAG_ACTIVITY_NEW_TASK) to
        // start an activity.
        Intent intent = new Intent(this.context, CmSearchActivity.class);
        intent.putExtra("source", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
