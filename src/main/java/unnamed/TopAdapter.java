package unnamed;

import android.content.Context;

/** The top list of the Go home page. */
public class TopAdapter extends SoftAdapter {
    public TopAdapter(Context context, ListView2 listView, TopData data) {
        super(context, data.getItems());
    }

    /** A tap on the list opens the soft. */
    public void attachListView(ListView2 listView) {
        listView.setOnItemClickListener(this);
    }
}
