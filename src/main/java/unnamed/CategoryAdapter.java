package unnamed;

import android.content.Context;
import android.widget.ListView;

import java.util.List;

/** The game list of the Go top page: its softs, a tap opening one. */
public class CategoryAdapter extends SoftAdapter {
    public CategoryAdapter(Context context, List items, ListView listView) {
        super(context, items);
        listView.setOnItemClickListener(this);
    }
}
