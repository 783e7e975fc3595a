package unnamed;

import android.view.View;

/** A screen that makes its own title bar (a) and content (b); h tells whether its content is at its top. */
public interface PageProvider {
    ActionBarDelegate a();

    View b();

    boolean h();
}
