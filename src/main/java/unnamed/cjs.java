package unnamed;

import android.content.Context;

/** A content view that loads in the background and then shows its content or its empty view; x loads it. */
public abstract class cjs extends StatefulFrameLayout {

    public cjs(Context context) {
        super(context);
    }

    public void x() {
        load();
    }
}
