/*
 * Shows an exit-confirmation dialog with a cancel button that only closes it, an exit button that
 * quits through exitApp, and an ad container under the message. onCreate sets the buttons and text
 * through initResources, sizes the container from handleBackKey's result, then creates the ad view
 * in that container and starts its load. A back press measures time from lastPressTime, which
 * comes from the launching intent, and a touch-down outside the window can also quit. finish swaps
 * in the zoom exit animation, and onDestroy releases the ad view.
 */
package com.priravan.market.csj;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.priravan.market.R;
import com.priravan.market.ui.DialogActivity;

import unnamed.DeviceUtils;
import unnamed.InteractionExpressAd;

public class CSJExitADDialog extends DialogActivity {
    private long lastPressTime ;
    private InteractionExpressAd adView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no EXTRA_LASTPRESSTIME in the intent, the default is the opening moment, so a back
        // press within 3000 ms of showing the dialog quits the app.
        lastPressTime = getIntent().getLongExtra("EXTRA_LASTPRESSTIME",System.currentTimeMillis());
        initResources().setNegativeButtonText("取消");
        initResources().setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        initResources().setPositiveButtonText("退出");
        initResources().setTextContent(R.string.exit_message);
        initResources().setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitApp();
                    }
                });

        int maxHeight = handleBackKey();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (maxHeight *0.67));
        initResources().addAdsContainer(lp);
        // The ad view is bound to the container added on the line before, so addAdsContainer has
        // to run first. loadAd's MATCH_PARENT params make the loaded ad fill that container.
        adView = new InteractionExpressAd(this,initResources().getAdsContainer(),321.0F,214.0F);
        adView.loadAd("945230736",new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected boolean exitToParent() {
        // a second back press within 3 seconds leaves the app
        if(System.currentTimeMillis() - lastPressTime < 3000) {
            exitApp();
        }
        // The parent's exitToParent still runs and its result is returned, even after exitApp has
        // been called.
        return super.exitToParent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (isAnimationEnabled()) {
                if (!DeviceUtils.shouldIgnoreTouch()) {
                    // All four checks must pass: a down event, animation enabled, the touch not
                    // ignored, and a point outside the window. Every other event goes to the
                    // parent handler.
                    if (isOutsideWindow(this, event)) {
                        exitApp();
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the zoom exit animation replaces the default close transition.
        overridePendingTransition(0, R.anim.zoom_dialog_exit_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // adView stays null if onDestroy runs before onCreate has created it.
        if(adView != null) {
            adView.destroy();
        }
    }
}
