/*
 * Per-activity helper that makes the status bar transparent or tinted and switches its icons to
 * dark. It uses reflected vendor window flags in MIUISetStatusBarLightMode and
 * FlymeSetStatusBarLightMode, and platform flags elsewhere. Instances are cached in a static map
 * keyed by the activity's toString(), so with() returns the same object until destroy() removes
 * it; the map holds the instance, and with it the activity, until then. init() picks one path from
 * OSUtils checks. On the fallback path, setStatusBarColor may add a coloured view to the decor
 * view, which setFitsSystemWindows and setStatusBarTintEnabled later show or hide.
 */
package com.priravan.market.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 沉浸式状态栏
 */
public class SystemStatusBar {

    private Activity mActivity;

    private View mStatusBarView;

    private String mSystemStatusBarName;

    /**
     * A plain, unsynchronized HashMap; an entry stays until destroy() is called for that activity.
     */
    private static Map<String, SystemStatusBar> mSystemStatusBarMap = new HashMap();

    private static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 0x00002000;

    private SystemStatusBar(Activity activity) {
        this.mActivity = activity;
        this.mSystemStatusBarName = activity.toString();
    }

    /**
     * Returns the cached instance for this activity, or creates one and caches it on first use.
     */
    public static SystemStatusBar with(Activity activity) {
        SystemStatusBar systemStatusBar = mSystemStatusBarMap.get(activity.toString());
        if (systemStatusBar == null) {
            systemStatusBar = new SystemStatusBar(activity);
            mSystemStatusBarMap.put(activity.toString(), systemStatusBar);
        }
        return systemStatusBar;
    }

    /**
     * 设置MIUI 状态状体字体为灰色（默认为白色）主要是用于设计图为白色背景的时候
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        // setTranslucentStatus runs first, so the window becomes transparent even when the flag
        // lookup below fails.
        setTranslucentStatus();
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // If the class or field is missing, Class.forName or getField throws and false is
                // returned. setExtraFlags(value, mask) sets the dark-mode bit when value equals
                // the mask and clears it when value is 0.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    //状态栏亮色且黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    //清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                LogUtils.e("MIUI SetStatusBarLightMode is:failed");
                result = false;
            }
        }
        return result;
    }

    /**
     * 设置Flyme 状态状体字体为灰色（默认为白色）主要是用于设计图为白色背景的时候
     */
    public boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        setTranslucentStatus();
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit is a static field, read with null. meizuFlags is an instance field on
                // the window's LayoutParams, and setAttributes pushes the changed flags back to
                // the window.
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
                LogUtils.e("Flyme SetStatusBarLightMode is:failed");
                result = false;
            }
        }
        return result;
    }

    /**
     * The if-else chain runs exactly one path. Above API 22 and when OSUtils.isEMUI3_1() is false,
     * the bar is made transparent with dark icons and content drawn beneath it. Any other KitKat
     * or later device falls back to setStatusBarColor with statusBar_bg.
     */
    public void init() {
        //如果是MIUI6以上，强制都是深色通知栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (OSUtils.isMIUI6Later()) {
                MIUISetStatusBarLightMode(mActivity.getWindow(), true);
            } else if (OSUtils.isFlymeOS4Later()) {
                FlymeSetStatusBarLightMode(mActivity.getWindow(), true);
            } else if (Build.VERSION.SDK_INT > 22 && !OSUtils.isEMUI3_1()) {
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Blending transparent with transparent at ratio 0 gives Color.TRANSPARENT.
                mActivity.getWindow().setStatusBarColor(ColorUtils.blendARGB(Color.TRANSPARENT, Color.TRANSPARENT, 0f));
                mActivity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setStatusBarColor(mActivity.getResources().getColor(R.color.statusBar_bg));
            }
        }
    }

    /**
     * Above Lollipop, only the translucent flag is set. Otherwise a View as tall as the status
     * bar, painted in color, is added to the decor view; each call adds a new view, and
     * mStatusBarView points at the latest one.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            Window window = mActivity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(layoutParams);

            ViewGroup contentView = (ViewGroup) mActivity.getWindow().getDecorView();

            mStatusBarView = new View(mActivity);
            ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(mActivity));
            mStatusBarView.setBackgroundColor(color);
            contentView.addView(mStatusBarView, layoutParams1);
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Reads the platform dimen status_bar_height; if the identifier is not found, the height
        // is 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        Log.e("getStatusBarHeight", "" + result);
        return result;
    }

    /**
     * @param on
     * 			是否启用状态栏沉浸式
     */
    public void setFitsSystemWindows(boolean on) {
        ViewGroup mContentView = (ViewGroup) mActivity.findViewById(android.R.id.content);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            // Acts only on API 19 to 21, and only after setStatusBarColor has added the tint view.
            // on makes the window fullscreen and hides that view, and off reverses both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                if (mStatusBarView != null) {
                    if (on) {
                        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        setStatusBarTintEnabled(false);
                    } else {
                        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        setStatusBarTintEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * @param on 是否显示状态栏View
     */
    public void setStatusBarTintEnabled(boolean on) {
        if (mStatusBarView != null) {
            mStatusBarView.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    //修改状态栏为全透明
    private void setTranslucentStatus() {
        // From API 22, the app draws the bar itself in Color.TRANSPARENT and content is laid out
        // beneath it; earlier versions only get FLAG_TRANSLUCENT_STATUS.
        if (Build.VERSION.SDK_INT >= 22) {
            Window window = mActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            View decorView = mActivity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // setSystemUiVisibility replaces any system UI visibility flags set earlier on the
            // decor view.
            decorView.setSystemUiVisibility(option);
        } else {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** The coloured view that setStatusBarColor last added, or null. */
    public View getStatusBarView() {
        return mStatusBarView;
    }

    /**
     * 从缓存中移除当前Activity对应的实例
     */
    public void destroy() {
        // Removes every entry whose key contains this instance's name. This object stays usable,
        // but with() will build a fresh one for the activity.
        Iterator<Map.Entry<String, SystemStatusBar>> iterator = mSystemStatusBarMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SystemStatusBar> entry = iterator.next();
            if (entry.getKey().contains(mSystemStatusBarName) || entry.getKey().equals(mSystemStatusBarName)) {
                iterator.remove();
            }
        }
    }
}
