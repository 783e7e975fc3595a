/*
 * Builds and drives one list row that shows a large banner image with a title and subtitle on the
 * left, and on the right an app icon plus a subscribe/download button. initRootView creates the
 * whole view tree in code, and setupHolder fills it from the BannerLargeImage and its
 * SubscribeActionAppInfo. Banner image URLs go through the same loader callbacks as the icon:
 * requests for the two banner URLs are handled here, and any other key is passed to the
 * superclass. The text block stays invisible until a banner image is cached or loaded. A
 * subscribe-success callback updates the shared app info and posts setupHolder again to redraw the
 * row.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.ResponseManager;
import com.priravan.market.model.BannerLargeImage;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;

/**
 * Besides the holder role, it listens for subscribe results so that a row matching the subscribed
 * id can switch itself to the done state.
 */
public class BannerSimpleSubscribeAppHolder extends SubscribeActionAppHolder implements
        ResponseManager.OnSubscribeActionOkListener {
    /**
     * Holds the icon, button, title and subtitle; it starts INVISIBLE and is shown only once a
     * banner image is available, so text never shows over an empty background.
     */
    private RelativeLayout contentLayout;
    private BannerLargeImage mBannerInfo;
    private ImageFrame ivBigBg;
    private TextView mTitle;
    private TextView mSubTitle;
    /**
     * Set when getCachedImage serves a banner URL from memory, so the next completion only clears
     * the flag and does not report a display event.
     */
    private boolean mLoadImageMem = false;
    private View bLine;
    /**
     * Copied from the constructor's isBottom argument and applied to the bottom divider on every
     * setupHolder.
     */
    private boolean hasDivider;

    public BannerSimpleSubscribeAppHolder(MarketBaseActivity pa, ImageListAdapter adapter,
            BannerLargeImage la, boolean isBottom) {
        // The superclass is given only the embedded app info; the banner itself is kept separately
        // in mBannerInfo.
        super(pa, adapter, la.getActionAppInfo());
        mBannerInfo = la;
        hasDivider = isBottom;
        // Registration lets onSubscribeActionAppOK receive every subscribe result, whichever row
        // it concerns.
        ResponseManager.getInstance().regsiterSubscribeActionOkObserver(this);
    }

    @Override
    protected String getImageKey() {
        // isHasBottom returns false in this class, so this yields null unless a subclass overrides
        // isHasBottom.
        return isHasBottom() ? super.getImageKey() : null;
    }

    @Override
    protected void initView() {
        initRootView();
    }

    protected void initRootView() {
        // Once laid out, relayout requests are dropped while layout is blocked
        RelativeLayout root = new RelativeLayout(getActivity()) {

            // Stays false until the first onLayout, so the initial layout pass is never
            // suppressed.
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                if (!mLayouted || !mBlockLayout) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                mLayouted = true;
                super.onLayout(changed, l, t, r, b);
            }

        };
        root.setId(R.id.banner_large_img_root);
        root.setOnClickListener(this);
        ivBigBg = new ImageFrame(getActivity());
        // The banner height follows screen width at a fixed ratio, e.g. a width of 1080 px gives
        // (int)510.75 = 510 px, and the content block below reuses the same height.
        int height = (int) (GlobalData.getInstance().screenWidth * 0.47291666f);
        LayoutParams bigBgLp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        root.addView(ivBigBg, bigBgLp);
        bLine = new View(mActivity);
        bLine.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(bLine, lineParams);

        contentLayout = new RelativeLayout(getActivity());
        contentLayout.setId(R.id.banner_large_img_content);
        contentLayout.setBackgroundColor(getActivity().getThemeColor(R.color.bg_large_img));

        LinearLayout rightLayout = new LinearLayout(getActivity());
        rightLayout.setId(R.id.banner_large_img_right_layout);
        rightLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout iv = new RelativeLayout(getActivity());
        iv.setId(R.id.subscribe_info_layout);
        // After its first layout, this icon ignores every later requestLayout, so changing its
        // image does not cause the row to lay out again.
        mImgIcon = new IconView(getActivity()) {
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                if (!mLayouted) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                mLayouted = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        mImgIcon.setId(R.id.list_icon);
        mImgIcon.setRoundDrawble(true);
        mImgIcon.setDefaultResource(R.drawable.ic_app_default);
        // Same single-layout guard as the static icon; the GIF view shares the icon's slot and
        // size inside iv.
        mGifIcon = new GifImageView(getActivity()) {
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                if (!mLayouted) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                mLayouted = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        mGifIcon.setId(R.id.list_gif_icon);
        int iconSize = getActivity().getDimensionPixel(R.dimen.list_icon_side);
        mGifIcon.setGifViewParams(iconSize, iconSize);
        LayoutParams iconLayout = new LayoutParams(iconSize, iconSize);
        iv.addView(mImgIcon, iconLayout);
        iv.addView(mGifIcon, iconLayout);

        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        rightLayout.addView(iv, iconParams);
        // A press is ignored while the parent row is already pressed, so tapping the banner does
        // not highlight the button; the text and progress bar copy this view's pressed state.
        opView = new RelativeLayout(getThemeContext()) {
            @Override
            public void setPressed(boolean pressed) {
                if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
                    return;
                }
                super.setPressed(pressed);
            }
        };
        opView.setGravity(Gravity.CENTER);
        opView.setId(R.id.grp_op);

        mTxtOp = new TextView(getThemeContext());
        mTxtOp.setGravity(Gravity.CENTER);
        mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
        mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                R.dimen.list_item_info_text_size));
        mTxtOp.setDuplicateParentStateEnabled(true);
        mTxtOp.setTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt_new));
        LayoutParams opLayoutTxt = new LayoutParams(iconSize, getActivity().getThemeDimensionPixel(
                R.dimen.list_progress_height));
        opView.addView(mTxtOp, opLayoutTxt);
        mPrg = new MarketProgressBar(getActivity());
        mPrg.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
        // The progress bar is reset and hidden at build time, so the button first shows only its
        // text until a later state change makes the progress visible.
        resetProgress();
        mPrg.setProgressTextSize(getActivity().getThemeDimensionPixel(
                R.dimen.half_row_list_progress_text_size));
        mPrg.setProgressTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt_new));
        mPrg.setDuplicateParentStateEnabled(true);
        setOperationProgressVisible(false);
        LayoutParams opLayoutPrg = new LayoutParams(iconSize, getActivity().getThemeDimensionPixel(
                R.dimen.list_progress_height));
        opView.addView(mPrg, opLayoutPrg);
        opView.setOnClickListener(this);
        LinearLayout.LayoutParams opParams = new LinearLayout.LayoutParams(iconSize, getActivity()
                .getThemeDimensionPixel(R.dimen.banner_multi_subscribe_op_height));
        opParams.topMargin = getActivity().dip2px(13);
        rightLayout.addView(opView, opParams);
        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The icon/button column is pinned right and centred vertically; the left column is laid
        // out LEFT_OF it, so the title shrinks and ellipsizes to make room.
        rightLayoutParams.rightMargin = getActivity().dip2px(35);
        contentLayout.addView(rightLayout, rightLayoutParams);
        LinearLayout leftLayout = new LinearLayout(getActivity());
        leftLayout.setId(R.id.banner_large_img_left_layout);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setGravity(Gravity.CENTER);
        int pagging = getActivity().dip2px(20);
        leftLayout.setPadding(pagging, 0, pagging, 0);
        mTitle = new TextView(getActivity());
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setLines(1);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextColor(getActivity().getColorRes(R.color.white));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_22_pt));
        leftLayout.addView(mTitle);
        mSubTitle = new TextView(getActivity());
        mSubTitle.setEllipsize(TextUtils.TruncateAt.END);
        mSubTitle.setLines(1);
        mSubTitle.setGravity(Gravity.CENTER);
        mSubTitle.setTextColor(getActivity().getColorRes(R.color.banner_large_img_subtitle));
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_18_pt));
        mSubTitle.setPadding(0, mActivity.dip2px(6), 0, 0);
        leftLayout.addView(mSubTitle);

        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftLayoutParams.addRule(RelativeLayout.LEFT_OF, rightLayout.getId());
        contentLayout.addView(leftLayout, leftLayoutParams);

        RelativeLayout.LayoutParams contentlp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        contentlp.addRule(RelativeLayout.CENTER_VERTICAL);
        root.addView(contentLayout, contentlp);
        // Hidden until setupHolder or onLoadComplete finds a banner image.
        contentLayout.setVisibility(View.INVISIBLE);
        // mRootView is what onClick compares against to tell a banner tap from a button tap.
        mRootView = root;
    }

    private void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    private void setSubTitle(String title) {
        if (mSubTitle != null) {
            mSubTitle.setText(title);
        }
    }

    public void setBottomLineVisibility(boolean isVisible) {
        if (bLine != null) {
            bLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setData(SubscribeActionAppInfo appInfo) {
        super.setData(appInfo);
    }

    /**
     * Replaces the banner and routes its app info through setData, so the banner and the holder
     * data stay paired.
     */
    public void setBannerData(BannerLargeImage bigImage) {
        mBannerInfo = bigImage;
        setData(bigImage.getActionAppInfo());
    }

    public BannerLargeImage getBannerData() {
        return mBannerInfo;
    }

    @Override
    public void onClick(View v) {
        // Tapping the banner records the path node, then picks a target: style 2 defers to the
        // superclass action, appFrom 2 opens the third-party detail, and anything else opens
        // AppDetailsActivity.
        if (v == mRootView) {
            PathAnalysis.append(25165862L);
            if (getBannerData().getmStyle() == 2) {
                super.onClick(v);
            } else if (getBannerData().getmAppInfo().getAppFrom() == 2) {
                // 第三方应用
                AppInfoListAdapter.enterThirdWapDetail(getActivity(), getBannerData().getmAppInfo());
            } else {
                Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                // NEW_TASK lets startActivity work even when the context is not an Activity task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXTRA_DATA", getBannerData().getmAppInfo());
                getActivity().startActivity(intent);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected View createTextContentView() {
        return null;
    }

    @Override
    public void refreshState() {
        // Refreshes are skipped until data is set, because the superclass refresh reads getData().
        if (getData() != null) {
            super.refreshState();
        }
    }

    @Override
    public void refreshGifState() {
        if (getData() != null) {
            super.refreshGifState();
        }
    }

    @Override
    public void setupHolder() {
        // Nothing is bound without a banner, and contentLayout is then left as it was.
        if (mBannerInfo == null) {
            return;
        }
        // The text block shows at once if either URL is already in the memory cache; otherwise
        // onLoadComplete reveals it later.
        if (ImageMemCache.getIcon(mBannerInfo.getmImage3GUrl()) == null
                && ImageMemCache.getIcon(mBannerInfo.getmImageWifiUrl()) == null) {
            contentLayout.setVisibility(View.INVISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
        // Clears the previous row's image so a recycled holder does not show a stale banner while
        // loading.
        ivBigBg.setForegroundDrawable(null);
        setTitle(mBannerInfo.getmTitle());
        setSubTitle(mBannerInfo.getmSubTitle());
        setBottomLineVisibility(hasDivider);
        // State 2, which onSubscribeActionAppOK sets after a successful subscribe, also switches
        // the progress status to 1; state 3 leaves the button untouched; all other states just set
        // the state text.
        switch (getData().getSsbState()) {
            case 2:
                setProStatus(1);
                setOperationText(getData().getSsbStateTxt());
                break;
            case 3:
                break;
            default:
                setOperationText(getData().getSsbStateTxt());
                break;
        }
        loadImages();
    }

    @Override
    protected boolean isHasBottom() {
        return false;
    }

    @Override
    public void setBottomTxt(String bottomTxt) {

    }

    @Override
    public void setCenterRightTxt(String cRTxt) {

    }

    @Override
    public void loadImages() {
        // Pending requests for both banner URLs are cancelled and the memory flag is reset before
        // loading again, so a reload starts from a known state.
        mLoader.cancel(mBannerInfo.getmImage3GUrl(), mBannerInfo.getmImageWifiUrl(), this);
        mLoadImageMem = false;
        super.loadImages();
        mLoader.load(mBannerInfo.getmImage3GUrl(), mBannerInfo.getmImageWifiUrl(), this);
    }

    @Override
    public void cancelLoadImages() {
        super.cancelLoadImages();
        mLoader.cancel(mBannerInfo.getmImage3GUrl(), mBannerInfo.getmImageWifiUrl(), this);
    }

    @Override
    public Drawable getCachedImage(Object key) {
        // A banner URL is served from memory only when it is in ImageMemCache, and it sets
        // mLoadImageMem; every other key, or a cache miss, goes to the superclass.
        if (key != null) {
            Drawable d = ImageMemCache.getIcon(key);
            if (d != null
                    && (key.equals(mBannerInfo.getmImage3GUrl()) || key.equals(mBannerInfo
                            .getmImageWifiUrl()))) {
                mLoadImageMem = true;
                return d;
            }
            return super.getCachedImage(key);
        }
        return null;
    }

    @Override
    public boolean onLoadStart(Object imageKey) {
        // Either banner URL returns true without consulting the superclass; other keys use the
        // superclass decision.
        if (imageKey != null
                && (imageKey.equals(mBannerInfo.getmImage3GUrl()) || imageKey.equals(mBannerInfo
                        .getmImageWifiUrl()))) {
            return true;
        }
        return super.onLoadStart(imageKey);
    }

    @Override
    public void setPosition(int p) {
        // The position is passed to the superclass with false, and only style-2 banners report a
        // display event and area info here.
        super.setPosition(p, false);
        if (mBannerInfo.getmStyle() == 2) {
            analysisDisplay();
            analysisDisplay(getData().getAreaItemInfo(), false);
        }
    }

    @Override
    protected boolean isImageInMem() {
        // True when the superclass image or either banner image is already cached, e.g. a Wi-Fi
        // URL hit alone is enough.
        return super.isImageInMem()
                || ImageMemCache.getIcon(mBannerInfo.getmImage3GUrl()) != null
                || ImageMemCache.getIcon(mBannerInfo.getmImageWifiUrl()) != null;
    }

    @Override
    public void onLoadComplete(Object imageKey, Drawable res) {
        // A null result is dropped, so a failed load leaves the foreground empty and the content
        // possibly hidden.
        if (res == null) {
            return;
        }
        if (imageKey != null) {
            if (imageKey.equals(mBannerInfo.getmImage3GUrl())
                    || imageKey.equals(mBannerInfo.getmImageWifiUrl())) {
                // The banner is stored under its URL and kept in the cache, so getCachedImage and
                // setupHolder can find it on the next bind.
                ImageMemCache.putIcon(imageKey, res);
                ImageMemCache.keepIcon(res);
                ivBigBg.setForegroundDrawable(res);
                if (contentLayout.getVisibility() != View.VISIBLE) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                // An image that came from memory only clears the flag; a fresh load of a displayed
                // style-2 banner reports the display with true.
                if (mLoadImageMem) {
                    mLoadImageMem = false;
                } else if (isDisplayed() && mBannerInfo.getmStyle() == 2) {
                    analysisDisplay(getData(), true);
                }
            } else {
                super.onLoadComplete(imageKey, res);
            }
        }
    }

    @Override
    public void setupAreaInfoHolder() {
    }

    @Override
    protected void addListItemOpNode() {
        PathAnalysis.append(25165862L);
    }

    @Override
    protected int getSubscribeStateOpNode(int state) {
        // Subscribe state 1 maps to 25165860 and any other state to 25165861.
        return (state == 1 ? 25165860 : 25165861);
    }

    @Override
    protected int getDownloadStateOpNode(int state) {
        // Download state 0 maps to 25165858 and any other state to 25165859.
        return (state == 0 ? 25165858 : 25165859);
    }

    @Override
    public void onSubscribeActionAppOK(SubscribeUpdateInfo info) {
        if (info != null && getData() != null) {
            // Every non-null result is saved to preferences, even when its id does not match this
            // row.
            DataPrefBranch.getInstance(getActivity()).setSubscribeActionAppBannerInfo(info);
            // Only the matching row moves to state 2 with the done text and new count; the redraw
            // is posted through the activity rather than run inside the callback.
            if (info.getId() == getData().getSsbId()) {
                getData().setSsbState(2);
                getData().setSsbStateTxt(
                        getActivity().getThemeString(R.string.subscribe_done));
                getData().setNum(info.getNumerbers());
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        setupHolder();
                    }
                });
            }
        }
    }
}
