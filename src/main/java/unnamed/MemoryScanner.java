package unnamed;

import android.content.Context;

import com.priravan.market.clean.MarketCleanManager;
import com.priravan.market.ui.MarketBaseActivity;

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

    public static MemoryScanner get(Context context) {
        return new MemoryScanner(context);
    }

    /** Lists the background apps and the memory they hold ({@link ScanManager}) to the callback. */
    public void scan(MemoryScanCallback callback) {
        ScanManager manager = ScanManager.getInstance(context);
        manager.setListener(callback);
        manager.scan((MarketBaseActivity) context);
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
