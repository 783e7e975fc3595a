package unnamed;

import android.content.Context;
import android.widget.ListView;

import java.util.List;

/** The featured list of the Go top page: its softs, a tap opening one. */
public class FeaturedAdapter extends SoftAdapter {
    public FeaturedAdapter(Context context, List items, ListView listView) {
        super(context, items);
        listView.setOnItemClickListener(this);
    }
}
