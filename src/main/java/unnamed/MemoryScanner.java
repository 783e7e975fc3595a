package unnamed;

import android.content.Context;

import com.priravan.market.clean.MarketCleanManager;

/**
 * Frees memory: measures the background processes, then stops them. The sizes are the number of
 * processes and the bytes they held.
 */
public class MemoryScanner {

    private final Context context;
    private long[] cleanedSizes;

    public MemoryScanner(Context context) {
        this.context = context;
    }

    public void clean() {
        MarketCleanManager manager = MarketCleanManager.getInstance(context);
        cleanedSizes = manager.getRunningThreadMem();
        manager.cleanMem();
    }

    public long[] getCleanedSizes() {
        return cleanedSizes;
    }
}
