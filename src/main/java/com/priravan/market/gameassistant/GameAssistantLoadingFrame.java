/*
 * A FrameLayout that switches between an unloaded view, a loading view, a loaded view and a
 * no-content view while a subclass loads its data through a background task. From STATE_UNLOADED,
 * show() displays the loading view, cancels any earlier LoadingTask and queues a new one on the
 * shared AsyncContentLoader. The task calls the subclass's load() in doInBackground; onPostExecute
 * then either builds the loaded view or reuses the no-content view, and sets the next state. reset
 * and resetNo return to STATE_UNLOADED, showing the unloaded or the no-content view. Because init
 * runs in the constructor, overridden create methods run before the subclass constructor body.
 */
package com.priravan.market.gameassistant;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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

import cn.ralrenex.market.R;

import com.priravan.common.async.UIBackgroundTask;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncContentLoader;

/**
 * 显示一个由"加载"到"加载完成"的异步加载框架。
 * @description 子类需要实现的方法：<br>
 * 1 createLoadedView()返回一个加载视图View对象，如果失败返回null<br>
 * 2 load(View)真正加载数据的操作，耗时函数
 */

public abstract class GameAssistantLoadingFrame extends FrameLayout {

    /**
     * Holds one of the STATE_* values: show() moves UNLOADED to LOADING, onPostExecute moves
     * LOADING to LOADED or back to UNLOADED, and reset and resetNo force UNLOADED.
     */
    private int mState;

    private String mTips;

    /**
     * Kept so that the next load started by show() can cancel this task first.
     */
    private LoadingTask mCurrentLoadingTask;

    public static final int STATE_UNLOADED = 0;

    public static final int STATE_LOADING = 1;

    public static final int STATE_LOADED = 2;

    public enum EViewType {
        TypeUnloadedView, TypeLoadingView, TypeLoadedView, TypeOfflineView, TypeNoContentView
    }

    private ImageView progress;

    private TextView mTextTips;

    private View mNoContentView;

    private View mUnloadedView;

    private View mLoadingView;

    private View mLoadedView;

    public GameAssistantLoadingFrame(final Context context) {
        super(context);
        init();
    }

    public String getTips() {
        return mTips;
    }

    public View getLoadedView() {
        return mLoadedView;
    }

    public int getState() {
        return mState;
    }

    /**
     * Reports GONE when no no-content view exists, so callers can treat a missing view as hidden.
     */
    public int getNoContentViewVisiblity() {
        if (mNoContentView != null) {
            return mNoContentView.getVisibility();
        } else {
            return View.GONE;
        }
    }

