/*
 * Video grid card: a header title over a two-column RecyclerView fed by a VideoCardAdapter. The
 * VideoCardPresenter supplies items, ratio and title through the view methods. onBind gives the
 * adapter the cube context and uses the layout id as the template id for stats.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

import java.util.List;

public class VideoCardViewHolder extends BaseCardViewHolder implements VideoCardView {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private VideoCardAdapter adapter;

    private TextView titleView;
    private TextView actionView;
    private ImageView actionIcon;
    private View titleContainer;
    
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Views are looked up before the recycler is built, and the adapter is created here, so
     * presenter calls never meet a null adapter.
     */
    protected VideoCardViewHolder(@NonNull View itemView) {
        super(itemView);
        bindViews();
        setupRecycler();
    }

    private void bindViews() {
        titleView = (TextView) itemView.findViewById(R.id.cmgame_sdk_tvTitle);
        actionView = (TextView) itemView.findViewById(R.id.cmgame_sdk_right_text);
        actionIcon = (ImageView) itemView.findViewById(R.id.cmgame_sdk_right_img);
        titleContainer = itemView.findViewById(R.id.title_container);
    }

    private void setupRecycler() {
        final Context context = itemView.getContext();

        recyclerView = (RecyclerView) itemView.findViewById(R.id.cmgame_sdk_item_recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Two columns, with the card margin passed as both arguments of ColumnSpacingDecoration.
        int spanCount = 2;
        layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        Resources res = context.getResources();
        int margin = res.getDimensionPixelOffset(R.dimen.cmgame_sdk_video_card_margin);
        recyclerView.addItemDecoration(new ColumnSpacingDecoration(margin, margin));

        adapter = new VideoCardAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onBind(CubeLayoutInfo bean, CubeContext context, int position) {
        adapter.setCubeContext(context);
        adapter.setTemplateId(bean.getId());
    }

    protected VideoCardPresenter newPresenter() {
        return new VideoCardPresenter(this);
    }

    @Override
    public void setItems(List<VideoCardDescInfo.VideoItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void setRatio(int num, int denom) {
        adapter.setRatio(num, denom);
    }

    @Override
    public void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }
}
