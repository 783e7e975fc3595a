package com.priravan.market.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priravan.common.ui.ThemeBasedActivity;
import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.model.TextLinkTipInfo;
import com.priravan.market.ui.adapter.TextLinkAdapter;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketProgressDialog;
import com.priravan.market.ui.widget.MarketViewFliper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every market screen. Resolves theme resources (the app's own resources while no skin
 * package is applied), keeps the process-wide stack of market activities and the foreground one,
 * and offers the UI-thread, dimension, toast and dialog helpers under the names both code styles
 * call them by.
 */
public class MarketBaseActivity extends ThemeBasedActivity {

    /** Intent extra: when true, leaving this screen opens the main screen (it was started alone). */
    public static final String EXTRA_BACK2PARENT = "EXTRA_BACK2PARENT";
    private static final String EXTRA_COOPERATION = "EXTRA_ANZHI_COOPERATION";
    private static final String EXTRA_BANNER_INFO = "EXTRA_BANNER_INFO";
    private static final int DIALOG_PROCESSING = 0x7f000001;
    /** Package argument of the text-link builders for banners that belong to no app. */
    public static final String TEXT_LINK_PACKAGENAME_MARK = "*";
    public static final String separator = TEXT_LINK_PACKAGENAME_MARK;

    private static final List<MarketBaseActivity> sActivityStack = new ArrayList<MarketBaseActivity>();
    private static MarketBaseActivity sForegroundActivity;
    private static boolean sUILaunched;

    public static int unusedCounter;
    public static int mH5Cnt;

    /** Last touch, read by the request and ad-report code. */
    public static int touchDownX;
    public static int touchDownY;
    public static int touchUpX;
    public static int touchUpY;
    public static long lastTouchDownTime;
    public static long lastTouchUpTime;
    public static int pointerX1 = -1;
    public static int pointerY1 = -1;
    public static int pointerX2 = -1;
    public static int pointerY2 = -1;

    /** Parcel side tables: objects that cannot be written into a Parcel are handed over by key. */
    private static final SparseArray<Object> sParcelCache = new SparseArray<Object>();
    private static int sParcelKey;
    private static final int PARCEL_CACHE_SIZE = 500;

    protected boolean back2Parent;
    private Object[] mParams;
    private DetailThemeInfo mThemeInfo;
    private RelativeLayout mFullLayout;
    private final SparseArray<Dialog> mDialogs = new SparseArray<Dialog>();
    private final List<PreferenceManager.OnActivityResultListener> mResultListeners =
            new ArrayList<PreferenceManager.OnActivityResultListener>();
    private final List<TextLinkAdapter> mTextLinkAdapters = new ArrayList<TextLinkAdapter>();

