/*
 * Custom LinearLayout that shows up to two recommended games, each with icon, name and slogan, and
 * reports which one the user picked. setShowData stores the game ids and calls bindGames, which
 * looks each id up and fills slot one or slot two. onClick maps a tap on a slot or its start
 * button to the id at position 0 or 1 and passes it to the GameStartListener set through
 * setGameStartListener.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏退出推荐
 */
public class QuitGameListView extends LinearLayout implements View.OnClickListener {

    /**
     * Ids in display order: position 0 feeds slot one and position 1 feeds slot two.
     */
    private List<String> gameIds = new ArrayList<>();
    private GameStartListener startListener = null;

    private ViewGroup gameItemOne;
    private ImageView iconOne;
    private TextView nameOne;
    private TextView descOne;
    private TextView startBtnOne;

    private ViewGroup gameItemTwo;
    private ImageView iconTwo;
    private TextView nameTwo;
    private TextView descTwo;
    private TextView startBtnTwo;

    public QuitGameListView(@NonNull Context context) {
        this(context, null);
    }

    public QuitGameListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflating with this view as root and attaching makes the layout's children part of this
     * LinearLayout; each slot and its start button share this as click listener.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext())
                .inflate(ResourceIds2.LayoutRes2.cmgame_sdk_quit_game_list_ver_layout, this, true);

        gameItemOne = (ViewGroup) view.findViewById(ResourceIds2.IdRes2.cmgame_sdk_game_item_one_layout);
        iconOne = (ImageView) view.findViewById(ResourceIds2.IdRes2.cmgame_sdk_iv_quit_game_icon);
        nameOne = view.findViewById(ResourceIds2.IdRes2.cmgame_sdk_tv_quit_game_name);
        descOne = view.findViewById(ResourceIds2.IdRes2.cmgame_sdk_tv_quit_game_desc);
        startBtnOne = view.findViewById(ResourceIds2.IdRes2.cmgame_sdk_tv_quit_game_start_btn);

        gameItemTwo = (ViewGroup) view.findViewById(ResourceIds2.IdRes2.cmgame_sdk_game_item_two_layout);
        iconTwo = view.findViewById(ResourceIds2.IdRes2.cmgame_sdk_iv_quit_game_icon2);
        nameTwo = view.findViewById(ResourceIds2.IdRes2.cmgame_sdk_tv_quit_game_name2);
        descTwo = view.findViewById(ResourceIds2.IdRes2.cmgame_sdk_tv_quit_game_desc2);
        startBtnTwo = view.findViewById(ResourceIds2.IdRes2.cmgame_sdk_tv_quit_game_start_btn2);

        gameItemOne.setOnClickListener(this);
        gameItemTwo.setOnClickListener(this);
        startBtnOne.setOnClickListener(this);
        startBtnTwo.setOnClickListener(this);
    }

    /**
     * Does nothing when no ids are stored. Slot two is hidden first and shown again only if
     * position 1 resolves to game info.
     */
    private void bindGames() {
        if (gameIds.size() <= 0) {
            return;
        }
        gameItemTwo.setVisibility(View.GONE);
        for (int i = 0; i < gameIds.size(); i++) {
            GameInfo gameInfo = GameInfoManager.getGameInfo(gameIds.get(i));
            if (null == gameInfo) {
                continue;
            }
            // The slot follows the list position, not the count of games found: with ids [a, b]
            // where a has no info, b fills slot two and slot one keeps its earlier state.
            if (i >= 2) {
                return;
            }
            if (i == 0) {
                gameItemOne.setVisibility(View.VISIBLE);
                ImageLoader3.load(getContext(), gameInfo.getIconUrlSquare(), iconOne);
                nameOne.setText(gameInfo.getName());
                descOne.setText(gameInfo.getSlogan());
            } else {
                gameItemTwo.setVisibility(View.VISIBLE);
                ImageLoader3.load(getContext(), gameInfo.getIconUrlSquare(), iconTwo);
                nameTwo.setText(gameInfo.getName());
                descTwo.setText(gameInfo.getSlogan());
            }

        }
    }

    /**
     * A null or empty list keeps the previously stored ids, which are bound again.
     */
    public void setShowData(List<String> data) {
        if (data != null && data.size() > 0) {
            gameIds.clear();
            gameIds.addAll(data);
        }
        bindGames();
    }

    public void setGameStartListener(GameStartListener gameStartListener) {
        this.startListener = gameStartListener;
    }

    /**
     * A tap anywhere on a slot or on its start button reports the same id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.IdRes2.cmgame_sdk_tv_quit_game_start_btn
                || v.getId() == ResourceIds2.IdRes2.cmgame_sdk_game_item_one_layout) {
            if (null != startListener) {
                startListener.onGameStart(gameIds.get(0));
            }
        } else if (v.getId() == ResourceIds2.IdRes2.cmgame_sdk_tv_quit_game_start_btn2
                || v.getId() == ResourceIds2.IdRes2.cmgame_sdk_game_item_two_layout) {
            if (null != startListener) {
                startListener.onGameStart(gameIds.get(1));
            }
        }
    }

}
