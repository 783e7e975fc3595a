package unnamed;

import android.view.View;

import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static coordinator for banner-video auto play. All state is static, so one playing holder and
 * one id list are shared by every screen in the process.
 */
public class AutoPlayManager {
	
	public static int position = -1;
	public static AtomicBoolean autoPlayEnabled = new AtomicBoolean(false);
	public static ListItemController autoPlayGroup;
	/**
	 * Re-entry guard for autoPlayVideo: true means idle. It is set false while a pass runs and
	 * back to true after, so a nested call during a pass returns at once.
	 */
	private static AtomicBoolean autoPlayBusy = new AtomicBoolean(true);
	private static BannerVideoHolder playingHolder;
	private static int bannerHeight;
	private static int bannerHeightWithMargin;
	/**
	 * Ids of videos that already auto-played. Holders whose id is listed are skipped by
	 * autoPlayVideo, so each video starts only once until the list is cleared.
	 */
	private static ArrayList<String> autoPlayIds;
	private static Runnable pendingRunnable;
	
	/**
	 * A flag of 1 allows auto play on any network. A flag of 2 allows it only while Wi-Fi is
	 * connected. Any other value disables it.
	 */
	public static boolean canAutoPlay(MarketBaseActivity activity) {
		return AppSettings.getInstance(activity).getVideoAutoPlayFlag() == 1
				|| (AppSettings.getInstance(activity).getVideoAutoPlayFlag() == 2 && NetworkMonitor.getInstance(activity).isWifiConnected());
	}
	
	/**
	 * @return 位置改变返回true
	 */
	public static boolean updatePosition(int currentPos) {
		if (position != currentPos) {
			position = currentPos;
			return true;
		}
		return false;
	}
	
	/**
	 * Styles 3, 1 and 4 take a 16:9 height from the short screen side minus two switch_height
	 * margins. Other styles use the full short side. For example, a short side of 1080 gives
	 * 1080/16*9 = 603, with integer division. The result is cached after the first nonzero value.
	 * A zero result falls back to banner_height and is not cached, so it is recomputed on the next
	 * call.
	 */
	public static int getVideoHeight(MarketBaseActivity activity, BannerVideoInfo videoInfo) {
		if (videoInfo.getStyle() == 3 || videoInfo.getStyle() == 1 || videoInfo.getStyle() == 4) {
			if (bannerHeightWithMargin == 0) {
				bannerHeightWithMargin = ((AppSessionState.getInstance().screenShortSide - activity.getThemeDimenPixelSize(R.dimen.switch_height) * 2)
						/ 16) * 9;
				if (bannerHeightWithMargin == 0)
					return activity.getThemeDimenPixelSize(R.dimen.banner_height);
			}
			return bannerHeightWithMargin;
			
		} else {
			if (bannerHeight == 0) {
				bannerHeight = (AppSessionState.getInstance().screenShortSide / 16) * 9;
				if (bannerHeight == 0)
					return activity.getThemeDimenPixelSize(R.dimen.banner_height);
			}
			return bannerHeight;
		}
	}
	
	public static void recordAutoPlay(BannerVideoHolder holder) {
		Logger.e("------recordAutoPlay-------" + autoPlayIds);
		if (autoPlayIds == null) {
			autoPlayIds = new ArrayList<String>(4);
		}
		String videoId = holder.getData3().getVideoId();
		if (!autoPlayIds.contains(videoId)) {
			autoPlayIds.add(videoId);
		}
		Logger.e("------recordAutoPlay-------" + autoPlayIds);
	}
	
	private static boolean containsAutoPlay(BannerVideoHolder holder) {
		Logger.e("------containsAutoPlayList-------" + autoPlayIds);
		return autoPlayIds != null && autoPlayIds.size() > 0 ? autoPlayIds.contains(holder.getData3().getVideoId()) : false;
	}
	
	public static void removeAutoPlay(BannerVideoInfo videoInfo) {
		Logger.e("------removeAutoPlayList-------" + autoPlayIds);
		if (autoPlayIds != null && autoPlayIds.size() > 0) {
			Logger.e("------removeAutoPlayList-------" + videoInfo.getTitle5() + "---" + videoInfo.getVideoId());
			autoPlayIds.remove(videoInfo.getVideoId());
			Logger.e("------removeAutoPlayList-------" + autoPlayIds);
		}
	}
	
