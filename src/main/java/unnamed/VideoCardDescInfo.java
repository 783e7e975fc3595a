/*
 * Gson-mapped card description for the video grid. It holds a name, which the presenter shows as
 * the card title, an "a:b" scale string, and a "data" list of video items, each with a video URL,
 * click target, icon, description and title.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoCardDescInfo extends BaseCardDescInfo {
    @SerializedName("name")
    private String name;
    @SerializedName("scale")
    private String scale;
    /**
     * The JSON key "data" maps to items; Gson leaves the field null when the key is absent.
     */
    @SerializedName("data")
    private List<VideoItem> items;

    public String getName() {
        return name;
    }

    public String getScale() {
        return scale;
    }

    public List<VideoItem> getItems() {
        return items;
    }

    public static class VideoItem {
        @SerializedName("video_url")
        private String videoUrl;
        @SerializedName("target")
        private String target;
        @SerializedName("icon")
        private String icon;
        @SerializedName("desc")
        private String description;
        @SerializedName("title")
        private String title;

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getTarget() {
            return target;
        }

        public String getIcon() {
            return icon;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }
    }
}
