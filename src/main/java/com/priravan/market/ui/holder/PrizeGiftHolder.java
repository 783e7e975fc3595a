package com.priravan.market.ui.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.PrizeUserDataInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.TextWithDrawableView;
import com.priravan.market.util.ImageUtils;

/**
 * List row for a prize gift card: icon or animated icon, title, card code with a copy button,
 * expiry line, and a footer with a second code and its own copy button.
 */
public class PrizeGiftHolder extends PrizeBaseHolder<PrizeUserDataInfo> implements
        AsyncImageLoader.ImageLoader, View.OnClickListener {
    private IconView mImgIcon;
    private GifImageView mGifIcon;
    private TextWithDrawableView mTxtTitle;
    private TextView mTxtEndDate;
    private TextWithDrawableView mTxtCode;
    private TextView mTxtCodeLabel;
    private TextView mBtnCopyCode;
    private TextView mTxtSecondLabel;
    private TextView mTxtSecondCode;
    private TextView mBtnCopySecond;
    private LinearLayout mRootView;
    private LinearLayout mContentRow;
    private LinearLayout mFooterRow;

    /**
     * Set when the static icon came from the memory cache, so onLoadComplete shows it without
     * the fade.
     */
    private boolean mLoadFromMem;
    private AsyncImageLoader mLoader;
    /** 1: standalone list row with its own background; 2: embedded in a dialog. */
    private int mLayoutMode;
    private boolean mUseAltBackground;
    private ImageListAdapter mAdapter;

    public PrizeGiftHolder(MarketBaseActivity activity, PrizeUserDataInfo data, int layoutMode,
            boolean useAltBackground, ImageListAdapter adapter) {
        super(activity, data);
        mLoader = AsyncImageLoader.getInstance(activity);
        mLayoutMode = layoutMode;
        mUseAltBackground = useAltBackground;
        mAdapter = adapter;
        if (mAdapter != null) {
            // Tells the adapter its rows may hold a GIF view.
            mAdapter.setHasGifView(true);
        }
        initView();
    }

    private void initView() {
        mRootView = new LinearLayout(getActivity());
        mRootView.setOrientation(LinearLayout.VERTICAL);

        initContentView();

        // Mode 1 is a standalone list row with its own background, side padding and AbsListView
        // params; mode 2 is embedded in another ViewGroup and gets plain params and no background.
        if (mLayoutMode == 1) {
            // The bottom bar is appended after the content and footer rows.
            mRootView.addView(createBottomLayout());
            if (mUseAltBackground) {
                mRootView.setBackgroundDrawable(GraphicUtils
                        .getRepeatDrawble(getActivity().getThemeDrawable(R.drawable.comset_list_bg_1)));
            } else {
                mRootView.setBackgroundDrawable(GraphicUtils
                        .getRepeatDrawble(getActivity().getThemeDrawable(R.drawable.bg_comset_list_alpha)));
            }
            mRootView.setPadding(getActivity().getThemeDimensionPixel(R.dimen.multiple_list_padding_left), 0,
                    getActivity().getThemeDimensionPixel(R.dimen.multiple_list_padding_right), 0);
            mRootView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        } else if (mLayoutMode == 2) {
            mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void initContentView() {
        mContentRow = new LinearLayout(getActivity());

        RelativeLayout iconLayout = new RelativeLayout(getActivity());

        // Once laid out, the icon ignores later layout requests, so swapping its image does not
        // relayout the row.
        mImgIcon = new IconView(getActivity()) {
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                if (mLayouted) {
                    return;
                }
                super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                mLayouted = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        mImgIcon.setId(R.id.icon_view);
        mImgIcon.setDefaultResource(R.drawable.iconsample);
        int iconSize = getActivity().getThemeDimensionPixel(R.dimen.multiple_icon_size_medium_size);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconLayout.addView(mImgIcon, rlp);

        // Same layout-request blocking as the static icon, for the GIF view.
        mGifIcon = new GifImageView(getActivity()) {
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                if (mLayouted) {
                    return;
                }
                super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                mLayouted = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        mGifIcon.setId(R.id.gif_view);
        // Same square as the static icon, so one can stand in for the other.
        mGifIcon.setFixedSize(iconSize, iconSize);
        rlp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconLayout.addView(mGifIcon, rlp);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(iconSize, iconSize);
        llp.gravity = Gravity.CENTER_VERTICAL;
        mContentRow.addView(iconLayout, llp);

        RelativeLayout contentLayout = new RelativeLayout(getActivity());
        contentLayout.setPadding(mContentPadding, 0, 0, 0);

        mTxtTitle = new TextWithDrawableView(getActivity());
        mTxtTitle.setTextSize(getActivity().getThemeDimensionPixel(2131165652));
        mTxtTitle.setTextColor(getActivity().getThemeColor(R.color.main_title_color));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.rightMargin = getActivity().getThemeDimensionPixel(R.dimen.multiple_list_right_margin)
                + getActivity().dip2px(4);
        rlp.topMargin = getActivity().dip2px(4);
        contentLayout.addView(mTxtTitle, rlp);

        mTxtEndDate = new TextView(getActivity());
        mTxtEndDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.detail_description_text_size));
        mTxtEndDate.setSingleLine();
        mTxtEndDate.setTextColor(getActivity().getThemeColor(2131099959));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.bottomMargin = getActivity().dip2px(6);
        contentLayout.addView(mTxtEndDate, rlp);

        // A press that comes from the parent row is ignored, so tapping the row does not light up
        // this section.
        RelativeLayout codeRow = new RelativeLayout(getActivity()) {
            @Override
            public void setPressed(boolean pressed) {
                if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
                    return;
                }
                super.setPressed(pressed);
            }
        };

        mTxtCodeLabel = new TextView(getActivity());
        mTxtCodeLabel.setId(101);
        mTxtCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.detail_description_text_size));
        mTxtCodeLabel.setText(getActivity().getThemeString(R.string.giftcard_code));
        mTxtCodeLabel.setTextColor(getActivity().getThemeColor(R.color.description_color));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        codeRow.addView(mTxtCodeLabel, rlp);

        mBtnCopyCode = createCopyButton();
        mBtnCopyCode.setId(102);
        rlp = new RelativeLayout.LayoutParams(getActivity().getThemeDimensionPixel(R.dimen.list_action_width),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.setMargins(getActivity().dip2px(4), getActivity().dip2px(4), 0, getActivity().dip2px(4));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        codeRow.addView(mBtnCopyCode, rlp);

        mTxtCode = new TextWithDrawableView(getActivity());
        mTxtCode.setId(103);
        mTxtCode.setTextSize(getActivity().getDimensionPixel(R.dimen.detail_description_text_size));
        mTxtCode.setTextColor(getActivity().getThemeColor(R.color.description_color));
        // Width 0 with RIGHT_OF and LEFT_OF fills the space between the label and the button.
        rlp = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.leftMargin = getActivity().dip2px(4);
        rlp.rightMargin = getActivity().dip2px(4);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.addRule(RelativeLayout.RIGHT_OF, mTxtCodeLabel.getId());
        rlp.addRule(RelativeLayout.LEFT_OF, mBtnCopyCode.getId());
        codeRow.addView(mTxtCode, rlp);

        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getActivity().getThemeDimensionPixel(R.dimen.multiple_title_height));
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayout.addView(codeRow, rlp);

        // Row height is the icon size plus 16dp, leaving 8dp above and below the icon.
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                iconSize + getActivity().dip2px(16));
        llp.gravity = Gravity.CENTER_VERTICAL;
        mContentRow.addView(contentLayout, llp);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootParams.gravity = Gravity.CENTER_VERTICAL;
        mRootView.addView(mContentRow, rootParams);

        // Same press filtering as the code row.
        mFooterRow = new LinearLayout(getActivity()) {
            @Override
            public void setPressed(boolean pressed) {
                if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
                    return;
                }
                super.setPressed(pressed);
            }
        };
        mFooterRow.setOrientation(LinearLayout.HORIZONTAL);
        mFooterRow.setGravity(Gravity.CENTER_VERTICAL);

        mTxtSecondLabel = new TextView(getActivity());
        mTxtSecondLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.detail_description_text_size));
        mTxtSecondLabel.setTextColor(getActivity().getThemeColor(R.color.description_color));
        mTxtSecondLabel.setText(getActivity().getThemeString(R.string.prize_sensitive));
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_VERTICAL;
        mFooterRow.addView(mTxtSecondLabel, llp);

        mTxtSecondCode = new TextView(getActivity());
        mTxtSecondCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(2131165759));
        mTxtSecondCode.setTextColor(getActivity().getThemeColor(R.color.description_color));
        mTxtSecondCode.setSingleLine();
        // Weight 1 with width 0 takes all space left between the label and the button.
        llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        llp.gravity = Gravity.CENTER_VERTICAL;
        llp.leftMargin = getActivity().dip2px(4);
        mFooterRow.addView(mTxtSecondCode, llp);

        mBtnCopySecond = createCopyButton();
        mBtnCopySecond.setPadding(getActivity().dip2px(4), getActivity().dip2px(4), 0, getActivity().dip2px(4));
        llp = new LinearLayout.LayoutParams(getActivity().getThemeDimensionPixel(R.dimen.list_action_width),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        mFooterRow.addView(mBtnCopySecond, llp);

        rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mRootView.addView(mFooterRow, rootParams);
    }

    private TextView createCopyButton() {
        TextView button = new TextView(getActivity());
        button.setBackgroundDrawable(GraphicUtils
                .getRepeatDrawble(getActivity().getThemeDrawable(R.drawable.common_button)));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        button.setText(getActivity().getThemeString(R.string.prize_code_copy));
        button.setTextColor(getActivity().getThemeColorStateList(R.color.button_text_color));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.button_text_size));
        // The button only shows its own pressed state, not the row's.
        button.setDuplicateParentStateEnabled(false);
        return button;
    }

    /**
     * Does nothing when there is no data. loadImages runs first so the icon for this data starts
     * loading before the texts are set.
     */
    @Override
    public void setupHolder() {
        PrizeUserDataInfo data = getData();
        if (null == data) {
            return;
        }

        loadImages();
        // Source 5 shows a local verify icon next to the title.
        if (data.getPrFrom() == 5) {
            setTxtTitle(new Bitmap[] {
                BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                        R.drawable.giftcard_icon_verify) }, data.getPrName());
        } else {
            setTxtTitle(null, data.getPrName());
        }
        if (data.getPrFrom() == 7) {
            setText(mTxtCodeLabel, getActivity().getThemeString(R.string.giftcard_code_uppercase));
        } else {
            setText(mTxtCodeLabel, getActivity().getThemeString(R.string.giftcard_code));
        }

        setText(mTxtSecondCode, data.getCardNo());
        if (null != mTxtCode) {
            mTxtCode.setText(data.getSecrects());
            mTxtCode.invalidate();
        }
        setText(mTxtEndDate, getActivity().formatThemeString(R.string.prize_get_off, data.getEndDate()));

        // The footer with the second code is hidden whenever the card number is empty.
        if (StringUtils.isEmpty(data.getCardNo())) {
            mFooterRow.setVisibility(View.GONE);
        } else {
            mFooterRow.setVisibility(View.VISIBLE);
        }

        // The bottom bar only exists in the standalone row layout.
        if (mLayoutMode == 1) {
            setBottomLeftText(data.getPrFrom());
            setBottomRightText(data.getCreateTime());
        }
    }

    private void setTxtTitle(Bitmap[] bmps, CharSequence text) {
        if (null != mTxtTitle) {
            mTxtTitle.setToDrawBmp(bmps);
            mTxtTitle.setText(text);
            mTxtTitle.invalidate();
        }
    }

    private void setText(TextView view, CharSequence text) {
        if (null != view) {
            view.setText(text);
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    private String getIconUrl() {
        return getData() == null ? null : getData().getPrImgUrl();
    }

    private String getIconGifUrl() {
        return getData() == null ? null : getData().getPrGifUrl();
    }

    private void setIconView(Drawable drawable, boolean isGifAnim) {
        setGifIcon(mImgIcon, mGifIcon, drawable, isGifAnim, getIconGifUrl(), mAdapter, shouldDisplayImage());
    }

    /**
     * Cancels loads for the previous keys first, so a reused row cannot receive images meant for
     * older data, then clears the icon.
     */
    @Override
    public void loadImages() {
        mLoadFromMem = false;
        mLoader.cancel(getIconUrl(), this);
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.cancel(getIconGifUrl(), this);
        }
        setIconView(null, false);

        // isGifAnim is true only while the GIF is not cached yet.
        isGifAnim = ImageMemCache.getGifIcon(getIconGifUrl()) == null;
        // The static icon is skipped when a cached GIF will cover it.
        if (!(ImageUtils.isGifFile(getIconGifUrl()) && ImageMemCache.getGifIcon(getIconGifUrl()) != null)) {
            mLoader.load(getIconUrl(), this);
        }
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.load(getIconGifUrl(), this);
        }
    }

    @Override
    public void cancelLoadImages() {
        mLoader.cancel(getIconUrl(), this);
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.cancel(getIconGifUrl(), this);
        }
    }

    @Override
    public Drawable getCachedImage(Object key) {
        Drawable drawable = ImageMemCache.getIcon(key);
        if (drawable != null && key.equals(getIconUrl())) {
            mLoadFromMem = true;
        }
        return drawable;
    }

    @Override
    public Drawable loadInBackground(Object key) {
        if (key.equals(getIconGifUrl())) {
            return getGifIcon(getIconGifUrl(), AsyncImageLoader.EImageLoaderType.ICON_PRIZE_IMAGELOAD);
        }
        // Other keys are cached under the string form of their hash code, first looked up
        // locally, then fetched by treating the key itself as the URL.
        String k = String.valueOf(key.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), k, false,
                AsyncImageLoader.EImageLoaderType.ICON_PRIZE_IMAGELOAD);
        if (drawable != null) {
            return drawable;
        }
        return AsyncImageLoader.downloadImage(getActivity(), k, (String) key, false,
                AsyncImageLoader.EImageLoaderType.ICON_PRIZE_IMAGELOAD);
    }

    /**
     * Only the icon URL or the GIF URL of the current data are loaded; a stale key from a reused
     * row is refused.
     */
    @Override
    public boolean onLoadStart(Object key) {
        if (key == null) {
            return false;
        }
        if (key.equals(getIconUrl()) || key.equals(getIconGifUrl())) {
            return shouldDisplayImage();
        }
        return false;
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        if (key == null) {
            return;
        }
        if (key.equals(getIconUrl())) {
            ImageMemCache.putIcon(key, drawable);
            ImageMemCache.keepIcon(drawable);
            // Served from memory: no fade.
            setIconView(drawable, !mLoadFromMem);
            mLoadFromMem = false;
            isGifAnim = false;
        } else if (key.equals(getIconGifUrl())) {
            // The GIF only replaces the icon once its movie is in the cache.
            if (ImageMemCache.getGifIcon(getIconGifUrl()) != null) {
                setIconView(drawable, false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The footer button copies the second code, the other one the main code; source 7 gets
        // its own confirmation message.
        if (view == mBtnCopySecond) {
            copyToClipboard(mTxtSecondCode.getText());
            getActivity().showToast(getActivity().getText(R.string.copy_finish), Toast.LENGTH_SHORT);
        } else if (view == mBtnCopyCode) {
            copyToClipboard(mTxtCode.getText());
            if (getData().getPrFrom() == 7) {
                getActivity().showToast(getActivity().getText(R.string.prize_code_copy_finish), Toast.LENGTH_SHORT);
            } else {
                getActivity().showToast(getActivity().getText(R.string.prize_order_copy_finish), Toast.LENGTH_SHORT);
            }
        }
    }

    private void copyToClipboard(CharSequence text) {
        ClipboardManager cb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cb != null) {
            cb.setText(text);
        }
    }
}
