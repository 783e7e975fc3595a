package unnamed;

/** A Go page with tabs of its own: the tab it shows. */
public interface TabPage {
    int getActiveTab();
}
