/*
 * Binds one app list row that shows a title, size, synopsis, rating, an icon, a large image, a row
 * of small badge icons and one operation button. The button is either a text label or a progress
 * bar, stacked in one container. The constructor builds the views in initView and then runs init,
 * which refreshes the state once with force set. setData rebinds the row. State changes reach
 * onState, which picks label text or progress. loadImages requests the large image and one icon
 * per getOsaes entry through AsyncImageLoader. onLoadComplete routes each drawable by its key, and
 * once every badge icon has arrived, checkAllDownloaded fills the badge row and swaps the synopsis
 * views.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppOsaeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;

import java.util.List;

public class HitItemHolder extends AppInfoHolder {
    private MarketBaseActivity mActivity;

    private ImageListAdapter mAdapter;

    private AsyncImageLoader mLoader;

    /**
     * Key of the large image requested by the last loadImages, kept so that the next loadImages or
     * cancelLoadImages can cancel that request.
     */
    private Object mImageKey;

    /**
     * Icon key that was last faded in; setIcon compares it by reference with getIconKey to skip
     * repeat fades.
     */
    private Object mFadeIconKey;

    private IconView mIconView;

    private FrameLayout mIconLayout;

    private ImageView mDecorIcon;

    private TextView mTxtTitle, mTxtSynopsis4, mTxtSynopsis6;

    private RatingBar mRatingBar;

    private RichTxtView mTxtSize;

    private RelativeLayout mOperationLayout;
    private LinearLayout mSafeLayout;
    
    private View mRootView;
    private TextView mTxtOp;

    private MarketProgressBar mPrg;

    private FrameLayout mImageLayout;
    
    private ImageFrame mImageFrame;

    /**
     * True only while setData or init refresh the state, so that a progress update in state 1 is
     * drawn without animation.
     */
    private boolean mIsInitProgress;
    
    /**
     * State handled by the previous onState call, starting at -1; undefined states leave it
     * unchanged. When it was 8, the next progress update in state 1 is not animated.
     */
    private int lastState = -1;
    
    /**
     * True only during init's refresh, so onState writes a label even when showOperation is false.
     */
    private boolean force = false;
    
    /**
     * mKeys, mDrawables and mFlagDownloaded are parallel arrays with one slot per getOsaes entry,
     * indexed alike: request key, loaded drawable, and whether it arrived. A null list entry
     * leaves its key null and its flag false.
     */
    private String[] mKeys;
    
    private Drawable[] mDrawables;
    
    private boolean[] mFlagDownloaded;

    /**
     * Set through setOnOperationClickListener and called from onClick.
     */
    private BaseAppItemHolder.OnOperationClickListener mOnOperationClickListener;

    /**
     * Order matters: mActivity and mLoader must be set before initView uses them, and init needs
     * the operation views that initView creates.
     */
    public HitItemHolder(MarketBaseActivity activity,
            ImageListAdapter adapter, AppInfo data) {
        super(activity, adapter, data);
        mActivity = activity;
        mAdapter = adapter;
        mLoader = AsyncImageLoader.getInstance(activity);
        initView();
        init();
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * With animation, a fade runs once per icon key: a repeated call for the same key returns
     * without touching the view. Without animation the drawable is set directly.
     */
    @Override
    public void setIcon(Drawable drawable, boolean withAnimation) {
        if (mIconView != null) {
            boolean needAnimation = withAnimation;
            if (withAnimation) {
                // Only fade in when the icon key changed since the last fade.
                needAnimation = mFadeIconKey != getIconKey();
                if (!needAnimation) {
                    return;
                }
                mFadeIconKey = getIconKey();
            }
            mIconView.setForegroundDrawable(drawable, needAnimation);
        }
    }
    
    public void setDecorImage(Drawable drawable) {
        if (mDecorIcon != null) {
            mDecorIcon.setBackgroundDrawable(drawable);
        }
    }
    
    /**
     * The large image becomes the foreground of mImageFrame, which initView gives the bg_page
     * color as background.
     */
    public void setImageImage(Drawable drawable) {
        if (mImageFrame != null) {
            mImageFrame.setForeground(drawable);
        }
    }
    
    /**
     * An empty URL is mapped to null, so callers see a single value for no icon.
     */
    @Override
    public Object getOfficialKey() {
        String url = getData().getOfficialIconUrl();
        return "".equals(url) ? null : url;
    }

    /**
     * Only hit items have a large image key; other items and an empty URL give null.
     */
    public Object getImageKey() {
        String url=getData().isHitItem()?getData().getHitItemImageUrl():null;
        return "".equals(url) ? null : url;
    }
    
    @Override
    public void setOnOperationClickListener(BaseAppItemHolder.OnOperationClickListener listener) {
        mOnOperationClickListener = listener;
    }

    /**
     * The operation, content and rank views are built in initView from hit_item_layout, so these
     * factory methods return null.
     */
    @Override
    public View createOperationView() {
        return null;
    }

    public void setTitle(CharSequence title) {
        if (mTxtTitle != null) {
            mTxtTitle.setText(title);
        }
    }

    public void setTitleVisible(boolean visible) {
        if (mTxtTitle != null) {
            mTxtTitle.setVisibility(visible ? View.VISIBLE:View.GONE);
        }
    }
    
    /**
     * A size ending with RichTxtView.MODE_2_MARK is drawn in MODE_2 with the item_delta_text
     * color, and any other text in MODE_1 with item_content. Both branches trim the text and show
     * the view. size must not be null, since toString is called on it before any check.
     */
    public void setSize(CharSequence size) {
        if (mTxtSize != null) {
            if(size.toString().endsWith(RichTxtView.MODE_2_MARK)){                                
                mTxtSize.setRichTextColor(this.getActivity().getThemeColor(R.color.item_delta_text));
                mTxtSize.setMode(RichTxtView.MODE_2);
                mTxtSize.setRichText(size.toString().trim());
                mTxtSize.setVisibility(View.VISIBLE);
                mTxtSize.requestLayout();
            }else{
                
                mTxtSize.setRichTextColor(this.getActivity().getThemeColor(R.color.item_content));
                mTxtSize.setMode(RichTxtView.MODE_1);
                mTxtSize.setRichText(size.toString().trim());
                mTxtSize.setVisibility(View.VISIBLE);
                mTxtSize.requestLayout();
         }
           }
        }


    @Override
    public View createContentView() {
        return null;
    }

    @Override
    public View createRankView() {
        return null;
    }

    public void setSizeVisible(boolean visible) {
        if (mTxtSize != null) {
            mTxtSize.setVisibility(visible ? View.VISIBLE:View.GONE);
        }
    }

    /**
     * The same text goes into both synopsis views because only one is visible at a time: the 6
     * view while badge icons load, the 4 view once all of them have arrived.
     */
    public void setSynopsis(String synopsis) {
        if (mTxtSynopsis4 != null) {
            mTxtSynopsis4.setText(synopsis);
        }
        if (mTxtSynopsis6 != null) {
            mTxtSynopsis6.setText(synopsis);
        }
    }

    public void setRating(float rating) {
        if (mRatingBar != null) {
            mRatingBar.setRating(rating);
        }
    }
    
    public void setRatingVisible(boolean visible) {
        if (mRatingBar != null) {
            mRatingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Inflates hit_item_layout, looks up its text, rating and container views, then adds the views
     * built in code. The root view is cast to RelativeLayout when the icon decoration is added, so
     * the layout's root must be one.
     */
    public View initView() {
        mRootView = mActivity.inflate(R.layout.hit_item_layout);

        mTxtTitle=(TextView) mRootView.findViewById(R.id.txt_title);
        mTxtSize = (RichTxtView) mRootView.findViewById(R.id.txt_size);
        mTxtSynopsis4=(TextView) mRootView.findViewById(R.id.txt_synopsis4);
        mTxtSynopsis6=(TextView) mRootView.findViewById(R.id.txt_synopsis6);
        // End ellipsis is set only on API level 14 and later.
        if(Build.VERSION.SDK_INT >= 14) {
            mTxtSynopsis4.setEllipsize(TextUtils.TruncateAt.END);
            mTxtSynopsis6.setEllipsize(TextUtils.TruncateAt.END);
        }
        mRatingBar = (RatingBar) mRootView.findViewById(R.id.rat_rating);
        mSafeLayout = (LinearLayout) mRootView.findViewById(R.id.safe_layout);

        mIconLayout = (FrameLayout) mRootView.findViewById(R.id.hit_icon_layout);
        
        mIconView = new IconView(getThemeContext());
        mIconView.setDefaultResource(R.drawable.ic_app_default);
        // The icon and its decoration are both square, with list_icon_side as width and height.
        int iconSide = mActivity.getThemeDimensionPixel(R.dimen.list_icon_side);
        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(iconSide,
                iconSide);
        mIconLayout.addView(mIconView, iconLp);
        
        mImageLayout = (FrameLayout) mRootView.findViewById(R.id.hit_imag_layout);
        mImageFrame = new ImageFrame(getThemeContext());
        FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mImageLayout.addView(mImageFrame,imageLp);
        mImageFrame.setBackgroundColor(getThemeResources().getColor(R.color.bg_page));
        
        mOperationLayout = (RelativeLayout) mRootView.findViewById(R.id.hit_operation_layout);

        mTxtOp = new TextView(getThemeContext());
        mTxtOp.setGravity(Gravity.CENTER);
        mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));
        mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn));
        // The label and the progress bar copy the pressed and enabled state of mOperationLayout,
        // which owns the click listener.
        mTxtOp.setDuplicateParentStateEnabled(true);
        RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        mOperationLayout.addView(mTxtOp, txtLp);

        mPrg = new MarketProgressBar(getActivity());
        resetProgress();
        mPrg.setProgressTextSize(getActivity().getThemeDimensionPixel(
                R.dimen.half_row_list_progress_text_size));
        mPrg.setProgressTextColor(getActivity().getThemeColorStateList(
                R.color.featured_btn_txt));
        mPrg.setDuplicateParentStateEnabled(true);
        RelativeLayout.LayoutParams pLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        // The bar is added after the label and fills the same area, so it draws on top; visibility
        // switching decides which of the two shows.
        mOperationLayout.addView(mPrg, pLP);
        mOperationLayout.setOnClickListener(this);

        RelativeLayout.LayoutParams decorLp = new RelativeLayout.LayoutParams(iconSide,
                iconSide);
        
        ((RelativeLayout)mRootView).addView(getIconDecor(), decorLp);
        createImgIdentifies(mRootView);
        return mRootView;
    }

    public void resetProgress() {
        if (mPrg != null) {
            mPrg.setInitialProgress(0);
            mPrg.setProgress(0, false);
        }
    }

    /**
     * Rebinding zeroes the bar so the previous item's progress does not carry over, and the
     * refresh runs with mIsInitProgress set so a running download is drawn without animation.
     */
    public void setData(AppInfo data) {
        super.setData(data);
        
        mIsInitProgress = true;
        resetProgress();
        refreshState();
        mIsInitProgress = false;

    }
    
    public void setOperationEnabled(boolean enabled) {
        if (mOperationLayout != null) {
            mOperationLayout.setEnabled(enabled);
        }
    }
    
    /**
     * Both flags are cleared again after the first refresh, so later refreshes write a label only
     * when showOperation asks for it.
     */
    private void init() {
        mState = -1;
        mIsInitProgress = true;
        force = true;
        refreshState();
        force = false;
        mIsInitProgress = false;

    }

    /**
     * States 1 and 6 drive the progress bar, and the others set a label, each only if
     * showOperation or force is true. The label is re-enabled first, and only states 3 and 10
     * disable it again when they write their label. An undefined state resets mState to -1, logs
     * it and returns before lastState is updated.
     */
    protected void onState(int state, boolean showOperation,
            float percent) {
        if (mTxtOp != null) {
            mTxtOp.setEnabled(true);
        }
        switch (state) {
            case 0:
                if (showOperation || force) {
                    // For items whose app source is 2, the item's own download text is used
                    // instead of the generic download string.
                    if (getData().getAppFrom() == 2) {
                        setOperationText(getData().getDownloadTxt());
                    } else {
                        setOperationText(getThemeResources().getString(R.string.download));
                    }
                }
                break;
            /**
             * This state shows that app is in download progress.
             */
            case 1:
                setDowloadedInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid()));
                // percent 0.42 becomes 42. A value under 0.01 truncates to 0, and
                // setOperationProgress then leaves the bar as it is. Animation is off during a
                // rebind or right after the retry state, so the bar jumps to the value.
                setOperationProgress((int) (percent * 100), mIsInitProgress || lastState == 8 ? false : true);
                break;
            case 2:
                if (showOperation || force) {
                    setOperationText(getThemeResources().getString(R.string.install));
                }
                break;
            case 3:
                if (showOperation || force) {
                    setOperationText(getThemeResources().getString(R.string.installing));
                    mTxtOp.setEnabled(false);
                }
                break;
            case 4:
                if (showOperation || force) {
                    setOperationText(getThemeResources().getString(R.string.open));
                }
                break;
            case 5:
                if (showOperation || force) {
                    setOperationText(getThemeResources().getString(R.string.update));
                }
                break;
            case 6:
                setDowloadedInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid()));
                // Trace: setOperationProgress shows the bar and hides the label, then
                // setOperationText shows the resume label and hides the bar again. The bar keeps
                // the new value while hidden.
                setOperationProgress((int) (percent * 100), false);
                if (mPrg != null) {
                    setOperationText(getThemeResources().getString(R.string.resume));
                }
                break;
            case 7:
                if (showOperation || force) {
                    setOperationText(getThemeResources().getString(R.string.feature_waiting));
                }
                break;
            case 8:
                if (showOperation || force) {
                    // Zeroing the bar before showing retry makes a restarted download begin from
                    // an empty bar.
                    resetProgress();
                    setOperationText(getThemeResources().getString(R.string.retry));
                }
                break;
            case 9:
                if (showOperation || force) {
                    setOperationText(getThemeResources().getString(R.string.wait_to_check));
                }
                break;
            case 10:
                if (showOperation || force) {
                    setOperationText(getThemeResources().getString(R.string.checking));
                    mTxtOp.setEnabled(false);
                }
                break;
            default:
                mState = -1;
                LogUtils.e("Undefined state " + state);
                return;
        }
        
        lastState = state;
    }
    /**
     * Empty or null text keeps the previous label, but the progress bar is hidden in every case.
     * The text color is reapplied on every call.
     */
    @Override
    public void setOperationText(CharSequence text) {
        if (mTxtOp != null && !TextUtils.isEmpty(text)) {
            mTxtOp.setText(text);
            mTxtOp.setTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt));
            mTxtOp.setVisibility(View.VISIBLE);
        }

        setOperationProgressVisible(false);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's space in the layout.
     */
    public void setOperationProgressVisible(boolean visible) {
        if (mPrg != null) {
            mPrg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    public void setDowloadedInitialProgress(float progress) {
        if (mPrg != null) {
            if (progress >= 0) {
                mPrg.setInitialProgress(progress);
                mPrg.setVisibility(View.VISIBLE);
            } else {
                // A negative progress disables the initial part of the progress bar.
                mPrg.setInitialProgressEnabled(false);
            }
        }
    }
    /**
     * A progress of 0 or below leaves the bar untouched, but the label is hidden anyway.
     */
    public void setOperationProgress(int progress, boolean animation) {
        if (mPrg != null && progress > 0) {
            mPrg.setProgress(progress, animation);
            mPrg.setVisibility(View.VISIBLE);
        }

        setOperationTextVisible(false);
    }

    public void setOperationTextVisible(boolean visible) {
        if (mTxtOp != null) {
            mTxtOp.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /**
     * Theme drawables depend on the current theme, so both stacked views reload the button
     * background.
     */
    protected void onThemeChanged() {
        if (mTxtOp != null) {
            mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn));
        }
        if (mPrg != null) {
            mPrg.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn));
        }
    }    
    /**
     * Cancels the previous image and badge requests before their keys are replaced. It then hides
     * the badge row and the 4 synopsis and shows the 6 synopsis, before requesting the large image
     * and one icon per badge entry.
     */
    @Override
    public void loadImages() {
        mLoader.cancel(mImageKey, this);
        if (mKeys != null && mKeys.length > 0) {
            for (int i=0; i<mKeys.length; i++) {
                mLoader.cancel(mKeys[i], this);
            }
        }
        if (mSafeLayout != null) {
            mSafeLayout.setVisibility(View.INVISIBLE);
        }
        if (mTxtSynopsis4 != null) {
            mTxtSynopsis4.setVisibility(View.INVISIBLE);
        }
        if (mTxtSynopsis6 != null) {
            mTxtSynopsis6.setVisibility(View.VISIBLE);
        }
        mImageKey = getImageKey();
        mLoader.load(mImageKey, this);
        List<AppOsaeInfo> osaeInfoList = ((AppInfo)getData()).getOsaes();
        if (osaeInfoList != null) {
            int len = osaeInfoList.size();
            // Fresh arrays drop the previous item's flags. With an empty list no key can match in
            // onLoadComplete, so checkAllDownloaded is never reached and the badge row stays
            // hidden.
            this.mKeys = new String[len];
            mDrawables = new Drawable[len];
            mFlagDownloaded = new boolean[len];
            for (int i=0; i<len; i++) {
                AppOsaeInfo osaeInfo = osaeInfoList.get(i);
                if (osaeInfo != null) {
                    String temp = osaeInfo.getIconUrl();
                    this.mKeys[i] = temp;
                    mLoader.load(temp, this);
                }
            }
        }
        super.loadImages();
    }
    
    @Override
    public void cancelLoadImages() {
        mLoader.cancel(mImageKey, this);
        if (mKeys != null && mKeys.length > 0) {
            for (int i=0; i<mKeys.length; i++) {
                mLoader.cancel(mKeys[i], this);
            }
            // Dropping mKeys means late completions for the cancelled badge icons no longer match
            // any slot in onLoadComplete.
            mKeys = null;
        }
        super.cancelLoadImages();
    }
    
    @Override
    public Drawable getCachedImage(Object key) {
        return super.getCachedImage(key);
    }
    
    /**
     * Returns shouldLoadImages, which is true only when the icon display setting is on and the
     * adapter, if any, allows a refresh.
     */
    @Override
    public boolean onLoadStart(Object key) {
        return shouldLoadImages();
    }
    
    /**
     * key is dereferenced first, so it must not be null. It is matched against the large image key
     * recomputed from the data, then against the badge keys. A match stores the drawable in
     * ImageMemCache before it is shown or recorded.
     */
    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        super.onLoadComplete(key, drawable);
        
        if (key.equals(this.getImageKey())) {
            ImageMemCache.putIcon(key, drawable);
            ImageMemCache.keepIcon(drawable);
            setImageImage(drawable);
        }else if(null!=key && null!=mKeys){
            // break fills only the first slot whose key matches, so if two badges share a URL, the
            // later slot is never flagged by this loop.
            for (int i=0, len=mKeys.length; i<len; i++) {
                if (key.equals(mKeys[i])) {
                    ImageMemCache.putIcon(key, drawable);
                    ImageMemCache.keepIcon(drawable);
                    mDrawables[i] = drawable;
                    mFlagDownloaded[i] = true;
                    checkAllDownloaded();
                    break;
                }
            }
        }
    }
    
    /**
     * Returns until every flag is true. It then shows the 4 synopsis, hides the 6 one and rebuilds
     * the badge row from scratch, skipping slots whose drawable is null.
     */
    private void checkAllDownloaded() {
        for (int i=0; i<mFlagDownloaded.length; i++) {
            if (!mFlagDownloaded[i]) {
                return;
            }
        }
        if (mSafeLayout == null) {
            return;
        }
        if (mTxtSynopsis4 != null) {
            mTxtSynopsis4.setVisibility(View.VISIBLE);
        }
        if (mTxtSynopsis6 != null) {
            mTxtSynopsis6.setVisibility(View.INVISIBLE);
        }
        mSafeLayout.setVisibility(View.VISIBLE);
        mSafeLayout.removeAllViews();
        int iconHeight = getActivity().getThemeDimensionPixel(R.dimen.detail_osae_icon_height);
        for (int i=0; i<mDrawables.length; i++) {
            Drawable drawable = mDrawables[i];
            int iw, ih;
            int lw;
            if (drawable != null) {
                ImageView iconView = new ImageView(getActivity());
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ih = drawable.getIntrinsicHeight();
                iw = drawable.getIntrinsicWidth();
                iconView.setImageDrawable(drawable);
                // Keeps the drawable's aspect ratio at the themed height: a 60x30 drawable with
                // iconHeight 24 gives lw = 60 * 24 / 30 = 48.
                lw = (int) (iw * ((double)iconHeight / (double)(ih + 0.0)));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lw, iconHeight);
                lp.gravity = Gravity.CENTER_VERTICAL;
                int iconMargin = getActivity().getThemeDimensionPixel(R.dimen.detail_osae_icon_margin);
                // The first icon gets a left margin of 0, the others detail_osae_icon_margin_left.
                // Top and bottom use detail_osae_icon_margin.
                lp.setMargins(i == 0 ? i : getActivity().getThemeDimensionPixel(R.dimen.detail_osae_icon_margin_left),
                        iconMargin, 0, iconMargin);
                mSafeLayout.addView(iconView, lp);
            }
        }
        // The layout request on the root is queued through mActivity.post, so the whole row is
        // remeasured with the filled badge row.
        mActivity.post(new Runnable() {

            @Override
            public void run() {
                mRootView.requestLayout();
            }
        });
        
    }

    /**
     * The cache file name is the key's hashCode as a decimal string; a local file under that name
     * is tried first, then a download is saved under the same name. key must be a String URL for
     * the cast.
     */
    @Override
    public Drawable loadInBackground(Object key) {
        // Check local filesystem first.
        String fileName = String.valueOf(key.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(),
                fileName, false);
        if (drawable != null) {
            return drawable;
        }

        drawable = AsyncImageLoader.downloadImage(getActivity(), fileName,
                (String) key, false);
        return drawable;
    }

    @Override
    public boolean shouldDisplayImages() {
        return SettingsManager.getInstance(getActivity()).isShowIcon();
    }

    @Override
    public boolean shouldLoadImages() {
        return shouldRefreshImages();
    }
    
    /**
     * With an adapter, both the display setting and mAdapter.shouldRefreshImage must be true;
     * without one, only the setting counts.
     */
    @Override
    public boolean shouldRefreshImages() {
        if (mAdapter != null) {
            return shouldDisplayImages() && mAdapter.shouldRefreshImage();
        } else {
            return shouldDisplayImages();
        }
    }
    
    /**
     * Only clicks on the operation container are forwarded, and nothing happens while no listener
     * is set.
     */
    @Override
    public void onClick(View v) {
        if (v == mOperationLayout) {
            if (null != mOnOperationClickListener) {
                mOnOperationClickListener.onOperationClick(this);
            }
        }
    }
}
