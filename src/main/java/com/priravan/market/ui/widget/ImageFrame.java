/*
 * Wraps an IconView that fills an inner FrameLayout, with an optional border view stacked on top,
 * and forwards foreground and background calls to the IconView. Construction flags pick the setup.
 * Bit 1 gives the icon a frame background and allows a fixed default icon size from
 * getSpecifyIconSize, and bit 0x10 adds the border view.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ImageFrame extends FrameLayout {
    private FrameLayout innerLayout;

    private IconView iconView;

    private View borderView;

    private int flags = 0;

    public ImageFrame(Context context) {
        // Defaults to flag bit 1.
        this(context, 1);
    }

    public ImageFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        flags |= 1;

        initViews();
    }

    public ImageFrame(Context context, int flags) {
        super(context);

        this.flags |= flags;

        initViews();
    }

    public IconView getIconView() {
        return iconView;
    }

    public void setForegroundDrawable(Drawable drawable) {
        if (iconView != null) {
            iconView.setContentDrawable(drawable, false);
        }
    }

    public void setForegroundDrawable(Drawable drawable, boolean animate) {
        setIconDrawable(drawable, animate);
    }

    public void setIconDrawable(Drawable drawable, boolean animate) {
        if (iconView != null) {
            iconView.setContentDrawable(drawable, animate);
        }
    }

    /**
     * iconView is null while the FrameLayout constructor runs and after release, so background
     * calls made then are ignored.
     */
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        if (iconView != null) {
            iconView.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        if (iconView != null) {
            iconView.setBackgroundResource(resId);
        }
    }

    /**
     * Hooks called from the constructor through initViews. A subclass override runs before that
     * subclass's own fields are initialized.
     */
    public boolean isCustomFrame() {
        return false;
    }

    public int[] getSpecifyIconSize() {
        return null;
    }

    /** Whether the default icon is drawn in the size getSpecifyIconSize gives (by default with bit 1). */
    public boolean needSpecifyDefaultIconSize() {
        return (flags & 1) == 1;
    }

    private void initViews() {
        innerLayout = new FrameLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        addView(innerLayout, layoutParams);

        iconView = new IconView(getContext());
        if (!isCustomFrame()) {
            // A plain frame draws the placeholder at its intrinsic size and turns off the bounds
            // animation.
            iconView.setFlag(16, false);
            iconView.setFlag(1, false);
            iconView.setBackgroundResource(2131230897);
        }
        iconView.setDefaultResource(2131231293);

        layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        innerLayout.addView(iconView, layoutParams);

        if ((flags & 1) == 1) {
            // This goes through the overridden setBackgroundResource, so it replaces the icon
            // background set above.
            setBackgroundResource(2131230963);
        }
        if (needSpecifyDefaultIconSize()) {
            int[] ret = getSpecifyIconSize();
            if (ret != null) {
                // IconView applies this size only while its 0x10 flag is on, and the plain-frame
                // branch above turns that flag off.
                iconView.setSpecSize(ret[0], ret[1], true);
            }
        }

        //边框视图
        if ((flags & 0x10) == 16) {
            borderView = new View(getContext());
            borderView.setBackgroundResource(2131231561);

            layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            innerLayout.addView(borderView, layoutParams);
        }
    }

    public void setRoundIcon() {
        if (iconView != null) {
            // Turns on IconView's 0x100 flag, which fits the content to the content area keeping
            // its aspect ratio. No layout is requested here.
            iconView.setFlag(256, true);
        }
    }

    public void release() {
        // Drops the references only. The child views stay in the hierarchy, and the null checks
        // make later setter calls do nothing.
        innerLayout = null;
        iconView = null;
        borderView = null;
    }
}
