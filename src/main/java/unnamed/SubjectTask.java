package unnamed;

import android.view.View;

import com.priravan.market.ui.SubjectDetailActivity;

/**
 * Runs once the header is laid out: the expand arrow shows only when the title needs more than
 * the three lines it starts with.
 */
public class SubjectTask implements Runnable {

    private final SubjectDetailActivity activity;

    public SubjectTask(SubjectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        android.widget.TextView title = SubjectDetailActivity.getTitleView(activity);
        android.text.Layout layout = title.getLayout();
        boolean cut = layout != null && layout.getLineCount() > 0
                && layout.getEllipsisCount(layout.getLineCount() - 1) > 0 || title.getLineCount() > 3;
        View action = SubjectDetailActivity.getActionLayout(activity);
        if (action != null) {
            action.setVisibility(cut ? View.VISIBLE : View.GONE);
        }
    }
}
