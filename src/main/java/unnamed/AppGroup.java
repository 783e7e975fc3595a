/*
 * Holds a titled group of AppInfo entries. The title is read back through getGroupTitle, and
 * addApp appends to a list created with the object, so the list starts empty and is never null.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppGroup extends AppBaseInfo2 {
    private String title;

    private String subtitle;

    private List<AppInfo> apps = new ArrayList<AppInfo>();

    public AppGroup() {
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

    /**
     * Appends as given, with no check for null or for an entry already in the list.
     */
    public void addApp(AppInfo info) {
        apps.add(info);
    }
}
