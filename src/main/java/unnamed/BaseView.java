package unnamed;

/**
 * Marker of the views a {@link BasePresenter} drives (card views and the holders that show
 * themselves).
 */
public interface BaseView {
}
