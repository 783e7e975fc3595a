package unnamed;

import android.view.View;

import cn.ralrenex.market.gui.CheckSignatureDialog;

/** The dialog's install button, once the conflicting package is gone: installs and closes. */
public class InstallClickListener implements View.OnClickListener {
    private final CheckSignatureDialog dialog;

    public InstallClickListener(CheckSignatureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        new InstallThread(dialog).run();
        dialog.finish();
    }
}
