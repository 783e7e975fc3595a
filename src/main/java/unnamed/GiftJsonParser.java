/*
 * Fills a TopicItem from one positional JSONArray row and exposes its title and URL as the web
 * title and URL. parse reads fixed indexes and writes the package and version name onto this
 * object itself. It then builds either gift details or an image list, depending on the style at
 * index 0.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GiftJsonParser extends LaunchItemInfo{
    
    private TopicItem gift;
    
    public void setGift(TopicItem gift) {
        this.gift = gift;
    }

    public TopicItem getGift() {
        return gift;
    }

    @Override
    public void parse(JSONArray information) {
        // Null or empty input leaves any previously parsed gift in place.
        if (information == null || information.length() <= 0) {
            return;
        }
        TopicItem gift = new TopicItem();
        // The opt getters return 0 or an empty string for missing indexes, so a short array still
        // parses without throwing.
        gift.setStyle(information.optInt(0));
        gift.setNewsId(information.optLong(2));
        gift.setTitle(information.optString(3));
        gift.setTopicUrl(information.optString(8));
        gift.setLabelText(information.optString(22));
        gift.setLabelColor(information.optString(23));
        setPackageName3(information.optString(24));
        setVersionName(information.optString(7));
        
        //礼物.
        if (gift.getStyle() == 0) {
            GiftDetail giftDetail = new GiftDetail();
            giftDetail.setTitle(information.optString(14));
            giftDetail.setCount(information.optInt(15));
            giftDetail.setDescription(information.optString(16));
            giftDetail.setLimit(information.optInt(17));
            giftDetail.setLevel(information.optInt(18));
            giftDetail.setIconUrl(information.optString(19));
            giftDetail.setFlag(information.optInt(20));
            giftDetail.setSortOrder(information.optInt(21));
            gift.setVoteInfo(giftDetail);
        } else {//专题
            // Any non-zero style takes this branch; imgUrls stays unset when index 1 is missing or
            // empty.
            JSONArray imageUrls = information.optJSONArray(1);
            if (imageUrls != null && imageUrls.length() > 0) {
                List<String> urlList = new ArrayList<String>();
                for (int i = 0; i < imageUrls.length(); i++) {
                    urlList.add(imageUrls.optString(i));
                }
                gift.setImgUrls(urlList);
            }
        }
        // The referrer comes from this LaunchItemInfo, so it must be set before parse for the gift
        // to carry it.
        gift.setExtraInfo(getReferrer());
        setGift(gift);
    }

    @Override
    public String getWebTitle() {
        // Before a successful parse gift is null, so both web getters return an empty string.
        return gift == null ? "" : gift.getTitle31();
    }

    @Override
    public String getWebUrl() {
        return gift == null ? "" : gift.getTopicUrl();
    }

}
