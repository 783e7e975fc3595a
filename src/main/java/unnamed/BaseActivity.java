package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * Base of the older screen layer: a market screen whose content comes from createContentView(),
 * shown under its title bar (none when it returns null, the screen then sets its own), and whose
 * messages arrive in handleMessage(Message).
 */
public abstract class BaseActivity extends MarketBaseActivity {

    /** The start-up loader's pending switch of the main screen, shared by all screens. */
    public static class Loader {
        private static volatile boolean switchRequested;

        public void requestSwitch(boolean request) {
            switchRequested = request;
        }

        public boolean needsSwitch() {
            return switchRequested;
        }
    }

    private static final Loader LOADER = new Loader();

    private ActionBarController actionBarController;

    private TitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = createContentView();
        if (content != null) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // The title bar's height is the one ActionBarActivity gives its action bar.
            root.addView(getActionBarController(), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getDimenPixelSize(2131165267)));
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
        }
    }

    public ActionBarController getActionBarController() {
        if (actionBarController == null) {
            actionBarController = new ActionBarController(this);
        }
        return actionBarController;
    }

    public ActionBarController getActionBarWrapper() {
        return getActionBarController();
    }

    /** The frame of a screen that builds its page into a title bar (the Weibo login dialog); it becomes the content. */
    public TitleBar getTitleBar() {
        if (titleBar == null) {
            titleBar = new TitleBar(this);
            setContentView(titleBar);
        }
        return titleBar;
    }

    public Context getContext() {
        return this;
    }

    public Context getContextCompat() {
        return this;
    }

    /** The back key leaves through onExit(). */
    @Override
    protected boolean exitToParent() {
        return onExit();
    }

    protected boolean onExit() {
        return super.exitToParent();
    }

    public void showDialogSafely(int id) {
        showDialogSafe(id);
    }

    public View createContentView() {
        return null;
    }

    public Loader getLoader() {
        return LOADER;
    }

    @Override
    protected void handleMessage2(Message msg) {
        handleMessage(msg);
    }

    /** A screen that sends itself no messages leaves this as it is. */
    protected void handleMessage(Message msg) {
    }

    /** Runs the task on the UI thread. */
    public void postTask(Runnable task) {
        post(task);
    }

    public Resources getAppResources() {
        return getResources();
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public int getDimen(int resId) {
        return getDimensionPixelSize(resId);
    }

    public String formatStringById(int resId, Object... args) {
        return getString(resId, args);
    }

    public int getDimensionPixels(int resId) {
        return getDimensionPixelSize(resId);
    }

    public com.priravan.market.app.MarketApplication getMarketApp() {
        return getMarketApplication();
    }

    /** Hands the message code to handleMessage on the UI thread. */
    public void sendEmptyMessage(int what) {
        sendEmptyMessage2(what);
    }

    public void sendResult(int what) {
        sendEmptyMessage2(what);
    }

    private CharSequence progressMessage;

    /** Shows the screen's progress dialog (id 2) with the message; removeDialogSafely(2) closes it. */
    public void showProgressDialog(int resId) {
        progressMessage = getString(resId);
        showDialogSafe(2);
    }

    public void removeDialogSafely(final int id) {
        post(new Runnable() {
            @Override
            public void run() {
                removeDialog(id);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (id == 2 && progressMessage != null) {
            LoadingDialog dialog = new LoadingDialog(this);
            dialog.setMessage(progressMessage);
            return dialog;
        }
        return super.onCreateDialog(id, args);
    }
}
