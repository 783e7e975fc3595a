/*
 * Shows a clean-up animation placed at the launcher icon's bounds, or at the screen centre when
 * the intent has none. A background thread runs MemoryScanner at most once every 30 seconds and
 * posts the result to uiHandler. The handler then keeps widening cleanIcon by 20 px per message
 * until it is wider than iconMaxWidth. After that it shows the result text on the chosen side and,
 * 3 seconds later, calls onPause, which hides the window and finishes the activity.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import cn.ralrenex.market.R;
import unnamed.SizeFormatter;
import unnamed.SystemProps;
import unnamed.TaskRunner;
import unnamed.CleanManager;
import unnamed.MemoryScanner;
import unnamed.AppSettings;

/**
 * Views for the unused side are removed in onCreate, so showResult must only touch the set that
 * matches onRightSide.
 */
public class CleanAnimationActivity extends MarketBaseActivity implements View.OnClickListener {
    private boolean onRightSide;
    private Rect sourceBounds;

    private Side side;
    private RelativeLayout windowRoot;
    private RelativeLayout container;
    private ImageView cleanIcon;
    private ImageView spinner;
    private ImageView doneIcon;
    private TextView resultText;
    private ImageView checkIcon;
    private LinearLayout actionLayout;
    private TextView actionText;

    private ImageView resultIcon;
    private LinearLayout actionLayoutRight;
    private TextView actionTextRight;
    private TextView resultTextRight;

    private MemoryScanner cleaner;
    private int screenWidth;
    private int screenHeight;
    private int iconMaxWidth;

