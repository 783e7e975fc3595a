/*
 * Drives one video view, shown inline in a page or in the activity's full-screen layout. It builds
 * the control overlay, picks a player implementation and keeps the overlay in step with it, using
 * the progress messages handed to onHandleMessage: these move the seek bar and time text, pause or
 * resume with view visibility, detect the end of the video and time the download guide. The
 * controls, loading view and network-error view depend on each other: a visible error view forces
 * the controls hidden, a visible loading or error view hides the centre play button, and shown
 * controls hide themselves after a delayed handler message. Construction registers network,
 * market-handler, settings and phone-call observers, which only destroyPlayer removes. Switching
 * full screen moves the video layout and cover view between their page parent and the full-screen
 * layout, with canFullChange blocking re-entry.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.ConfigManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.OnlineAnalysisManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.VideoControlManager;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.LagreVideoGuideDownloadInfo;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.DowlonadVideoGuideHolder;
import com.priravan.market.util.SystemStatusBar;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own touch, click, seek-bar, network-change and handler observer, so a single
 * instance gets every event that affects playback and the overlay.
 */
public class MarketVideoPlayer implements View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        ConfigManager.NetChangedObserver, AppManager.MarketHanlderObserver {

    public final static String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";

    /**
     * 控制条自动隐藏的时间
     */
    public static final int TIME_CONTROL_VIEW_HIDE = 3000;
    public static final int BUFFER_SAME_COUNT = 20;
    public static final int BUFFER_SAME_TOAST = 5;

    /**
     * What codes for messages on the activity's default handler: onHandleMessage reacts to the
     * buffering-update code and the control-bar code, and changeControlViewVisibility posts the
     * control-bar code to hide the bar later.
     */
    public static final int MEDIA_PLAYER_BUFFERING_UPDATE = 0x00010001;
    public static final int MEDIA_PLAYER_CONTROLBAR_STATE = 0x00010002;
    public static final int MEDIA_PLAYER_GUIDE_STATE = 0x00010003;

    /**
     * Safety margin in milliseconds that checkNetChanged adds to the playback position before
     * comparing it with the buffered end. It is static, so when initPlayer picks AnzhiPlayer and
     * raises it to 5000, every instance created later in the same process uses 5000; no code in
     * this class sets it back to 500.
     */
    public static int BUFFER_PROGRESS_REMAIN = 500;

    public RelativeLayout surfaceLayout;
    public View loadingLayout;
    public SeekBar seekBarVideo;

    public RelativeLayout mRootView;//非全屏时layout根布局
    public View videoLayout;//视频layout
    public View topLayout;//视频顶部layout

    public View playLayout;

    public View netErrorLayout;//网络异常view
    public MarketShownLayout mTopRoot;
    public View bottomLayout;
    public TextView txtCurTime;
    public TextView txtTotTime;
    public View mTopImageView;
    /**
     * While true the player volume is held at 0, and the settings observer skips reapplying the
     * system volume.
     */
    public AtomicBoolean isSilence = new AtomicBoolean(false);//是否静音
    /**
     * Re-entry guard for changeFullScreen. It is cleared while a switch runs and set again at the
     * end, or on the early return when the video layout has no parent.
     */
    public AtomicBoolean canFullChange = new AtomicBoolean(true);
    /**
     * True while the user drags the seek bar, so progress updates do not pull the thumb away from
     * the finger.
     */
    public boolean mTrackingTouch = false;
    public ImageView imVolume;
    protected MarketBaseActivity mActivity;
    public SettingsContentObserver mSettingsContentObserver;
    public OnVideoListener onVideoListener;

    /**
     * 播放按钮
     */
    public ImageView imgPlay;
    /**
     * 全屏按钮
     */
    public ImageView imgFull;
    /**
     * Why playback is paused. Auto is set when the view scrolls out of sight, and None when the
     * user resumes. Only User makes isUserPaused true, which blocks every automatic resume.
     */
    public EOptType mPauseOptType = EOptType.None;
    private AsyncImageLoader mLoader;
    public MarketDialog mConfirnDialog;
    private DowlonadVideoGuideHolder dowlonadVideoGuideHolder;
    public AudioManager audioManager;
    public Drawable mBackDrawable;
    /**
     * Set once in initView and never cleared in this class. While it is false the guide holder and
     * its container stay null, so guide calls are only made after checking it.
     */
    private AtomicBoolean isVideoGuide = new AtomicBoolean(false);//是否显示下载引导
    /**
     * Page parent of the cover view, used to put the cover back when leaving full screen. It is
     * only recorded when the cover view passed in is itself a ViewGroup.
     */
    private ViewGroup mHolderLayout = null;
    public BannerVideoInfo mVideoInfo;
    public int autoplay;
    private RelativeLayout mRlGuildeVideoDownload;
    private AnzhiAbstractPlayer player;
    private MyPhoneListener mPhoneListener;
    /**
     * Makes sure the end-of-video finish is posted only once while the position stays in the last
     * second. It is reset as soon as more than a second remains again, for example after a seek
     * backwards.
     */
    private boolean mFinishPosted = false;

    /**
     * Builds the whole view tree, picks a player and registers all observers immediately, so every
     * instance needs a matching destroyPlayer call.
     */
    public MarketVideoPlayer(MarketBaseActivity context, BannerVideoInfo videoInfo, int autoplay) {
        this.mVideoInfo = videoInfo;
        this.mActivity = context;
        this.autoplay = autoplay;
        initView();
    }

