/*
 * Reads a positional JSON array into a TopicItem and into the inherited package and version names.
 * parse fills a new item with style 4, image URLs from position 1, news id, title and topic URL
 * from positions 2, 3 and 8, and the inherited referrer. Package and version come from positions
 * 24 and 7. getWebTitle and getWebUrl then read from that item, returning an empty string before
 * parse has stored one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 解析资讯
 */
public class InfoParser extends LaunchItemInfo {
    private TopicItem info;

    public void setInfo(TopicItem info) {
        this.info = info;
    }

    public TopicItem getInfo() {
        return info;
    }

    @Override
    public void parse(JSONArray params) {
        // A null or empty array leaves the previous item and names untouched.
        if (params != null && params.length() > 0) {
            TopicItem info = new TopicItem();
            info.setStyle(4);
            JSONArray array = params.optJSONArray(1);
            // When the image array is missing or empty, the new item's image list is left unset.
            if (array != null && array.length() > 0) {
                int length = array.length();
                List<String> imgs = new ArrayList<String>();
                for (int i = 0; i < length; i++) {
                    imgs.add(array.optString(i));
                }
                info.setImgUrls(imgs);
            }
            // org.json's opt readers do not throw on missing positions: optLong gives 0 and
            // optString gives an empty string.
            info.setNewsId(params.optLong(2));
            info.setTitle(params.optString(3));
            info.setTopicUrl(params.optString(8));
            info.setExtraInfo(getReferrer());
            setInfo(info);
            setPackageName(params.optString(24));
            setVersionName(params.optString(7));
        }
    }

    @Override
    public String getWebTitle() {
        return info == null ? "" : info.getTitle();
    }

    @Override
    public String getWebUrl() {
        return info == null ? "" : info.getTopicUrl();
    }

}
