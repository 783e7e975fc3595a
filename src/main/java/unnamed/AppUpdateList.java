package unnamed;

import com.priravan.market.model.AppUpdateInfo;

import java.util.List;

/**
 * Groups a list of update records under a key, with a global index and two flags that start true;
 * count reports how many records the group holds.
 */
public class AppUpdateList implements Countable<AppUpdateInfo> {
    private String key;// 描述
    private List<AppUpdateInfo> updates;// 本组包含的更新数据
    protected int index;// 全局索引
    /**
     * Both flags start true and have no setters in this class, so only subclasses or code in the
     * same package can clear them.
     */
    protected boolean canLoadMore = true;// 是否可以加载更多
    protected boolean canRefresh = true;// 是否可以刷新

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<AppUpdateInfo> getUpdates() {
        return updates;
    }

    public void setUpdates(List<AppUpdateInfo> updateInfos) {
        this.updates = updateInfos;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int count() {
        // A group whose list was never set counts as zero instead of throwing, so a fresh instance
        // returns 0.
        return updates == null ? 0 : updates.size();
    }
    
    @Override
    public boolean equals(Object o) {
        if(o instanceof GenericList) {
            return this.key.equals(((GenericList<?>) o).getKey());
        } else {
            return false;
        }
    }

}
