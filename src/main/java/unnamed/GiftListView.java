package unnamed;

import android.widget.FrameLayout;

import com.priravan.market.control.GiftManager;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.GiftAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The "my gifts" list: the gifts the user holds (game gifts, then app gifts) from the gift
 * manager's local lists. reload reloads it and watches the gift states, stopWatchingGifts stops
 * watching when the screen pauses or goes.
 */
public class GiftListView extends FrameLayout {
    private final MarketListView listView;
    private final GiftAdapter adapter;

    public GiftListView(MarketBaseActivity activity, PageProvider provider, boolean moreEnabled) {
        super(activity);
        listView = new MarketListView(activity);
        adapter = new GiftAdapter(activity, new ArrayList<GiftInfo>(), listView, StatsReporter.getPath(),
                GiftManager.TYPE_GIFT_GAME, 0);
        adapter.setMoreEnabled(moreEnabled);
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void reload() {
        GiftManager manager = GiftManager.getInstance(getContext());
        List<GiftInfo> gifts = new ArrayList<GiftInfo>(manager.getLocationGameGiftInfos());
        gifts.addAll(manager.getLocationAppGiftInfos());
        adapter.startObtainGiftObsever();
        adapter.setData(gifts);
    }

    public void stopWatchingGifts() {
        adapter.stopObtainGiftObsever();
    }

    /** The first position shown (0 at the top). */
    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }
}
