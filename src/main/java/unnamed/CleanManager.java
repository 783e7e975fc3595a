package unnamed;

import android.content.Context;
import android.content.Intent;

import com.priravan.market.clean.MarketCleanManager;
import com.priravan.market.ui.IntelligentClearActivity;

/**
 * The cleaning manager under the name the clean shortcut's screen uses: the market's cleaning
 * manager, with the shortcut's own report and action.
 */
public class CleanManager extends MarketCleanManager {

    private static CleanManager sInstance;

    private final Context appContext;

    public CleanManager(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    public static synchronized CleanManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CleanManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Reports a use of the clean shortcut: the event (4: the shortcut cleaned) and its count. */
    public void reportEvent(int event, int count) {
        StatsReporter.reportEvent(((long) event << 16) | count);
    }

    /** The result banner's action: the full phone clean. */
    public void handleActionClick() {
        Intent intent = new Intent(appContext, IntelligentClearActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
}
