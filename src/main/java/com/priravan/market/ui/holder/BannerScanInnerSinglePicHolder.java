/*
 * Shows one banner picture beside a title of up to three lines, as a row built on the forum scan
 * banner holder base. creatCenterView builds the views once, and setupHolder fills in the title
 * and applies the theme. loadImages cancels this holder's earlier requests, clears the picture,
 * and asks mLoader for the still image and, when the gif address names a gif, for the animated
 * icon. The loader calls back getCachedImage, onLoadStart, loadInBackground and onLoadComplete,
 * which cache results in ImageMemCache and pass them to setCenterImage. A click on the picture
 * launches the banner's launch info, and a click on the top area opens app details.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.ForumScanInnerSinglePicBannerInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.util.ImageUtils;

public class BannerScanInnerSinglePicHolder extends ForumScanInnerBannerHolder<ForumScanInnerSinglePicBannerInfo>{

    protected TextView mTitle;


    protected ImageFrame iconView;
    protected GifImageView gifIcon;


    /**
     * Key of the last still-image request. It is kept so that the next loadImages or
     * cancelLoadImages can cancel that request, and it is null before the first load.
     */
    private Object imgKey;
    /**
     * Copied into gifIcon.animated the next time a gif is shown, then cleared. loadImages sets it
     * true only when the gif was not already in memory.
     */
    private boolean isIconGifAnim = false;
    /**
     * Set by getCachedImage when the still image comes from memory, so that onLoadComplete shows
     * it without a fade and skips display analysis. It is reset by loadImages and after each still
     * completion.
     */
    private boolean mLoadFromMems;

    public BannerScanInnerSinglePicHolder(MarketBaseActivity c,
                                          ForumScanInnerSinglePicBannerInfo data,
                                          ImageListAdapter adapter,
                                          boolean already, boolean end) {
        super(c, data, adapter, already, false, end);
    }

    @Override
    protected View creatCenterView() {

        LinearLayout topicContent = new LinearLayout(mActivity);
        topicContent.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout imgLayout = new RelativeLayout(getActivity());
        iconView = new ImageFrame(getActivity());
        // The still frame, the gif view and the getBounds overlay are stacked in one
        // RelativeLayout. setCenterImage keeps only one of the first two visible, and the overlay,
        // added last, draws on top.
        imgLayout.addView(iconView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        gifIcon = new GifImageView(getActivity());
        imgLayout.addView(gifIcon);
        imgLayout.addView(getBounds(),
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        int itemImageViewWidth = getActivity()
                .getDimensionPixel(R.dimen.banner_single_style_item_image_width);
        // Height follows the width by a fixed factor and the int cast truncates it, so a width of
        // 200 px gives 111.76 and is stored as 111.
        int itemImageViewHeight = (int) (itemImageViewWidth * 0.5588235f);

        topicContent.addView(imgLayout, new LinearLayout.LayoutParams(itemImageViewWidth,
                itemImageViewHeight));

        // 标题
        RelativeLayout trLayout = new RelativeLayout(getActivity());
        // The title column is given the picture's height so both sit in one row, and leftMargin
        // sets the gap after the picture.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemImageViewHeight);
        param.leftMargin = getActivity().getThemeDimensionPixel(R.dimen.banner_single_opt_padding);


        topicContent.addView(trLayout, param);
        mTitle = new TextView(getActivity());
        mTitle.setId(R.id.banner_single_title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                R.dimen.list_item_title_text_size));
        mTitle.setTextColor(getActivity().getThemeColor(
                R.color.general_rule_c_5));
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Three lines at most; a longer title ends with an ellipsis.
        mTitle.setLines(3);
        RelativeLayout.LayoutParams titlelayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        trLayout.addView(mTitle, titlelayout);
        return topicContent;
    }

    @Override
    protected String getTopExtraInfo() {
        // Requires the data to have app info. Unlike doOnClikTopView, this method does not check
        // for it.
        return this.getData().getAppInfo().getExtraInfo();
    }

    @Override
    protected String getCommentExtraInfo() {
        return this.getData().getLaunchInfoStr().getExtraInfo();
    }


    @Override
    public long getDownloadOpNode(int type) {
        // Maps download types 0, 5 and 8 to fixed node ids; any other type gives 0.
        switch (type) {
            case 0:
                return 25165888L;
            case 5:
                return 25165889L;
            case 8:
                return 25165890L;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void setupHolder() {
        super.setupHolder();
        this.mTitle.setText(this.getData().getTitle());

        // The theme is applied after the base setup, so a themed title colour replaces the one set
        // in creatCenterView.
        changeUITheme(this.getActivity().getThemeInfo());
    }

    @Override
    public void changeUITheme(DetailThemeInfo theme) {

        // A null theme or style type 0 leaves the look from creatCenterView unchanged, including
        // the base. Other styles recolour the title and hide the bounds overlay.
        if(theme != null && theme.getStyleType() != 0){
            super.changeUITheme(theme);
            this.mTitle.setTextColor(theme.getTitleColor());
            setBoundGone();
        }
    }

    public void refreshGifState() {
        super.refreshGifState();
        // After the base refresh, applies the adapter's gif state to this row's own gif view.
        refreshGifState(getAdapter(),gifIcon);
    }

    public void refreshItemState(long aid) {

        // Refreshes only when the id matches this banner's app, and requires app info to be
        // non-null.
        if (aid == getData().getAppInfo().getAid()) {
            super.refreshState();
        }
    }

    /**
     * 刷新比对条件修改为packageName
     */
    public void refreshItemState(String packageName) {

        // A null or empty name is ignored instead of being compared.
        if (StringUtils.isEmpty(packageName)) {
            return;
        }
        if (packageName.equals(getData().getAppInfo().getPackageName())) {
            super.refreshState();
        }
    }


    /**
     * 设置图片<BR>
     *
     * @param image
     * @param animate 是否需要有一个淡入的过程
     */
    public void setCenterImage(Drawable image, boolean animate) {
        if (iconView != null) {
            Movie iconGifMovie = null;
            // A cached Movie for a gif address takes priority over the given drawable. Otherwise
            // the still frame shows image, which may be null to clear it.
            if(getData().getIconGifUrl()!=null){
                iconGifMovie = ImageMemCache.getGifIcon(getData().getIconGifUrl());
            }
            if (ImageUtils.isGifFile(getData().getIconGifUrl()) && iconGifMovie != null) {
                gifIcon.animated = isIconGifAnim;
                gifIcon.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                gifIcon.setMovie(iconGifMovie);
                // Used once: later redisplays show the gif with animated false until loadImages
                // sets the flag again.
                isIconGifAnim = false;
                if (getAdapter() != null) { // 返回列表界面时如果状态为停止，则暂停gif播放
                    gifIcon.setPaused(getAdapter().getGifState());
                }
            } else {
                iconView.setVisibility(View.VISIBLE);
                gifIcon.setVisibility(View.GONE);
                iconView.setForegroundDrawable(image,animate);
            }

        }
    }

    /**
     * 点中间的图片时打开对应内容
     */
    @Override
    protected void doOnClikCenterView() {
        // Ignores a second click within 500 ms, as well as banners without launch info.
        if (getData() == null || CommonUtils.isDoubleClick(500)) {
            return;
        }
        if (getData().getLaunchInfoStr() == null) {
            return;
        }
        // 论坛发现论坛统计
        PathAnalysis.append(25165886L);
        // 广告统计
        getData().adsInfoCopy(getData().getLaunchInfoStr());
        LaunchManager launchManager = LaunchManager.getInstance();

        launchManager.launch(getData().getLaunchInfoStr(), getPosition(), getActivity(), 1,
                getData().getId());

    }

    /**
     * 点头部图标的时候进入应用详情
     */
    @Override
    protected void doOnClikTopView() {
        // Starts AppDetailsActivity with the app info as the EXTRA_DATA extra, and only when both
        // the data and its app info exist.
        if (this.getData() != null && this.getData().getAppInfo() != null) {
        	Intent intent = new Intent(this.getActivity(), AppDetailsActivity.class);
			intent.putExtra("EXTRA_DATA", getData()
					.getAppInfo());
			getActivity().startActivity(intent);
        }

    }

    @Override
    public void loadImages() {
        super.loadImages();
        // The previous still request is cancelled under its old key before imgKey is replaced
        // below. The shown picture is then cleared with a null image.
        mLoader.cancel(imgKey,getData().getImageWifiUrl(), this);
        if(ImageUtils.isGifFile(getData().getIconGifUrl())){
            mLoader.cancel(getData().getIconGifUrl(), this);
        }
        setCenterImage(null, false);

        // Reset before the new requests so that a memory flag left over from an earlier item
        // cannot suppress the fade-in.
        mLoadFromMems = false;

        imgKey = getData().getImageWifiUrl();
        // True only when the gif is not yet cached, so a gif fetched now is shown with animated
        // set.
        isIconGifAnim = ImageMemCache.getGifIcon(getData().getIconGifUrl()) == null ? true : false;
        // When the gif is already cached the still image is not requested; otherwise it is
        // requested under imgKey. The gif request itself follows whenever the address names a gif.
        if (ImageUtils.isGifFile(getData().getIconGifUrl())
                && ImageMemCache.getGifIcon(getData().getIconGifUrl()) != null) {
        } else {
            mLoader.load(imgKey,getData().getImageWifiUrl(), this);
        }
        if (ImageUtils.isGifFile(getData().getIconGifUrl())) {
            mLoader.load(getData().getIconGifUrl(), this);
        }
    }

    @Override
    public void cancelLoadImages() {
        super.cancelLoadImages();
        mLoader.cancel(imgKey, getData().getImageWifiUrl(),this);
        if(ImageUtils.isGifFile(getData().getIconGifUrl())){
            mLoader.cancel(getData().getIconGifUrl(), this);
        }
    }

    @Override
    public Drawable getCachedImage(Object key) {
        // All three addresses are answered with the still image cached under the wifi address. A
        // hit sets mLoadFromMems so that the completion shows the image without a fade.
        if (key.equals(getData().getImage3GURL())||key.equals(getData().getImageWifiUrl())||key.equals(getData().getIconGifUrl())) {
            Drawable img = ImageMemCache.getImage(getData().getImageWifiUrl());
            if (img != null) {
            	if (!mLoadFromMems) {
                    mLoadFromMems = true;
                }
            }
            return img;
        }
        return super.getCachedImage(key);
    }

    @Override
    public Drawable loadInBackground(Object key) {
        if (key.equals(getData().getIconGifUrl())) {
            return getGifIcon(getData().getIconGifUrl(), AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        } else if (key.equals(getData().getImage3GURL())||key.equals(getData().getImageWifiUrl())) {
            // This local imgKey shadows the field and leaves it unchanged. It is the address's
            // hash code as text, used as the local file key: the local copy is tried first and
            // downloaded only when missing.
            String imgKey = String.valueOf(key.hashCode());
            Drawable drawable = null;
            drawable = AsyncImageLoader.loadLocalImage(getActivity(), imgKey,
													   false, AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
            if (drawable != null) {
                return drawable;
            }
            return AsyncImageLoader.downloadImage(getActivity(), imgKey, (String) key,
								 false, AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        }
        return super.loadInBackground(key);
    }

    @Override
    public boolean onLoadStart(Object key) {
        // This holder's three addresses are always allowed to load; any other key is decided by
        // the base.
        if (key.equals(getData().getImage3GURL())||key.equals(getData().getImageWifiUrl())||key.equals(getData().getIconGifUrl())) {
            return true;
        }
        return super.onLoadStart(key);
    }

    @Override
    public void onLoadComplete(Object key, Drawable img) {
        super.onLoadComplete(key,img);
        // Still results are cached and kept under their own key. A memory hit is shown without a
        // fade, while a fresh load fades in and reports display analysis if the row is visible.
        if (key.equals(getData().getImage3GURL())||key.equals(getData().getImageWifiUrl())) {
            ImageMemCache.putImage(key, img);
            ImageMemCache.keepImage(img);
            if (mLoadFromMems) {
                setCenterImage(img, false);
                mLoadFromMems = false;
            } else {
                setCenterImage(img, true);
               if (isDisplayed()) {
                    analysisDisplay();
                }
            }
            // Cleared so that a gif shown after the still image is displayed with animated false.
            isIconGifAnim = false;
		} else if (key.equals(getData().getIconGifUrl())) {
            // The gif is shown only once its Movie is cached. setCenterImage then uses that Movie
            // rather than img.
            if (ImageMemCache.getGifIcon(getData().getIconGifUrl()) != null) {
                setCenterImage(img, false);
            }

        }
    }

    @Override
    protected String getCenterExtraInfo() {
        // The centre view supplies no extra info.
        return "";
    }

}
