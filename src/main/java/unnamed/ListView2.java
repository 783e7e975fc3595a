package unnamed;

import android.content.Context;
import android.widget.ListView;

/** The list of the older Go pages: a ListView without dividers' fading edge and cache colour. */
public class ListView2 extends ListView {
    public ListView2(Context context) {
        super(context);
        setCacheColorHint(0);
        setVerticalFadingEdgeEnabled(false);
    }
}