	public static void resetAutoPlay() {
		clearAutoPlayList(null);
	}
	
	/**
	 * Empties the id list, then re-adds the id of the current playing holder if it matches
	 * videoInfo, or if its view is still shown. This stops that video from being auto-started
	 * again. If the list was never created, a playing holder makes the add fail on null.
	 */
	public static void clearAutoPlayList(BannerVideoInfo videoInfo) {
		Logger.e("------clearAutoPlayList-------" + autoPlayIds);
		if (autoPlayIds != null)
			autoPlayIds.clear();
		if (videoInfo != null && playingHolder != null && videoInfo.getVideoId().equals(((BannerVideoInfo) playingHolder.getData3()).getVideoId()))
			autoPlayIds.add(videoInfo.getVideoId());
		else if (playingHolder != null && !autoPlayIds.contains(((BannerVideoInfo) playingHolder.getData3()).getVideoId())) {
			if (playingHolder.getRootView().isShown()) {
				autoPlayIds.add(((BannerVideoInfo) playingHolder.getData3()).getVideoId());
			}
		}
	}
	
	/**
	 * Replaces the playing holder when the video id or the holder instance differs. The previous
	 * player is stopped only when it is a different player object, so a player shared between two
	 * holders keeps running.
	 */
	public static void addPlayingHolder(BannerVideoHolder holder) {
		Logger.e("--addPlayingHolder- title--" + holder.getData3().getTitle5() + "---" + playingHolder);
		if (playingHolder == null) {
			playingHolder = holder;
			Logger.e("--addPlayingHolder---done " + holder.getData3().getTitle5());
		} else if (!holder.getData3().getVideoId().equals(playingHolder.getData3().getVideoId()) || holder != playingHolder) {
			Logger.e("--addPlayingHolder---done " + holder.getData3().getTitle5() + "---" + playingHolder.getData3().getTitle5());
			BannerVideoHolder lastHolder = playingHolder;
			playingHolder = holder;
			if (holder.getVideoPlayer() != lastHolder.getVideoPlayer()) {
				lastHolder.stopPlayer();
			}
		}
	}
	
	public static void pausePlayingHolder() {
		if (playingHolder != null) {
			playingHolder.stopPlayer();
		}
	}
	
	/**
	 * @param holder
	 *            若传入非null并且playingHolder不等则不清除
	 */
	public static void releasePlayingHolder(BannerVideoHolder holder) {
		if (playingHolder != null && (holder == null || playingHolder.getData3().getVideoId().equals(holder.getData3().getVideoId()))) {
			if (playingHolder.getVideoPlayer() != null) {
				playingHolder.stopPlayer();
			}
			playingHolder = null;
		}
	}
	
	/**
	 * 判断当前holder与playingHolder是否相等
	 */
	public static boolean isPlayingHolder(BannerVideoHolder holder) {
		return playingHolder != null && playingHolder.getData3().getVideoId().equals(holder.getData3().getVideoId());
	}
	
	public static boolean isAutoPlayType(int type) {
		return 1 == type;
	}
	
