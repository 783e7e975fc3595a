// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A loading mask over a game tile; the stand-in draws nothing and only keeps the loading state. */
public class MaskLoadingView extends FrameLayout {
    public MaskLoadingView(Context context) {
        super(context);
    }

    public MaskLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean loading;

    public void setProgress(int progress) {
        loading = progress < 100;
    }

    /** Whether a load is under way. */
    public boolean a() {
        return loading;
    }

    /** Ends the load. */
    public void b() {
        loading = false;
    }
}
