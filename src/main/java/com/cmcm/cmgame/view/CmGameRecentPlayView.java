/*
 * Shows the user's recently played games in a single grid row, with a button that opens the full
 * history screen. On creation it inflates its layout, wires the RecyclerView and adapter, and
 * loads the list from GameDataManager. It also registers a local broadcast receiver; each
 * broadcast reloads the list half a second later. The view hides itself when there is nothing to
 * show. Otherwise it trims or pads the list to exactly spanCount cells, using blank GameInfo
 * objects, so the row stays full. Tapping a cell reports the click and launches that game.
 */
package com.cmcm.cmgame.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cmgame.activity.RecentPlayActivity;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickReporter;
import unnamed.DisplayUtil;
import unnamed.GameDataManager;
import unnamed.GameLauncher;
import unnamed.GameReportHelper;
import unnamed.GridSpaceItemDecoration;
import unnamed.ImageLoaderHelper;
import unnamed.R;

public class CmGameRecentPlayView extends RelativeLayout {

    private Context context;
    private RecyclerView recyclerView;
    private GameAdapter adapter;
    private View moreButton;
    /**
     * Column count of the grid and also the number of cells loadRecentGames produces; the item
     * decoration is built with the same value.
     */
    private  int spanCount = 5;
    public CmGameRecentPlayView(Context context) {
        this(context,null);
    }

    public CmGameRecentPlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CmGameRecentPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    /**
     * On each "cmgamesdk_notifychange" broadcast the reload is posted on this view, so it runs on
     * the view's UI thread about 500 ms later rather than inside onReceive.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CmGameRecentPlayView.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRecentGames();
                }
            }, 500);

        }
    };
    /**
     * Called from the three-argument constructor, which the other two constructors chain to. The
     * layout must be inflated before setupViews, because setupViews looks up child views by id.
     */
    public void initView(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_item_last_play,this,true);
        setupViews();

        loadRecentGames();

        // Registered under the same action string as in onAttachedToWindow; onDetachedFromWindow
        // removes it from the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver,new IntentFilter("cmgamesdk_notifychange"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver,new IntentFilter("cmgamesdk_notifychange"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops broadcasts from reloading this view while it is off screen; onAttachedToWindow
        // registers the receiver again when the view returns.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

    }

    private void setupViews(){
        recyclerView = findViewById(R.id.cmgame_sdk_recent_play_recyclerView);
        moreButton = findViewById(R.id.cmgame_sdk_recent_play_more_btn);

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is reported through ClickReporter before the history screen is started.
                new ClickReporter()
                .reportAction(13);

                // 弹出更多历史游戏
                Intent intent = new Intent(context, RecentPlayActivity.class);
                // NEW_TASK is needed because context may not be an Activity, and Android throws
                // when a non-Activity context starts an activity without this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        adapter = new GameAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        //左右间隔
        recyclerView.addItemDecoration(new GridSpaceItemDecoration((int) DisplayUtil.dpToPx(context, 7.0F), spanCount));

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void loadRecentGames(){
        List<GameInfo> games = GameDataManager.getRecentPlayList();


        // A null or empty list hides the whole view with GONE, so it takes no space in its parent;
        // the adapter keeps whatever it showed before.
        if(games == null || games.size() == 0){
            // 如果没有游戏 不显示此view
            setVisibility(View.GONE);

        }else{
            setVisibility(View.VISIBLE);
            ArrayList<GameInfo> gameInfos = new ArrayList<>();
            if(games!=null && games.size() >0) {
                // Example with spanCount 5: eight recent games keep the first five, and three
                // games are followed by two blank GameInfo objects. Either way the adapter gets
                // five cells.
                if (games.size() > spanCount) {
                    gameInfos.addAll(games.subList(0, spanCount));
                } else {
                    gameInfos.addAll(games);
                    int realCount = games.size();
                    for (int i = realCount; i < spanCount; i++) {
                        gameInfos.add(new GameInfo());
                    }
                }

                // Reports the id of the first game in the full list, not the padded one, under
                // "favorite_page".
                GameReportHelper.report("favorite_page", games.get(0).getGameId());
            }else{
                for(int i = 0;i<spanCount;i++) {
                    gameInfos.add(new GameInfo());
                }
            }
            // setGames copies these items into the adapter's own list, so this local list is not
            // shared afterwards.
            adapter.setGames(gameInfos);
        }
    }
    /**
     * Holds the root, icon and name views of one grid cell, found once when the cell is created
     * and reused on every bind.
     */
    class GameViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        ImageView iconImage;
        TextView nameText;


        public GameViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            iconImage = itemView.findViewById(R.id.game_icon_img);
            nameText = itemView.findViewById(R.id.game_name_tv);
        }

    }
    class GameAdapter extends RecyclerView.Adapter<GameViewHolder> {

        /**
         * The adapter's own list; setGames replaces its whole contents, and nothing else here
         * changes it.
         */
        private ArrayList<GameInfo> games = new ArrayList<>();
        public GameAdapter(){

        }

        public void setGames(ArrayList<GameInfo> games){
            this.games.clear();
            this.games.addAll(games);
            // Full refresh, because the whole list is replaced at once.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public GameViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            GameViewHolder holder = null;


            // The cast requires the root of the cell layout to be a LinearLayout. Inflating with a
            // null parent means the RecyclerView supplies the cell's layout params.
            LinearLayout gameView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_last_play_game,null);

            holder = new GameViewHolder(gameView);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull final GameViewHolder gameViewHolder, final int i) {

            // Placeholder images alternate by position: cells 0, 2 and 4 use the first default
            // drawable, and cells 1 and 3 use the second.
            final GameInfo game = games.get(i);

            // 设置图标
            ImageLoaderHelper.loadImage(gameViewHolder.iconImage.getContext(), game.getIconUrlSquare(), gameViewHolder.iconImage, i % 2 == 0 ? R.drawable.cmgame_sdk_game_default : R.drawable.cmgame_sdk_game_default_2);
            // game名称
            if(!TextUtils.isEmpty(game.getName())){
                // An empty name leaves the text view as it was, since setText is only called for a
                // non-empty name.
                gameViewHolder.nameText.setText(game.getName());
            }
            // The listener captures the GameInfo bound at this position, so the launch uses that
            // object even if the adapter list is replaced later.
            gameViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The click is reported with the game name and the play-history label as its
                    // source, and then GameLauncher starts the game with a null second argument.
                    new ClickReporter()
                            .reportGameClick(game.getName(), v.getContext().getString(R.string.cmgame_sdk_play_history));

                    // 打开游戏
                    GameLauncher.startGame(game,null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return games.size();
        }
    }
}
