/*
 * Presenter for the recent-play card whose bindData ignores the layout info and position.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

class RecentPlayPresenter extends BasePresenter<BaseView> {
  RecentPlayPresenter(BaseView view) {
    super(view);
  }

  @Override
  public void bindData(CubeLayoutInfo cubeLayoutInfo, int position) {
  }
}
