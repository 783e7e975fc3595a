/*
 * Renders a comment-section header with a name, a hidden item count, an icon and a bubble
 * background. The icon and background are fetched through AsyncImageLoader, with the holder as its
 * callback. loadImages shows default images, then requests the icon key (getGroupBgImg) and the
 * background key (getGroupBgColor). loadInBackground reads each image from local storage or
 * downloads it. onLoadComplete puts the result on the matching view and into the ImageMemCache
 * icon cache that getCachedImage reads.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.SubjectDetailCommentGroupInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.CommonUtils;

public class AllTalkSectionHeaderCommentHolder extends
        SectionHeaderCommentHolder<SubjectDetailCommentGroupInfo> implements
        AsyncImageLoader.ImageLoader {

    private View mSectionLayout;
    private ImageView mImgSection;
    private String mImageKey;
    private String mImageBgKey;
    private AsyncImageLoader mLoader;

    public AllTalkSectionHeaderCommentHolder(MarketBaseActivity activity,
            SubjectDetailCommentGroupInfo data) {
        super(activity, data);
        mLoader = AsyncImageLoader.getInstance(activity);
    }

    @Override
    protected View createContentView() {
        mRootView = inflate(R.layout.section_header_all_talk_comment);
        mSectionLayout = mRootView.findViewById(R.id.layout_section_name);
        mTxtSectionName = (TextView) mRootView
                .findViewById(R.id.txt_section_name);
        mTxtItemCount = (TextView) mRootView.findViewById(R.id.txt_item_count);
        mImgSection = (ImageView) mRootView.findViewById(R.id.img_section_name);
        return mRootView;
    }

    @Override
    public void loadImages() {
        // Cancels with the previous keys before they are replaced, so requests made for earlier
        // data are stopped.
        cancelLoadImages();
        mImageKey = getIconKey();
        mImageBgKey = getBgKey();
        mImgSection.setImageResource(R.drawable.ic_default_img_all_talk);
        mSectionLayout.setBackgroundDrawable(getActivity().getThemeDrawable(
                R.drawable.bubble_default));

        mLoader.load(this.mImageKey, this.mImageKey, this);
        mLoader.load(this.mImageBgKey, this.mImageBgKey, this);
    }

    @Override
    public void cancelLoadImages() {
        mLoader.cancel(this.mImageKey, this);
        mLoader.cancel(this.mImageBgKey, this);
    }

    @Override
    public Drawable getCachedImage(Object url) {
        return ImageMemCache.getIcon(url);
    }

    @Override
    public boolean onLoadStart(Object url) {
        if (url == null) {
            return false;
        }
        // Only the two current keys may start loading; any other key, or a null key, is refused.
        if (url.equals(this.mImageKey) || url.equals(this.mImageBgKey)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Drawable loadInBackground(Object key) {
        Drawable drawable = null;
        // The local file name is the key's hash code as decimal text; for example, a key hashing
        // to 4213 is stored as "4213". The icon key uses the item loader type, and every other key
        // uses the default type.
        String fileName = String.valueOf(key.hashCode());
        drawable = AsyncImageLoader.loadLocalImage(getActivity(), fileName, false,
                    key.equals(getIconKey()) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
                            : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
        if (drawable == null) {
            drawable = AsyncImageLoader.downloadImage(getActivity(), fileName,
                    (String) key, false,
                    key.equals(getIconKey()) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
                            : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
        }

        // The icon gets rounded corners and the background is returned unchanged. Any key matching
        // neither current key yields null, which onLoadComplete ignores.
        if (key.equals(mImageKey)) {
            drawable = CommonUtils.createRoundConerImage(drawable);
        } else if (!key.equals(mImageBgKey)) {
            drawable = null;
        }

        return drawable;
    }

    private String getIconKey() {
        return getData().getGroupBgImg();
    }

    private String getBgKey() {
        return getData().getGroupBgColor();
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (key != null) {
            if (key.equals(getIconKey())) {
                mImgSection.setImageDrawable(drawable);
            } else if (key.equals(getBgKey())) {
                mSectionLayout.setBackgroundDrawable(drawable);
            }
        }
        // Caching runs for any non-null drawable, even one whose key now matches neither view.
        ImageMemCache.putIcon(key, drawable);
        ImageMemCache.keepIcon(drawable);
    }

    public void setupHolder() {
        loadImages();
        setSectionName(getData().getGroupName());
        // The count is still set even though its view is hidden.
        setSectionItemCountVisible(false);
        setItemCount(getData().getGroupCommentNum());
    }

}
