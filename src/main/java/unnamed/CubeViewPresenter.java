/*
 * Loads the card layouts for a layout id through GameInfoFetcher and hands them to a CubeView on
 * the main thread. On success it drops flow-ad cards when ads should be hidden, lets
 * CardLayoutRegistry fill in the layouts, then posts setupLayout. An empty list or a failed fetch
 * posts showEmpty instead. View calls are posted through a Handler on the main looper, so they run
 * on the UI thread whatever thread the callback uses.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.membership.bean.MemberInfoRes;

import java.util.Iterator;
import java.util.List;

public class CubeViewPresenter {
    /**
     * Bound to the main looper so every posted view call runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CubeView view;

    public CubeViewPresenter(CubeView view) {
        this.view = view;
    }

    public void loadLayout(final String layoutId) {
        GameInfoFetcher.fetchLayouts(layoutId, new GameInfoFetcher.LayoutCallback() {
            @Override
            public void onLayoutLoaded(List<CubeLayoutInfo> data, boolean expireCache) {
                CubeViewPresenter.this.handleLayouts(layoutId, data);
            }

            @Override
            public void onLayoutFailed(Throwable throwable) {
                CubeViewPresenter.this.showEmpty();
                GameLog.error("CubeViewPresenter", "requestLayoutInfo onFailed");
            }
        });
    }

    private void handleLayouts(final String layoutId, final List<CubeLayoutInfo> layouts) {
        // An empty layout list shows the empty state and skips both the ad filtering and the
        // registry fill.
        if (CollectionUtils.isEmpty(layouts)) {
            showEmpty();
            return;
        }
        // Filtering comes before fillLayout, so the registry and the view both get the list
        // without the removed ad cards.
        removeFlowAds(layouts);
        CardLayoutRegistry.fillLayout(0, 0, layoutId, layouts, null);
        // With a null view nothing is posted, though the registry has still been filled.
        if (this.view != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    CubeViewPresenter.this.view.setupLayout(layouts);
                }
            });
        }
    }

    private void showEmpty() {
        if (this.view != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    CubeViewPresenter.this.view.showEmpty();
                }
            });
        }
    }

    private void removeFlowAds(List<CubeLayoutInfo> layoutList) {
        // Removes cards in place through the iterator, so the caller's list loses each "flow_ad"
        // card; removing through the list while iterating would throw
        // ConcurrentModificationException.
        if (layoutList != null && layoutList.size() != 0 && shouldHideAds()) {
            Iterator<CubeLayoutInfo> iterator = layoutList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getView().equals("flow_ad")) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Ads are hidden for VIP members, when the remote "game_list_ad_switch" is off, or when both
     * the ad slot and ad placement are empty; in any other case the cards stay.
     */
    private boolean shouldHideAds() {
        MemberInfoRes memberInfoRes = MemberInfoManager.getMemberInfo();
        if (memberInfoRes != null && memberInfoRes.isVip()) {
            return true;
        }
        boolean gameListAdSwitch = RemoteConfig.getValue("", "game_list_ad_switch", Boolean.valueOf(true), Boolean.TYPE).booleanValue();
        if (gameListAdSwitch) {
            // Both ids must be empty to hide ads; a single non-empty id keeps them.
            if (TextUtils.isEmpty(SdkInfoAccessor.getAdSlot()) && TextUtils.isEmpty(SdkInfoAccessor.getAdPlacement())) {
                Log.d("CubeViewPresenter", "refreshGameListAd gameListFeedId all is empty");
                return true;
            }
        } else {
            Log.d("CubeViewPresenter", "refreshGameListAd gameListAdSwitch is false");
            return true;
        }
        return false;
    }
}
