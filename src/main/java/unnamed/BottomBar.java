package unnamed;

import android.content.Context;

/** The list at the bottom part of the older Go pages (results, threads, skins). */
public class BottomBar extends ListView2 {
    public BottomBar(Context context) {
        super(context);
    }

    /** options: how the rows are laid out (1 adds dividers between them). */
    public BottomBar(Context context, int options) {
        super(context);
        if ((options & 1) != 0) {
            setDividerHeight(1);
        }
    }
}
