/*
 * Lazily created singleton that caches shortcut settings read through SectionConfig (type 3,
 * section "section_sdk_shortcut"). The "configs" key lists comma-separated config ids. Each id
 * with a non-empty type value becomes a ShortcutConfig from its _games, _icon and _title keys. Any
 * connectivity callback marks the cache dirty, so the next getShortcutInfo or getConfigTime
 * reloads it first. Lookups map a game id to its config, or to "default", and build a
 * ShortcutInfo.
 */
package unnamed;

import android.text.TextUtils;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortcutConfigManager {
    private static volatile ShortcutConfigManager instance;
    private Map<String, ShortcutConfig> shortcutConfigs = new HashMap<>();
    private long configTimeMillis = 0L;

    /**
     * Monitor that guards shortcutConfigs and configTimeMillis, for loads and lookups alike.
     */
    private final Byte[] lock = new Byte[0];
    /**
     * Set by every connectivity callback; cleared at the end of each loadConfig.
     */
    private boolean needsReload = false;

    /**
     * Flags every callback, whatever the type or state, so the reload runs on the next read and
     * not inside the callback.
     */
    private ConnectivityListener connectivityListener = new ConnectivityListener() {
        @Override
        public boolean onConnectivityChanged(int networkType, boolean state) {
            needsReload = true;
            return false;
        }
    };

    /**
     * The listener is added before the first load, so a change during start-up still marks the
     * cache dirty.
     */
    private ShortcutConfigManager() {
        ConnectivityHub.getInstance().addListener(connectivityListener);
        loadConfig();
    }

    /**
     * Double-checked creation on a volatile field, so only one instance is built.
     */
    public static ShortcutConfigManager getInstance() {
        if (instance == null) {
            synchronized (ShortcutConfigManager.class) {
                if (instance == null) {
                    instance = new ShortcutConfigManager();
                }
            }
        }

        return instance;
    }

    private void loadConfig() {
        synchronized (lock) {
            // The map is emptied first, so ids removed from "configs" do not survive a reload.
            clearCache();

            loadConfigTime();

            // For "a,,b", the empty piece is skipped; an empty "configs" splits to [""] and leaves
            // the map empty.
            String configs = SectionConfig.getString(3, "section_sdk_shortcut", "configs", "");
            for (String id : configs.split(",")) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                String type = SectionConfig.getString(3, "section_sdk_shortcut", id, "");
                if (!TextUtils.isEmpty(type)) {
                    String gameids = SectionConfig.getString(3, "section_sdk_shortcut", id + "_games", "");
                    String iconUrl = SectionConfig.getString(3, "section_sdk_shortcut", id + "_icon", "");
                    String title = SectionConfig.getString(3, "section_sdk_shortcut", id + "_title", "");

                    ShortcutConfig shortcutConfig = new ShortcutConfig();
                    shortcutConfig.type = type;
                    shortcutConfig.iconUrl = iconUrl;
                    shortcutConfig.title = title;
                    // "g1,g2" gives [g1, g2]; an empty _games value gives [""], which matches no
                    // game, since getShortcutInfo rejects empty ids.
                    shortcutConfig.gameIds = new ArrayList<>(Arrays.asList(gameids.split(",")));
                    shortcutConfigs.put(id, shortcutConfig);
                }
            }
            needsReload = false;
        }
    }

    private void loadConfigTime() {
        // Stored in seconds and kept in milliseconds: 5 becomes 5000; a missing value gives 0.
        configTimeMillis = SectionConfig.getLong(3, "section_sdk_shortcut", "config_time", 0L) * 1000L;
    }

    private void clearCache() {
        shortcutConfigs.clear();
    }

    public ShortcutInfo getShortcutInfo(String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return null;
        }

        // loadConfig takes the lock itself, so the reload runs before the lookup enters the lock.
        reloadIfDirty();

        synchronized (lock) {
            String id = findConfigKey(gameId);

            if (TextUtils.isEmpty(id)) {
                return null;
            }

            ShortcutConfig shortcutConfig = shortcutConfigs.get(id);
            if (shortcutConfig == null) {
                return null;
            }

            return buildShortcutInfo(gameId, shortcutConfig);
        }
    }

    /**
     * Only the type value "game" switches to a game link; any other type uses the config's own
     * title and icon. The last argument is the decimal hashCode of the final type string, so the
     * same string always gives the same value, which may be negative.
     */
    private ShortcutInfo buildShortcutInfo(String gameId, ShortcutConfig shortcutConfig) {
        String type = shortcutConfig.type;
        String title = null;
        String iconUrl = null;
        if (TextUtils.equals(type, GAME_TYPE)) {
            // game entries point straight at the game and take name and icon from the game data
            type = String.format("cfgame://game?game_id=%s", gameId);

            GameInfo gameInfo = GameCache.findCachedGame(gameId);
            if (gameInfo != null) {
                title = gameInfo.getName();
                iconUrl = gameInfo.getIconUrlSquare();
            }
        } else {
            title = shortcutConfig.title;
            iconUrl = shortcutConfig.iconUrl;
        }
        return new ShortcutInfo(iconUrl, title, type, String.valueOf(type.hashCode()));
    }

    /**
     * Milliseconds, or 0 when the section has no config_time.
     */
    public long getConfigTime() {
        reloadIfDirty();

        synchronized (lock) {
            return configTimeMillis;
        }
    }

    private void reloadIfDirty() {
        if (needsReload) {
            loadConfig();
        }
    }

    /**
     * Every entry is scanned. When several configs list the game, the one visited last in HashMap
     * order wins, and that order is not fixed. The result is null when no config lists the game
     * and no "default" exists.
     */
    private String findConfigKey(String gameId) {
        String key = null;
        for (Map.Entry<String, ShortcutConfig> entry : shortcutConfigs.entrySet()) {
            ShortcutConfig config = entry.getValue();

            if (config.gameIds != null) {
                if (config.gameIds.contains(gameId)) {
                    key = entry.getKey();
                }
            }
        }
        // games not listed anywhere fall back to the "default" entry, if present
        if (TextUtils.isEmpty(key) && shortcutConfigs.containsKey("default")) {
            key = "default";
        }

        return key;
    }

    /**
     * Type value that makes buildShortcutInfo link straight to the requested game.
     */
    static final String GAME_TYPE = "game";

    /**
     * Plain holder filled only by loadConfig; gameIds is never null after a load.
     */
    static final class ShortcutConfig {
        String type;
        String iconUrl;
        String title;
        List<String> gameIds;
    }
}
