/*
 * Coordinates video playback in banner and list items through static state shared by every caller:
 * one current playing holder, a list of video ids already auto-played, and one pending delayed
 * auto-play task. Adapter setup and scroll-idle events post a delayed task on the activity. That
 * task calls the list-scanning autoPlayVideo, which picks the visible, not-yet-auto-played video
 * holder with the lowest position and starts it. addPlayingHolder and removePlayHolder swap or
 * clear the current holder, destroying the player of the one being dropped unless the new holder
 * shares it.
 */
package com.priravan.market.control;

import android.view.View;
import android.widget.AbsListView.OnScrollListener;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BannerVideoPlayHolder;
import com.priravan.market.ui.holder.SearchThumbnailsHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频播放管理器，管理视频播放的一些设置和业务逻辑等
 */
public class VideoControlManager {

    /**
     * Reentry gate for the list-scanning autoPlayVideo: it is false while a scan runs and true
     * again afterwards, so a call that arrives during a scan returns without doing anything.
     */
    private static AtomicBoolean mAutoPlay = new AtomicBoolean(true);
    /**
     * The pending delayed auto-play task; both places that schedule one remove the previous task
     * from the activity's default handler before posting the new one.
     */
    private static Runnable autoPlayVideoTask;
    /**
     * The holder treated as currently playing; most checks compare it with other holders by data
     * id rather than by identity.
     */
    private static BannerVideoPlayHolder mPlayingHolder;

    /**
     * Ids of videos already auto-played, so the same video is not auto-started twice; created
     * lazily with capacity 4, and adds skip ids already present.
     */
    private static ArrayList<String> mAutoPlayList;


    public static final int LABEL_VISIBLE = 0x00000000;
    public static final int LABEL_GONE = 0x00000001;

    public static final int STYLE_FULL_SCREEN = 0x01;
    public static final int STYLE_APP_DETAILS = 0x02;
    public static final int STYLE_SINGLE_BANNER = 0x03;
    public static final int STYLE_LIST_APP_VIDEO_UNDER = 0x04;


    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0x01;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0x02;

    /**
     * Cached 16:9 height for the banner-like styles; 0 means not yet computed.
     */
    private static int mBannerVideoHeigth;

    /**
     * Cached 16:9 height for every other style, computed from the full screen width with no
     * padding.
     */
    private static int mDetailVideoHeigth;

    public static ImageListAdapter mTempAdapter = null;//记录上一次的adapter，来判断是否连续

    public static int mLastPosition = -1;

    /**
     * Returns true and stores pos only when it differs from the stored one, so repeated calls with
     * the same position are true only once; the initial -1 makes any first real position count as
     * new.
     */
    public static boolean isNewPosition(int pos) {
        if (mLastPosition != pos) {
            mLastPosition = pos;
            return true;
        }
        return false;
    }

    public static boolean isCanPlay(MarketBaseActivity mActivity) {
        // Flag 1 allows auto-play on any network, and flag 2 allows it only on Wi-Fi; any other
        // value disables it.
        if (SettingsManager.getInstance(mActivity).getVideoAutoPlayFlag() == 1
                || (SettingsManager.getInstance(mActivity).getVideoAutoPlayFlag() == 2
                && Connectivity.getInstance(mActivity).isWifiConnected())) {
            return true;
        }
        return false;
    }

    /**
     * 是否全屏播放
     *
     * @param screenOrientation
     * @return
     */
    public static boolean isFullPlay(int screenOrientation) {
        return SCREEN_ORIENTATION_LANDSCAPE == screenOrientation;
    }

    /**
     * 获取视频高度
     *
     * @param mActivity
     * @param data
     * @return
     */
    public static int getVideoHeight(MarketBaseActivity mActivity, BannerVideoInfo data) {
        if ((data.getStyle() == VideoControlManager.STYLE_SINGLE_BANNER)
                || (data.getStyle() == VideoControlManager.STYLE_FULL_SCREEN)
                || data.getStyle() == VideoControlManager.STYLE_LIST_APP_VIDEO_UNDER) {
            // The computed height is cached on first use. A result of 0 or less, such as when the
            // screen width is not yet known, is not cached, and the theme dimension is returned
            // instead, so a later call tries again.
            if (mBannerVideoHeigth == 0) {
                GlobalData.getInstance();
                // Integer division happens before the multiply: a 1080 width with 30 padding gives
                // (1080 - 60) / 16 * 9 = 63 * 9 = 567.
                mBannerVideoHeigth = (GlobalData.screenWidth
                        - mActivity
                        .getThemeDimensionPixel(R.dimen.list_icon_padding_left)
                        * 2) / 16 * 9;
                if (mBannerVideoHeigth <= 0) {
                    mBannerVideoHeigth = 0;
                    return mActivity
                            .getThemeDimensionPixel(R.dimen.video_banner_height);
                }
            }
            return mBannerVideoHeigth;
        } else {
            if (mDetailVideoHeigth == 0) {
                GlobalData.getInstance();
                // Example: a 1080 width gives 1080 / 16 * 9 = 67 * 9 = 603; a result of 0 is not
                // kept, and the theme dimension is returned instead.
                mDetailVideoHeigth = GlobalData.screenWidth / 16 * 9;
                if (mDetailVideoHeigth == 0) {
                    return mActivity
                            .getThemeDimensionPixel(R.dimen.video_banner_height);
                }
            }
            return mDetailVideoHeigth;
        }
    }

