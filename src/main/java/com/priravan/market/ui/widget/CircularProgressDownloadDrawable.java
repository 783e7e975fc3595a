package com.priravan.market.ui.widget;

import android.content.Context;

import unnamed.BubbleBackground;

/**
 * The turning ring drawn behind the download count of the action bar: the ring drawable of
 * {@link BubbleBackground} under the names its callers use.
 */
public class CircularProgressDownloadDrawable extends BubbleBackground {

    public CircularProgressDownloadDrawable(Context context, float strokeWidth) {
        super(context, strokeWidth);
    }

    /**
     * Length of the arc, in degrees.
     */
    public void setCurrentSweepAngle(float sweepAngle) {
        setSweepAngle(sweepAngle);
    }

    /**
     * Where the arc starts, in degrees.
     */
    public void setCurrentGlobalAngle(float globalAngle) {
        setStartAngle(globalAngle);
    }

    /**
     * Whether the full circle is drawn below the arc.
     */
    public void setBelowCircle(boolean belowCircle) {
        setBackgroundEnabled(belowCircle);
    }

    public void setColorCircle(int color) {
        setColor(color);
    }
}