    /**
     * Inflates the overlay, wires the listeners and puts the video into mRootView. The order
     * matters: surfaceLayout and seekBarVideo must be looked up before initPlayer, because both
     * player implementations are constructed with them.
     */
    public void initView() {
        mRootView = new RelativeLayout(mActivity);
        videoLayout = LayoutInflater.from(mActivity).inflate(R.layout.video_main, null);
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mTopRoot = (MarketShownLayout) videoLayout.findViewById(R.id.layout_root);
        mTopRoot.setOnTouchListener(this);
        bottomLayout = mTopRoot.findViewById(R.id.layout_bottom);
        playLayout = mTopRoot.findViewById(R.id.layout_play);
        imgFull = (ImageView) bottomLayout.findViewById(R.id.btn_full_screen);
        topLayout = mTopRoot.findViewById(R.id.layout_top);
        topLayout.findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) topLayout.findViewById(R.id.txt_title)).setText(mVideoInfo.getmTitle());
        // Resets the shared video info's pause flag, so a pause left over from an earlier player
        // for the same info does not carry into this one.
        mVideoInfo.setPaused(false);
        registerObserver();

        // Videos in full-play style always show the top bar with the back button and never offer
        // the full-screen toggle.
        if (VideoControlManager.isFullPlay(mVideoInfo.getStyle())) {
            topLayout.setVisibility(View.VISIBLE);
            imgFull.setVisibility(View.GONE);//单独播放的视频不显示全屏图标
        }
        bottomLayout.findViewById(R.id.btn_full_screen).setOnClickListener(this);
        surfaceLayout = (RelativeLayout) mTopRoot.findViewById(R.id.surfaceView1);

        netErrorLayout = mTopRoot.findViewById(R.id.layout_no_net);
        netErrorLayout.setOnClickListener(this);
        netErrorLayout.setBackgroundColor(mActivity.getThemeColor(R.color.bg_banner_video_default));

        loadingLayout = mTopRoot.findViewById(R.id.layout_loading);
        loadingLayout.setBackgroundColor(mActivity.getThemeColor(R.color.bg_banner_video_default));

        imgPlay = (ImageView) playLayout.findViewById(R.id.btn_play);
        imgPlay.setOnClickListener(this);
        txtCurTime = (TextView) bottomLayout.findViewById(R.id.txt_currentTime);
        txtCurTime.setText(formateTime(0));
        seekBarVideo = (SeekBar) bottomLayout.findViewById(R.id.progs_video);
        seekBarVideo.setOnSeekBarChangeListener(this);
        txtTotTime = (TextView) bottomLayout.findViewById(R.id.txt_totalTime);
        txtTotTime.setText(formateTime(0));
        audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);//音量控制

        imVolume = (ImageView) bottomLayout.findViewById(R.id.btn_volume);
        imVolume.setOnClickListener(this);
        // The controls start hidden. Because the error view is not visible yet, this call also
        // queues nothing, since only showing the controls posts the auto-hide message.
        changeControlViewVisibility(View.GONE);//控制view默认隐藏

        initPlayer();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams
                .MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        mRootView.addView(mTopRoot, params);


        TelephonyManager telephony = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is registered on construction and removed in destroyPlayer.
        mPhoneListener = new MyPhoneListener();
        telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Style 2 offsets the shown-layout by the negative video height plus the tab bar height;
        // every other style uses minus half the video height.
        if(mVideoInfo.getStyle() == 2) {
            mTopRoot.setOffsetTop(- VideoControlManager.getVideoHeight(mActivity,mVideoInfo)
                    + mActivity.getDimensionPixel(R.dimen.tab_bar_height));
        }else {
            mTopRoot.setOffsetTop(- VideoControlManager.getVideoHeight(mActivity,mVideoInfo) / 2);
        }
        // The download guide is built only when the video has guide info, and either bit 2 of the
        // app flag is clear or the app is not installed at the given version code. Otherwise
        // isVideoGuide stays false and the holder is never created.
        if (null != mVideoInfo.getLagreVideoGuideDownloadInfo() &&
                ((mVideoInfo.getmAppInfo().getAppFlg() & 2) == 0 ||
                !(AppManager.getInstance(mActivity).isInstalled(mVideoInfo.getmAppInfo().getPackageName(), mVideoInfo.getmAppInfo().getAppVersionCode(), true)))) {
            isVideoGuide.set(true);
            mRlGuildeVideoDownload = (RelativeLayout) mTopRoot.findViewById(R.id.rl_video_downlaod);
            dowlonadVideoGuideHolder = new DowlonadVideoGuideHolder(mActivity,mVideoInfo);
            mRlGuildeVideoDownload.addView(dowlonadVideoGuideHolder.getlayout(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            dowlonadVideoGuideHolder.setData(mVideoInfo);
        }
    }

    /**
     * Chooses the decoder. AnzhiPlayer is used when any of four bits returned by
     * SystemUtils.getABI is set, or when the stored preference turns the IjkPlayer off; otherwise
     * IjkPlayer is used. Only the AnzhiPlayer path raises the buffer margin to 5000 ms.
     */
    private void initPlayer() {
        boolean useIjkPlayer = DataPrefBranch.getInstance(mActivity).useIjkPlayer();
        LogUtils.v("useIjkPlayer:" + useIjkPlayer);
        int abiCpuArch = SystemUtils.getABI();
        if ((abiCpuArch & 0x00040) > 0 || (abiCpuArch & 0x00008) > 0 || (abiCpuArch & 0x00020) > 0 || (abiCpuArch & 0x00004) > 0 ||
                !useIjkPlayer) {
            player = new AnzhiPlayer(this, surfaceLayout, seekBarVideo);
            BUFFER_PROGRESS_REMAIN = 5000;
            LogUtils.v("player:AnzhiPlayer");
        } else {
            player = new IjkPlayer(this, surfaceLayout, seekBarVideo);
            LogUtils.v("player:IjkPlayer");
        }
    }

    /**
     * Runs once per progress message. When the root is hidden it pauses playback. When the root is
     * visible, paused automatically and auto-play is allowed, it resumes. In every other visible
     * case it updates the seek bar and time text, spots the last second and checks the buffer
     * against the network state. The guide window is rechecked on every tick where the duration is
     * known.
     */
    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MEDIA_PLAYER_CONTROLBAR_STATE:
                changeControlViewVisibility(View.GONE);
                break;
            case MEDIA_PLAYER_BUFFERING_UPDATE:

                // Ticks can arrive before the media is prepared or after it is released. Doing
                // nothing until the info reports it is loaded keeps the duration and position
                // reads from failing.
                if (player == null || player.getMediaPlayer() == null) {
                    break;
                }
                if (!mVideoInfo.ismMediaPlayerLoaded()) {
                    break;
                }
                int pos = 0;
                // While paused, the remembered playPosition is used instead of the live position,
                // because a paused seek only updates playPosition (see onProgressChanged).
                if (player.isPausedInner()) {
                    pos = (int) player.playPosition;
                } else {
                    pos = player.getCurrentDurationInner();
                }

                int duration = player.getVideoDurationInner();
                LogUtils.w("Update Progress: pos=" + pos +
                        ", duration=" + duration + "---" + mTopRoot.isShown() + "--mPauseOptType-" + mPauseOptType + "---" + isPaused());

                // A zero or negative duration means the length is still unknown, so the tick is
                // skipped and later ticks try again.
                if (duration > 0) {
                    //设置拖动bar的进度和更新当前时间
                    if (!mTopRoot.isShown()) {
                        // Only a pause made while the video was playing is marked Auto. An
                        // existing User or None reason is kept when the player was already paused.
                        if (!isPaused()) {
                            mPauseOptType = EOptType.Auto;
                        }
                        pausePlayer(false);
                    } else if (mTopRoot.isShown() && isPaused() && !isUserPaused() && 2 != mVideoInfo.getStyle()
                            && View.GONE == netErrorLayout.getVisibility() && View.GONE == loadingLayout.getVisibility() && canAutoPlay()) {
                        if (loadingLayout.getVisibility() == View.VISIBLE) {
                            changeLoadingViewVisibility(View.GONE);
                        }
                        player.playInner();

                    } else if (mTopRoot.isShown()) {
                        if (seekBarVideo != null) {
                            // Maps the position onto the bar's range. With a maximum of 1000, a
                            // duration of 200000 ms and a position of 50000 ms the result is 250,
                            // and the bar is set to 251 unless the user is dragging.
                            float result = ((float) seekBarVideo.getMax()) / duration * pos;
                            //正在缓冲和暂停状态不显示loading
                            if ((result > seekBarVideo.getProgress() || player.isPausedInner()) && loadingLayout.isShown()) {
                                if ((Integer) loadingLayout.getTag() == 1) {
                                    changeLoadingViewVisibility(View.GONE);
                                }

                                // Honours a pause recorded on the shared info that the player has
                                // not applied yet.
                                if (mVideoInfo.isPaused() && !isPaused()) {
                                    player.pauseInner(false);
                                }
                            }
                            if (!mTrackingTouch)
                                seekBarVideo.setProgress((int) result + 1);
                            // With 1000 ms or less left, the bar is pinned to its maximum and a
                            // finish is posted one second later. The runnable checks isReleased
                            // first, so a player torn down in the meantime does not report or
                            // finish a second time.
                            if ((duration - pos) <= 1000) {//最后1s内视为播放结束
                                seekBarVideo.setProgress(seekBarVideo.getMax());
                                if (!mFinishPosted) {
                                    mFinishPosted = true;
                                    mActivity.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isReleased()) {
                                                OnlineAnalysisManager.reportVideo(mActivity, mVideoInfo, 1, autoplay);
                                                finishVideo(true, true);
                                            }
                                        }
                                    }, 1000);
                                }
                            } else {
                                // Not in the last second: the finish may be posted again next
                                // time. checkNetChanged shows the error view if the connection is
                                // gone and the buffered data is nearly used up.
                                mFinishPosted = false;
                                checkNetChanged();
                            }
                        }
                        if (txtCurTime != null) {
                            txtCurTime.setText(formateTime(pos));
                        }
                    }
                    // Passes position and duration in milliseconds; getBannerGuideIsShow turns
                    // them into whole seconds.
                    if (isVideoGuide.get()) {
                        setLagreVideoGuide(pos, duration);
                    }
                }
                break;
        }

    }

    /**
     * Called from initView. The settings observer is created once and reused, and it watches all
     * of Settings.System, descendants included.
     */
    public void registerObserver() {
        ConfigManager.getInstance(mActivity).registerNetChangedObserver(this);
        AppManager.getInstance(mActivity).registerMarketHandler(this);
        if (mSettingsContentObserver == null) {
            mSettingsContentObserver = new SettingsContentObserver(mActivity, new Handler());
        }
        mActivity.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                mSettingsContentObserver);

    }

    /**
     * Unregistering is posted to the activity, so it runs after the current callback rather than
     * inside it. The settings observer keeps its reference and can be registered again.
     */
    private void unregisterObserver() {
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                ConfigManager.getInstance(mActivity).unregisterNetChangedObserver(MarketVideoPlayer.this);
                AppManager.getInstance(mActivity).unRegisterMarketHandler(MarketVideoPlayer.this);
                if (mSettingsContentObserver != null) {
                    mActivity.getContentResolver().unregisterContentObserver(mSettingsContentObserver);
                }
            }
        });

    }

    public BannerVideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    /**
     * 控制按钮显示与隐藏的逻辑
     *
     * @param visible #View.VISIBLE或View.GONE
     */
    private void changeControlViewVisibility(int visible) {
        // A visible network-error view overrides any request to show the controls.
        if (View.VISIBLE == netErrorLayout.getVisibility()) {
            visible = View.GONE;
        }

        // Showing the controls cancels a pending auto-hide first; the step at the end then posts a
        // fresh one, so every show restarts the full 3000 ms.
        if (View.VISIBLE == visible) {
            mActivity.getDefaultHandler().removeMessages(MEDIA_PLAYER_CONTROLBAR_STATE);
        }

        // The top bar is only toggled in full-play style or while the activity is in full video
        // mode; inline banners keep it as set in layout.
        if (null != topLayout &&
                (VideoControlManager.isFullPlay(mVideoInfo.getStyle()) || mActivity.isInFullVideoMode())) {
            topLayout.setVisibility(visible);
        }

        if (null != bottomLayout) {
            bottomLayout.setVisibility(visible);
        }

        if (null != playLayout) {
            if (loadingLayout.getVisibility() == View.VISIBLE || netErrorLayout.getVisibility() == View.VISIBLE) {
                //显示loading，网络异常等状态，必定隐藏中间的播放按钮
                playLayout.setVisibility(View.GONE);
            } else {
                playLayout.setVisibility(visible);
            }
        }

        // Queues the control-bar message, which onHandleMessage turns into hiding the controls
        // after TIME_CONTROL_VIEW_HIDE.
        if (View.VISIBLE == visible) {
            mActivity.getDefaultHandler().sendEmptyMessageDelayed(MEDIA_PLAYER_CONTROLBAR_STATE, TIME_CONTROL_VIEW_HIDE);
        }
    }

    /**
     * The placeholder background is only swapped while there is no player or less than one second
     * has played, so a later call does not cover a video already in progress. A null drawable is
     * ignored.
     */
    public void setLoadingBackGround(Drawable drawable) {
        if (drawable != null) {
            if (player == null || player.getCurrentDurationInner() < 1000) {
                loadingLayout.setBackgroundDrawable(drawable);
                netErrorLayout.setBackgroundDrawable(drawable);
            }
        }
    }

    public void setTopImageView(View view) {
        // If the earlier cover view had been moved into the overlay for full screen, it is handed
        // back to its recorded page parent at video height before the new view replaces it.
        if (mTopImageView != null) {
            if (mTopImageView.getParent() == mTopRoot) {
                mTopRoot.removeView(mTopImageView);
                if (mHolderLayout != null) {
                    mHolderLayout.addView(mTopImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            VideoControlManager.getVideoHeight(mActivity,mVideoInfo)));
                }
            }
            LogUtils.e("player setTopImageView mTopRoot.removeView!");
            mTopImageView.setVisibility(View.VISIBLE);
        }
        mTopImageView = view;
        // The page parent is recorded only for a ViewGroup cover. Any other view leaves
        // mHolderLayout as it was.
        if (mTopImageView instanceof ViewGroup) {
            mHolderLayout = (ViewGroup) mTopImageView.getParent();
        }
    }

    public EOptType getOpType() {
        return mPauseOptType;
    }

    public void setOpType(EOptType type) {
        this.mPauseOptType = type;
    }

    public void changeLoadingViewVisibility(int visible) {
        LogUtils.e("changeLoadingViewVisibility" + loadingLayout + " --- visible :" + visible);
        // Does nothing until playback has moved past position 0, so the initial loading view stays
        // as laid out until the first frame position is reported.
        if (loadingLayout != null && player != null && player.getCurrentDurationInner() > 0) {
            loadingLayout.setVisibility(visible);
            // Showing loading hides the controls and drops their pending auto-hide, so they do not
            // flash back on while buffering.
            if (visible == View.VISIBLE) {
                changeControlViewVisibility(View.GONE);
                mActivity.getDefaultHandler().removeMessages(MEDIA_PLAYER_CONTROLBAR_STATE);
            } else if (netErrorLayout.getVisibility() == View.GONE) {//loadingview 透明背景
                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 改变网络异常界面的显示逻辑
     */
    private void changeNetViewVisibility(int visible) {
        if (null != netErrorLayout) {
            netErrorLayout.setVisibility(visible);
        }
        if (View.VISIBLE == visible) {
            changeControlViewVisibility(View.GONE);
        }
    }

    /**
     * 检查网络状态以及缓冲情况
     */
    public boolean checkNetChanged() {
        // Acts only when the network is off, the buffer is under 100 percent and the player is
        // playing. bufferPositionProg is treated as a percentage of the duration.
        if (MarketApplication.isNetworkDisabled() && player != null && player.bufferPositionProg != 100 && !isPaused()) {//当前视频缓冲进度
            // Worked case with a 60000 ms video buffered to 50 percent (30000 ms): at position
            // 26000 with the 5000 ms margin, 31000 is at least 30000, so the error view appears
            // and playback pauses. With the 500 ms margin, 26500 is below 30000 and playback goes
            // on.
            if (player.getCurrentDurationInner() + BUFFER_PROGRESS_REMAIN >= (int) (player.bufferPositionProg / 100.0f * player.getVideoDurationInner())) {//缓冲区用尽
                mActivity.getDefaultHandler().removeMessages(MEDIA_PLAYER_CONTROLBAR_STATE);
                changeNetViewVisibility(View.VISIBLE);
                changeLoadingViewVisibility(View.GONE);
                if (mTopImageView != null && mTopImageView.getVisibility() == View.VISIBLE) {
                    mTopImageView.setVisibility(View.GONE);
                }
                // Pauses only when actually playing past position 0; the method still returns
                // true, and startPlayer relies on that to skip starting.
                if (!isPaused() && player.getCurrentDurationInner() > 0) {
                    pausePlayer(false);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sizes the surface container to fit the video inside the available box. The locals are
     * swapped: screenHeight ends up as the layout width and screenWidth as the layout height, as
     * the assignments at the end show.
     */
    public void reInitSurfaceParams() {
        if (player != null && player.getMediaPlayer() != null) {
            int videoWidth = player.getVideoWidthInner();
            int videoHeight = player.getVideoHeightInner();
            int screenWidth = 0, screenHeight = 0;
            GlobalData.getInstance();
            // Inline players size to the screen in full video mode, oriented by the video's shape.
            // Embedded, the width is the screen width, less twice the list padding for styles 3
            // and 4, and the height comes from VideoControlManager.
            if (!VideoControlManager.isFullPlay(mVideoInfo.getStyle())) {//单独播放的视频一直是竖直方向，全屏
                if (mActivity.isInFullVideoMode()) {//全屏模式
                    if (videoWidth >= videoHeight) {
                        screenWidth = GlobalData.screenWidth;
                        screenHeight = GlobalData.screenHeight;
                    } else {
                        screenWidth = GlobalData.screenHeight;
                        screenHeight = GlobalData.screenWidth;
                    }
                } else {
                    if (mVideoInfo.getStyle() != 3 && mVideoInfo.getStyle() != 4) {
                        screenHeight = GlobalData.screenWidth;//视频宽度
                    } else {
                        screenHeight = GlobalData.screenWidth - mActivity.getThemeDimensionPixel(R.dimen.list_icon_padding_left) * 2;
                    }
                    screenWidth = VideoControlManager.getVideoHeight(mActivity,mVideoInfo);
                }
            } else {//全屏播放
                // Full-play videos pick the box from the orientation declared in the video info,
                // not from the decoded frame size.
                if (mVideoInfo.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    screenWidth = GlobalData.screenWidth;
                    screenHeight = GlobalData.screenHeight;
                } else {
                    screenWidth = GlobalData.screenHeight;
                    screenHeight = GlobalData.screenWidth;
                }
            }


            LogUtils.e("!! 1videoWidth " + videoWidth + ", videoHeight " + videoHeight + ", screenWidth " + screenHeight + ", screenHeight " +
                    screenWidth);

            //修复视频播放时的宽度和高度
            float displayAspectRatio = player.getDisplayAspectRatio();
            // When the stream's display aspect ratio disagrees with its pixel ratio, the box is
            // shrunk on one side to that aspect. A 1080x600 box (1.8) with an aspect of 1.7778
            // gives a width of 600 × 1.7778 = 1066 and keeps the height at 600.
            if (displayAspectRatio > 0 && (float) (videoWidth) / videoHeight != displayAspectRatio) {
                LogUtils.e("!! Wrong video width or height, use the displayAspectRatio! " + displayAspectRatio);
                if ((float) screenHeight / (float) screenWidth > displayAspectRatio) {
                    screenHeight = (int) (screenWidth * displayAspectRatio);
                } else {
                    screenWidth = (int) ((float) screenHeight / displayAspectRatio);
                }
            } else {
                //根据视频尺寸去计算->视频可变尺寸的比例
                float ratioWidth = videoWidth / (float) screenHeight;
                float ratioHeight = videoHeight / (float) screenWidth;
                float ratio = 1;
                float ratioMax = 1;
                // If the video is larger than the box on either side, both sides are scaled down
                // by the larger ratio. A 1920x1080 video in a 1080x600 box gives ratios 1.778 and
                // 1.8, so the size is ceil(1920/1.8)=1067 by ceil(1080/1.8)=600.
                if (ratioWidth > ratio || ratioHeight > ratio) {
                    ratioMax = Math.max(ratioWidth, ratioHeight);
                    screenHeight = (int) Math.ceil(videoWidth / ratioMax);
                    screenWidth = (int) Math.ceil(videoHeight / ratioMax);
                } else {
                    // A smaller video scales only the side that is not already at the limit. A
                    // 640x360 video in a 1080x600 box gives ratios 0.593 and 0.6; the height ratio
                    // wins, so the width becomes 640/0.6=1066 and the height stays 600.
                    ratioMax = Math.max(ratioWidth, ratioHeight);
                    if (ratioMax == ratioHeight) {
                        screenHeight = (int) (videoWidth / ratioMax);
                    } else {
                        screenWidth = (int) (videoHeight / ratioMax);
                    }
                }
            }
            LogUtils.e("!!2 videoWidth " + screenHeight + ", videoHeight " + screenWidth);
            // The cast assumes surfaceLayout sits inside a FrameLayout in the inflated layout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceLayout.getLayoutParams();
            layoutParams.height = screenWidth;
            layoutParams.width = screenHeight;
            surfaceLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 网络环境检测，有效，则直接播放
     */
    public void netErrorPlay() {
        // A fully buffered video plays on without the network, so no error is shown.
        if (player != null && player.getMediaPlayer() != null && player.getBufferPositionProgInner() == 100) {//缓冲满的直接播放不用提示err
            return;
        }
        if (MarketApplication.isNetworkDisabled()) {
            mActivity.getDefaultHandler().removeMessages(MEDIA_PLAYER_CONTROLBAR_STATE);
            changeNetViewVisibility(View.VISIBLE);
            changeLoadingViewVisibility(View.GONE);
            if (mTopImageView != null && mTopImageView.getVisibility() == View.VISIBLE) {
                mTopImageView.setVisibility(View.GONE);
            }
            mActivity.showToastSafe(R.string.net_error_toast, Toast.LENGTH_SHORT);
        } else {
            changeNetViewVisibility(View.GONE);
            ConnectivityManager conn = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (null != info && info.isAvailable()) {
                // Plays when the auto-play setting allows this network or the user has already
                // accepted mobile data, a flag kept in VideoControlManager and shared by all
                // players.
                if (canAutoPlay() || VideoControlManager.ALLOW_MONET_PLAY.get()) {
                    play();
                } else {
                    // With setting value 2 on a mobile connection, the cover is shown and the user
                    // is asked to confirm mobile data. Other combinations leave the player waiting
                    // silently.
                    if (SettingsManager.getInstance(mActivity).getVideoAutoPlayFlag() == 2
                            && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        mTopImageView.setVisibility(View.VISIBLE);
                        mActivity.showDialogSafe(getDialog());
                    }
                }
            }
        }
    }

    /**
     * Built once and cached. Cancel ends the video in style 1 or when nothing has played. Proceed
     * records mobile consent for every player and resumes a loaded, paused video.
     */
    private MarketDialog getDialog() {
        if (mConfirnDialog == null) {
            MarketDialog.Builder builder = new MarketDialog.Builder(mActivity);
            builder.setTitle(mActivity.getThemeString(R.string.dlg_title_common)).setButtonsVisible(true);
            builder.setTextContent(R.string.video_load_mobile);
            builder.setNegativeButtonText(R.string.cancel).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (1 == mVideoInfo.getStyle() || player == null || player.getCurrentDurationInner() == 0) {
                        finishVideo();
                    }
                }
            }).setPositiveButtonText(mActivity.getThemeString(R.string.dialog_proceed)).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    changeNetViewVisibility(View.GONE);
                    // Setting the shared flag also stops onNetChanged from pausing other players
                    // when a mobile connection is reported later.
                    VideoControlManager.ALLOW_MONET_PLAY.set(true);
                    if (player != null) {
                        if (mVideoInfo.ismMediaPlayerLoaded() && player.isPausedInner()) {
                            player.playInner();
                        }
                    } else {
                        if (1 == mVideoInfo.getStyle()) {
                            finishVideo();
                        }
                    }
                }
            });
            mConfirnDialog = builder.create();
            mConfirnDialog.setCanceledOnTouchOutside(false);
        }
        return mConfirnDialog;
    }

    /**
     * Posted to the activity thread. The first call prepares the media; later calls only resume.
     * If the buffer has run out while offline, checkNetChanged shows the error view and the start
     * is skipped.
     */
    public void startPlayer() {
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                if (checkNetChanged()) {
                    return;
                }
                if (player != null) {
                    if (player.getMediaPlayer() == null) {
                        try {
                            player.initMediaInner();
                        } catch (UnsatisfiedLinkError errror) {
                            if (DataPrefBranch.getInstance(mActivity).useIjkPlayer()) {
                                DataPrefBranch.getInstance(mActivity).setUseIjkplayer(false);
                                surfaceLayout.removeAllViews();
                                player = new AnzhiPlayer(MarketVideoPlayer.this, surfaceLayout, seekBarVideo);
                                LogUtils.e("load IjkPlayer failed!  switch to default player!");
                                player.initMediaInner();
                            }
                        }
                    } else {
                        player.playInner();
                    }
                }else {
                    initPlayer();
                }
            }
        });
    }

    public void play() {
        if (player != null) {
            player.playInner();
        }
    }

    /**
     * 播放器是否处于暂停过程中
     */
    public boolean isPaused() {
        if (player != null) {
            return player.isPausedInner();
        }
        return false;
    }

    /**
     * 是否为用户暂停
     */
    public boolean isUserPaused() {
        // Reads the live player state together with the recorded reason; a player resumed by other
        // code does not count as user-paused even if the type still says User.
        return player != null && player.isPausedInner() && mPauseOptType == EOptType.User;
    }

    public boolean isErrorState() {
        return netErrorLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * True whenever a player exists without a media player, which holds both before the first
     * prepare and after release.
     */
    public boolean isReleased() {
        return player != null && player.getMediaPlayer() == null;
    }

    /**
     * 播放器暂停动作
     */
    public void pausePlayer(boolean canBeAutoPlay) {
        // Pausing before the media has loaded ends the video through finishVideo instead of
        // pausing.
        LogUtils.e("pausePlayer ismMediaPlayerLoaded " + mVideoInfo.ismMediaPlayerLoaded() + "," + player + " mTopRoot.isShown() " + mTopRoot.isShown());
        if (mVideoInfo.ismMediaPlayerLoaded()) {
            changeControlViewVisibility(View.VISIBLE);
            if (player != null) {
                player.pauseInner(canBeAutoPlay);
            }
        } else {
            LogUtils.e("pausePlayer destroy------");
            finishVideo();
        }
    }

    /**
     * 播放器停止动作
     */
    public void stopPlayer() {
        LogUtils.e("player stop start！ " + this, new Exception());
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.stopInner();
                }
            }
        });
    }

    /**
     * Tears down the media, stops call-state listening and posts the observer unregistration. The
     * instance should not be reused afterwards.
     */
    public void destroyPlayer() {
        if (player != null) {
            player.destroyInner();
        }
        if (mPhoneListener != null) {
            TelephonyManager telephony = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            mPhoneListener = null;
        }
        unregisterObserver();
    }

    public void clickFullButton() {
        LogUtils.e("clickFullButton mVideoInfo.ismMediaPlayerLoaded() " + mVideoInfo.ismMediaPlayerLoaded() + ",player " + player);
        // Playback is paused before the layout moves; the earlier paused state is passed on, so
        // changeFullScreen resumes at the end only when the user had not paused.
        if (player != null && mVideoInfo.ismMediaPlayerLoaded()) {
            boolean paused = isPaused();
            if (!paused) {
                player.pauseInner(false);
            }
            changeFullScreen(paused, false);
        }

    }

    public void changeFullScreen(boolean isPaused, boolean destroy) {
        //针对旋转角度不同, 继续播放,暂停处理
        if (canFullChange.get()) {//重复点击,非线程安全,已加限制
            canFullChange.set(false);
            RelativeLayout fullScreenLayout = mActivity.getFullLayout();
            // The video layout must be attached somewhere to move it; with no parent the switch is
            // dropped and the guard released.
            ViewGroup viewGroup = (ViewGroup) videoLayout.getParent();
            if (viewGroup == null) {
                LogUtils.e("changeFullScreen viewGroup is null! " + isPaused + ", destroy " + destroy);
                canFullChange.set(true);
                return;
            }

            // On versions that VersionUtils.hasKitKat accepts, up to API 21, the status bar tint
            // is on when leaving full screen and off when entering.
            if (mActivity instanceof ActionBarActivity && VersionUtils.hasKitKat() && Build.VERSION.SDK_INT <= 21) {
                SystemStatusBar.with(mActivity).setStatusBarTintEnabled(fullScreenLayout.getVisibility() == View.VISIBLE);
            }
            // A visible full-screen layout means this call leaves full screen; the other branch
            // enters it.
            if (fullScreenLayout.getVisibility() == View.VISIBLE) {
                if (player != null && player.getMediaPlayer() != null) {
                    if (player.getVideoWidthInner() >= player.getVideoHeightInner()) {
                        //横屏视频
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }

                if (viewGroup != null) {
                    viewGroup.removeView(videoLayout);
                }
                fullScreenLayout.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                mRootView.addView(videoLayout);
                if (isVideoGuide.get()) {
                    dowlonadVideoGuideHolder.setIsFullScreen(false);
                    if (mVideoInfo.getStyle() == 2) {
                        setVideoGuideDetailstyle(mVideoInfo.getLagreVideoGuideDownloadInfo());
                    } else {
                        setVideoGuideBannerstyle(mVideoInfo.getLagreVideoGuideDownloadInfo());
                    }
                }
                imgFull.setImageDrawable(mActivity.getThemeDrawable(R.drawable.screen_full));
                // Leaving full screen restores the system bars that entering hid with
                // SYSTEM_UI_FLAG_FULLSCREEN.
                mTopRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                reInitSurfaceParams();

                if (mTopImageView != null && mTopImageView.getParent() != null) {
                    ((ViewGroup) mTopImageView.getParent()).removeView(mTopImageView);
                }
                // Returns the cover to its page slot at video height. The guard tests only the
                // holder, not the cover view itself.
                if (mHolderLayout != null) {
                    mHolderLayout.addView(mTopImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            VideoControlManager.getVideoHeight(mActivity,mVideoInfo)));
                }

                // A video that was paused before the switch keeps its cover showing in the page.
                if (isPaused) {
                    if (null != mTopImageView) {
                        mTopImageView.setVisibility(View.VISIBLE);
                    }
                }

                LogUtils.e("changeFullScreen 1 orientation "
                        + mActivity.getResources().getConfiguration().orientation + ", isPuased"
                        + isPaused + ", destroy " + destroy);
            } else {//横屏
                // Rotates to landscape only for a video at least as wide as it is tall, and only
                // if the screen is currently portrait.
                if (player != null && player.getMediaPlayer() != null) {
                    int width = player.getVideoWidthInner();
                    int height = player.getVideoHeightInner();
                    int orientation = mActivity.getResources().getConfiguration().orientation;
                    if ((width >= height && orientation == Configuration.ORIENTATION_PORTRAIT)) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                fullScreenLayout.setVisibility(View.VISIBLE);
                // Records this player on the shared video info while it owns the full-screen
                // layout.
                mVideoInfo.setPlayer(this);
                topLayout.setVisibility(View.VISIBLE);

                //去掉videoLayout状态
                if (viewGroup != null) {
                    viewGroup.removeView(videoLayout);
                }

                if (mTopImageView != null && mTopImageView.getParent() != null) {
                    ((ViewGroup) mTopImageView.getParent()).removeView(mTopImageView);
                }
                // In full screen the cover is placed inside the overlay at full size. This assumes
                // setTopImageView was given a non-null view.
                mTopRoot.addView(mTopImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                mTopImageView.setVisibility(View.VISIBLE);
                reInitSurfaceParams();
                if (isVideoGuide.get()) {
                    setLandscapeVideoGuideBannerstyle(mVideoInfo.getLagreVideoGuideDownloadInfo());
                    dowlonadVideoGuideHolder.setIsFullScreen(true);
                }

                fullScreenLayout.addView(videoLayout);
                // Tagging the full-screen layout with this player lets code holding only the
                // layout find the player.
                fullScreenLayout.setTag(this);
                imgFull.setImageDrawable(mActivity.getThemeDrawable(R.drawable.screen_unfull));
                if (VersionUtils.hasJellyBean()) {
                    mTopRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }

                LogUtils.e("changeFullScreen 2 orientation"
                        + mActivity.getResources().getConfiguration().orientation + ", isPuased"
                        + isPaused + ", destroy " + destroy);
            }

            // Resumes and shows the controls after either switch, unless the user paused or the
            // caller is tearing the video down.
            if (!isUserPaused() && !destroy) {//不在暂停状态或者销毁状态下
                play();
                changeControlViewVisibility(View.VISIBLE);
            }
            canFullChange.set(true);
        } else {
            LogUtils.e("req changeFullScreen but canFullChange is false,skiped  raise bugs? isPaused "
                    + isPaused + ", destroy " + destroy);
        }
    }

    /**
     * Toggles mute rather than setting it. Unmuting applies the current system music volume,
     * muting sets the player volume to 0, and the choice is saved unless the call comes from
     * initialisation. Before the media exists it does nothing, the flag included.
     */
    private void setVoice(boolean fromInit) {
        //播放器只有在加载之后才能静音
        if (player == null || player.getMediaPlayer() == null) {
            return;
        }
        LogUtils.e(" setVoice isSilence " + isSilence);
        if (isSilence.get()) {
            isSilence.set(false);//非静音播放
            imVolume.setImageDrawable(mActivity.getThemeDrawable(R.drawable.video_volume));
            setSystemVolume();
        } else {
            isSilence.set(true);// 静音播放
            player.setVolumeInner(0, 0);// 设成0 视频变为静音
            imVolume.setImageDrawable(mActivity.getThemeDrawable(R.drawable.video_volume_null));
        }
        if (!fromInit) {//非初始化时候
            SettingsManager.getInstance(mActivity).setVideoSilencePlayState(isSilence.get());
        }
    }

    private void setSystemVolume() {
        if (player == null || player.getMediaPlayer() == null) {
            return;
        }
        // Maps the system music volume onto the player's 0 to 1 scale, for example 6 of 15 gives
        // 0.4 on both channels.
        float ratio = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        player.setVolumeInner(ratio, ratio);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the error view hides the controls and retries through netErrorPlay.
            case R.id.layout_no_net:
                changeControlViewVisibility(View.GONE);
                netErrorPlay();
                break;
            case R.id.btn_full_screen: {
                LogUtils.e("onClick btn_full_screen ismMediaPlayerLoaded " + mVideoInfo.ismMediaPlayerLoaded() + ", player.getCurrentDuration() " + player.getCurrentDurationInner());

                // Full screen can be toggled once playback has started, or from full video mode to
                // leave it, and only with a prepared media player.
                if (player != null && player.getMediaPlayer() != null && (player.getCurrentDurationInner() > 0 ||
                        mActivity.isInFullVideoMode())) {
                    clickFullButton();
                }
            }
            break;
            case R.id.btn_back:
                changeControlViewVisibility(View.VISIBLE);
                // In full-play style the back button closes the page; inline it leaves full
                // screen.
                if (VideoControlManager.isFullPlay(mVideoInfo.getStyle())) {//单独播放直接退出页面
                    mActivity.finish();
                } else {
                    clickFullButton();
                }
                break;
            case R.id.btn_volume:
                // The volume toggle works only after playback has moved past 0, when setVoice can
                // reach the media player.
                if (player.getCurrentDurationInner() > 0) {
                    changeControlViewVisibility(View.VISIBLE);
                    setVoice(false);
                }
                break;
            case R.id.btn_play:
                // The controls are shown even when the media is not loaded yet and the tap then
                // returns without doing anything else.
                changeControlViewVisibility(View.VISIBLE);
                if (player == null) {
                    initPlayer();
                }
                if (!mVideoInfo.ismMediaPlayerLoaded()) {
                    return;
                }
                if (player != null) {
                    // Resuming clears the pause reason; pausing passes true to pauseInner and
                    // records the pause on the shared info, so onHandleMessage keeps the player
                    // paused.
                    if (player.isPausedInner()) {//暂停中则继续播放
                        mPauseOptType = EOptType.None;
                        player.playInner();
                        mVideoInfo.setPaused(false);
                    }else {
                        player.pauseInner(true);
                        mVideoInfo.setPaused(true);
                        if (loadingLayout.isShown()) {
                            changeLoadingViewVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Reason for the current pause: None for no recorded reason, User for a pause chosen by the
     * user, Auto for one caused by the view leaving the screen.
     */
    public enum EOptType {
        None, User, Auto
    }

    @Override
    public void onNetChanged(final NetworkInfo netInfo) {
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                if (netInfo != null) {
                    // On an available mobile network without consent, a loaded video is paused and
                    // the mobile-data dialog shown. Wi-Fi, or mobile with consent, clears the
                    // error and restarts a visible video the user has not paused. Setting value 3
                    // returns first and changes nothing.
                    if (netInfo.isAvailable()) {//存在移动或者wifi网络可用
                        if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE && !VideoControlManager.ALLOW_MONET_PLAY.get()) {
                            if (player != null && mVideoInfo.ismMediaPlayerLoaded()) {
                                if (!player.isPausedInner()) {
                                    player.pauseInner(true);
                                }
                                mActivity.showDialogSafe(getDialog());
                            }
                        } else {
                            if (SettingsManager.getInstance(mActivity).getVideoAutoPlayFlag() == 3) {
                                return;
                            }
                            changeNetViewVisibility(View.GONE);
                            if (mTopRoot.isShown() && !isUserPaused()) {//可见且用户没有暂停操作
                                startPlayer();
                            }
                        }
                    } else {
                        // A lost or missing network only shows the error once the buffered data is
                        // used up; until then playback continues from the buffer.
                        checkNetChanged();
                    }
                } else {
                    checkNetChanged();
                }
            }
        });

    }

    /**
     * Setting value 1 allows any connected network, value 2 allows only Wi-Fi, and any other
     * value, 3 included, never auto-plays.
     */
    boolean canAutoPlay() {
        switch (SettingsManager.getInstance(mActivity).getVideoAutoPlayFlag()) {
            case 1:
                return !MarketApplication.isNetworkDisabled();
            case 2:
                return Connectivity.getInstance(mActivity.getApplicationContext()).isWifiConnected();
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is consumed. It retries playback when the error view is up and
        // otherwise toggles the controls, using the bottom bar's visibility as the current state.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (View.VISIBLE == netErrorLayout.getVisibility()) {
                changeControlViewVisibility(View.GONE);
                netErrorPlay();
                return true;
            }
            if (bottomLayout.getVisibility() != View.VISIBLE) {
                changeControlViewVisibility(View.VISIBLE);
            }else {
                changeControlViewVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * SeekBar进度改变事件
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!mVideoInfo.ismMediaPlayerLoaded()) {
            return;
        }
        if (seekBar.getId() == R.id.progs_video) {
            if (player != null && player.getMediaPlayer() != null) {
                // Progress 0 is treated as 1, so the stored target is never exactly 0.
                progress = progress == 0 ? 1 : progress;
                // Converts bar units to milliseconds: a duration of 200000 ms on a bar of 1000 at
                // progress 250 stores 50000 ms on the shared info.
                mVideoInfo.setProgsVideo((int) ((float) player.getVideoDurationInner() / seekBar.getMax() * progress));
                if (fromUser) {
                    if (View.GONE == loadingLayout.getVisibility()) {
                        changeControlViewVisibility(View.VISIBLE);
                    }
                    if (player.isPausedInner()) {
                        // While paused the target is also written to playPosition, so the next
                        // progress tick shows the seek position instead of the paused one.
                        player.playPosition = mVideoInfo.getProgsVideo();
                    }
                }
            }
        }
    }

    /**
     * SeekBar开始拖动
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.progs_video) {
            mTrackingTouch = true;
        }
    }
    /**
     * SeekBar停止拖动
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.progs_video) {
            mTrackingTouch = false;

            // Releasing the thumb with nothing loaded ends the video instead of seeking.
            if (!mVideoInfo.ismMediaPlayerLoaded() || player == null || player.getMediaPlayer() == null) {
                finishVideo();
                return;
            }
            // Landing within the last second ends the video instead of seeking almost to the end.
            if (player.getVideoDurationInner() - mVideoInfo.getProgsVideo() <= 1000) {
                finishVideo();
                return;
            }
            player.seekToInner(mVideoInfo.getProgsVideo());
            LogUtils.e("bufferedPrg=" + player.playPosition + " -- onStopTrackingTouch : seekto" + mVideoInfo.getProgsVideo());
        }
    }

    /**
     * 毫秒转时间显示格式
     *
     * @param timeInt 毫秒数
     * @return hh:mm:ss
     */
    public String formateTime(long timeInt) {
        // Splits milliseconds into zero-padded hours, minutes and seconds: 3725000 gives 1 h,
        // 125000 ms left is 2 min, and 5000 ms is 5 s, so "01:02:05". From 100 hours up the hour
        // field grows past two digits; seconds below a whole second are dropped.
        StringBuilder sb = new StringBuilder();
        long timeH = timeInt / (60 * 60 * 1000);
        if (timeH == 0) {
            sb.append("00:");
        } else if (timeH < 10) {
            sb.append("0").append(timeH).append(":");
        } else {
            sb.append(timeH).append(":");
        }
        long timeM = (timeInt % (60 * 60 * 1000)) / (60 * 1000);
        if (timeM == 0) {
            sb.append("00:");
        } else if (timeM < 10) {
            sb.append("0").append(timeM).append(":");
        } else {
            sb.append(timeM).append(":");
        }

        long timeS = (timeInt % (60 * 1000)) / 1000;
        if (timeS == 0) {
            sb.append("00");
        } else if (timeS < 10) {
            sb.append("0").append(timeS);
        } else {
            sb.append(timeS);
        }
        return sb.toString();
    }

    public View getRootView() {
        return mRootView;
    }

    public View getPlayBtn() {
        return imgPlay;
    }

    public OnVideoListener getOnVideoListener() {
        return onVideoListener;
    }

    public void setOnVideoListener(OnVideoListener onVideoListener) {
        this.onVideoListener = onVideoListener;
    }

    public void finishVideo() {
        LogUtils.e("finishVideo destroy------");
        // Hides the download guide before finishing.
        finshGuideVideo();
        finishVideo(false, true);
    }

    /**
     * Full-play style destroys the player and closes the page. Inline, it leaves full screen only
     * when asked and while in full video mode; otherwise changeScreen is cleared, so the listener
     * learns whether the completion left full screen.
     */
    public void finishVideo(boolean changeScreen, boolean destroy) {
        if (VideoControlManager.isFullPlay(mVideoInfo.getStyle())) {//全屏播放方式直接销毁Activity
            destroyPlayer();
            mActivity.finish();
        } else {
            if (changeScreen && mActivity.isInFullVideoMode()) {
                changeFullScreen(isPaused(), destroy);
            } else {
                changeScreen = false;
            }
            if (onVideoListener != null) {
                onVideoListener.onCompletion(changeScreen);
            }
        }
        // Whatever the branch, a landscape screen is asked to go back to portrait.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Restarts the player's periodic task when the page resumes; onPause cancels it through
     * cancelTimer, so the two calls should stay paired with the activity lifecycle.
     */
    public void onResume() {
        if (player != null) {
            player.initTask();
        }
    }

    public void onPause() {
        if (player != null) {
            player.cancelTimer();
        }
    }

    public interface OnVideoListener {
        /**
         * 视频播放完毕后
         * @param isFullScreen 是否是全屏界面
         */
        public void onCompletion(boolean isFullScreen);
    }

    public void initVolume() {
        //初始化播放器音量标志
        isSilence.set(!SettingsManager.getInstance(mActivity).isSilencePlay());
        LogUtils.e(" initVolume isSilence " + isSilence);
        setVoice(true);
    }

    /**
     * Pauses on an incoming ring and resumes two seconds after the line goes idle. It only resumes
     * a pause it made itself, only while the video is on screen and only if the user has not
     * paused.
     */
    private final class MyPhoneListener extends PhoneStateListener {
        private boolean phonePaused = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (player == null) {
                        return;
                    }
                    mActivity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the view is hidden when the delayed check runs, phonePaused stays
                            // set and no resume is tried again until the next idle event.
                            if (phonePaused) {
                                if (mTopRoot.isShown()) {
                                    phonePaused = false;
                                    if (!isUserPaused()) {
                                        player.playInner();
                                    }
                                }
                            }
                        }
                    }, 2000);
                    //call_State_idle:通话结束-来电挂断-去电挂断 autoplay
                    break;
                // Ringing pauses even a video already paused by the user; the later resume still
                // checks isUserPaused.
                case TelephonyManager.CALL_STATE_RINGING:
                    if (player == null) {
                        return;
                    }
                    player.pauseInner(false);
                    phonePaused = true;
                    //call_State_ringing autopause
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only touches the holder when a guide exists and is visible.
     */
    public void finshGuideVideo() {

        if (isVideoGuide.get() && dowlonadVideoGuideHolder.getvisibility()) {
            dowlonadVideoGuideHolder.setVisibility(false);
        }
    }

    /**
     * Inline guide for style 2: layout values 2 and 3 use the detail style, any other value hides
     * the guide.
     */
    public void setVideoGuideDetailstyle(LagreVideoGuideDownloadInfo videoGuideDownloadInfo) {
        if (videoGuideDownloadInfo.getmFullScreen() == 2 || videoGuideDownloadInfo.getmFullScreen() == 3) {
            if (dowlonadVideoGuideHolder != null) {
                dowlonadVideoGuideHolder.setBannerDetailGuideStyle(videoGuideDownloadInfo);
            }
        } else {
            dowlonadVideoGuideHolder.setVisibility(false);
        }
    }

    /**
     * Inline guide for the other styles: layout values 2 and 3 use the banner style, any other
     * value hides the guide.
     */
    public void setVideoGuideBannerstyle(LagreVideoGuideDownloadInfo videoGuideDownloadInfo) {
        if (videoGuideDownloadInfo.getmFullScreen() == 2 || videoGuideDownloadInfo.getmFullScreen() == 3) {
            if (dowlonadVideoGuideHolder != null) {
                dowlonadVideoGuideHolder.setBannerVideoGuideStyle(videoGuideDownloadInfo);
            }
        } else {
            dowlonadVideoGuideHolder.setVisibility(false);
        }
    }

    /**
     * Full-screen guide: layout values 1 and 3 use the landscape style, any other value hides the
     * guide.
     */
    public void setLandscapeVideoGuideBannerstyle(LagreVideoGuideDownloadInfo videoGuideDownloadInfo) {
        if (videoGuideDownloadInfo.getmFullScreen() == 1 || videoGuideDownloadInfo.getmFullScreen() == 3) {
            if (dowlonadVideoGuideHolder != null) {
                dowlonadVideoGuideHolder.setBannerLandscapeVideoGuideStyle(videoGuideDownloadInfo);
            }
        } else {
            dowlonadVideoGuideHolder.setVisibility(false);
        }
    }


    private void setLagreVideoGuide(int pos, int duration) {
        getBannerGuideIsShow(mVideoInfo.getLagreVideoGuideDownloadInfo(), pos, duration);
    }

    /**
     * Shows the guide while playback is inside its window and hides it outside. Value 1 acts only
     * in full screen, value 2 only inline, value 3 in both, and any other value hides it at once.
     */
    public void getBannerGuideIsShow(LagreVideoGuideDownloadInfo videoGuideDownloadInfo, int pos, int duration) {
        RelativeLayout fullScreenLayout = mActivity.getFullLayout();
        int currentTime = 0;
        // The window runs from the start time to start plus total, both ends included, compared in
        // whole seconds: a start of 5 and a total of 10 show the guide from 5 s through 15 s.
        int stateTime = videoGuideDownloadInfo.getmStartTime();
        int EndTime = videoGuideDownloadInfo.getmTotalTime() + stateTime;
        // Integer division runs before the float conversion, so fractions are dropped: a position
        // of 12999 ms counts as second 12.
        float v = pos / 1000;
        float duration2 = duration / 1000;
        int Ceil = (int) (duration2);
        LogUtils.d("--------视频" + v);
        currentTime = (int) (v);
        switch (videoGuideDownloadInfo.getmFullScreen()) {
            case 1:
                LogUtils.d("------------LAGRE_VIDEO_GUIDE_LANDSCAPE");
                if (fullScreenLayout.getVisibility() == View.VISIBLE) {
                    if (stateTime <= currentTime && currentTime <= EndTime) {
                        if (isVideoGuide.get()) {
                            if (!dowlonadVideoGuideHolder.getvisibility()) {
                                dowlonadVideoGuideHolder.setVisibility(true);
                            }
                        }
                    } else if (isVideoGuide.get()) {
                        dowlonadVideoGuideHolder.setVisibility(false);
                    }
                }
                break;
            case 2:
                LogUtils.d("------------LAGRE_VIDEO_GUIDE_BANNER");
                if (fullScreenLayout.getVisibility() == View.GONE) {
                    if (stateTime <= currentTime && currentTime <= EndTime) {
                        if (isVideoGuide.get()) {
                            if (!dowlonadVideoGuideHolder.getvisibility()) {
                                dowlonadVideoGuideHolder.setVisibility(true);
                            }
                        }

                    } else if (isVideoGuide.get()) {
                        dowlonadVideoGuideHolder.setVisibility(false);
                    }
                }
                break;
            case 3:
                LogUtils.d("------------LAGRE_VIDEO_GUIDE_ALL");
                if (stateTime <= currentTime && currentTime <= EndTime) {
                    if (isVideoGuide.get()) {
                        if (!dowlonadVideoGuideHolder.getvisibility()) {
                            dowlonadVideoGuideHolder.setVisibility(true);
                        }

                    }
                } else if (isVideoGuide.get()) {
                    dowlonadVideoGuideHolder.setVisibility(false);
                }
                break;
            default:
                dowlonadVideoGuideHolder.setVisibility(false);
                break;
        }
    }

    public DowlonadVideoGuideHolder getDowlonadVideoGuideHolder() {
        return dowlonadVideoGuideHolder;
    }

    /**
     * Reapplies the system music volume to the player whenever anything under Settings.System
     * changes, unless the player is muted.
     */
    public class SettingsContentObserver extends ContentObserver {
        Context context;

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!isSilence.get()) {
                setSystemVolume();
            }
        }

    }
}