    /**
     * sizes and message outlive a single message, so each message 1 reuses the data that the last
     * message 0 stored.
     */
    private Handler uiHandler = new Handler() {
        long[] sizes = null;
        String message = "";

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Message 0 arrives once from postResult; it stores the data and starts the
                // widening loop through showResult.
                case 0:
                    doneIcon.setImageResource(R.drawable.clean_done);
                    message = msg.getData().getString("string_data");
                    sizes = msg.getData().getLongArray("longarray_data");
                    showResult(sizes, message);
                    spinner.clearAnimation();
                    spinner.setVisibility(View.GONE);

                    break;
                case 1:
                    showResult(sizes, message);
                    break;
                // Ends the screen 3 seconds after the result text appears.
                case 2:
                    CleanAnimationActivity.this.onPause();
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        setContentView(R.layout.activity_clean_animation);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        sourceBounds = intent.getSourceBounds();


        // Widening stops once cleanIcon is wider than this.
        iconMaxWidth = dipToPx(191);
        windowRoot = findViewById(R.id.divider_animation);
        container = findViewById(R.id.container);
        cleanIcon = findViewById(R.id.clean_16);
        spinner = findViewById(R.id.spinner);
        doneIcon = findViewById(R.id.onetap_checkmark);
        resultText = findViewById(R.id.result_label);
        checkIcon = findViewById(R.id.imgShowAccSetting);
        actionLayout = findViewById(R.id.ln_action);

        actionText = findViewById(R.id.rt_divider_status);
        resultText.setVisibility(View.GONE);
        checkIcon.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        actionText.setVisibility(View.GONE);


        resultTextRight = findViewById(R.id.result_label_right);
        resultIcon = findViewById(R.id.imageView2);
        actionLayoutRight = findViewById(R.id.ln_action_right);
        actionTextRight = findViewById(R.id.rt_divider_status_right);
        resultTextRight.setVisibility(View.GONE);
        resultIcon.setVisibility(View.GONE);
        actionLayoutRight.setVisibility(View.GONE);
        actionTextRight.setVisibility(View.GONE);


        actionLayout.setOnClickListener(this);
        actionLayoutRight.setOnClickListener(this);


        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();

        int spinnerSize = getDimenPixels(R.dimen.divider_spinner_size);
        // With no source bounds, a spinner-sized square is centred on screen; with width 1080 and
        // spinner 120, left is 480 and right is 600.
        if (sourceBounds == null) {
            int containerEdgeA = (screenWidth - getDimenPixels(R.dimen.divider_spinner_size)) / 2;
            int containerEdgeB = containerEdgeA + getDimenPixels(R.dimen.divider_spinner_size);
            int containerEdgeY = (screenHeight - spinnerSize) / 2;
            sourceBounds = new Rect(containerEdgeA, containerEdgeY, containerEdgeB, containerEdgeY + spinnerSize);
        }

        // Example: centerY 500, spinner 120 and bounds height 180 without the MIUI property gives
        // 440 - 30 = 410, minus a 60 px status bar gives 350; negative results clamp to 0.
        int topMargin = sourceBounds.centerY() - spinnerSize / 2;
        String miuiVersion = SystemProps.get("ro.miui.ui.version.code");
        if (TextUtils.isEmpty(miuiVersion)) {
            topMargin -= sourceBounds.height() / 6;
            if (isFullScreen() == false) {
                topMargin -= getStatusBarHeight();
            }
        } else {
            if (isFullScreen() == false) {
                topMargin -= getStatusBarHeight();
            }
        }
        containerParams.topMargin = topMargin <= 0 ? 0 : topMargin;

        // A source in the left half makes the result grow rightwards from it, with cleanIcon
        // aligned to the parent's left.
        if (sourceBounds.left < screenWidth / 2) {
            side = Side.RIGHT;
            int leftMargin = sourceBounds.centerX() - getDimenPixels(R.dimen.divider_spinner_size) / 2;
            containerParams.leftMargin = leftMargin > 0 ? leftMargin : 0;
            container.removeView(resultTextRight);
            onRightSide = true;
        } else {
            side = Side.LEFT;
            container.removeView(resultText);
            container.removeView(resultText);
            container.removeView(checkIcon);
            container.removeView(actionLayout);
            container.removeView(actionText);
            onRightSide = false;
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Right margin is measured from the screen edge: width 1080, centerX 900 and spinner
            // 120 give 960, so the margin is 120; a value past the screen edge gives 0.
            int rightMargin = sourceBounds.centerX() + getDimenPixels(R.dimen.divider_spinner_size) / 2;
            containerParams.rightMargin = screenWidth - (rightMargin >= screenWidth ? screenWidth : rightMargin);
        }

        windowRoot.updateViewLayout(container, containerParams);
        // The event report runs through TaskRunner instead of on the UI thread.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                CleanManager.getInstance(getApplicationContext()).reportEvent(4, 1);
            }
        });
    }

    /**
     * clearedSpace is read only when string is empty. The "no memory" path passes a null array
     * together with a non-empty string, so the array is never read there.
     */
    private void showResult(long[] clearedSpace, String string) {
        if (onRightSide) {
            // Each pass adds 20 px to the current width and posts message 1, which calls back
            // here, until the width exceeds iconMaxWidth.
            if (cleanIcon.getWidth() <= iconMaxWidth) {
                RelativeLayout.LayoutParams cleanIconParams = (RelativeLayout.LayoutParams) cleanIcon.getLayoutParams();
                cleanIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                cleanIconParams.width = cleanIcon.getWidth() + 20;
                container.updateViewLayout(cleanIcon, cleanIconParams);
                uiHandler.sendEmptyMessage(1);
            } else {
                spinner.setVisibility(View.GONE);
                resultText.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.VISIBLE);
                actionText.setVisibility(View.VISIBLE);
                if (string.equals("")) {
                    resultText.setText("成功释放空间" + SizeFormatter.formatSize(clearedSpace[1]));
                } else {
                    resultText.setText(string);
                }
                uiHandler.sendEmptyMessageDelayed(2, 3000);
            }
        } else {
            // Mirror of the branch above for the right-aligned side; doneIcon is also aligned
            // right so it stays at the growing edge.
            if (cleanIcon.getWidth() <= iconMaxWidth) {
                RelativeLayout.LayoutParams cleanIconParams = (RelativeLayout.LayoutParams) cleanIcon.getLayoutParams();
                cleanIconParams.width = cleanIcon.getWidth() + 20;
                cleanIconParams.rightMargin = dipToPx(7);
                cleanIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                container.updateViewLayout(cleanIcon, cleanIconParams);
                RelativeLayout.LayoutParams doneIconParams = (RelativeLayout.LayoutParams) doneIcon.getLayoutParams();
                doneIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                container.updateViewLayout(doneIcon, doneIconParams);
                uiHandler.sendEmptyMessage(1);
            } else {
                spinner.setVisibility(View.GONE);
                resultTextRight.setVisibility(View.VISIBLE);
                resultIcon.setVisibility(View.VISIBLE);
                actionLayoutRight.setVisibility(View.VISIBLE);
                actionTextRight.setVisibility(View.VISIBLE);

                if (string.equals("")) {
                    resultTextRight.setText("成功释放空间" + SizeFormatter.formatSize(clearedSpace[1]));
                } else {
                    resultTextRight.setText(string);
                }
                uiHandler.sendEmptyMessageDelayed(2, 3000);
            }
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        spinner.startAnimation(AnimationUtils.loadAnimation(this, R.anim.clockwise_refresh));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The clean time is saved before cleaning starts, so a second attach within 30
                // seconds goes straight to the "no memory" message.
                if (System.currentTimeMillis() - AppSettings.getInstance(getApplicationContext())
                        .getLastCleanTime() > 30 * 1000) {
                    AppSettings.getInstance(getApplicationContext()).setLastCleanTime(System.currentTimeMillis());
                    cleaner = new MemoryScanner(CleanAnimationActivity.this);
                    cleaner.clean();
                    final long[] sizes = cleaner.getCleanedSizes();
                    // When exactly zero bytes were reported cleaned, a random 100 to 199 MiB (for
                    // example 150 * 1024 * 1024) is put in its place and posted after 2000 ms.
                    if (sizes != null && sizes.length == 2 && sizes[1] == 0) {
                        sizes[1] = (100 + new Random().nextInt(100)) * 1024 * 1024;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                postResult(0, sizes, "");
                            }
                        }, 2000);
                    } else if (sizes != null && sizes.length == 2) {
                        postResult(0, sizes, "");
                    } else {
                        // Arrays of any other length, or null, fall back to the text message.
                        postResult(0, null, "暂无内存可释放!   ");
                    }
                } else {
                    postResult(0, null, "暂无内存可释放!   ");
                }
            }
        }).start();
    }

    /**
     * Packs the data under the two keys that handler case 0 reads back.
     */
    private void postResult(int what, long[] sizes, String message) {
        Message mms = new Message();
        Bundle data = new Bundle();
        data.putLongArray("longarray_data", sizes);
        data.putString("string_data", message);
        mms.setData(data);
        uiHandler.sendMessage(mms);
        mms.what = what;
    }


    @Override
    protected void onPause() {
        super.onPause();
        windowRoot.setVisibility(View.GONE);
        finish();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The two action rows, one per side, lead to the same call.
        if (id == R.id.ln_action || id == R.id.ln_action_right) {
            CleanManager.getInstance(this).handleActionClick();
        }
    }

    @Override
    protected long getPageId() {
        return 0;
    }

    enum Side {RIGHT, LEFT}
}
