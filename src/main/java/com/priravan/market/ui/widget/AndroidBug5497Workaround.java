/*
 * Keeps the activity's root content view sized to the part of the window still visible when the
 * soft keyboard opens or closes. The constructor attaches a global layout listener to the first
 * child of the content frame. After each layout pass it posts a task that measures the visible
 * display frame, rewrites that child's layout height and reports the height to
 * onContainerSizeChanged. The task does nothing when there is no foreground activity or the
 * current one is a VideoActivity.
 */
package com.priravan.market.ui.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.ralrenex.market.R;

import com.priravan.common.util.VersionUtils;
import com.priravan.market.control.GlobalData;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.VideoActivity;

public class AndroidBug5497Workaround {
    /**
     * Read once at construction and not refreshed, so a later status bar change is not seen.
     */
    int statusBarHeight = 0;

    /**
     * Extra pixels added to the resized height while the keyboard is up; it stays 0 until the
     * keyboard-hidden branch stores the status bar height here.
     */
    int height = 0;

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private int lastOrientation = -1;

    private AndroidBug5497Workaround(final MarketBaseActivity activity) {
        statusBarHeight = activity.getStatusBarHeight();
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // A zero delay still posts the work, so the resize runs after the current layout
                // pass instead of inside the listener callback.
                activity.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MarketBaseActivity.getForegroundActivity() == null || MarketBaseActivity.getCurrentActivity() instanceof VideoActivity) {
                            return;
                        }
                        possiblyResizeChildOfContent(activity);
                        activity.onContainerSizeChanged(frameLayoutParams.height);
                    }
                }, 0);
            }
        });
        // The listener reads this only from the posted task, so it is assigned before any resize
        // can run.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent(MarketBaseActivity activity) {
        int usableHeightNow = this.computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A drop of more than a quarter of the root height counts as the keyboard showing. For
            // example, with root 1920 and visible 1000, the difference 920 exceeds 480, so the
            // height becomes 1000 plus height. With visible 1860, the difference 60 takes the else
            // branch and the full 1920 is kept.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 这种情况是键盘弹出

                usableHeightSansKeyboard = usableHeightSansKeyboard - heightDifference + this.height;
            } else {
                // 这种是键盘收起
                if (((!activity.isLandscape() && GlobalData.screenHeight == (statusBarHeight + usableHeightNow)) || (activity.isLandscape() && GlobalData.screenWidth == (statusBarHeight + usableHeightNow))
                ) || (VersionUtils.isMezuKitkat())) {
                    // Set only when the status bar plus the visible height fills the screen along
                    // the current orientation, or when isMezuKitkat holds; later keyboard-up
                    // heights add it.
                    this.height = statusBarHeight;
                }
            }
            // A non-current activity may only grow. On this early return usableHeightPrevious is
            // not updated, so the next layout pass tries again.
            if (!(MarketBaseActivity.getCurrentActivity().equals(activity) || usableHeightSansKeyboard > frameLayoutParams.height))
                return;

            frameLayoutParams.height = usableHeightSansKeyboard;

            mChildOfContent.requestLayout();
            // The view tagged with this id also gets a layout request, unless it is a WebView or
            // absent.
            View view = mChildOfContent.findViewById(R.id.android_bug_need_reqeust_layout);
            if (!(view instanceof WebView) && view != null) {
                view.requestLayout();
            }
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    public static void assistActivity(MarketBaseActivity activity) {
    }

    /**
     * Returns 0 if the device reports a permanent menu key or a back key, otherwise the system
     * navigation_bar_height dimension in pixels.
     */
    public int getNavigationBarHeight(Activity activity) {
        boolean haveMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean haveBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (haveMenuKey || haveBackKey) {
            return 0;
        } else {
            Resources resources = activity.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(resourceId);
        }
    }

    int lastTargetHeiht = 0;
}
