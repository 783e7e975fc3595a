/*
 * Static in-memory store of game info wrappers, unique by game id, with a fetch path for ids not
 * yet stored. fetchGames splits the requested ids into cached and uncached ones, collects clones
 * of the cached entries, asks GameInfoFetcher for the rest, and then delivers the combined list on
 * the main thread. Accesses to the list happen under the class lock; fetched games are not added
 * to the store, only cacheGames adds entries.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfoWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏缓存
 */
public class GameCache {

    /**
     * Kept in insertion order; every lookup is a linear scan over it.
     */
    private static List<GameInfoWrapper> cachedGames = new ArrayList<>();

    /**
     * 指定缓存游戏信息
     *
     * @param games 游戏信息
     */
    public static void cacheGames(List<GameInfoWrapper> games) {
        if (games == null || games.isEmpty()) {
            return;
        }
        synchronized (GameCache.class) {
            boolean find;
            // find stays true only when no stored wrapper has this id. The first wrapper seen for
            // an id wins, and later ones with the same id, including repeats within games itself,
            // are dropped rather than replacing it.
            for (GameInfoWrapper cacheInfo : games) {
                find = true;
                for (GameInfoWrapper existed : cachedGames) {
                    if (TextUtils.equals(cacheInfo.getGameId(), existed.getGameId())) {
                        find = false;
                        break;
                    }
                }
                if (find) {
                    cachedGames.add(cacheInfo);
                }
            }
        }
    }

    /**
     * 查找已缓存的游戏信息
     *
     * @param gameId 游戏ID
     * @return 游戏信息的副本，未缓存时为null
     */
    @Nullable
    public static GameInfo findCachedGame(String gameId) {
        synchronized (GameCache.class) {
            for (GameInfoWrapper info : cachedGames) {
                if (info != null && TextUtils.equals(gameId, info.getGameId())) {
                    // The stored GameInfo is never handed out; the caller receives what its
                    // clone() returns.
                    return info.getInfo().clone();
                }
            }
            return null;
        }
    }

    public static List<GameInfo> getCachedGames() {
        List<GameInfo> result = new ArrayList<>(cachedGames.size());
        synchronized (GameCache.class) {
            for (GameInfoWrapper info : cachedGames) {
                if (info != null) {
                    result.add(info.getInfo().clone());
                }
            }
            return result;
        }
    }

    /**
     * 获取数据，未缓存的游戏信息将触发进行拉取
     *
     * @param gameIdList 游戏ID列表
     * @param callback 回调，可能直接触发，也可能在拉取后通过主线程触发
     */
    public static void fetchGames(List<String> gameIdList, final GamesCallback callback) {
        // A null or empty id list, or a null callback, returns without any callback.
        if (!CollectionUtils.isNotEmpty(gameIdList) || callback == null) {
            return;
        }
        List<String> fetchGames = filterUncached(gameIdList);
        final List<GameInfo> gameInfoList = collectCachedGames(gameIdList);

        // Example: for ids [a, b, c] with a and c cached, a request is made for [b]; on success
        // the callback sees [a, c, b], with cached clones first and fetched games appended; on
        // failure it sees [a, c]. When every id is cached, the callback runs synchronously on the
        // calling thread instead of being posted.
        if (fetchGames.size() > 0) {
            // trigger request
            fetchMissing(fetchGames, gameInfoList, callback);
        } else {
            // nothing need to do
            callback.onGames(gameInfoList);
        }
    }

    private static List<GameInfo> collectCachedGames(List<String> allGames) {
        List<GameInfo> games = new ArrayList<>();
        GameInfo info;
        for (String gameId : allGames) {
            info = findCachedGame(gameId);
            if (info != null) {
                games.add(info);
            }
        }
        return games;
    }


    /**
     * Input order is kept, and a repeated uncached id is added once for each occurrence.
     */
    private static List<String> filterUncached(List<String> gameIds) {
        List<String> fetchGames = new ArrayList<>();
        boolean find;
        for (String id : gameIds) {
            find = false;
            synchronized (GameCache.class) {
                for (GameInfoWrapper info : cachedGames) {
                    if (TextUtils.equals(id, info.getGameId())) {
                        find = true;
                    }
                }
            }
            if (!find) {
                fetchGames.add(id);
            }
        }
        return fetchGames;
    }

    /**
     * Fetched games are appended to the same list object that already holds the cached clones.
     */
    private static void fetchMissing(List<String> fetchGames, final List<GameInfo> gameInfoList, final GamesCallback callback) {
        GameInfoFetcher.fetch(fetchGames, new GameInfoFetcher.FetchCallback() {
            @Override
            public void onFailed() {
                notifyOnMain(callback, gameInfoList);
            }

            @Override
            public void onSuccess(List<GameInfo> fetchedGames) {
                if (CollectionUtils.isNotEmpty(fetchedGames)) {
                    gameInfoList.addAll(fetchedGames);
                }
                notifyOnMain(callback, gameInfoList);
            }
        });
    }

    /**
     * Posting through a main-looper Handler makes onGames run on the main thread, whichever thread
     * GameInfoFetcher reports on.
     */
    private static void notifyOnMain(final GamesCallback callback, final List<GameInfo> gameInfoList) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onGames(gameInfoList);
            }
        });
    }

    public interface GamesCallback {
        void onGames(List<GameInfo> games);
    }
}