    /**
     * 记录已自动播放的视频，避免重复自动播放
     *
     * @param autoPlayHolder
     */
    public static void recordAutoPlay(BannerVideoPlayHolder autoPlayHolder) {
        LogUtils.e("------recordAutoPlay-------" + mAutoPlayList);
        if (mAutoPlayList == null) {
            mAutoPlayList = new ArrayList<String>(4);
        }
        // The id comes from the holder's data, and the contains check keeps the list free of
        // duplicates.
        String id = autoPlayHolder.getData().getId();
        if (!mAutoPlayList.contains(id)) {
            mAutoPlayList.add(id);
        }
        LogUtils.e("------recordAutoPlay-------" + mAutoPlayList);
    }

    /**
     * 已经自动播放过
     *
     * @param autoPlayHolder
     */
    private static boolean containsAutoPlayList(BannerVideoPlayHolder autoPlayHolder) {
        LogUtils.e("------containsAutoPlayList-------" + mAutoPlayList);
        // False when the list was never created or is empty, so such holders count as not yet
        // auto-played.
        return mAutoPlayList != null && mAutoPlayList.size() > 0 && mAutoPlayList.contains(autoPlayHolder.getData().getId());
    }

    /**
     * 移除播放列表
     *
     * @param data
     */
    public static void removeAutoPlayList(BannerVideoInfo data) {
        LogUtils.e("------removeAutoPlayList-------" + mAutoPlayList);
        if (mAutoPlayList != null && mAutoPlayList.size() > 0) {
            LogUtils.e("------removeAutoPlayList-------" + data.getmTitle() + "---" + data.getId());
            // Removes the first entry equal to the id; if the id is absent, the list is left as it
            // is.
            mAutoPlayList.remove(data.getId());
            LogUtils.e("------removeAutoPlayList-------" + mAutoPlayList);
        }
    }

    /**
     * 清除自动播放记录
     */
    public static void clearAutoPlayList() {
        // A null argument skips the id match and goes straight to the visible-holder check below.
        clearAutoPlayList(null);
    }


    /**
     * Empties the auto-play record but keeps the current video marked so it is not auto-started
     * again. If data matches the playing holder, only that id is kept. Otherwise the playing
     * holder's id is re-added, but only while its view is shown.
     */
    public static void clearAutoPlayList(BannerVideoInfo data) {
        LogUtils.e("------clearAutoPlayList-------" + mAutoPlayList);
        if (mAutoPlayList != null) {
            mAutoPlayList.clear();
        } else {
            mAutoPlayList = new ArrayList<String>(4);
        }
        if (data != null) {
            if (mPlayingHolder != null && data.getId().equals(mPlayingHolder.getData().getId())) {
                mAutoPlayList.add(data.getId());
                return;
            }
        }

        if (mPlayingHolder != null
                && !mAutoPlayList.contains(mPlayingHolder.getData().getId())
                && mPlayingHolder.getRootView().isShown()) {
            mAutoPlayList.add(mPlayingHolder.getData().getId());
        }

    }


    /**
     * 添加正在播放的holder
     *
     * @param holder
     */
    public static void addPlayingHolder(BannerVideoPlayHolder holder) {
        LogUtils.e("--addPlayingHolder- title--" + holder.getData().getmTitle() + "---" + mPlayingHolder);
        if (mPlayingHolder == null) {
            mPlayingHolder = holder;
            LogUtils.e("--addPlayingHolder---done " + holder.getData().getmTitle());
        } else {
            // Replacement happens when the id differs or the holder object differs. The old
            // holder's player is destroyed only when the new holder uses a different player, so a
            // player shared between holders survives. Passing the same holder again does nothing.
            if (!holder.getData().getId().equals(mPlayingHolder.getData().getId()) || holder != mPlayingHolder) {
                LogUtils.e("--addPlayingHolder---done " + holder.getData().getmTitle() + "---" + mPlayingHolder.getData().getmTitle());
                BannerVideoPlayHolder mTempHolder = mPlayingHolder;
                mPlayingHolder = holder;
                if (holder.getVideoPlayer() != mTempHolder.getVideoPlayer()) {
                    mTempHolder.destoryPlayer();
                }
            }
        }
    }


