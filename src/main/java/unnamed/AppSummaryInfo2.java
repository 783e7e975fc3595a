/*
 * Holds a summary entry that extends ActionItemInfo with a visibility flag, two image addresses
 * and a second set of title, subtitle, description and extra texts plus a tag. Each constructor
 * first calls an ActionItemInfo constructor, with or without a search-word JSON object, and then
 * fills the local fields. The timed constructor instead forwards start time, package name, end
 * time and level to inherited setters. Several accessors read or write inherited state under other
 * names, so getType3 and setType3 share the inherited type2 field with the constructors.
 */
package unnamed;

import org.json.JSONObject;

public class AppSummaryInfo2 extends ActionItemInfo {

	/**
	 * Starts true, so the no-argument, timed and four-argument-less constructors leave the entry
	 * visible; isVisible reports this flag.
	 */
	protected boolean enabled = true;
	protected String imageUrl;
	protected String iconUrl2;
	private String title3;
	private String subtitle2;
	private String description2;
	private String extra2;
	private String tag;

	public AppSummaryInfo2() {
		super();
	}

	public AppSummaryInfo2(long baseId, int type2, long startTime, String pkgName, int level,
			long endTime, String description, JSONObject searchWord) {
		super(baseId, type2, description, searchWord);
		setStartTime(startTime);
		setPackageName(pkgName);
		setEndTime(endTime);
		setLevel(level);
	}

	public AppSummaryInfo2(long baseId, int type2, boolean enabled, String description) {
		super(baseId, type2, description);
		this.enabled = enabled;
	}

	public AppSummaryInfo2(long baseId, int type2, boolean enabled, String description, String url,
			String iconUrl2, JSONObject searchWord, String title3, String subtitle2, String description2,
			String extra2) {
		super(baseId, type2, description, searchWord);
		// Stores type2 again after the superclass constructor has received it, so the inherited
		// field ends up holding the argument.
		this.type2 = type2;
		this.enabled = enabled;
		this.imageUrl = url;
		this.iconUrl2 = iconUrl2;
		this.title3 = title3;
		this.subtitle2 = subtitle2;
		this.description2 = description2;
		this.extra2 = extra2;
	}
	
	public AppSummaryInfo2(long baseId, int type2, boolean enabled, String description, String url,
			String iconUrl2, JSONObject searchWord, String title3, String subtitle2, String description2,
			String extra2, String tag) {
		super(baseId, type2, description, searchWord);
		this.type2 = type2;
		this.enabled = enabled;
		this.imageUrl = url;
		this.iconUrl2 = iconUrl2;
		this.title3 = title3;
		this.subtitle2 = subtitle2;
		this.description2 = description2;
		this.extra2 = extra2;
		this.tag = tag;
	}
	
	/**
	 * Unlike the two constructors before it, this one passes no search-word object to the
	 * superclass and does not reassign type2.
	 */
	public AppSummaryInfo2(long baseId, int type2, boolean enabled, String description, String url,
			String iconUrl2, String title3, String subtitle2, String description2,
			String extra2, String tag) {
		super(baseId, type2, description);
		this.enabled = enabled;
		this.imageUrl = url;
		this.iconUrl2 = iconUrl2;
		this.title3 = title3;
		this.subtitle2 = subtitle2;
		this.description2 = description2;
		this.extra2 = extra2;
		this.tag = tag;
	}

	/**
	 * Reads the id from the inherited getIconUrl(), while setBaseId writes through setId.
	 */
	public long getBaseId() {
		return getIconUrl();
	}

	public void setBaseId(long baseId) {
		setId(baseId);
	}

	@Override
	public int getType3() {
		return type2;
	}

	@Override
	public void setType3(int type3) {
		this.type2 = type3;
	}

	public boolean isVisible() {
		return this.enabled;
	}

	/**
	 * Joins the inherited getIconUrl() value and getName() with a comma, e.g. 42 and app give
	 * "42,app".
	 */
	public String getKey() {
		return getIconUrl() + "," + getName();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getIconUrl2() {
		return iconUrl2;
	}

	public void setIconUrl2(String iconUrl) {
		this.iconUrl2 = iconUrl;
	}

	
	public String getTitle3() {
		return title3;
	}

	/**
	 * Writes the title3 field that getTitle3 returns.
	 */
	public void setTitle2(String title) {
		this.title3 = title;
	}

	public String getSubtitle2() {
		return subtitle2;
	}

	public void setSubtitle2(String subtitle) {
		this.subtitle2 = subtitle;
	}

	public String getDescription2() {
		return description2;
	}

	public void setDescription2(String description) {
		this.description2 = description;
	}

	public String getExtra2() {
		return extra2;
	}

	/**
	 * Writes extra2, the field that getExtra2 returns.
	 */
	public void setExtra3(String extra) {
		this.extra2 = extra;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}

}
