package unnamed;

import android.content.Context;
import android.view.View;

import com.priravan.market.ui.UserRecentGamesActivity;

/**
 * The body of the recent-games screen while it loads: startLoading runs the screen's load off the
 * main thread and then shows the list it builds.
 */
public class RecentGamesLoadingView extends LoadingView {

    public RecentGamesLoadingView(Context context, final UserRecentGamesActivity activity) {
        super(context);
        setLoadCallback(new LoadCallback() {
            @Override
            public int load(LoadTask task) {
                return activity.loadGames(RecentGamesLoadingView.this) ? 1 : 0;
            }

            @Override
            public View createListView() {
                return activity.createGameList();
            }

            @Override
            public void refreshList() {
                activity.refreshGameList();
            }
        });
    }

    @Override
    public void startLoading() {
        startLoad();
    }
}