	/**
	 * Returns without scheduling when the same non-null controller is passed again. A null
	 * controller always schedules and plays the given holder alone. Any earlier pending run is
	 * cancelled first, so only the latest request fires after 2500 ms.
	 */
	public static void delayAutoPlay(
			final MarketBaseActivity activity, final BannerVideoHolder holder, final ListItemController listController) {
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
				if (playingHolder == null || !playingHolder.getRootView().isShown()) {
					if (listController == null) {
						List<PageRootView> itemCards = new ArrayList<PageRootView>(1);
						itemCards.add(holder);
						autoPlayVideo(activity, itemCards, listController);
					} else if (listController != null && !listController.clearDownloadProgress()) {
						autoPlayVideo(activity, listController.refreshState(), listController);
					}
				}
			}
		};
		activity.postDelayed2(pendingRunnable, 2500);
	}
	
	/**
	 * Among holders that are shown and not yet auto-played, picks the one with the lowest
	 * position. It starts only when no playing holder is visible. An off-screen playing holder is
	 * dropped from the id list and stopped before the new one starts at 0.
	 */
	public static void autoPlayVideo(MarketBaseActivity activity, List<PageRootView> itemCards, ListItemController listController) {
		if (autoPlayBusy.get()) {
			autoPlayBusy.set(false);
			if (canAutoPlay(activity)
					&& (playingHolder == null || !playingHolder.getRootView().isShown())) {
				BannerVideoHolder toplayholder = null;
				for (int i = 0; i < itemCards.size(); i++) {
					PageRootView item = itemCards.get(i);
					// Screenshot cards may wrap a video holder. The wrapped holder is unwrapped so
					// it can be considered too.
					if (item instanceof AppScreenshotCard) {
						AppScreenshotCard card = (AppScreenshotCard) item;
						if (card.initState() != null) {
							item = card.initState();
						}
					}
					if (item instanceof BannerVideoHolder) {
						BannerVideoHolder holder = (BannerVideoHolder) item;
						Logger.e("autoPlayVideo--- holder.getRootView().isShown() " + holder.getRootView().isShown() + ", autoPlayHolder "
								+ (playingHolder == null || !playingHolder.getData3().getVideoId().equals(holder.getData3().getVideoId())) + ", holder name " + holder.getData3().getTitle5() + ", id "
								+ holder.getData3().getVideoId() + ", autoplayholder shown " + (playingHolder == null ? "null" : playingHolder.getRootView().isShown()));
						if (holder.getRootView().isShown()) {
							if (!containsAutoPlay(holder) && (playingHolder == null || (!playingHolder.getRootView().isShown() && holder != playingHolder && holder.getVideoPlayer() != playingHolder.getVideoPlayer()) || !playingHolder.getData3().getVideoId().equals(holder.getData3().getVideoId()))) {
								Logger.e("autoPlayVideo ---toplayholder---" + holder.getData3().getTitle5() + "---" + holder.getPosition());
								if (toplayholder == null || toplayholder.getPosition() > holder.getPosition()) {
									toplayholder = holder;
								}
							}
						}
					}
				}
				if (toplayholder != null && (listController == null || !listController.clearDownloadProgress())) {
					if (playingHolder != null && !playingHolder.getRootView().isShown()) {
						removeAutoPlay(playingHolder.getData3());
						playingHolder.stopPlayer();
					}
					toplayholder.startPlayer(0);
				}
			}
			autoPlayBusy.set(true);
		}
	}
	
	/**
	 * Direction 0 is treated as the scroll-stopped case. Each call cancels the previous pending
	 * run, so auto play fires only 1000 ms after the last stop.
	 */
	public static void scheduleAutoPlay(final MarketBaseActivity activity, final ListItemController listController, int direction) {
		if (direction == 0) {
			if (pendingRunnable != null) {
				activity.getHandler().removeCallbacks(pendingRunnable);
			}
			pendingRunnable = new Runnable() {
				
				@Override
				public void run() {
					if (!listController.clearDownloadProgress() && !activity.isMaskVisible()) {
						autoPlayVideo(activity, listController.refreshState(), listController);
					}
				}
			};
			activity.postDelayed2(pendingRunnable, 1000L);
		}
	}
	
	public static void stopPlayingHolder() {
		if (playingHolder != null) {
			playingHolder.pausePlayer();
		}
	}
	
	/**
	 * When the image load finishes, the post runs once. A reused item only has its reused flag
	 * reset. Otherwise its player is stopped and detached, its id is forgotten and it stops being
	 * the playing holder.
	 */
	public static void postImageLoad(MarketBaseActivity activity, final ListItemController listController, PageRootView item) {
		if (listController.clearDownloadProgress() && activity.getMaskLayout().getVisibility() == View.GONE && item instanceof BannerVideoHolder) {
			final BannerVideoHolder holder = (BannerVideoHolder) item;
			final BannerVideoInfo data = holder.getData3();
			if (data == null) {
				return;
			}
			activity.post2(new Runnable() {
				
				@Override
				public void run() {
					Logger.e("cancelLoadImage in post data.getPlayer() " + data.getPlayer());
					if (data.isReused()) {
						data.setReused(false);
					} else {
						holder.stopPlayer();
						holder.setVideoPlayer((ImageTask) null);
						AutoPlayManager.removeAutoPlay(data);
						AutoPlayManager.releasePlayingHolder(holder);
					}
				}
			});
		}
	}
}
