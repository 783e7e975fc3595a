package unnamed;

import android.content.Context;
import android.widget.TextView;

/** A hint line over the clean page's action button. */
public class TipView extends TextView {

    public TipView(Context context) {
        super(context);
    }
}
