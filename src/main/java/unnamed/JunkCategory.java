package unnamed;

import java.util.List;

/** A category of the deep-clean page (memory, system, caches, APKs, leftovers): a {@link CleanGroup} under that page's names. */
public class JunkCategory extends CleanGroup {
    public String name;
    public List items;
    public boolean partial;
    public long totalSize;

    public void setScanFinished(boolean finished) {
        setScanned(finished);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }
}
