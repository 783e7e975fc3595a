package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * Builds the thread-count dialog of the download settings: title, positive button and its
 * listener. AreaListActivity builds its title bar with it (a {@link Dialog}): the title goes to
 * both.
 */
public class DialogBuilder extends Dialog {
    private final ThreadCountDialog dialog;

    public DialogBuilder(MarketBaseActivity activity) {
        super(activity);
        dialog = new ThreadCountDialog(activity);
        dialog.getDialogView().setNegativeButtonVisible(false); // it offers no negative button
    }

    public DialogBuilder setTitle(CharSequence title) {
        dialog.getDialogView().setTitle(title);
        setBarTitle(title);
        return this;
    }

    public DialogBuilder setPositiveButton(int resId) {
        dialog.getDialogView().setPositiveButtonText(resId);
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /** The positive button closes the dialog, then tells the listener. */
    public DialogBuilder setPositiveListener(final DialogInterface.OnClickListener listener) {
        dialog.getDialogView().setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissSafe();
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        return this;
    }

    public DialogBuilder setContentView(View content) {
        dialog.getDialogView().setContentView(content);
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public ThreadCountDialog create() {
        return dialog;
    }
}
