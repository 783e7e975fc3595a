/*
 * Wraps a DialogContentLayout in an Android Dialog with no title feature, a themed window
 * background and animation, and closing on outside touch. The nested Builder creates both, sets
 * default button texts and click handlers, sizes the window, and forwards its setters to the
 * layout, returning itself for chaining. Showing and dismissing go through the host activity:
 * showInActivity registers the dialog there and dismissFromActivity asks the activity to dismiss
 * it; both do nothing once the activity is null or finishing.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * 市场对话框
 */
public class MarketDialog extends Dialog
{
    private MarketBaseActivity activity;
    /**
     * Set by Builder right after construction; stays null for a MarketDialog created any other
     * way.
     */
    protected DialogContentLayout dialogView;

    protected MarketDialog(MarketBaseActivity activity)
    {
        super(activity);

        this.activity = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Drawable drawable = this.activity.getThemeDrawable(2131230866);
        getWindow().setBackgroundDrawable(drawable);
        getWindow().setWindowAnimations(2131624107);
        
        // 设置点击屏幕是否关闭对话框
        setCanceledOnTouchOutside(true);
    }

    public MarketBaseActivity getActivity()
    {
        return activity;
    }

    public DialogContentLayout getDialogView()
    {
        return dialogView;
    }

    /**
     * 在Activity的维度关闭对话框
     */
    public void dismissFromActivity()
    {
        // A finishing activity is skipped, so dismissal is not attempted while it tears down.
        if (activity != null && !activity.isFinishing())
        {
            activity.dismissDialogWindow(this);
        }
    }
    
    public void showInActivity()
    {
        if (activity != null && !activity.isFinishing()) {
            // Does not call show() here; the dialog is registered with the activity, keyed by its
            // hash code.
            activity.registerDialog(this.hashCode(), this);
        }
    }

    public static class Builder
    {
        private MarketBaseActivity activity;
        public MarketDialog dialog;
        /**
         * Starts true and no shown setter changes it, so the positive button dismisses the dialog
         * before its listener runs.
         */
        private boolean autoDismissOnPositive = true;
        /**
         * The three listener fields are read only when a click happens, so setting them at any
         * time before the click still takes effect.
         */
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnClickListener positiveListener;
        private View.OnClickListener titleExitListener;

        public Builder(MarketBaseActivity activity)
        {
            this.activity = activity;

            dialog = new MarketDialog(activity);
            // The anonymous subclass routes getDialogWidth to getPreferredWidth; that runs inside
            // DialogContentLayout's constructor, so a Builder subclass overriding
            // getPreferredWidth has its own fields unset at that moment.
            dialog.dialogView = new DialogContentLayout(activity) {
                @Override
                public int getDialogWidth() {
                    return getPreferredWidth();
                }
            };
            dialog.dialogView.setPositiveButtonText(2131559325);
            dialog.dialogView.setPositiveButtonListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismisses first, then calls the caller's listener with this dialog and
                    // BUTTON_POSITIVE.
                    if (autoDismissOnPositive)
                    {
                        dialog.dismissFromActivity();
                    }
                    if (positiveListener != null)
                    {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            
            dialog.dialogView.setNeutralButtonText(2131559077);
            dialog.dialogView.setNeutralButtonListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // The neutral and negative buttons always dismiss, before calling their
                    // listener.
                    dialog.dismissFromActivity();
                    if (neutralListener != null)
                    {
                        neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                }
            });
            // The neutral button has text and a handler but starts hidden.
            dialog.dialogView.setNeutralButtonVisible(false);
            
