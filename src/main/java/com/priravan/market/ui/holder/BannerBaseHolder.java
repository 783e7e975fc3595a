/*
 * Builds the shared parts of banner list items: a title bar with a head icon, a title, a divider
 * and a "more" label, plus the click and image-loading logic behind it. Subclasses supply a
 * BannerInfo as Data, and the banner's numeric type decides which concrete banner class is cast to
 * for the head color and head icon URL. A single BannerOnClickListener is reused and retargeted
 * through updateBannerOnClickListener, and a click anywhere on the title bar is routed to it. The
 * holder is also its own AsyncImageLoader callback: loadImages fixes the current head icon key,
 * and every callback ignores keys that differ from it. mHeadIconLoaded is shared between the cache
 * and completion callbacks to choose whether the icon fades in.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.ThemeBasedActivity;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerActionInfo;
import com.priravan.market.model.BannerChinesizationInfo;
import com.priravan.market.model.BannerGiftInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerNewInfo;
import com.priravan.market.model.BannerSelectionInfo;
import com.priravan.market.model.BannerSpecialSubjectInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.IconView;

/**
 * Holder for one banner; Data must be a BannerInfo whose runtime class matches its type code for
 * the casts in the color, icon and click code.
 */
public class BannerBaseHolder<Data> extends BaseHolder<Data> implements AsyncImageLoader.ImageLoader {

    private LinearLayout titleLayout;

    /**
     * Created lazily by updateBannerOnClickListener and then only retargeted, so the title bar
     * click and any view that shares it launch the latest LaunchBaseInfo.
     */
    protected BannerOnClickListener mBannerClickListener;
    /**
     * Set through setOnBannerCloseListener.
     */
    protected OnBannerClickListener mListener;

    protected IconView mHeadImgIcon;

    /**
     * True once getCachedImage has found the current head icon in the memory cache, so
     * onLoadComplete shows it without animation and then clears the flag.
     */
    protected boolean mHeadIconLoaded;

    /**
     * Key of the head icon load in progress, kept so loadImages and cancelLoadImages can cancel
     * exactly that request.
     */
    protected Object mHeadIconKey;

    private AsyncImageLoader mLoader;
    
    /**
     * Click kind codes, numbered 0 to 4 in order from BANNER_CLICK.
     */
    public final static int BANNER_CLICK = 0;
    public final static int BANNER_CLICK_DOWN = BANNER_CLICK + 1;
    public final static int BANNER_CLICK_UPDATE = BANNER_CLICK + 2;
    public final static int BANNER_CLICK_RETRY = BANNER_CLICK + 3;
    public final static int BANNER_CLICK_ACTION = BANNER_CLICK + 4;

    /**
     * Callback used to report that a banner is being closed.
     */
    public interface OnBannerClickListener {
        void onCloseListener(BannerInfo info);
    }
    
    private TextView mTxtTitle;
    private TextView txtMore;
    private RelativeLayout mSecondContainer;


    public BannerBaseHolder(MarketBaseActivity activity, Data info) {
        // Uses no adapter and no left margin.
        this(activity, info, null, false);
    }

    public BannerBaseHolder(MarketBaseActivity activity, Data data,
            ImageListAdapter adapter, boolean isNeedSetLeftMargin) {
        super(activity, data, adapter, isNeedSetLeftMargin);
        // The loader is fetched once per holder and used for all head icon requests.
        mLoader = AsyncImageLoader.getInstance(activity);
    }
    
    /**
     * Subclasses can return false to make onLoadStart refuse head icon loads.
     */
    protected boolean shouldDisplayImage() {
        return true;
    }

    public void setOnBannerCloseListener(OnBannerClickListener listener) {
        mListener = listener;
    }

    /**
     * 设置Banner标题
     * @param title
     */
    public void setBannerTitle(String title) {
        // No effect until createTitleLayout has built the title view.
        if (mTxtTitle != null) {
            mTxtTitle.setText(title);
        }
    }

    public void setHeadBackgroundColor(int color) {
        // A later registerMoreListener call replaces this color with a state drawable.
        if (titleLayout != null) {
            titleLayout.setBackgroundColor(color);
        }
    }


