package unnamed;

/**
 * One server-configured button of the detail page (BTN_TXT_IMG): its tag id, text and icon.
 */
public class AppTag {
    private int tagId;
    private String tagText;
    private String tagIcon;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    public String getText() {
        return tagText;
    }

    public void setTagIcon(String tagIcon) {
        this.tagIcon = tagIcon;
    }

    public String getImageUrl() {
        return tagIcon;
    }
}
