/*
 * An abstract FrameLayout that shows one of several child screens according to a three-value
 * state: an optional unloaded view, a loading view with an animation and label, a hidden
 * no-content view, and a loaded view built by the subclass. load() moves from UNLOADED to LOADING,
 * cancels any earlier task and hands a new LoadTask to TaskExecutor. That task runs loadContent in
 * the background, then onLoadResult picks the view to show and sets the state to LOADED or back to
 * UNLOADED. The create methods run from the superclass constructor through initViews, so subclass
 * instance fields are still unassigned when overrides of them run.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public abstract class StateLayout extends FrameLayout {
    /**
     * STATE_UNLOADED (0) is the starting state; load() changes it to LOADING, and onLoadResult
     * sets it to LOADED or back to UNLOADED.
     */
    public static final int STATE_LOADING = 1;

    public static final int STATE_LOADED = 2;

    public static final int STATE_UNLOADED = 0;

    /**
     * Holds one of the STATE_ constants; load() reads and advances it while holding this object's
     * lock.
     */
    private int state;

    /**
     * Holds the most recent task started by load(); an earlier one is cancelled before this is
     * replaced.
     */
    private LoadTask loadTask;

    private View unloadedView;

    private View loadingView;

    private View loadedView;

    /**
     * Starts GONE, and is also reused as loadedView when shouldCreateLoadedView returns false.
     */
    private View noContentView;

    /**
     * loadingImage and loadingText are set only by the default createLoadingView; an override
     * leaves them null, which is why setLoadingText checks for null.
     */
    private ImageView loadingImage;

    private TextView loadingText;

    private String tips;

    public StateLayout(Context context) {
        super(context);
        initViews();
    }

    public String getTips() {
        return tips;
    }

    public View getLoadedView() {
        return loadedView;
    }

    public int getState() {
        return state;
    }

    /**
     * Reports GONE when no no-content view exists, so callers treat a missing view as hidden.
     */
    public int getNoContentViewVisiblity() {
        if (noContentView != null) {
            return noContentView.getVisibility();
        }
        return View.GONE;
    }

    public void setLoadingText(final String text) {
        // Posted to the UI thread so it can be called from loadContent on the worker thread; empty
        // text leaves the label unchanged and INVISIBLE.
        post(new Runnable() {

            @Override
            public void run() {
                if (!StringUtils.isEmpty(text) && loadingText != null) {
                    loadingText.setText(text);
                    loadingText.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void initViews() {
        this.setBackgroundResource(R.color.region_color);

        state = STATE_UNLOADED;

        // 未加载内容时的视图
        unloadedView = createUnloadedView();
        // One match-parent params object is shared by every child added here, so each fills the
        // layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if (unloadedView != null) {
            unloadedView.setTag("mUnloadedView");
            addView(unloadedView, layoutParams);
        }

        // 加载过程显示的视图
        loadingView = createLoadingView();
        if (loadingView != null) {
            loadingView.setTag("mLoadingView");
            addView(loadingView, layoutParams);
        }

        noContentView = createNoContentView();
        if (noContentView != null) {
            // Clickable so that, once shown, it takes touches instead of passing them to the views
            // beneath it.
            noContentView.setVisibility(View.GONE);
            noContentView.setClickable(true);
            // Skipped when an override returns a view that already has a parent, because addView
            // would throw for such a view.
            if (noContentView.getParent() == null) {
                addView(noContentView, layoutParams);
            }
        }
    }

    /**
     * For example, the first call moves UNLOADED to LOADING and starts a task; a second call
     * during the load only logs; a call after a success runs onRefresh; after a failure the state
     * is UNLOADED again, so the next call retries.
     */
    public void load() {
        synchronized (this) {
            switch (state) {
                case STATE_UNLOADED:
                    Logger.debug("Current state is UNLOADED, start to load!");
                    state = STATE_LOADING;
                    // Clears the previous result before a reload. When the no-content view was
                    // reused as loadedView, this detaches it, and onLoadResult adds it again.
                    if (loadedView != null) {
                        removeView(loadedView);
                        loadedView = null;
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    if (noContentView != null) {
                        noContentView.setVisibility(View.GONE);
                    }
                    if (loadTask != null) {
                        loadTask.cancel();
                    }
                    loadTask = new LoadTask();
                    TaskExecutor.getInstance().execute(loadTask);
                    break;
                case STATE_LOADING:
                    Logger.debug("Current state is LOADING, do nothing!");
                    break;
                case STATE_LOADED:
                    Logger.debug("Current state is LOADED, refresh!");
                    onRefresh();
                    break;
            }
        }
    }

    /**
     * The anonymous LinearLayout ties the frame animation to visibility. load() making it VISIBLE
     * starts the animation, and onLoadResult setting it GONE stops it. The cast expects
     * loading_anim to be an animation drawable.
     */
    public View createLoadingView() {
        loadingImage = new ImageView(getContext());
        loadingImage.setBackgroundResource(R.drawable.loading_anim);
        final AnimationDrawable animation = (AnimationDrawable) loadingImage
                .getBackground();

        loadingText = new TextView(getContext());
        loadingText.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingText.setTextColor(Color.WHITE);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // INVISIBLE keeps the label's space in the layout until setLoadingText reveals it.
        loadingText.setVisibility(View.INVISIBLE);

        LinearLayout view = new LinearLayout(getContext()) {

            @Override
            public void setVisibility(final int visibility) {
                super.setVisibility(visibility);
                if (visibility == View.VISIBLE) {
                    if (animation != null) {
                        animation.start();
                    }
                } else {
                    animation.stop();
                }
            }

        };

        // A vertical layout centered both ways places the spinner image above its label.
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams pl1 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pl1.gravity = Gravity.CENTER_HORIZONTAL;
        view.addView(loadingImage, pl1);

        LinearLayout.LayoutParams pl2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pl2.gravity = Gravity.CENTER_HORIZONTAL;
        view.addView(loadingText, pl2);
        return view;
    }

    /**
     * Inflates the layout and fills its TextView with getNoContentText. This runs during
     * construction.
     */
    public View createNoContentView() {
        View view = View.inflate(getContext(), R.layout.item_none_result, null);
        TextView text = (TextView) view.findViewById(R.id.item_none_result_tv);
        text.setText(getNoContentText());
        return view;
    }

    /**
     * 加载数据
     *
     * @return true 如果执将view添加到宿主view中.
     */
    public abstract boolean loadContent(View loadingView);

    /**
     * 显示无内容视图后是否回到未加载状态, 以便下次调用load()时重新加载
     */
    protected boolean isCacheable() {
        // With the default true, a load that ends on the no-content view returns the state to
        // UNLOADED, so the next load() fetches again.
        return true;
    }

    /**
     * 加载成功后刷新
     */
    public void onRefresh() {

    }

    /**
     * 没有内容时显示的内容
     */
    public CharSequence getNoContentText() {
        return "暂无内容";
    }

    /**
     * 加载成功后是否创建视图
     */
    public boolean shouldCreateLoadedView() {
        return true;
    }

    /**
     * 未加载时显示的界面
     */
    public View createUnloadedView() {
        // The default null means no unloaded view is added.
        return null;
    }

    /**
     * 加载成功显示的界面
     */
    public abstract View createLoadedView();

    /**
     * Inner task that reads the outer layout's fields. doInBackground calls loadData on the worker
     * thread, and onPostExecute passes its result to onLoadResult.
     */
    class LoadTask extends BackgroundTask {

        protected Boolean loadData() {
            // Lowers the worker thread's priority so loading competes less with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return loadContent(loadingView);
        }

        @Override
        protected boolean shouldSkip(Object... params) {
            return false;
        }

        @Override
        protected void onPostExecute(Object result) {
            // loadContent returns a primitive boolean, so the boxed result here is always TRUE or
            // FALSE, never null.
            onLoadResult((Boolean) result);
        }

        protected void onLoadResult(Boolean result) {

            // On failure the state goes back to UNLOADED and the loading view is hidden. The
            // no-content view stays GONE as load() left it, so a later load() retries.
            if (!result) {
                state = STATE_UNLOADED;
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                return;
            }

            boolean shouldCreateView = shouldCreateLoadedView();
            if (shouldCreateView) {
                loadedView = createLoadedView();
                if (noContentView != null) {
                    noContentView.setVisibility(View.GONE);
                }
            } else {
                // Shows the existing no-content view instead of building one; it is already a
                // child, so it is detached below before being added again.
                loadedView = noContentView;
            }

            if (loadedView != null) {
                // The view is detached from any current parent first, because addView rejects a
                // view that already has one.
                ViewParent parent = loadedView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(loadedView);
                }

                // Only width and height are kept. For example, params of WRAP_CONTENT by 100 of
                // another type become RelativeLayout params of WRAP_CONTENT by 100, dropping
                // margins and gravity.
                ViewGroup.LayoutParams params = loadedView.getLayoutParams();
                if (params == null) {
                    params = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    loadedView.setLayoutParams(params);
                } else if (!(params instanceof RelativeLayout.LayoutParams)) {
                    loadedView.setLayoutParams(new RelativeLayout.LayoutParams(
                            params.width, params.height));
                }
                // Made VISIBLE because a reused no-content view may still be GONE; addView without
                // an index puts it on top of the other children.
                loadedView.setVisibility(View.VISIBLE);
                addView(loadedView);
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            // If a view was created, the state becomes LOADED. If no view was created and
            // isCacheable is true, it becomes UNLOADED. If no view was created and isCacheable is
            // false, it becomes LOADED.
            if (!shouldCreateView && isCacheable()) {
                state = STATE_UNLOADED;
            } else {
                state = STATE_LOADED;
            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // Forwards progress values to the empty onProgress hook.
            onProgress((Void[]) values);
        }

        @Override
        protected Object doInBackground() {
            return loadData();
        }

        /**
         * This empty hook can be overridden to react to progress updates.
         */
        protected void onProgress(Void... values) {

        }

    }

}
