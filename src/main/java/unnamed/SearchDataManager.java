/*
 * Builds the GameInfo lists behind the search screen's delegates. Each entry is tagged with the
 * show type that picks its row: 0 for related games, 102 for hot games, 101 for keywords and 100
 * for section titles. Game entries are looked up by id through GameInfoManager and are skipped
 * when unknown. A title entry is prepended only when its section has content. Hot keywords come
 * from one comma-separated static string set through setHotKeywords.
 */
package unnamed;

import android.content.Context;

import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchDataManager {

    /**
     * Comma-separated; keeps the last non-null value given.
     */
    public static String hotKeywords = "";

    public ArrayList<GameInfo> getRelatedGames(String gameId) {
        List<CmRelatedGameBean> games = GameInfoManager.getRelatedGames(gameId);
        if (games != null && games.size() > 0) {
            ArrayList<GameInfo> list = new ArrayList<>();
            for (int i = 0; i < games.size(); i++) {
                GameInfo info = GameInfoManager.getGameInfo(games.get(i).getGameId());
                if (info == null) continue;
                //相关游戏类型为0
                info.setShowType(0);
                list.add(info);
            }
            return list;
        }
        // Null means there were no related ids at all, while an empty list means ids existed but
        // none resolved.
        return null;
    }

    public List<GameInfo> getSearchPageGames(Context appContext) {
        ArrayList<GameInfo> gameInfos = new ArrayList<>();
        List<CmRelatedGameBean> games = GameInfoManager.getRelatedGames("search_page");
        if (games == null || games.isEmpty()) return gameInfos;
        // At most the first four ids are tried. Unresolved ones are not replaced, so fewer than
        // four games may result.
        int size = Math.min(games.size(), 4);
        for (int i = 0; i < size; i++) {
            GameInfo info = GameInfoManager.getGameInfo(games.get(i).getGameId());
            if (info == null) {
                continue;
            }
            //热门游戏类型102
            info.setShowType(102);
            gameInfos.add(info);
        }
        if (!gameInfos.isEmpty()) {
            GameInfo title = new GameInfo();
            title.setShowType(100);
            String hotTitle = appContext.getString(R.string.cmgame_sdk_search_hotgame);
            title.setName(hotTitle);
            gameInfos.add(0, title);
        }
        return gameInfos;
    }

    public List<GameInfo> getHotKeywordGames(Context appContext) {
        // An empty string splits into one empty element, so the default still yields a title and
        // one keyword row with an empty name.
        String[] result = hotKeywords.split(",");
        ArrayList<GameInfo> gameInfos = new ArrayList<>();
        for (int i = 0; i < result.length; i++) {
            GameInfo info = new GameInfo();
            info.setName(result[i]);
            //关键词类型101
            info.setShowType(101);
            gameInfos.add(info);
        }
        if (!gameInfos.isEmpty()) {
            GameInfo title = new GameInfo();
            title.setShowType(100);
            String hotTitle = appContext.getString(R.string.cmgame_sdk_search_hotkey);
            title.setName(hotTitle);
            gameInfos.add(0, title);
        }
        return gameInfos;
    }


    public static void setHotKeywords(String keywords) {
        if (keywords != null) SearchDataManager.hotKeywords = keywords;
    }
}
