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

    protected PageDataSource dataSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new PageDataSource(this);
        onPrepare();
        setContentView(createLoadingView());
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

    private void showContent() {
        View content = createContentView();
        if (content != null) {
            setContentView(content);
            onContentCreated();
        } else if (!isFinishing()) {
            setContentView(createEmptyView());
        }
    }

    /** Loads the data of a request off the main thread; 1 when the content can be shown. */
    public int handleRequest(HistoryRequest request) {
        return loadData(request);
    }

    public int loadData(HistoryRequest request) {
        return 0;
    }

    public abstract int getPageId();

    public int getTabIndex() {
        return 0;
    }

    public int getPageFlags() {
        return 0;
    }

    protected abstract void onPrepare();

    protected abstract View createLoadingView();

    protected abstract View createEmptyView();

    public View createContentView() {
        return null;
    }

    public void onContentCreated() {
    }

    public android.content.Context getContext() {
        return this;
    }

    /** The drawable of the skin in use. */
    public Drawable loadDrawable(int resId) {
        return DialogHelper.getDrawable(getThemeResources(), resId, getResources().getDrawable(resId));
    }

    public void showToast(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    public void showProgress(int messageRes, int styleRes) {
        showDialog(DIALOG_PROGRESS);
    }
}
