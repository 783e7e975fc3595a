package unnamed;

import android.view.View;

/**
 * A screen that makes its own title bar (createPageTitleBar) and content (createPageView);
 * isContentAtTop tells whether its content is at its top.
 */
public interface PageProvider {
    ActionBarDelegate createPageTitleBar();

    View createPageView();

    boolean isContentAtTop();
}
