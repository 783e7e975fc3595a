package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/** Ends a Go list page with its footer (see DialogHelper.attachFooter). */
public class ListViewHelper {
    public static void attach(Context context, LinearLayout container, int count) {
        DialogHelper.attachFooter(context, container, count);
    }
}
