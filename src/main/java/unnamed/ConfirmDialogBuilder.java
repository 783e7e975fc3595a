/*
 * Wraps AlertDialog.Builder with a cancel button preset. Its null listener only closes the dialog.
 * Setters return this so calls can chain, and create builds the dialog without showing it.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** A question with OK and cancel: its title, its message, what OK does (setPositiveListener); create builds it. */
public class ConfirmDialogBuilder {

    private final AlertDialog.Builder builder;

    public ConfirmDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context).setNegativeButton(android.R.string.cancel, null);
    }

    public ConfirmDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public ConfirmDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /**
     * Without this call the dialog has only cancel. OK uses the platform's own label and closes
     * the dialog after the listener runs.
     */
    public ConfirmDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(android.R.string.ok, listener);
        return this;
    }

    public Dialog create() {
        return builder.create();
    }
}