    /**
     * Empty here, so it does nothing unless a subclass overrides it.
     */
    public void refreshState() {
        // override by sub class
    }
    
    /**
     * Image height is about 5/24 of the list's measured width; a 480-pixel list gives about 100
     * pixels, so type 14, 15 or 0 yields the no-image dimension plus about 200. Returns 0 for a
     * null activity or list, or for any other type.
     */
    public static int getRootHeight(ThemeBasedActivity activity, AbsListView parent, int type) {
        
        int imgSize = 0;
        int rootViewHeight = 0;
        if (activity != null && parent != null) {
            // Measured width is 0 before the list is measured, which leaves only the fixed
            // dimension in the sum.
            imgSize = (int) (parent.getMeasuredWidth() * 0.20833333f);
            if (type == 8) {
                rootViewHeight = activity.getThemeDimenPixelSize(R.dimen.banner_four_height);
            } else if (type == 9) {
                rootViewHeight = activity.getThemeDimenPixelSize(R.dimen.banner_four_no_img_height) + imgSize;
            } else if (type == 14 || type == 15 || type == 0) {
                rootViewHeight = activity.getThemeDimenPixelSize(R.dimen.banner_four_no_img_height) + imgSize + imgSize;
            }
        }
        return rootViewHeight;
    }
    
    protected BannerOnClickListener updateBannerOnClickListener(LaunchBaseInfo info) {
        // Reusing one listener keeps any view already given this object pointing at the new info.
        if (mBannerClickListener == null) {
            mBannerClickListener = new BannerOnClickListener(info);
        } else {
            mBannerClickListener.setLaunchInfo(info);
        }
        return mBannerClickListener;
    }
    
