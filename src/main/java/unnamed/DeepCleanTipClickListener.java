package unnamed;

import android.view.View;

import com.priravan.market.ui.CleanTmsActivity;

/** A tap on the deep-clean tip starts the deep clean. */
public class DeepCleanTipClickListener implements View.OnClickListener {
    private final CleanTmsActivity activity;

    public DeepCleanTipClickListener(CleanTmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CleanTmsActivity.startDeepClean(activity);
    }
}
