/*
 * Builds a banner item whose RelativeLayout root holds an ImageFrame and a centered horizontal
 * row, both as wide as the screen and as tall as that width divided by the data's image ratio.
 * updateLayoutSize reapplies these sizes to views that already exist.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.model.BannerZmengInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

import java.util.Random;

public class ImageBannerHolder extends BaseItem<BannerZmengInfo> implements PageRootView {

    private RelativeLayout rootLayout;

    private ImageFrame imageFrame;

    private LinearLayout contentRow;

    private Random random = new Random();

    public ImageBannerHolder(MarketBaseActivity context, BannerZmengInfo data) {
        super(context, data);
        initLayout();
    }

    /**
     * The image gets 12 dp margins on each side, while the row covers the full width.
     */
    public void initLayout() {
        rootLayout = new RelativeLayout(activity);
        imageFrame = new ImageFrame(activity);
        RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(getItemWidth(), getItemHeight());
        imageLp.leftMargin = imageLp.rightMargin = activity.dpToPx(12.0F);
        rootLayout.addView(imageFrame, imageLp);

        contentRow = new LinearLayout(activity);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        contentRow.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutLp = new RelativeLayout.LayoutParams(getItemWidth(), getItemHeight());
        rootLayout.addView(contentRow, layoutLp);
    }

    public int getItemWidth() {
        return activity.getScreenWidth();
    }

    /**
     * Truncated to an int; a 1080 px width with a ratio of 2.5 gives 432 px.
     */
    public int getItemHeight() {
        return (int) (getItemWidth() / getData().getImgRatio());
    }

    /**
     * Skips any view that initLayout has not created yet and writes the recomputed size into each
     * view's existing layout params.
     */
    public void updateLayoutSize() {
        if (imageFrame != null) {
            RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) imageFrame.getLayoutParams();
            imageLp.width = getItemWidth();
            imageLp.height = getItemHeight();
            imageFrame.setLayoutParams(imageLp);
        }
        if (contentRow != null) {
            RelativeLayout.LayoutParams layoutLp = (RelativeLayout.LayoutParams) contentRow.getLayoutParams();
            layoutLp.width = getItemWidth();
            layoutLp.height = getItemHeight();
            contentRow.setLayoutParams(layoutLp);
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onShow() {
    }
}
