package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A page of the older screen layer: init() builds its content once and shows it. */
public abstract class PageView extends FrameLayout {
    private boolean initialized;

    public PageView(Context context) {
        super(context);
    }

    protected abstract View createContent();

    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        addView(createContent(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
