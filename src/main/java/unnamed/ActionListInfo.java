/*
 * Extends ActionBaseInfo with a name, a title, a description and a list of ActionInfo entries;
 * only the name has a getter here, while the title, the description and the action list are only
 * set.
 */
package unnamed;

import com.priravan.market.model.ActionInfo;

import java.util.ArrayList;
import java.util.List;

public class ActionListInfo extends ActionBaseInfo {
    private String description;
    private String name;
    private String title;
    private List<ActionInfo> actions;
    /**
     * Starts as an empty list with room for five entries before it has to grow.
     */
    private List<Object> pendingItems = new ArrayList<Object>(5);

    public void setActions(List<ActionInfo> actions) {
        this.actions = actions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
