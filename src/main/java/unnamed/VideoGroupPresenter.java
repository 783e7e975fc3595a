/*
 * Presenter with no binding work; VideoGroupViewHolder loads its own data in bindItem.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

class VideoGroupPresenter extends BasePresenter<BaseView> {

    public VideoGroupPresenter(BaseView view) {
        super(view);
    }

    @Override
    public void bindData(CubeLayoutInfo bean, int position) {
    }
}
