package unnamed;

import android.content.Context;

import com.priravan.market.ui.CleanTmsActivity;

/** The list of recommended apps below the clean result. */
public class RecommendListView extends PinnedListView {

    public RecommendListView(Context context, CleanTmsActivity activity) {
        super(context);
    }
}
