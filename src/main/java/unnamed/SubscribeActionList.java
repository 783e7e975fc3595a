/*
 * Extends AppGroupInfo with a total and a list of subscription entries, and sizes the inherited
 * app list to match that list whenever a non-empty list is set.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>预告的应用信息列表</p>
 */
public class SubscribeActionList extends AppGroupInfo {

    private int total;
    /**
     * Starts as an empty list, so getSubscribeList does not return null unless null is set.
     */
    private List<SubscribeActionAppInfo> subscribeList = new ArrayList<SubscribeActionAppInfo>();

    public List<SubscribeActionAppInfo> getSubscribeList() {
        return subscribeList;
    }

    public int getTotal() {
        return total;
    }

    public void setSubscribeList(List<SubscribeActionAppInfo> subscribeList2) {
        this.subscribeList = subscribeList2;
        // 按预告数量填充空的应用列表占位
        if (subscribeList2 != null && subscribeList2.size() > 0) {
            List<AppInfo> appList = new ArrayList<AppInfo>(subscribeList2.size());
            for (int i = 0; i < subscribeList2.size(); i++) {
                appList.add(null);
            }
            super.setAppList(appList);
        }
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
