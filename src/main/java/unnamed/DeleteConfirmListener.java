/*
 * Runs the delete request on CommonTaskExecutor. The recent-games table is changed on that worker,
 * while the dialog, the in-memory list and the saved count are updated through activity.post.
 */
package unnamed;

import android.content.DialogInterface;

import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.RecentGameManage;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.net.protocol.RecentGameUserDeleteProtocol;
import com.priravan.market.ui.UserRecentGamesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * OK of the recent-games screen's delete question: tells the server (USER_RECENT_GAME_DELETE)
 * which ticked games the user removes, under the loading dialog (14); once it agrees the games
 * leave the recent-games table and the list.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final UserRecentGamesActivity activity;

    public DeleteConfirmListener(UserRecentGamesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final List<RecentGameInfo> checked = new ArrayList<RecentGameInfo>();
        // getGames holds untyped items and each is cast to RecentGameInfo, so an item of any other
        // type throws ClassCastException here.
        for (Object item : activity.getGames()) {
            RecentGameInfo game = (RecentGameInfo) item;
            // A game must be both checked and editable. Checked games that are not editable are
            // left out of the request and stay in the list.
            if (game.isChecked() && game.isEditable()) {
                checked.add(game);
            }
        }
        // When nothing qualifies, no dialog appears, no request is sent and the list is not
        // refreshed.
        if (checked.isEmpty()) {
            return;
        }
        activity.showDialogSafe(14);
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final int code = new RecentGameUserDeleteProtocol(activity).setInput(checked).request();
                if (code == 200) {
                    for (RecentGameInfo game : checked) {
                        RecentGameManage.getInstance(activity).removeRecentGameData(game.getPackageName(), true);
                    }
                }
                // Dialog 14 is dismissed and the list refreshed whatever the server answered. On a
                // non-200 code the games stay both in the list and in the table.
                activity.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissDialogSafe(14);
                        if (code == 200) {
                            activity.getGames().removeAll(checked);
                            // The saved count follows the list size after removal. For example, 5
                            // games with 2 deleted stores 3.
                            AppSettings.getInstance(activity).setRecentGameCount(activity.getGames().size());
                        }
                        activity.refreshGameList();
                    }
                });
            }
        });
    }
}
