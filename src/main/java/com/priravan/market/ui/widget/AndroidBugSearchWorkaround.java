/*
 * Resizes a search container, or any view passed in, to the height left above the soft keyboard.
 * Each constructor registers a global layout listener whose posted task recomputes the target
 * height, writes it into the view's layout params and reports it to onContainerSizeChanged. The
 * private constructor, reached through assistActivity, uses R.id.search_root and also skips a
 * current VideoActivity. The public one takes any view and only requires a foreground activity. A
 * height equal to the last one applied, or to the screen width, is not written.
 */
package com.priravan.market.ui.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.ralrenex.market.R;

import com.priravan.common.util.VersionUtils;
import com.priravan.market.control.GlobalData;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.VideoActivity;

public class AndroidBugSearchWorkaround {

    int statusBarHeight = 0;

    /**
     * Pixels added back to the keyboard-up height; the keyboard-hidden branch sets it to
     * statusBarHeight.
     */
    int height = 0;

    /**
     * Last height written into the layout params, used to skip writing the same value again.
     */
    int lastTargetHeiht = 0;

    private View mChildOfContent;
    private int usableHeightPrevious;
    /**
     * Held as plain ViewGroup.LayoutParams because the public constructor accepts a view inside
     * any kind of parent.
     */
    private ViewGroup.LayoutParams frameLayoutParams;
    private MarketBaseActivity mActivity;

    public static void assistActivity(MarketBaseActivity activity) {
        if (activity == null)
            return;
        new AndroidBugSearchWorkaround(activity);
    }

    private AndroidBugSearchWorkaround(final MarketBaseActivity activity) {
        mActivity = activity;
        // Zero unless the activity can use a transparent status bar, so the keyboard-up formula
        // only subtracts a status bar that overlaps the content.
        statusBarHeight = activity.isTransparentStatusBarAble() ? activity.getStatusBarHeight() : 0;
        mChildOfContent = activity.findViewById(R.id.search_root);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                activity.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MarketBaseActivity.getForegroundActivity() == null || MarketBaseActivity.getCurrentActivity() instanceof VideoActivity) {
                            return;
                        }
                        possiblyResizeChildOfContent();
                        activity.onContainerSizeChanged(frameLayoutParams.height);
                    }
                }, 0);
            }
        });
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    public AndroidBugSearchWorkaround(final MarketBaseActivity activity, View view) {
        mActivity = activity;
        statusBarHeight = activity.isTransparentStatusBarAble() ? activity.getStatusBarHeight() : 0;
        mChildOfContent = view;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                activity.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MarketBaseActivity.getForegroundActivity() == null) {
                            return;
                        }
                        possiblyResizeChildOfContent();
                        activity.onContainerSizeChanged(frameLayoutParams.height);
                    }
                }, 0);
            }
        });
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = this.computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 这种情况是键盘弹出
                usableHeightSansKeyboard = usableHeightSansKeyboard - mActivity.getDimensionPixel(R.dimen.action_bar_height) - heightDifference - statusBarHeight + this.height;
            } else {
                // 这种是键盘收起
                if ((GlobalData.screenHeight == (statusBarHeight + usableHeightNow))
                        || ((VersionUtils.isMezuKitkat())))
                    this.height = statusBarHeight;
            }
            // On both early returns usableHeightPrevious keeps its old value, so later layout
            // passes recompute the height.
            if (lastTargetHeiht == usableHeightSansKeyboard) {
                return;
            }
            if (usableHeightSansKeyboard == GlobalData.screenWidth)
            {
                return;
            }

            // The shared LayoutParams object is changed in place, and requestLayout makes the new
            // height take effect.
            frameLayoutParams.height = usableHeightSansKeyboard;
            lastTargetHeiht = usableHeightSansKeyboard;

            mChildOfContent.requestLayout();

            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

}
