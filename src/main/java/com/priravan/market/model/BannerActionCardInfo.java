/*
 * Banner that carries one ActionInfo on top of the fields inherited from BannerInfo.
 */
package com.priravan.market.model;

public class BannerActionCardInfo extends BannerInfo {

    private ActionInfo actionInfo;

    public void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }
}