            // Setting this default text also makes the negative button visible.
            dialog.dialogView.setNegativeButtonText(2131558612);
            dialog.dialogView.setNegativeButtonListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismissFromActivity();
                    if (negativeListener != null)
                    {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialog.dialogView);
            // The window width comes from a dimension resource and its height wraps the content.
            dialog.getWindow().setLayout(this.activity.getDimenPixelSize(2131165544),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.dialogView.setTitleExitClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit X always dismisses, then passes the clicked view to the caller's
                    // listener.
                    dialog.dismissFromActivity();
                    if (titleExitListener != null) {
                        titleExitListener.onClick(v);
                    }
                }
            });

            dialog.setContentView(dialog.dialogView);
            dialog.getWindow().setLayout(this.activity.getDimenPixelSize(2131165544),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        public Builder setTitle(int titleRes)
        {
            dialog.dialogView.setTitle(titleRes);
            return this;
        }

        public Builder setTitle(CharSequence titleText)
        {
            // A null CharSequence is ignored and the default text stays; the int overloads always
            // apply.
            if (titleText != null)
            {
                dialog.dialogView.setTitle(titleText);
            }
            return this;
        }

        public Builder setTitleExitVisible(boolean visible) {
            dialog.dialogView.setTitleExitVisible(visible);
            return this;
        }

        public Builder setTitleExitClickListener(View.OnClickListener onClickListener) {
            titleExitListener = onClickListener;
            return this;
        }

        /**
         * Returns void, so this call cannot be chained like the other setters.
         */
        public void setLogoVisible(boolean visible)
        {
            dialog.dialogView.setLogoVisible(visible);
        }

        public Builder setButtonsVisible(boolean visible)
        {
            dialog.dialogView.setButtonsVisible(visible);
            return this;
        }

        public Builder setPositiveButtonText(int positiveButtonRes)
        {
            dialog.dialogView.setPositiveButtonText(positiveButtonRes);
            return this;
        }

        public Builder setPositiveButtonText(CharSequence positiveButtonText)
        {
            if (positiveButtonText != null)
            {
                dialog.dialogView.setPositiveButtonText(positiveButtonText);
            }
            return this;
        }

        public Builder setPositiveButtonListener(DialogInterface.OnClickListener onClickListener)
        {
            positiveListener = onClickListener;
            return this;
        }

        public Builder setNeutralButtonVisible(boolean visible) {
            dialog.dialogView.setNeutralButtonVisible(visible);
            return this;
        }
        
        public Builder setNeutralButtonText(int neutralButtonRes) {
            dialog.dialogView.setNeutralButtonText(neutralButtonRes);
            return this;
        }
        
        public Builder setNeutralButtonListener(DialogInterface.OnClickListener onClickListener) {
            neutralListener = onClickListener;
            return this;
        }
        
        public Builder setNegativeButtonVisible(boolean visible) {
            dialog.dialogView.setNegativeButtonVisible(visible);
            return this;
        }

        public Builder setNegativeButtonText(int negativeButtonRes)
        {
            dialog.dialogView.setNegativeButtonText(negativeButtonRes);
            return this;
        }

        public Builder setNegativeButtonText(CharSequence negativeButtonText)
        {
            if (negativeButtonText != null)
            {
                dialog.dialogView.setNegativeButtonText(negativeButtonText);
            }
            return this;
        }

        public Builder setNegativeButtonListener(DialogInterface.OnClickListener onClickListener)
        {
            negativeListener = onClickListener;
            return this;
        }

        public Builder setTextContent(int textContentRes)
        {
            dialog.dialogView.setTextContent(textContentRes);
            return this;
        }

        public Builder setTextContent(CharSequence textContent)
        {
            if (textContent != null)
            {
                dialog.dialogView.setTextContent(textContent);
            }
            return this;
        }

        public Builder setScrollableTextContent(CharSequence textContent, boolean isScrollable)
        {
            if (textContent != null)
            {
                dialog.dialogView.setScrollableTextContent(textContent, isScrollable);
            }
            return this;
        }

        public Builder setGridContent(ListAdapter adapter)
        {
            dialog.dialogView.setGridContent(adapter);
            return this;
        }

        public Builder setContentView(View view)
        {
            dialog.dialogView.setContentView(view);
            return this;
        }

        public Builder setContentViewWithParams(View view, ViewGroup.LayoutParams params)
        {
            dialog.dialogView.setContentViewWithParams(view, params);
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener onDismissListener)
        {
            dialog.setOnDismissListener(onDismissListener);
            return this;
        }

        /**
         * Swaps the title bar to a second themed height.
         */
        public Builder applyTitleHeight()
        {
            dialog.dialogView.updateTitleHeight();
            return this;
        }

        /**
         * Returns the one dialog built in the constructor; each call hands back the same instance.
         */
        public MarketDialog create()
        {
            return dialog;
        }

        /**
         * WRAP_CONTENT unless a subclass overrides it; the result becomes the body width.
         */
        protected int getPreferredWidth() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

}
