package unnamed;

import android.net.Uri;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.List;

/**
 * View contract of a game card: a title row with an optional text or icon action, and the games.
 */
public interface GameCardView extends BaseView {

    void setGames(List<GameInfo> games);

    void setTitle(String title);

    void setRightText(String text, Uri uri);

    void setRightImage(String imageUrl, Uri uri);

    void hideTitleContainer();

    boolean isItemVisible();
}
