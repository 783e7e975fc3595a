package unnamed;

import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.GuideActivity;

/** Run when the guide shows: records (off the UI thread) that this version's guide has been read. */
public class GuideLoadTask implements Runnable {
    private final GuideActivity activity;

    public GuideLoadTask(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DataPref.getInstance(activity).setGuideState();
    }
}
