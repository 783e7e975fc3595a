package unnamed;

import android.content.Context;

import com.priravan.market.ui.CleanTmsActivity;

/** The loading view shown while the recommended apps are asked for. */
public class RecommendLoadingView extends LoadingView {

    public RecommendLoadingView(Context context, CleanTmsActivity activity) {
        super(context);
    }
}
