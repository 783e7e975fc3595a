package unnamed;

/**
 * Other name of {@link PageRootView}: a list row that knows its root view and loads its images
 * when shown. Rows and adapters of several lists use this name; it adds nothing of its own.
 */
public interface ItemView extends PageRootView {
}
