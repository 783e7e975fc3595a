package unnamed;

import com.priravan.market.model.CleanPhoneInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of the phone-clean result list: a {@link CleanPhoneInfo} (a process, or a kind of
 * trash) under the clean screen's names, with the files or apps it is made of as sub-items.
 */
public class CleanItem extends CleanPhoneInfo {

    private List<CleanSubItem> subItems = new ArrayList<CleanSubItem>();

    /** The memory scan's entry for a running app, under the clean screen's names. */
    public static CleanItem of(CleanPhoneInfo info) {
        CleanItem item = new CleanItem();
        item.setAppName(info.getAppName());
        item.setProcessName(info.getProcessName());
        item.setPackageName(info.getPackageName());
        item.setImage(info.getImage());
        item.setMemorySpend(info.getMemorySpend());
        item.setRunningAppProcessInfo(info.getRunningAppProcessInfo());
        item.setJianyi(info.getJianyi());
        item.setSelect(info.getIsSelect());
        return item;
    }

    public String getName() {
        return getAppName();
    }

    public long getSize() {
        return getMemorySpend();
    }

    public boolean isSelected() {
        return getIsSelect();
    }

    public void setSelected(boolean selected) {
        setSelect(selected);
    }

    public String getHint() {
        return getJianyi();
    }

    public void setHint(String hint) {
        setJianyi(hint);
    }

    public List<CleanSubItem> getSubItems() {
        return subItems;
    }

    /** Adds a sub-item and its size to this item. */
    public void addSubItem(CleanSubItem subItem) {
        subItems.add(subItem);
        setMemorySpend(getMemorySpend() + subItem.getSize());
    }
}
