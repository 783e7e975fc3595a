/*
 * Describes one action entry: an id, a type and a name, plus display text, timing, level and flag
 * values, and optional JSON children. Two constructors fill the launch fields from a JSON object.
 * Setting a non-empty icon URL also replaces the name with the value ActionDispatcher converts
 * from that URL, so the order of setName and setIconUrl calls decides which name is kept.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionItemInfo extends BaseInfo {
    private long id;
    private String name;
    protected int type;
    private String description;
    private String subtitle;
    private String background;
    private JSONArray children;
    private String extra;
    /**
     * Defaults to 1, not 0, for items whose count is never set.
     */
    private int count = 1;

    private int level;

    private long startTime;

    private long endTime;

    private int flag;

    protected String iconUrl;

    protected int optFlg;
    protected String launchPath;
    private String title;
    private String packageName;
    
    public ActionItemInfo() {
    	
    }
    
	public ActionItemInfo(long id, int type, String name) {
		this.id = id;
		this.type = type;
		this.name = name;
	}

    /**
     * OPT_FLG and LAUNCH_PATH are read with optInt and optString, so a missing key gives 0 and an
     * empty string; with a null item both keep their defaults of 0 and null.
     */
    public ActionItemInfo(long id, int type, String name, JSONObject item) {
        this.id = id;
        this.type = type;
        this.name = name;
        if (item != null) {
        	optFlg = item.optInt("OPT_FLG");
        	launchPath = item.optString("LAUNCH_PATH");
        }
    }
    
    /**
     * Only the launch fields come from the JSON; id, type and name keep their defaults of 0, 0 and
     * null.
     */
    public ActionItemInfo(JSONObject item) {
    	if (item != null) {
    		optFlg = item.optInt("OPT_FLG");
    		launchPath = item.optString("LAUNCH_PATH");
    	}
    }

    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
    	return type;
    }
    
    public void setType(int mType) {
        this.type = mType;
    }

    public String getName() {
        return name;
    }

    /**
     * Joins id and name with a comma, e.g. id 42 and name "Games" give "42,Games"; a null name
     * becomes the text "null".
     */
    public String getUniqueKey() {
        return getId() + "," + getName();
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public int getOptFlg() {
    	return optFlg;
    }
    
    public void setOptFlg(int optFlg) {
    	this.optFlg = optFlg;
    }
    
	public String getLaunchPath() {
		return launchPath;
	}

	public void setLaunchPath(String launchPath) {
		this.launchPath = launchPath;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
    
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getTitle() {
		return title;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		// A null or empty URL is still stored but leaves the current name unchanged.
		if (!StringUtils.isEmpty((CharSequence) iconUrl)) {
			setName(ActionDispatcher.getInstance().convert(iconUrl));
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public JSONArray getChildren() {
		return children;
	}

	public void setChildren(JSONArray children) {
		this.children = children;
	}
}
