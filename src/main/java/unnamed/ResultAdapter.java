package unnamed;

import android.content.Context;
import android.widget.ListView;

import java.util.List;

/**
 * The results of the Go search page, and the groups of the phone-clean screen (each group a line
 * with its title and the size found, see CleanGroup).
 */
public class ResultAdapter extends SoftAdapter {

    /** Told when the phone-clean selection changes, with the size now selected. */
    public interface Listener {
        void onItemCleaned(long size);

        void onGroupCleaned(long size);

        void onAllCleaned(long size);
    }

    private Listener listener;

    public ResultAdapter(Context context, List items, ListView listView) {
        super(context, items);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** While scanning the groups show as scanning (CleanGroup.isScanned); redrawn on each change. */
    public void setScanning(boolean scanning) {
        notifyDataSetChanged();
    }

    public void setGroups(List groups) {
        this.items = groups;
        notifyDataSetChanged();
    }
}
