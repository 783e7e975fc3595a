/*
 * Full-screen viewer for app screenshots passed in the intent as thumbnail and picture URL arrays
 * for 3G and Wi-Fi. initResources drops entries whose thumbnail ImageUtils reports as unsupported
 * and shifts the start position to match. It then builds a FlowGallery with a selection indicator
 * and scrolls to that position. Opening and closing use a scale animation anchored on the tapped
 * thumbnail's location and size, read from intent extras. Every finish call, including a tap on
 * the gallery, is routed to the UI thread, where the closing animation plays before the activity
 * actually finishes.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.priravan.common.ui.widget.SelectionIndicator;
import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppSessionState;
import unnamed.EventLogger;
import unnamed.FlowGallery;
import unnamed.ImageUtils;
import com.priravan.market.ui.adapter.AppScreenshotsAdapter;

public class ScreenshotsActivity extends
		MarketBaseActivity {

    private AppScreenshotsAdapter adapter;
    /**
     * Start index from EXTRA_POS, or -1 when missing; removeUnsupported lowers it as 3G entries at
     * or before it are dropped.
     */
    private int position;
    private String[] thumbs;
    private String[] wifiThumbs;
    private String[] pics3g;
    private String[] picsWifi;
    private SelectionIndicator indicator;
    /**
     * Together with the location fields, this holds the thumbnail's size and place on screen,
     * which set the start scale and pivot of both animations.
     */
    private int sizeWidth;
    private int sizeHeight;
    private int locationX;
    private int locationY;
    /**
     * Short and long screen sides from AppSessionState, used as portrait width and height.
     */
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout rootLayout;
    /**
     * Copy of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a swipe.
     */
    private MotionEvent downEvent;
    private int touchSlop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewConfiguration conf = ViewConfiguration.get(this);
        screenWidth = AppSessionState.screenShortSide;
        screenHeight = AppSessionState.screenLongSide;
        touchSlop = conf.getScaledTouchSlop();
        // Defaults are the screen centre and one third of each side; for example, on a 720 by 1280
        // screen they give location (360, 640) and size 240 by 426.
        locationX = getIntent().getIntExtra(
                "EXTRA_LOCATION_X", screenWidth / 2);
        locationY = getIntent().getIntExtra(
                "EXTRA_LOCATION_Y", screenHeight / 2);
        sizeWidth = getIntent().getIntExtra(
                "EXTRA_SIZE_WIDTH", screenWidth / 3);
        sizeHeight = getIntent().getIntExtra(
                "EXTRA_SIZE_HEIGHT", screenHeight / 3);
        initResources();
    }

    private void initResources() {
        rootLayout = new RelativeLayout(this);
        setContentView(rootLayout);
        position = getIntent().getIntExtra(
                "EXTRA_POS", -1);
        String[] thumbs1 = getIntent()
                .getStringArrayExtra("EXTRA_THUMBS");
        String[] wifiThumbs1 = getIntent()
                .getStringArrayExtra("EXTRA_THUMBS_WIFI");
        String[] pics_3g1 = getIntent()
                .getStringArrayExtra("EXTRA_3G_PIC");
        String[] pics_wifi = getIntent()
                .getStringArrayExtra("EXTRA_WIFI_PIC");
        List<String> thumb3gList = toStringList(thumbs1);
        List<String> pic3gList = toStringList(pics_3g1);
        // Only the 3G pass adjusts position, so it is shifted once; the Wi-Fi lists are filtered
        // on their own and can end up a different length.
        removeUnsupported(thumb3gList, pic3gList, true);
        List<String> thumbWifiList = toStringList(wifiThumbs1);
        List<String> picWifiList = toStringList(pics_wifi);
        removeUnsupported(thumbWifiList, picWifiList, false);
        thumbs = thumb3gList.toArray(new String[thumb3gList.size()]);
        wifiThumbs = thumbWifiList
                .toArray(new String[thumbWifiList.size()]);
        pics3g = pic3gList.toArray(new String[pic3gList.size()]);
        picsWifi = picWifiList.toArray(new String[picWifiList.size()]);
        DisplayMetrics screenInfo = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenInfo);
        int width;
        int height;
        // width always takes the longer display side and height the shorter, whatever the current
        // rotation.
        if (screenInfo.heightPixels > screenInfo.widthPixels) {
            width = screenInfo.heightPixels;
            height = screenInfo.widthPixels;
        } else {
            width = screenInfo.widthPixels;
            height = screenInfo.heightPixels;
        }
        final FlowGallery flowGallery = new FlowGallery(this) {
            @Override
            @SuppressLint("Recycle")
            public boolean onTouchEvent(MotionEvent ev) {
                switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downEvent = MotionEvent.obtain(ev);
                    break;

                case MotionEvent.ACTION_UP:
                    // A release within touchSlop horizontally of the press closes the viewer,
                    // while larger horizontal movement counts as a swipe; the event reaches the
                    // gallery in both cases.
                    if (Math.abs(ev.getX() - downEvent.getX()) < touchSlop) {
                        ScreenshotsActivity.this.finish();
                        break;
                    }
                    break;
                }
                return super.onTouchEvent(ev);
            }
        };
        adapter = new AppScreenshotsAdapter(this, thumbs,
                wifiThumbs, pics3g, picsWifi);
        flowGallery.setAdapter(adapter);
        flowGallery.setRepeat(false);
        flowGallery.setFlingEnabled(false);
        flowGallery.setFlowStyle(2);
        flowGallery.setEdgeEffectEnabled(true);
        // Passes the short display side first, then the long side.
        flowGallery.setItemSize(height, width);
        rootLayout.addView(flowGallery, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        flowGallery.setOnSelectionChangeListener(new FlowGallery.OnSelectionChangeListener() {
            private int lastSelected = -1;

            @Override
            public void onSelectionChange(int position, View view) {
                // Logs once on arriving at the last item; lastSelected stops repeats while it
                // stays selected, and leaving and coming back logs again.
                if (position == flowGallery.getItemCount() - 1
                        && lastSelected != flowGallery.getItemCount() - 1) {
                    EventLogger.getInstance(ScreenshotsActivity.this)
                            .log("SCREENSHOT_LAST", 1);
                }
                lastSelected = position;
            }

        });
        indicator = new SelectionIndicator(this);
        int padding = getDimenPixelOffset(R.dimen.screen_short_side_quarter);
        int indicatorHeight = getDimenPixelOffset(R.dimen.thumb_indicator_height);
        indicator.setPadding(padding, indicatorHeight, padding, indicatorHeight);
        indicator.setInterval(padding);
        indicator.setIndicatorDrawable(getResDrawable(R.drawable.screenshot_indicator));
        flowGallery.setSelectionIndicator(indicator);
        int screenShotCount;
        if (thumbs == null) {
            screenShotCount = 0;
        } else {
            screenShotCount = thumbs.length;
        }
        // Negative positions also pass this check. The scroll is posted to a later pass of the UI
        // thread instead of running during setup, and any exception it throws is ignored.
        if (position < screenShotCount) {
            flowGallery.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        flowGallery.scrollToPosition((float) position, false);
                    } catch (Exception e) {
                        /* ignore */
                    }
                }
            });
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, 0, 0, getDimenPixelOffset(R.dimen.thumb_indicator_margin));
        rootLayout.addView(indicator, layoutParams);
        // The opening animation plays unless EXTRA_ANINAMATION is false; handleBackKey reads the
        // same extra for the closing one.
        if (getIntent().getBooleanExtra("EXTRA_ANINAMATION", true)) {
            AnimationSet as = createAnimation(false);
            as.startNow();
        }
    }

    @Override
    public int getOrientation() {
        // Locked to portrait, which matches screenWidth and screenHeight being the short and long
        // sides.
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Builds a 400 ms scale plus alpha set on rootLayout. In the right or lower half, the pivot is
     * the location plus 1.1 times the size, otherwise 1.3 times the location. For example, with a
     * 720-wide screen, x 500 and width 240, pivotX is 500 + 264 = 764, a fraction of about 1.06;
     * with x 100 it is 130, about 0.18.
     */
    private AnimationSet createAnimation(boolean back) {
        rootLayout.clearAnimation();
        int pivotX;
        if (locationX > screenWidth / 2) {
            pivotX = (int) (locationX + (int) (sizeWidth * 1.1));
        } else {
            pivotX = (int) (locationX * 1.3);
        }
        int pivotY;
        if (locationY > screenHeight / 2) {
            pivotY = (int) (locationY + (int) (sizeHeight * 1.1));
        } else {
            pivotY = (int) (locationY * 1.3);
        }
        ScaleAnimation scaleAnim;
        AlphaAnimation alphaAnim;
        if (back) {
            // Closing shrinks from full size to 1.3 times the thumbnail's share of the screen,
            // e.g. 240 * 1.3 / 720 ≈ 0.43, while fading to transparent.
            scaleAnim = new ScaleAnimation(1.0f,
                    (float) (sizeWidth * 1.3) / screenWidth,
                    1.0f,
                    (float) (sizeHeight * 1.3) / screenHeight,
                    Animation.RELATIVE_TO_SELF,
                    (float) pivotX / screenWidth,
                    Animation.RELATIVE_TO_SELF,
                    (float) pivotY / screenHeight
            );
            alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        } else {
            // Opening grows from that same scale to full size; alpha stays at 1, so only the scale
            // change is visible.
            scaleAnim = new ScaleAnimation(
                    (float) (sizeWidth * 1.3) / screenWidth,
                    1.0f,
                    (float) (sizeHeight * 1.3) / screenHeight,
                    1.0f,
                    Animation.RELATIVE_TO_SELF,
                    (float) pivotX / screenWidth,
                    Animation.RELATIVE_TO_SELF,
                    (float) pivotY / screenHeight
            );
            alphaAnim = new AlphaAnimation(1.0f, 1.0f);
        }
        scaleAnim.setDuration(400);
        alphaAnim.setDuration(400);
        AnimationSet aSet = new AnimationSet(true);
        aSet.addAnimation(scaleAnim);
        aSet.addAnimation(alphaAnim);
        // Fill after keeps the last frame, so the shrunk, transparent state holds until the base
        // finish takes effect.
        aSet.setFillAfter(true);
        aSet.setFillEnabled(true);
        rootLayout.setAnimation(aSet);
        return aSet;
    }

    private void removeUnsupported(List<String> thumbs, List<String> pics, boolean fixSelection) {
        ArrayList<String> thumbUnsupported = new ArrayList<String>();
        ArrayList<String> picUnsupported = new ArrayList<String>();
        ArrayList<Integer> posUnsupported = new ArrayList<Integer>();
        // Pairs are checked only up to the shorter list's length, so extra items in the longer
        // list are never tested.
        int cnt = Math.min(thumbs.size(), pics.size());
        for (int i = 0; i < cnt; i++) {
            if (ImageUtils.isUnsupported(thumbs.get(i))) {
                thumbUnsupported.add(thumbs.get(i));
                picUnsupported.add(pics.get(i));
                posUnsupported.add(i);
            }
        }
        // Indices are handled largest first, so each one is compared with the position as already
        // lowered by later removals. For example, position 4 with unsupported 3 and 4 goes 4 to 3,
        // then 3 to 2, which is the original item 2; ascending order would stop at 3. When the
        // selected item itself is dropped, position moves to the nearest kept item before it, or
        // -1.
        Collections.sort(posUnsupported, Collections.reverseOrder());
        for (int i = 0; i < posUnsupported.size(); i++) {
            int p = posUnsupported.get(i);
            if (fixSelection) {
                if (position >= p) {
                    position--;
                }
            }
        }
        // removeAll drops every element equal to an unsupported string, so the same URL at a kept
        // index is removed too.
        thumbs.removeAll(thumbUnsupported);
        pics.removeAll(picUnsupported);
    }

    private ArrayList<String> toStringList(String array[]) {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            result.add(array[i]);
        }
        return result;
    }

    @Override
    public void finish() {
        // Callable from any thread; the closing work always runs on the UI thread because it
        // touches views and animations.
        if (MarketApplication.isUiThread()) {
            handleBackKey();
        } else {
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    handleBackKey();
                }
            });
        }
    }

    private void handleBackKey() {
        // Without rootLayout there is nothing to animate, so the activity closes at once. Each
        // path passes 0, 0 to overridePendingTransition, so no window transition is added on top
        // of the scale animation.
        if (rootLayout != null) {
            if (getIntent().getBooleanExtra("EXTRA_ANINAMATION", true)) {
                AnimationSet as = createAnimation(true);
                as.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Calls the base finish, since this.finish would start the closing
                        // animation again.
                        ScreenshotsActivity.super.finish();
                        overridePendingTransition(0, 0);
                    }
                });
                as.startNow();
            } else {
                super.finish();
                overridePendingTransition(0, 0);
            }
        } else {
            super.finish();
            overridePendingTransition(0, 0);
        }
    }
}
