package unnamed;

import android.content.Context;
import android.widget.RelativeLayout;

/** The block that shows a clean's result. */
public class CleanResultView extends RelativeLayout {

    public CleanResultView(Context context) {
        super(context);
    }
}
