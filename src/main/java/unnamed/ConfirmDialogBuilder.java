package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** A question with OK and cancel: a the title, d the message, a(listener) what OK does, b builds it. */
public class ConfirmDialogBuilder {

    private final AlertDialog.Builder builder;

    public ConfirmDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context).setNegativeButton(android.R.string.cancel, null);
    }

    public ConfirmDialogBuilder a(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public ConfirmDialogBuilder d(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public ConfirmDialogBuilder a(DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(android.R.string.ok, listener);
        return this;
    }

    public Dialog b() {
        return builder.create();
    }

    /** UserRecentGamesActivity's names for d, a(listener) and b. */
    public ConfirmDialogBuilder setMessage(CharSequence message) {
        return d(message);
    }

    public ConfirmDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
        return a(listener);
    }

    public Dialog create() {
        return b();
    }
}
