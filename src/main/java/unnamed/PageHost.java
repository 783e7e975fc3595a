package unnamed;

/** A screen that hosts a page of the older screen layer; the title bar's back arrow goes to it. */
public interface PageHost {
    void onNavigateBack();
}
