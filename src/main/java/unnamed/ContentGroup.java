/*
 * Holds a titled group of AppGroupInfo contents. The title is read back through getGroupTitle, and
 * the contents list is stored by reference and stays null until setContents runs.
 */
package unnamed;

import java.util.List;

public class ContentGroup extends AppBaseInfo2 {
    private String title;

    private String subtitle;

    private List<AppGroupInfo> contents;

    public ContentGroup() {
    }

    public String getGroupTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setContents(List<AppGroupInfo> contents) {
        this.contents = contents;
    }

}
