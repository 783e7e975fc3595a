/*
 * Display settings for one shown item: start time, title, icon, version code, URLs, type, image,
 * description, sort key, count, size, flag, tag, label, position, extra text, state and a limit.
 * Each field has a direct getter and setter, and no field is computed from another.
 */
package unnamed;

public class ShowConfig {
    private long startTime;
    private String title;
    /**
     * iconUrl and versionCode are protected, so subclasses and same-package classes can change
     * them without the setters.
     */
    protected String iconUrl;
    protected int versionCode;
    private String url;
    private int type;
    /**
     * imageUrl, iconUrl, url and wapUrl are four separate fields; none falls back to another when
     * null.
     */
    private String imageUrl;
    private String wapUrl;
    private String desc;
    /**
     * A plain int; this class does not sort anything by it.
     */
    private int sort;
    private int count;
    /**
     * width and height accept any int, including 0 or negatives; no aspect ratio is kept.
     */
    private int width;
    private int height;
    /**
     * Stored as a whole int; no bit tests are done here.
     */
    private int flag;
    private String tag;
    private String label;
    private int position;
    private String extra;
    /**
     * Defaults to 0 and is independent of flag and type.
     */
    private int state;
    /**
     * Starts at -1 until setLimit.
     */
    private int limit = -1;
    
    public long getStartTime() {
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getIconUrl() {
        return iconUrl;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    public int getVersionCode() {
        return versionCode;
    }
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String getWapUrl() {
        return wapUrl;
    }
    /**
     * The parameter is called actionUrl, but the value goes into wapUrl and is read back by
     * getWapUrl.
     */
    public void setWapUrl(String actionUrl) {
        this.wapUrl = actionUrl;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public int getSort() {
        return sort;
    }
    public void setSort(int sort) {
        this.sort = sort;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public int getFlag() {
        return flag;
    }
    public void setFlag(int flag) {
        this.flag = flag;
    }
    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public String getExtra() {
        return extra;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    public int getState() {
        return state;
    }
    public void setState(int state) {
        this.state = state;
    }
    
    public int getLimit() {
        return limit;
    }

    /**
     * Overwrites the -1 start value; any int is accepted, including -1 again.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
    
}
