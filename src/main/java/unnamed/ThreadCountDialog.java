package unnamed;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketDialogView;
import com.priravan.market.ui.widget.MarketListView;

/** Dialog that lists the numbers of downloads that may run at once (1 to 3) to choose from. */
public class ThreadCountDialog extends MarketDialog {
    /**
     * The list's length and its labels both come from this value, so changing it changes the
     * choices offered.
     */
    static final int MAX_COUNT = 3;

    /** The dialog's content: the list of counts. */
    public static class ContentPanel {
        /**
         * Exposed through ContentPanel so the caller can attach its own item listener.
         */
        private final ListView listView;

        ContentPanel(ListView listView) {
            this.listView = listView;
        }

        public ListView getListView() {
            return listView;
        }
    }

    private final ContentPanel contentPanel;

    public ThreadCountDialog(MarketBaseActivity activity) {
        super(activity);
        // mView is set before setContentView below, which installs it as the dialog's content.
        mView = new MarketDialogView(activity);
        ListView list = new MarketListView(activity);
        String[] counts = new String[MAX_COUNT];
        // Row i shows i + 1, so positions 0, 1, 2 read "1", "2", "3", and a listener maps a
        // position back by adding one.
        for (int i = 0; i < MAX_COUNT; i++) {
            counts[i] = String.valueOf(i + 1);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, counts));
        // Single choice mode lets the single-choice row layout show a check mark on the tapped
        // row.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mView.setContentView(list);
        contentPanel = new ContentPanel(list);
        setContentView(mView);
    }

    public ContentPanel getContentPanel() {
        return contentPanel;
    }
}
