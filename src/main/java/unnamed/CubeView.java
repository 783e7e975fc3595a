/*
 * View that shows either a list of card layouts or an empty state.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

import java.util.List;

public interface CubeView {
    void setupLayout(List<CubeLayoutInfo> list);

    void showEmpty();
}
