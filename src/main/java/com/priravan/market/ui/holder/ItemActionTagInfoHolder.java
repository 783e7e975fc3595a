/*
 * Shows one action tag as an inflated layout: a title whose text and color come from
 * ActionTagInfo, plus a corner icon fetched through AsyncImageLoader. The constructor inflates the
 * view and immediately runs setupHolder, which starts an image load only when a corner icon URL is
 * set. The holder is its own loader callback: it names a local file from the URL's hash, falls
 * back to downloading, accepts results only for the current URL and caches them in ImageMemCache.
 * setSelecte swaps the title background between two drawables.
 */
package com.priravan.market.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.ActionTagInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class ItemActionTagInfoHolder extends BaseHolder<ActionTagInfo> implements ImageItem, AsyncImageLoader.ImageLoader {
    private RelativeLayout mRootView;
    private ImageView cornerIcon;
    private TextView title;
    /**
     * Field initializers run after super(...) returns, so mActivity here is whatever the
     * BaseHolder constructor left in place.
     */
    private int leftPadding = mActivity.getThemeDimensionPixel(R.dimen.tag_title_left_padding);
    private int topPadding = mActivity.getThemeDimensionPixel(R.dimen.tag_title_top_padding);

    private AsyncImageLoader mLoader;
    private LayoutInflater mInflater;

    public ItemActionTagInfoHolder(MarketBaseActivity activity, ActionTagInfo data) {
        super(activity , data);
        mLoader = AsyncImageLoader.getInstance(activity);
        mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    private void initView () {
        mRootView = (RelativeLayout) mInflater.inflate(R.layout.tag_item_layout, null);

        title = (TextView)mRootView.findViewById(R.id.tv_title);
        title.setPadding(leftPadding , topPadding , leftPadding , topPadding);
        cornerIcon = (ImageView)mRootView.findViewById(R.id.iv_corner);

        setupHolder();
    }

    public void setupHolder() {
        if (getData() == null)
            return;
        ActionTagInfo actionTagInfo = getData();
        title.setText(actionTagInfo.getTagTitle());
        if (actionTagInfo.getCornerIconUrl() != null) {
            loadImages();
        }
        String tagColor = actionTagInfo.getTagColor();
        // A null color keeps the layout's text color; a string that Color.parseColor rejects falls
        // back to black.
        if (tagColor != null) {
            try {
                title.setTextColor(Color.parseColor(tagColor));
            } catch (Exception ex) {
                title.setTextColor(Color.BLACK);
            }
        }
    }


    @Override
    public Drawable getCachedImage(Object parameter) {
        return ImageMemCache.getImage(parameter);
    }

    @Override
    public Drawable loadInBackground(Object parameter) {
        if (parameter == null) {
            return null;
        }
        // The local file name is the URL string's hashCode, so the same URL always maps to the
        // same cached file.
        String imageName = String.valueOf(parameter.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), imageName, false);
        if (drawable != null) {
            return drawable;
        }

        drawable = AsyncImageLoader.downloadImage(getActivity(), imageName,
                (String) parameter, false);
        return drawable;
    }


    @Override
    public boolean onLoadStart(Object data) {
        // Accepts a load only when it is for the corner icon URL of the current data, so requests
        // for other URLs are ignored.
        if (data.equals(getData().getCornerIconUrl())) {
            return true;
        }
        return false;
    }

    @Override
    public void onLoadComplete(Object data, Drawable d) {
        if (data == null)
            return;
        // Stores the drawable under its URL so that getCachedImage can return it on a later load.
        ImageMemCache.putImage(data, d);
        ImageMemCache.keepImage(d);
        cornerIcon.setImageDrawable(d);
    }

    @Override
    public void loadImages() {
        // Cancels before loading so that repeated calls leave a single pending request from this
        // holder for the URL.
        mLoader.cancel(getData().getCornerIconUrl(),
                this);
        mLoader.load(getData().getCornerIconUrl(),
                this);
    }

    @Override
    public void cancelLoadImages() {
        mLoader.cancel(getData().getCornerIconUrl(),
                this);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public void setSelecte(boolean flag) {
        if (flag) {
            title.setBackgroundResource(R.drawable.btn_featured_normal);
        } else {
            title.setBackgroundResource(R.drawable.btn_featured_disable);
        }
        // The padding is applied again because setting a background resource can replace the
        // view's padding with the drawable's own.
        title.setPadding(leftPadding , topPadding , leftPadding , topPadding);
    }

}
