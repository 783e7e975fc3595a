package unnamed;

import android.widget.Toast;
import com.priravan.market.ui.CleanTmsActivity;

/** Run once the deep-clean app's download was resumed or its install started: the page says so. */
public class DeepCleanDownloadCallback implements Runnable {
    private final CleanTmsActivity activity;

    public DeepCleanDownloadCallback(CleanTmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showToastSafe("正在下载，完成后即可深度清理~", Toast.LENGTH_SHORT);
    }
}
