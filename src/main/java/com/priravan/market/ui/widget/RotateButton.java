/*
 * An arrow ImageView that either animates a 180-degree turn about its center or swaps directly
 * between the up and down arrow images. upArrow selects which pair of angles the animation uses.
 * Only the non-animated path updates upArrow, and the one-argument setRotate always animates.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.priravan.market.R;

/**
 * 可以旋转的Button
 * 
 */

public class RotateButton extends ImageView
{
    private boolean upArrow;
    private Interpolator interpolator; // 动画效果

    public RotateButton(Context context) {
        super(context);
        init();
    }

    public RotateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        upArrow = false;
        interpolator = new AccelerateDecelerateInterpolator();
    }

    public void setIsUpArrow( boolean isUpArrow ) {
        upArrow = isUpArrow;
    }

    public void setRotate( boolean b )
    {
        applyRotation(b, true);
    }

    public void setRotate( boolean b, boolean needCartoom )
    {
        applyRotation(b, needCartoom);
    }

    public void applyRotation( boolean up, boolean needCartoom )
    {
        if ( needCartoom ) {
            Animation animation;
            if ( upArrow ) {
                // With upArrow true the view turns from 180 to 360 degrees for up and from 360 to
                // 180 otherwise; with it false it turns from 0 to 180 or from 180 to 0.
                // setFillAfter keeps the final angle after the 300 ms run.
                animation = new RotateAnimation(up ? 180 : 360, up ? 360 : 180, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                animation = new RotateAnimation(up ? 0 : 180, up ? 180 : 0, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
            animation.setDuration(300);
            animation.setFillAfter(true);
            animation.setInterpolator(interpolator);
            startAnimation(animation);
        } else {
            // Without animation, up shows arrow_down and clears upArrow; otherwise it shows
            // arrow_up and sets upArrow.
            if ( up ) {
                setImageResource(R.drawable.arrow_down);
                upArrow = false;
            } else {
                setImageResource(R.drawable.arrow_up);
                upArrow = true;
            }
        }
    }
}
