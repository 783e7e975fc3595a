/*
 * Binds a CommonInfo item to views that subclasses supply: the author as subtitle, subTitle as the
 * icon's image URL, and the title color by whether the post's id is recorded as loaded. The icon
 * and GIF getters return null by default, so the icon is bound only when a subclass overrides
 * getIconView.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

public abstract class CommonInfoHolder<Data extends CommonInfo> extends ClickableHolder {

    @Override
    public void setData(Object data) {
        // The cast erases to CommonInfo, so an argument that is not a CommonInfo throws
        // ClassCastException.
        bindCommonInfo((Data) data);
    }

    public CommonInfoHolder(View convertView, MarketBaseActivity activity) {
        super(convertView, activity);
    }

    public void bindCommonInfo(Data data) {
        // Stores the data through the parent's setData, not the override above, which would
        // recurse; the getData reads below depend on this.
        super.setData(data);
        if (getSubtitleView() != null) {
            if (TextUtils.isEmpty(((CommonInfo) getData()).getAuthor())) {
                getSubtitleView().setVisibility(View.GONE);
            } else {
                getSubtitleView().setVisibility(View.VISIBLE);
                getSubtitleView().setText(((CommonInfo) getData()).getAuthor());
            }
        }
        if (getIconView() != null) {
            getIconView().setBackgroundResource(R.drawable.empty_photo);
            bindIcon(getIconView(), getGifView(), ((CommonInfo) getData()).getSubTitle(),
                    R.drawable.empty_photo, true);
        }
        if (getTitleView() != null) {
            int color = R.color.theme_text_red_color;
            PostLoadedDao dao = PostLoadedDao.getInstance(activity);
            // The title takes the loaded color once the post id is recorded; otherwise it keeps
            // the red theme color.
            if (dao.hasRealPid((int) ((CommonInfo) getData()).getInfoId())) {
                color = R.color.theme_post_loaded_text_color;
            }
            getTitleView().setTextColor(activity.getThemeColor(color));
        }

    }

    protected IconView getIconView() {
        return null;
    }

    protected GifImageView getGifView() {
        return null;
    }

    @Override
    public void onClick(View v) {
    }

    protected abstract TextView getSubtitleView();

    protected abstract TextView getTitleView();

    @Override
    public Drawable getLoadingDrawable(Object key) {
        //如果是gif 则不着色
        Drawable droid = super.getLoadingDrawable(key);
        // Tints only the loading drawable for this item's own image key, and only when that key is
        // not a GIF file.
        if (droid != null && !StringUtils.isEmpty(((CommonInfo) getData()).getSubTitle())
                && ((CommonInfo) getData()).getSubTitle().equals(key)
                && !ImageUtils.isGifFile((String) key)) {
            return DrawableUtils.tint(droid);
        }
        return droid;
    }

}
