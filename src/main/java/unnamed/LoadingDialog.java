package unnamed;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressDialog;

/**
 * Other name of {@link MarketProgressDialog}; the text and show/dismiss calls its screens make
 * under other names pass on to the members that do the same.
 */
public class LoadingDialog extends MarketProgressDialog {

    public LoadingDialog(MarketBaseActivity context) {
        super(context);
    }

    public void setMessage(CharSequence text) {
        setText(text);
    }

    public void setMessage(int resId) {
        setText(resId);
    }

    public void setMessageRes(int resId) {
        setText(resId);
    }

    public void setMessageText(int resId) {
        setText(resId);
    }

    public void setLoadingText(CharSequence text) {
        setText(text);
    }

    public void setSubMessage(CharSequence text) {
        setSecondText(text);
    }

    public void showDialog() {
        showSafe();
    }

    public void showLoading() {
        showSafe();
    }

    public void showSafely() {
        showSafe();
    }

    public void dismissSafely() {
        dismissSafe();
    }

    public void dismissDialog() {
        dismissSafe();
    }

    public void hideLoading() {
        dismissSafe();
    }

    public void dismissLoading() {
        dismissSafe();
    }
}