    /**
     * 正在播放的holder是否可见
     */
    public static boolean isPlayingShown() {
        return mPlayingHolder != null && mPlayingHolder.getRootView().isShown();
    }

    /**
     * 销毁正在播放的holder
     */
    public static void destroyPlayHolder() {
        // Destroys the player but keeps the reference, unlike removePlayHolder, which also clears
        // it.
        if (mPlayingHolder != null) {
            mPlayingHolder.destoryPlayer();
        }
    }


    /**
     * 移除播放holder
     */
    public static void removePlayHolder(BannerVideoPlayHolder holder) {
        if (mPlayingHolder != null) {
            // A null holder clears the playing holder unconditionally; otherwise the holders are
            // matched by data id, not identity.
            if (holder == null || mPlayingHolder.getData().getId().equals(holder.getData().getId())) {
                if (mPlayingHolder.getVideoPlayer() != null) {
                    mPlayingHolder.destoryPlayer();
                }
                mPlayingHolder = null;
            }
        }
    }

    public static boolean containsPlayHolder(BannerVideoPlayHolder holder) {
        return mPlayingHolder != null && mPlayingHolder.getData().getId().equals(holder.getData().getId());
    }


    /**
     * 预加载自动播放
     *
     * @param holder
     */
    public static void autoPlayVideo(final MarketBaseActivity mActivity, final BannerVideoPlayHolder holder, final ImageListAdapter adapter) {
        // The same non-null adapter as last time schedules nothing, so each adapter triggers this
        // delayed auto-play once. A null adapter always schedules.
        if (adapter != null && mTempAdapter != null && mTempAdapter == adapter) {
            return;
        }
        mTempAdapter = adapter;
        if (autoPlayVideoTask != null) {
            mActivity.getDefaultHandler().removeCallbacks(autoPlayVideoTask);
        }
        autoPlayVideoTask = new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is posted: a visible playing video
                // blocks auto-play.
                if (mPlayingHolder != null && mPlayingHolder.getRootView().isShown()) {
                    return;
                }
                if (adapter == null) {
                    // Without an adapter, the single holder is wrapped in a one-item list so the
                    // list scan can handle it.
                    List<ImageItem> mItem = new ArrayList<ImageItem>(1);
                    mItem.add(holder);
                    VideoControlManager.autoPlayVideo(mActivity, mItem, adapter);
                } else {
                    // Skipped while the adapter's gif state is true.
                    if (adapter != null && !adapter.getGifState()) {
                        VideoControlManager.autoPlayVideo(mActivity, adapter.getDisplayedItems(), adapter);
                    }
                }

            }
        };
        // The scan starts 2500 ms later and is cancelled if another task replaces this one first.
        mActivity.postDelayed(autoPlayVideoTask, 2500);
    }

    /**
     * 从列表中查找可见且未自动播放过的视频并自动播放
     *
     * @param mActivity
     * @param list
     * @param adapter
     */
    public static void autoPlayVideo(MarketBaseActivity mActivity, List<ImageItem> list, ImageListAdapter adapter) {
        // If a scan is already running, this call is dropped rather than queued.
        if (mAutoPlay.get()) {
            mAutoPlay.set(false);
            if (VideoControlManager.isCanPlay(mActivity)) {//满足自动播放条件
                if (mPlayingHolder != null && mPlayingHolder.getRootView().isShown()) {//正在播放的视频可见
                    // The gate is reopened before this early return, or auto-play would stay
                    // blocked.
                    mAutoPlay.set(true);
                    return;
                }
                BannerVideoPlayHolder autoPlayHolder = null;
                //查找屏幕中要自动播放的视频，过滤已经自动播放的
                for (int i = 0; i < list.size(); i++) {
                    ImageItem item = list.get(i);
                    // A search-result thumbnail takes part through its embedded video holder when
                    // it has one.
                    if (item instanceof SearchThumbnailsHolder) {
                        SearchThumbnailsHolder holder = (SearchThumbnailsHolder) item;
                        if (holder.getVideoHolder() != null) {
                            item = holder.getVideoHolder();
                        }
                    }

                    if (item instanceof BannerVideoPlayHolder) {
                        BannerVideoPlayHolder holder = (BannerVideoPlayHolder) item;
                        LogUtils.e("autoPlayVideo--- holder.getRootView().isShown() " + holder.getRootView().isShown() +
                                ", autoPlayHolder " + ((mPlayingHolder == null)
                                || !mPlayingHolder.getData().getId().equals(holder.getData().getId())) +
                                ", holder name " + holder.getData().getmTitle() +
                                ", id " + holder.getData().getId() +
                                ", autoplayholder shown " + (mPlayingHolder == null ? "null" : mPlayingHolder.getRootView().isShown()));
                        // A candidate must be shown and not yet auto-played. It also needs one of
                        // three cases: no playing holder; a playing holder with a different id; or
                        // a hidden playing holder that is a different object with a different
                        // player.
                        if (holder.getRootView().isShown() && !containsAutoPlayList(holder)
                                && (mPlayingHolder == null || (!mPlayingHolder.getRootView().isShown() && holder != mPlayingHolder
                                && holder.getVideoPlayer() != mPlayingHolder.getVideoPlayer()) || !mPlayingHolder.getData().getId().equals(holder.getData().getId()))) {
                            LogUtils.e("autoPlayVideo ---toplayholder---" + holder.getData().getmTitle() + "---" + holder.getPosition());
                            if (autoPlayHolder == null) {
                                autoPlayHolder = holder;
                            } else {
                                // The lowest position wins: visible candidates at positions 5 and
                                // 2 lead to the one at 2.
                                if (autoPlayHolder.getPosition() > holder.getPosition()) {
                                    autoPlayHolder = holder;
                                }
                            }
                        }
                    }
                }
                if (autoPlayHolder != null) {
                    if (adapter == null || !adapter.getGifState()) {
                        // A hidden playing holder is dropped from the auto-play list and destroyed
                        // first, so it can be auto-played again when it comes back into view.
                        if (mPlayingHolder != null
                                && !mPlayingHolder.getRootView().isShown()) {
                            VideoControlManager.removeAutoPlayList(mPlayingHolder.getData());
                            mPlayingHolder.destoryPlayer();
                        }
                        autoPlayHolder.startPlayer(0);
                    }
                }
            }
            mAutoPlay.set(true);
        }
    }

    public static void onScrollStateChanged(final MarketBaseActivity mActivity, final ImageListAdapter mAdapter, int scrollState) {
        // Only the idle state schedules a scan, so scrolling itself never starts a video.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (autoPlayVideoTask != null) {
                mActivity.getDefaultHandler().removeCallbacks(autoPlayVideoTask);
            }

            autoPlayVideoTask = new Runnable() {
                @Override
                public void run() {
                    if (!mAdapter.getGifState()) {
                        // Auto-play is skipped while the activity is in full-screen video mode.
                        if (mActivity.isInFullVideoMode()) {
                            return;
                        }
                        VideoControlManager.autoPlayVideo(mActivity, mAdapter.getDisplayedItems(), mAdapter);
                    }
                }
            };
            // This shorter 1000 ms delay replaces any pending task, including one from the
            // adapter-based autoPlayVideo.
            mActivity.postDelayed(autoPlayVideoTask, 1000);
        }
    }


    /**
     * 取消加载时销毁该视频的播放器，复用中的除外
     *
     * @param mActivity
     * @param mAdapter
     * @param item
     */
    public static void cancelLoadImage(MarketBaseActivity mActivity, final ImageListAdapter mAdapter, ImageItem item) {
        // Acts only when the adapter's gif state is true and the full-screen layout is GONE.
        if (mAdapter.getGifState() && mActivity.getFullLayout().getVisibility() == View.GONE) {
            if (!(item instanceof BannerVideoPlayHolder)) {
                return;
            }
            final BannerVideoPlayHolder holder = (BannerVideoPlayHolder) item;
            final BannerVideoInfo data = holder.getData();
            if (data == null) {
                return;
            }
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("cancelLoadImage in post data.getPlayer() " + data.getPlayer());
                    // The reused flag spares the player once: the first cancel only clears the
                    // flag, and the next cancel destroys the player.
                    if (data.isReused()) {
                        data.setReused(false);
                    } else {
                        holder.destoryPlayer();
                        holder.setPlayer(null);
                        // Dropping the id lets this video auto-play again later, and the holder is
                        // cleared as the playing one if its id matches.
                        VideoControlManager.removeAutoPlayList(data);
                        VideoControlManager.removePlayHolder(holder);
                    }
                }
            });
        }
    }

    /**
     * 重设音量属性
     */
    public static void reInitPlayerVolume() {
        // Only the current playing holder gets its volume re-initialised.
        if (mPlayingHolder != null) {
            mPlayingHolder.reInitVolume();
        }
    }


    public static AtomicBoolean ALLOW_MONET_PLAY = new AtomicBoolean(false);


}
