/*
 * Holds a list of prize entries and a flag saying whether any of them timed out.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

public class UserPrizeData {

    /**
     * Starts as an empty, non-null list. setItems can replace it with any list, including null.
     */
    private List<MyPrizeDataInfo> items = new ArrayList<MyPrizeDataInfo>();
    
    private boolean hasTimeoutData = false;

    public List<MyPrizeDataInfo> getItems() {
        return items;
    }

    public void setItems(List<MyPrizeDataInfo> items) {
        this.items = items;
    }

    public boolean isHasTimeoutData() {
        return hasTimeoutData;
    }

    public void setHasTimeoutData(boolean hasTimeoutData) {
        this.hasTimeoutData = hasTimeoutData;
    }
}
