/*
 * Builds and binds one entry tile of a label list in one of three layouts fixed by the type passed
 * at construction: a big icon with title and description, a small icon beside a left-hand text
 * block, or an icon with a title beneath it. setupHolder fills in the text and works out a mark
 * type, and handleData picks a red point or a corner mark from records kept by
 * LaunchPageChangeManager. showMark then toggles the mark views, and loadImages requests the icon,
 * animated icon and corner image through AsyncImageLoader, whose callbacks return to this holder.
 * A click records that the mark was seen, reports analytics and passes the item's launch
 * parameters to LaunchManager. For items whose launch flag is 57278464, the holder also watches a
 * DataPref key and rebuilds itself when that key changes.
 */
package com.priravan.market.ui.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.LaunchPageChangeManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchPageChangeInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ImageUtils;

import java.util.Map;

public class LabelNewStyleItemHolder extends BaseHolder<LabelItemInfo>
        implements ImageItem, AsyncImageLoader.ImageLoader, LaunchPageChangeManager.LaunchPageChangeObserver,
        DataPref.DataPrefObserver {

    /**
     * Layout style values for mType; every type-dependent branch in initView handles exactly these
     * three values.
     */
    public static final int WITH_LEFT_TITLE = 0;

    public static final int SHOW_BIG_ICON = 2;

    public static final int NO_LEFT_TITLE = 1;

    private RelativeLayout mRootView;

    private RelativeLayout mContentImg;

    private TextView mTitle;

    private TextView mContent;

    private IconView mImgIcon;

    private GifImageView mGifIcon;

    private TextView mBottomTitle;

    private View mCornerIcon;

    private LinearLayout textItem;

    private ImageView mRedPoint;

    private AsyncImageLoader mLoader;

    /**
     * Fixed before initView runs and never changed afterwards, so a holder cannot switch layout
     * style once built.
     */
    private int mType = 0;

    /**
     * 0 means no mark, 1 and 2 a corner mark by markStyle, 3 a corner mark shown while no
     * seen-record exists for the item, and 4 the red point; handleData sets it, and showMark,
     * loadImages, cancelLoadImages and the click listener read it.
     */
    private int mMarkType = 0;

    /**
     * True when getCachedImage has just served the current icon key from memory; onLoadComplete
     * then sets the icon without animation and clears the flag.
     */
    private boolean mLoaded = false;

    private LaunchManager mLaunchManager;

    /**
     * Chooses which setForegroundDrawable overload setGifIcon uses for the static icon.
     */
    private boolean hasBackground = false;

    public LabelNewStyleItemHolder(MarketBaseActivity activity, LabelItemInfo item, int type, ImageListAdapter adapter,
            boolean allowRecompute) {
        super(activity, item, adapter, allowRecompute);
        mLaunchManager = LaunchManager.getInstance();
        mLoader = AsyncImageLoader.getInstance(activity);
        // Must be assigned before initView, which reads mType for every size, rule and margin it
        // chooses.
        mType = type;
        if (adapter != null) {
            // Marks the adapter as holding GifImageView items; setGifIcon later reads the
            // adapter's gif paused state.
            adapter.setHasGifView(true);
        }
        // Paired with the unregister call in onHolderDestroy; without it the manager would keep
        // referencing this holder.
        LaunchPageChangeManager.getInstance(activity).registerLaunchPageChangeObsever(this);
        initView();
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Returns the key used to load and cache the static icon, the big-icon URL for SHOW_BIG_ICON
     * and the normal icon URL otherwise; onLoadStart and onLoadComplete compare incoming sources
     * against it.
     */
    private Object getIconKey() {
        if (getData() == null) {
            return null;
        }
        if (mType == SHOW_BIG_ICON) {
            return getData().getBigIconUrl();
        }
        return getData().getIconUrl();
    }

    private Object getCornerMarkKey() {
        if (getData() == null) {
            return null;
        }

        return getData().getCornerMarkUrl();
    }

    /**
     * Records the background choice first, because setGifIcon reads hasBackground when it applies
     * the drawable.
     */
    public void setIconImage(Drawable drawable, boolean hasBg, boolean anim) {
        if (mImgIcon == null) {
            return;
        }
        hasBackground = hasBg;
        blockLayoutRequest();
        setGifIcon(mImgIcon, mGifIcon, drawable, anim, getIconGifUrl(), getAdapter(), true);
        unblockLayoutRequest();
    }

    public void blockLayoutRequest() {
    }

    public void unblockLayoutRequest() {
    }

    /**
     * A null drawable clears the corner image; loadImages does this before requesting a fresh one.
     */
    public void setCornerImage(Drawable drawable) {
        if (mCornerIcon == null) {
            return;
        }
        mCornerIcon.setBackgroundDrawable(drawable);
    }

    public void setLeftTitleVisible(boolean isVisible) {
        if (textItem == null) {
            return;
        }
        if (isVisible) {
            textItem.setVisibility(View.VISIBLE);
        } else {
            textItem.setVisibility(View.GONE);
        }

    }

    public void setBottomTitleVisible(boolean isVisible) {
        if (mBottomTitle == null) {
            return;
        }
        if (isVisible) {
            mBottomTitle.setVisibility(View.VISIBLE);
        } else {
            mBottomTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors getIconKey: the big-icon layout uses the big gif URL, the other layouts the normal
     * one, and no data gives null.
     */
    private String getIconGifUrl() {
        if (getData() != null) {
            if (mType == SHOW_BIG_ICON) {
                return getData().getBigGifIcon();
            } else
                return getData().getIconGifUrl();
        }
        return null;
    }

    /**
     * Builds the whole view tree once: mRootView holds mContentImg (icon, gif, bottom title and,
     * in most layouts, the marks) and the textItem column, with sizes and rules chosen by mType.
     */
    private void initView() {
        mRootView = new RelativeLayout(getActivity());
        mRootView.setOnClickListener(new LaunchOnClickListener());
        mContentImg = new RelativeLayout(getActivity());
        // The numeric ids 1, 2, 3 and 501 exist so RelativeLayout rules can refer to the views:
        // BELOW 1 places the bottom title under the icon, and LEFT_OF uses mContentImg's id 2.
        mContentImg.setId(2);

        // After the first onLayout, this icon swallows every later requestLayout, so swapping
        // drawables or visibility never triggers a relayout pass; any later size change would
        // therefore not be measured.
        mImgIcon = new IconView(getActivity()) {
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                if (!mLayouted) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                mLayouted = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        mImgIcon.setId(1);
        RelativeLayout.LayoutParams iconParams = null;
        if (mType == SHOW_BIG_ICON) {
            mImgIcon.setBackgroundResource(R.drawable.bg_subject_thumbnail);
            mImgIcon.setScaleSize(mActivity.dip2px(40), mActivity.dip2px(40), true);
            iconParams = new RelativeLayout.LayoutParams(getActivity().getDimensionPixel(R.dimen.entry_big_icon_width),
                    getActivity().getDimensionPixel(R.dimen.entry_big_icon_height));
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (mType == WITH_LEFT_TITLE) {
            iconParams = new RelativeLayout.LayoutParams(getActivity().getDimensionPixel(R.dimen.entry_small_icon_width),
                    getActivity().getDimensionPixel(R.dimen.entry_small_icon_width));
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (mType == NO_LEFT_TITLE) {
            iconParams = new RelativeLayout.LayoutParams(getActivity().getDimensionPixel(R.dimen.entry_four_icon_width),
                    getActivity().getDimensionPixel(R.dimen.entry_four_icon_width));
            iconParams.topMargin = mActivity.dip2px(7);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        mImgIcon.setDefaultResource(R.drawable.ic_app_default);
        // iconParams now holds the size and position chosen above for the static icon; the gif
        // view below gets a matching new set.
        mContentImg.addView(mImgIcon, iconParams);

        mGifIcon = new GifImageView(getActivity()) {
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                if (!mLayouted) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                mLayouted = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        mGifIcon.setId(501);

        // The gif view gets the same size and centering as the static icon, so whichever of the
        // two setGifIcon makes visible occupies the same spot.
        if (mType == SHOW_BIG_ICON) {
            mGifIcon.setGifViewParams(getActivity().getDimensionPixel(R.dimen.entry_big_icon_width),
                    getActivity().getDimensionPixel(R.dimen.entry_big_icon_height));
            iconParams = new RelativeLayout.LayoutParams(getActivity().getDimensionPixel(R.dimen.entry_big_icon_width),
                    getActivity().getDimensionPixel(R.dimen.entry_big_icon_height));
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (mType == WITH_LEFT_TITLE) {
            mGifIcon.setGifViewParams(getActivity().getDimensionPixel(R.dimen.entry_small_icon_width),
                    getActivity().getDimensionPixel(R.dimen.entry_small_icon_width));
            iconParams = new RelativeLayout.LayoutParams(getActivity().getDimensionPixel(R.dimen.entry_small_icon_width),
                    getActivity().getDimensionPixel(R.dimen.entry_small_icon_width));
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (mType == NO_LEFT_TITLE) {
            mGifIcon.setGifViewParams(getActivity().getDimensionPixel(R.dimen.entry_four_icon_width),
                    getActivity().getDimensionPixel(R.dimen.entry_four_icon_width));
            iconParams = new RelativeLayout.LayoutParams(getActivity().getDimensionPixel(R.dimen.entry_four_icon_width),
                    getActivity().getDimensionPixel(R.dimen.entry_four_icon_width));
            iconParams.topMargin = mActivity.dip2px(7);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        mContentImg.addView(mGifIcon, iconParams);

        mBottomTitle = new TextView(getActivity());
        mBottomTitle.setLines(1);
        mBottomTitle.setSingleLine(true);
        mBottomTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Size is passed in pixels via dip2px, so 14 here means 14 dp converted for the screen
        // density.
        mBottomTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.dip2px(14));
        mBottomTitle.setTextColor(getActivity().getThemeColor(R.color.banner_ladel_four_color));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.BELOW, 1);
        mContentImg.addView(mBottomTitle, titleParams);

        // titleParams is reused here for the container itself; the big-icon layout stretches it
        // across the width and pins it to the bottom.
        if (mType == WITH_LEFT_TITLE) {
            titleParams = new RelativeLayout.LayoutParams(getActivity().getDimensionPixel(R.dimen.entry_img_container_width),
                    getActivity().getDimensionPixel(R.dimen.entry_img_container_height));
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            titleParams.rightMargin = getActivity().getDimensionPixel(R.dimen.entry_img_margin_right);
        } else if (mType == NO_LEFT_TITLE) {
            titleParams = new RelativeLayout.LayoutParams(getActivity().getDimensionPixel(R.dimen.banner_ladel_four_height),
                    getActivity().getDimensionPixel(R.dimen.entry_newstyle_four_height));
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            int margin = mActivity.dip2px(5);
            titleParams.setMargins(margin, mActivity.dip2px(8), margin, 0);
        } else if (mType == SHOW_BIG_ICON) {
            titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    getActivity().getDimensionPixel(R.dimen.entry_bicon_container_height));
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleParams.bottomMargin = getActivity().getDimensionPixel(R.dimen.entry_margin_bottom);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        mRootView.addView(mContentImg, titleParams);

        mRedPoint = new ImageView(getActivity());
        RelativeLayout.LayoutParams pointParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mRedPoint.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.bg_msg_bubble));
        pointParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pointParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pointParams.topMargin = mActivity.dip2px(5);
        // In the NO_LEFT_TITLE layout the red point hangs on the root view's top-right corner; in
        // the others it sits inside mContentImg, with an extra right margin in the big-icon
        // layout.
        if (mType == NO_LEFT_TITLE) {
            pointParams.rightMargin = mActivity.dip2px(2);
            mRootView.addView(mRedPoint, pointParams);
        } else {
            if (mType == SHOW_BIG_ICON) {
                pointParams.rightMargin = getActivity().getDimensionPixel(R.dimen.entry_img_margin_right);
            }
            mContentImg.addView(mRedPoint, pointParams);
        }

        mCornerIcon = new View(mActivity);
        mCornerIcon.setBackgroundResource(R.drawable.ic_app_default);
        int margin = mActivity.getDimensionPixel(R.dimen.entry_mark_width);
        RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(margin, margin);
        markParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The corner mark follows the same placement rule as the red point, and only the two
        // layouts that show a left or top text block get the list-item background.
        if (mType == NO_LEFT_TITLE) {
            mRootView.addView(mCornerIcon, markParams);
        } else {
            if (mType == SHOW_BIG_ICON) {
                markParams.rightMargin = getActivity().getDimensionPixel(R.dimen.entry_img_margin_right);
            }
            mContentImg.addView(mCornerIcon, markParams);
            mRootView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_list_item));
        }

        textItem = new LinearLayout(getActivity());
        textItem.setOrientation(LinearLayout.VERTICAL);
        textItem.setId(3);
        mTitle = new TextView(getActivity());
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.general_rule_f_6));
        mTitle.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textItem.addView(mTitle, linearParams);
        mContent = new TextView(getActivity());
        mContent.setSingleLine(true);
        mContent.setEllipsize(TextUtils.TruncateAt.END);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));
        mContent.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_3));
        // Caps the description width in the side-by-side layout; for example, a 1080 px screen
        // where dip2px(70) gives 210 yields 540 − 210 = 330 px.
        if (mType == WITH_LEFT_TITLE) {
            linearParams = new LinearLayout.LayoutParams(mActivity.getScreenWidth() / 2 - mActivity.dip2px(70),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        linearParams.topMargin = getActivity().getDimensionPixel(R.dimen.entry_desc_margin_top);
        textItem.addView(mContent, linearParams);
        RelativeLayout.LayoutParams temptParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Left-title layout: the text column sits between the parent's left edge and the image
        // container; in NO_LEFT_TITLE it is added but hidden.
        if (mType == WITH_LEFT_TITLE) {
            temptParams.addRule(RelativeLayout.CENTER_VERTICAL);
            temptParams.leftMargin = getActivity().getDimensionPixel(R.dimen.entry_txt_margin_left);
            temptParams.addRule(RelativeLayout.LEFT_OF, mContentImg.getId());
            temptParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (mType == SHOW_BIG_ICON) {
            temptParams.topMargin = mActivity.dip2px(10);
            temptParams.leftMargin = getActivity().getDimensionPixel(R.dimen.entry_txt_margin_left);
            textItem.setPadding(0, 0, temptParams.leftMargin, 0);
        } else if (mType == NO_LEFT_TITLE) {
            textItem.setVisibility(View.GONE);
        }
        mRootView.addView(textItem, temptParams);

    }

    /**
     * Appended to PathAnalysis on every click that does not take the "-1" shortcut.
     */
    public int getLableNode() {
        return 0;
    }

    public View getContentView() {
        return mContentImg;
    }

    /**
     * Binds current data: shows the left text block or the bottom title by layout type, registers
     * for follow-message changes on flagged items, then computes and shows the mark; the
     * layout-type split means SHOW_BIG_ICON uses the left-title views too.
     */
    public void setupHolder() {
        if (getData() == null) {
            return;
        }
        if (mType == WITH_LEFT_TITLE || mType == SHOW_BIG_ICON) {
            setLeftTitleVisible(true);
            setBottomTitleVisible(false);
            if (mTitle != null) {
                mTitle.setText(getData().getTitle());
            }
            if (mContent != null) {
                mContent.setText(getData().getContentStr());
            }
        } else {
            setLeftTitleVisible(false);
            setBottomTitleVisible(true);
            if (mBottomTitle != null) {
                // Only a pure white background switches the bottom title to black; other values
                // leave the theme color set in initView.
                if (getData().getBgPureColor() == Color.WHITE)
                    mBottomTitle.setTextColor(Color.BLACK);
                mBottomTitle.setText(getData().getTitle());
            }
        }

        LaunchBaseInfo info = getData().getLaunchParam();
        // For flagged items a pending red dot in DataPrefBranch stamps the item with the current
        // time, which makes isShowRedPoint compare a fresh timestamp against the stored record.
        if (info != null && info.getFlag() == 57278464) {
            if (DataPrefBranch.getInstance(getActivity()).isFollowMsgRedDot()) {
                getData().setTimeStamp(System.currentTimeMillis());
            }
            DataPref.getInstance(getActivity()).registerDataPrefObserver(this);
        }
        // handleData must run before showMark, and both before loadImages, which decides whether
        // to fetch a corner image from the mark type.
        handleData();
        showMark();
    }

    /**
     * A timestamp of 0 skips the red-point check entirely; otherwise the red point wins and the
     * corner mark is the fallback.
     */
    private void handleData() {
        LabelItemInfo data = getData();
        if (data == null) {
            return;
        }

        Map<String, LaunchPageChangeInfo> infos = LaunchPageChangeManager.getInstance(mActivity)
                .getLaunchPageChangeInfos();

        if (data.getTimeStamp() == 0) {
            checkMarkType(infos, data);
        } else if (isShowRedPoint(infos, data)) {
            mMarkType = 4;
        } else {
            checkMarkType(infos, data);
        }
    }

    /**
     * Needs a non-empty corner mark URL for any corner mark; styles 1 and 2 always show it, and
     * style 3 shows it only while isShowNew holds, e.g. style 3 with an empty record map gives 3.
     */
    private void checkMarkType(Map<String, LaunchPageChangeInfo> infos, LabelItemInfo d) {
        if (d == null) {
            return;
        }
        if (!StringUtils.isEmpty(d.getCornerMarkUrl())) {
            int type = d.getMarkStyle();
            if (type == 1) {
                mMarkType = 1;
            } else if (type == 2) {
                mMarkType = 2;
            } else if (type == 3) {
                if (isShowNew(infos, d)) {
                    mMarkType = 3;
                } else {
                    mMarkType = 0;
                }
            } else {
                mMarkType = 0;
            }
        } else {
            mMarkType = 0;
        }
    }

    /**
     * True when no records exist at all or none is stored under the item id as a string;
     * saveNewInfo writes a record carrying that id as its aid.
     */
    private boolean isShowNew(Map<String, LaunchPageChangeInfo> infos, LabelItemInfo data) {
        if (data == null) {
            return false;
        }
        if (infos == null || infos.size() <= 0) {
            return true;
        } else {
            LaunchPageChangeInfo info = infos.get(String.valueOf(data.getId()));
            if (info != null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Records are keyed by the hash of the launch parameters' toString, so items with textually
     * equal launch parameters share one red-point record.
     */
    private boolean isShowRedPoint(Map<String, LaunchPageChangeInfo> infos, LabelItemInfo data) {
        if (data == null) {
            return false;
        }
        LaunchBaseInfo info = data.getLaunchParam();
        if (info == null) {
            return false;
        }

        int code = info.toString().hashCode();
        LaunchPageChangeInfo changeInfo = null;
        if (infos != null && infos.size() > 0) {
            changeInfo = infos.get(String.valueOf(code));
        }

        // 已有记录
        if (changeInfo != null) {
            // Shows the point only when the item is newer than the recorded time; item stamp 2000
            // against a record of 1500 gives true, and equal stamps give false.
            return data.getTimeStamp() > changeInfo.getTimeStamp();
        } else {

            // A missing record is always saved with the item's current stamp, so the next check
            // finds equal stamps; only the flagged launch type shows the point on this first
            // sight.
            if (info.getFlag() == 57278464) {
                saveRedPointFirst(data);
                return true;
            } else {
                saveRedPointFirst(data);
                return false;
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps layout space stable, and mark types outside 0–4 leave both
     * views as they were.
     */
    private void showMark() {
        switch (mMarkType) {
            case 1:
            case 2:
            case 3:
                mCornerIcon.setVisibility(View.VISIBLE);
                mRedPoint.setVisibility(View.INVISIBLE);
                break;
            case 4:
                mCornerIcon.setVisibility(View.INVISIBLE);
                mRedPoint.setVisibility(View.VISIBLE);
                break;
            case 0:
                mCornerIcon.setVisibility(View.INVISIBLE);
                mRedPoint.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the gif view only when the gif URL is a gif file already in ImageMemCache; otherwise
     * it hides the gif view and shows the static icon, setting the drawable only when one is
     * given.
     */
    @Override
    public void setGifIcon(IconView imgIcon, GifImageView gifIcon, Drawable drawable, boolean anim, String src,
            ImageListAdapter adapter, boolean isIcon) {
        setGifIcon(gifIcon);
        setAdapter(adapter);
        if (ImageUtils.isGifFile(getIconGifUrl()) && ImageMemCache.getGifIcon(getIconGifUrl()) != null) {
            // isGifAnim decides whether this display animates and is cleared right after, so later
            // refreshes of the same gif do not replay the animation.
            gifIcon.animated = isGifAnim;
            imgIcon.setVisibility(View.INVISIBLE);
            gifIcon.setVisibility(View.VISIBLE);
            gifIcon.setMovieByteDrawable(getIconGifUrl());
            isGifAnim = false;
            if (adapter != null) {
                // Keeps the new gif in step with the adapter's paused state.
                gifIcon.setPaused(adapter.getGifState());
            }
        } else {
            isGifAnim = false;
            gifIcon.setVisibility(View.INVISIBLE);
            imgIcon.setVisibility(View.VISIBLE);

            if (drawable != null) {
                if (hasBackground) {
                    imgIcon.setForegroundDrawable(drawable, anim);
                } else {
                    imgIcon.setForegroundDrawable(drawable, null, anim);
                }
            }
        }
    }

    @Override
    public Drawable getCachedImage(Object source) {
        Drawable d = null;
        d = ImageMemCache.getImage(source);
        if (d != null && source != null && source.equals(getIconKey()) && !mLoaded) {
            mLoaded = true;
        }
        return d;
    }

    @Override
    public Drawable loadInBackground(Object source) {
        if (source == null) {
            return null;
        }
        Drawable drawable = null;
        if (source.equals(getIconGifUrl())) {
            return getGifIcon(getIconGifUrl());
        }
        String id = String.valueOf(source.hashCode());
        drawable = AsyncImageLoader.loadLocalImage(getActivity(), id, false);
        if (drawable != null) {
            return drawable;
        }
        // Non-gif sources must be Strings, because the URL is cast here.
        drawable = AsyncImageLoader.downloadImage(getActivity(), id, (String) source, false);

        return drawable;
    }

    private boolean shouldDisplayImage() {
        return SettingsManager.getInstance(getActivity()).isShowIcon();
    }

    @Override
    public boolean onLoadStart(Object source) {
        if (source == null) {
            return false;
        }
        return source.equals(getIconKey()) || source.equals(getCornerMarkKey()) || source.equals(getIconGifUrl());
    }

    @Override
    public void onLoadComplete(Object source, Drawable drawable) {
        if (source == null) {
            return;
        }
        if (source.equals(getIconKey())) {
            ImageMemCache.putImage(source, drawable);
            ImageMemCache.keepImage(drawable);
            // A memory hit is shown without animation; a fresh load animates and reports a display
            // if the holder is on screen.
            if (mLoaded) {
                setIconImage(drawable, false, false);
                mLoaded = false;
            } else {
                setIconImage(drawable, false, true);
                if (isDisplayed()) {
                    analysisDisplay();
                }
            }
            isGifAnim = false;
        } else if (source.equals(getCornerMarkKey())) {
            ImageMemCache.putImage(source, drawable);
            ImageMemCache.keepImage(drawable);
            setCornerImage(drawable);
        } else if (source.equals(getIconGifUrl())) {
            if (ImageMemCache.getGifIcon(getIconGifUrl()) == null)
                return;
            setIconImage(drawable, false, false);
        }
    }

    @Override
    protected boolean isImageInMem() {
        return ImageMemCache.getImage(getIconKey()) != null || ImageMemCache.getGifIcon(getIconGifUrl()) != null;
    }

    @Override
    public void loadImages() {
        mLoader.cancel(getIconKey(), this);
        mLoaded = false;
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.cancel(getIconGifUrl(), this);
        }
        // Passing null with hasBg true resets which icon view is visible without setting a new
        // drawable.
        setIconImage(null, true, false);
        // An uncached gif will animate the first time it is shown; a cached one will not.
        isGifAnim = ImageMemCache.getGifIcon(getIconGifUrl()) == null ? true : false;
        if ((!ImageUtils.isGifFile(getIconGifUrl()) || ImageMemCache.getGifIcon(getIconGifUrl()) == null)) {
            mLoader.load(getIconKey(), this);
        }
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.load(getIconGifUrl(), this);
        }

        // mMarkType must already be set by setupHolder, or a needed corner image is never
        // requested.
        if (mMarkType == 1 || mMarkType == 2 || mMarkType == 3) {
            mLoader.cancel(getCornerMarkKey(), this);
            setCornerImage(null);
            mLoader.load(getCornerMarkKey(), this);
        }
    }

    @Override
    public void cancelLoadImages() {
        mLoader.cancel(getIconKey(), this);
        mLoaded = false;
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.cancel(getIconGifUrl(), this);
        }

        if (mMarkType == 1 || mMarkType == 2 || mMarkType == 3) {
            mLoader.cancel(getCornerMarkKey(), this);
        }
    }

    /**
     * Clicks with no launch parameters, or a double click as judged by
     * CommonUtils.isDoubleClick(500), do nothing.
     */
    private class LaunchOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getData() == null || getData().getLaunchParam() == null || CommonUtils.isDoubleClick(500)) {
                return;
            }
            // id 为 "-1" 的条目直接切回主页面
            if ("-1".equals(getData().getId())) {
                MainActivity activity = MainActivity.getInstance();
                if (activity != null && !activity.isFinishing()
                        && MarketBaseActivity.getForegroundActivity() == activity) {
                    MarketBaseActivity.finishAll(activity);
                    activity.selectPage(4, 0, false);
                }
                return;
            }
            // Seen-state is saved before launching, so the mark is gone the next time this item is
            // set up.
            PathAnalysis.append(getLableNode());
            if (mMarkType == 3) {
                saveNewInfo();
            } else if (mMarkType == 4) {
                saveOrUpdateRedPointInfo();
            }
            AdsAnalyze.getInstance().clicked(getData());
            // Copies the item's ads data into the launch parameters before they are passed on.
            getData().adsInfoCopy(getData().getLaunchParam());
            // The source string joins the item's fromId and id with a comma, e.g. fromId 12 and id
            // 345 give "12,345".
            mLaunchManager.launch(getData().getLaunchParam(), getPosition(), getActivity(), 2, getData().getFromId() + ","
                    + getData().getId());
        }
    }

    private void saveNewInfo() {
        LaunchPageChangeInfo info = new LaunchPageChangeInfo();
        // Long.valueOf throws on ids that are not numeric, so only numeric ids can be recorded.
        info.setAid(Long.valueOf(getData().getId()));
        LaunchPageChangeManager.getInstance(mActivity).updateLaunchPageChangeInfo(info);
    }

    /**
     * Stores the first-seen record keyed like isShowRedPoint's lookup, with the item's own
     * timestamp.
     */
    private void saveRedPointFirst(LabelItemInfo data) {
        LaunchPageChangeInfo info = new LaunchPageChangeInfo();
        info.setCode(data.getLaunchParam().toString().hashCode());
        info.setTimeStamp(data.getTimeStamp());
        LaunchPageChangeManager.getInstance(mActivity).saveLaunchPageChangeInfo(info);
    }

    /**
     * Stamps the record with the click time, so the point returns only once the item carries a
     * later timestamp.
     */
    private void saveOrUpdateRedPointInfo() {
        LaunchPageChangeInfo info = new LaunchPageChangeInfo();
        info.setCode(getData().getLaunchParam().toString().hashCode());
        info.setTimeStamp(System.currentTimeMillis());
        LaunchPageChangeManager.getInstance(mActivity).updateLaunchPageChangeInfo(info);
    }

    @Override
    public void onDataPrefChange(String prefKey, Object oldValue, Object newValue) {
        if ("KEY_FOLLOW_MSG_IS_NEW".equals(prefKey)) {
            Boolean isNew = (Boolean) newValue;
            if (isNew) {
                if (((Boolean) newValue).booleanValue()) {
                    getData().setTimeStamp(System.currentTimeMillis());
                } else {
                    getData().setTimeStamp(1);
                }
                notifyDataChange();
            }
        }
    }

    @Override
    public void notifyDataChange() {
        getActivity().postDelayed(new Runnable() {

            @Override
            public void run() {
                setupHolder();
                loadImages();
            }
        }, 500);
    }

    @Override
    public void onHolderDestroy() {
        LaunchPageChangeManager.getInstance(mActivity).unRegisterLaunchPageChangeObsever(this);
        LaunchBaseInfo info = getData().getLaunchParam();
        if (info != null && info.getFlag() == 57278464) {
            DataPref.getInstance(mActivity).unregisterDataPrefObserver(this);
        }
    }
}
