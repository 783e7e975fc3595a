package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

/** A dialog built from its layout: getLayoutResId gives the layout, initViews binds it. */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        initViews();
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();
}
