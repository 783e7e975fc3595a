/*
 * Binds one forum post list row and loads a small identify icon shown after the post time. The
 * holder inflates `item_post` in its constructor, fills title, author, time and view count in
 * `setData`, and then uses `loadImages` to hand `mIconKey` and itself to the shared
 * `AsyncImageLoader`. The loader calls back through `onLoadStart`, `getCachedImage`,
 * `loadInBackground` and `onLoadComplete`, and each callback acts only for a key equal to
 * `mIconKey`. `getTimeString`, `distinguishReadingStatus` and `shouldLoadImages` are the hooks
 * subclasses override to change the row.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.persist.db.zhiyoo.TablePostLoaded;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.zhiyoo.AlignmentImageSpan;
import com.priravan.market.ui.widget.zhiyoo.TextDrawable;

public class PostListHolder extends BaseHolder<CommonInfo> implements ImageItem
        ,AsyncImageLoader.ImageLoader{

    protected View mRootView;

    protected TextView mTitleTv;
    protected TextView mTimeTv;
    protected TextView mAuthorTv;
    protected TextView mZanTv;
    protected ImageFrame mTvIcon;
    protected AsyncImageLoader mLoader;
    /**
     * Key of the image this holder is currently loading. It is set in `loadImages`, and every
     * loader callback compares against it to ignore other keys.
     */
    protected Object mIconKey;
    protected ViewGroup mParent;
    /**
     * Set true when `getCachedImage` serves the current key from memory, and reset to false when a
     * new load starts or a background load runs.
     */
    protected boolean mLoadFromMem;

    public PostListHolder(MarketBaseActivity context, CommonInfo data,ViewGroup parent) {
        super(context, data);
        mParent = parent;
        mLoader = AsyncImageLoader.getInstance(context);
        initViews();
    }


    @Override
    public void onLoadComplete(Object key, Drawable bitmap) {
        // The result must match the post's current identify icon and be non-null. The drawable is
        // then scaled to half its intrinsic size times the screen density. Example: a 48x32 image
        // at density 3.0 gets bounds of 72x48 pixels and is placed at the right of the time view.
        if (getData().getIdentifyIcon().equals(key.toString()) && bitmap != null) {
            ImageMemCache.putIcon(key, bitmap);
            ImageMemCache.keepIcon(bitmap);
            int bmWidth = bitmap.getIntrinsicWidth();
            int bmHeight = bitmap.getIntrinsicHeight();
            float width = mActivity.getResources().getDisplayMetrics().density;
            int NearestWidth  = (int)(bmWidth / 2.0F * width);
            int NearestHeight = (int)(bmHeight / 2.0F * width);
            bitmap.setBounds(0, 0, NearestWidth, NearestHeight);
            mTimeTv.setCompoundDrawables(null, null, bitmap, null);
        }
    }

    private void resetEachWidget() {
        CommonInfo data = getData();
        // Transparent drawable used further down to occupy the right-hand slot of the time view
        // when the post has no identify icon.
        Drawable transparent = mActivity.getResources().getDrawable(R.drawable.nothing);
        CharSequence title = data.getTitle();
        // A left mark prefixes the title with "mark ", and `imageSpanString` covers those four
        // letters with a coloured text badge, leaving the space as a gap before the title.
        // `Color.parseColor` throws `IllegalArgumentException` if the mark colour is not a colour
        // string it accepts.
        if (!TextUtils.isEmpty(data.getLeftMarkText()))
            title = imageSpanString("mark " + title,
                    TextDrawable.builder().build(data.getLeftMarkText(), Color.parseColor(data.getLeftMarkColor())));

        mTitleTv.setText(title);
        int titleTxtColorRes = R.color.item_title;
        // Posts already recorded in `TablePostLoaded` are drawn in the content colour, which marks
        // them as read. Subclasses returning false from `distinguishReadingStatus` keep every
        // title in the title colour.
        if (distinguishReadingStatus()
                && TablePostLoaded.getInstance(mActivity).contains(getData().getId()))
            titleTxtColorRes = R.color.item_content;
        mTitleTv.setTextColor(mActivity.getThemeColor(titleTxtColorRes));

        mAuthorTv.setText(data.getAuthor());
        mTimeTv.setText(getTimeString(data.getDate()));



        // Only `onLoadComplete` puts an icon on the time view, so a post without one gets the
        // transparent drawable. Without it, a holder bound again would keep an icon from an
        // earlier post.
        if(StringUtils.isEmpty(getData().getIdentifyIcon())) {
            mTimeTv.setCompoundDrawables(null, null, transparent, null);
        }
        mZanTv.setText(data.getViewCount());
    }

    protected String getTimeString(String timeStr) {
        // Formats the date into the `reply_to` string; subclasses override this to show the date
        // as given.
        return getActivity().getString(R.string.reply_to, timeStr);
    }

    public void setTimeTvText(String time) {

        if(mTimeTv!=null) {
            mTimeTv.setText(time);
        }

    }

    /**
     * Assumes the text starts with four placeholder characters. The span over indexes 0 to 4
     * replaces them with the drawable, sized to a square of `forum_icon_height` pixels.
     */
    private SpannableString imageSpanString(CharSequence originalString, Drawable drawable) {
        SpannableString spannableString = new SpannableString(originalString);

        int height = mActivity.getDimensionPixel(R.dimen.forum_icon_height);
        drawable.setBounds(0, 0, height, height);
        AlignmentImageSpan span = new AlignmentImageSpan(drawable);
        spannableString.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    private void initViews() {
        // The holder owns the inflated root and returns it from `getRootView`; all child views are
        // looked up from it once here.
        mRootView = mActivity.inflate(R.layout.item_post, mParent, false);
        mTvIcon = (ImageFrame)getRootView().findViewById(R.id.iv_post_icon);
        mTitleTv = (TextView) getRootView().findViewById(R.id.post_title);
        mAuthorTv = (TextView) getRootView().findViewById(R.id.post_author);
        mTimeTv = (TextView) getRootView().findViewById(R.id.post_time);
        mZanTv = (TextView) getRootView().findViewById(R.id.post_num);

    }

    protected boolean distinguishReadingStatus() {
        return true;
    }


    public boolean shouldLoadImages() {
        return true;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public void setData(CommonInfo data) {
        super.setData(data);
        resetEachWidget();
    }



    @Override
    public Drawable getCachedImage(Object key) {
        // Only the current key is served from `ImageMemCache`, and `mLoadFromMem` records that.
        // Any other key, or a cache miss, yields null.
        if (key != null && key.equals(mIconKey)) {
            mLoadFromMem = true;
            return ImageMemCache.getIcon(key);
        }
        return null;
    }


    @Override
    public Drawable loadInBackground(Object key) {
        /**
         * 在这里判断图片查找的步骤，本地->网络
         * 但是无法判断上次查找没找到的情况。
         */
        mLoadFromMem = false;
        // The decimal hash code of the key names the local copy, while the key itself, cast to
        // String, is the URL passed to `downloadImage`. Inside this branch the key equals
        // `mIconKey`, so both calls receive `ICON_ITEM_IMAGELOAD`. Keys other than `mIconKey`
        // return null without any lookup.
        String iconURL = String.valueOf(key.hashCode());
        if(key.equals(mIconKey)) {
            Drawable bitmap = AsyncImageLoader.loadLocalImage(getActivity(), iconURL, false, key.equals(mIconKey) ?  AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
            if (bitmap != null) {
                return bitmap;
            } else {
                return AsyncImageLoader.downloadImage(getActivity(),iconURL, (String)key, false, key.equals(mIconKey) ?  AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);

            }
        }

        return null;
    }


    @Override
    public boolean onLoadStart(Object key) {
        // Only the current key may start loading, and only if `shouldLoadImages` allows it, which
        // lets subclasses switch loading off.
        if(key.equals(mIconKey)) {
            return shouldLoadImages();
        }
        return false;
    }
    @Override
    public void loadImages() {
        // An empty identify icon returns without touching the loader. Cancelling before loading
        // drops any pending request for the same key and holder, so only one is outstanding.
        mIconKey = getData().getIdentifyIcon();

        if (StringUtils.isEmpty(mIconKey.toString())) {
            return;
        }
        mLoader.cancel(mIconKey, this);
        mLoadFromMem = false;
        mLoader.load(mIconKey, this);
    }


    @Override
    public void cancelLoadImages() {
        // Cancels the request for the key set by the last `loadImages` call.
        mLoader.cancel(mIconKey, this);
    }
}
