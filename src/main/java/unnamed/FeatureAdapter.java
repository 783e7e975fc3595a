package unnamed;

import android.content.Context;
import android.widget.ListView;

import java.util.List;

/** The featured list of the Go home page. */
public class FeatureAdapter extends SoftAdapter {
    public FeatureAdapter(Context context, List items, ListView listView) {
        super(context, items);
        listView.setOnItemClickListener(this);
    }
}