    /**
     * Posting moves the update onto the view's message queue, so load() can call this from its
     * background thread. Null or empty tips are ignored and leave the current text as it is.
     * Nothing happens if an overridden createLoadingView never sets mTextTips.
     */
    public void setLoadingText(final String tips) {
        post(new Runnable() {

            @Override
            public void run() {
                if (!StringUtils.isEmpty(tips) && mTextTips != null) {
                    mTextTips.setText(tips);
                    mTextTips.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Children are added in the order unloaded, loading, no-content, so in this FrameLayout later
     * views draw over earlier ones.
     */
    private void init() {
        setBackgroundResource(R.color.bg_page);
        mState = STATE_UNLOADED;

        mUnloadedView = createUnloadedView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (null != mUnloadedView) {
            mUnloadedView.setTag("mUnloadedView");
            addView(mUnloadedView, params);
        }

        mLoadingView = createLoadingView();
        if (null != mLoadingView) {
            mLoadingView.setTag("mLoadingView");
            addView(mLoadingView, params);
        }

        mNoContentView = createNoContentView();
        if (mNoContentView != null) {
            // It starts hidden; making it clickable lets it take taps instead of passing them to
            // the views beneath.
            mNoContentView.setVisibility(View.GONE);
            mNoContentView.setClickable(true);
            // Skips the addView when an overridden createNoContentView returns a view that already
            // has a parent, because adding it again would throw.
            if (mNoContentView.getParent() == null)
                addView(mNoContentView, params);
        }

    }

    /**
     * Cancels through the shared loader and leaves mState unchanged. If the task then never
     * reaches onPostExecute, show() keeps seeing LOADING until reset() or resetNo() is called.
     */
    public void cancelLoad() {
        AsyncContentLoader.getInstance().cancelExecutingTasks();
    }

    /**
     * 未加载时开始加载，已加载时刷新
     */
    public void show() {
        // show, reset and resetNo all lock this frame, so their state changes do not interleave
        // with each other.
        synchronized (this) {
            switch (mState) {
                case STATE_UNLOADED: {
                    LogUtils.d("Current state is UNLOADED, start to load!");
                    mState = STATE_LOADING;
                    // Removes the previous result so that a reload does not stack a second loaded
                    // view. When the last load found no content, mLoadedView is mNoContentView, so
                    // this detaches the no-content view, which onPostExecute or resetNo can add
                    // again later.
                    if (null != mLoadedView) {
                        removeView(mLoadedView);
                        mLoadedView = null;
                    }

                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }

                    if (mNoContentView != null) {
                        mNoContentView.setVisibility(View.GONE);
                    }
                    if (mCurrentLoadingTask != null)
                        mCurrentLoadingTask.cancel();
                    mCurrentLoadingTask = new LoadingTask();
                    AsyncContentLoader.getInstance().addTask(mCurrentLoadingTask);
                    break;
                }
                case STATE_LOADING: {
                    LogUtils.d("Current state is LOADING, do nothing!");
                    break;
                }
                case STATE_LOADED: {
                    LogUtils.d("Current state is LOADED, refresh!");
                    // Once loaded, show() does not reload; it only calls onRefresh, which is empty
                    // by default.
                    onRefresh();
                    break;
                }
            }
        }

    }

    /**
     * The loaded view is only hidden, not removed, and the no-content view is left as it is; the
     * next show() removes the old loaded view.
     */
    public void reset() {
        synchronized (this) {
            mState = STATE_UNLOADED;
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            if (mLoadedView != null) {
                mLoadedView.setVisibility(View.GONE);
            }

            if (mUnloadedView != null) {
                mUnloadedView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void resetNo() {
        synchronized (this) {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            if (mLoadedView != null) {
                mLoadedView.setVisibility(View.GONE);
            }

            if (mUnloadedView != null) {
                mUnloadedView.setVisibility(View.GONE);
            }
            // The check below re-adds the no-content view when it is no longer a child, for
            // example after show() removed it while it was serving as mLoadedView.
            mNoContentView.setVisibility(View.VISIBLE);
            mState = STATE_UNLOADED;
            boolean isContain = false;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) == mNoContentView) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain)
                addView(mNoContentView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
                        LayoutParams.MATCH_PARENT));

        }
    }

    private void measureAndLayoutLoadedView(final View view) {
        view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        final int width = getRight() - getLeft() - getPaddingLeft() - getPaddingRight();
        final int height = getBottom() - getTop() - getPaddingTop() - getPaddingBottom();
        view.layout(getPaddingLeft(), getPaddingTop(), width, height);
    }

    public ImageView findNoContentImg() {
        // Depends on R.layout.no_content_layout containing R.id.img_icon; findViewById returns
        // null when that id is absent.
        return (ImageView) mNoContentView.findViewById(R.id.img_icon);
    }

    // 加载界面
    public View createLoadingView() {
        progress = new ImageView(getContext());
        progress.setBackgroundResource(R.drawable.new_spinner);
        // The cast requires R.drawable.new_spinner to be an animation drawable; any other drawable
        // type throws ClassCastException here.
        final AnimationDrawable rotateAnimDrawable = (AnimationDrawable) progress.getBackground();

        mTextTips = new TextView(getContext());
        mTextTips.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextTips.setTextColor(Color.WHITE);
        mTextTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // INVISIBLE keeps room for the text until setLoadingText supplies non-empty tips.
        mTextTips.setVisibility(View.INVISIBLE);
        // Overriding setVisibility ties the spinner to visibility: VISIBLE starts the animation
        // and GONE or INVISIBLE stops it. Adding the view does not go through this method, so the
        // spinner first starts when show() makes it VISIBLE.
        LinearLayout floatingLayout = new LinearLayout( getContext() ) {
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
                if (visibility == View.VISIBLE) {
                    if (null != rotateAnimDrawable) {
                        rotateAnimDrawable.start();
                    }
                } else {
                    rotateAnimDrawable.stop();
                }
            }
        };
        floatingLayout.setOrientation(LinearLayout.VERTICAL);
        floatingLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        floatingLayout.addView(progress, params);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        floatingLayout.addView(mTextTips, params);
        return floatingLayout;
    }

    public boolean isShowLoading() {
        return true;
    }

    // 加载到无内容界面
    public View createNoContentView() {
        View noContentView = View.inflate(getContext(), R.layout.no_content_layout, null);
        ((TextView) noContentView.findViewById(R.id.txt_no_content)).setText(getNoContentText());
        return noContentView;
    }

    /**
     * 加载的视图
     * @return 实际的View实例
     */
    public abstract View createLoadedView();

    // 未加载时显示的视图
    public View createUnloadedView() {
        // The default returns null, so init adds no unloaded view unless a subclass supplies one.
        return null;
    }

    /**
     * 加载的实际数据，耗时函数
     * @param loadingView 加载中视图
     * @return 加载是否成功
     */
    public abstract boolean load(final View loadingView);

    public void onRefresh() {
    }

    public CharSequence getNoContentText() {
        return "暂无内容";
    }

    public boolean hasContent() {
        return true;
    }

    // 如果没有内容的情况下是否需要刷新
    protected boolean refreshOnNoContent() {
        return true;
    }

    class LoadingTask extends UIBackgroundTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground() {
            // Lowers the priority of the thread that runs load(), which receives the loading view,
            // for example so it can call setLoadingText.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            return load(mLoadingView);
        }

        @Override
        protected boolean match(final Object... args) {
            return false;
        }

        @Override
        protected void onProgressUpdate(final Void... values) {

        }

        @Override
        protected void onPostExecute(final Boolean succeed) {
            if (succeed) {
                // Asked only after a successful load; the default of true always builds the
                // subclass's loaded view.
                final boolean hasContent = hasContent();
                if (hasContent) {
                    mLoadedView = createLoadedView();
                    if (null != mNoContentView) {
                        mNoContentView.setVisibility(View.GONE);
                    }
                } else {
                    // With no content the no-content view takes the loaded slot, so it is attached
                    // and shown by the same steps below.
                    mLoadedView = mNoContentView;
                }

                if (null != mLoadedView) {
                    // 如果已经添加，则移除
                    final ViewParent parent = mLoadedView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(mLoadedView);
                    }
                    // Missing params default to MATCH_PARENT in both directions; params of another
                    // type keep their width and height.
                    final ViewGroup.LayoutParams params = mLoadedView.getLayoutParams();
                    if (null == params) {
                        mLoadedView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    }
                    else if (!(params instanceof RelativeLayout.LayoutParams)) {
                        mLoadedView.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
                    }

                    mLoadedView.setVisibility(View.VISIBLE);
                    addView(mLoadedView);
                }

                if (null != mLoadingView) {
                    mLoadingView.setVisibility(View.GONE);
                }

                // Example: load returns true, hasContent returns false and refreshOnNoContent
                // returns true, so the state becomes UNLOADED and the next show() loads again. If
                // refreshOnNoContent returns false the state becomes LOADED, and the next show()
                // only calls onRefresh.
                if (!hasContent && refreshOnNoContent()) {
                    mState = STATE_UNLOADED;
                } else {
                    mState = STATE_LOADED;
                }

            } else {
                // On failure only the loading view is hidden; show() already removed the earlier
                // result, so nothing is displayed until show() starts a new load.
                mState = STATE_UNLOADED;
                if (null != mLoadingView) {
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        }

    }
}
