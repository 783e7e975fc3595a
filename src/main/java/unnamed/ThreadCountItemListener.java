package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.priravan.market.ui.DownloadSettingsActivity;

/** A count chosen in the thread-count dialog is kept until the dialog is confirmed. */
public class ThreadCountItemListener implements AdapterView.OnItemClickListener {
    private final DownloadSettingsActivity activity;

    public ThreadCountItemListener(DownloadSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownloadSettingsActivity.setThreadCount(activity, position + 1);
    }
}
