package unnamed;

import android.content.Context;

import com.priravan.market.control.RecentGameManage;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.net.protocol.MyGameListPageProtocol;
import com.priravan.market.persist.db.TableRecentGame;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The recent-games request of UserRecentGamesActivity: MY_GAME_LIST with the installed apps not
 * yet known (input 0). On an answer the games the server names join RecentGameManage's add set;
 * then the pending sets (outputs 1 to 3: games to add, games to update, packages to delete) are
 * written to the recent-games table and output 0 receives the recent games, sorted by source.
 */
public class RecentGamesRequest extends MyGameListPageProtocol {

    public RecentGamesRequest(Context context) {
        super(context);
    }

    /** The analysis path sent with the request. */
    public void setCacheKey(String path) {
        setPath(path);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int onParseResponse(int result, JSONObject response, Object[] params) throws JSONException {
        int code = super.onParseResponse(result, response, params);
        RecentGameManage manage = RecentGameManage.getInstance(mContext);
        manage.fillRecentGameData();
        Map<String, RecentGameInfo> updated = (Map<String, RecentGameInfo>) params[2];
        List<RecentGameInfo> updates;
        synchronized (updated) {
            updates = new ArrayList<RecentGameInfo>(updated.values());
        }
        for (RecentGameInfo info : updates) {
            TableRecentGame.getInstance(mContext).updateIsUpdate(info.getPackageName(), info.isUpdate());
        }
        Set<String> deleted = (Set<String>) params[3];
        Set<String> deletes;
        synchronized (deleted) {
            deletes = new HashSet<String>(deleted);
        }
        for (String packageName : deletes) {
            manage.removeRecentGameData(packageName, true);
        }
        List<RecentGameInfo> games = (List<RecentGameInfo>) params[0];
        games.addAll(manage.findAllRecentGameInfosSortByTypeAndTime());
        return code;
    }
}
