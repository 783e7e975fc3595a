/*
 * Holds the state of one group in the phone-clean results: its title, a scanned flag, a total
 * size, its items, and full or partial selection. The setters only store values; nothing here
 * derives the size or the selection from the items, so callers must keep them consistent.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A group of the phone-clean result list (memory, system trash, caches, APKs, leftovers). */
public class CleanGroup {

    private String title;
    private boolean scanned;
    private boolean selected;
    private boolean partialSelected;
    private long size;
    /**
     * Starts as an empty list, so getItems returns a list until setItems replaces it.
     */
    private List<CleanItem> items = new ArrayList<CleanItem>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public List<CleanItem> getItems() {
        return items;
    }

    public void setItems(List<CleanItem> items) {
        this.items = items;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeText() {
        return SizeFormatter.format(size);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPartialSelected() {
        return partialSelected;
    }

    public void setPartialSelected(boolean partialSelected) {
        this.partialSelected = partialSelected;
    }

    /** The group's line in the result list: its title and, once scanned, the size found. */
    @Override
    public String toString() {
        // Title and size are separated by four spaces. Until scanned is set, a scanning
        // placeholder stands in for the size, since the size is not final yet.
        return title + "    " + (scanned ? getSizeText() : "正在扫描…");
    }
}
