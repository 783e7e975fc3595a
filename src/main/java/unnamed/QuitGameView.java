/*
 * Horizontal scroll container that inflates a layout holding a horizontal RecyclerView and feeds
 * it a QuitGameAdapter. setShowData passes game ids to the adapter. A row click is forwarded to
 * the GameStartListener as onGameStart with the game id.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出游戏时，显示的游戏列表（RecyclerView）
 */

public class QuitGameView extends HorizontalScrollView {
    private QuitGameAdapter adapter = new QuitGameAdapter();
    /**
     * Last non-empty id list given to setShowData; the adapter copies it on each refresh.
     */
    private List<String> items = new ArrayList<>();
    private GameStartListener gameStartListener = null;

    public QuitGameView(@NonNull Context context) {
        this(context, null);
    }

    public QuitGameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.cmgame_sdk_quit_game_list_hor_layout, this, true);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.cmgame_sdk_rcv_quit_hor_list);

        // The field is read at click time, so setGameStartListener works before or after the rows
        // exist.
        adapter.setClickListener(new QuitGameAdapter.GameClickListener() {
            @Override
            public void onItemClick(String gameId) {
                if (gameStartListener != null) {
                    gameStartListener.onGameStart(gameId);
                }
            }
        });

        LinearLayoutManager ll = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(ll);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null or empty list keeps the previous ids but still refreshes: after [a, b],
     * setShowData(empty) still shows a and b.
     */
    public void setShowData(List<String> gameIds) {
        if (gameIds != null && gameIds.size() > 0) {
            items.clear();
            items.addAll(gameIds);
        }
        refreshAdapter();
    }

    private void refreshAdapter() {
        adapter.setItems(items);
    }

    public void setGameStartListener(GameStartListener listener) {
        this.gameStartListener = listener;
    }
}
