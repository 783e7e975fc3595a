package unnamed;

import android.view.View;
import android.widget.AdapterView;

import cn.ralrenex.market.gui.GoManageActivity;

/** A tap on an APK of the manage page: ticks it while the list is edited, else installs it. */
public class LocalItemClickListener implements AdapterView.OnItemClickListener {
    private final GoManageActivity activity;

    public LocalItemClickListener(GoManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalItemAdapter adapter = GoManageActivity.getLocalAdapter(activity);
        ApkItem item = (ApkItem) adapter.getItem(position);
        if (adapter.isEditable()) {
            adapter.toggle(item);
        } else {
            GoManageActivity.getApkManager(activity).installApk(item, activity);
        }
    }
}
