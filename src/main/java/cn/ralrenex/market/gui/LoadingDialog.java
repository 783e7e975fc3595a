package cn.ralrenex.market.gui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner dialog of the Go settings screen. (The screen imported it as unnamed.LoadingDialog,
 * but that name is the other name of MarketProgressDialog, which only a MarketBaseActivity can
 * show; the settings screen is a PreferenceActivity.)
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }

    public void setLoadingText(CharSequence text) {
        setMessage(text);
    }
}
