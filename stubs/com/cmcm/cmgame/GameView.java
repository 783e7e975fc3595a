// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** The embedded game list; the stand-in lists no games and shows nothing. */
public class GameView extends FrameLayout {
    private static WeakReference<Activity> activity;

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Hooks the view to the activity that holds it; the SDK later starts its screens from there. */
    public void a(Activity activity) {
        GameView.activity = new WeakReference<>(activity);
    }

    public static Activity getActivity() {
        return activity == null ? null : activity.get();
    }
}
