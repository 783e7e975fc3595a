/*
 * Shows a one-line title above three equal square pictures, as a row built on the forum scan
 * banner holder base. creatCenterView creates three IconView and GifImageView pairs and the
 * per-index key arrays. loadImages walks the banner's pictures, records each index's 3G, wifi and
 * gif addresses, and requests them from mLoader. The loader callbacks recover the index by
 * searching those arrays for the key, cache results in ImageMemCache, and pass them to setGifIcon
 * for the matching view pair. Whether pictures load follows the show-icon setting and the adapter.
 * A click launches the banner's launch info or opens app details.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.BannerImageInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.ForumScanInnerThreePicBannerInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerScanInnerThreePicHolder extends
        ForumScanInnerBannerHolder<ForumScanInnerThreePicBannerInfo> {

    /**
     * For each picture index, these hold the 3G, wifi and gif addresses last requested. loadImages
     * fills them at keys 0 to n-1, and indexOfValue searches them to map a loader key back to its
     * slot.
     */
    private SparseArray<String> picKey;
    private SparseArray<String> picKeyWifi;
    private SparseArray<String> picKeyGif;
    /**
     * True for an index when getCachedImage found its still image in memory, so onLoadComplete
     * shows it without a fade and skips analysis. It is cleared once used.
     */
    private SparseBooleanArray mPicFromMem;
    /**
     * True for an index when its gif was already cached at load time, so completing that gif does
     * not report display analysis.
     */
    private SparseBooleanArray mGifFromMem;

    /**
     * View pairs by slot: entry i shows picture i.
     */
    private List<IconView> icons;
    private List<GifImageView> gifs;

    private TextView mTitle;


    public BannerScanInnerThreePicHolder(MarketBaseActivity c,
                                         ForumScanInnerThreePicBannerInfo data, ImageListAdapter adapter,
                                         boolean already, boolean end) {
        super(c, data, adapter, already, end);
    }

    protected View creatCenterView() {

        // Lists and arrays are created here, so loadImages and the loader callbacks depend on
        // creatCenterView having run first.
        icons = new ArrayList<IconView>();
        gifs = new ArrayList<GifImageView>();
        picKey = new SparseArray<String>();
        picKeyWifi = new SparseArray<String>();
        picKeyGif = new SparseArray<String>();
        mPicFromMem = new SparseBooleanArray();
        mGifFromMem = new SparseBooleanArray();

        LinearLayout topicContent = new LinearLayout(mActivity);
        topicContent.setOrientation(LinearLayout.VERTICAL);

        // 标题
        RelativeLayout trLayout = new RelativeLayout(getActivity());
        int height =getActivity().getDimensionPixel(
                R.dimen.banner_single_title_height);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.bottomMargin = mActivity
                .getThemeDimensionPixel(R.dimen.banner_scan_three_pic_title_bottom_margin);
        topicContent.addView(trLayout, param);
        mTitle = new TextView(getActivity());
        mTitle.setId(R.id.banner_single_title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimensionPixel(R.dimen.general_rule_f_6));
        mTitle.setTextColor(getActivity().getThemeColor(
                R.color.general_rule_c_5));
        // Single line, bottom aligned, and truncated at the end.
        mTitle.setSingleLine();
        mTitle.setGravity(Gravity.BOTTOM);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams topRelativeLayoutParam11 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        topRelativeLayoutParam11.addRule(RelativeLayout.CENTER_VERTICAL);
        trLayout.addView(mTitle, topRelativeLayoutParam11);

        // 图片部分
        RelativeLayout picContent = new RelativeLayout(getActivity());
        topicContent.addView(picContent,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Exactly three slots, each square with side getImageViewWidth. Slot 0 is aligned to the
        // left edge, slot 2 to the right edge, and slot 1 is centred, so the gaps come from the
        // leftover width.
        for (int i = 0; i < 3; i++) {
            RelativeLayout imageParent = new RelativeLayout(getActivity());
            IconView image = new IconView(getActivity());
            image.setStyle(16, false);
            image.setDefaultResource(R.drawable.ic_app_default);
            image.setBackgroundResource(R.drawable.bg_subject_thumbnail);
            icons.add(image);
            RelativeLayout.LayoutParams imagelayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            imageParent.addView(image, imagelayout);
            GifImageView gifImage = new GifImageView(getActivity());
            gifs.add(gifImage);
            imageParent.addView(gifImage, imagelayout);
            // The bounds overlay is added only for theme style 0. changeUITheme, in turn, acts
            // only for non-zero styles.
            if(getActivity().getThemeInfo() != null
                    && getActivity().getThemeInfo().getStyleType() == 0){
                imageParent.addView(getBounds(),
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT));
            }

            RelativeLayout.LayoutParams imageParamLp = new RelativeLayout.LayoutParams(getImageViewWidth(), getImageViewHeight());
            switch (i){
                case 0:
                    imageParamLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 1:
                    imageParamLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    break;
                case 2:
                    imageParamLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
            }
            picContent.addView(imageParent, imageParamLp);

        }

        return topicContent;
    }

    public int getImageViewHeight(){
        // Square slots: the height is the width.
        return getImageViewWidth();
    }

    /**
     * 获取图片与图片之间的距离
     */
    public int getImgsDistancePixel(){
        int pixel = getActivity().getThemeDimensionPixel(R.dimen.banner_topic_three_img_interval);
        return pixel;
    }
    /**
     * 获取imageview的宽度
     */
    public int getImageViewWidth(){
        // Splits the screen width, minus two gaps and two side paddings, into three and rounds to
        // the nearest pixel. For example, a 1080 px screen with a 20 px gap and 30 px padding
        // gives (1080 - 40 - 60) / 3 = 326.67, plus 0.5 is 327.17, stored as 327.
        int  imageViewWidth = (int)((getActivity().getScreenWidth() - getImgsDistancePixel() * 2
                - getActivity().getThemeDimensionPixel(R.dimen.forum_scanner_inner_banner_padding)* 2) / 3f+0.5f);

        return imageViewWidth;
    }

    /**
     * 点中间的图片进入详情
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

        PathAnalysis.append(25165887L);
        getData().adsInfoCopy(getData().getLaunchInfoStr());
        LaunchManager launchManager = LaunchManager.getInstance();
        launchManager.launch(getData().getLaunchInfoStr(),getPosition(), getActivity(),1,getData().getId());

    }

    /**
     * 点头部图标的时候进入应用详情
     */
    @Override
    protected void doOnClikTopView() {
        // Starts AppDetailsActivity with the app info as the EXTRA_DATA extra, only when both the
        // data and its app info exist.
        if (this.getData() != null && this.getData().getAppInfo() != null) {
        	Intent intent = new Intent(this.getActivity(), AppDetailsActivity.class);
			intent.putExtra("EXTRA_DATA", getData()
					.getAppInfo());
			getActivity().startActivity(intent);
        }

    }

    @Override
    protected String getTopExtraInfo() {
        // Requires the data to have app info; no check is made here.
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
                return 25165891L;
            case 5:
                return 25165892L;
            case 8:
                return 25165893L;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void setupHolder() {
        super.setupHolder();
        this.mTitle.setText(this.getData().getTitle());

        // The theme is applied after the base setup so the themed title colour replaces the
        // default.
        changeUITheme(this.getActivity().getThemeInfo());
    }

    @Override
    public void changeUITheme(DetailThemeInfo theme) {
        // Only non-zero styles reach the base and recolour the title. A null theme or style 0
        // keeps the look built in creatCenterView.
        if(theme != null
                && theme.getStyleType() != 0){
            super.changeUITheme(theme);
            this.mTitle.setTextColor(theme.getTitleColor());

        }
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

    public boolean shouldLoadImages() {
        return shouldRefreshImages();
    }

    /**
     * Images load only when the show-icon setting is on and, if there is an adapter, its
     * shouldRefreshImage also allows them.
     */
    public boolean shouldRefreshImages() {
        if (getAdapter() != null) {
            return shouldDisplayImages() && getAdapter().shouldRefreshImage();
        } else {
            return shouldDisplayImages();
        }
    }

    public boolean shouldDisplayImages() {
        return SettingsManager.getInstance(getActivity()).isShowIcon();
    }

    public void refreshGifState() {
        super.refreshGifState();
        // Applies the adapter's gif state to all three gif views after the base refresh.
        for(GifImageView gifImage : gifs){
            refreshGifState(getAdapter(),gifImage);
        }
    }

    @Override
    public void loadImages() {
        super.loadImages();
        List<BannerImageInfo> list = getData().getPics();
        String imageUrl;
        String imageWifiUrl;
        String gifUrl;

        // Without pictures the method returns right after the base load.
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            BannerImageInfo info = list.get(i);
            // Any requests recorded earlier for this index are cancelled before its keys are
            // overwritten below.
            if (i < picKey.size()) {
                mLoader.cancel(picKey.get(i), this);
            }
            if (i < picKeyWifi.size()) {
                mLoader.cancel(picKeyWifi.get(i), this);
            }
            if (i < picKeyGif.size()) {
                mLoader.cancel(picKeyGif.get(i), this);
            }
            imageUrl = info.getImage3GURL();
            imageWifiUrl = info.getImageWifiUrl();
            gifUrl = info.getIconGifUrl();

            if (ImageUtils.isGifFile(gifUrl)) {
                mLoader.cancel(gifUrl, this);
            }
            // Resets the slot's view pair with a null image and no fade before the new results
            // arrive.
            setGifIcon(icons.get(i), gifs.get(i), null, false, gifUrl,
                    getAdapter(), shouldDisplayImages());
            // Reset here so that only a memory hit found during this load skips the fade.
            mPicFromMem.put(i, false);
            picKey.put(i, imageUrl);
            picKeyWifi.put(i, imageWifiUrl);
            picKeyGif.put(i, gifUrl);

            // When the gif is already cached the still request is skipped. Otherwise the 3G and
            // wifi addresses are requested together.
            if (ImageUtils.isGifFile(gifUrl)
                    && ImageMemCache.getGifIcon(gifUrl) != null) {
            } else {
                mLoader.load(imageUrl, imageWifiUrl, this);
            }
            if (ImageUtils.isGifFile(gifUrl)) {
                mGifFromMem.put(i, ImageMemCache.getGifIcon(gifUrl) != null);
            } else {
                mGifFromMem.put(i, false);
            }
            // The gif address is requested for every picture, and onLoadStart accepts it because
            // it is stored in picKeyGif.
            mLoader.load(gifUrl, this);
        }
    }

    /**
     * Linear search for the first index whose value equals key, returning -1 for an empty key, a
     * null or empty array, or no match. It reads with get(i), which relies on the keys being 0 to
     * size-1 as loadImages stores them; for example, with {0:"a", 1:"b"} the key "b" gives 1. If
     * two slots share an address, the lower index wins.
     */
    private int indexOfValue(String key, SparseArray<String> array) {
        if (StringUtils.isEmpty(key) || array == null || array.size() == 0) {
            return -1;
        }
        for (int i = 0; i < array.size(); i++) {
            String value = array.get(i);
            if (value == null) {
                continue;
            }
            if (key.equals(value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void cancelLoadImages() {
        super.cancelLoadImages();
        List<BannerImageInfo> list = getData().getPics();
        String gifUrl;

        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            BannerImageInfo info = list.get(i);
            if (i < picKey.size()) {
                mLoader.cancel(picKey.get(i), this);
            }
            if (i < picKeyWifi.size()) {
                mLoader.cancel(picKeyWifi.get(i), this);
            }
            if (i < picKeyGif.size()) {
                mLoader.cancel(picKeyGif.get(i), this);
            }
            gifUrl = info.getIconGifUrl();
            if (ImageUtils.isGifFile(gifUrl)) {
                mLoader.cancel(gifUrl, this);
            }
        }
    }

    @Override
    public Drawable getCachedImage(Object key) {
        // The key is matched against the 3G addresses first and then the wifi addresses. Gif keys
        // fall through to the base.
        int index = indexOfValue(key.toString(), picKey);
        int showIndex = indexOfValue(key.toString(), picKeyWifi);
        if (index >= 0) {
            // When the setting hides icons, null is returned and nothing is drawn from the cache.
            if (!shouldDisplayImages()) {
                return null;
            }
            // A hit marks the slot as loaded from memory so that its completion skips the fade-in
            // and display analysis.
            Drawable img = ImageMemCache.getIcon(key);
            if (img != null) {
                if (mPicFromMem.get(index) == false) {
                    mPicFromMem.put(index, true);
                }
            }

            return img;
        } else if(showIndex >= 0){
            if (!shouldDisplayImages()) {
                return null;
            }
            Drawable img = ImageMemCache.getIcon(key);
            if (img != null) {
                if (mPicFromMem.get(showIndex) == false) {
                    mPicFromMem.put(showIndex, true);
                }
            }

            return img;
        }
        return super.getCachedImage(key);
    }

    @Override
    public boolean onLoadStart(Object key) {
        int index = indexOfValue(key.toString(), picKey);
        int showIndex = indexOfValue(key.toString(), picKeyWifi);
        int gifIndex = indexOfValue(key.toString(), picKeyGif);
        // Any key from the three arrays loads only when shouldLoadImages allows it; other keys are
        // decided by the base.
        if (index >= 0||showIndex >= 0||gifIndex >= 0) {
            return shouldLoadImages();
        }
        return super.onLoadStart(key);
    }

    @Override
    public void onLoadComplete(Object key, Drawable img) {
        super.onLoadComplete(key, img);
        int index = indexOfValue(key.toString(), picKey);
        int showIndex = indexOfValue(key.toString(), picKeyWifi);
        int gifIndex = indexOfValue(key.toString(), picKeyGif);
        // Results for 3G keys are cached and kept as icons. A memory hit is shown with the display
        // flag forced true, while a fresh one fades in according to the setting and reports
        // analysis if the row is visible.
        if (index >= 0) {
            ImageMemCache.putIcon(key, img);
            ImageMemCache.keepIcon(img);
            if (mPicFromMem.get(index)) {
                setGifIcon(icons.get(index), gifs.get(index), img, false,
                        picKeyGif.get(index), getAdapter(), true);
                mPicFromMem.put(index, false);
            } else {
                setGifIcon(icons.get(index), gifs.get(index), img, true,
                        picKeyGif.get(index), getAdapter(), shouldDisplayImages());
                if (isDisplayed()) {
                    analysisDisplay();
                }
            }
        } else if(showIndex >= 0){
            // Results for wifi keys follow the same path, except that a memory hit also respects
            // the show-icon setting.
            ImageMemCache.putIcon(key, img);
            ImageMemCache.keepIcon(img);
            if (mPicFromMem.get(showIndex)) {
                setGifIcon(icons.get(showIndex), gifs.get(showIndex), img, false,
                        picKeyGif.get(showIndex), getAdapter(), shouldDisplayImages());
                mPicFromMem.put(showIndex, false);
            } else {
                setGifIcon(icons.get(showIndex), gifs.get(showIndex), img, true,
                        picKeyGif.get(showIndex), getAdapter(), shouldDisplayImages());
                if (isDisplayed()) {
                    analysisDisplay();
                }
            }
        } else {
            // Any other key is handled as a gif completion and shown only once its Movie is
            // cached. Display analysis is reported only for a gif that was not already cached when
            // loadImages ran.
            if (ImageMemCache.getGifIcon(picKeyGif.get(gifIndex)) != null) {
                setGifIcon(icons.get(gifIndex), gifs.get(gifIndex), img, false,
                        picKeyGif.get(gifIndex), getAdapter(), shouldDisplayImages());
                if (!mGifFromMem.get(gifIndex)) {
                    if (isDisplayed()) {
                        analysisDisplay();
                    }
                }
                mGifFromMem.put(gifIndex, false);
            }
        }
    }

    @Override
    protected String getCenterExtraInfo() {
        // The centre view supplies no extra info.
        return "";
    }
}
