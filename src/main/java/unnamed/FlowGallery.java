/*
 * A horizontally scrolling, adapter-backed carousel that keeps one item centred as the highlighted
 * one and draws its neighbours scaled, faded or rotated by their distance from the centre.
 * layoutChildren rebuilds the children around highlightedPosition through makeAndAddView, then
 * fillLeft and fillRight add items outward until one would fall off screen. scrollContent shifts
 * the children, recycles those leaving the content area, refills the opposite side and
 * re-highlights whichever child is nearest the centre. firstPosition and lastPosition track the
 * adapter positions of child 0 and of the last child, and each fill step starts from them. When
 * column layout is on, onMeasure must run before layout, because pickOrientation derives interval,
 * itemWidth and itemHeight there.
 */
package unnamed;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

public class FlowGallery extends CarouselView {

	/**
	 * The adapter position of the leftmost child
	 */
	protected int firstPosition;

	/**
	 * The adapter position of the rightmost child
	 */
	protected int lastPosition;

	/**
	 * The position of the highlighted item
	 */
	protected int highlightedPosition;

	/**
	 * The view displayed in the highlighted item
	 */
	protected View highlightedView;

	/**
	 * The listener to be notified when selection changes
	 */
	protected OnSelectionChangeListener selectionListener;

	/**
	 * The listener to be notified when selected changes
	 */
	protected OnSelectedChangeListener selectedListener;

	/**
	 * The inter-pair distance between adjacent items, in pixels
	 */
	protected int interval;

	/**
	 * Gap taken from each column's width and added to the part-show step. Only pickOrientation
	 * sets it, from the portrait or landscape spacing, so it stays 0 until column layout has been
	 * measured.
	 */
	private int itemSpacing;
	/**
	 * Width-to-height ratio for column items. With -1.0f, pickOrientation makes the item height
	 * MATCH_PARENT, and with -2.0f it makes it WRAP_CONTENT, instead of width divided by ratio.
	 */
	private float itemAspectRatio;
	private int itemMargin;
	private int landscapeColumnCount;
	private int portraitColumnCount;
	private int landscapeSpacing;
	private int portraitSpacing;
	private boolean columnLayoutEnabled;
	/**
	 * Chooses the look. 0 scales and fades, 1 also rotates about Y, 2 keeps items flat at full
	 * size, and 3 enlarges and rotates with distance. Any other value leaves the matrix unchanged
	 * with full alpha.
	 */
	private int flowStyle;
	/**
	 * Only has an effect when flowStyle is 2. The step between item centres then becomes itemWidth
	 * + itemSpacing instead of interval, and full-width items lose margin and spacing on both
	 * sides.
	 */
	private boolean partShowEnabled;
	/**
	 * When false, fillLeft, fillRight and getClampedDelta stop the first and last items at the
	 * content centre. When true, getClampedDelta never clamps scrolling.
	 */
	private boolean repeatEnabled = true;

	// 3D perspective factor
	private float perspectiveFactor = 1.2f;

	/**
	 * makeAndAddView casts every child's layout params to this type. A child with no params gets
	 * the WRAP_CONTENT default instead.
	 */
	public static class GalleryLayoutParams extends LayoutParams {

		public GalleryLayoutParams(int width, int height) {
			super(width, height);
		}
	}

	/**
	 * Gets the inter-pair distance between adjacent items
	 * 
	 * @return The distance, in pixels
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * Gets the width used for scaling items by their distance from the center
	 * 
	 * @return The width, in pixels
	 */
	public int getGalleryWidth() {
		// Example: a 1000 px wide view with the default factor 1.2 gives 1200, so an item 300 px
		// from the centre scales to 0.75 in the default style.
		return (int) (getWidth() * perspectiveFactor);
	}

	/**
	 * Gets the horizontal margin of the items
	 * 
	 * @return Horizontal margin in pixels
	 */
	public int getItemMargin() {
		return itemMargin;
	}

	/**
	 * Gets the aspect ratio of the items. Only valid when column layout is enabled
	 * 
	 * @return Aspect ratio
	 * @see #setColumnLayout
	 */
	public float getItemAspectRatio() {
		return itemAspectRatio;
	}

	/**
	 * Gets the column count in portrait orientation. Only valid when column layout is enabled
	 * 
	 * @return Column count
	 * @see #setColumnLayout
	 */
	public int getPortraitColumnCount() {
		return portraitColumnCount;
	}

