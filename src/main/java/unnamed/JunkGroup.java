package unnamed;

import java.util.List;

/** A line of a deep-clean category: a {@link CleanItem} under that page's names; its children are {@link JunkItem}s. */
public class JunkGroup extends CleanItem {

    /** The memory scan's entry under the deep-clean page's names. */
    public static JunkGroup of(CleanItem item) {
        JunkGroup group = new JunkGroup();
        group.setAppName(item.getAppName());
        group.setProcessName(item.getProcessName());
        group.setPackageName(item.getPackageName());
        group.setImage(item.getImage());
        group.setMemorySpend(item.getMemorySpend());
        group.setRunningAppProcessInfo(item.getRunningAppProcessInfo());
        group.setJianyi(item.getJianyi());
        group.setSelect(item.getIsSelect());
        return group;
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    public List getChildren() {
        return getSubItems();
    }

    public String getTip() {
        return getHint();
    }

    public void setTip(String tip) {
        setHint(tip);
    }
}
