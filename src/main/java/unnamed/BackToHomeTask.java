package unnamed;

import android.content.Intent;

import com.priravan.market.ui.CleanTmsActivity;
import com.priravan.market.ui.MainActivity;

/** Brings the running main screen back to the front when the clean page goes back. */
public class BackToHomeTask implements Runnable {
    private final CleanTmsActivity activity;
    private final MainActivity mainActivity;

    public BackToHomeTask(CleanTmsActivity activity, MainActivity mainActivity) {
        this.activity = activity;
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, mainActivity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }
}
