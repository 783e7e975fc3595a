/*
 * Holds display data for one labelled entry: text fields, a count and a network type.
 */
package unnamed;

public class LabelItem {

    private String title;
    private String subtitle;
    private int count;
    private NetworkMonitor.NetType type;
    private String displayName;
    private String tag;
    private String extra;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }

    public NetworkMonitor.NetType getType() {
        return type;
    }

    /**
     * Falls back to the type's enum constant name when no display name was set, and returns null
     * if both are null. An explicitly set display name, even an empty one, wins over the type.
     */
    public String getDisplayName() {
        if (displayName == null) {
            if (type != null) {
                return type.name();
            }
        } 
        return displayName;
    }

    public String getExtra() {
        return extra;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(NetworkMonitor.NetType type) {
        this.type = type;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
