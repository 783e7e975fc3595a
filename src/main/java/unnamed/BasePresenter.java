package unnamed;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

/**
 * Presenter of one card: its holder gives it the cube context and then the card's layout info on
 * each bind; the presenter loads the card's data and pushes it to its view.
 */
public abstract class BasePresenter<V extends BaseView> {

    private final V view;
    private CubeContext cubeContext;

    public BasePresenter(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public CubeContext getCubeContext() {
        return cubeContext;
    }

    public void setCubeContext(CubeContext cubeContext) {
        this.cubeContext = cubeContext;
    }

    public String getCubeKey() {
        return cubeContext.getCubeKey();
    }

    public abstract void bindData(CubeLayoutInfo info, int position);

    /**
     * Called when the holder drops this presenter; a presenter that registered listeners
     * removes them here.
     */
    public void release() {
    }
}
