package unnamed;

import android.content.Context;

/** The dialog an {@link AlertDialogBuilder} builds. */
public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Context context) {
        super(context);
    }
}
