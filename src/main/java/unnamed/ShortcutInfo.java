package unnamed;

/** A home-screen shortcut to offer: its icon address, title, the address it opens and its id. */
public class ShortcutInfo {

    private final String iconUrl;
    private final String title;
    private final String url;
    private final String id;

    public ShortcutInfo(String iconUrl, String title, String url, String id) {
        this.iconUrl = iconUrl;
        this.title = title;
        this.url = url;
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }
}
