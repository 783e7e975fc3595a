package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * Base of the older screen layer: a market screen whose content comes from createContentView()
 * (none when it returns null, the screen then sets its own) and whose messages arrive in
 * handleMessage(Message).
 */
public abstract class BaseActivity extends MarketBaseActivity {

    /** The start-up loader's pending switch of the main screen, shared by all screens. */
    public static class Loader {
        private static volatile boolean switchRequested;

        public void requestSwitch(boolean request) {
            switchRequested = request;
        }

        public boolean needsSwitch() {
            return switchRequested;
        }
    }

    private static final Loader LOADER = new Loader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = createContentView();
        if (content != null) {
            setContentView(content);
        }
    }

    public View createContentView() {
        return null;
    }

    public Loader getLoader() {
        return LOADER;
    }

    @Override
    protected void handleMessage2(Message msg) {
        handleMessage(msg);
    }

    protected abstract void handleMessage(Message msg);
}
