/*
 * Lists small online games in one of two ways, chosen by the DATA_FROM extra. With 0 it inflates
 * R.layout.view_basic and hands this activity to its GameView. With 1 it first fetches 30 games
 * through H5listProtocol and shows them in a three-column grid that pages in 30 more at a time.
 * Tapping a grid item opens OnlinePlayGameWebPageActivity with the game's H5 URL and name, and
 * each cell loads its icon from memory, a local file or the network.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.R;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.H5listProtocol;
import com.priravan.market.ui.adapter.MarketBaseGridAdapter;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.widget.IconView;
import com.cmcm.cmgame.GameView;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.StatefulFrameLayout;
import unnamed.GridContentView;
import unnamed.TitleActionBar;

public class OnlinePlayMoreGameActivity extends ActionBarActivity implements TitleActionBar.OnNavigationListener {


    /**
     * Filled only in mode 1 by loadContent; the grid adapter wraps this list.
     */
    private List<GameInfo> games;
    /**
     * A value of 0 (the default) embeds the GameView and 1 shows the grid. It is read in
     * createContentView3 before the frame loads.
     */
    private int dataFrom = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View createContentView3() {
        dataFrom = getIntent().getIntExtra("DATA_FROM", 0);
        StatefulFrameLayout contentView = new StatefulFrameLayout(this) {
            @Override
            public boolean loadContent(View contentView) {
                // In mode 1 the frame counts as loaded only when at least one game came back. Mode
                // 0 needs no data, so it always succeeds.
                if (OnlinePlayMoreGameActivity.this.dataFrom == 1) {
                    OnlinePlayMoreGameActivity.this.games = new ArrayList<>();
                    new H5listProtocol(OnlinePlayMoreGameActivity.this)
                            .setInput(0, 30)
                            .setOutput(OnlinePlayMoreGameActivity.this.games)
                            .request();

                    if (OnlinePlayMoreGameActivity.this.games == null
                            || OnlinePlayMoreGameActivity.this.games.size() <= 0) return false;
                    else
                        return true;
                }else{
                    return true;
                }

            }

            @Override
            public View createContentView() {
                return OnlinePlayMoreGameActivity.this.createGameView();
            }
        };

        contentView.load();
        return contentView;
    }


    @Override
    public ActionBar createActionBar() {
        final TitleActionBar actionBar = new TitleActionBar(this);
        actionBar.setTitle("在线小游戏");
        actionBar.setOnNavigationListener(this);
        return actionBar;
    }

    private View createGameView() {
        if (dataFrom == 0) {
            View contentView = View.inflate(this, R.layout.view_basic, null);
            GameView mGameView = (GameView) contentView.findViewById(R.id.cmgame_view);
            mGameView.a(this);
            return contentView;
        } else {
            // Any non-zero dataFrom takes the grid branch. Three columns match GameItemView's
            // width of a third of the screen.
            final GridContentView listView = new GridContentView(this);
            listView.setNumColumns(3);
            new GameGridAdapter(this, games, listView, true);
            GameGridAdapter adapter = new GameGridAdapter(this, games, listView, true);
            listView.setAdapter(adapter);
            return listView;
        }
    }

    @Override
    public void onNavigate() {
        finish();
    }


    class GameGridAdapter extends MarketBaseGridAdapter<GameInfo> {
        public GameGridAdapter(MarketBaseActivity ctx, List<GameInfo> data, GridView grid, boolean scrollUseCache) {
            super(ctx, data, grid, scrollUseCache);
            // Marks the list as having more pages from the start, so the base adapter may call
            // getMoreData.
            setHasMore(true);
        }

        @Override
        protected int getMoreData(List<GameInfo> page, List<BannerInfo> otherOutputs,
                                int pageOffset, int pageLimit) {
            // Fills the given page list with up to pageLimit games from pageOffset and returns the
            // protocol's result code to the base adapter.
            final int resultCode = new H5listProtocol(OnlinePlayMoreGameActivity.this)
                    .setInput(pageOffset, pageLimit)
                    .setOutput(page).request();
            return resultCode;
        }

        @Override
        protected ImageItem getHolder(int position, ImageItem convertView) {
            final GameInfo credit = getData().get(position);
            final GameItemView view;
            // Reuses a recycled GameItemView when one is offered. Either way, the data, title and
            // game type are set fresh for this position.
            if (convertView instanceof GameItemView) {
                view = (GameItemView) convertView;
            } else {
                view = new GameItemView(OnlinePlayMoreGameActivity.this,
                        credit);
            }
            view.setData(credit);
            view.setTitleText(credit.getName());
            view.setSubtitleText(credit.getGameType());
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            GameInfo gameInfo = getData().get(position);
            Intent intent = new Intent(OnlinePlayMoreGameActivity.this, OnlinePlayGameWebPageActivity.class);
            // Without H5 game data, the web page starts with no URL or name extras.
            if (gameInfo.getH5Game() != null) {
                intent.putExtra("H5_URL", gameInfo.getH5Game().getH5_game_url());
                intent.putExtra("H5_GAME_NAME", gameInfo.getName());
            }
            OnlinePlayMoreGameActivity.this.startActivity(intent);
        }

        @Override
        public int getIncrement() {
            // The page size is 30, the same as the first fetch in loadContent.
            return 30;
        }
    }

    class GameItemView extends BaseHolder<GameInfo> implements
            AsyncImageLoader.ImageLoader, ImageItem {
        private RelativeLayout container;
        private IconView icon;
        private TextView titleView;
        private TextView subtitleView;

        public GameItemView(MarketBaseActivity activity, GameInfo credit) {
            super(activity, credit);
            // For example, on a 1080 px wide screen each cell is 360 px wide and (int)(360 * 1.29)
            // = 464 px tall, with 5 dp padding on all sides.
            int containerWidth = OnlinePlayMoreGameActivity.this.getScreenWidth() / 3;
            container = new RelativeLayout(OnlinePlayMoreGameActivity.this);
            int padding = OnlinePlayMoreGameActivity.this.dpToPx(5.0F);
            container.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    containerWidth, (int) (containerWidth * 1.29));
            // 添加图片
            icon = new IconView(OnlinePlayMoreGameActivity.this);
            icon.setDefaultResource(R.drawable.zhanwei_283_364);
            icon.setRoundDrawble(true);
            container.addView(icon, layoutParams);

            {
                // 添加text layout
                RelativeLayout relativeLayout = new RelativeLayout(
                        OnlinePlayMoreGameActivity.this);
                // The text layout has the icon's height and is added after it, so the title and
                // type are drawn over the bottom of the image.
                relativeLayout.setPadding(OnlinePlayMoreGameActivity.this.dpToPx(10.0F), 0, 0, 0);
                // 添加appName
                titleView = new TextView(OnlinePlayMoreGameActivity.this);
                titleView.setSingleLine();
                titleView.setTextColor(Color.WHITE);
                // Sizes use COMPLEX_UNIT_PX with dp-converted values, so the text follows screen
                // density but not the user's font scale.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
                        .dpToPx(15.0F));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The title sits 30 dp above the bottom and the game type 8 dp above it, so the
                // type appears below the title.
                params.bottomMargin = OnlinePlayMoreGameActivity.this.dpToPx(30.0F);
                relativeLayout.addView(titleView, params);
                // 添加游戏类型
                subtitleView = new TextView(OnlinePlayMoreGameActivity.this);
                subtitleView.setTextColor(Color.WHITE);
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
                        .dpToPx(13.0F));
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = mActivity.dpToPx(8.0F);
                relativeLayout.addView(subtitleView, params);
                container.addView(relativeLayout, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (containerWidth * 1.29)));
            }
        }

        public void setTitleText(String str) {
            titleView.setText(str);
        }

        public void setSubtitleText(String str) {
            subtitleView.setText(str);
        }

        @Override
        public View getRootView() {
            return this.container;
        }

        @Override
        public Drawable getCachedImage(Object reuseTag) {
            Drawable drawable = ImageMemCache.getIcon(reuseTag);
            if (drawable != null) {
                return drawable;
            }
            return null;
        }

        @Override
        public Drawable loadInBackground(Object reuseTag) {
            Drawable drawable = null;
            // The tag is the icon URL given in loadImages. Its hashCode as a decimal string keys
            // the local file, which is tried before downloading.
            String key = String.valueOf(reuseTag.hashCode());
            drawable = AsyncImageLoader.loadLocalImage(OnlinePlayMoreGameActivity.this.getApplicationContext(), key,
                    false);
            if (drawable == null) {
                String iconUrl = (String) reuseTag;
                drawable = AsyncImageLoader.downloadImage(OnlinePlayMoreGameActivity.this.getApplication(), key,
                        iconUrl, false);
            }
            return drawable;
        }

        @Override
        public void onLoadComplete(Object reuseTag, Drawable drawable) {
            // The drawable is shown and put in the memory cache under the URL, so getCachedImage
            // finds it next time. It is also passed to ImageMemCache.keepIcon.
            icon.setForegroundDrawable(drawable);
            ImageMemCache.putIcon(reuseTag, drawable);
            ImageMemCache.keepIcon(drawable);
        }

        @Override
        public boolean onLoadStart(Object reuseTag) {
            // Always lets the load proceed.
            return true;
        }

        @Override
        public void loadImages() {
            // Passes the game's icon URL as the tag and this holder as the loader callback.
            AsyncImageLoader.getInstance(OnlinePlayMoreGameActivity.this).load(((GameInfo) getData()).getIconUrl(), this);
        }

        @Override
        public void cancelLoadImages() {
        }
    }
}
