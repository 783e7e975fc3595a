/*
 * Schedules and runs banner-video auto play for list screens, mostly by forwarding to
 * VideoControlManager. Scheduling calls post a delayed Runnable through the activity. Only one
 * such Runnable is kept, because each new schedule removes the previous one from the activity's
 * handler. When it fires, nothing plays if a video is already shown or
 * listController.clearDownloadProgress() returns true; otherwise the controller's refreshState()
 * items are filtered to ImageItems and handed on. postImageLoad posts a teardown of a video
 * holder's player unless its data is flagged as reused.
 */
package unnamed;

import android.view.View;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.control.VideoControlManager;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BannerVideoPlayHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static coordinator for banner-video auto play. The playing holder and the auto-played id list
 * are kept by VideoControlManager, so every screen in the process shares them.
 */
public class AutoPlayManager {
	
	/**
	 * -1 means no position is recorded yet, so the first updatePosition call reports a change for
	 * any index.
	 */
	public static int position = -1;
	public static AtomicBoolean autoPlayEnabled = new AtomicBoolean(false);
	/**
	 * The controller last passed to delayAutoPlay. A repeat call with the same non-null controller
	 * is ignored.
	 */
	public static ListItemController autoPlayGroup;
	/**
	 * The one pending delayed auto-play run. delayAutoPlay and scheduleAutoPlay remove it from the
	 * activity's handler before replacing it.
	 */
	private static Runnable pendingRunnable;
	
	public static boolean canAutoPlay(MarketBaseActivity activity) {
		return VideoControlManager.isCanPlay(activity);
	}
	
	/**
	 * @return 位置改变返回true
	 */
	public static boolean updatePosition(int currentPos) {
		// Example: with position 3, a call with 3 returns false, and a call with 4 stores 4 and
		// returns true.
		if (position != currentPos) {
			position = currentPos;
			return true;
		}
		return false;
	}
	
	public static int getVideoHeight(MarketBaseActivity activity, BannerVideoInfo videoInfo) {
		return VideoControlManager.getVideoHeight(activity, videoInfo);
	}
	
	public static void recordAutoPlay(BannerVideoPlayHolder holder) {
		VideoControlManager.recordAutoPlay(holder);
	}
	
	public static void removeAutoPlay(BannerVideoInfo videoInfo) {
		VideoControlManager.removeAutoPlayList(videoInfo);
	}
	
	public static void resetAutoPlay() {
		clearAutoPlayList(null);
	}
	
	public static void clearAutoPlayList(BannerVideoInfo videoInfo) {
		VideoControlManager.clearAutoPlayList(videoInfo);
	}
	
	public static void addPlayingHolder(BannerVideoPlayHolder holder) {
		VideoControlManager.addPlayingHolder(holder);
	}
	
	public static void pausePlayingHolder() {
		VideoControlManager.destroyPlayHolder();
	}
	
	/**
	 * @param holder
	 *            若传入非null并且playingHolder不等则不清除
	 */
	public static void releasePlayingHolder(BannerVideoPlayHolder holder) {
		VideoControlManager.removePlayHolder(holder);
	}
	
	/**
	 * 判断当前holder与playingHolder是否相等
	 */
	public static boolean isPlayingHolder(BannerVideoPlayHolder holder) {
		return VideoControlManager.containsPlayHolder(holder);
	}
	
	/**
	 * Re-reads the volume settings into the playing holder's player.
	 */
	public static void onSettingsChanged() {
		VideoControlManager.reInitPlayerVolume();
	}
	
	public static boolean isAutoPlayType(int type) {
		// Only type 1 counts as auto play.
		return 1 == type;
	}
	
