/*
 * Adds a single ActionInfo to AppBaseInfo2, stored and read back through a plain setter and
 * getter.
 */
package unnamed;

import com.priravan.market.model.ActionInfo;

public class ActionDataInfo extends AppBaseInfo2 {
    private ActionInfo actionInfo;

    public void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }
}
