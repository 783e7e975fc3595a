/*
 * Base for post items that show an author name, an optional avatar and a title colored by read
 * state. setData first lets the parent store the data, then fills only the views a subclass
 * returns as non-null. The author and title views are abstract, while the avatar and GIF avatar
 * views default to null. Images loaded for the avatar URL come back with rounded corners through
 * loadInBackground.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.persist.db.zhiyoo.TablePostLoaded;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.CommonUtils;
import com.priravan.market.util.ImageUtils;

public abstract class AuthorClickHolder<Data extends CommonInfo> extends ClickableHolder<Data> {
    public AuthorClickHolder(View view, MarketBaseActivity activity) {
        super(view, activity);
    }

    public void setData(Data data) {
        super.setData(data);
        if (getAuthorView() != null) {
            // A missing author hides the name with GONE, so no blank space is left.
            if (TextUtils.isEmpty(getData().getAuthor())) {
                getAuthorView().setVisibility(View.GONE);
            }
            else {
                getAuthorView().setVisibility(View.VISIBLE);
                getAuthorView().setText(getData().getAuthor());
            }
        }
        if (getAuthorAvatarView() != null) {
            // The placeholder background shows until the avatar image arrives.
            getAuthorAvatarView().setBackgroundResource(R.drawable.bg_photo_black);
            loadImage(getAuthorAvatarView(), getAuthorGifAvatarView(), getData().getAuthorUrl(), R.drawable.bg_photo_black, true);
        }

        if(getTitleView() != null) {
            final TablePostLoaded tablePostLoaded = TablePostLoaded.getInstance(mActivity);
            // Posts recorded in TablePostLoaded are drawn in the read color, and all others in the
            // normal title color.
            int themeColorId = tablePostLoaded.contains((int) getData().getId()) ? R.color.item_content : R.color.title_text_color; //已读与未读的字体颜色
            getTitleView().setTextColor(mActivity.getThemeColor(themeColorId));
        }
    }

    protected abstract TextView getAuthorView();

    protected abstract TextView getTitleView();

    protected IconView getAuthorAvatarView() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public Drawable loadInBackground(Object input) {
        Drawable drawable = super.loadInBackground(input);
        // Only the avatar URL gets round corners, and GIFs are left as they are; any other input
        // passes through unchanged.
        if (drawable != null && !StringUtils.isEmpty(getData().getAuthorUrl()) && getData().getAuthorUrl().equals(input) && !ImageUtils.isGifImage((String) input)) {
            drawable = CommonUtils.createRoundConerImage(drawable);
        }
        return drawable;
    }

    protected GifImageView getAuthorGifAvatarView() {
        return null;
    }
}
