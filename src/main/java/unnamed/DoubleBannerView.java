/*
 * Two-image banner row: a horizontal LinearLayout holding a left and a right ImageFrame, fed from
 * the first and second children of a TreeNode. Sizes come from the list view's measured width and
 * are worked out again on each bindData. Images load through AsyncImageLoader with a key and a
 * pending flag for each side, replacing the single-icon logic of AsyncIconHolder. A side's flag
 * records that a cached copy was found, so that side's showDrawable shows it without animation.
 * Fresh loads on a visible item and each updatePosition report display statistics per child. Taps
 * report a click and dispatch the child's launch info through ActionDispatcher.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

/**
 * 两联广告
 */
public class DoubleBannerView extends AsyncIconHolder implements AsyncImageLoader.ImageCallback, ItemView
{
    /** 宽高比 */
    public final float   aspectRatio = 0.5782609f;

    /** 根布局 */
    private LinearLayout container;

    /** 左侧容器 */
    private ImageFrame   leftFrame;

    /** 左侧图片key */
    private Object       leftKey;

    /** 左侧加载下一张图片的标记 */
    private boolean      leftPending;

    /** 右侧容器 */
    private ImageFrame   rightFrame;

    /** 右侧图片key */
    private Object       rightKey;

    /** 右侧加载下一张图片的标记 */
    private boolean      rightPending;

    /** 广告图片的宽度 */
    private int          frameWidth  = -1;

    /** 点击动作分发 */
    private ActionDispatcher imageCache;

    /**
     * Generic setData goes through bindData so each data change also resizes the row; data must be
     * a TreeNode.
     */
    @Override
    public void setData(Object data)
    {
        bindData((TreeNode)data);
    }

    /** 列表视图 */
    private AbsListView  listView;

    /** 图片加载队列 */
    private AsyncImageLoader bannerImageLoader;

    /**
     * listView is assigned before initLayout because both size passes return early without it.
     */
    public DoubleBannerView(MarketBaseActivity activity, AbsListView listView, TreeNode data, ListItemController parentAdapter, boolean isListFootAdapter)
    {
        super(activity, data, parentAdapter, isListFootAdapter);
        imageCache = ActionDispatcher.getInstance();
        this.listView = listView;
        bannerImageLoader = AsyncImageLoader.getInstance(activity);
        initLayout();
    }

    @Override
    public View getRootView()
    {
        return container;
    }

    /**
     * Here the left frame is the target, not the base class's iconView.
     */
    public void showImage(Drawable drawable, boolean isAnim)
    {
        if (leftFrame == null)
        {
            return;
        }
        leftFrame.setIconDrawable(drawable, isAnim);
    }

