package unnamed;

import android.content.Context;
import android.widget.ListView;

import java.util.List;

/** The results of the Go search page. */
public class ResultAdapter extends SoftAdapter {
    public ResultAdapter(Context context, List items, ListView listView) {
        super(context, items);
    }
}
