/*
 * Gson-mapped description of a card group: an "a:b" scale and a "data" list of items, each
 * carrying background and icon values, a title, a subtitle, button text and a click target.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoGroupDescInfo extends BaseCardDescInfo {
    @SerializedName("scale")
    private String scale;
    /**
     * Null when the JSON has no "data" key; VideoGroupViewHolder passes it to the adapter as is.
     */
    @SerializedName("data")
    private List<GroupItem> items;

    public String getScale() {
        return scale;
    }

    public List<GroupItem> getItems() {
        return items;
    }

    /**
     * One entry of the group; its values have getters only, so they are set only by Gson.
     */
    public static class GroupItem {
        @SerializedName("background")
        private String background;
        @SerializedName("icon")
        private String icon;
        @SerializedName("title")
        private String title;
        @SerializedName("subtitle")
        private String subtitle;
        @SerializedName("button_text")
        private String buttonText;
        @SerializedName("target")
        private String target;

        public String getBackground() {
            return background;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getTarget() {
            return target;
        }
    }
}
