package unnamed;

import com.priravan.market.model.CleanPhoneInfoChild;

/** One found trash file or folder under a {@link CleanItem}, selected for cleaning or not. */
public class CleanSubItem extends CleanPhoneInfoChild {

    private final TrashItem trash;
    private boolean selected = true;

    public CleanSubItem(TrashItem trash) {
        this.trash = trash;
    }

    public TrashItem getTrash() {
        return trash;
    }

    @Override
    public long getSize() {
        return trash.size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
