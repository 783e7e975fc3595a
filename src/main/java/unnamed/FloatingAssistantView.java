/*
 * Keeps a draggable icon floating over other apps through WindowManager, and swaps it for a panel
 * window with a title bar and a GameDetailLayout when tapped. show and hide post all window setup
 * and removal to the service handler. Dragging moves the icon; on release it snaps to the nearer
 * side and schedules snapRunnable, which after 3 s shrinks it to an edge handle. savedX and savedY
 * carry the icon position between drags, shows and panel visits. Closing the panel by back key,
 * any touch reaching the panel or the expand button re-adds the icon at its saved place.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.RecentGameService;

public class FloatingAssistantView implements OnClickListener, OnTouchListener,
        GameDetailLayout.DetailsChangeListener {
    private Context context;

    private RelativeLayout containerLayout;
    private GameDetailLayout detailsPanel;
    private ImageView expandIcon;
    private ImageView collapseIcon;
    private ImageView iconView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Screen coordinates at ACTION_DOWN, used only for the 20 px drag threshold.
     */
    private int rawDownX = 0;
    private int rawDownY = 0;
    /**
     * Finger position inside the icon at ACTION_DOWN, subtracted while dragging so the icon does
     * not jump under the finger.
     */
    private int touchOffsetX = 0;
    private int touchOffsetY = 0;

    /**
     * Icon position saved after each release and reused by show and showIcon; savedY starts at 80
     * to match the default y.
     */
    private int savedX = 0;
    private int savedY = 80;

    /**
     * started guards show and hide against repeat calls, and iconShown tells snapRunnable whether
     * the icon window is attached.
     */
    private boolean started = false;
    /**
     * Set during a drag and returned from onTouch, so the ACTION_UP after a drag is consumed and
     * no click fires.
     */
    private boolean moved = false;
    private boolean iconShown = false;
    private boolean containerShown = false;
    private String gameName;
    private int gameType;

    private RecentGameService service;

    public FloatingAssistantView(RecentGameService service, String gameName, int gameType) {
        this.context = service.getApplicationContext();
        this.service = service;
        this.gameName = gameName;
        this.gameType = gameType;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Runs only from show's handler post, so the views and layoutParams exist only after that post
     * has run.
     */
    private void createViews() {
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.floating_assistant_icon);
        iconView.setOnTouchListener(this);
        iconView.setOnClickListener(this);

        RelativeLayout.LayoutParams relParams;
        LinearLayout.LayoutParams linParams;
        detailsPanel = new GameDetailLayout(service, gameName, gameType);
        detailsPanel.setDetailsChangeListener(this);

        // Back-key handling works because showContainer adds the panel window without
        // FLAG_NOT_FOCUSABLE, letting it take key input.
        containerLayout = new RelativeLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        hideContainer();
                        showIcon();
                        scheduleSnap();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            }
        };
        // Id 1 anchors the details panel's BELOW rule.
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setId(1);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundResource(R.drawable.shape_floating_assistant_bg);

        // collapseIcon and expandIcon share one slot, and exactly one is visible at a time, chosen
        // by whether the details panel's second container is showing.
        collapseIcon = new ImageView(context);
        collapseIcon.setImageResource(R.drawable.floating_assistant_collapse);
        collapseIcon.setScaleType(ScaleType.CENTER);
        collapseIcon.setOnClickListener(this);
        linParams = new LinearLayout.LayoutParams(dpToPx(39), dpToPx(39));
        titleBar.addView(collapseIcon, linParams);

        expandIcon = new ImageView(context);
        expandIcon.setBackgroundResource(R.drawable.shape_floating_assistant_expand_bg);
        expandIcon.setImageResource(R.drawable.floating_assistant_expand);
        expandIcon.setScaleType(ScaleType.CENTER);
        expandIcon.setOnClickListener(this);
        linParams = new LinearLayout.LayoutParams(dpToPx(39), dpToPx(39));
        titleBar.addView(expandIcon, linParams);
        expandIcon.setVisibility(View.GONE);

        TextView title = new TextView(context);
        title.setText("星河游戏助手");
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));
        title.setPadding(dpToPx(8), 0, 0, 0);
        // A clickable title consumes its own touches, so a tap on it does not fall through to the
        // container's touch listener, which closes the panel.
        title.setClickable(true);
        title.setTextColor(0xFF545454);
        linParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linParams.weight = 1;
        titleBar.addView(title, linParams);

        relParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, dpToPx(39));
        containerLayout.addView(titleBar, relParams);

        relParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        relParams.bottomMargin = dpToPx(5);
        containerLayout.addView(detailsPanel, relParams);
        containerLayout.setBackgroundResource(R.drawable.shape_floating_assistant_container_bg);
        // Because the panel window watches outside touches, a touch elsewhere arrives here as
        // ACTION_OUTSIDE. onTouch closes the panel for any event its children do not consume.
        containerLayout.setOnTouchListener(this);
    }

    public void show() {
        if (started)
            return;
        started = true;
        // Setup runs on the service handler's thread, so show returns before the icon exists.
        service.getHandler().post(new Runnable() {

            @Override
            public void run() {
                createViews();
                layoutParams = new WindowManager.LayoutParams();
                // TYPE_PHONE draws over other apps. FLAG_NOT_FOCUSABLE leaves key input to the app
                // underneath, and FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE for touches
                // elsewhere.
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.x = 0;
                layoutParams.y = 80;
                // The defaults are replaced by the saved position whenever it differs, so a
                // re-shown icon returns to where it was left.
                if (savedX != layoutParams.x)
                    layoutParams.x = savedX;
                if (savedY != layoutParams.y)
                    layoutParams.y = savedY;
                layoutParams.width = dpToPx(46);
                layoutParams.height = dpToPx(46);
                windowManager.addView(iconView, layoutParams);
                iconShown = true;
                scheduleSnap();
            }
        });
    }

    public void hide() {
        if (!started)
            return;
        started = false;
        // Both windows are removed, whichever is attached. removeView throws for a view the window
        // manager does not hold, so each removal is wrapped and its flag is cleared only on
        // success.
        service.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeView(iconView);
                    iconShown = false;
                } catch (Exception e) {
                }
                try {
                    windowManager.removeView(containerLayout);
                    containerShown = false;
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View targetView) {
        if (targetView == iconView) {
            showContainer();
            hideIcon();
        } else if (targetView == expandIcon) {
            hideContainer();
            showIcon();
        } else if (targetView == collapseIcon) {
            if (detailsPanel.isSecondContainerVisible()) {
                detailsPanel.setSecondContainerVisible(false);
            }
        }
    }

    @Override
    public boolean onTouch(View targetView, MotionEvent event) {
        if (targetView == iconView) {
            // On DOWN, moved is reset and false is returned, so the icon's own click handling
            // still sees the press; cancelSnap also stops a pending shrink.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                cancelSnap();
                moved = false;
                rawDownX = (int) event.getRawX();
                rawDownY = (int) event.getRawY();
                touchOffsetX = (int) event.getX();
                touchOffsetY = (int) event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Each axis moves only after the finger travels more than 20 px from the down
                // point. Example: down at raw x 300 with offset 10, then move to 330; the 30 px
                // change passes, so x becomes 330 - 20 - 10 = 300. The y axis subtracts a further
                // 25.
                if (Math.abs((int) event.getRawX() - rawDownX) > 20) {
                    layoutParams.x = (int) (event.getRawX() - 20 - touchOffsetX);
                    moved = true;
                }
                if (Math.abs((int) event.getRawY() - rawDownY) > 20) {
                    layoutParams.y = (int) event.getRawY() - 20 - touchOffsetY
                            - 25;
                    moved = true;
                }
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                }
                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                }
                // Size is reset to 46 dp because snapRunnable may have shrunk the icon to the 16
                // by 49 dp handle.
                layoutParams.width = dpToPx(46);
                layoutParams.height = dpToPx(46);
                windowManager.updateViewLayout(iconView, layoutParams);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Release puts x at the left edge or, past half the screen width, at the right
                // edge minus the icon width, and saves that position for later shows.
                int screenWidth = windowManager.getDefaultDisplay().getWidth();
                if (layoutParams.x > screenWidth / 2) {
                    layoutParams.x = screenWidth - iconView.getWidth();
                } else {
                    layoutParams.x = 0;
                }
                savedX = layoutParams.x;
                savedY = layoutParams.y;
                layoutParams.width = dpToPx(46);
                layoutParams.height = dpToPx(46);
                windowManager.updateViewLayout(iconView, layoutParams);
                scheduleSnap();
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                // An outside touch inside the icon's vertical band restarts the 3 s snap delay.
                // frame.top shifts the window y into the raw screen coordinates used by getRawY.
                Rect frame = new Rect();
                iconView.getWindowVisibleDisplayFrame(frame);
                Logger.e(event.getRawY() + ", " + (layoutParams.y + frame.top)
                        + ", "
                        + (layoutParams.y + frame.top + iconView.getHeight())
                        + ", " + frame.top);
                if (event.getRawX() >= 0
                        && event.getRawY() >= layoutParams.y + frame.top
                        && event.getRawY() <= layoutParams.y + frame.top
                        + iconView.getHeight()) {
                    cancelSnap();
                    scheduleSnap();
                }
            }
        } else if (targetView == containerLayout) {
            // Any event reaching the panel itself, including ACTION_OUTSIDE, closes it and brings
            // the icon back.
            hideContainer();
            showIcon();
            scheduleSnap();
        }
        return moved;
    }

    private void showContainer() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.gravity = Gravity.TOP | Gravity.LEFT;

        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        int screenH = context.getResources().getDisplayMetrics().heightPixels;

        LayoutParams param = iconView.getLayoutParams();
        // The icon's window params decide which side the panel opens on.
        WindowManager.LayoutParams params2 = (WindowManager.LayoutParams) param;
        if (detailsPanel.isSecondContainerVisible()) {
            collapseIcon.setVisibility(View.VISIBLE);
            expandIcon.setVisibility(View.GONE);
        } else {
            collapseIcon.setVisibility(View.GONE);
            expandIcon.setVisibility(View.VISIBLE);
        }

        // In landscape the panel takes half the width and the full height minus 20 dp, centered
        // vertically, 8 dp from the icon's side.
        if (screenW > screenH) {
            params.width = screenW / 2;
            params.height = screenH - dpToPx(20);
            params.x = params2.x <= screenW / 2 ? dpToPx(8) : screenW
                    - params.width - dpToPx(8);
            params.y = (screenH - params.height) / 2;
        } else {
            // Portrait example at 1080x1920 and density 3: width 990, height 1050, x = 24 on the
            // left or 1080 - 990 - 24 = 66 on the right, and y = (1920 - 1050) / 2 - 60 = 375.
            params.width = screenW - dpToPx(30);
            params.height = screenH / 2 + dpToPx(30);
            params.x = params2.x <= screenW / 2 ? dpToPx(8) : screenW
                    - params.width - dpToPx(8);
            params.y = (screenH - params.height) / 2 - dpToPx(20);
        }

        // containerShown is set and the details are refreshed only if the window was added.
        try {
            windowManager.addView(containerLayout, params);
            detailsPanel.refresh();
            containerShown = true;
        } catch (Exception e) {
        }
    }

    private void hideContainer() {
        try {
            windowManager.removeView(containerLayout);
            containerShown = false;
        } catch (Exception e) {
        }
    }

    private void hideIcon() {
        try {
            windowManager.removeView(iconView);
            iconShown = false;
        } catch (Exception e) {
        }
    }

    private void showIcon() {
        try {
            // Restores the saved drag position and full size, undoing any shrink by snapRunnable.
            layoutParams.x = savedX;
            layoutParams.y = savedY;
            layoutParams.width = dpToPx(46);
            layoutParams.height = dpToPx(46);
            windowManager.addView(iconView, layoutParams);
            iconShown = true;
        } catch (Exception e) {
        }
    }

    @Override
    public void onVisibilityChanged(boolean bridge) {
        if (bridge) {
            expandIcon.setVisibility(View.GONE);
            collapseIcon.setVisibility(View.VISIBLE);
        } else {
            expandIcon.setVisibility(View.VISIBLE);
            collapseIcon.setVisibility(View.GONE);
        }
    }

    // Moves the icon to the nearer screen edge and shrinks it to a side handle.
    Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped while the icon window is not attached, such as when the panel is open
            // instead.
            if (iconShown) {
                try {
                    int screenW = context.getResources()
                            .getDisplayMetrics().widthPixels;
                    Drawable drawable;
                    if (layoutParams.x <= screenW / 2) {
                        layoutParams.x = 0;
                        drawable = context.getResources().getDrawable(
                                R.drawable.floating_assistant_left);
                    } else {
                        drawable = context.getResources().getDrawable(
                                R.drawable.floating_assistant_right);
                        // Using the handle drawable's intrinsic width keeps the handle flush with
                        // the right edge.
                        layoutParams.x = screenW
                                - drawable.getIntrinsicWidth();
                    }
                    iconView.setImageDrawable(drawable);
                    layoutParams.width = dpToPx(16);
                    layoutParams.height = dpToPx(49);
                    windowManager.updateViewLayout(iconView, layoutParams);
                } catch (Exception e) {
                }
            }
        }
    };

    private void cancelSnap() {
        service.getHandler().removeCallbacks(snapRunnable);
        // Also restores the full icon image; the full size comes back with the next move or
        // release.
        iconView.setImageResource(R.drawable.floating_assistant_icon);
    }

    private void scheduleSnap() {
        // Each call posts another run; only ACTION_DOWN and the outside-touch path remove pending
        // runs first.
        service.getHandler().postDelayed(snapRunnable, 3000L);
    }

    /**
     * Same rounding as BaseItemView.dpToPx: dp × density + 0.5, truncated.
     */
    private int dpToPx(int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }
}
