package unnamed;

/** A found file under a {@link JunkGroup}: a {@link CleanSubItem} under the deep-clean page's names. */
public class JunkItem extends CleanSubItem {

    public JunkItem(TrashItem trash) {
        super(trash);
    }

    public boolean isChecked() {
        return isSelected();
    }
}
