/*
 * Group card row showing a two-column RecyclerView fed by a GroupCardAdapter. Unlike the other
 * cards, it loads its data itself in bindItem after the base class binding: a cache lookup by cube
 * key and layout id, then the scale, cube context, template id and items go to the adapter.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public class VideoGroupViewHolder extends BaseCardViewHolder implements BaseView {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private GroupCardAdapter adapter;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected VideoGroupViewHolder(@NonNull View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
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

        adapter = new GroupCardAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindItem(CubeLayoutInfo bean, CubeContext context, int position) {
        // The base binding runs first; a cache miss then returns and leaves the adapter holding
        // its previous data.
        super.bindItem(bean, context, position);
        VideoGroupDescInfo result = (VideoGroupDescInfo) CardCache.getInstance().getCard(context.getCubeKey(), bean.getId());
        if (result == null) {
            return;
        }
        GameLog.d("VideoGroupHolder", "onResult() called with: result = [" + result + "]");
        // Scale, context and template id reach the adapter before setItems.
        updateScale(result);

        adapter.setCubeContext(context);
        adapter.setTemplateId(bean.getId());
        adapter.setItems(result.getItems());
    }

    private void updateScale(VideoGroupDescInfo result) {
        if (result == null) {
            return;
        }
        try {
            String ratio = result.getScale();
            // "3:4" calls setRatio(3, 4), while "3" alone passes denominator 0; a null or
            // non-numeric scale is caught and logged, so bindItem still goes on to set the items.
            String[] array = ratio.split(":");
            String numerator = array[0];  //分子
            String denominator = "0";  //分母
            if (array.length >= 2) {
                denominator = array[1];
            }
            int num = Integer.parseInt(numerator);
            int denom = Integer.parseInt(denominator);
            adapter.setRatio(num, denom);
        } catch (Exception e) {
            GameLog.e("VideoGroupHolder", "BannerCardItemPresenter#refreshScale", e);
        }
    }

    protected VideoGroupPresenter newPresenter() {
        return new VideoGroupPresenter(this);
    }
}