	/**
	 * Gets the column count in landscape orientation. Only valid when column layout is enabled
	 * 
	 * @return Column count
	 * @see #setColumnLayout
	 */
	public int getLandscapeColumnCount() {
		return landscapeColumnCount;
	}

	/**
	 * Gets the calculated width of each item
	 * 
	 * @return The item width, in pixels
	 */
	public int getItemWidth() {
		return itemWidth;
	}

	/**
	 * Gets the calculated height of each item
	 * 
	 * @return The item height, in pixels
	 */
	public int getItemHeight() {
		return itemHeight;
	}

	/**
	 * Gets the currently highlighted item
	 * 
	 * @return The position of the item
	 */
	public int getSelection() {
		return highlightedPosition;
	}

	/**
	 * Sets the listener to be notified when selection is changed
	 * 
	 * @param listener
	 *            The listener object
	 * @see OnSelectionChangeListener
	 */
	public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
		selectionListener = listener;
	}

	/**
	 * Sets the listener to be notified when selected is changed
	 * 
	 * @param listener
	 *            The listener object
	 * @see OnSelectedChangeListener
	 */
	public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
		selectedListener = listener;
	}

	/**
	 * Sets the inter-pair distance between adjacent items
	 * 
	 * @param interval
	 *            The distance, in pixels
	 */
	public void setInterval(int interval) {
		// Clamped to at least 1 because interval divides pixel distances in getPositionOfView,
		// getColumnCount and scrollContent.
		this.interval = Math.max(1, interval);
	}

	/**
	 * Sets the flow style of the gallery
	 * 
	 * @param style
	 *            Flow style
	 */
	public void setFlowStyle(int style) {
		flowStyle = style;
	}

	/**
	 * Sets whether to show extra parts besides main items
	 * 
	 * @param enabled
	 *            True to show extra parts
	 */
	public void setPartShowEnable(boolean enabled) {
		partShowEnabled = enabled;
	}

	/**
	 * Sets the horizontal margin of the items
	 * 
	 * @param width
	 *            Width in pixels
	 */
	public void setItemMargin(int width) {
		itemMargin = width;
	}

	/**
	 * Sets the perspective factor, which scales the gallery width used when items are scaled by their distance
	 * from the center
	 * 
	 * @param factor
	 *            Perspective factor
	 */
	public void setPerspectiveFactor(float factor) {
		perspectiveFactor = factor;
	}

	/**
	 * Enables column layout and sets column layout parameters
	 * 
	 * @param enabled
	 *            True to enabled column layout
	 * @param aspectRatio
	 *            The aspect ratio of items. -1.0f fill the item height, -2.0f to use the item's original height
	 * @param portraitColumnCount
	 *            Column count in portrait orientation
	 * @param landscapeColumnCount
	 *            Column count in landscape orientation
	 * @param portraitSpacing
	 *            Column spacing in portrait orientation
	 * @param landscapeSpacing
	 *            Column spacing in landscape orientation
	 */
	public void setColumnLayout(boolean enabled, float aspectRatio, int portraitColumnCount,
			int landscapeColumnCount, int portraitSpacing, int landscapeSpacing) {
		columnLayoutEnabled = enabled;

		if (columnLayoutEnabled) {
			this.itemAspectRatio = aspectRatio;

			// Counts below 1 become 1 so pickOrientation can divide the content width by them.
			// When enabled is false, the earlier values are left as they were.
			this.portraitColumnCount = portraitColumnCount <= 1 ? 1 : portraitColumnCount;
			this.landscapeColumnCount = landscapeColumnCount > 1 ? landscapeColumnCount : 1;

			this.portraitSpacing = portraitSpacing;
			this.landscapeSpacing = landscapeSpacing;
		}
	}

	/**
	 * Sets whether to enable items repeating
	 * 
	 * @param enabled
	 *            True to enable items repeating
	 */
	public void setRepeat(boolean enabled) {
		repeatEnabled = enabled;
		if (repeatEnabled) {
			// Turning repeat off leaves the edge effect setting as it was.
			setEdgeEffectEnabled(false);
		}
	}

	/**
	 * Sets items' width and height manually. This will disable column layout
	 * 
	 * @param itemWidth
	 *            Item width
	 * @param itemHeight
	 *            Item height
	 */
	public void setItemSize(int itemWidth, int itemHeight) {
		columnLayoutEnabled = false;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		// The step between items follows the manual width with no spacing, and onMeasure no longer
		// recomputes it because column layout is now off.
		this.interval = this.itemWidth;
	}

	public FlowGallery(Context context) {
		super(context);

		initialize();
	}

	private void initialize() {
		// A value of -1 marks no highlighted item and no laid-out range. layoutChildren turns a -1
		// highlight into 0.
		interval = 1;
		highlightedPosition = -1;
		firstPosition = -1;
		lastPosition = -1;

		selectedPosition = -1;
		selectedView = null;

		// With static transformations on, Android calls getChildStaticTransformation for each
		// child when drawing.
		setStaticTransformationsEnabled(true);
		if (Build.VERSION.SDK_INT >= 7) {
			// Passes setChildrenDrawingOrderEnabled with true to ReflectUtil on API 7 and later.
			// With that ViewGroup flag on, Android draws children in the order
			// getChildDrawingOrder returns.
			ReflectUtil.invokeMethod(Object.class, ViewGroup.class, "setChildrenDrawingOrderEnabled", new Class<?>[] { boolean.class },
					this, new Object[] { true }, true);
		}
	}

	/**
	 * The sign of distance is ignored. Example with gallery width 1200 and distance 300: style 2
	 * gives 1.0, style 3 gives (1 + 0.25) / 1.5 ≈ 0.83, and any other style gives 0.75.
	 */
	private float scaleForDistance(float distance) {
		if (flowStyle == 2) {
			return 1.0f;
		} else if (flowStyle == 3) {
			return (1.0f + Math.abs(distance) / getGalleryWidth()) / 1.5f;
		} else {
			return 1.0f - Math.abs(distance) / getGalleryWidth();
		}
	}

	/**
	 * The selected-change listener fires only when the position actually differs. The indicator
	 * update and the selection-change listener run on every call, including each call from
	 * scrollContent.
	 */
	protected void selectItem(int position, View child) {
		if (position != highlightedPosition) {
			notifySelectedChange(position, child);
		}

		highlightedPosition = position;

		if (highlightedView != null) {
			highlightedView.setSelected(false);
		}
		highlightedView = child;
		if (highlightedView != null) {
			highlightedView.setSelected(true);
		}

		if (selectionIndicator != null) {
			selectionIndicator.setCount(getItemCount());
			selectionIndicator.setSelection(highlightedPosition);
		}

		notifySelectionChange(highlightedPosition, highlightedView);
	}

	/**
	 * Re-highlights the child whose centre lies nearest the content centre. On a tie the leftmost
	 * child wins, because only a strictly smaller distance replaces the current best.
	 */
	private void clearPressedState() {
		int childCount = getChildCount();
		if (childCount <= 0) {
			return;
		}

		float min = Integer.MAX_VALUE;
		float center = getContentCenterX();
		int nearestPos = firstPosition;
		View nearestView = getChildAt(0);
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			float d = Math.abs(getViewCenterX(child) - center);
			if (d < min) {
				min = d;
				// Children run left to right from firstPosition, so child i maps to
				// wrapIndex(firstPosition, i).
				nearestPos = wrapIndex(firstPosition, i);
				nearestView = child;
			}
		}

		selectItem(nearestPos, nearestView);
	}

	/**
	 * right starts as the centre of the leftmost placed item. Each pass steps it one slot left and
	 * builds the item before firstPosition. The loop stops when makeAndAddView returns null,
	 * either because the item would lie off screen or because the position is outside the adapter.
	 */
	private void fillLeft(float right) {
		do {
			if (!repeatEnabled && firstPosition == 0) {
				View child = getChildAt(0);
				if (child != null) {
					// offset is the leftmost child's centre minus the content centre. Example: a
					// child spanning 500 to 700 with a content centre of 540 gives 60, and
					// shifting by -60 brings item 0 back to the centre.
					int offset = (int) ((child.getLeft() + child.getRight() - (int) (getContentCenterX() * 2)) / 2);
					if (offset > 0) {
						stopScroll();
						applyScrollOffset(-offset);
					}
				}

				break;
			}

			if (flowStyle == 2 && partShowEnabled) {
				right -= itemWidth + itemSpacing;
			} else {
				right -= interval;
			}

			int position = 0;
			if (firstPosition != -1) {
				// -1 means nothing is laid out yet, so filling starts at position 0.
				position = wrapIndex(firstPosition, -1);
			}

			if (null == makeAndAddView(right, position, true)) {
				break;
			}
		} while (true);
	}

	/**
	 * Mirror of fillLeft. It steps the centre one slot right and appends the item after
	 * lastPosition until an item would start past the content's right edge or no position remains.
	 */
	private void fillRight(float left) {
		do {
			if (!repeatEnabled && lastPosition == getItemCount() - 1) {
				View child = getChildAt(getChildCount() - 1);
				if (child != null) {
					// Positive when the last item's centre is left of the content centre. The
					// content is pushed back by that amount so the last item does not pass the
					// centre.
					int offset = (int) ((int) (getContentCenterX() * 2) - child.getLeft() - child.getRight()) / 2;
					if (offset > 0) {
						stopScroll();
						applyScrollOffset(offset);
					}
				}

				break;
			}

			if (flowStyle == 2 && partShowEnabled) {
				left += itemWidth + itemSpacing;
			} else {
				left += interval;
			}

			int position = 0;
			if (lastPosition != -1) {
				position = wrapIndex(lastPosition, 1);
			}

			if (null == makeAndAddView(left, position, false)) {
				break;
			}
		} while (true);
	}

	/**
	 * edge is the centre x of the new child on either side. The child is recycled and null is
	 * returned when it would lie wholly outside the content area on the side being filled.
	 */
	private View makeAndAddView(float edge, int position, boolean leftEdge) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return null;
		}

		View oldView = obtainRecycledView();
		// The adapter may return the recycled view or a new one. When it returns a new one, the
		// unused recycled view is handed back for later reuse.
		View child = adapter.getView(position, oldView, this);
		if (child == null) {
			return null;
		}

		child.setFocusable(false);
		if (child != oldView) {
			recycleView(oldView);
		}
		GalleryLayoutParams lp = (GalleryLayoutParams) child.getLayoutParams();
		if (lp == null) {
			lp = (GalleryLayoutParams) generateDefaultLayoutParams();
		}

		// Column layout forces the size from pickOrientation, which is itself MATCH_PARENT or
		// WRAP_CONTENT when the aspect ratio is -1.0f or -2.0f.
		if (columnLayoutEnabled) {
			lp.width = itemWidth;
			lp.height = itemHeight;
		}

		int width = 0;
		int height = 0;

		int widthSpec, heightSpec;
		if (lp.width >= 0) {
			width = lp.width;
			widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		} else if (lp.width == LayoutParams.MATCH_PARENT) {
			// A full-width item still leaves out the spacing. In part-show mode it leaves out both
			// the margin and the spacing on each side.
			width = getContentWidth();
			if (flowStyle == 2 && partShowEnabled) {
				width -= 2 * itemMargin + 2 * itemSpacing;
			} else {
				width -= itemSpacing;
			}
			widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		} else if (lp.width == LayoutParams.WRAP_CONTENT) {
			widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
		} else {
			// Any other negative size measures as zero.
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
		}

		if (lp.height >= 0) {
			height = lp.height;
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else if (lp.height == LayoutParams.MATCH_PARENT) {
			height = getContentHeight();
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else if (lp.height == LayoutParams.WRAP_CONTENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
		}
		child.measure(widthSpec, heightSpec);
		if (lp.width == LayoutParams.WRAP_CONTENT) {
			width = child.getMeasuredWidth();
		}
		if (lp.height == LayoutParams.WRAP_CONTENT) {
			height = child.getMeasuredHeight();
		}

		int left;
		int right;
		int top;
		int direction;
		if (leftEdge) {
			// Example: edge 500, getLeft() 0 and width 200 give 600 before the shift, so the child
			// spans 400 to 600 and is centred on edge.
			left = (int) (edge - getLeft() + width / 2);
			if (left <= getContentLeft()) {
				recycleView(child);
				return null;
			}
			direction = View.FOCUS_LEFT;
			right = left;
			left -= width;
			// The child is centred vertically within the padded content area.
			top = (getContentHeight() - height) / 2 + getPaddingTop();
			firstPosition = position;
			child.layout(left, top, right, top + height);
			// Inserting at index 0 keeps children in left-to-right order, so child 0 holds
			// firstPosition.
			addViewInLayout(child, 0, lp);
		} else {
			right = (int) (edge - getLeft() - width / 2);
			if (right >= getContentRight()) {
				recycleView(child);
				return null;
			}
			direction = View.FOCUS_RIGHT;
			left = right;
			right += width;
			top = (getContentHeight() - height) / 2 + getPaddingTop();
			lastPosition = position;

			child.layout(left, top, right, top + height);

			addViewInLayout(child, -1, lp);
		}

		// selectedPosition is the focus position handled by moveNext and movePrevious, which is
		// separate from highlightedPosition. The focus moves to the view built at
		// that position.
		if (-1 != selectedPosition && position == selectedPosition) {
			if (selectedView != null) {
				selectedView.setFocusable(false);
			}

			selectedView = child;
			selectedView.setFocusable(true);

			resetAutoPlay();
			selectedView.requestFocus(direction);
		}

		return child;
	}

	/**
	 * Derives column geometry from width and returns the desired height for onMeasure.
	 * resolveOrientation returning 1 selects the portrait values. Example: width 1080, no padding,
	 * 3 columns, spacing 12 and ratio 1.5 give interval 360, itemWidth 348 and a return of 232. In
	 * part-show style 2 with margin 10, itemWidth becomes 316.
	 */
	public int pickOrientation(int width) {
		int columnCount = 1;
		if (1 == resolveOrientation(width)) {
			columnCount = portraitColumnCount;
			itemSpacing = portraitSpacing;
		} else {
			columnCount = landscapeColumnCount;
			itemSpacing = landscapeSpacing;
		}
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		this.interval = (width - paddingLeft - paddingRight) / columnCount;

		if (flowStyle == 2 && partShowEnabled) {
			itemWidth = this.interval - 2 * itemSpacing - 2 * itemMargin;
		} else {
			itemWidth = this.interval - itemSpacing;
		}

		if (itemAspectRatio == -1.0f) {
			return itemHeight = LayoutParams.MATCH_PARENT;
		} else if (itemAspectRatio == -2.0f) {
			return itemHeight = LayoutParams.WRAP_CONTENT;
		} else {
			itemHeight = (int) (itemWidth / itemAspectRatio);
			return itemHeight + paddingTop + paddingBottom;
		}
	}

	/**
	 * In column mode this is the configured count for the current orientation. Otherwise it is the
	 * fractional number of interval-wide slots across the view, e.g. 1000 / 300 ≈ 3.33.
	 */
	public float getColumnCount() {
		if (columnLayoutEnabled) {
			if (1 == resolveOrientation(getWidth())) {
				return portraitColumnCount;
			} else {
				return landscapeColumnCount;
			}
		} else {
			return (float) getWidth() / interval;
		}
	}

	protected void notifySelectionChange(int position, View child) {
		if (selectionListener != null) {
			selectionListener.onSelectionChange(position, child);
		}
	}

	protected void notifySelectedChange(int position, View child) {
		if (selectedListener != null) {
			selectedListener.onSelectedChange(position, child);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new GalleryLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation transformation) {
		// The transform is rebuilt from scratch on each draw, from the child's horizontal distance
		// d to the content centre.
		transformation.clear();
		float childCenter = getViewCenterX(child);
		float galleryCenter = getContentCenterX();
		float d = childCenter - galleryCenter;
		float s = scaleForDistance(d);
		float alpha = 1.0f;

		switch (flowStyle) {
		case 0:
			transformation.getMatrix().setScale(s, s, child.getWidth() >> 1, child.getHeight() >> 1);
			// Alpha falls from 1 at full scale to 0 where the scale reaches 0.5, and negative
			// values are clamped to 0 below. For example, s 0.75 gives alpha 0.5.
			alpha = (s - 0.5f) * 2;
			break;
		case 1: {
			Matrix trans = transformation.getMatrix();
			Camera cp = new Camera();
			float rotateY = 0.0f;
			// Within one interval of the centre the angle is linear in d, and beyond that it is
			// ±90·s. The two agree at |d| = interval, so the rotation is continuous. Example:
			// interval 300, gallery width 1200 and d 150 give 0.75 × 90 × -0.5 = -33.75 degrees.
			rotateY = Math.abs(d) > interval ? (childCenter > galleryCenter ? -1 : 1) * 90 * s
					: scaleForDistance(interval) * 90 * (-d) / interval;
			cp.save();
			cp.translate(0, 0, 0);
			cp.rotateY(rotateY);
			cp.getMatrix(trans);
			cp.restore();
			// Translating by half the child size before and after the rotation makes it pivot on
			// the child's centre rather than its top-left corner.
			trans.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
			trans.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
			trans.postScale(s, s, child.getWidth() / 2, child.getHeight() / 2);
			alpha = (s - 0.5f) * 2;
			break;
		}
		case 3: {
			Matrix trans = transformation.getMatrix();
			Camera cp = new Camera();
			float rotateY = 0.0f;
			// In style 3, 1.5s - 1 equals |d| divided by the gallery width, so the angle is
			// 180·|d|/width, which is zero at the centre. Alpha stays 1.
			rotateY = (childCenter > galleryCenter ? -1 : 1) * 90 * (1.5f * s - 1) * 2;
			cp.save();
			cp.translate(0, 0, 0);
			cp.rotateY(rotateY);
			cp.getMatrix(trans);
			cp.restore();
			trans.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
			trans.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
			// The scale s + 0.2 is about 0.87 at the centre and grows with distance.
			trans.postScale(s + 0.2f, s + 0.2f, child.getWidth() / 2, child.getHeight() / 2);
			break;
		}
		default:
			break;
		}

		if (alpha > 0) {
			transformation.setAlpha(alpha);
		} else {
			transformation.setAlpha(0);
		}

		// Track the change of scale
		child.forceLayout();

		// Returning true makes Android apply this transformation to every child, even in styles
		// that leave the matrix unchanged.
		return true;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (childCount == 0 || highlightedView == null) {
			return 0;
		}

		int pieces = i;

		// Whether the highlighted item lies left of the center
		boolean right = getViewCenterX(highlightedView) < getContentCenterX() ? true : false;

		// Draw items by zigzag way
		if (pieces % 2 == 0) {
			if (right) {
				return childCount - 1 - pieces / 2;
			} else {
				return pieces / 2;
			}
		} else {
			if (right) {
				return pieces / 2;
			} else {
				return childCount - 1 - pieces / 2;
			}
		}
	}

	@Override
	protected Rect getChildRect(int position) {
		Rect result = null;
		View child = getChildAt(position);
		if (child != null) {
			result = new Rect();
			float childCenter = getViewCenterX(child);
			float childCenterY = getViewCenterY(child);
			float d = getContentCenterX() - childCenter;
			float s = scaleForDistance(d);
			float w = child.getWidth() * s;
			float h = child.getHeight() * s;
			result.left = (int) (childCenter - w / 2);
			result.top = (int) (childCenterY - h / 2);
			result.right = (int) (childCenter + w / 2);
			result.bottom = (int) (childCenterY + h / 2);
		}
		return result;
	}

	@Override
	public int getItemCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected int getOffsetForPosition(int position) {
		if (flowStyle == 2 && partShowEnabled) {
			return position * (itemWidth + itemSpacing);
		} else {
			return position * interval;
		}
	}

	@Override
	protected int getDistanceOnScrollIntoSlots() {
		if (highlightedView == null) {
			return 0;
		}
		return (int) (getContentCenterX() - getViewCenterX(highlightedView));
	}

	@Override
	protected int getPositionForOffset(float offset) {
		if (highlightedView == null) {
			return 0;
		}
		int result = (int) (getContentCenterX() - getViewCenterX(highlightedView));
		if (offset < 0) {
			if (result > 0) {
				if (flowStyle == 2 && partShowEnabled) {
					result -= itemWidth + itemSpacing;
				} else {
					result -= interval;
				}
			}
		} else if (offset > 0) {
			if (result < 0) {
				if (flowStyle == 2 && partShowEnabled) {
					result += itemWidth + itemSpacing;
				} else {
					result += interval;
				}
			}
		} else {
			result = getDistanceOnScrollIntoSlots();
		}
		return result;
	}

	@Override
	protected int getPositionOfView(View view) {
		if (view == null || highlightedPosition == -1 || highlightedView == null) {
			return -1;
		}

		// Integer division truncates toward zero. For example, a left edge 720 px right of the
		// highlighted one with interval 360 gives 2 steps.
		int spacings = (view.getLeft() - highlightedView.getLeft()) / interval;
		return wrapIndex(highlightedPosition, spacings);
	}

	@Override
	public void snapToNearest(boolean animated) {
		if (highlightedView == null) {
			return;
		}
		super.snapToNearest(animated);
	}

	@Override
	public void scrollToOffset(float offset, boolean animated) {
		if (highlightedView == null) {
			return;
		}
		super.scrollToOffset(offset, animated);
	}

	/**
	 * offset is a target adapter position, turned into a signed item count from the highlight.
	 * With repeat, the shorter of the direct and wrapped routes is used: with 10 items, highlight
	 * 8 and target 1, direct -7 loses to wrapped 1 + 10 - 8 = 3. The scroll amount is the distance
	 * to centre minus that count times interval.
	 */
	public void scrollToPosition(float offset, boolean animated) {
		int distance = getDistanceOnScrollIntoSlots();

		if (-1 != highlightedPosition) {
			if (offset == highlightedPosition) {
				offset = 0;
			} else {
				if (repeatEnabled) {
					float directOffset = offset - highlightedPosition;
					if (offset <= highlightedPosition) {
						offset = offset + getItemCount() - highlightedPosition;
					} else {
						offset = offset + (-highlightedPosition - getItemCount());
					}
					offset = Math.abs(directOffset) <= Math.abs(offset) ? directOffset : offset;
				} else {
					offset = offset - highlightedPosition;
				}
			}
		}
		int adjust = distance - (int) (offset * interval);
		scrollByOffset(adjust, animated);
	}

	@Override
	protected void layoutChildren(int left, int top, int right, int bottom) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			recycleView(child);
		}
		removeAllViewsInLayout();

		if (-1 == highlightedPosition) {
			highlightedPosition = 0;
		}

		float contentCenter = getContentCenterX();
		View sel = makeAndAddView(contentCenter, highlightedPosition, true);
		if (sel != null) {
			// makeAndAddView set only firstPosition, and fillRight steps from lastPosition, so
			// lastPosition must be set here too.
			firstPosition = highlightedPosition;
			lastPosition = highlightedPosition;

			fillLeft(contentCenter);
			fillRight(contentCenter);

			selectItem(highlightedPosition, sel);
		} else {
			highlightedPosition = -1;
		}

		invalidate();
	}

	@Override
	protected void scrollContent(int offset) {
		int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}

		// In a non-repeating gallery the delta is capped so an end item stops at the centre. A
		// capped delta also ends the running scroll.
		int clampedOffset = getClampedDelta(offset);
		if (clampedOffset != offset) {
			stopScroll();
			offset = clampedOffset;
		}

		if (offset == 0) {
			return;
		}

		boolean left = offset < 0;

		int iRemove = 0;
		int start = childCount - 1;

		int contentLeft = getContentLeft();
		int contentRight = getContentRight();

		// Centres of the end children after the shift, kept for the case where every child is
		// removed.
		float oldFirstPosition = getViewCenterX(getChildAt(0)) + offset;
		float oldLastPosition = getViewCenterX(getChildAt(start)) + offset;

		// Offset all the children and remove any that are completely off screen
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.offsetLeftAndRight(offset);

			if (left) {
				if (child.getRight() <= contentLeft) {
					iRemove++;
					recycleView(child);
					// When moving left, the removed children form a leading run, so removal starts
					// at index 0.
					start = 0;
				}
			} else {
				if (child.getLeft() >= contentRight) {
					// When moving right, the removed children form a trailing run that starts at
					// the lowest such index.
					start = Math.min(start, i);
					iRemove++;
					recycleView(child);
				}
			}
		}

		// When iRemove is 0, no views are removed.
		removeViewsInLayout(start, iRemove);
		if (left) {
			firstPosition = wrapIndex(firstPosition, iRemove);

			View leftView = getChildAt(getChildCount() - 1);
			float leftSide = 0;
			if (leftView != null) {
				leftSide = getViewCenterX(leftView);
			} else {
				// If every child scrolled away, the skipped slots are estimated from the old last
				// centre. Example: old centre -1000, content left 0 and interval 300 give 3.33, so
				// sp is 2 and filling restarts from the centre -400.
				leftSide = (getContentLeft() - oldLastPosition) / interval;
				int sp = (int) (leftSide - 0.5f);
				firstPosition = wrapIndex(firstPosition, sp);
				// lastPosition is set one wrapIndex step before firstPosition, so fillRight's next
				// step from it begins at firstPosition.
				lastPosition = wrapIndex(firstPosition, -1);
				leftSide = oldLastPosition + sp * interval;
			}

			fillRight(leftSide);
		} else {
			lastPosition = wrapIndex(lastPosition, -iRemove);

			View rightView = getChildAt(0);
			float rightSide = 0;
			if (rightView != null) {
				rightSide = getViewCenterX(rightView);
			} else {
				// Mirror case for scrolling right: the old first centre decides how many slots
				// lastPosition moves back before refilling leftward.
				rightSide = (oldFirstPosition - getContentRight()) / interval;
				int sp = (int) (rightSide - 0.5f);
				lastPosition = wrapIndex(lastPosition, -sp);
				firstPosition = wrapIndex(lastPosition, 1);
				rightSide = oldFirstPosition - sp * interval;
			}
			fillLeft(rightSide);
		}

		// After every scroll step, the child nearest the centre becomes highlighted and the
		// listeners fire.
		clearPressedState();

		invalidate();
	}

	/**
	 * Example moving left with the last item shown: its centre at 700 and a content centre of 540
	 * give rightOffset -160, so a requested -200 is cut to -160 and the last item lands on the
	 * centre. If the last item is already left of centre, the delta becomes 0.
	 */
	private int getClampedDelta(int offset) {
		if (repeatEnabled) {
			return offset;
		}

		boolean left = offset < 0;
		if (left) {
			if (lastPosition != getItemCount() - 1) {
				return offset;
			}

			View rightView = getChildAt(getChildCount() - 1);

			int rightOffset = ((int) (getContentCenterX() * 2) - rightView.getLeft() - rightView.getRight()) >> 1;
			return Math.max(offset, rightOffset <= 0 ? rightOffset : 0);
		} else {
			if (firstPosition != 0) {
				return offset;
			}

			View leftView = getChildAt(0);
			int leftOffset = ((int) (getContentCenterX() * 2) - leftView.getLeft() - leftView.getRight()) >> 1;
			// Mirror for moving right with item 0 shown: the delta never carries its centre past
			// the content centre.
			return Math.min(offset, leftOffset >= 0 ? leftOffset : 0);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		if (!gainFocus || getChildCount() <= 0) {
			return;
		}

		// Focus goes to selectedView while it still overlaps the content area horizontally, and
		// otherwise to the highlighted view.
		if (selectedView != null && selectedView.getLeft() < getContentRight() && selectedView.getRight() > getContentLeft()) {
			focusView(selectedView, direction);
		} else {
			focusView(highlightedView, direction);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = widthSize;
		int height = heightSize;

		if (widthMode == MeasureSpec.UNSPECIFIED) {
			// An unspecified width measures as 0, and that 0 is also the width pickOrientation
			// splits into columns.
			width = 0;
		}

		int h = 0;
		if (columnLayoutEnabled) {
			h = pickOrientation(width);
		} else {
			h = heightSize;
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			// With AT_MOST, a MATCH_PARENT result keeps the full limit. A WRAP_CONTENT result
			// also keeps the full limit.
			if (h != LayoutParams.MATCH_PARENT) {
				if (h == LayoutParams.WRAP_CONTENT) {
					height = heightSize;
				} else {
					height = Math.min(height, h);
				}
			}
		} else if (heightMode == MeasureSpec.UNSPECIFIED) {
			// With no limit, a concrete column height is used as it is. MATCH_PARENT or
			// WRAP_CONTENT fall back to the spec size.
			if (h == LayoutParams.MATCH_PARENT) {
				height = heightSize;
			} else if (h == LayoutParams.WRAP_CONTENT) {
				height = heightSize;
			} else {
				height = h;
			}
		} else {
			height = 0;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected boolean moveNext() {
		// Returns false only when nothing is selected. selectedPosition advances even when no
		// child lies to the right. In that case scrollToItem(-1, true) runs, and makeAndAddView
		// later gives focus to the view built at that position.
		if (selectedView == null) {
			return false;
		}

		selectedPosition = wrapIndex(selectedPosition, 1);

		int childIndex = indexOfChild(selectedView);
		if (childIndex < getChildCount() - 1) {
			selectedView.setFocusable(false);
			selectedView = getChildAt(childIndex + 1);
			selectedView.setFocusable(true);
			resetAutoPlay();
			selectedView.requestFocus(View.FOCUS_RIGHT);
		} else {
			scrollToItem(-1, true);
		}
		return true;
	}

	@Override
	protected boolean movePrevious() {
		// Mirror of moveNext toward the left. It scrolls with scrollToItem(1, true) when the
		// selected view is already the first child.
		if (selectedView == null) {
			return false;
		}

		selectedPosition = wrapIndex(selectedPosition, -1);

		int childIndex = indexOfChild(selectedView);
		if (childIndex > 0) {
			selectedView.setFocusable(false);
			selectedView = getChildAt(childIndex - 1);
			selectedView.setFocusable(true);
			resetAutoPlay();
			selectedView.requestFocus(View.FOCUS_LEFT);
		} else {
			scrollToItem(1, true);
		}
		return true;
	}

	@Override
	public void addView(View child) {

	}

	@Override
	public void addView(View child, int index) {

	}

	@Override
	public void addView(View child, int index, LayoutParams params) {

	}

	@Override
	public void addView(View child, LayoutParams params) {

	}

	@Override
	public void addView(View child, int width, int height) {

	}

	/**
	 * Called on every selectItem call with the highlighted position and view.
	 */
	public interface OnSelectionChangeListener {

		public void onSelectionChange(int position, View selected);
	}

	/**
	 * Called only when the highlighted position changes, before the highlighted view is swapped.
	 */
	public interface OnSelectedChangeListener {

		public void onSelectedChange(int position, View selected);
	}
}
