/*
 * Reads a text asset through the SDK context and parses it as JSON with Gson into the requested
 * class. It returns null when the asset text is null or empty, or when parsing throws. Failures
 * are logged under one shared tag and are not rethrown.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;

public class AssetDataLoader {

    public static <DataBean> DataBean loadAssetData(String fileName, Class<DataBean> type) {
        String dataJson = AssetsReader.readAssetText(SdkConfig.getContext(), fileName);
        // Null and empty text both lead here, so callers get null in both cases and cannot tell a
        // missing asset from an empty one.
        if (TextUtils.isEmpty(dataJson)) {
            GameLog.info(
                    "gamesdk_GameData", "DataFromAssets Assets file data not found fileName: " + fileName);
            return null;
        }

        try {
            DataBean data = new Gson().fromJson(dataJson, type);
            // A JSON text that parses to null is only logged; the null is still returned to the
            // caller.
            if (data == null) {
                GameLog.warn(
                        "gamesdk_GameData",
                        "DataFromAssets data is null fileName: " + fileName + " dataJson: " + dataJson);
            }
            return data;
        } catch (Exception e) {
            GameLog.warn(
                    "gamesdk_GameData",
                    "DataFromAssets parse assets CmGameClassifyInfo data error dataJson: " + dataJson);
            GameLog.error("gamesdk_GameData", "DataFromAssets parse assets CmGameClassifyInfo data error", e);
            return null;
        }
    }
}
