package unnamed;

/** Told when the back arrow of a category-style title bar is pressed. */
public interface CategoryActionBarListener {
    void onActionBarBack();
}