    public void setLeftVisible(boolean visible)
    {
        if (leftFrame == null)
        {
            return;
        }
        leftFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showRight(Drawable drawable, boolean isAnim)
    {
        if (rightFrame == null)
        {
            return;
        }
        rightFrame.setIconDrawable(drawable, isAnim);
    }

    public void setRightVisible(boolean visible)
    {
        if (rightFrame == null)
        {
            return;
        }
        rightFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void bindData(TreeNode data)
    {
        // Stores the data, then resizes. Both passes read the list's current measured width, so a
        // list not yet measured gives a width of 0.
        super.setData(data);
        updateSize();
        updateMargins();
    }

    private void initLayout()
    {
        container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setPadding(0, getActivity().getThemeDimenPixelSize(R.dimen.margin_large), 0, 0);
        // updateSize can run before the frames exist. updateMargins must wait until both are
        // added, because it returns early while either frame is null.
        updateSize();

        leftFrame = new ImageFrame(getActivity());
        leftFrame.setOnClickListener(new LeftClickListener());
        container.addView(leftFrame);

        rightFrame = new ImageFrame(getActivity());
        rightFrame.setOnClickListener(new RightClickListener());
        container.addView(rightFrame);

        updateMargins();
    }

    private void updateSize()
    {
        if (container == null || listView == null)
        {
            return;
        }

        frameWidth = listView.getMeasuredWidth();
        // Container height is 0.29166666 of the list width; for 1000 px that is (int)291.67 = 291.
        int layoutHeight = (int)(frameWidth * 0.29166666f);

        final ViewGroup.LayoutParams lp = container.getLayoutParams();
        // Params are replaced only when the size changed, which avoids a fresh layout on every
        // bind.
        if (lp == null || lp.width != frameWidth || lp.height != layoutHeight)
        {
            container.setLayoutParams(new AbsListView.LayoutParams(frameWidth, layoutHeight));
        }
    }

    private void updateMargins()
    {
        if (container == null || listView == null || leftFrame == null || rightFrame == null)
        {
            return;
        }

        int margin = getActivity().getThemeDimenPixelSize(R.dimen.margin_small);
        // Three small margins: left of the left frame, between the frames, and right of the right
        // frame. For a 1000 px list and a 20 px margin, frameWidth is 940, each child is 470 wide,
        // and the height is (int)(470 × 0.5782609) = 271.
        frameWidth = listView.getMeasuredWidth() - 3 * margin;
        int childWidth = frameWidth / 2;
        int childHeight = (int)(childWidth * aspectRatio);

        LinearLayout.LayoutParams childLp = (LinearLayout.LayoutParams)leftFrame.getLayoutParams();
        // Params are rebuilt only when the height differs from the computed one.
        if (childLp == null || childLp.height != childHeight)
        {
            childLp = new LinearLayout.LayoutParams(childWidth, childHeight);
            childLp.leftMargin = margin;
            childLp.rightMargin = margin;
            leftFrame.setLayoutParams(childLp);
        }

        childLp = (LinearLayout.LayoutParams)rightFrame.getLayoutParams();
        if (childLp == null || childLp.height != childHeight)
        {
            childLp = new LinearLayout.LayoutParams(childWidth, childHeight);
            // The right frame gets only a right margin; the left frame's right margin already
            // separates the two.
            childLp.rightMargin = margin;
            rightFrame.setLayoutParams(childLp);
        }
    }

    @Override
    public void onShow()
    {
        // Replaces the base class's single-key load and does not call super. It cancels both old
        // keys, blanks both frames, resets both flags, then requests the left image and then the
        // right.
        bannerImageLoader.cancel(leftKey, this);
        bannerImageLoader.cancel(rightKey, this);

        showImage(null, false);
        showRight(null, false);

        leftPending = false;
        rightPending = false;

        leftKey = getLeftKey();
        bannerImageLoader.display(leftKey, this);

        rightKey = getRightKey();
        bannerImageLoader.display(rightKey, this);
    }

    private Object getLeftKey()
    {
        // The first child's icon key, or null with no children; needsLoad rejects a null key.
        if (getData() != null && ((TreeNode)getData()).getChildren() != null && ((TreeNode)getData()).getChildren().size() >= 1)
        {
            return ((TreeNode)((TreeNode)getData()).getChildren().get(0)).getIconKey();
        }
        return null;
    }

    private Object getRightKey()
    {
        if (getData() != null && ((TreeNode)getData()).getChildren() != null && ((TreeNode)getData()).getChildren().size() >= 2)
        {
            return ((TreeNode)((TreeNode)getData()).getChildren().get(1)).getIconKey();
        }
        return null;
    }

    @Override
    public Drawable getErrorDrawable(Object url)
    {
        // When images are off, no cached drawable is offered.
        if (!shouldShowImage())
        {
            return null;
        }

        Drawable drawable = DrawableCache.getSmallDrawable(url);
        if (drawable != null && url != null)
        {
            // The left side is checked first, so if both sides share a key only the left flag is
            // set.
            if (url.equals(getLeftKey()) && !leftPending)
            {
                leftPending = true;
            }
            else if (url.equals(getRightKey()) && !rightPending)
            {
                rightPending = true;
            }
        }
        return drawable;
    }

    @Override
    public Drawable getLoadingDrawable(Object key)
    {
        if (key == null)
        {
            return null;
        }
        String cacheKey = String.valueOf(key.hashCode());
        // Uses the same hashCode cache naming as the base class, but at the
        // ICON_BANNER_DOUBLE_IMAGELOAD size.
        Drawable d = AsyncImageLoader.loadDrawable(getActivity(), cacheKey, false,
                AsyncImageLoader.ImageSize.ICON_BANNER_DOUBLE_IMAGELOAD);
        if (d == null)
        {
            d = AsyncImageLoader.loadUrlDrawableCached(getActivity(),
                    cacheKey, (String)key, false, AsyncImageLoader.ImageSize.ICON_BANNER_DOUBLE_IMAGELOAD);
        }
        return d;
    }

    @Override
    public boolean needsLoad(Object key)
    {
        if (key == null)
        {
            return false;
        }
        // Either side's current key qualifies.
        if (key.equals(getLeftKey()) || key.equals(getRightKey()))
        {
            return shouldShowImage();
        }
        return false;
    }

    @Override
    public void showDrawable(Object key, Drawable d)
    {
        if (key == null)
        {
            return;
        }
        if (key.equals(getLeftKey()))
        {
            DrawableCache.putSmallDrawable(key, d);
            DrawableCache.recycleSmallDrawable(d);
            // A cached copy shows without animation and clears the flag. A fresh load animates
            // and, when the item is visible, reports that side's display through loadFrame.
            if (leftPending)
            {
                showImage(d, false);
                leftPending = false;
            }
            else
            {
                showImage(d, true);
                if (isItemVisible())
                {
                    loadFrame(0);
                }
            }
        }
        else if (key.equals(getRightKey()))
        {
            DrawableCache.putSmallDrawable(key, d);
            DrawableCache.recycleSmallDrawable(d);
            if (rightPending)
            {
                showRight(d, false);
                rightPending = false;
            }
            else
            {
                showRight(d, true);
                if (isItemVisible())
                {
                    loadFrame(1);
                }
            }
        }
    }

    @Override
    public void updatePosition(int position)
    {
        // A new position reports both sides' display again.
        this.position = position;
        loadFrame(0);
        loadFrame(1);
    }

    protected void loadFrame(int index)
    {
        TreeNode treeNode = (TreeNode)getData();
        // Needs at least two children, so a one-child banner reports nothing even though its left
        // image shows.
        if (treeNode == null || treeNode.getChildren() == null || treeNode.getChildren().size() < 2)
        {
            return;
        }
        if (index == 0 || index == 1)
        {
            Object object = treeNode.getChildren().get(index);
            if (object instanceof BaseInfo)
            {
                BaseInfo base = (BaseInfo)object;
                if (base.isValid())
                {
                    // Before the display is reported, hidden is set to whether that side's image
                    // is already in the small cache.
                    base.setHidden(isFrameCached(index));
                    AdStatistics.getInstance().reportDisplayed(base);
                }
            }
        }
    }

    /**
     * Any index other than 0 is treated as the right side.
     */
    protected boolean isFrameCached(int index)
    {
        Object key;
        if (index == 0)
        {
            key = getLeftKey();
        }
        else
        {
            key = getRightKey();
        }
        return DrawableCache.getSmallDrawable(key) != null;
    }

    @Override
    public void initViews()
    {
        // Resets and cancels both sides but keeps the keys, as the base initViews does for its
        // single key.
        leftPending = false;
        rightPending = false;
        bannerImageLoader.cancel(leftKey, this);
        bannerImageLoader.cancel(rightKey, this);
    }

    /**
     * Used by openItem as the click statistic id; always 0.
     */
    public long getKey()
    {
        return 0L;
    }

    /**
     * 点击左侧广告
     */
    class LeftClickListener implements View.OnClickListener
    {
        private LeftClickListener()
        {
        }

        @Override
        public void onClick(View v)
        {
            TreeNode treeNode = (TreeNode)getData();
            // The left side needs at least one child and the right at least two; the data itself
            // must not be null.
            if (treeNode.getChildren() != null && treeNode.getChildren().size() >= 1)
            {
                TreeNode node = (TreeNode)((TreeNode)getData()).getChildren().get(0);
                AdStatistics.getInstance().reportClicked(node);
                openItem(node);
            }
        }
    }

    /**
     * 点击右侧广告
     */
    class RightClickListener implements View.OnClickListener
    {
        private RightClickListener()
        {
        }

        @Override
        public void onClick(View v)
        {
            TreeNode treeNode = (TreeNode)getData();
            if (treeNode.getChildren() != null && treeNode.getChildren().size() >= 2)
            {
                TreeNode node = (TreeNode)((TreeNode)getData()).getChildren().get(1);
                AdStatistics.getInstance().reportClicked(node);
                openItem(node);
            }
        }
    }

    private void openItem(TreeNode treeNode)
    {
        // A click is reported only when a Callback listener has been set.
        if (listener != null)
        {
            StatsReporter.reportClick(getKey());
        }
        treeNode.setLaunchInfo((BaseInfo)treeNode.getLaunchInfo());
        imageCache.dispatch(treeNode.getLaunchInfo(), treeNode.getIndex(),
                getActivity(), 1, treeNode.getTag());
    }
}
