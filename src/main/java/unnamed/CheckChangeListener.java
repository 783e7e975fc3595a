package unnamed;

/** Told when a category, group or item of the clean list is checked or unchecked. */
public interface CheckChangeListener {
    void onCategoryCheckChanged();

    void onGroupCheckChanged();

    void onItemCheckChanged();
}
