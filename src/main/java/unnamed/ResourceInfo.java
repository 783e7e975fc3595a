/*
 * Holds a resource's title, URL, description and extra string on top of the base app fields
 * through plain getters and setters with no checks, so unset values read as null.
 */
package unnamed;

public class ResourceInfo extends AppBaseInfo2 {
	
	private String title;
	private String url;
	private String desc;
	private String extra;
	
	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public String getExtra() {
		return extra;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public void setExtra(String extra) {
		this.extra = extra;
	}
}
