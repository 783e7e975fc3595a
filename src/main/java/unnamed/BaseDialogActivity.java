package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * Base of the older Go dialogs: an activity shown as a dialog, with an inflater for its content;
 * getFlags() gives the window flags it adds.
 */
public abstract class BaseDialogActivity extends Activity {
    protected LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        getWindow().addFlags(getFlags());
    }

    public abstract int getFlags();
}
