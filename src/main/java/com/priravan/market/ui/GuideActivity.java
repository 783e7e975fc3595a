/*
 * Shows a non-repeating pager of guide images. It leaves for MainActivity when the user flings
 * left on the last page, presses back, or a view reports a click to this activity. Every touch
 * goes to a GestureDetector before normal dispatch, so flings are seen even when the pager handles
 * the touch. The pager's selection callback keeps currentPage, which the fling check compares with
 * the last image index. Each resume starts a GuideLoadTask, and destroying the activity clears the
 * CacheManager.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.priravan.market.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityHelper;
import unnamed.BaseActivity;
import unnamed.CacheManager;
import unnamed.GuideAdapter;
import unnamed.GuideLoadTask;
import unnamed.PagerView;
import unnamed.PageListener;
import unnamed.TaskExecutor;

public class GuideActivity extends BaseActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener, PageListener {
    private GuideAdapter adapter;
    private PagerView pager;
    private List images;
    /**
     * Index last reported by onPageSelected. It starts at 0, which is already the last index
     * because loadImages adds a single image.
     */
    private int currentPage;
    private ActivityHelper helper;
    private GestureDetector gestureDetector;

    public static ActivityHelper getHelper(GuideActivity activity) {
        return activity.helper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        helper = ActivityHelper.get(this);
        gestureDetector = new GestureDetector(this);

        pager = new PagerView(this);
        pager.setRepeatable(false);
        loadImages();
        adapter = new GuideAdapter(this, images);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        setContentView(pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so coming back to the activity starts the task
        // again.
        TaskExecutor.execute(new GuideLoadTask(this));
    }

    private void loadImages() {
        images = new ArrayList();
        images.add(Integer.valueOf(R.drawable.guide0));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so gesture callbacks never stop the normal touch
        // handling that follows.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        if (images != null) {
            // A fling counts only if it moved more than 100 pixels to the left. From x=400 to
            // x=250 the difference is 150 and passes, while a rightward fling gives a negative
            // difference. With one image, size()-1 is 0, so such a fling on the first page opens
            // the main activity.
            if (((e1.getX() - e2.getX()) > 100)
                    && (currentPage == (images.size() - 1)))
                openMainActivity();
        }
        return false;
    }

    private void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // CLEAR_TOP brings forward a MainActivity already in the task and removes the activities
        // above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When the loader needs a switch, extras ask MainActivity to force it, with tab index 4
        // and page index 1; otherwise the intent carries no extras.
        if (getLoader().needsSwitch()) {
            intent.putExtra("EXTRA_FORCE_SWITCH", true);
            intent.putExtra("TAB_INDEX", 4);
            intent.putExtra("PAGE_INDEX", 1);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return super.onKeyDown(keyCode, event);
        default:
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return super.onKeyUp(keyCode, event);

        default:
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        openMainActivity();
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    public void onPageChanged(int currentPage) {
    }

    @Override
    public void onPageSelected(int position, boolean byUser) {
        currentPage = position;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheManager.get((Context) this).clear();
    }

    @Override
    public boolean handleBack() {
        // Back leaves for the main activity instead of just closing the guide, and returning true
        // marks the press as handled.
        openMainActivity();
        return true;
    }
}
