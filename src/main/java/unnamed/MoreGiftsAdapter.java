/*
 * Supplies later pages of one game's gift list by sending one request per page. It also forwards
 * the base adapter's data-change callback to a listener.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.MoreGiftsActivity;
import com.priravan.market.ui.adapter.GiftAdapter;

import java.util.List;

/**
 * The "more gifts" list: further pages of the gifts of the screen's package; tells its {@link GiftDataListener}
 * listener when the gift data changed.
 */
public class MoreGiftsAdapter extends GiftAdapter {
    private final MoreGiftsActivity screen;
    private final GiftDataListener listener;

    public MoreGiftsAdapter(MoreGiftsActivity screen, GiftDataListener listener, List<? extends GiftInfo> gifts, ListView listView, String path, int giftType) {
        super(screen, gifts, listView, path, giftType, 0);
        this.screen = screen;
        this.listener = listener;
    }

    @Override
    protected int getMoreData(List<GiftInfo> result, List<BannerInfo> infos, int start, int length) {
        MoreGiftsRequest request = new MoreGiftsRequest(getActivity());
        request.path = mPath;
        // The package comes from the screen's gift info. For start 20 and length 10, the input is
        // that package, 20 and 10, the results go into result, and send's status is returned as
        // the page's outcome.
        return request.query(MoreGiftsActivity.getGiftInfo(screen).getGamePkg(), Integer.valueOf(start), Integer.valueOf(length)).setResultList(result).send();
    }

    @Override
    public void giftDataChanage(int arg) {
        listener.onGiftDataChanged(new GiftDataChange(arg));
    }
}
