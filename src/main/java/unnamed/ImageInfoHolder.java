/*
 * A topic row that loads the item's image URL instead of the identify icon and shows it as the
 * foreground of the icon frame, only when AppSettings allows pictures, with the plain date as
 * subtitle.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class ImageInfoHolder extends BaseInfoHolder {

    @Override
    public void bind(Object data) {
        bindInfo((CommonInfo) data);
    }

    public ImageInfoHolder(MarketBaseActivity activity, CommonInfo info, ViewGroup parent) {
        super(activity, info, parent);
    }

    @Override
    public void showDrawable(Object loadImageKey, Drawable d) {
        if (imageKey.equals(loadImageKey.toString()) && d != null) {
        	DrawableCache.putDrawable(loadImageKey, d);
        	DrawableCache.recycleDrawable(d);
            iconView.setForegroundDrawable(d);
        }

    }

    @Override
    public boolean isLoadable() {
        return AppSettings.getInstance(activity).isPicLoadAllowed();
    }

    @Override
    public void bindInfo(CommonInfo info) {
        // These are reset before the base binding so a reused row drops the previous image and
        // shows a two-line title.
        nameView.setLines(2);
        iconView.setVisibility(View.VISIBLE);
        iconView.setForegroundDrawable(null);
        super.bindInfo(info);
        // Runs after fillContent and replaces its formatted date with the raw one.
        setSubtitle(info.getDate());
    }


    @Override
    public void onShow() {
        imageKey = ((CommonInfo) getData3()).getImageUrl();
        if (StringUtils.isEmpty(imageKey.toString())) {
            return;
        }
        imageLoader.cancel(imageKey, this);
        imageLoaded = false;
        imageLoader.display(imageKey, this);
    }
}
