/*
 * View that receives parallel lists of tab names, tab ids and per-tab card layouts.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

import java.util.List;

public interface CardListView extends BaseView {
    void setTabs(List<String> names, List<String> ids, List<List<CubeLayoutInfo>> layouts);
}
