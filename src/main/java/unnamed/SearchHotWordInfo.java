/*
 * Holds one hot search word entry on top of BaseInfo: a title, an int type, an icon address and a
 * GIF icon address. The type is read and written through getType11 and setType11, and the title is
 * read through getTitle30.
 */
package unnamed;

public class SearchHotWordInfo extends BaseInfo{
	
	private String title;
	
	private int type;
	
	private String iconUrl;
	
	private String iconGifUrl;
	public void setTitle(String title) {
		this.title = title;
	}

	public void setType11(int type) {
		this.type = type;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIconGifUrl(String iconGifUrl) {
		this.iconGifUrl = iconGifUrl;
	}

	public String getTitle30() {
		return title;
	}

	public int getType11() {
		return type;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getIconGifUrl() {
		return iconGifUrl;
	}
	
}
