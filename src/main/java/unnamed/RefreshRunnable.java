package unnamed;

import com.priravan.market.ui.UserRecentGamesActivity;

/** Redraws the recent-games list of its screen; posted when the games change. */
public class RefreshRunnable implements Runnable {

    private final UserRecentGamesActivity activity;

    public RefreshRunnable(UserRecentGamesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshGameList();
    }
}