    /**
     * Must run before setBannerTitle, setHeadBackgroundColor and registerMoreListener have any
     * effect, since they check the views created here.
     */
    protected View createTitleLayout() {
        int titleHeight = getActivity().getThemeDimensionPixel(R.dimen.banner_title_total_height);
        titleLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams titleLayouLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, titleHeight);
        titleLayouLayoutParams.topMargin = getActivity().dip2px(3);
        titleLayout.setLayoutParams(titleLayouLayoutParams);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);

        mSecondContainer = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams secondContainerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        int rightPadding = getActivity().getDimensionPixel(R.dimen.banner_title_margin_left);
        secondContainerLayoutParams.leftMargin = rightPadding;
        // The relative container fills the bar and holds the icon, title, divider and "more"
        // group.
        titleLayout.addView(mSecondContainer, secondContainerLayoutParams);
        //设置子容器触发状态，使它和父容器的状态是一致的
        mSecondContainer.setDuplicateParentStateEnabled(true);

        // Once the icon has been laid out, further requestLayout calls are swallowed, so swapping
        // its foreground drawable does not relayout the title bar.
        mHeadImgIcon = new IconView(getThemeContext()) {
            private boolean mLayouted = false;
            @Override
            public void requestLayout() {
                if (!mLayouted) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top,
                    int right, int bottom) {
                mLayouted = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        mHeadImgIcon.setId(R.id.banner_head_img_indicator);
        int iconSize = getActivity().getThemeDimensionPixel(R.dimen.banner_title_icon_side);
        RelativeLayout.LayoutParams headImgIndicatorLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        headImgIndicatorLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headImgIndicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The default app icon shows until setHeadImgIcon supplies the loaded drawable.
        mHeadImgIcon.setDefaultResource(R.drawable.ic_app_default);
        mSecondContainer.addView(mHeadImgIcon, headImgIndicatorLayoutParams);

        mTxtTitle = new TextView(getActivity());
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.banner_main_title_left_txt_size));
        mTxtTitle.setTextColor(getActivity().getThemeColor(R.color.white));
        int paddingLeft = getActivity().getThemeDimensionPixel(R.dimen.banner_title_padding_left);
        mTxtTitle.setPadding(paddingLeft, 0, 0, 0);
        mTxtTitle.setId(R.id.banner_head_title);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The title sits right of the icon by id, so the icon's id must be set before this rule is
        // resolved.
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.banner_head_img_indicator);
        mSecondContainer.addView(mTxtTitle, titleLayoutParams);

        // 添加标题左右间距的分割线
        ImageView dividerImage = new ImageView(getActivity());
        RelativeLayout.LayoutParams dividerImageLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, titleHeight);
        dividerImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The divider is as tall as the title bar and follows the title text, so it moves with the
        // title's width.
        dividerImageLp.addRule(RelativeLayout.RIGHT_OF, R.id.banner_head_title);
        dividerImage.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_taste_title_divider));
        mSecondContainer.addView(dividerImage, dividerImageLp);

        LinearLayout layoutTxtMore = new LinearLayout(getActivity());
        layoutTxtMore.setOrientation(LinearLayout.HORIZONTAL);
        txtMore = new TextView(getActivity());
        txtMore.setText(getActivity().getThemeString(R.string.banner_more));
        txtMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.banner_head_txt_more_size));
        txtMore.setTextColor(getActivity().getColorRes(R.color.white));
        // Cleared so the label shows the title bar's background and pressed state.
        txtMore.setBackgroundDrawable(null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = android.view.Gravity.CENTER_VERTICAL;
        layoutTxtMore.addView(txtMore, layoutParams);
        ImageView imgMore = new ImageView(getActivity());
        imgMore.setImageDrawable(getActivity().getThemeDrawable(R.drawable.ic_more));
        LinearLayout.LayoutParams imgMoreLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgMoreLayoutParams.gravity = android.view.Gravity.CENTER_VERTICAL;
        layoutTxtMore.addView(imgMore, imgMoreLayoutParams);

        getActivity().getThemeDimensionPixel(R.dimen.banner_title_padding_right);
        RelativeLayout.LayoutParams layoutMoreParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutMoreParams.rightMargin = getActivity().dip2px(10);

        layoutMoreParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The "more" group is pinned to the right edge, 10 dp in.
        layoutMoreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSecondContainer.addView(layoutTxtMore, layoutMoreParams);
        // The whole bar, not just the "more" label, opens the banner's target through
        // onMoreListener.
        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMoreListener();
            }
        });
        return titleLayout;
    }
    
    protected void registerMoreListener() {
        // Both views exist only after createTitleLayout; before that this does nothing.
        if (txtMore != null && titleLayout != null) {
            titleLayout.setBackgroundDrawable(addStateDrawable());
        }
    }

    private StateListDrawable addStateDrawable() {
        // For types other than 13 to 18 the color is 0, so every state is fully transparent black.
        int mTitleBackgroundColor = getTitleBackgroundColor();
        int red = Color.red(mTitleBackgroundColor);
        int green = Color.green(mTitleBackgroundColor);
        int blue = Color.blue(mTitleBackgroundColor);
        StateListDrawable sd = new StateListDrawable();
        // Normal is fully opaque and pressed or focused uses alpha 0xc8 (200 of 255), giving a
        // slightly see-through press highlight of the same color.
        Drawable mNormal = new ColorDrawable(Color.argb(0xff, red, green, blue));
        Drawable mPressed = new ColorDrawable(Color.argb(0xc8, red, green, blue));
        Drawable mFoucesd = new ColorDrawable(Color.argb(0xc8, red, green, blue));
        // StateListDrawable uses the first entry whose states all match, so the specific pressed
        // and focused entries come before the enabled-only entry and the empty catch-all.
        sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, mFoucesd);
        sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, mPressed);
        sd.addState(new int[] { android.R.attr.state_focused }, mFoucesd);
        sd.addState(new int[] { android.R.attr.state_pressed }, mPressed);
        sd.addState(new int[] { android.R.attr.state_enabled }, mNormal);
        sd.addState(new int[] {}, mNormal);
        return sd;
    }

    /**
     * Returns 0 when there is no data or the type is outside 13 to 18, and black when the banner's
     * head color string cannot be parsed.
     */
    protected int getTitleBackgroundColor() {
        Data data = getData();
        if (data == null) {
            return 0;
        }
        int rightTitleBackgroundColor = 0;     // 颜色值
        // The type code picks the concrete banner class, so data of a different class than its
        // type implies fails the cast.
        switch (((BannerInfo) getData()).getType()) {
            case 13:
                try {
                    rightTitleBackgroundColor = Color.parseColor(((BannerNewInfo) getData()).getHeadColor());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    rightTitleBackgroundColor = Color.BLACK;
                }
                break;
            case 14:
                try {
                    rightTitleBackgroundColor = Color.parseColor(((BannerChinesizationInfo) getData()).getHeadColor());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    rightTitleBackgroundColor = Color.BLACK;
                }
                break;
            case 15:
                try {
                    rightTitleBackgroundColor = Color.parseColor(((BannerSpecialSubjectInfo) getData()).getHeadColor());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    rightTitleBackgroundColor = Color.BLACK;
                }
                break;
            case 16:
                try {
                    rightTitleBackgroundColor = Color.parseColor(((BannerGiftInfo) getData()).getHeadColor());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    rightTitleBackgroundColor = Color.BLACK;
                }
                break;
            case 17:
                try {
                    rightTitleBackgroundColor = Color.parseColor(((BannerActionInfo) getData()).getHeadColor());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    rightTitleBackgroundColor = Color.BLACK;
                }
                break;
            case 18:
                try {
                    rightTitleBackgroundColor = Color.parseColor(((BannerSelectionInfo) getData()).getHeadColor());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    rightTitleBackgroundColor = Color.BLACK;
                }
                break;
            default:
                rightTitleBackgroundColor = 0;
        }
        return rightTitleBackgroundColor;
    }
    
    /**
     * Uses the same type-to-class mapping as getTitleBackgroundColor; the head icon URL itself is
     * the loader key, and types outside 13 to 18 give null.
     */
    private Object getHeadIconKey() {
        Data data = getData();
        if (data == null) {
            return null;
        }
        Object key = null;
        switch (((BannerInfo) getData()).getType()) {
            case 13:
                key = ((BannerNewInfo) getData()).getHeadIconUrl();
                break;
            case 14:
                key = ((BannerChinesizationInfo) getData()).getHeadIconUrl();
                break;
            case 15:
                key = ((BannerSpecialSubjectInfo) getData()).getHeadIconUrl();
                break;
            case 16:
                key = ((BannerGiftInfo) getData()).getHeadIconUrl();
                break;
            case 17:
                key = ((BannerActionInfo) getData()).getHeadIconUrl();
                break;
            case 18:
                key = ((BannerSelectionInfo) getData()).getHeadIconUrl();
                break;
            default:
                key = null;
        }
        return key;
    }


    
    /**
     * Does nothing until updateBannerOnClickListener has created the shared listener.
     */
    public void onMoreListener() {
        if (mBannerClickListener != null) {
            mBannerClickListener.onClick(null);
        }
    }

    /**
     * Launch handler shared by the title bar and any view subclasses attach it to; its target can
     * change through setLaunchInfo.
     */
    protected class BannerOnClickListener implements View.OnClickListener {

        private LaunchBaseInfo mInfo;

        public BannerOnClickListener(LaunchBaseInfo info) {
            mInfo = info;
        }
        
        public void setLaunchInfo(LaunchBaseInfo info) {
            mInfo = info;
        }

        @Override
        public void onClick(View v) {
            // With no launch info there is nothing to launch, and no click is recorded either.
            if (mInfo == null) {
                return;
            }

            // The click node comes from getBannerSelfClickNode, which subclasses override per
            // banner kind.
            PathAnalysis.append(getBannerSelfClickNode());
            String bannerId = getData() == null ? null : ((BannerInfo) getData()).getId();
            // The banner's ads info is passed together with the launch info before launching.
            if (getData() instanceof BannerInfo) {
                ((BannerInfo) getData()).adsInfoCopy(mInfo);
            }
            LaunchManager.getInstance().launch(mInfo, getActivity(), 1, bannerId);
        }
    }

   
    /*-----------------------------AsyncImageLoader回调-//-------------Begin-----*/

    @Override
    public boolean onLoadStart(Object key) {
        // Null keys and keys other than the current head icon key are refused, and the current key
        // is accepted only when shouldDisplayImage allows it.
        if (key == null) {
            return false;
        }
        if (key.equals(getHeadIconKey())) {
            return shouldDisplayImage();
        }
        return false;
    }

    /**
     * Records that the current head icon came from memory so onLoadComplete can skip the fade-in.
     */
    protected void getHeadCachedImage(Object key, Drawable value) {
        if (key != null && value != null && key.equals(getHeadIconKey())
                && !mHeadIconLoaded) {
            mHeadIconLoaded = true;
        }
    }

    @Override
    public Drawable loadInBackground(Object key) {
        if (key == null) {
            return null;
        }
        // The disk file name is the key's hash code, so the same URL always maps to the same file.
        String fileName = String.valueOf(key.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), fileName, false);

        if (drawable != null) {
            return drawable;
        }

        // Falls back to downloading only on a disk miss; the key must be the String URL here or
        // the cast fails.
        return AsyncImageLoader.downloadImage(getActivity(), fileName, (String) key, false);
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        if (key == null) {
            return;
        }
        // Results for stale keys are dropped, which keeps a recycled holder from showing another
        // banner's icon.
        if (key.equals(getHeadIconKey())) {
            ImageMemCache.putImage(key, drawable);
            // The drawable is both cached under its key and marked to be kept.
            ImageMemCache.keepImage(drawable);
            // Cached icons appear at once and the flag is reset for the next load, while fresh
            // downloads fade in.
            if (mHeadIconLoaded) {
                setHeadImgIcon(drawable, false);
                mHeadIconLoaded = false;
            } else {
                setHeadImgIcon(drawable, true);
            }
        }
    }
    
    private void setHeadImgIcon(final Drawable drawable, final boolean needAnim) {
        // Null before createTitleLayout, in which case the drawable is dropped.
        if (mHeadImgIcon == null) {
            return;
        }
        mHeadImgIcon.setForegroundDrawable(drawable, needAnim);
    }

    @Override
    public Drawable getCachedImage(Object key) {
        if (key == null) {
            return null;
        }
        Drawable drawable = ImageMemCache.getImage(key);
        
        if (key != null && drawable != null) {
            // A hit is reported to getHeadCachedImage, which sets the flag only for the current
            // head icon key.
            getHeadCachedImage(key, drawable);
        } 
        return drawable;
    }
    
    /**
     * Order matters: the old request is cancelled with the old key before the key is replaced, and
     * the icon is cleared so the previous banner's image is not left showing.
     */
    public void loadImages() {
        mLoader.cancel(mHeadIconKey, this);
        mHeadIconLoaded = false;
        setHeadImgIcon(null, false);
        mHeadIconKey = getHeadIconKey();
        mLoader.load(mHeadIconKey, this);
    }
    
    /**
     * Leaves mHeadIconKey unchanged, so a later loadImages still cancels it again before starting.
     */
    public void cancelLoadImages() {
        mHeadIconLoaded = false;
        mLoader.cancel(mHeadIconKey, this);
    }
    
    /**
     * Default path node for a banner click; subclasses override this.
     */
    public int getBannerSelfClickNode() {
         return 0;
    }
    
    /**
     * Click handler for one app shown inside a banner; mType is the banner type code that chooses
     * the analytics node.
     */
    public class AppItemOnClickListener implements View.OnClickListener {

        private AppInfo mAppInfo;
        private int mType;
        public AppItemOnClickListener(AppInfo value, int type) {
            mAppInfo = value;
            mType = type;
        }

        @Override
        public void onClick(View v) {
            if (getData() == null || mAppInfo == null) {
                return;
            }
            // Only banner types 13 and 18 record a path node; other types open the app without
            // one.
            if (mType == 13) {
                PathAnalysis.append(1835023L);
                
            } else if (mType == 18) {
                PathAnalysis.append(1835032L);
            }
            // Historical versions open nothing; apps whose source code is 2 use the third-party
            // page, all others the app details screen.
            if (!mAppInfo.isHistoricalVersion()) {
                if (mAppInfo.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), mAppInfo);
                } else {
                    Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                    intent.putExtra("EXTRA_DATA_TYPE", 1);
                    intent.putExtra("EXTRA_DATA", mAppInfo);
                    getActivity().startActivity(intent);
                }
            }
        }
    }
    
}
