/*
 * Sets an Activity's status bar colour and icon shade, choosing between vendor-specific reflective
 * hooks, the standard light-status-bar flags and, on older API levels, a coloured View added to
 * the decor view. Instances are kept one per Activity in a static map keyed by the Activity's
 * toString, obtained through getInstance and dropped by removeInstance. The dark-icon setters call
 * resetStatusBar first. updateFakeStatusBar and setStatusBarViewVisible act only on the View that
 * setStatusBarColor2 created.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 状态栏着色器
 */

public class StatusBarTint {
    private Activity activity;
    // 如果设置沉浸式，通过代码给状态栏加色，统一在这里
    private View statusBarView;
    /**
     * Static, so each entry keeps its Activity reachable until removeInstance is called for it.
     */
    private static Map<String, StatusBarTint> instances = new HashMap<String, StatusBarTint>();
    private String activityKey;

    private StatusBarTint(Activity activity) {
        this.activity = activity;
        activityKey = this.activity.toString();
    }

    /**
     * Returns the cached instance for this Activity's toString key, creating and storing one on
     * the first request.
     */
    public static StatusBarTint getInstance(@NonNull Activity activity) {
        StatusBarTint instance = instances.get(activity.toString());
        if (instance == null) {
            instance = new StatusBarTint(activity);
            instances.put(activity.toString(), instance);
        }
        return instance;
    }

    /**
     * 设置小米状态栏字体深色
     *
     * @param window 需要设置的窗口
     * @param dark   是否设置深色
     * @return 成功执行返回true
     */
    @SuppressLint("NewApi")
    public boolean setMiuiStatusBarDarkMode(Window window, boolean dark) {
        // Resets the Activity's own window first, even when window is null or a different window.
        // Returns true only when every reflective lookup and the invoke succeed; a missing class,
        // field or method is caught and logged, and gives false.
        resetStatusBar();
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                Logger.e("MIUI SetStatusBarLightMode is:failed");
            }
        }
        return result;
    }

    /**
     * 设置魅族状态栏字体深色
     *
     * @param window 需要设置的窗口
     * @param dark   是否设置深色
     * @return 成功执行返回true
     */
    public boolean setFlymeStatusBarDarkMode(Window window, boolean dark) {
        resetStatusBar();
        boolean result = false;

        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit is a static constant, hence getInt(null), while the flags are read from
                // this window's attributes. Example: flags 0b0100 with bit 0b0001 become 0b0101
                // for dark and return to 0b0100 otherwise, and setAttributes then applies the
                // changed attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                Logger.e("Flyme SetStatusBarLightMode is:failed");
            }
        }
        return result;
    }

    /**
     * Acts only on API 19 and above, and the vendor checks come first. Otherwise, API 23 and above
     * without the unsupported-light-status-bar condition gets a transparent system-drawn bar with
     * light-status-bar icons and content laid out behind it. Every remaining case gets status_back
     * through setStatusBarColor2.
     */
    public void setTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            if (RomUtils.isMiui()) {
                setMiuiStatusBarDarkMode(activity.getWindow(), true);
            } else if (RomUtils.isFlyme()) {
                setFlymeStatusBarDarkMode(activity.getWindow(), true);
            } else if (Build.VERSION.SDK_INT > 22 && !RomUtils.isLightStatusBarUnsupported()) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.
                        FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().addFlags(WindowManager.LayoutParams.
                        FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Blending transparent with itself at ratio 0 gives transparent.
                activity.getWindow().setStatusBarColor(ColorUtils.blendARGB(
                        Color.TRANSPARENT, Color.TRANSPARENT, 0f));
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 19) {
                setStatusBarColor2(activity.getResources().getColor(R.color.status_back));
            }
        }
    }

    public void setStatusBarColor2(int color) {

        // On API 22 and above only the translucent flag is set, and color is not used; the
        // coloured View is added only on API 21 and below.
        if (Build.VERSION.SDK_INT > 21) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags = (0x4000000 | layoutParams.flags);
            window.setAttributes(layoutParams);
            ViewGroup decorGroup = (ViewGroup) activity.getWindow().getDecorView();
            // Each call on this path adds a new View sized to the status bar height, and
            // statusBarView then refers to the newest one.
            statusBarView = new View(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(color);
            decorGroup.addView(statusBarView, params);
        }

    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when no resource
     * id is found.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        Log.e("getStatusBarHeight", result + "");
        return result;
    }

    public void updateFakeStatusBar(boolean isFullScreen) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content.getChildAt(0) != null) {
            // Only API 19 to 21 is handled, the range in which setStatusBarColor2 adds the View.
            // Full screen sets FLAG_FULLSCREEN and hides the View, and otherwise the flag is
            // cleared and the View shown.
            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 21) {
                if (statusBarView != null) {
                    if (isFullScreen) {//全屏
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        setStatusBarViewVisible(false);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        setStatusBarViewVisible(true);
                    }
                }
            }
        }
    }

    public void setStatusBarViewVisible(boolean visible) {
        if (statusBarView != null) {
            statusBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * API 22 and above gets a transparent system-drawn bar with light-status-bar icons behind
     * laid-out content, and older levels fall back to the translucent flag.
     */
    private void resetStatusBar() {
        if (Build.VERSION.SDK_INT >= 22) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.
                    FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.
                    FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Removes every map entry whose key equals or contains this instance's key, so the static map
     * stops holding the Activity. Deleting goes through the iterator so that entries can be
     * removed while iterating.
     */
    public void removeInstance() {
        Iterator<Map.Entry<String, StatusBarTint>> itr = instances.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, StatusBarTint> entry = itr.next();
            if (entry.getKey().contains(activityKey) || entry.getKey().equals(activityKey)) {
                itr.remove();
            }
        }
    }
}
