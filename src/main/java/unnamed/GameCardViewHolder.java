/*
 * Binds a game card's title, its right-side text or icon action, and a 3-column grid of games. It
 * implements GameCardView so GameCardPresenter can push content into it. onBind resets the title
 * and action views and arms a one-shot exposure report. bindItem adds a ReloadCallbackHub listener
 * that sends that report (action 20) once a right-side view is visible. Clicking either right-side
 * view opens its URI and reports action 21. releasePresenter removes the listener and detaches the
 * adapter.
 */
package unnamed;

import unnamed.ReloadCallbackHub.ReloadCallback;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.List;

/**
 * View holder for the 'game' type card.
 */
class GameCardViewHolder extends BaseCardViewHolder implements GameCardView {

    private TextView titleView;
    private ImageView rightImageView;
    private TextView rightTextView;

    private RecyclerView recyclerView;

    private View titleContainer;

    /**
     * One adapter per holder, reused across binds and reattached in onBind.
     */
    private GameClassifyAdapter adapter = new GameClassifyAdapter();

    // 数据层
    private CubeLayoutInfo layoutInfo;
    /**
     * True from onBind until the exposure report is sent, so each bind reports at most once.
     */
    private boolean pendingExposure;

    private ReloadCallback visibilityListener = new ReloadCallback() {
        @Override
        public void onReload() {
            // Waits until a layout is bound, a report is pending, and the right text or image is
            // visible. Until then, later reload callbacks check again.
            if (layoutInfo == null) {
                return;
            }
            if (!pendingExposure) {
                return;
            }
            if (!ViewUtil.isVisible(rightImageView) && !ViewUtil
                    .isVisible(rightTextView)) {
                return;
            }

            // Cleared before reporting, so further reload callbacks for this bind do not report
            // again.
            pendingExposure = false;

            CubeContext cubeContext = getPresenter().getCubeContext();
            GameMainStat stat = new GameMainStat();
            stat.reportTypeAction(20, "",
                    cubeContext.getTabId(), layoutInfo.getId());
        }
    };

    GameCardViewHolder(@NonNull View itemView) {
        super(itemView);
        bindViews();
        setupRecyclerView();
    }

    @Override
    public BasePresenter createPresenter() {
        // The presenter is a GameCardPresenter with this holder as its view.
        return createPresenter4();
    }

    private void bindViews() {
        titleView = itemView.findViewById(R.IdRes2.cmgame_sdk_tvTitle);
        rightTextView = itemView.findViewById(R.IdRes2.cmgame_sdk_right_text);
        rightImageView = itemView.findViewById(R.IdRes2.cmgame_sdk_right_img);
        titleContainer = itemView.findViewById(R.IdRes2.title_container);
    }

    private void setupRecyclerView() {
        Context context = itemView.getContext();
        recyclerView = itemView.findViewById(R.IdRes2.cmgame_sdk_item_recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Three columns, with the same gap dimension passed for both spacing arguments.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        int gridGap = context.getResources()
                .getDimensionPixelOffset(R.DimenRes.cmgame_sdk_game_card_margin);
        recyclerView.addItemDecoration(
                new ColumnSpacingDecoration(gridGap, gridGap));
    }

    @Override
    protected void onBind(CubeLayoutInfo info, CubeContext context, int offset) {
        layoutInfo = info;

        // Clears title and action from the previous binding; the presenter makes them visible
        // again only when it has content.
        hideViews();

        // 需要等待 title 区域曝光之后，再允许卡片进行曝光
        pendingExposure = true;

        adapter.setLayoutContext(context);
        // The adapter receives the layout id through setTabId and passes it to each grid item as
        // its theme.
        adapter.setTabId(info.getId());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindItem(CubeLayoutInfo info, CubeContext context, int offset) {
        super.bindItem(info, context, offset);
        // The visibility listener is added on each bindItem and removed only in releasePresenter.
        ReloadCallbackHub.getInstance()
                .addListener(visibilityListener);
    }

    private void hideViews() {
        titleView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);
    }

    public GameCardPresenter createPresenter4() {
        return new GameCardPresenter(this);
    }

    @Override
    public void setGames(List<GameInfo> games) {
        adapter.setGames(games);
    }

    @Override
    public void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    @Override
    public void setRightText(String text, final Uri uri) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(text);
        // The click opens the URI first and then reports action 21 for the bound layout.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUri(uri);
                reportCardClick();
            }
        });
    }

    @Override
    public void setRightImage(String imageUrl, final Uri uri) {
        rightImageView.setVisibility(View.VISIBLE);
        // The icon is loaded from the URL into the right image view.
        ImageLoader3.load(itemView.getContext(),
                imageUrl, rightImageView);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUri(uri);
                reportCardClick();
            }
        });
    }

    private void reportCardClick() {
        CubeContext cubeContext = getPresenter()
                .getCubeContext();
        GameMainStat stat = new GameMainStat();
        // Uses the tab id from the presenter's cube context and the id of the last bound layout.
        stat.reportTypeAction(21, "",
                cubeContext.getTabId(), layoutInfo.getId());
    }

    @Override
    public void hideTitleContainer() {
        // Only ever hides the container; no method here makes it visible again.
        if (titleContainer.getVisibility() == View.VISIBLE) {
            titleContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isItemVisible() {
        // GameCardPresenter's refresh filter consults this; it uses ViewUtil.isVisible with a 0.1f
        // threshold.
        return ViewUtil.isVisible(itemView, 0.1f);
    }

    @Override
    public void releasePresenter() {
        super.releasePresenter();
        ReloadCallbackHub.getInstance().removeListener(visibilityListener);
        // Detaching the adapter lets the grid release its item holders.
        recyclerView.setAdapter(null);
    }
}
