/*
 * Keeps an LRU record, created with capacity 10, of game ids whose local files sit under a "first"
 * subdirectory of the given cache directory, and persists the ids as one semicolon-joined string.
 * init must run before recordPacket or save, because it builds the cache and sets the base
 * directory. recordPacket takes the id from a game zip URL and, before adding a new id, deletes
 * the local file of the oldest id when the cache is full or free space is low. save writes the
 * current order back in the format init reads.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

/**
 * LRU 缓存存储所有游戏第一个数据包
 */
public class FirstPacketCache {

    private static int capacity = 10;
    private static volatile FirstPacketCache instance;
    private LruCache<String, String> lruCache;
    private static String cacheKey = "LRU_GAMELIST";
    private String baseDir;

    public static FirstPacketCache getInstance() {
        if (instance == null) {
            synchronized (FirstPacketCache.class) {
                if (instance == null) {
                    instance = new FirstPacketCache();
                }
            }
        }
        return instance;
    }

    private FirstPacketCache() {

    }

    public void init(String cacheDir) {
        baseDir = cacheDir + "/first";
        String cachedGames = OnlineNumUtil.getString(cacheKey, "");
        lruCache = new LruCache<>(capacity);
        String split[] = cachedGames.split(";");
        for (String s : split) {
            lruCache.put(s, s);
        }
        GameLog.debug("FirstPacketLRU", "init: " + lruCache.toString());
    }

    public void recordPacket(String gameZipUrl) {
        if (gameZipUrl == null) return;
        String[] gameIds = gameZipUrl.split("/");
        String gameId = null;
        if (gameIds.length > 5) {
            gameId = gameIds[4];
        }
        if (gameId != null && lruCache.get(gameId) == null) {
            // Reports of fewer than 20 available units trigger deletion even when the cache is not
            // full; only the oldest id's file on disk is deleted here, and the id itself is handed
            // to the cache's own put.
            if ((lruCache.isFull() || DeviceIdProvider.getAvailableSpace() < 20) && lruCache.getOldest() != null) {
                String needRemove = lruCache.getOldest();
                //删除本地
                File staleFile = new File(baseDir + "/" + needRemove);
                if (staleFile.exists()) {
                    FileUtil3.delete(staleFile);
                    GameLog.debug("FirstPacketLRU", "removeLocalRes: " + needRemove);
                }
            }
            lruCache.put(gameId, gameId);
        }
        GameLog.debug("FirstPacketLRU", "put: " + lruCache.toString());
    }


    public void save() {
        // Each id is followed by ";" in the order values() returns, which is the separator init
        // splits on.
        ArrayList<String> orders = lruCache.values();
        if (orders != null) {
            StringBuilder builder = new StringBuilder("");
            for (String id : orders) {
                builder.append(id).append(";");
            }
            OnlineNumUtil.putString(cacheKey, builder.toString());
            GameLog.debug("FirstPacketLRU", "save: " + builder.toString());
        }
    }

}
