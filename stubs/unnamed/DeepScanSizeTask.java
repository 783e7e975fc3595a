package unnamed;

import com.priravan.market.ui.CleanTmsActivity;

/** Stand-in for the outside security SDK's deep scan. The SDK is not available: the deep scan finds nothing, size 0. */
public class DeepScanSizeTask implements Runnable {
    private final DeepCleanSettings settings;

    public DeepScanSizeTask(CleanTmsActivity activity, DeepCleanSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        settings.setDeepScanSize(0L);
    }
}
