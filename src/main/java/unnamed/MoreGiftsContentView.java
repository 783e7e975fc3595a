package unnamed;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MoreGiftsActivity;

/** The "more gifts" content: loads the first page through the screen, then shows the list or the empty view. */
public class MoreGiftsContentView extends StatefulFrameLayout {

    // StatefulFrameLayout builds its views in its constructor, before a field could be set, so
    // the screen (the activity given as both arguments) is read from the context.
    public MoreGiftsContentView(MarketBaseActivity activity, MoreGiftsActivity screen) {
        super(activity);
    }

    private MoreGiftsActivity screen() {
        return (MoreGiftsActivity) getContext();
    }

    @Override
    public boolean loadContent(View loadingView) {
        return screen().loadGifts();
    }

    @Override
    public boolean shouldShowContent() {
        return MoreGiftsActivity.getGifts(screen()).size() > 0;
    }

    @Override
    public View createContentView() {
        return screen().createListView();
    }

    @Override
    public View createNoContentView() {
        return screen().createEmptyView();
    }

    @Override
    public int getPageID() {
        return 2097152;
    }
}
