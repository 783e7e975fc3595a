package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @decription 用于保存应用更新信息
 */
public class AppUpdateInfo2 extends BaseInfo {

	// 编号，名称，版本，下载量，评分，大小
	private long appId;
	private String iconUrl;
	private String name;
	private String version;
	private String size;
	private int count;
	private int rating;
	private long time;

	public String getName() {
		return this.name;
	}

	public String getVersion() {
		return this.version;
	}

	public String getSize() {
		return this.size;
	}

	public int getCount() {
		return this.count;
	}

	public int getRating() {
		return this.rating;
	}

	public long getTime() {
		return this.time;
	}

	public String getIconUrl() {
		return this.iconUrl;
	}

	/**
	 * @param iconUrl
	 *            the iconUrl to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * @param appId
	 *            the appId to set
	 */
	public void setAppId(long appId) {
		this.appId = appId;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @param rating
	 *            the rating to set
	 */
	public void setRating(int rating) {
		this.rating = rating;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Create AppUpdateInfo from JSONArray.
	 * 
	 * @param array
	 * @return AppUpdateInfo without time.
	 * @throws JSONException
	 * @throws NumberFormatException
	 */
	public static final AppUpdateInfo2 fromJsonArray(JSONArray array)
			throws NumberFormatException, JSONException {
		if (array == null)
			return null;

		AppUpdateInfo2 info = new AppUpdateInfo2();
		info.setAppId(Long.parseLong(array.optString(0)));
		info.setIconUrl(array.optString(1));
		info.setName(array.optString(2));
		info.setVersion(array.optString(3));
		info.setCount(Integer.parseInt(array.optString(4)));
		info.setRating(Integer.parseInt(array.optString(5)));
		info.setSize(array.optString(6));

		return info;
	}

}
