/*
 * Returns the ad configuration, preferring a JSON copy saved in app storage and falling back to a
 * JSON asset bundled with the app. saveAdConfig and loadCachedAdConfig use the same file name in
 * the storage directory, so a string saved earlier is what later loads parse.
 */
package unnamed;

import android.text.TextUtils;

import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;

import java.io.File;

// Local cache of ad configuration files
public class AdConfigStore {

    /**
     * A cached config is used only if it parsed and its getAdConfig() list has at least one entry.
     * An empty list falls through to the asset, the same as a missing file.
     */
    public static CmGameAdConfig loadAdConfig() {
        CmGameAdConfig adConfig = loadCachedAdConfig();
        if (adConfig != null && adConfig.getAdConfig() != null && adConfig.getAdConfig().size() > 0) {
            GameLog.log("gamesdk_AdPool", "getAdConfig from saved data");
            return adConfig;
        }
        String defaultAdConfig = AssetsReader.readAssetText(ClientInfo.getContext(),
                "cmgamesdk_ad_config.json");
        if (TextUtils.isEmpty(defaultAdConfig)) {
            GameLog.log("gamesdk_AdPool", "getAdConfig asset file data not found");
            return null;
        }
        // The asset result is returned as parsed, with no check for an empty list.
        return GsonUtil.fromJson2(CmGameAdConfig.class, defaultAdConfig);
    }

    /**
     * Stores the raw string without parsing it, and does nothing when no storage directory is
     * available.
     */
    public static void saveAdConfig(String adConfig) {
        File dir = FileUtils2.getStorageDir(ClientInfo.getContext());
        if (dir == null) {
            return;
        }
        String saveAdPath = PathUtils.normalizeDir(dir.getPath()) + "cmgamenet_ad_config.json";
        FileUtils2.writeString(saveAdPath, adConfig);
    }

    /**
     * Load saved ad configuration
     */
    private static CmGameAdConfig loadCachedAdConfig() {
        File dir = FileUtils2.getStorageDir(ClientInfo.getContext());
        if (dir == null) {
            return null;
        }
        String oldAdConfig =
                FileUtils2.readString(PathUtils.normalizeDir(dir.getPath()) + "cmgamenet_ad_config.json");
        if (TextUtils.isEmpty(oldAdConfig)) {
            GameLog.log("gamesdk_AdPool", "external data empty");
            return null;
        }
        return GsonUtil.fromJson2(CmGameAdConfig.class, oldAdConfig);
    }
}
