/*
 * Builds one list row for a prize or gift-card record: an icon that can be a static or an animated
 * image, a title, an expiry line, an action row with a code and a copy button, and a footer row
 * with a second value and its own copy button. The constructor builds the whole view tree once;
 * bindData fills it from the current record and restarts image loading through onShow. Image
 * loading works with CachedImageLoader under two keys: the record's image key selects a static
 * drawable and its icon URL an animated one. The callbacks needsLoad, getLoadingDrawable,
 * getErrorDrawable and showDrawable answer for either key. The imageShown flag and the stored
 * imageKey carry state between onShow, those callbacks and initViews.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.TextWithDrawableView;

public class GiftCardItem extends AbstractInfoHolder<PrizeUserDataInfo> implements View.OnClickListener, CachedImageLoader.ImageCallback {
    private IconView iconView;

    private GifImageView gifView;

    private TextWithDrawableView titleView;

    private TextView infoView;

    /**
     * Middle text of the action row, stretched between the code label and rightButton; bindData
     * puts the record's secrets here and rightButton copies its text.
     */
    private TextWithDrawableView detailView;

    private TextView nameView;

    /**
     * Copy button at the right of the action row; onClick copies detailView's text.
     */
    private TextView rightButton;

    private TextView labelView;

    /**
     * Footer value; bindData puts the card number here and leftButton copies it.
     */
    private TextView valueView;

    /**
     * Copy button at the end of the footer row; onClick copies valueView's text.
     */
    private TextView leftButton;

    /**
     * Reassigned in buildViews so that contentRow and footerRow each get their own params object;
     * only the last one stays in this field.
     */
    private LinearLayout.LayoutParams rootParams;

    private RelativeLayout actionRow;

    private LinearLayout contentRow;

    private LinearLayout rootLayout;

    private LinearLayout footerRow;

    /**
     * Set by markLoaded when getErrorDrawable finds the static image already cached. showDrawable
     * then shows that image without animation once and clears the flag; onShow and initViews also
     * reset it.
     */
    protected boolean imageShown;

    /**
     * Key of the static image requested by the last onShow, kept so the next onShow or initViews
     * can cancel that request even after the bound record has changed.
     */
    protected Object imageKey;

    private CachedImageLoader imageLoader;

    /**
     * Mode 1 adds the base holder view, a background, side padding and list layout params, and
     * makes bindData bind type and size; mode 2 only sets plain layout params.
     */
    private int layoutMode;

    /**
     * Chooses between the two list backgrounds, and is read only when layoutMode is 1.
     */
    private boolean useAltBackground;

    /**
     * May be null; it is passed to bindIcon on every icon update and receives
     * setProgressVisible(true) in the constructor.
     */
    private ListItemController callback;

    /**
     * Same as the five-argument constructor with the alternate background turned off.
     */
    public GiftCardItem(MarketBaseActivity activity, PrizeUserDataInfo data, int layoutMode, ListItemController callback) {
        this(activity, data, layoutMode, false, callback);
    }

    public GiftCardItem(MarketBaseActivity activity, PrizeUserDataInfo data, int layoutMode, boolean useAltBackground, ListItemController callback) {
        super(activity, data);

        imageLoader = CachedImageLoader.getInstance(activity);

        this.layoutMode = layoutMode;
        this.useAltBackground = useAltBackground;
        this.callback = callback;

        // A null callback is allowed; the layout is built either way.
        if(callback != null)
            callback.setProgressVisible(true);

        // Must run last, after layoutMode and useAltBackground are set, because buildLayout reads
        // both.
        buildLayout();
    }

    private void buildLayout() {
        // rootLayout must exist before buildViews, which adds contentRow and footerRow to it
        // directly; the view that buildViews returns is not used here.
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        buildViews();

        if(layoutMode == 1) {
            // The base holder view goes below contentRow and footerRow, which buildViews has
            // already added.
            rootLayout.addView(buildView());
            if(useAltBackground)
                rootLayout.setBackgroundDrawable(ThemeDrawables
                        .wrapDrawable(getActivity().getThemeDrawable(R.drawable.comset_list_bg_1)));
            else
                rootLayout.setBackgroundDrawable(ThemeDrawables
                        .wrapDrawable(getActivity().getThemeDrawable(R.drawable.bg_comset_list_alpha)));

            // 给rootLayout添加padding
            setContentPadding(getActivity().getThemeDimenPixelSize(R.dimen.multiple_list_padding_left),
                    0,getActivity().getThemeDimenPixelSize(R.dimen.multiple_list_padding_right),
                    0);
            // AbsListView params fit rootLayout as a direct list item; mode 2 uses plain ViewGroup
            // params instead, and any other mode leaves the params unset.
            rootLayout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        } else if(layoutMode == 2) {
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 组合控件View
     */
    protected View buildViews() {
        // contentRow holds a square icon cell and a content block, and footerRow goes under it;
        // both rows are attached to rootLayout here, and contentRow is also returned.
        contentRow = new LinearLayout(getActivity());

        // Holds the static icon and the animated icon in the same iconSize square, one on top of
        // the other.
        RelativeLayout ll = new RelativeLayout(getActivity());

        // 应用图标
        iconView = new IconView(getContext()) {
            // After the first onLayout sets laidOut, requestLayout calls from this view are
            // dropped, so later image changes do not lay out the list row again; the view's size
            // is already fixed by its params.
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if(!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top,
                                    int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };

        iconView.setId(R.id.icon_view);
        iconView.setDefaultResource(R.drawable.iconsample);
        // One size drives the icon cell, both image views and the gif's fixed size, so the two
        // views overlap exactly.
        int iconSize = getActivity().getThemeDimenPixelSize(R.dimen.multiple_icon_size_medium_size);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        ll.addView(iconView, rlp);

        //抽奖动画图标
        gifView = new GifImageView(getContext()) {
            // Same layout-request suppression as iconView.
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if(!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top,
                                    int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }

        };

        gifView.setId(R.id.gif_view);

        gifView.setFixedSize(iconSize, iconSize);
        rlp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        ll.addView(gifView, rlp);

        // 添加其它的控件
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(iconSize, iconSize);
        llp.gravity = Gravity.CENTER_VERTICAL;
        contentRow.addView(ll, llp);

        // 应用信息布局
        RelativeLayout contentLayout = new RelativeLayout(getActivity());
        // The inherited paddingPx separates the text block from the icon cell.
        contentLayout.setPadding(paddingPx, 0, 0, 0);

        // 应用标题
        titleView = new TextWithDrawableView(getActivity());
        titleView.setTextSize(getActivity().getThemeDimenPixelSize(2131165652));
        titleView.setTextColor(getActivity().getThemeColor(R.color.main_title_color));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The right margin leaves room at the end of the title; the title is pinned to the top of
        // the content block and the info line to the bottom.
        rlp.rightMargin = getActivity().getThemeDimenPixelSize(R.dimen.multiple_list_right_margin)
                + getActivity().dpToPx(4);
        rlp.topMargin = getActivity().dpToPx(4);
        contentLayout.addView(titleView, rlp);

        // 应用描述
        infoView = new TextView(getActivity());
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(R.dimen.detail_description_text_size));
        infoView.setSingleLine();
        infoView.setTextColor(getActivity().getThemeColor(2131099959));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.bottomMargin = getActivity().dpToPx(6);
        contentLayout.addView(infoView, rlp);

        // 应用状态
        actionRow = new RelativeLayout(getActivity()) {
            // A press on the whole row does not show on actionRow: pressed=true is ignored while
            // the parent is already pressed, and un-pressing always passes through.
            @Override
            public void setPressed(boolean pressed) {
                if(pressed) {
                    if((getParent() instanceof View) && ((View) getParent()).isPressed()) {
                        return;
                    }
                }
                super.setPressed(pressed);
            }
        };

        nameView = new TextView(getActivity());
        // Fixed ids let detailView's RIGHT_OF and LEFT_OF rules refer to nameView and rightButton,
        // so they must be set before those rules are added.
        nameView.setId(101);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(R.dimen.detail_description_text_size));
        nameView.setText(getActivity().getThemeString(R.string.giftcard_code));
        nameView.setTextColor(getActivity().getThemeColor(R.color.description_color));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        actionRow.addView(nameView, rlp);

        rightButton = new TextView(getActivity());
        rightButton.setId(102);
        rightButton.setBackgroundDrawable(ThemeDrawables
                .wrapDrawable(getActivity().getThemeDrawable(R.drawable.common_button)));
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setOnClickListener(this);
        rightButton.setText(getActivity().getThemeString(R.string.prize_code_copy));
        rightButton.setTextColor(getActivity().getThemeColorStateList(R.color.button_text_color));
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(R.dimen.button_text_size));
        // Keeps the button's pressed look apart from the row's state.
        rightButton.setDuplicateParentStateEnabled(false);
        rlp = new RelativeLayout.LayoutParams(getActivity().getThemeDimenPixelSize(R.dimen.list_action_width),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.setMargins(getActivity().dpToPx(4), getActivity().dpToPx(4), 0, getActivity().dpToPx(4));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        actionRow.addView(rightButton, rlp);

        detailView = new TextWithDrawableView(getActivity());
        detailView.setId(103);
        detailView.setTextSize(getActivity().getDimenPixelSize(R.dimen.detail_description_text_size));
        detailView.setTextColor(getActivity().getThemeColor(R.color.description_color));
        // Width 0 together with RIGHT_OF and LEFT_OF makes RelativeLayout stretch detailView
        // across the space between the label and the button.
        rlp = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.leftMargin = getActivity().dpToPx(4);
        rlp.rightMargin = getActivity().dpToPx(4);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.addRule(RelativeLayout.RIGHT_OF, nameView.getId());
        rlp.addRule(RelativeLayout.LEFT_OF, rightButton.getId());
        actionRow.addView(detailView, rlp);

        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getActivity().getThemeDimenPixelSize(R.dimen.multiple_title_height));
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);

        contentLayout.addView(actionRow, rlp);

        // The content block is the medium icon size plus 16 dp tall, which leaves room for the
        // title at the top, the info line at the bottom and the action row centered between them.
        llp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getActivity().getThemeDimenPixelSize(R.dimen.multiple_icon_size_medium_size)
                        + getActivity().dpToPx(16));
        llp.gravity = Gravity.CENTER_VERTICAL;
        contentRow.addView(contentLayout, llp);

        // rootLayout组合视图方式
        rootParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootParams.gravity = Gravity.CENTER_VERTICAL;
        rootLayout.addView(contentRow, rootParams);

        // Same press filtering as actionRow.
        footerRow = new LinearLayout(getActivity()) {
            @Override
            public void setPressed(boolean pressed) {
                if(pressed) {
                    if((getParent() instanceof View) && ((View) getParent()).isPressed()) {
                        return;
                    }
                }
                super.setPressed(pressed);
            }
        };
        footerRow.setOrientation(LinearLayout.HORIZONTAL);
        footerRow.setGravity(Gravity.CENTER_VERTICAL);

        labelView = new TextView(getActivity());
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(R.dimen.detail_description_text_size));
        labelView.setTextColor(getActivity().getThemeColor(R.color.description_color));
        labelView.setText(getActivity().getThemeString(R.string.prize_sensitive));
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_VERTICAL;
        footerRow.addView(labelView, llp);

        valueView = new TextView(getActivity());
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165759));
        valueView.setTextColor(getActivity().getThemeColor(R.color.description_color));
        valueView.setSingleLine();
        // Weight 1 with width 0 gives the value all the width left between the label and the
        // button.
        llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        llp.gravity = Gravity.CENTER_VERTICAL;
        llp.leftMargin = getActivity().dpToPx(4);
        footerRow.addView(valueView, llp);

        leftButton = new TextView(getActivity());
        leftButton.setBackgroundDrawable(ThemeDrawables
                .wrapDrawable(getActivity().getThemeDrawable(R.drawable.common_button)));
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setOnClickListener(this);
        leftButton.setText(getActivity().getThemeString(R.string.prize_code_copy));
        leftButton.setTextColor(getActivity().getThemeColorStateList(R.color.button_text_color));
        leftButton.setDuplicateParentStateEnabled(false);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(R.dimen.button_text_size));
        leftButton.setPadding(getActivity().dpToPx(4), getActivity().dpToPx(4), 0, getActivity().dpToPx(4));
        llp = new LinearLayout.LayoutParams(getActivity().getThemeDimenPixelSize(R.dimen.list_action_width),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        footerRow.addView(leftButton, llp);

        // rootLayout组合视图方式（添加可能有二次码的底部视图）
        rootParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(footerRow, rootParams);

        return contentRow;
    }

    public void bindData()  {
        // Without a record nothing is bound and no image load starts.
        if (getInfo() == null) {
            return;
        }

        // Restarts image loading for this record before the texts are set.
        onShow();
        // 使用本地图片的情况
        if (getInfo().getType() == 5) {
            // Type 5 draws a bundled bitmap with the title; every other type passes null bitmaps,
            // so only text is given.
            setIconContent(new Bitmap[] {
                BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                        R.drawable.giftcard_icon_verify) }, getInfo().getTitle());
        } else {
            setBadgeText(getInfo().getTitle());
        }
        // Type 7 gets the uppercase variant of the code label; onClick also uses type 7 to choose
        // its toast.
        if (getInfo().getType() == 7) {
            setNameText(getActivity().getThemeString(R.string.giftcard_code_uppercase));
        } else {
            setNameText(getActivity().getThemeString(R.string.giftcard_code));
        }

        // The card number goes to the footer value and the secrets to the middle text of the
        // action row.
        setSubtitle(getInfo().getCardNo());
        setValueText((CharSequence)getInfo().getSecrets());
        setInfoText(getActivity().formatThemeString(R.string.prize_get_off, getInfo().getEndDate()));

        // With an empty card number the whole footer row, copy button included, is hidden; it is
        // set visible again for a record that has one, since the same view can be rebound.
        if (StringUtils.isEmpty((CharSequence) getInfo().getCardNo())) {
            footerRow.setVisibility(View.GONE);
        } else {
            footerRow.setVisibility(View.VISIBLE);
        }

        // bindType and setValue are inherited and are called only in layout mode 1, the mode that
        // added the base holder view.
        if (layoutMode == 1) {
            bindType(getInfo().getType());
            setValue(getInfo().getSize());
        }
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        rootLayout.setPadding(left, top, right, bottom);
    }

    private void setBadgeText(CharSequence content) {
        setIconContent(null, content);
    }

    private void setIconContent(Bitmap[] imgs,CharSequence content) {
        // The null checks here and in the other setters skip the update if the view has not been
        // built; invalidate makes titleView redraw with the new bitmaps and text.
        if (titleView != null) {
            titleView.setToDrawBmp(imgs);
            titleView.setText(content);
            titleView.invalidate();
        }
    }

    private void setSubtitle(CharSequence content) {
        if (valueView != null) {
            valueView.setText(content);
        }
    }

    private void setValueText(CharSequence content) {
        if (detailView != null) {
            detailView.setText(content);
            detailView.invalidate();
        }
    }

    private void setInfoText(CharSequence content) {
        if (infoView != null) {
            infoView.setText(content);
        }
    }

    private void setNameText(CharSequence content) {
        if (nameView != null) {
            nameView.setText(content);
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public boolean needsLoad(Object key) {
        // Both keys this item uses are accepted only while the inherited isSelectable() holds; a
        // null key or any other key is refused.
        if (key == null) {
            return false;
        }
        if (key.equals(getImageKey()) || key.equals(getIconUrl())) {
            return isSelectable();
        }
        return false;
    }

    // 正在下载的时候显示loading
    @Override
    public Drawable getLoadingDrawable(Object key) {
        if (key == null) {
            return null;
        }

        Drawable drawable;

        // The icon URL goes through the inherited loadDrawable; any other key is treated as a
        // static image key and looked up in the local cache first.
        if(key.equals(getIconUrl())) {
            drawable = loadDrawable(getIconUrl(), CachedImageLoader.ImageLoadType.ICON_PRIZE_IMAGELOAD);

            return drawable;
        }

        // The cache name is the decimal hash code of the key, for example key "abc" gives "96354";
        // loadUrlDrawableCached then casts the key to String, so a key of any other type throws
        // ClassCastException here.
        String k = String.valueOf(key.hashCode());
        drawable = CachedImageLoader.loadDrawable(getActivity(), k, false, CachedImageLoader.ImageLoadType.ICON_PRIZE_IMAGELOAD);
        if (drawable != null) {
            return drawable;
        }

        drawable = CachedImageLoader.loadUrlDrawableCached(getActivity(), k, (String) key, false, CachedImageLoader.ImageLoadType.ICON_PRIZE_IMAGELOAD);

        return drawable;
    }

    // 显示下载好的drawable图片
    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if (key == null) {
            return;
        }

        // For the static image key, the drawable is stored in the small cache by key before it is
        // shown.
        if(key.equals(getImageKey())) {
            // 添加到DrawableCache缓存到内存(依据key)
            DrawableCache.putSmallDrawable(key, drawable);
            // 循环回收一遍bitmap
            DrawableCache.recycleSmallDrawable(drawable);

            // If getErrorDrawable already found this image in the cache, it is shown without
            // animation and the flag is cleared; otherwise it is shown animated.
            if (imageShown) {
                updateIcon(drawable, false);
                imageShown = false;
            } else {
                updateIcon(drawable, true);
            }
            // The inherited pendingRefresh, set in onShow, is cleared once the static image
            // arrives.
            pendingRefresh = false;
        } else if(key.equals(getIconUrl())){
            // A result for the icon URL is applied only when DrawableCache already holds a Movie
            // for that URL.
            if(DrawableCache.getMovie(getIconUrl()) != null) {
                updateIcon(drawable, false);
            }
        }
    }

    // 显示gifIcon
    private void updateIcon(Drawable drawable, boolean animated) {
        if(iconView == null) {
            return;
        }

        // The static and the animated view are both passed to the inherited bindIcon, together
        // with the icon URL and the callback.
        bindIcon(iconView, gifView, drawable, animated, getIconUrl(), callback, true);
    }

    // 获取缓存中下载的图片
    @Override
    public Drawable getErrorDrawable(Object key) {
        if (key == null) {
            return null;
        }
        // A cached drawable means the image is ready; markLoaded records this for the static key
        // so that showDrawable will not animate it.
        Drawable drawable = DrawableCache.getSmallDrawable(key);
        if (key != null && drawable != null) {
            markLoaded(key, drawable);
        }

        return drawable;

    }

    @Override
    public void onShow() {
        // Old requests are cancelled first: imageKey still holds the previous record's key at this
        // point, so this view does not receive an image meant for that record.
        imageLoader.cancel(this.imageKey, this);

        if(ImageUtils.isNotBlank(getIconUrl())) {
            imageLoader.cancel(getIconUrl(), this);
        }

        imageShown = false;

        // Clearing the icon before any load keeps the previous record's image off screen while the
        // new one loads.
        updateIcon(null, false);

        // Stored so the next onShow or initViews can cancel this request.
        imageKey = getImageKey();

        pendingRefresh = ((DrawableCache.getMovie(getIconUrl())) == null);

        // Blank URL: only the static image loads. URL with a cached Movie: only the URL loads. URL
        // without a cached Movie: both load.
        if(!(ImageUtils.isNotBlank(getIconUrl())) ||
                ((DrawableCache.getMovie(getIconUrl())) == null)) {
            // 显示静态图片
            imageLoader.display(this.imageKey, this);
        }

        if(ImageUtils.isNotBlank(getIconUrl())) {
            // 显示动态图片
            imageLoader.display(getIconUrl(), this);
        }
    }

    /**
     * Returns null when no record is bound, which is why callers test it with isNotBlank.
     */
    private String getIconUrl() {
        String iconUrl = null;

        if(getInfo() != null)
            iconUrl = getInfo().getIconUrl();

        return iconUrl;
    }

    private Object getImageKey() {
        // Unlike getIconUrl, this assumes a record is bound.
        return getInfo().getImageKey();
    }

    @Override
    public void initViews() {
        // Cancels this item's pending loads and resets the cache flag without starting new loads,
        // unlike onShow.
        imageShown = false;
        imageLoader.cancel(this.imageKey, this);
        if(ImageUtils.isNotBlank(getIconUrl())) {
            imageLoader.cancel(getIconUrl(), this);
        }
    }

    protected void markLoaded(Object key, Drawable drawable) {
        // Only the current static key counts, and only while the flag is still unset.
        if (key != null
                && drawable != null
                && key.equals(getImageKey())
                && (!imageShown)) {

            imageShown = true;
        }
    }


    @Override
    public void onClick(View view) {
        // leftButton copies the footer value (the card number) and shows a generic toast;
        // rightButton copies the action row's middle text (the secrets) and shows a toast chosen
        // by type 7, as in bindData.
        if (view == leftButton) {
            if (getActivity() != null) {
                StringUtils.copyToClipboard(getActivity(), valueView.getText());
                getActivity().showToast(getActivity().getText(R.string.copy_finish), Toast.LENGTH_SHORT);
            }
        } else if (view == rightButton) {
            if (getActivity() != null) {
                StringUtils.copyToClipboard(getActivity(), detailView.getText());
                if (getInfo().getType() == 7) {
                    getActivity().showToast(getActivity().getText(R.string.prize_code_copy_finish), Toast.LENGTH_SHORT);
                } else {
                    getActivity().showToast(getActivity().getText(R.string.prize_order_copy_finish), Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
