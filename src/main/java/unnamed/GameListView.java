/*
 * Contract for a card view that receives a game list and a title.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.List;

public interface GameListView extends BaseView {

    void setGames(List<GameInfo> games);

    void setTitle(String title);

}
