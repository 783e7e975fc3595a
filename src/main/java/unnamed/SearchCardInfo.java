/*
 * Card data read by Gson, mapped from the "name" and "hot_key" fields: a display name for the
 * search box and a hot keyword string.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.google.gson.annotations.SerializedName;

public class SearchCardInfo extends BaseCardDescInfo {
    @SerializedName("name")
    private String name;

    @SerializedName("hot_key")
    private String hotKey;

    public String getName() {
        return this.name;
    }

    public String getHotKey() {
        return this.hotKey;
    }
}
