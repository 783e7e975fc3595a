package unnamed;

import android.content.Context;

/** The list at the bottom part of the older Go pages (results, threads, skins). */
public class BottomBar extends ListView2 {
    public BottomBar(Context context) {
        super(context);
    }
}
