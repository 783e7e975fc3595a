/*
 * A confirm dialog built step by step: each setter changes the wrapped dialog at once and returns
 * this, so calls can be chained. The button click handlers read the listener fields only when
 * clicked, so a listener can be set before or after its button. Visibility asked for before the
 * dialog shows is stored in two flags and applied by a show listener installed in the constructor.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog: title, message, a negative and a positive button; the buttons call the
 * listeners set on cancelListener and positiveListener when clicked.
 */
public class AlertDialogBuilder {
    /**
     * Declared as the platform dialog type but always created as unnamed.AlertDialog, which is why
     * the cast in getDialog holds.
     */
    public final AlertDialog dialog;
    public DialogInterface.OnClickListener cancelListener;
    public DialogInterface.OnClickListener positiveListener;
    private final Context context;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        dialog = new unnamed.AlertDialog(context);
        // Installing the show listener here means the stored visibility flags take effect on every
        // show, even when showPositiveButton or showNegativeButton ran before the buttons existed.
        applyButtonsOnShow();
    }

    public AlertDialogBuilder setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        dialog.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId) {
        // The handler does nothing when cancelListener is still null, so the click only closes the
        // dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(textId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (cancelListener != null) {
                    cancelListener.onClick(d, which);
                }
            }
        });
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (positiveListener != null) {
                    positiveListener.onClick(d, which);
                }
            }
        });
        return this;
    }

    public unnamed.AlertDialog getDialog() {
        return (unnamed.AlertDialog) dialog;
    }

    public AlertDialogBuilder setView(android.view.View content) {
        dialog.setView(content);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (cancelListener != null) {
                    cancelListener.onClick(d, which);
                }
            }
        });
        return this;
    }

    public AlertDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId) {
        // Looks the text up in the resources and then takes the same path as the String overload.
        return setPositiveButton(context.getString(textId));
    }

    /**
     * Field initializers run before the constructor body, so both flags are already true by the
     * time the show listener is installed.
     */
    private boolean positiveShown = true;
    private boolean negativeShown = true;

    public AlertDialogBuilder showPositiveButton(boolean shown) {
        positiveShown = shown;
        showButton(DialogInterface.BUTTON_POSITIVE, shown);
        return this;
    }

    public AlertDialogBuilder showNegativeButton(boolean shown) {
        negativeShown = shown;
        showButton(DialogInterface.BUTTON_NEGATIVE, shown);
        return this;
    }

    /**
     * Passing true changes nothing: a title that was cleared stays cleared.
     */
    public AlertDialogBuilder showTitle(boolean titleShown) {
        if (!titleShown) {
            dialog.setTitle(null);
        }
        return this;
    }

    private void showButton(int which, boolean shown) {
        // The platform dialog creates its buttons only when it is shown, so before that this
        // returns null and only the stored flag takes effect.
        android.widget.Button button = dialog.getButton(which);
        if (button != null) {
            button.setVisibility(shown ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    /** Once the dialog shows, its buttons take the visibility asked for before. */
    private void applyButtonsOnShow() {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                showButton(DialogInterface.BUTTON_POSITIVE, positiveShown);
                showButton(DialogInterface.BUTTON_NEGATIVE, negativeShown);
            }
        });
    }
}
