package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.net.protocol.DeskTopRecommandGameListProtocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The games UserRecentGamesActivity offers when the user has played none: the desktop "my games"
 * recommendations (DESKTOP_RECOMMEND_GAME_LIST, input start and count), handed out as
 * RecentGameInfo rows (output 0) with no source type, so they cannot be edited.
 */
public class FallbackGamesRequest extends DeskTopRecommandGameListProtocol {

    public FallbackGamesRequest(Context context) {
        super(context);
    }

    /** The analysis path sent with the request. */
    public void setCacheKey(String path) {
        setPath(path);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int onParseResponse(int httpStatus, JSONObject response, Object[] objArray) throws JSONException {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        int code = super.onParseResponse(httpStatus, response, new Object[] {apps});
        List<RecentGameInfo> games = (List<RecentGameInfo>) objArray[0];
        games.clear();
        for (AppInfo app : apps) {
            RecentGameInfo game = new RecentGameInfo();
            RecentGameInfo.copyFromApp(game, app);
            games.add(game);
        }
        return code;
    }
}
