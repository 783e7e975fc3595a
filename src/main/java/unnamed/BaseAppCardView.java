/*
 * Builds and runs one list-row card. Each constructor calls buildLayout right away. That method
 * puts together a root RelativeLayout holding a header: an optional leading view, then a content
 * container with a stacked icon area, an action view, a rotate button, a left view and a footer.
 * Below the header sit an optional bottom view and an optional hidden extra container, each sized
 * by overridable hooks. Images come through ImageLoader4 with this card as the callback: onShow
 * cancels the old requests, clears the icon and asks for the primary key, the secondary key and
 * the image URL, and showDrawable sends each result to the icon, the fade image or the gif path.
 * expand, collapse and toggleExpanded keep the expanded flag, the bottom view's visibility and the
 * rotate button in step, and the scroll helpers move the enclosing PinnedHeaderListView so a grown
 * row fits above its bottom overlay.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.RotateButton;

/**
 * Subclasses must supply createLeftView, createActionView and the three image keys; the rest are
 * hooks with defaults. buildLayout runs inside this class's constructor, so every hook it calls
 * runs before any subclass constructor body or field initializer, and a hook must not rely on
 * subclass fields being set yet.
 */
public abstract class BaseAppCardView<Data> extends BaseItem<Data> implements
        ImageLoader4.ImageCallback, PageRootView {
    /**
     * iconView, gifView and fadeImageView share the same top-left square inside iconContainer; the
     * fade view, added last, draws on top.
     */
    private IconView iconView;
    private GifImageView gifView;
    private ScalingImageView fadeImageView;

    /**
     * Keys requested by the last onShow, kept so the next onShow and initViews can cancel those
     * exact requests even after getPrimaryKey or getSecondaryKey start returning other keys.
     */
    private Object primaryKey, secondaryKey;
    /**
     * Set by getErrorDrawable when the cache already held that key's drawable; showDrawable then
     * shows it without animation (primary) and clears the flag.
     */
    private boolean primaryLoaded, secondaryLoaded;
    /**
     * Primary key of the last animated showImage call, compared by reference so that a repeated
     * animated show of the same key object does not fade twice.
     */
    private Object lastFadeKey;

    private RelativeLayout rootContainer;
    private View leadingView;
    private RelativeLayout headerContainer;
    private RelativeLayout contentContainer;
    private RelativeLayout iconContainer;
    private FrameLayout extraContainer;
    private View leftView;
    private View actionView;
    private View bottomView;
    private View footerView;
    private RotateButton rotateButton;

    // extra部分是否已显示
    private boolean footerShown = false;

    private boolean canShowExtra = true;//是否允许显示extra部分

    private boolean expanded = false;
    private boolean expandable = true;
    private ExpandListener listener = null;

    /**
     * Read by the root container's requestLayout override; it only takes effect once the root has
     * been laid out at least once.
     */
    private boolean layoutLocked = false;
    /**
     * Copied into gifView.animated only while buildLayout runs; later writes in onShow and
     * showDrawable change this field but not the gif view.
     */
    private boolean fadeEnabled = true;

    /**
     * Each constructor builds the whole view tree at once and then, when a parent is present,
     * turns on the parent's progress indicator; this form keeps fadeEnabled at its default of
     * true.
     */
    public BaseAppCardView(MarketBaseActivity activity,
            ListItemController controller, Data data) {
        super(activity, data, controller);
        this.imageLoader = ImageLoader4.getInstance(activity);
        buildLayout();
        if (getParent2() != null)
            getParent2().setProgressVisible(true);
    }

    public BaseAppCardView(MarketBaseActivity activity,
            ListItemController controller, Data data, boolean fadeEnabled) {
        super(activity, data, controller);
        this.fadeEnabled = fadeEnabled;
        this.imageLoader = ImageLoader4.getInstance(activity);
        buildLayout();

        if (getParent2() != null)
            getParent2().setProgressVisible(true);
    }

    public BaseAppCardView(MarketBaseActivity activity,
            ListItemController controller, Data data, boolean fadeEnabled,
            boolean canExpand) {
        // canExpand goes only to the BaseItem constructor; the expandable field in this class
        // stays true.
        super(activity, data, controller, canExpand);
        this.fadeEnabled = fadeEnabled;
        this.imageLoader = ImageLoader4.getInstance(activity);
        buildLayout();

        if (getParent2() != null)
            getParent2().setProgressVisible(true);
    }

    public RelativeLayout getHeaderContainer() {
        return headerContainer;
    }

    public RelativeLayout getContentContainer() {
        return contentContainer;
    }

    public void setContentBackground(Drawable drawable) {
        contentContainer.setBackgroundDrawable(drawable);
    }

    public RelativeLayout getIconContainer() {
        return iconContainer;
    }

    public View getExtraContainer() {
        return extraContainer;
    }

    public View getLeftView() {
        return leftView;
    }

    protected View getActionView() {
        return actionView;
    }

    public View getBottomView() {
        return bottomView;
    }

    public View getFadeImageView() {
        return fadeImageView;
    }

    protected ImageLoader4 imageLoader;

    /**
     * The header and bottom backgrounds both wrap the theme's item_bg. When a bottom view exists,
     * buildLayout removes the header's background and puts getBottomBackground on the whole root,
     * so header and bottom share one background.
     */
    public Drawable getHeaderBackground() {
        return DrawableUtils.wrapDrawable(getActivity6().getThemeDrawable(
                R.drawable.item_bg));
    }

    public Drawable getBottomBackground() {
        return DrawableUtils.wrapDrawable(getActivity6().getThemeDrawable(
                R.drawable.item_bg));
    }

    public void setExpandListener(ExpandListener listener) {
        this.listener = listener;
    }

    // 显示icon
    public void showImage(Drawable drawable, boolean animate) {
        // Does nothing until buildLayout has created iconView.
        if (iconView != null) {
            if (animate) {
                // Example: the first animated show of key K fades and records K; a second animated
                // show with the same K object is turned into a non-animated one. Non-animated
                // calls, such as onShow's showImage(null, false), leave lastFadeKey alone.
                boolean fade = lastFadeKey == getPrimaryKey() ? false : true;
                if (!fade) {
                    Logger.log("ignore repeat fadein. Key:" + getPrimaryKey());
                    animate = false;
                }
                lastFadeKey = getPrimaryKey();
            }

            // Both the icon view and the gif view are passed to bindIcon, together with the URL,
            // the parent and the current picture-loading permission.
            bindIcon(iconView, gifView, drawable, animate, getImageUrl(), getParent2(), isPicLoadAllowed());
        }
    }

    @Override
    protected boolean needsRefresh() {
        Object key = getPrimaryKey();
        Drawable icon = DrawableCache.getDrawable(key);
        if (icon != null) {
            // 已有图片资源
            return true;
        } else {
            // 检查一下缓存情况
            return ImageUtils.isCached(getImageUrl());
        }
    }

    // 使用渐现效果显示图片
    public void fadeInImage(ScalingImageView imageView, Drawable drawable,
                            boolean animate, Data data) {
        // 子类可重载
        if (imageView != null) {
            // The base version ignores data and passes the drawable straight to setImage;
            // subclasses can override this to pick an image based on the row data.
            imageView.setImage(drawable, animate);
        }
    }

    // 创建基本布局
    private void buildLayout() {
        // 创建rootContainer
        rootContainer = new RelativeLayout(getActivity6()) {
            // Turns true on the first onLayout and never resets, so layout requests always pass
            // before the first layout whatever layoutLocked says.
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                /*
                 * 已完成首次layout且layoutLocked为true时忽略layout请求。
                 */
                if (!laidOut || !layoutLocked) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // The flag is set before the super call, so requests made during this first layout
                // pass already count as after layout.
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        rootContainer.setBackgroundColor(getActivity6().getColorRes(
                android.R.color.transparent));
        rootContainer.setPadding(getRootLeftPadding(), 0,
                getRootRightPadding(), 0);

        // 创建Header容器
        headerContainer = new RelativeLayout(getActivity6());
        headerContainer.setBackgroundDrawable(getHeaderBackground());
        headerContainer.setId(R.id.header_container_id);
        // A theme content height of 0 means wrap content. This one value sizes both the header and
        // the content container; for example, 72px gives both a height of 72px. The leading view
        // uses getContentHeight() directly.
        int height = getContentHeight() == 0 ? LayoutParams.WRAP_CONTENT
                : getContentHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        rootContainer.addView(headerContainer, params);

        // 创建contentContainer并绑定ID
        contentContainer = (RelativeLayout) findViewById2(2131427509);
        // The content container is found by id in the existing hierarchy rather than created, then
        // given the shared content id that other rules and callers use.
        contentContainer.setId(R.id.content_container_id);

        // 创建前导视图
        leadingView = createLeadingView();
        if (leadingView != null) {
            leadingView.setId(R.id.leading_view_id);
            // The leading view is a 28dp-wide strip at the header's start, centred vertically.
            RelativeLayout.LayoutParams leading = new RelativeLayout.LayoutParams(
                    getActivity6().dpToPx(28.0F), getContentHeight());
            leading.addRule(RelativeLayout.CENTER_VERTICAL);
            headerContainer.addView(leadingView, leading);
        }
        // contentContainer的布局参数
        RelativeLayout.LayoutParams iconContainerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        // 有引导图，让contentContainer接着引导图。
        if (leadingView == null) {
            // Without a leading view, the content container gets its own side padding from the
            // hooks; with one, it is only placed to the right of it and the padding hooks are not
            // called.
            contentContainer.setPadding(getContentLeftPadding(), 0,
                    getContentRightPadding(), 0);
        } else {
            iconContainerParams.addRule(RelativeLayout.RIGHT_OF,
                    leadingView.getId());
        }
        headerContainer.addView(contentContainer, iconContainerParams);

        // 创建iconContainer
        int iconSize = getIconSize();
        // The icon container is an iconSize square centred vertically in the content. Its left
        // margin is applied only when there is no leading view, so the icon sits right next to the
        // leading strip.
        RelativeLayout.LayoutParams iconContainerParams2 = new RelativeLayout.LayoutParams(
                iconSize, iconSize);
        iconContainerParams2.rightMargin = getIconContainerRightMargin();
        iconContainerParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        // 有引导图，不需要icon左间距。
        if (leadingView == null) {
            iconContainerParams2.leftMargin = getIconContainerLeftMargin();
        }
        iconContainer = new RelativeLayout(getActivity6());
        iconContainer.setId(R.id.icon_container_id);
        contentContainer.addView(iconContainer, iconContainerParams2);

        // 创建icon
        iconView = new IconView(getContext3()) {
            // The icon, gif and fade views all pass layout requests up only until their first
            // layout. After that, swapping images inside these fixed-size views does not trigger a
            // relayout of the row.
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut)
                    super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        iconView.setId(R.id.icon_view_id);
        iconView.setDefaultResource(R.drawable.default_app);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                iconSize, iconSize);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.rightMargin = getIconInnerRightMargin();
        iconParams.bottomMargin = getIconInnerBottomMargin();
        // The icon container holds the icon, gif, placeholder and fade views in that order, all
        // pinned top-left at iconSize; views added later draw over earlier ones.
        iconContainer.addView(iconView, iconParams);

        // gif view
        gifView = new GifImageView(getContext3()) {
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut)
                    super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        gifView.setId(R.id.gif_view_id);
        // gif animation follows fadeEnabled as it stands at construction time.
        gifView.animated = fadeEnabled;
        gifView.setFixedSize(iconSize, iconSize);
        RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(
                iconSize, iconSize);
        gifParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gifParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconContainer.addView(gifView, gifParams);

        // 占位视图
        RelativeLayout.LayoutParams placeParams = new RelativeLayout.LayoutParams(iconSize,
                iconSize);
        placeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        placeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconContainer.addView(createPlaceholder(), placeParams);

        // 用于渐入效果
        fadeImageView = new ScalingImageView(getActivity6()) {
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut)
                    super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        RelativeLayout.LayoutParams fadeParams = new RelativeLayout.LayoutParams(
                iconSize, iconSize);
        fadeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        fadeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Added through addToIconContainer, so an override of that method can change where the
        // fade view goes.
        addToIconContainer(fadeImageView, fadeParams);

        // 创建操作区
        actionView = createActionView();
        if (actionView != null) {
            actionView.setId(R.id.action_view_id);
            // The fadeParams variable is reused, but each block assigns a new params object, so
            // views added earlier keep their own rules.
            fadeParams = new RelativeLayout.LayoutParams(getActionWidth(),
                    getActionHeight());
            fadeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            fadeParams.rightMargin = getEndMargin();
            // Only the left, top and right padding come from hooks; the bottom padding is always
            // 0.
            actionView.setPadding(getActionLeftPadding(), getActionTopPadding(), getActionRightPadding(), 0);
            if (isActionCentered()) {
                fadeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            contentContainer.addView(actionView, fadeParams);
        }

        // rotate button，根据actionView决定位置
        rotateButton = createRotateButton();
        if (rotateButton != null) {
            rotateButton.setId(R.id.drop_rotate_btn_id);
            fadeParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            fadeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The rotate button sits just left of the action view when there is one, otherwise at
            // the right edge, and is centred vertically either way.
            if (actionView != null) {
                fadeParams.addRule(RelativeLayout.LEFT_OF, actionView.getId());
            } else {
                fadeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            fadeParams.rightMargin = getRotateButtonMargin();
            contentContainer.addView(rotateButton, fadeParams);
        }

        // 创建中间View
        leftView = createLeftView();
        if (leftView != null) {
            leftView.setId(R.id.left_view_id);
            // The last-built params object is passed as the second argument, and the base
            // implementation ignores both arguments.
            RelativeLayout.LayoutParams leftViewParams = buildLeftLayoutParams(
                    null, fadeParams);
            contentContainer.addView(leftView, leftViewParams);
        }

        // 创建bottom View
        footerView = createFooterView();
        if (footerView != null) {
            footerView.setId(R.id.footer_view_id);
            RelativeLayout.LayoutParams rDesParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rDesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // The footer is anchored right of the icon only when the left view contains a
            // left_top_view_id child. If shouldAlignFooter is also true, it is placed below that
            // child and left of the action view; otherwise it only hugs the bottom of the content.
            View innerLeftView = leftView.findViewById(R.id.left_top_view_id);
            if (iconContainer != null && innerLeftView != null) {
                rDesParams
                        .addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
                if (shouldAlignFooter()) {
                    rDesParams.addRule(RelativeLayout.BELOW,
                            innerLeftView.getId());
                    rDesParams.addRule(RelativeLayout.LEFT_OF,
                            actionView.getId());
                }
            }
            rDesParams.bottomMargin = getFooterBottomMargin();
            rDesParams.leftMargin = getFooterLeftMargin();
            rDesParams.rightMargin = getEndMargin();
            contentContainer.addView(footerView, rDesParams);
        }

        // 创建卡片在headerContainer外的bottomView
        bottomView = createBottomView();
        if (bottomView != null) {
            bottomView.setId(R.id.bottom_view_id);
            bottomView.setPadding(getBottomLeftPadding(), 0, getBottomRightPadding(), 0);
            RelativeLayout.LayoutParams bottomViewParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // headerContainer was set earlier in this method, so the bottom view always sits below
            // the header, and the header's own background is removed in favour of the root
            // background set at the end of this block.
            if (headerContainer != null) {
                bottomViewParams.addRule(RelativeLayout.BELOW,
                        headerContainer.getId());
                headerContainer.setBackgroundDrawable(null);
            }
            // 有引导图，让bottom左边贴边
            if (leadingView == null) {
                bottomViewParams.leftMargin = getBottomLeftMargin();
                bottomViewParams.rightMargin = getBottomRightMargin();
            }
            // isBottomGone defaults to true, so the bottom view starts hidden until expand shows
            // it.
            bottomView.setVisibility(isBottomGone() ? View.GONE : View.VISIBLE);
            rootContainer.addView(bottomView, bottomViewParams);
            rootContainer.setBackgroundDrawable(getBottomBackground());
        }

        // 创建卡片在headerContainer外的extra View
        View extraView = createExtraView();
        if (extraView != null) {
            extraContainer = new FrameLayout(getContext3());
            RelativeLayout.LayoutParams rDesParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (headerContainer != null) {
                rDesParams.addRule(RelativeLayout.BELOW,
                        headerContainer.getId());
            }

            // RelativeLayout keeps one anchor per rule, so when a bottom view exists this BELOW
            // replaces the header anchor and the extra container ends up below the bottom view.
            if (bottomView != null) {
                rDesParams.addRule(RelativeLayout.BELOW, bottomView.getId());
            }

            // The extra container stays hidden until showExtra.
            extraContainer.setVisibility(View.GONE);

            rootContainer.addView(extraContainer, rDesParams);

            LayoutParams extraParams = extraView.getLayoutParams();
            FrameLayout.LayoutParams extraParams2 = null;
            // Only the width and height are copied from the extra view's own params; margins and
            // other fields are not carried over.
            if (extraParams != null) {
                extraParams2 = new FrameLayout.LayoutParams(extraParams.width,
                        extraParams.height);
            } else {
                extraParams2 = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            extraContainer.addView(extraView, extraParams2);

        }
    }

    protected int getRotateButtonMargin() {
        return getActivity6().dpToPx(5.0F);
    }

    protected int getBottomLeftMargin() {
        return getResources2().getDimensionPixelSize(R.dimen.page_padding_LR);
    }

    protected int getBottomRightMargin() {
        return getResources2().getDimensionPixelSize(R.dimen.page_padding_LR);
    }

    protected int getEndMargin() {
        return getResources2().getDimensionPixelSize(R.dimen.page_padding_LR);
    }

    /**
     * 在{@link #buildLayout} 中构建{@link #leftView} 所用的 layout params
     */
    protected RelativeLayout.LayoutParams buildLeftLayoutParams(ViewGroup.LayoutParams params
            , RelativeLayout.LayoutParams params2) {
        // The width and height come from the left view's own params if it has any, otherwise
        // match_parent by wrap_content. The view is anchored right of the icon container and left
        // of the rotate button, or of the action view when there is no rotate button. This gives
        // the row order icon, left view, rotate button, action view.
        RelativeLayout.LayoutParams leftViewParams = null;
        LayoutParams leftViewLayoutParams = leftView.getLayoutParams();
        if (leftViewLayoutParams != null) {
            leftViewParams = new RelativeLayout.LayoutParams(
                    leftViewLayoutParams.width, leftViewLayoutParams.height);
        } else {
            leftViewParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        if (iconContainer != null) {
            leftViewParams.addRule(RelativeLayout.RIGHT_OF,
                    iconContainer.getId());
        }

        if (rotateButton != null) {
            leftViewParams.addRule(RelativeLayout.LEFT_OF, rotateButton.getId());
        } else if (actionView != null) {
            leftViewParams.addRule(RelativeLayout.LEFT_OF, actionView.getId());
        }
        leftViewParams.topMargin = getTopMargin();
        leftViewParams.leftMargin = getFooterLeftMargin();
        leftViewParams.rightMargin = getLeftViewRightMargin();
        return leftViewParams;
    }

    protected int getTopMargin() {
        return getResources2().getDimensionPixelSize(R.dimen.mid_space);
    }

    protected int getLeftViewRightMargin() {
        return getResources2().getDimensionPixelSize(R.dimen.page_padding_LR_2);
    }

    protected int getFooterBottomMargin() {
        return getResources2().getDimensionPixelSize(R.dimen.small_space);
    }

    /**
     * Locking only affects the root container, and only after its first layout; the icon, gif and
     * fade views already ignore requests after their first layout.
     */
    public void lockLayout() {
        layoutLocked = true;
    }

    public void unlockLayout() {
        layoutLocked = false;
    }

    // 设置操作按钮是否禁用
    public void setActionEnabled(boolean enable) {
        View actionView = getActionView();
        if (actionView != null) {
            actionView.setEnabled(enable);
        }
    }

    /**
     * Expands or collapses as a user action, so the listener is notified, and then applies the
     * rotation again using the new expanded value, which is the rotation the button is left with.
     */
    public void toggleExpanded(boolean animate) {
        if (expanded) {
            collapse(animate, true);
        } else {
            expand(animate, true);
        }
        if (rotateButton != null) {
            rotateButton.clearAnimation();
            rotateButton.applyRotation(expanded, animate);
        }
    }

    public void expand(boolean animate, boolean isFromUser) {
        // When expandable is false, nothing changes: not the visibility, not the flag, and the
        // listener is not called.
        if (!expandable) {
            return;
        }
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }

        if (rotateButton != null) {
            rotateButton.clearAnimation();
            rotateButton.applyRotation(false, animate);
        }

        // Programmatic expands such as expandWithoutNotify pass false here and stay silent.
        if (listener != null && isFromUser) {
            listener.onExpanded(this);
        }

        // expanded is set after the listener call, so onExpanded still sees the card as not
        // expanded.
        expanded = true;
    }

    /**
     * 展开卡片，不通知listener
     */
    public void expandWithoutNotify(boolean animate) {
        expand(animate, false);
    }

    /**
     * 收缩卡片，不通知listener
     */
    public void collapseWithoutNotify(boolean animate) {
        collapse(animate, false);
    }

    /**
     * Shows the extra container and reports it through the same onExpanded callback as expand,
     * whatever the animate flag is; nothing is shown when canShowExtra is false.
     */
    public void showExtra(boolean animate) {
        if (!canShowExtra) {
            return;
        }
        if (extraContainer != null) {
            extraContainer.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onExpanded(this);
        }
        footerShown = true;
    }

    /**
     * Locks and then unlocks straight away, so layoutLocked ends up false.
     */
    public void refreshState(int position, boolean animate) {
        lockLayout();
        unlockLayout();
    }

    public void onStateChanged(int total, boolean animate) {
        //to be override
    }

    public void collapse(boolean animate, boolean isFromUser) {
        // Unlike expand, collapse sets the flag first and does not check expandable.
        expanded = false;
        if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
        if (rotateButton != null) {
            rotateButton.clearAnimation();
            rotateButton.applyRotation(true, animate);
        }

        if (listener != null && isFromUser) {
            listener.onCollapsed(this);
        }
    }

    /**
     * Works only when the list from getParent2().loadMore() is a PinnedHeaderListView and a bottom
     * view exists. It measures the bottom view off screen, adds that height to the row's current
     * height, and if the predicted bottom passes the list height minus the bottom overlay, selects
     * this row so its bottom lands on that edge. Example: list 1000, overlay 100, usable 900; row
     * top 700, height 150, bottom view 120 gives 970 > 900, so setSelectionFromTop(position +
     * headers, 900 - 270 = 630).
     */
    public void scrollToFooter(Object data) {
        AbsListView listView = getParent2().loadMore();
        View itemView = getRootView();
        if (listView instanceof PinnedHeaderListView && bottomView != null) {
            measureView(bottomView);
            int viewBottom;

            PinnedHeaderListView pinnedHeaderListView = (PinnedHeaderListView) listView;

            int height = pinnedHeaderListView.getHeight()
                    - pinnedHeaderListView.getBottomOverlayHeight();
            viewBottom = itemView.getHeight() + bottomView.getMeasuredHeight();

            // Header views come before adapter rows in the list, so their count is added to turn
            // this row's position into a list position.
            int position = getPosition();

            if (itemView.getTop() + viewBottom > height) {
                pinnedHeaderListView
                        .setSelectionFromTop(position
                                + pinnedHeaderListView.getHeaderViewsCount(),
                                height - viewBottom
                        );
            }
        }
    }

    /**
     * Same placement rule as scrollToFooter, but the caller supplies the extra height instead of
     * the bottom view's measured height. Example: usable 900, row top 700, height 150, offset 80
     * gives 930 > 900, so the top becomes 900 - 230 = 670.
     */
    public void scrollToFooterOffset(int offset) {
        AbsListView listView = getParent2().loadMore();
        View itemView = getRootView();
        if (listView instanceof PinnedHeaderListView && bottomView != null) {
            measureView(bottomView);
            int viewBottom;

            PinnedHeaderListView pinnedHeaderListView = (PinnedHeaderListView) listView;

            int height = pinnedHeaderListView.getHeight()
                    - pinnedHeaderListView.getBottomOverlayHeight();
            viewBottom = itemView.getHeight() + offset;

            int position = getPosition();

            if (itemView.getTop() + viewBottom > height) {
                pinnedHeaderListView
                        .setSelectionFromTop(position
                                + pinnedHeaderListView.getHeaderViewsCount(),
                                height - viewBottom
                        );
            }
        }
    }

    /**
     * heightB is added to the row height like the offset in scrollToFooterOffset; for a ListView,
     * heightA plus the divider height is added on top. Example: usable 900, top 600, row 150,
     * heightB 100, heightA 40, divider 2 gives 600 + 250 + 42 = 892, so nothing moves; a top of
     * 620 gives 912 > 900 and a new top of 900 - 250 - 42 = 608.
     */
    public void scrollToExtra(int heightA, int heightB) {
        AbsListView listView = getParent2().loadMore();
        View itemView = getRootView();
        if (listView instanceof PinnedHeaderListView) {
            measureView(getExtraContainer());
            int viewBottom;
            int dividerHeight = 0;

            PinnedHeaderListView pinnedHeaderListView = (PinnedHeaderListView) listView;

            int height = pinnedHeaderListView.getHeight()
                    - pinnedHeaderListView.getBottomOverlayHeight();
            viewBottom = itemView.getHeight() + heightB;

            if (listView instanceof ListView) {
                // heightA is added together with the divider height, and the row is then placed so
                // that its bottom plus that sum ends at the usable height.
                dividerHeight = ((ListView) listView).getDividerHeight() + heightA;
            }

            int position = getPosition();

            if (itemView.getTop() + viewBottom + dividerHeight > height) {
                pinnedHeaderListView
                        .setSelectionFromTop(position
                                + pinnedHeaderListView.getHeaderViewsCount(),
                                height - viewBottom - dividerHeight
                        );
            }
        }
    }

    /**
     * Measures a view that may not be laid out, so callers can read getMeasuredHeight. A fixed
     * positive height is measured exactly; any other height, including wrap_content and
     * match_parent, is measured unbounded. With parent spec 0, getChildMeasureSpec gives an exact
     * width only for a fixed positive width. With no params, match_parent by wrap_content is
     * assumed.
     */
    public void measureView(View v) {
        if (v == null) {
            return;
        }
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        v.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public View getRootView() {
        // The list shows rootContainer as this item's view, so its size and top are what the
        // scroll helpers read.
        return rootContainer;
    }

    @Override
    public void onShow() {
        // The old keys saved in the fields must be cancelled before the fields are replaced;
        // updating primaryKey first would leave the earlier request running against this callback.
        imageLoader.cancel(primaryKey, this);
        imageLoader.cancel(secondaryKey, this);
        if (ImageUtils.isNotBlank(getImageUrl())) {
            imageLoader.cancel(getImageUrl(), this);
        }

        // Clears the icon and fade image so a recycled row does not show the previous row's
        // pictures while the new ones load.
        showImage(null, false);
        fadeInImage(fadeImageView, null, false, getData3());

        primaryLoaded = false;
        secondaryLoaded = false;
        primaryKey = getPrimaryKey();

        // Fading stays on only when no gif movie is cached for this URL.
        fadeEnabled = DrawableCache.getMovie(getImageUrl()) == null;
        // 如果gif已经存在则不加载drawable，防止二者覆盖发生闪烁
        if (!ImageUtils.isNotBlank(getImageUrl()) || DrawableCache.getMovie(getImageUrl()) == null) {
            imageLoader.display(primaryKey, this);
        }

        secondaryKey = getSecondaryKey();
        imageLoader.display(secondaryKey, this);

        // urlCached notes whether the gif was cached before this request; showDrawable uses it to
        // decide on a rebind. With a blank URL the field keeps its earlier value.
        if (ImageUtils.isNotBlank(getImageUrl())) {
            urlCached = DrawableCache.getMovie(getImageUrl()) != null;
        }
        imageLoader.display(getImageUrl(), this);
    }

    @Override
    public void initViews() {
        // Cancels the requests for the stored keys and the current URL, without touching views or
        // flags.
        imageLoader.cancel(primaryKey, this);
        imageLoader.cancel(secondaryKey, this);
        if (ImageUtils.isNotBlank(getImageUrl())) {
            imageLoader.cancel(getImageUrl(), this);
        }
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // When isPicLoadAllowed() is false, null is returned and the loaded flags are left
        // unchanged.
        if (!isPicLoadAllowed()) {
            return null;
        }

        // Returns the cached drawable for the key, or null. A hit on the primary or secondary key
        // sets the matching loaded flag, which makes the next showDrawable for that key skip or
        // reset its special handling.
        Drawable d = DrawableCache.getDrawable(key);
        if (d != null) {
            if (!primaryLoaded && key.equals(getPrimaryKey())) {
                primaryLoaded = true;
            }
            if (!secondaryLoaded && key.equals(getSecondaryKey())) {
                secondaryLoaded = true;
            }
        }
        return d;
    }

    @Override
    public void showDrawable(Object key, Drawable d) {
        // A primary result is stored in DrawableCache and passed to recycleDrawable. If
        // getErrorDrawable already marked it loaded, it is shown without a fade and the flag is
        // cleared. Otherwise it fades in and, when the item is visible, rebindIfNeeded runs.
        // Either way fadeEnabled is turned off.
        if (key.equals(getPrimaryKey())) {
            DrawableCache.putDrawable(key, d);
            DrawableCache.recycleDrawable(d);
            if (primaryLoaded) {
                showImage(d, false);
                primaryLoaded = false;
            } else {
                showImage(d, true);
                if (isItemVisible()) {
                    rebindIfNeeded();
                }
            }
            fadeEnabled = false;
        } else if (key.equals(getSecondaryKey())) {
            DrawableCache.putDrawable(key, d);
            DrawableCache.recycleDrawable(d);
            if (secondaryLoaded) {
                // Both branches fade the secondary image in with animation; the only difference is
                // that the loaded flag is cleared.
                fadeInImage(fadeImageView, d, true, getData3());
                secondaryLoaded = false;
            } else {
                fadeInImage(fadeImageView, d, true, getData3());
            }
        } else if (key.equals(getImageUrl())) {
            // A result for the image URL is used only when a gif movie is cached for it. A rebind
            // happens only when the gif was not cached at onShow time, and urlCached is then reset
            // to false.
            if (DrawableCache.getMovie(getImageUrl()) != null) {
                showImage(d, false);
                // gif不是加载前就已缓存时，rebind一次
                if (!urlCached) {
                    if (isItemVisible()) {
                        rebindIfNeeded();
                    }
                }
                urlCached = false;
            }
        }
    }

    @Override
    public boolean needsLoad(Object key) {
        // Every known key, whether primary, secondary or image URL, loads only while canLoadImages
        // allows it; any other key is refused.
        if (key.equals(getPrimaryKey()) || key.equals(getImageUrl())) {
            return canLoadImages();
        }

        if (key.equals(getSecondaryKey())) {
            return canLoadImages();
        }

        return false;
    }

    /**
     * Written in onShow and read and cleared in showDrawable when the image-URL result arrives.
     */
    private boolean urlCached;

    public boolean isPicLoadAllowed() {
        // This returns the picture-loading permission AppSettings computed last, and every image
        // check here depends on it.
        return AppSettings.getInstance(getActivity6()).isPicLoadAllowed();
    }

    public boolean canLoadImages() {
        // A separate entry point so subclasses can add conditions on top of canLoadImagesNow.
        return canLoadImagesNow();
    }

    /**
     * Without a parent only isPicLoadAllowed() decides; with one, the parent's buildViews() must
     * also return true.
     */
    public boolean canLoadImagesNow() {
        if (getParent2() != null) {
            return isPicLoadAllowed() && getParent2().buildViews();
        }
        return isPicLoadAllowed();
    }

    public abstract View createLeftView();

    public abstract View createActionView();

    /**
     * The default of false leaves the action view top-aligned; with the default getActionHeight of
     * match_parent it already fills the content height.
     */
    protected boolean isActionCentered() {
        return false;
    }

    public int getIconContainerLeftMargin() {
        return getActivity6().getDimenPixelSize(R.dimen.page_padding_LR);
    }

    public int getIconContainerRightMargin() {
        return getActivity6().getDimenPixelSize(R.dimen.normal_space);
    }

    /**
     * One value sizes the icon container and all four stacked views inside it.
     */
    public int getIconSize() {
        return getActivity6().getThemeDimenPixelSize(R.dimen.item_icon_size);
    }

    public int getContentHeight() {
        return getActivity6().getThemeDimenPixelSize(R.dimen.item_content_height);
    }

    public int getActionWidth() {
        return getActivity6().getThemeDimenPixelSize(R.dimen.action_area_width);
    }

    public void addToIconContainer(View view, ViewGroup.LayoutParams params) {
        iconContainer.addView(view, params);
    }

    /**
     * The create hooks below return null by default, and buildLayout then skips that part
     * entirely, rules included.
     */
    public View createLeadingView() {
        return null;
    }

    public View createFooterView() {
        return null;
    }

    /**
     * Consulted only when the footer's placement rule at construction applies.
     */
    protected boolean shouldAlignFooter() {
        return false;
    }

    public View createBottomView() {
        return null;
    }

    public View createExtraView() {
        return null;
    }

    public RotateButton createRotateButton() {
        return null;
    }

    protected int getFooterLeftMargin() {
        return 0;
    }

    /**
     * Callbacks compare keys with equals, while showImage compares them by reference, so an
     * implementation should return the same object each time for the fade suppression to work.
     */
    public abstract Object getPrimaryKey();

    public abstract Object getSecondaryKey();

    public abstract String getImageUrl();

    /**
     * The default of match_parent lets the action column fill the content height.
     */
    public int getActionHeight() {
        return LayoutParams.MATCH_PARENT;
    }

    public int getContentRightPadding() {
        return 0;
    }

    protected int getIconInnerRightMargin() {
        return 0;
    }

    protected int getIconInnerBottomMargin() {
        return 0;
    }

    public int getRootRightPadding() {
        return 0;
    }

    public int getRootLeftPadding() {
        return 0;
    }

    public int getContentLeftPadding() {
        return 0;
    }

    /**
     * The default of true keeps the bottom view hidden after construction.
     */
    protected boolean isBottomGone() {
        return true;
    }

    protected int getActionTopPadding(){
        return 0;
    }

    protected int getActionRightPadding() {
        return 0;
    }

    protected int getActionLeftPadding(){
        return 0;
    }

    protected int getBottomLeftPadding() {
        return 0;
    }

    protected int getBottomRightPadding() {
        return 0;
    }

    /**
     * onExpanded is called from user-driven expand and from showExtra; onCollapsed only from
     * user-driven collapse.
     */
    public interface ExpandListener {
        public void onExpanded(BaseAppCardView<?> layout);

        public void onCollapsed(BaseAppCardView<?> layout);
    }
}
