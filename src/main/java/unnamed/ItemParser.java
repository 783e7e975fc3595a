/*
 * Builds one TopicItem from a positional JSON array and exposes its label text and topic URL as
 * web title and URL, giving empty strings until an item exists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ItemParser extends LaunchItemInfo {
	private TopicItem item;

	public void setItem(TopicItem item) {
		this.item = item;
	}

	public TopicItem getItem() {
		return item;
	}

	@Override
	public void parse(JSONArray array) {
		// Reads fixed positions: 0 style, 1 image URLs, 2 news id, 3 title, 8 topic URL and 25 the
		// app array handed to BannerListRequest.parseAppInfo; absent entries fall back to 0 or "".
		// A null or empty array leaves any earlier item in place.
		if ((array != null) && (array.length() > 0)) {
			TopicItem item = new TopicItem();
			item.setStyle(array.optInt(0));
			JSONArray imgs = array.optJSONArray(1);
			// Image URLs are set only when the nested array has entries, otherwise the TopicItem
			// keeps its own default.
			if ((imgs != null) && (imgs.length() > 0)) {
				List<String> imgUrls = new ArrayList<String>();

				for (int i = 0; i < imgs.length(); i++) {
					imgUrls.add(imgs.optString(i));
				}

				item.setImgUrls(imgUrls);
			}

			item.setNewsId(array.optLong(2));
			item.setTitle(array.optString(3));
			item.setTopicUrl(array.optString(8));
			item.setAppInfo(BannerListRequest
					.parseAppInfo(array.optJSONArray(25)));
			item.setExtraInfo(getReferrer());
			setItem(item);
		}
	}

	@Override
	public String getWebTitle() {
		// Returns the item's label text, not the title read at index 3, and "" when parse has not
		// produced an item.
		return this.item == null ? "" : this.item.getLabelText();
	}

	@Override
	public String getWebUrl() {
		return this.item == null ? "" : this.item.getTopicUrl();
	}
}
