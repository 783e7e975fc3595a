package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog: title, message, a negative and a positive button; the buttons call the
 * listeners set on cancelListener and positiveListener when clicked.
 */
public class AlertDialogBuilder {
    public final AlertDialog dialog;
    public DialogInterface.OnClickListener cancelListener;
    public DialogInterface.OnClickListener positiveListener;
    private final Context context;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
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
}