    // ---------------------------------------------------------------- life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (sActivityStack) {
            sActivityStack.add(this);
        }
        sUILaunched = true;
        back2Parent = getIntent().getBooleanExtra(EXTRA_BACK2PARENT, false);
        try {
            setRequestedOrientation(getOrientation());
        } catch (IllegalStateException e) {
            // translucent windows may not fix their orientation (Android 8.0)
        }
        if (isTranslucentStatusEnabled()) {
            applyTranslucentStatus();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        back2Parent = intent.getBooleanExtra(EXTRA_BACK2PARENT, back2Parent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sForegroundActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sForegroundActivity == this) {
            sForegroundActivity = null;
        }
    }

    @Override
    protected void onDestroy() {
        dismissAllDialogSafe();
        mResultListeners.clear();
        for (TextLinkAdapter adapter : mTextLinkAdapters) {
            adapter.onActivityDestroy();
        }
        mTextLinkAdapters.clear();
        synchronized (sActivityStack) {
            sActivityStack.remove(this);
        }
        if (sForegroundActivity == this) {
            sForegroundActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (PreferenceManager.OnActivityResultListener l
                : new ArrayList<PreferenceManager.OnActivityResultListener>(mResultListeners)) {
            l.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) ev.getRawX();
                touchDownY = (int) ev.getRawY();
                lastTouchDownTime = System.currentTimeMillis();
                pointerX1 = touchDownX;
                pointerY1 = touchDownY;
                pointerX2 = -1;
                pointerY2 = -1;
                break;
            case MotionEvent.ACTION_UP:
                touchUpX = (int) ev.getRawX();
                touchUpY = (int) ev.getRawY();
                lastTouchUpTime = System.currentTimeMillis();
                pointerX2 = touchUpX;
                pointerY2 = touchUpY;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void handleMessage2(Message msg) {
        onHandleMessage(msg);
    }

    /** The older screens' name for handleMessage2: a message sent to this screen's handler. */
    protected void onHandleMessage(Message msg) {
    }

    // ---------------------------------------------------------------- skin resources

    /** The skin in use: its file, its resources, and the skin's ids found for the app's own ids. */
    private static String sSkinPath;
    private static Resources sSkinResources;
    private static final android.util.SparseIntArray sSkinIds = new android.util.SparseIntArray();

    /** The resources of the skin chosen on the theme screen (DataPref's current skin file); null for the default skin. */
    private Resources getSkinResources() {
        String path = DataPref.getInstance(this).getCurrentThemeApkPath();
        if (path == null || path.length() == 0) {
            return null;
        }
        synchronized (sSkinIds) {
            if (!path.equals(sSkinPath)) {
                sSkinPath = path;
                sSkinResources = com.priravan.common.util.SystemUtils.getAPKResources(getApplicationContext(), path);
                sSkinIds.clear();
            }
            return sSkinResources;
        }
    }

    /**
     * The skin's resources while a skin is applied; with the default skin, theme lookups resolve against the app's
     * own resources.
     */
    @Override
    public Resources getThemeResources() {
        Resources skin = getSkinResources();
        return skin != null ? skin : getResources();
    }

    /**
     * The skin's resource of the same name and type as resid; 0 (the app's own resource) when the skin has none; with no
     * skin, a theme attribute resolves to the app's own resource of its name, else 0.
     */
    @Override
    public int getResourceId(int resid, String type) {
        Resources skin = getSkinResources();
        if (skin == null) {
            try {
                // a theme attribute (the theme's name for a resource) stands for the app's own resource of that name
                if (resid != 0 && "attr".equals(getResources().getResourceTypeName(resid))) {
                    return getResources().getIdentifier(getResources().getResourceEntryName(resid), type,
                            getResources().getResourcePackageName(resid));
                }
            } catch (Resources.NotFoundException e) {
                // not a resource of the app: the getters use the id as it is
            }
            return 0;
        }
        synchronized (sSkinIds) {
            int id = sSkinIds.get(resid, -1);
            if (id == -1) {
                try {
                    id = skin.getIdentifier(getResources().getResourceEntryName(resid), type,
                            DataPref.getInstance(this).getCurrentThemeName());
                } catch (Resources.NotFoundException e) {
                    id = 0;
                }
                sSkinIds.put(resid, id);
            }
            return id;
        }
    }

    public DetailThemeInfo getThemeInfo() {
        return mThemeInfo;
    }

    public DetailThemeInfo getDetailTheme() {
        return getThemeInfo();
    }

    public void setThemeInfo(DetailThemeInfo info) {
        mThemeInfo = info;
    }

    public void setDetailTheme(DetailThemeInfo info) {
        setThemeInfo(info);
    }

    // ---------------------------------------------------------------- dimensions, screen

    public int dip2px(float dp) {
        return dpToPx(dp);
    }

    public int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public int getThemeDimensionPixel(int resId) {
        return getThemeDimenPixelSize(resId);
    }

    public int getDimensionPixel(int resId) {
        return getThemeDimenPixelSize(resId);
    }

    public int getDimenSize(int resId) {
        return getThemeDimenPixelSize(resId);
    }

    public int getDimensionSize(int resId) {
        return getThemeDimenPixelSize(resId);
    }

    public int getDimenPixels(int resId) {
        return getThemeDimenPixelSize(resId);
    }

    public int getDimensionPx(int resId) {
        return getThemeDimenPixelSize(resId);
    }

    public int getDimenPx(int resId) {
        return getThemeDimenPixelSize(resId);
    }

    public int getDimensionPixelSize(int resId) {
        return getThemeDimenPixelSize(resId);
    }

    public int getDimensionById(int resId) {
        return getThemeDimenPixelSize(resId);
    }

    public int getThemeDimen(int resId) {
        return getThemeDimenPixelSize(resId);
    }

    public float getDimension(int resId) {
        return getThemeResources().getDimension(resId);
    }

    public float getTextDimension(int resId) {
        return getDimension(resId);
    }

    public int getDimensionPixelOffset(int resId) {
        return getThemeResources().getDimensionPixelOffset(resId);
    }

    public int getDimenOffset(int resId) {
        return getDimensionPixelOffset(resId);
    }

    public int getDimenPixelOffset(int resId) {
        return getDimensionPixelOffset(resId);
    }

    public float getResDimension(int resId) {
        return getDimension(resId);
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /** Horizontal distance a back swipe must travel: a third of the shorter screen side. */
    public int getDefaultItemWidth() {
        return getPortScreenWidth() / 3;
    }

    public int getBackMotionDistance() {
        return getDefaultItemWidth();
    }

    /** Width in portrait, the shorter screen side. */
    public int getPortScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public int getScreenMinSize() {
        return getPortScreenWidth();
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isLargeScreen() {
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Landscape: pages show their scrollable empty and offline layouts. */
    public boolean isExtraEnabled() {
        return isOptionEnabled();
    }

    /** The older screens' name for isExtraEnabled. */
    public boolean isOptionEnabled() {
        return isLandscape();
    }

    /** The orientation set in onCreate; screens that rotate override it. */
    public int getOrientation() {
        return getOrientationMode();
    }

    /** The older screens' name for getOrientation. */
    public int getOrientationMode() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public int getActionBarHeight() {
        return getDimenPixelSize(R.dimen.action_bar_height);
    }

    // ---------------------------------------------------------------- status bar

    /** Screens that must not draw under the status bar return false. */
    protected boolean allowsTranslucentStatus() {
        return hasActionBar();
    }

    /** The older screens' names for allowsTranslucentStatus. */
    protected boolean hasActionBar() {
        return useTranslucentStatusBar();
    }

    public boolean useTranslucentStatusBar() {
        return useStatusBarTint();
    }

    /** The older screens' name for allowsTranslucentStatus. */
    protected boolean useStatusBarTint() {
        return true;
    }

    public boolean isTranslucentStatusEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && allowsTranslucentStatus();
    }

    public boolean isTranslucentStatusBar() {
        return isTranslucentStatusEnabled();
    }

    public boolean useImmersiveStatusBar() {
        return isTranslucentStatusEnabled();
    }

    public boolean hasStatusBarInset() {
        return isTranslucentStatusEnabled();
    }

    public boolean isTransparentStatusBarAble() {
        return isTranslucentStatusEnabled();
    }

    public boolean isTransparentStatusBarWithActionBar() {
        return isTranslucentStatusEnabled();
    }

    /** True when the action bar height includes the status bar it is drawn under. */
    public boolean isActionBarHightContainStatusBar() {
        return isTranslucentStatusEnabled() && !isStatusBarOverlay();
    }

    /** Screens whose content runs under the status bar return true. */
    public boolean isStatusBarOverlay() {
        return false;
    }

    public void applyTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    // ---------------------------------------------------------------- resources

    public Drawable getResDrawable(int resId) {
        return getThemeDrawable(resId);
    }

    public Drawable getDrawableById(int resId) {
        return getThemeDrawable(resId);
    }

    public Drawable loadDrawable(int resId) {
        return getThemeDrawable(resId);
    }

    public Drawable getIconDrawable(int resId) {
        return getThemeDrawable(resId);
    }

    public Drawable getThemedDrawable(int resId) {
        return getThemeDrawable(resId);
    }

    public Drawable getImageById(int resId) {
        return getThemeDrawable(resId);
    }

    public int loadColor(int resId) {
        return getThemeColor(resId);
    }

    public int getColorById(int resId) {
        return getThemeColor(resId);
    }

    public int getColorValue(int resId) {
        return getThemeColor(resId);
    }

    public int getColorInt(int resId) {
        return getThemeColor(resId);
    }

    public int getResColor(int resId) {
        return getThemeColor(resId);
    }

    public int getColorCompat(int resId) {
        return getThemeColor(resId);
    }

    public ColorStateList getTextColorList(int resId) {
        return getThemeColorStateList(resId);
    }

    public String getResString(int resId) {
        return getThemeString(resId);
    }

    public String getStringRes(int resId) {
        return getThemeString(resId);
    }

    public String loadString(int resId) {
        return getThemeString(resId);
    }

    public String getStringById(int resId) {
        return getThemeString(resId);
    }

    public String getThemeText(int resId) {
        return getThemeString(resId);
    }

    public String formatThemeString(int resId, Object... args) {
        return getThemeString(resId, args);
    }

    public String getThemeFormattedString(int resId, Object... args) {
        return getThemeString(resId, args);
    }

    public String getFormattedString(int resId, Object... args) {
        return getThemeString(resId, args);
    }

    public String formatString(int resId, Object... args) {
        return getThemeString(resId, args);
    }

    public View inflate(int resId) {
        return inflateView(resId);
    }

    /** Inflates the layout that is named as the given view id: the screen whose root is that view. */
    public View findViewById2(int id) {
        Resources res = getResources();
        return inflateView(res.getIdentifier(res.getResourceEntryName(id), "layout", res.getResourcePackageName(id)));
    }

    public View inflate(int resId, ViewGroup root, boolean attachToRoot) {
        return inflateView(resId, root, attachToRoot);
    }

    public View inflateLayout(int resId) {
        return inflateView(resId);
    }

    /** Drops the view's background so its bitmap can be freed before the screen goes. */
    public void recycleViewDrawable(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
            view.setBackgroundDrawable(null);
        }
    }

    /**
     * Called by the keyboard-resize workarounds after they changed the content height; screens
     * that lay out by that height override it.
     */
    public void onContainerSizeChanged(int height) {
        onKeyboardHeightChanged(height);
    }

    /** The older screens' name for onContainerSizeChanged. */
    public void onKeyboardHeightChanged(int height) {
    }

    public void onContentHeightChanged(int height) {
        onContainerSizeChanged(height);
    }

    // ---------------------------------------------------------------- UI thread

    public int getUIThreadId() {
        return getThreadId();
    }

    public int getUiThreadId() {
        return getThreadId();
    }

    public int getMainThreadId() {
        return getThreadId();
    }

    public Handler getDefaultHandler() {
        return getHandler();
    }

    public boolean post(Runnable r) {
        return post2(r);
    }

    public boolean postToUi(Runnable r) {
        return post2(r);
    }

    public boolean runOnUi(Runnable r) {
        return post2(r);
    }

    public boolean postOnUiThread(Runnable r) {
        return post2(r);
    }

    public boolean postToUiThread(Runnable r) {
        return post2(r);
    }

    public boolean postRunnable(Runnable r) {
        return post2(r);
    }

    public boolean postDelayed(Runnable r, long delay) {
        return postDelayed2(r, delay);
    }

    public boolean post2(Runnable r, long delay) {
        return postDelayed2(r, delay);
    }

    public boolean runOnUiDelayed(Runnable r, long delay) {
        return postDelayed2(r, delay);
    }

    public boolean postToUiDelayed(Runnable r, long delay) {
        return postDelayed2(r, delay);
    }

    public boolean runDelayed(Runnable r, long delay) {
        return postDelayed2(r, delay);
    }

    public boolean postRunnableDelayed(Runnable r, long delay) {
        return postDelayed2(r, delay);
    }

    public void removeCallback(Runnable r) {
        removeCallbacks(r);
    }

    public void removeUiCallback(Runnable r) {
        removeCallbacks(r);
    }

    public void refreshAdapterViewSafe(BaseAdapter adapter) {
        notifyAdapterChanged(adapter);
    }

    public void setTabAdapter(BaseAdapter adapter) {
        notifyAdapterChanged(adapter);
    }

    public void refreshAdapter(BaseAdapter adapter) {
        notifyAdapterChanged(adapter);
    }

    public void refreshListAdapter(BaseAdapter adapter) {
        notifyAdapterChanged(adapter);
    }

    public void notifyAdapter(BaseAdapter adapter) {
        notifyAdapterChanged(adapter);
    }

    /** Called by paged adapters after they applied new data. */
    public void onActivityResumed(BaseAdapter adapter) {
        notifyAdapterChanged(adapter);
    }

    /** Called from onResume, so the list shows the app states that changed while paused. */
    public void registerAdapter(BaseAdapter adapter) {
        notifyAdapterChanged(adapter);
    }

    public void refreshRecyclerViewAdapterViewSafe(
            final androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter) {
        if (adapter == null) {
            return;
        }
        if (android.os.Process.myTid() == getThreadId()) {
            adapter.notifyDataSetChanged();
        } else {
            post2(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void notifyRecyclerAdapterChanged(
            final android.support.v7.widget.RecyclerView.Adapter<?> adapter) {
        if (adapter == null) {
            return;
        }
        if (android.os.Process.myTid() == getThreadId()) {
            adapter.notifyDataSetChanged();
        } else {
            post2(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    // ---------------------------------------------------------------- toasts

    public void showToastSafe(CharSequence text, int duration) {
        showToast(text, duration);
    }

    public void showToastSafe(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showToastSafe(int resId, int duration, Object... args) {
        showFormattedToast(resId, duration, args);
    }

    public void showCurrentToast(CharSequence text, int duration) {
        showToast(text, duration);
    }

    public void showToastText(CharSequence text, int duration) {
        showToast(text, duration);
    }

    public void showToastById(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showMessage(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showMessageWithDuration(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showToastRes(int resId, int duration) {
        showToast(resId, duration);
    }

    /**
     * Global toast: shown through the foreground market screen (whose throttle drops the same text
     * within 2 seconds unless lastToastText was cleared), or through the application when no market
     * screen is in front.
     */
    public static void showToastInForeground(int resId, int duration) {
        MarketApplication app = MarketApplication.getInstance();
        if (app != null) {
            showToastInForeground(app.getString(resId), duration);
        }
    }

    public static void showToastInForeground(CharSequence text, int duration) {
        MarketBaseActivity activity = getForegroundActivity();
        if (activity != null) {
            activity.showToast(text, duration);
        } else if (MarketApplication.getInstance() != null) {
            MarketApplication.getInstance().showToastSafe(text, duration);
        }
    }

    public static void showCurrentMessage(int resId, int duration) {
        showToastInForeground(resId, duration);
    }

    // ---------------------------------------------------------------- dialogs

    /** Keeps the dialog under its id (for dismissManagedDialog) and shows it: its callers build it to show it. */
    public void registerDialog(int id, Dialog dialog) {
        synchronized (mDialogs) {
            mDialogs.put(id, dialog);
        }
        showDialogSafe(dialog);
    }

    public boolean hasDialog(int id) {
        synchronized (mDialogs) {
            return mDialogs.get(id) != null;
        }
    }

    public void showDialogSafe(int id) {
        showManagedDialog(id);
    }

    public void showDialogSafe(final int id, final Bundle args) {
        post2(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showDialog(id, args);
                }
            }
        });
    }

    public void showDialogSafe(int id, Dialog dialog) {
        registerDialog(id, dialog);
        showDialogSafe(dialog);
    }

    public void showDialogSafe(final Dialog dialog) {
        post2(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public void dismissDialogSafe(int id) {
        Dialog dialog;
        synchronized (mDialogs) {
            dialog = mDialogs.get(id);
            mDialogs.remove(id);
        }
        if (dialog != null) {
            dismissDialogSafe(dialog);
        } else {
            dismissManagedDialog(id);
        }
    }

    public void dismissDialogSafe(final Dialog dialog) {
        synchronized (mDialogs) {
            int index = mDialogs.indexOfValue(dialog);
            if (index >= 0) {
                mDialogs.removeAt(index);
            }
        }
        post2(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // the window is already gone with the activity
                    }
                }
            }
        });
    }

    /** Hook for a dialog of this screen that was dismissed; screens that track it override this. */
    public void onDismiss(DialogInterface dialog) {
    }

    /** Dismisses every dialog registered with this screen. */
    public void dismissAllDialogSafe() {
        List<Dialog> dialogs = new ArrayList<Dialog>();
        synchronized (mDialogs) {
            for (int k = 0; k < mDialogs.size(); k++) {
                dialogs.add(mDialogs.valueAt(k));
            }
            mDialogs.clear();
        }
        for (Dialog dialog : dialogs) {
            dismissDialogSafe(dialog);
        }
    }

    public void dismissAllDialogs() {
        dismissAllDialogSafe();
    }

    public void dismissAllSelfDialogSafe() {
        dismissAllDialogSafe();
    }

    public void dismissRegisteredDialogs() {
        dismissAllDialogSafe();
    }

    /** Called by pages on every key release: open dialogs of this screen are dismissed. */
    public void handleKeyUp() {
        dismissAllDialogSafe();
    }

    /** Confirm dialog; a null text leaves that part out (no title, no negative button). */
    private MarketDialog buildAlertDialog(CharSequence title, CharSequence message,
            CharSequence positive, DialogInterface.OnClickListener positiveListener,
            CharSequence negative, DialogInterface.OnClickListener negativeListener) {
        MarketDialog.Builder builder = new MarketDialog.Builder(this);
        if (title != null) {
            builder.setTitle(title);
        } else {
            builder.setTitleVisible(false);
        }
        if (message != null) {
            builder.setTextContent(message);
        }
        if (positive != null) {
            builder.setPositiveButtonText(positive);
        }
        builder.setPositiveButtonListener(positiveListener);
        if (negative != null) {
            builder.setNegativeButtonText(negative);
        } else {
            builder.setNegativeButtonVisible(false);
        }
        builder.setNegativeButtonListener(negativeListener);
        return builder.create();
    }

    /** Shows the confirm dialog registered under id. */
    public MarketDialog showAlertDialogText(int id, CharSequence title, CharSequence message,
            CharSequence positive, DialogInterface.OnClickListener positiveListener,
            CharSequence negative, DialogInterface.OnClickListener negativeListener) {
        MarketDialog dialog = buildAlertDialog(title, message, positive, positiveListener, negative,
                negativeListener);
        showDialogSafe(id, dialog);
        return dialog;
    }

    public MarketDialog showCommonConfirmDialog(int id, CharSequence title, CharSequence message,
            CharSequence positive, DialogInterface.OnClickListener positiveListener,
            CharSequence negative, DialogInterface.OnClickListener negativeListener) {
        return showAlertDialogText(id, title, message, positive, positiveListener, negative,
                negativeListener);
    }

    public MarketDialog showAlertDialogById(int id, Integer titleId, Integer messageId,
            Integer positiveId, DialogInterface.OnClickListener positiveListener, Integer negativeId,
            DialogInterface.OnClickListener negativeListener) {
        return showAlertDialogText(id, themeStringOrNull(titleId), themeStringOrNull(messageId),
                themeStringOrNull(positiveId), positiveListener, themeStringOrNull(negativeId),
                negativeListener);
    }

    private String themeStringOrNull(Integer resId) {
        return resId == null ? null : getThemeString(resId);
    }

    /** As showAlertDialogById, registered under the dialog's own hash code. */
    public MarketDialog showAlertDialog(Integer titleId, Integer messageId, Integer positiveId,
            DialogInterface.OnClickListener positiveListener, Integer negativeId,
            DialogInterface.OnClickListener negativeListener) {
        MarketDialog dialog = buildAlertDialog(themeStringOrNull(titleId), themeStringOrNull(messageId),
                themeStringOrNull(positiveId), positiveListener, themeStringOrNull(negativeId),
                negativeListener);
        showDialogSafe(dialog.hashCode(), dialog);
        return dialog;
    }

    public MarketDialog showAlertDialogById(Integer titleId, Integer messageId, Integer positiveId,
            DialogInterface.OnClickListener positiveListener, Integer negativeId,
            DialogInterface.OnClickListener negativeListener) {
        return showAlertDialog(titleId, messageId, positiveId, positiveListener, negativeId, negativeListener);
    }

    public MarketDialog showCommonConfirmDialog(Integer titleId, Integer messageId, Integer positiveId,
            DialogInterface.OnClickListener positiveListener, Integer negativeId,
            DialogInterface.OnClickListener negativeListener) {
        return showAlertDialog(titleId, messageId, positiveId, positiveListener, negativeId, negativeListener);
    }

    public MarketDialog showConfirmDialog(Integer titleId, Integer messageId, Integer positiveId,
            DialogInterface.OnClickListener positiveListener, Integer negativeId,
            DialogInterface.OnClickListener negativeListener) {
        return showAlertDialog(titleId, messageId, positiveId, positiveListener, negativeId, negativeListener);
    }

    /** Modal "working" dialog with the given text, dismissed with the other registered dialogs. */
    public void showCommonProcessingDialog(final String message) {
        post2(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                dismissDialogSafe(DIALOG_PROCESSING);
                MarketProgressDialog dialog = new MarketProgressDialog(MarketBaseActivity.this);
                dialog.setText(message);
                showDialogSafe(DIALOG_PROCESSING, dialog);
            }
        });
    }

    public void showMessage(String message) {
        showCommonProcessingDialog(message);
    }

    // ---------------------------------------------------------------- keyboard

    public boolean hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public boolean hideInputMethodManagerKeyStore() {
        return hideKeyboard();
    }

    /** Called when a tab page changes: the keyboard of the old page is closed. */
    public boolean getExtraValue() {
        return hideKeyboard();
    }

    public boolean hideKeyboardWithReceiver(ResultReceiver receiver) {
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0, receiver);
    }

    /**
     * Focuses the field and opens the keyboard; with retry, tries once more after the window has
     * had time to take focus when the first request is refused.
     */
    public void showKeyboardWithRetry(final EditText editText, boolean retry) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean shown = imm != null && imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        if (!shown && retry) {
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    showKeyboardWithRetry(editText, false);
                }
            }, 200);
        }
    }

    protected void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && v != null) {
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * Shows the download count (state) on the download item (-4) of the bar; a newly added
     * download, outside the initial count, pops the badge.
     */
    public void updateDownloadIcon(final int state, final com.priravan.market.model.DownloadInfo info,
            final boolean initial, final unnamed.ActionBar bar, MarketBaseActivity activity) {
        if (bar == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bar.setItemBadge(-4, state, !initial && info != null);
            }
        });
    }

    public void showInputMethodManagerKeyStore(EditText editText, boolean retry) {
        showKeyboardWithRetry(editText, retry);
    }

    /** Whether the touch falls outside this window's decor, allowing for the touch slop. */
    public static boolean isOutsideWindow(Activity activity, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        final View decor = activity.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decor.getWidth() + slop))
                || (y > (decor.getHeight() + slop));
    }

    public static boolean isMotionEventInView(View view, MotionEvent event) {
        return isTouchInView(view, event);
    }

    // ---------------------------------------------------------------- back navigation

    /** Whether leaving this screen should open the main screen. */
    public boolean getBackToParent() {
        return back2Parent;
    }

    public boolean isBack2Parent() {
        return back2Parent;
    }

    /** Opens the main screen when this one was started on its own. */
    public void backToParent() {
        onNavigateHome();
    }

    /** The older screens' name for backToParent. */
    public void onNavigateHome() {
        if (back2Parent) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent extra = new Intent();
            extra.putExtra("EXTRA_MAIN_INTENT", mainIntent);
            MainActivity.launch(this, extra);
        }
    }

    public void backAndFinish() {
        backToParent();
        finish();
    }

    public void doFinish() {
        backAndFinish();
    }

    public void finishAndGo() {
        backAndFinish();
    }

    public void goBack() {
        backAndFinish();
    }

    /** Back key; returns true when handled. Subclasses close their own layers first. */
    protected boolean exitToParent() {
        return onBackKeyPressed();
    }

    /** The older screens' names for exitToParent: a screen overrides one of them. */
    public boolean onBackKeyPressed() {
        return handleBackPressed();
    }

    protected boolean handleBackPressed() {
        backAndFinish();
        return true;
    }

    protected boolean checkEnabled() {
        return exitToParent();
    }

    protected boolean isActive() {
        return exitToParent();
    }

    /** Back gesture. */
    protected boolean handleBack() {
        return handleNavigateBack();
    }

    /** The older screens' name for handleBack. */
    public boolean handleNavigateBack() {
        return exitToParent();
    }

    public void onBackMotion() {
        exitToParent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            return onBackKey();
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Dialog-style screens finish when touched outside unless they turn this off. */
    public boolean isAnimationEnabled() {
        return true;
    }

    // ---------------------------------------------------------------- page data

    /** Page-analytics parameters of this screen. */
    public void setParams(Object... params) {
        mParams = params;
        notifyParamsReady();
    }

    /** The area web page's name for setParams. */
    public void addParams(Object... params) {
        setParams(params);
    }

    /** Called once setParams has stored new parameters; screens that read them override it. */
    protected void notifyParamsReady() {
    }

    /** Clears the parameters only if they are the ones that owner set. */
    public void removeParams(Object owner) {
        if (mParams != null && mParams.length == 1 && mParams[0] == owner) {
            mParams = null;
        }
    }

    public String getCooperation() {
        return getIntent().getStringExtra(EXTRA_COOPERATION);
    }

    public String getExtraBannerInfo() {
        return getIntent().getStringExtra(EXTRA_BANNER_INFO);
    }

    public void setCooperation(String cooperation) {
        getIntent().putExtra(EXTRA_COOPERATION, cooperation);
    }

    public void setExtraBannerInfo(String extraBannerInfo) {
        getIntent().putExtra(EXTRA_BANNER_INFO, extraBannerInfo);
    }

    public String getBannerInfo() {
        return getExtraBannerInfo();
    }

    public MarketApplication getMarketApplication() {
        return MarketApplication.getInstance();
    }

    public void addActivityResultListener(PreferenceManager.OnActivityResultListener l) {
        if (l != null && !mResultListeners.contains(l)) {
            mResultListeners.add(l);
        }
    }

    public void registerOnActivityResultObserver(PreferenceManager.OnActivityResultListener l) {
        addActivityResultListener(l);
    }

    public void removeActivityResultListener(PreferenceManager.OnActivityResultListener l) {
        mResultListeners.remove(l);
    }

    public void unregisterOnActivityResultObserver(PreferenceManager.OnActivityResultListener l) {
        removeActivityResultListener(l);
    }

    // ---------------------------------------------------------------- full-screen video layer

    /** Layer over the whole content that a video moves into when it goes full screen. */
    public RelativeLayout getFullLayout() {
        if (mFullLayout == null) {
            mFullLayout = new RelativeLayout(this);
            mFullLayout.setBackgroundColor(Color.BLACK);
            mFullLayout.setVisibility(View.GONE);
            FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
            content.addView(mFullLayout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mFullLayout;
    }

    public RelativeLayout getMaskLayout() {
        return getFullLayout();
    }

    public boolean isInFullVideoMode() {
        return mFullLayout != null && mFullLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isMaskVisible() {
        return isInFullVideoMode();
    }

    // ---------------------------------------------------------------- launching apps

    /**
     * Starts the app's launcher activity; when the package names none, its first MAIN/LAUNCHER
     * activity is used instead. Returns false when nothing could be started.
     */
    public boolean startActivityForBackupLauncher(String packageName, long appId) {
        return launchPackage(this, packageName);
    }

    public boolean launchAppTracked(String packageName, long appId) {
        return startActivityForBackupLauncher(packageName, appId);
    }

    public boolean launchApp(String packageName) {
        return launchPackage(this, packageName);
    }

    public boolean launchApp(String packageName, long appId) {
        return startActivityForBackupLauncher(packageName, appId);
    }

    public boolean startPackage(String packageName, long appId) {
        return startActivityForBackupLauncher(packageName, appId);
    }

    public boolean openApp(String packageName, long appId) {
        return startActivityForBackupLauncher(packageName, appId);
    }

    public static boolean launchPackage(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Intent query = new Intent(Intent.ACTION_MAIN);
            query.addCategory(Intent.CATEGORY_LAUNCHER);
            query.setPackage(packageName);
            List<ResolveInfo> list = pm.queryIntentActivities(query, 0);
            if (list == null || list.isEmpty()) {
                return false;
            }
            ActivityInfo info = list.get(0).activityInfo;
            intent = query.setClassName(info.packageName, info.name);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return startActivitySafely(context, intent);
    }

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivitySafely(context, intent);
    }

    public void startAccessibilitySettingsActivity() {
        startActivitySafely(this, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    public void openAccessibilitySettings() {
        startAccessibilitySettingsActivity();
    }

    /**
     * After the accessibility settings were opened: a long toast, shown once the settings screen is
     * in front, tells the user to turn on the market's auto-install service there.
     */
    public void showAboveSettingAutoInstallTip() {
        final Context app = getApplicationContext();
        final String tip = getThemeString(R.string.toast_help_you_auto_install);
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, tip, Toast.LENGTH_LONG).show();
            }
        }, 500);
    }

    public void showToastWindow() {
        showAboveSettingAutoInstallTip();
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- activity stack

    public static boolean hasUILaunched() {
        return sUILaunched;
    }

    public static boolean hasActivities() {
        synchronized (sActivityStack) {
            return !sActivityStack.isEmpty();
        }
    }

    public static List<MarketBaseActivity> getActivityStack() {
        synchronized (sActivityStack) {
            return new ArrayList<MarketBaseActivity>(sActivityStack);
        }
    }

    public static List<MarketBaseActivity> getAllActivity() {
        return getActivityStack();
    }

    /** Dialogs shown through showDialogSafe on any market screen that are still showing. */
    public static int getDialogCount() {
        int count = 0;
        for (MarketBaseActivity activity : getActivityStack()) {
            synchronized (activity.mDialogs) {
                for (int k = 0; k < activity.mDialogs.size(); k++) {
                    Dialog dialog = activity.mDialogs.valueAt(k);
                    if (dialog != null && dialog.isShowing()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public static int getActivityCount() {
        synchronized (sActivityStack) {
            return sActivityStack.size();
        }
    }

    /** The newest market screen still alive, or null. */
    public static MarketBaseActivity getCurrentActivity() {
        return getCurrentActivity(false, null);
    }

    public static MarketBaseActivity getCurrentActivity(boolean skipFinishing) {
        return getCurrentActivity(skipFinishing, null);
    }

    /**
     * The newest market screen, leaving out finishing ones when skipFinishing and those whose
     * class name is in excluded.
     */
    public static MarketBaseActivity getCurrentActivity(boolean skipFinishing, List<String> excluded) {
        synchronized (sActivityStack) {
            for (int k = sActivityStack.size() - 1; k >= 0; k--) {
                MarketBaseActivity activity = sActivityStack.get(k);
                if (skipFinishing && activity.isFinishing()) {
                    continue;
                }
                if (excluded != null && excluded.contains(activity.getClass().getName())) {
                    continue;
                }
                return activity;
            }
        }
        return null;
    }

    public static MarketBaseActivity getTopActivity() {
        return getCurrentActivity(false, null);
    }

    public static MarketBaseActivity getTopActivity(boolean skipFinishing) {
        return getCurrentActivity(skipFinishing, null);
    }

    public static MarketBaseActivity getActivity2(boolean skipFinishing) {
        return getCurrentActivity(skipFinishing, null);
    }

    /** The resumed market screen, or null when none is in front. */
    public static MarketBaseActivity getForegroundActivity() {
        return sForegroundActivity;
    }

    /** As getForegroundActivity, but null for a screen that is finishing when aliveOnly. */
    public static MarketBaseActivity getForegroundActivity(boolean aliveOnly) {
        MarketBaseActivity activity = sForegroundActivity;
        if (activity != null && aliveOnly && activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    public static MarketBaseActivity getVisibleActivity(boolean aliveOnly) {
        return getForegroundActivity(aliveOnly);
    }

    public static boolean hasForegroundActivity() {
        return sForegroundActivity != null;
    }

    public static boolean isInForeground() {
        return hasForegroundActivity();
    }

    /** Finishes every market screen except keep. */
    public static void finishAll(Activity keep) {
        for (MarketBaseActivity activity : getActivityStack()) {
            if (activity != keep && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void finishOthers(Activity keep) {
        finishAll(keep);
    }

    /** Finishes the market screens opened after bottom, except keep. */
    public static void finishAboveActivity(Activity bottom, Activity keep) {
        boolean above = false;
        for (MarketBaseActivity activity : getActivityStack()) {
            if (activity == bottom) {
                above = true;
            } else if (above && activity != keep && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Leaves the market: the main screen closes itself, every other market screen finishes. */
    public void exitApp() {
        MainActivity main = MainActivity.getInstance();
        if (main != null && main != this && !main.isFinishing()) {
            main.exitMarket();
        }
        finishAllActivities();
    }

    /** The update dialogs' name for exitApp; they always ask for the cleanup exitApp does. */
    public void exitAppWithCleanup(boolean cleanup) {
        exitApp();
    }

    /** Finishes every market screen, this one included. */
    public void finishAllActivities() {
        finishAll(null);
    }

    /** Closes the screens above the main screen and shows it (it is started when not running). */
    public static void returnToMain(Activity from) {
        MainActivity main = MainActivity.getInstance();
        if (main != null && !main.isFinishing()) {
            finishAll(main);
        } else {
            Intent mainIntent = new Intent(from, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent extra = new Intent();
            extra.putExtra("EXTRA_MAIN_INTENT", mainIntent);
            MainActivity.launch(from, extra);
            finishAll(null);
        }
    }

    /** Moves the task of a running screen to the front again. */
    public static void bringToFront(Activity activity) {
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivitySafely(activity, intent);
    }

    /** Shows the featured page of the home tab. */
    public static void goHomeFeatrue(Activity from) {
        MainActivity main = MainActivity.getInstance();
        if (main != null && !main.isFinishing()) {
            main.selectPage(0, 0, false);
            finishAll(main);
        } else {
            Intent mainIntent = new Intent(from, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtra("TAB_INDEX", 0);
            mainIntent.putExtra("PAGE_INDEX", 0);
            mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
            Intent extra = new Intent();
            extra.putExtra("EXTRA_MAIN_INTENT", mainIntent);
            MainActivity.launch(from, extra);
            finishAll(null);
        }
    }

    // ---------------------------------------------------------------- text links

    /** Text-link tips of this screen; a screen with tips of its own adds them to these. */
    protected List<TextLinkTipInfo> getTextLinkTips() {
        return AppManager.getInstance(this).getTextLinkTips();
    }

    /**
     * Flipper of the text-link tips whose display mask holds display. Its adapter registers with
     * AppManager and fills it whenever the text-link data change; textColor 0 means the theme's
     * common text color.
     */
    public MarketViewFliper<TextLinkAdapter> createTextLinkView(int display, int textColor,
            String packageName) {
        MarketViewFliper<TextLinkAdapter> fliper = new MarketViewFliper<TextLinkAdapter>(this);
        TextLinkAdapter adapter = new TextLinkAdapter(fliper, this, display,
                new ArrayList<TextLinkTipInfo>(), textColor != 0 ? textColor
                        : getThemeColor(R.color.common_text_color));
        fliper.setAdapter(adapter);
        mTextLinkAdapters.add(adapter);
        return fliper;
    }

    public MarketViewFliper<TextLinkAdapter> createDefaultFlipperView(int display, int textColor,
            String packageName) {
        return createTextLinkView(display, textColor, packageName);
    }

    /** Text-link bar of the given display position: the starter icon and the flipper. */
    private static LinearLayout buildTextLinkBar(MarketBaseActivity activity, MarketViewFliper fliper) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(android.view.Gravity.CENTER_VERTICAL);
        bar.setId(R.id.text_link_lay);
        ImageView img = new ImageView(activity);
        img.setId(R.id.text_link_img);
        img.setBackgroundDrawable(activity.getResDrawable(R.drawable.bg_starters));
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgParams.leftMargin = activity.getDimensionPixel(R.dimen.text_link_content_padding_left);
        bar.addView(img, imgParams);
        bar.addView(fliper, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return bar;
    }

    public static MarketViewFliper addTextLink(MarketBaseActivity activity, View container, int display) {
        return addTextLink(activity, container, display, TEXT_LINK_PACKAGENAME_MARK, 0, 0, 0);
    }

    /**
     * Adds a text-link bar to container (as a header when it is a list) and returns its flipper.
     * backgroundColor and dividerColor 0 leave the bar without background and divider.
     */
    public static MarketViewFliper addTextLink(MarketBaseActivity activity, View container,
            int display, String packageName, int textColor, int backgroundColor, int dividerColor) {
        MarketViewFliper<TextLinkAdapter> fliper = activity.createTextLinkView(display, textColor,
                packageName);
        LinearLayout bar = buildTextLinkBar(activity, fliper);
        if (backgroundColor != 0) {
            bar.setBackgroundColor(backgroundColor);
        }
        // Hidden until the adapter receives tips; it shows the bar (the fliper's parent) then.
        bar.setVisibility(View.GONE);
        LinearLayout wrapper = new LinearLayout(activity);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getDimensionPixel(R.dimen.tab_bar_height)));
        if (dividerColor != 0) {
            View divider = new View(activity);
            divider.setBackgroundColor(dividerColor);
            wrapper.addView(divider, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (container instanceof ListView) {
            ((ListView) container).addHeaderView(wrapper, null, false);
            container.setTag(R.id.text_link_lay, wrapper);
        } else if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(wrapper, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return fliper;
    }

    public static MarketViewFliper showTip(MarketBaseActivity activity, View container, int display,
            String packageName, int textColor, int backgroundColor, int dividerColor) {
        return addTextLink(activity, container, display, packageName, textColor, backgroundColor,
                dividerColor);
    }

    public static MarketViewFliper createListHeader(MarketBaseActivity activity, View container, int display) {
        return addTextLink(activity, container, display);
    }

    /** Removes the text-link bar added to container before, so a new one can be added. */
    public static void resetTextLink(MarketBaseActivity activity, View container, int display,
            String packageName) {
        if (container instanceof ListView) {
            Object header = container.getTag(R.id.text_link_lay);
            if (header instanceof View) {
                ((ListView) container).removeHeaderView((View) header);
                container.setTag(R.id.text_link_lay, null);
            }
            return;
        }
        if (!(container instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) container;
        View view = group.findViewById(R.id.text_link_lay);
        while (view != null && view.getParent() != group) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view != null) {
            group.removeView(view);
        }
    }

    public static void prepareTip(MarketBaseActivity activity, View container, int display,
            String packageName) {
        resetTextLink(activity, container, display, packageName);
    }

    /** Visible with at least one tip. */
    public static boolean isTextLinkVisible(MarketViewFliper fliper) {
        return fliper != null && fliper.getVisibility() == View.VISIBLE && fliper.getFliperViewCnt() > 0;
    }

    // ---------------------------------------------------------------- parcel side tables

    /**
     * Keeps obj under a new key (always > 0) and returns the key to write into the Parcel. A Parcel
     * may be read more than once, so entries stay until PARCEL_CACHE_SIZE newer ones push them out.
     */
    private static int putParcelObject(Object obj) {
        synchronized (sParcelCache) {
            int key = ++sParcelKey;
            sParcelCache.put(key, obj);
            sParcelCache.remove(key - PARCEL_CACHE_SIZE);
            return key;
        }
    }

    private static Object getParcelObject(int key) {
        synchronized (sParcelCache) {
            return sParcelCache.get(key);
        }
    }

    public static int putAppInfo(com.priravan.market.model.AppInfo info) {
        return putParcelObject(info);
    }

    public static com.priravan.market.model.AppInfo takeAppInfo(int key) {
        return (com.priravan.market.model.AppInfo) getParcelObject(key);
    }

    public static int cacheBannerVideoInfo(com.priravan.market.model.BannerVideoInfo info) {
        return putParcelObject(info);
    }

    public static com.priravan.market.model.BannerVideoInfo getCachedBannerVideoInfo(int key) {
        return (com.priravan.market.model.BannerVideoInfo) getParcelObject(key);
    }

    public static int cacheString(String text) {
        return putParcelObject(text);
    }

    public static String getCachedString(int key) {
        return (String) getParcelObject(key);
    }

    /**
     * The page shown behind a list page. The list's RP data gives {id, url}; without a url there is none.
     */
    public static View createBackgroundWebView(Activity activity, Object[] rpParams) {
        if (activity == null || rpParams == null || rpParams.length < 2 || !(rpParams[1] instanceof String)
                || ((String) rpParams[1]).isEmpty()) {
            return null;
        }
        WebView webView = new WebView(activity);
        webView.setTag(rpParams[1]);
        return webView;
    }

    public static View createAndLoadBackgroundWebView(Activity activity, Object[] rpParams) {
        View view = createBackgroundWebView(activity, rpParams);
        if (view instanceof WebView) {
            ((WebView) view).loadUrl((String) rpParams[1]);
        }
        return view;
    }

    /** Whether this screen's window hides the status bar. */
    public boolean isFullScreen() {
        return (getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The statistics page id of this screen; 0 for a screen that reports none. */
    protected long getPageId() {
        return 0;
    }

    /** The statistics id this screen reports when it opens; 0 for none. */
    protected long getReportId() {
        return 0;
    }

    /** The back key; a screen that closes its own layer first overrides this. */
    protected boolean onBackKey() {
        return exitToParent();
    }

    /** Sets the screen's content with the layout params it is placed by. */
    public void attachContentView(View view, ViewGroup.LayoutParams params) {
        setContentView(view, params);
    }

    /** Whether a touch outside this dialog-like screen closes it. */
    public boolean isCancelOnTouchOutside() {
        return true;
    }

    /** Whether the touch lies outside this screen's window. */
    protected boolean isTouchOutside(Activity activity, MotionEvent event) {
        return isOutsideWindow(activity, event);
    }

    /** Told on the UI thread when the last window of the market closed; a screen that must act then overrides it. */
    protected void onAllWindowsClosed() {
    }
}
