package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the older Go list pages: it shows the page's loading view, loads its data off the main
 * thread (loadData, 1 when there is something to show) and then shows its content, or its empty
 * view when the page made none. Dialog id 2 is the page's progress dialog.
 */
public abstract class BaseSearchActivity extends PageActivity {
    protected static final int DIALOG_PROGRESS = 2;
    private static final java.util.List<BaseSearchActivity> LIVE = new java.util.ArrayList<BaseSearchActivity>();

    protected PageDataSource dataSource;
    /** The app-wide data (the skins found), the same source. */
    protected PageDataSource appData;
    /** True while the page is alive. */
    protected boolean running;
    /** The network state the page listens to (the search page). */
    protected NetworkMonitor networkMonitor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = appData = new PageDataSource(this);
        running = true;
        synchronized (LIVE) {
            LIVE.add(this);
        }
        onPrepare();
        body = new android.widget.FrameLayout(this);
        android.widget.LinearLayout root = new android.widget.LinearLayout(this);
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        View topBar = createTopBarView();
        if (topBar != null) {
            root.addView(topBar);
        }
        View header = createHeaderView();
        if (header != null) {
            root.addView(header);
        }
        root.addView(body, new android.widget.LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showInBody(createLoadingView());
        final HistoryRequest request = new HistoryRequest(String.valueOf(getPageId()), 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = handleRequest(request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result > 0 && !isFinishing()) {
                            showContent();
                        }
                    }
                });
            }
        }).start();
    }

    private android.widget.FrameLayout body;

    private void showInBody(View view) {
        body.removeAllViews();
        if (view != null) {
            body.addView(view);
        }
    }

    private void showContent() {
        View content = createContentView();
        if (content != null) {
            showInBody(content);
            onContentCreated();
        } else if (!isFinishing()) {
            showInBody(createEmptyView());
        }
    }

    /** Loads the data of a request off the main thread; 1 when the content can be shown. */
    public int handleRequest(HistoryRequest request) {
        return loadData(request);
    }

    public int loadData(HistoryRequest request) {
        return 0;
    }

    /** The page's id in the click log (the search page gives it as getPageLogId). */
    public int getPageId() {
        return getPageLogId();
    }

    public int getTabIndex() {
        return 0;
    }

    public int getPageFlags() {
        return 0;
    }

    protected void onPrepare() {
    }

    /** The page's body while it loads: a spinner unless the page makes its own. */
    protected View createLoadingView() {
        return getLoadingView();
    }

    public View getLoadingView() {
        LoadingView loading = new LoadingView(this);
        loading.startLoading();
        return loading;
    }

    /** Tells the user that the page's data could not be had (from any thread). */
    public void showErrorDialog(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new android.app.AlertDialog.Builder(BaseSearchActivity.this)
                            .setMessage(cn.ralrenex.market.R.string.network_error)
                            .setPositiveButton(cn.ralrenex.market.R.string.ok, null).show();
                }
                Logger.debug("page error " + code);
            }
        });
    }

    /** The account signed out: the open pages are built again without it. */
    public static void notifyLogout() {
        synchronized (LIVE) {
            for (final BaseSearchActivity page : LIVE) {
                page.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page.recreate();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (LIVE) {
            LIVE.remove(this);
        }
        running = false;
        super.onDestroy();
    }

    protected View createEmptyView() {
        return null;
    }

    /** A bar above the page (the search bar), or none. */
    protected View createTopBarView() {
        return null;
    }

    protected View createHeaderView() {
        return null;
    }

    public View createContentView() {
        return null;
    }

    public void onContentCreated() {
    }

    public android.content.Context getContext() {
        return this;
    }

    public android.content.Context getActivityContext() {
        return this;
    }

    /** A toast, from any thread. */
    public void showTip(final int resId, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseSearchActivity.this, resId, duration).show();
            }
        });
    }

    /** The drawable of the skin in use (null when it has none of that id). */
    public Drawable loadDrawable(int resId) {
        return DialogHelper.getDrawable(getThemeResources(), resId, null);
    }

    public void showToast(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    public void showProgress(int messageRes, int styleRes) {
        showDialog(DIALOG_PROGRESS);
    }
}
