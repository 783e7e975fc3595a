package unnamed;

import com.priravan.market.ui.CleanTmsActivity;

/** Stand-in for the outside security SDK's start-up on the clean page. The SDK is not available, so it enters the page only. */
public class TmsInitTask implements Runnable {

    public TmsInitTask(CleanTmsActivity activity) {
    }

    @Override
    public void run() {
        TmsHelper.onEnter(7798784L);
    }
}
