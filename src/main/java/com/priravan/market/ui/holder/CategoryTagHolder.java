/*
 * Shows one category tag as an inflated item with its name and icon, loading the icon through
 * AsyncImageLoader with the holder as the callback. setData updates the name, loadImages clears
 * the icon and requests it, and setSelected switches the name between highlighted and plain
 * styling.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.MarketBaseActivity;

public class CategoryTagHolder extends BaseHolder<CategoryTag> implements ImageItem, AsyncImageLoader.ImageLoader {


    private TextView mTagName;

    private ImageView mTagIcon;

    private RelativeLayout mRootView;

    private AsyncImageLoader mLoader;


    public CategoryTagHolder(MarketBaseActivity pContext, CategoryTag pItemInfo) {
        super(pContext, pItemInfo);
        mLoader = AsyncImageLoader.getInstance(getActivity());
        initView();
    }

    private void initView() {
        mRootView = (RelativeLayout) inflate(R.layout.expand_category_item);
        mTagName = (TextView) mRootView.findViewById(R.id.tag_name);
        mTagName.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_1));
        mTagIcon = (ImageView) mRootView.findViewById(R.id.tag_icon);
    }

    @Override
    public void setData(CategoryTag pItemInfo) {
        super.setData(pItemInfo);
        // The name is set here, not in initView, so it follows each rebind.
        mTagName.setText(pItemInfo.getTagName());
    }


    @Override
    public void loadImages() {
        // Cleared first, so a recycled item does not keep the old tag's icon until the new one
        // arrives.
        mTagIcon.setImageDrawable(null);
        mLoader.load(getData().getTagIcon(), this);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }


    @Override
    public Drawable getCachedImage(Object pKey) {
        // Looks up memory for any key, without checking the show-icon setting.
        Drawable drawable = ImageMemCache.getIcon(pKey);
        return drawable;
    }


    @Override
    public Drawable loadInBackground(Object pKey) {
        String fileName = String.valueOf(pKey.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), fileName, false);
        if (drawable != null) {
            return drawable;
        }
        String sUrl = (String) pKey;
        drawable = AsyncImageLoader.downloadImage(getActivity(), fileName, sUrl, false);
        return drawable;
    }

    @Override
    public void onLoadComplete(Object pKey, Drawable pDrawable) {
        // cancelLoadImages does nothing, so an earlier request may still finish; this check drops
        // its result when the key no longer matches the tag's current icon URL.
        if (pKey.equals(getData().getTagIcon())) {
            ImageMemCache.putIcon(pKey, pDrawable);
            ImageMemCache.keepIcon(pDrawable);
            mTagIcon.setImageDrawable(pDrawable);
        }
    }

    @Override
    public boolean onLoadStart(Object pKey) {
        return true;  //把不可见的也加载了图片
    }

    public void setSelected(boolean pHightLight) {
        // Selected uses the button background with item_delta_text as the text color. Unselected
        // uses that color for the background and sets the text to general_rule_c_1.
        if (pHightLight) {
            mTagName.setBackgroundResource(R.drawable.feautred_btn_open);
            mTagName.setTextColor(getActivity().getThemeColor(R.color.item_delta_text));
        } else {
            mTagName.setBackgroundColor(getActivity().getThemeColor(R.color.item_delta_text));
            mTagName.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_1));
        }
    }

    @Override
    public void cancelLoadImages() {
    }
}
