/*
 * Base class for pages shown as dialogs. onCreate builds a DialogContentLayout whose width comes
 * from getPreferredWidth, gives it buttons that just finish, sizes the window from handleBackKey
 * and sets up closing on an outside touch. The static activeCount tracks open dialog pages; when
 * finish brings it and getDialogCount to zero, runGlobalRunnables asks AppManager for the next
 * queued dialog on the page's thread. Subclasses fill the layout after super.onCreate through
 * initResources, getTitleBar or getDialogView, and may use createTitleBar for a title row.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;

import unnamed.DeviceUtils;
import unnamed.DialogContentLayout;
import unnamed.StringUtils;

/**
 * 对话框样式页面的基类，提供默认的确定、取消按钮（点击后关闭页面）。
 */
public abstract class DialogActivity extends MarketBaseActivity
{
    /** 对话框框体的布局 */
    protected DialogContentLayout dialog;
    
    /** Whether this page is still included in activeCount */
    private boolean counted;
    
    /**
     * 对话框框体的布局
     * @return
     */
    public DialogContentLayout initResources()
    {
        // initResources, getTitleBar and getDialogView all return this field, which stays null
        // until onCreate has built it.
        return dialog;
    }
    
    @Override
    protected void handleMessage2(final Message msg)
    {
        super.handleMessage2(msg);
    }

    @Override
    public void onCreate(final Bundle icicle)
    {
        super.onCreate(icicle);
        // Anonymous subclass, so the dialog's width comes from getPreferredWidth, which subclasses
        // may override; the default is WRAP_CONTENT.
        dialog = new DialogContentLayout(this)
        {
            @Override
            public int getDialogWidth()
            {
                return DialogActivity.this.getPreferredWidth();
            }
        };
        // Counts open dialog pages; finish or onDestroy decrements it once. The static counter is shared by all
        // dialog pages.
        activeCount++;
        counted = true;
        
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_background_normal);
        // Default text and listeners that subclasses replace; both default buttons only finish.
        dialog.setPositiveButtonText(R.string.open);
        dialog.setPositiveButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        dialog.setNegativeButtonText(R.string.cancel);
        dialog.setNegativeButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        setContentView(dialog);
        // Runs after setContentView: the window width comes from handleBackKey (the
        // dialog_back_key_width dimension by default), and the height wraps the content.
        getWindow().setLayout(handleBackKey(), FrameLayout.LayoutParams.WRAP_CONTENT);
        // Where the platform supports finish-on-touch-outside, it closes the page on an outside
        // touch only when isAnimationEnabled; elsewhere onTouchEvent makes the same check by hand.
        if (DeviceUtils.supportsFinishOnTouchOutside())
            setFinishOnTouchOutside(isAnimationEnabled());
    }

    protected int handleBackKey()
    {
        return getDimenPixelSize(R.dimen.dialog_back_key_width);
    }
    
    /**
     * 对话框页面基本的标题显示布局，左边为标题，右边可追加显示文字，如“更新”“共10M”
     * @param title
     * @param extras
     * @return
     */
    protected View createTitleBar(CharSequence title, String... extras)
    {
        getThemeDimenPixelSize(R.dimen.page_inner_main_padding);
        RelativeLayout titleContent = new RelativeLayout(this);
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams detailParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        detailParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        detailParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // Each extra is followed by two spaces, so ("Update", "10M") becomes "Update  10M  ",
        // shown right-aligned and vertically centred.
        if (extras.length > 0)
        {
            TextView detailView = new TextView(this);
            // A fixed id lets the title's LEFT_OF rule refer to this view, so the single-line
            // title stops before the extras and is ellipsized at its end.
            detailView.setId(0x14);
            String label = "";
            int length = extras.length;
            for (int i = 0; i < length; i++)
                label += extras[i] + "  ";
            
            detailView.setText(label);
            detailView.setTextColor(getThemeColor(R.color.dialog_title_left_text));
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getThemeDimenPixelSize(R.dimen.subtext_font_size));
            titleContent.addView(detailView, detailParam);
            textParam.addRule(RelativeLayout.LEFT_OF, detailView.getId());
        }
        
        TextView titleView = new TextView(this);
        titleView.setId(R.id.title);
        titleView.setTextColor(getThemeColor(R.color.text_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getThemeDimenPixelSize(R.dimen.title_font_size));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(StringUtils.formatText(title));
        textParam.addRule(RelativeLayout.CENTER_VERTICAL);
        titleContent.addView(titleView, textParam);
        
        // The title row's height is dialog_title_view_height.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                getThemeDimenPixelSize(R.dimen.dialog_title_view_height));
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        titleContent.setLayoutParams(param);
        
        return titleContent;
    }
    
    @Override
    public void finish()
    {
        super.finish();
        // Decremented only once per page, so a repeated finish does not change the count again.
        if (counted)
        {
            counted = false;
            activeCount--;
        }
        // The queue moves on only when no dialogs and no dialog pages remain. runGlobalRunnables
        // runs directly on the page's own thread and is posted to it from any other thread.
        if (getDialogCount() + getActiveCount() == 0)
        {
            if (android.os.Process.myTid() == getThreadId())
                runGlobalRunnables();
            else
            {
                post2(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runGlobalRunnables();
                    }
                });
            }
            
        }
        // Fades this page out, with no enter animation for whatever shows next.
        overridePendingTransition(0, R.anim.fade_out);
    }
    
    @Override
    protected void onDestroy()
    {
        // A page destroyed by the system without finish, e.g. when recreated, leaves the count.
        if (counted)
        {
            counted = false;
            activeCount--;
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // Fallback for devices without finish-on-touch-outside support: an ACTION_DOWN outside the
        // window finishes the page when isAnimationEnabled, and the event counts as consumed.
        if (!DeviceUtils.supportsFinishOnTouchOutside() && event.getAction() == MotionEvent.ACTION_DOWN
                && isAnimationEnabled() && isOutsideWindow(this, event))
        {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
    
    /** No dialog or dialog page is open any more: the next queued dialog may show. */
    protected void runGlobalRunnables()
    {
        AppManager.getInstance(this).showNextDialog();
    }
    
    /**
     * 对话框框体，子类在其中设置标题、内容和按钮
     * @return
     */
    public DialogContentLayout getTitleBar()
    {
        return dialog;
    }
    
    /** 当前打开的对话框页面数量 */
    public static int activeCount = 0;
    
    /**
     * 当前打开的对话框页面数量，不小于0
     * @return
     */
    public static int getActiveCount()
    {
        // Clamped so the result never goes below 0.
        return activeCount < 0 ? 0 : activeCount;
    }
    
    @Override
    protected boolean allowsTranslucentStatus()
    {
        return false;
    }
    
    /**
     * 对话框内容的宽度
     * @return
     */
    protected int getPreferredWidth()
    {
        // Default content width; subclasses override it to set a fixed width.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    

    /** The dialog's content layout: title, text and buttons. */
    public DialogContentLayout getDialogView()
    {
        return getTitleBar();
    }
}
