package unnamed;

import android.view.View;

/** Told of a tap on a title bar item (b) and on its back arrow (l_). */
public interface TabSelectListener {
    void b(View view);

    void l_();
}