	public static void delayAutoPlay(
			final MarketBaseActivity activity, final BannerVideoPlayHolder holder, final ListItemController listController) {
		// A null controller always reschedules. A non-null one reschedules only when it differs
		// from the last one, so repeated calls for the same list do not restart its 2.5 s wait.
		if (listController == null || autoPlayGroup == null || autoPlayGroup != listController) {
			autoPlayGroup = listController;
			
		} else {
			return;
		}
		if (pendingRunnable != null) {
			activity.getHandler().removeCallbacks(pendingRunnable);
		}
		pendingRunnable = new Runnable() {
			
			@Override
			public void run() {
				// Checked when the run fires, not when it is scheduled, so a video that started
				// during the delay blocks this one.
				if (!VideoControlManager.isPlayingShown()) {
					if (listController == null) {
						// Without a list controller, the given holder is the only candidate,
						// wrapped in a one-element list.
						List<ImageItem> itemCards = new ArrayList<ImageItem>(1);
						itemCards.add(holder);
						VideoControlManager.autoPlayVideo(activity, itemCards, null);
					} else if (listController != null && !listController.clearDownloadProgress()) {
						autoPlayVideo(activity, listController.refreshState(), listController);
					}
				}
			}
		};
		// Fires 2500 ms after the last scheduling call, unless a later call cancels it.
		activity.postDelayed2(pendingRunnable, 2500);
	}
	
	/**
	 * Hands the items that are image items (video holders, screenshot cards that wrap one) to
	 * VideoControlManager, which keeps the playing holder and the auto-played ids and picks the
	 * shown, not yet auto-played holder with the lowest position. Nothing starts while the list
	 * scrolls.
	 */
	public static void autoPlayVideo(MarketBaseActivity activity, List<PageRootView> itemCards, ListItemController listController) {
		// Returns before filtering when clearDownloadProgress() is true, the same check the
		// delayed runs make before calling here.
		if (listController != null && listController.clearDownloadProgress()) {
			return;
		}
		List<ImageItem> items = new ArrayList<ImageItem>(itemCards.size());
		for (int i = 0; i < itemCards.size(); i++) {
			// Items that are not ImageItems, such as BannerExpressAd, are dropped; FeedExpressAd
			// implements ImageItem and is kept.
			if (itemCards.get(i) instanceof ImageItem) {
				items.add((ImageItem) itemCards.get(i));
			}
		}
		VideoControlManager.autoPlayVideo(activity, items, null);
	}
	
	public static void scheduleAutoPlay(final MarketBaseActivity activity, final ListItemController listController, int direction) {
		// Only direction 0 schedules a run; any other value leaves a pending run in place.
		if (direction == 0) {
			if (pendingRunnable != null) {
				activity.getHandler().removeCallbacks(pendingRunnable);
			}
			pendingRunnable = new Runnable() {
				
				@Override
				public void run() {
					// Both conditions are re-checked when the run fires 1000 ms later, since
					// either may have changed meanwhile.
					if (!listController.clearDownloadProgress() && !activity.isMaskVisible()) {
						autoPlayVideo(activity, listController.refreshState(), listController);
					}
				}
			};
			activity.postDelayed2(pendingRunnable, 1000L);
		}
	}
	
	public static void postImageLoad(MarketBaseActivity activity, final ListItemController listController, PageRootView item) {
		// Acts only when clearDownloadProgress() is true, the mask layout is GONE and the item is
		// a BannerVideoPlayHolder.
		if (listController.clearDownloadProgress() && activity.getMaskLayout().getVisibility() == View.GONE && item instanceof BannerVideoPlayHolder) {
			final BannerVideoPlayHolder holder = (BannerVideoPlayHolder) item;
			final BannerVideoInfo data = holder.getData();
			if (data == null) {
				return;
			}
			activity.post2(new Runnable() {
				
				@Override
				public void run() {
					Logger.e("cancelLoadImage in post data.getPlayer() " + data.getPlayer());
					// Reused data keeps its player once and has the flag cleared. Otherwise the
					// player is destroyed, and the data and holder leave the auto-played list and
					// the playing slot, so the holder can be auto-played again.
					if (data.isReused()) {
						data.setReused(false);
					} else {
						holder.destoryPlayer();
						holder.setPlayer(null);
						AutoPlayManager.removeAutoPlay(data);
						AutoPlayManager.releasePlayingHolder(holder);
					}
				}
			});
		}
	}
}
