package unnamed;

import android.content.Context;

/** A screen's body that loads itself: load runs the page's load off the main thread, then shows its list. */
public class ContentView extends LoadingView {

    public ContentView(Context context) {
        super(context);
    }

    public void load() {
        startLoad();
    }
}
