/*
 * Shows a titled banner with three equal square image slots in a row, each slot stacking a static
 * icon view, a gif view and a bounds overlay. createTopView builds the slots and the per-slot key
 * maps; loadImages must run after it, since it reads those lists and maps. loadImages records, for
 * each picture position, its 3G, wifi and gif URLs as loader keys, and starts loads. The loader
 * calls back through onLoadStart, getCachedImage and onLoadComplete, which map a key back to its
 * slot with indexOfValue. The slot flags tell whether the picture or gif came from the memory
 * cache.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.BannerImageInfo;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerSingleWithAppStyle3Holder extends BannerSingleWithAppStyle1Holder{

    /**
     * Static icon views, one per slot, in left-to-right order; loadImages and onLoadComplete index
     * this list by picture position.
     */
    private List<IconView> icons;
    /**
     * Gif views, one per slot, at the same positions as icons.
     */
    private List<GifImageView> gifs;
    /**
     * Keys are slot positions from 0 upward, put in order by loadImages, so size() equals the
     * number of slots filled and get(i) works as a positional lookup in indexOfValue.
     */
    private SparseArray<String> picKey;
    private SparseArray<String> picKeyWifi;
    private SparseArray<String> picKeyGif;
    /**
     * True for a slot once getCachedImage has served its static picture from ImageMemCache;
     * onLoadComplete reads and clears it.
     */
    private SparseBooleanArray mPicFromMem;
    /**
     * True for a slot when its gif was already in ImageMemCache at load time, which keeps
     * onLoadComplete from calling analysisDisplay for that gif.
     */
    private SparseBooleanArray mGifFromMem;

    public BannerSingleWithAppStyle3Holder(MarketBaseActivity activity,
            AbsListView lv, SingleColumnsBanner data, ViewGroup.LayoutParams layoutParams,
            boolean hasTitle, boolean hasDivider, ImageListAdapter adapter) {
        super(activity, lv, data, layoutParams, hasTitle, hasDivider, adapter);
    }

    public BannerSingleWithAppStyle3Holder(MarketBaseActivity activity,
            AbsListView lv, SingleColumnsBanner data, boolean hasTitle, boolean hasDivider, ImageListAdapter adapter) {
        super(activity, lv, data, hasTitle, hasDivider, adapter);
    }

    @Override
    protected LinearLayout createTopView() {
        // The per-slot collections are created here, so a fresh top view also drops the keys and
        // flags of earlier loads.
        icons = new ArrayList<IconView>();
        gifs = new ArrayList<GifImageView>();
        picKey = new SparseArray<String>();
        picKeyWifi = new SparseArray<String>();
        picKeyGif = new SparseArray<String>();
        mPicFromMem = new SparseBooleanArray();
        mGifFromMem = new SparseBooleanArray();
        LinearLayout llContainer = new LinearLayout(mActivity);
        llContainer.setOrientation(LinearLayout.VERTICAL);
        // Horizontal padding of the whole block; the title row below gets a fixed height and the
        // image row wraps its content.
        int p20 = this.getActivity().getDimensionPixel(R.dimen.banner_single_padding);
        llContainer.setPadding((int)p20, 0, (int)p20, 0);
        RelativeLayout rl = new RelativeLayout(getActivity());
        int h52 = this.getActivity().getDimensionPixel(R.dimen.banner_single_title_height);
        llContainer.addView(rl, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h52));
        //标题
        mTxtTitle = new TextView(getActivity());
        mTxtTitle.setId(R.id.banner_single_title);
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.general_rule_f_6));
        mTxtTitle.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        mTxtTitle.setSingleLine();
        mTxtTitle.setGravity(Gravity.BOTTOM);
        mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(mTxtTitle, lp);
        
        RelativeLayout rl1 = new RelativeLayout(getActivity());
        llContainer.addView(rl1, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The number of slots is fixed at three. loadImages indexes icons and gifs by picture
        // position and fills only as many pics as there are slots.
        for(int i = 0; i < 3; i++) {
            RelativeLayout rl2 = new RelativeLayout(getActivity());
            IconView icon = new IconView(getActivity());
            icon.setStyle(16, false);
            icon.setDefaultResource(R.drawable.ic_app_default);
            icon.setBackgroundResource(R.drawable.bg_subject_thumbnail);
            icons.add(icon);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            rl2.addView(icon, lp1);
            GifImageView icon2 = new GifImageView(getActivity());
            gifs.add(icon2);
            rl2.addView(icon2, lp1);
            // The bounds view is added last, so it is drawn above both the icon and the gif.
            rl2.addView(getBounds(), lp1);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(getImageViewWidth(),
                    getImageViewHeight());
            // The three fixed-size slots share one RelativeLayout, so left, center and right
            // alignment spread them evenly.
            switch(i) {
                case 0 :
                    lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 1 :
                    lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    break;
                case 2 :
                    lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                default:
                    break;
            }
            rl1.addView(rl2, lp2);
        }
        return llContainer;
    }
    
    public int getImageViewHeight() {
        // Slots are square: the height is the same computed width.
        return getImageViewWidth();
    }
    
    public int getImgsDistancePixel() {
        return getActivity().getThemeDimensionPixel(R.dimen.banner_topic_three_img_interval);
    }
    
    /**
     * Splits the screen width, minus two gaps and twice the inner padding, into three and rounds
     * to nearest. Example: a 1080 px screen, 20 px gap and 30 px padding give (1080 - 40 - 60) / 3
     * = 326.67, plus 0.5 truncates to 327.
     */
    public int getImageViewWidth() {
        return (int) ((getActivity().getScreenWidth()
                - (getImgsDistancePixel() << 1) - getActivity()
                    .getThemeDimensionPixel(R.dimen.forum_scanner_inner_banner_padding) * 2) / 3f + 0.5f);
    }

    @Override
    public void refreshGifState() {
        super.refreshGifState();
        // Each slot's gif view is refreshed in addition to whatever the parent refreshes.
        for (GifImageView ib : gifs) {
            refreshGifState(getAdapter(), ib);
        }
    }
    
    @Override
    public void loadImages() {
        super.loadImages();
        List<BannerImageInfo> bList = getData().getPics();
        if(bList == null || bList.size() == 0) {
            return;
        }
        // Stops at the smaller of the picture count and the slot count, so extra pictures are
        // ignored and spare slots keep their earlier content.
        for(int i = 0; i < bList.size() && i < icons.size(); i++) {
            BannerImageInfo ii = bList.get(i);
            // Cancels the loads still keyed for this slot from an earlier call before the keys are
            // replaced; the size checks hold because keys are contiguous positions.
            if(i < picKey.size()) {
                mLoader.cancel(picKey.get(i), this);
            }
            if(i < picKeyWifi.size()) {
                mLoader.cancel(picKeyWifi.get(i), this);
            }
            if(i < picKeyGif.size()) {
                mLoader.cancel(picKeyGif.get(i), this);
            }
            String pic = ii.getImage3GURL();
            String wifiPic = ii.getImageWifiUrl();
            String gifPic = ii.getIconGifUrl();
            if (ImageUtils.isGifFile(gifPic)) {
                mLoader.cancel(gifPic, this);
            }
            // Resets the slot with no drawable before the new loads report back.
            setGifIcon(icons.get(i), gifs.get(i), null, false, gifPic, getAdapter(), shouldDisplayImages());
            mPicFromMem.put(i, false);
            picKey.put(i, pic);
            picKeyWifi.put(i, wifiPic);
            picKeyGif.put(i, gifPic);
            // The static picture is only needed while no cached gif is available
            if (!ImageUtils.isGifFile(gifPic) || ImageMemCache.getGifIcon(gifPic) == null) {
                mLoader.load(pic, wifiPic, this);
            }
            if (ImageUtils.isGifFile(gifPic)) {
                mGifFromMem.put(i, ImageMemCache.getGifIcon(gifPic) == null ? false : true);
            } else {
                mGifFromMem.put(i, false);
            }
            // The gif URL is always handed to the loader, even when it is not a gif file or is
            // already cached.
            mLoader.load(gifPic, this);
        }
    }

    /**
     * Returns the first slot position whose stored key equals key, or -1 for an empty key, a
     * missing or empty array, or no match. Null entries are skipped.
     */
    private int indexOfValue(String key, SparseArray<String> valueArray) {
        if (StringUtils.isEmpty(key) || valueArray == null
                || valueArray.size() == 0) {
            return -1;
        }
        for (int i = 0; i < valueArray.size(); i++) {
            String mKey = valueArray.get(i);
            if (mKey == null) {
                continue;
            }
            if (key.equals(mKey)) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public void onLoadComplete(Object key, Drawable icon) {
        // A key can match several maps; the 3G key is checked first, then wifi, then gif.
        super.onLoadComplete(key, icon);
        int o1 = indexOfValue(key.toString(), picKey);
        int o2 = indexOfValue(key.toString(), picKeyWifi);
        int o3 = indexOfValue(key.toString(), picKeyGif);
        if (o1 >= 0) {
            ImageMemCache.putIcon(key, icon);
            ImageMemCache.keepIcon(icon);
            // Served from memory by getCachedImage: the icon is set with false and the flag
            // cleared. A fresh download is set with true and counted by analysisDisplay if the
            // holder is shown.
            if (mPicFromMem.get(o1)) {//直接更新
                setGifIcon(icons.get(o1), gifs.get(o1), icon, false, picKeyGif.get(o1), getAdapter(), shouldDisplayImages());
                mPicFromMem.put(o1, false);
            } else {
                setGifIcon(icons.get(o1), gifs.get(o1), icon, true, picKeyGif.get(o1), getAdapter(), shouldDisplayImages());
                if (isDisplayed()) {
                    analysisDisplay();
                }
            }
        } else if (o2 >= 0) {
            ImageMemCache.putIcon(key, icon);
            ImageMemCache.keepIcon(icon);
            if (mPicFromMem.get(o2)) {
                setGifIcon(icons.get(o2), gifs.get(o2), icon, false, picKeyGif.get(o2), getAdapter(), shouldDisplayImages());
                mPicFromMem.put(o2, false);
            } else {
                setGifIcon(icons.get(o2), gifs.get(o2), icon, true, picKeyGif.get(o2), getAdapter(), shouldDisplayImages());
                if(isDisplayed()) {
                    analysisDisplay();
                }
            }
        } else {
            // Only the cached gif decides whether the slot is updated; analysisDisplay runs only
            // for a gif that was not already in memory when loadImages ran.
            android.graphics.Movie drawable = ImageMemCache.getGifIcon(picKeyGif.get(o3));
            if (drawable != null) {
                setGifIcon(icons.get(o3), gifs.get(o3), icon, false, picKeyGif.get(o3), getAdapter(), shouldDisplayImages());
                if (!mGifFromMem.get(o3) && isDisplayed()) {
                    analysisDisplay();
                }
                mGifFromMem.put(o3, false);
            }
        }
    }
    
    @Override
    public boolean onLoadStart(Object key) {
        int o1 = indexOfValue(key.toString(), picKey);
        int o2 = indexOfValue(key.toString(), picKeyWifi);
        int o3 = indexOfValue(key.toString(), picKeyGif);
        // Keys of this holder's slots start loading only when shouldLoadImages allows it; other
        // keys go to the parent.
        if (o1 >= 0 || o2 >= 0 || o3 >= 0) {
            return shouldLoadImages();
        } else {
            return super.onLoadStart(key);
        }
    }

    @Override
    public Drawable getCachedImage(Object key) {
        // Gif keys are not matched here, so their cache lookup goes to the parent.
        int o1 = indexOfValue(key.toString(), picKey);
        int o2 = indexOfValue(key.toString(), picKeyWifi);
        Drawable drawable = null;
        if (o1 >= 0) {
            // While images are not to be displayed, no cached picture is offered, so nothing is
            // marked as coming from memory.
            if (!shouldDisplayImages()) {
                return null;
            }
            drawable = ImageMemCache.getIcon(key);
            // Marks the slot so that the following onLoadComplete takes the memory branch.
            if(drawable != null && !mPicFromMem.get(o1)) {
                mPicFromMem.put(o1, true);
            }
        } else if (o2 >= 0) {
            if(!shouldDisplayImages()) {
                return null;
            }
            drawable = ImageMemCache.getIcon(key);
            if(drawable != null && !mPicFromMem.get(o2)) {
                mPicFromMem.put(o2, true);
            }
        } else {
           drawable = super.getCachedImage(key);
        }
        return drawable;
    }
}
