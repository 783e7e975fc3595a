/*
 * Embeds one video in a market activity: it builds the player view tree, picks a player
 * implementation and drives the playback UI from handler messages the activity delivers to
 * handleMessage. Message 65537 reads position and duration from the player, moves the seek bar and
 * time text, pauses when the view is hidden, resumes when allowed, and closes the video within
 * 1000 ms of the end. Network, call-state, volume and app-state listeners feed the same pause and
 * resume decisions, and the auto-play setting decides between playing, a network tip and a
 * mobile-data dialog. changeFullScreen moves rootView between the wrapper and the activity's mask
 * layout, and an optional guide view is shown during a time window of the video. The constructor
 * registers listeners, and releasePlayer hands their removal to the activity.
 */
package unnamed;

import android.widget.Toast;
import android.annotation.TargetApi;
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

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.LagreVideoGuideDownloadInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketShownLayout;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance per video; it acts as the click, touch, seek-bar, network and app-state listener
 * for its own views, so every callback below reads and writes the shared fields of this instance.
 */
public class ImageTask implements View.OnClickListener, View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, ConfigFetcher.NetworkListener, AppManager.AppStateListener {
	/**
	 * Host activity that supplies the handler, mask layout, theme resources and the
	 * post2/postDelayed2 scheduling used throughout.
	 */
	protected MarketBaseActivity activity;
	public View loadingView,controlBar,playControls,topBar;
	public View networkTipView;
	public View rootView;
	public RelativeLayout playerContainer;
	public ImageView playButton, fullScreenButton;

	public ImageView volumeButton;
	public SeekBar seekBar;

	public TextView durationText,currentTimeText;
	public AudioManager audioManager;

	/**
	 * True while the player volume is forced to zero; VolumeObserver reads it so that system
	 * volume changes do not undo a mute.
	 */
	public AtomicBoolean silenced = new AtomicBoolean(false);
	/**
	 * Re-entry guard: changeFullScreen clears it at the start of a switch and sets it again at the
	 * end, and skips any request that arrives while it is false.
	 */
	public AtomicBoolean canFullChange = new AtomicBoolean(true);
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch; handleMessage then leaves the
	 * seek bar alone so the drag is not overwritten.
	 */
	public boolean seeking = false;
	/**
	 * Records why playback was paused: handleMessage sets Auto when the view is hidden, the play
	 * button resets it to None, and isUserPaused compares it with User.
	 */
	public PauseOptType pauseOptType = PauseOptType.None;

	/**
	 * Chosen in initPlayer and replaced by AnzhiVideoPlayer in resumePlayback if starting the Ijk
	 * player throws UnsatisfiedLinkError.
	 */
	private VideoPlayerBase player;
	public BannerVideoInfo videoInfo;
	/**
	 * Index passed to StatReporter when playback reaches the end.
	 */
	public int position;

	public MarketDialog networkDialog;
	public FinishCallback callback;
	public MarketShownLayout topRoot;
	public View topImageView;
	public RelativeLayout wrapper;

	/**
	 * Parent that topImageView had before full screen, kept so the image can be put back when
	 * leaving full screen or replacing the image.
	 */
	private ViewGroup topImageParent = null;

	private BannerVideoView guideView;
	/**
	 * Set only in initViews; every use of guideView goes through it, because guideView stays null
	 * when the guide is not set up.
	 */
	private AtomicBoolean guideEnabled = new AtomicBoolean(false);

	private RelativeLayout guideContainer;

	/**
	 * Static, so the value is shared by all instances; initPlayer raises it to 5000 when the
	 * fallback player is chosen, and handleNetworkDisabled uses it as the margin in milliseconds
	 * before the buffered end.
	 */
	public static int bufferWindow = 500;// 判断缓冲不足时使用的余量

	/**
	 * Fields are assigned before initViews because initViews reads both videoInfo and activity.
	 */
	public ImageTask(MarketBaseActivity activity, BannerVideoInfo videoInfo,
			int idx) {
		this.videoInfo = videoInfo;
		this.activity = activity;
		this.position = idx;

		initViews();
	}

	/**
	 * Wires the views from the inflated layout, hides the controls, creates the player, adds
	 * topRoot to the wrapper, registers a call-state listener, sets topRoot's vertical offset and,
	 * when allowed, adds the guide view.
	 */
	public void initViews() {
		wrapper = new RelativeLayout(activity);
		// Inflated without a parent, so topRoot receives its size from the MATCH_PARENT params
		// used when it is added to wrapper below.
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.video_widget, null);
		// Hardware volume keys then change the music stream, which is the stream applySystemVolume
		// reads.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		topRoot = (MarketShownLayout) rootView
				.findViewById(R.id.player_top_root);
		topRoot.setOnTouchListener(this);
		controlBar = topRoot.findViewById(R.id.player_control_bar);
		playControls = topRoot
				.findViewById(R.id.player_play_controls);
		fullScreenButton = (ImageView) controlBar
				.findViewById(R.id.btn_full_screen);
		topBar=topRoot.findViewById(R.id.player_top_bar);
		View btnClose=topBar.findViewById(R.id.btn_back);
		btnClose.setOnClickListener(this);
		TextView tvTitle = (TextView) topBar.findViewById(R.id.tv_video_title);
		tvTitle.setText(videoInfo.getTitle());
		videoInfo.setPausedByUser(false);
		registerListeners();
		// For standalone types the top bar with its back button is shown from the start and the
		// full-screen button is removed; onClick finishes the activity on back for these types.
		if(VideoUtils.isStandaloneType(videoInfo.getVideoType())){
			topBar.setVisibility(View.VISIBLE);
			fullScreenButton.setVisibility(View.GONE);
		}

		fullScreenButton.setOnClickListener(this);

		playerContainer = (RelativeLayout) topRoot
				.findViewById(R.id.player_container);
		networkTipView = topRoot
				.findViewById(R.id.video_view_network_hint);

		networkTipView.setOnClickListener(this);
		networkTipView.setBackgroundColor(activity
				.getThemeColor(R.color.video_cover_background));
		loadingView = topRoot.findViewById(R.id.rlLoading);
		loadingView.setBackgroundColor(activity
				.getThemeColor(R.color.video_cover_background));

		playButton = (ImageView) playControls
				.findViewById(R.id.btn_play_pause);
		playButton.setOnClickListener(this);


		currentTimeText = (TextView) controlBar
				.findViewById(R.id.tv_curr_time);
		currentTimeText.setText(formatTime(0));

		seekBar = (SeekBar) controlBar.findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(this);

		durationText = (TextView) controlBar
				.findViewById(R.id.tv_duration);
		durationText.setText(formatTime(0));

		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		volumeButton = (ImageView) controlBar.findViewById(R.id.btn_volume);
		volumeButton.setOnClickListener(this);
		// Controls start hidden; setControlsVisibility also hides the centre play controls.
		setControlsVisibility(View.GONE);

		// Must run after playerContainer and seekBar are found, because the player is built with
		// both.
		initPlayer();
		wrapper.addView(topRoot, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 注册电话监听器
		TelephonyManager tpm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		tpm.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);

		// Type 2 is offset by minus the video height plus the top bar height, other types by minus
		// half the video height; for a 600 px video and a 96 px bar that gives -504 or -300.
		if(videoInfo.getVideoType() == 2){
			topRoot.setOffsetTop(-VideoUtils.getVideoHeight(activity, videoInfo)+activity.getThemeDimen(R.dimen.top_bar_height));
		}else{
			topRoot.setOffsetTop(-VideoUtils.getVideoHeight(activity, videoInfo)/2);
		}

		// The guide is skipped only when bit 2 of the app flags is set and AppManager reports that
		// package and version as installed; otherwise it is created and added to the guide
		// container.
		if (videoInfo.getGuideInfo() != null) {
			// 判断自己是否安装，如已安装则不显示
			if ((videoInfo.getAppInfo().getFlags() & 2) == 2
					&& AppManager.getInstance((Context) activity).isInstalled(
							videoInfo.getAppInfo().getPackageName(),
							videoInfo.getAppInfo().getVersionCode(), true)) {
			} else {
				guideEnabled.set(true);
				guideContainer = (RelativeLayout) topRoot
						.findViewById(R.id.guide_container);
				guideView = new BannerVideoView(activity, videoInfo);
				guideContainer.addView(guideView.getView(),
						new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				guideView.setVideoInfo(videoInfo);
			}
		}

	}

	/**
	 * The Ijk player is used only when the preference is on and none of the four device flag bits
	 * are set; otherwise the fallback player is used and the shared bufferWindow grows to 5000 ms.
	 */
	private void initPlayer() {
		boolean useIjkPlayer = AppPrefs2.getInstance(activity).isUseIjkPlayer();
		Logger.info("useIjkPlayer:" + useIjkPlayer);
		int deviceFlag = StorageUtil.getFlags();
		// 带有这些标记的机型不使用IjkPlayer
		if ((deviceFlag & 0x40) <= 0
				&& (deviceFlag & 8) <= 0
				&& (deviceFlag & 0x20) <= 0
				&& (deviceFlag & 4) <= 0
				&& useIjkPlayer) {
			player = new IjkVideoPlayer(this, playerContainer, seekBar);
			Logger.info("player:IjkPlayer");
		}else{
			player = new AnzhiVideoPlayer(this, playerContainer, seekBar);
			bufferWindow = 5000;
			Logger.info("player:AnzhiPlayer");
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 65537: // 更新播放进度
			if (player != null && player.getPlayer() != null) {
				if (videoInfo.isMediaPlayerLoaded()) {
					int pos;
					// While paused the displayed position is bufferedProgress, which
					// onProgressChanged sets to the seek target, so dragging while paused moves
					// the time text.
					if(player.isPaused()) { // 暂停时显示缓冲位置
						pos = (int) player.bufferedProgress;
					} else {
						pos = player.getCurrentPosition();
					}
					int duration = player.getDuration();
					Logger.debug("Update Progress: pos=" + pos + ", duration="
							+ duration+"---"+topRoot.isShown()+ "--mPauseOptType-" + pauseOptType + "---"+isPaused());
					if (duration > 0) {
						// 播放器不可见的时候停止播放
						if(!topRoot.isShown()){
							if(!isPaused()) {
								// Only a pause made here is marked Auto, so a later tick can
								// resume it through the second branch; a pause the user made stays
								// excluded by isUserPaused.
								pauseOptType = PauseOptType.Auto;
							}
							pausePlayer(false);
						}else if(topRoot.isShown()&&isPaused()&&!isUserPaused()&&2 != videoInfo.getVideoType()&&networkTipView.getVisibility()== View.GONE&& loadingView.getVisibility() == View.GONE && canPlayOnCurrentNetwork()){
						    if (loadingView.getVisibility() == View.VISIBLE) {
						        setLoadingVisibility(View.GONE);
						    }
							player.togglePlayback();
						} else if(topRoot.isShown()){
							if (seekBar != null) {
								// Scales playback time onto the bar: max 1000, duration 200000 ms
								// and pos 50000 ms give 250.0, and the bar is set to 251.
								float progress = (float) seekBar.getMax()
										/ duration * pos;
	
								// 进度大于上一个进度或者播放器暂停时隐藏加载界面
								if ((progress > seekBar.getProgress() || player.isPaused())
										&& loadingView.isShown()) {
									if ((Integer) loadingView
											.getTag() == 1) {
										setLoadingVisibility(View.GONE);
									}
									// A pause requested while the video was still loading is
									// applied as soon as the loading view goes away.
									if (videoInfo.isPauseRequested()&&!isPaused()) {
										player.pausePlayback(false);
									}
								}
	
								if (!seeking) {
									seekBar.setProgress((int) progress + 1);
								}
								
								// Within the last 1000 ms the bar is filled and a close is
								// scheduled 1 s later; the runnable reports completion and closes
								// with fromFull true, but only if the underlying player still
								// exists then.
								if (duration - pos <= 1000) {
									seekBar.setProgress(seekBar.getMax());
									long delaytime = 1000;
									activity.postDelayed2(
											new Runnable() {
												@Override
												public void run() {
													if (!isPlayerNotLoaded()){
														StatReporter.reportBannerVideo(activity, videoInfo, 1, position);
														closeVideo(true, true);
													}
												}
											}, delaytime);
	
								} else {
									// Before the end, each tick checks whether playback is about
									// to run past the buffered data with the network off.
									handleNetworkDisabled();
								}
							}
	
							if (currentTimeText != null) {
								currentTimeText.setText(formatTime(pos));
							}
						}
						
						// The guide window is evaluated on every tick with a positive duration,
						// whether or not the view is shown.
						if (guideEnabled.get()) {
							updateGuideProgress(pos, duration);
						}
					}
					break;
				}
			}
			return;
		case 65538: // 隐藏控制栏
			setControlsVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * ConfigFetcher supplies onNetworkChanged; the observer is created once and registered on
	 * Settings.System with descendants, so every system setting change, volume included, reaches
	 * VolumeObserver.onChange.
	 */
	public void registerListeners() {
		ConfigFetcher.getInstance(activity).addListener(this);
		AppManager.getInstance((Context) activity).addListener(this);
		if (observer == null) {
			observer = new VolumeObserver(activity, new Handler());
		}
		activity.getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, observer);
	}

	/**
	 * Removal is handed to activity.post2 instead of running inline; it undoes the three
	 * registrations made in registerListeners.
	 */
	private void unregisterListeners() {
		activity.post2(new Runnable() {

			@Override
			public void run() {
				ConfigFetcher.getInstance(activity).removeListener(
						ImageTask.this);
				AppManager.getInstance((Context) activity).removeListener(ImageTask.this);
				if(observer!=null){
					activity.getContentResolver().unregisterContentObserver(observer);
				}
			}
		});
	}

	public BannerVideoInfo getVideoInfo() {
		return videoInfo;
	}

	/**
	 * A visible network tip always forces GONE. The top bar is changed only for standalone types
	 * or in full screen, and the play controls stay hidden while loading or the tip is visible.
	 */
	private void setControlsVisibility(int visibility) {
		if (networkTipView.getVisibility() == View.VISIBLE) {
			visibility = View.GONE;
		}
		if (visibility == View.VISIBLE) {
			// Any pending hide is cancelled before a new one is queued at the end, so each show
			// restarts a single 3000 ms hide timer.
			activity.getHandler().removeMessages(65538);
		}
		if(topBar!=null&&(VideoUtils.isStandaloneType(videoInfo.getVideoType())||activity.isMaskVisible())){
			topBar.setVisibility(visibility);
		}
		if (controlBar != null) {
			controlBar.setVisibility(visibility);
		}
		if (playControls != null) {
			if (loadingView.getVisibility() == View.VISIBLE || networkTipView.getVisibility() == View.VISIBLE) {
				playControls.setVisibility(View.GONE);
			} else {
				playControls.setVisibility(visibility);
			}
		}
		if (visibility == View.VISIBLE) {
			activity.getHandler().sendEmptyMessageDelayed(65538, 3000);
		}
	}

	/**
	 * The cover drawable is applied only before 1000 ms of playback (or with no player), so it
	 * cannot replace the picture in the middle of a video; the loading view and tip share it.
	 */
	public void setLoadingBackground(Drawable drawable) {
		if (drawable != null && (player == null || player.getCurrentPosition() < 1000)) {
			loadingView.setBackgroundDrawable(drawable);
			networkTipView.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * If the old image currently sits inside topRoot, which is where changeFullScreen puts it in
	 * full screen, it is moved back to its saved parent at video height. topImageParent is updated
	 * only when the new view is a ViewGroup; otherwise the previous parent is kept.
	 */
	public void setTopImageView(View topImageView) {
		if (this.topImageView != null) {
			if (this.topImageView.getParent() == topRoot) {
				topRoot.removeView(this.topImageView);

				if (topImageParent != null) {
					topImageParent
								.addView(this.topImageView,
										new RelativeLayout.LayoutParams(
												-1,
												VideoUtils.getVideoHeight(
														activity,
														videoInfo)));
				}
			}

			Logger.error("player setTopImageView mTopRoot.removeView!");
			this.topImageView.setVisibility(View.VISIBLE);
		}
		this.topImageView = topImageView;
		if (topImageView instanceof ViewGroup) {
			topImageParent = (ViewGroup) topImageView.getParent();
		}
	}

    /**
     * Has no effect until the player reports a position above 0, so the initial loading cover
     * stays as laid out. Showing it hides the controls and cancels their hide timer; hiding it
     * with no tip makes the background transparent, dropping the cover drawable.
     */
    public void setLoadingVisibility(int visibility) {
		Logger.error("changeLoadingViewVisibility"+loadingView+" --- visible :"+visibility);
        if (loadingView != null && player != null && player.getCurrentPosition() > 0 ) {
            loadingView.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                setControlsVisibility(View.GONE);
                activity.getHandler().removeMessages(65538);
            } else {
                if(networkTipView.getVisibility() == View.GONE) {
                    loadingView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

	private void setNetworkTipVisibility(int visibility) {
		if (networkTipView != null) {
			networkTipView.setVisibility(visibility);
		}
		// The tip covers the video, so controls are hidden together with it; hiding the tip leaves
		// the controls as they are.
		if (visibility == View.VISIBLE) {
			setControlsVisibility(View.GONE);
		}
	}

	/**
	 * Fires only when the network is disabled, the buffer is not full, playback is running, and
	 * position plus bufferWindow reaches the buffered end. Example: duration 120000 ms at 50 %
	 * gives 60000 ms buffered; with the 500 ms window it fires from 59500 ms on, with 5000 ms from
	 * 55000 ms. A true result makes resumePlayback skip starting.
	 */
	public boolean handleNetworkDisabled() {
		if (MarketApplication.isNetworkDisabled()
				&& player != null
				&& player.bufferPercent != 100
				&& !isPaused()
				&& player.getCurrentPosition() + bufferWindow >= (int) (player
						.bufferPercent / 100f * player.getDuration())) {
			activity.getHandler().removeMessages(65538);
			setNetworkTipVisibility(View.VISIBLE);
			setLoadingVisibility(View.GONE);
			if (topImageView != null && topImageView.getVisibility() == View.VISIBLE) {
				topImageView.setVisibility(View.GONE);
			}
			if(!isPaused() && player.getCurrentPosition()> 0 ){
				// Paused as non-user, so once the network comes back onNetworkChanged can resume
				// it.
				pausePlayer(false);
			}
			return true;
		}
		return false;
	}

	/**
	 * Works out a target box and fits the video into playerContainer. Non-standalone full screen
	 * uses the screen sides chosen by the video's orientation; inline uses the short side (minus
	 * two margins for types 3 and 4) by the video height; standalone types pick sides from
	 * videoInfo orientation 1 or other. Nothing changes until the underlying player exists.
	 */
	public void adjustVideoSize() {
		int videoWidth, videoHeight;
		int screenWidth, screenHeight;
		if (player != null && player.getPlayer() != null) {
			videoWidth = player.getVideoWidth();
			videoHeight = player.getVideoHeight();
		}else{
			return;
		}

		AppSessionState.getInstance();
		if(!VideoUtils.isStandaloneType(videoInfo.getVideoType())){//全屏是非布局的规则算的..不固定
			if(activity.isMaskVisible()){
			    if(videoWidth >= videoHeight) {
	                screenWidth = AppSessionState.screenLongSide;
	                screenHeight = AppSessionState.screenShortSide;
			    } else {
	                screenWidth = AppSessionState.screenShortSide;
	                screenHeight = AppSessionState.screenLongSide;
			    }
			}else{ // 非全屏时宽高固定
				if(videoInfo.getVideoType() == 3||videoInfo.getVideoType() == 4){
					screenWidth = AppSessionState.screenShortSide-activity.getThemeDimenPixelSize(R.dimen.a004_detail_margin_width)*2;
				}else{
					screenWidth = AppSessionState.screenShortSide;
				}
				screenHeight =  VideoUtils.getVideoHeight(activity,videoInfo);
			}
			
		}else{
			if(videoInfo.getOrientation() == 1){
				screenWidth = AppSessionState.screenLongSide;
				screenHeight = AppSessionState.screenShortSide;
			}else{
				screenWidth = AppSessionState.screenShortSide;
				screenHeight = AppSessionState.screenLongSide;
			}
		}
		
		Logger.error("!! 1" + "videoWidth " + videoWidth + ", videoHeight " + videoHeight +
		        ", screenWidth " + screenWidth + ", screenHeight " + screenHeight);
		boolean resized = false;
		float aspectRatio = player.getAspectRatio();
		// A positive display aspect ratio that differs from width/height overrides the raw size.
		// For a 1080x607 box and ratio 1.778, the box ratio 1.779 is larger, so the height fills
		// at 607 and the width becomes 1079.
		if(aspectRatio > 0){
			float currectRatio = (float) videoWidth / (float) videoHeight;
			if(currectRatio != aspectRatio){
				Logger.error("!! Wrong video width or height, use the displayAspectRatio! " + aspectRatio);
				if ((float)screenWidth / screenHeight  > aspectRatio) {
					videoWidth = (int) (aspectRatio * screenHeight);
					videoHeight = screenHeight;
					resized = true;
				} else {
					videoWidth = screenWidth;
					videoHeight = (int) (screenWidth / aspectRatio);
					resized = true;
				}
			}
		}

		// Without such an override the video is scaled by its larger side ratio: 2000x1000 in a
		// 1000x1000 box has ratios 2 and 1 and shrinks to 1000x500. A 640x480 video in 1080x607
		// has ratios 0.593 and 0.791, so it grows to 809x607.
		if(resized == false){//没有在校正过程中被resize~
			float widthRatio = (float)videoWidth / screenWidth;
			float heightRatio = (float)videoHeight / screenHeight;
			
			// if the video is larger then the screen
			if(widthRatio > 1 || heightRatio > 1){
				float ratio = Math.max(widthRatio, heightRatio);
				videoWidth = (int) Math.ceil((float) videoWidth / ratio);
				videoHeight = (int) Math.ceil((float) videoHeight / ratio);
			}else{
				float ratio = Math.max(widthRatio, heightRatio);
				if(ratio == heightRatio){ // the video is smaller than screen by height
					videoWidth = (int) ((float) videoWidth / ratio);
					videoHeight = screenHeight;
				}else{ // the video is smaller than screen by width
					videoHeight = (int) ((float) videoHeight / ratio);
					videoWidth = screenWidth;
				}
			}
		}

        Logger.error("!!2 " + "videoWidth " + videoWidth + ", videoHeight " + videoHeight);
		// The cast requires playerContainer's parent to be a FrameLayout, so its layout params are
		// FrameLayout.LayoutParams.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playerContainer.getLayoutParams();
		lp.height = videoHeight;
		lp.width = videoWidth;
		playerContainer.setLayoutParams(lp);
	}

	/**
	 * A fully buffered video ignores the tap because it no longer needs the network. With the
	 * network disabled the tip stays and a toast is shown. Otherwise the tip is hidden and, on an
	 * available network, playback toggles if allowed or already consented; the mobile-data dialog
	 * appears only for auto-play flag 2 on a mobile network.
	 */
	public void onNetworkTipClick() {
		if (player != null && player.getPlayer() != null
				&& player.getBufferPercent() == 100) {
			return;
		}
		if (MarketApplication.isNetworkDisabled()) {
			activity.getHandler().removeMessages(65538);
			setNetworkTipVisibility(View.VISIBLE);
			setLoadingVisibility(View.GONE);
			if (topImageView != null && topImageView.getVisibility() == View.VISIBLE) {
				topImageView.setVisibility(View.GONE);
			}
			activity.showToast(R.string.video_network_connect, Toast.LENGTH_SHORT);
		} else {
			setNetworkTipVisibility(View.GONE);
			ConnectivityManager connMgr = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				if (canPlayOnCurrentNetwork() || VideoUtils.autoPlayEnabled.get()) {
					togglePlayback();
				} else {
					if (AppSettings.getInstance(activity)
							.getVideoAutoPlayFlag() == 2 && info.getType() == ConnectivityManager.TYPE_MOBILE) {
						topImageView.setVisibility(View.VISIBLE);
						activity.showDialogWindow(getNetworkDialog());
					}
				}
			}
		}
	}

	/**
	 * Built once and reused. Cancel closes the video only for type 1 or when playback has not
	 * begun. Confirm sets the static VideoUtils.autoPlayEnabled, which also lets later
	 * onNetworkChanged and onNetworkTipClick calls play on mobile data, and resumes a loaded,
	 * paused player.
	 */
	private MarketDialog getNetworkDialog() {
		if (networkDialog == null) {
			MarketDialog.Builder builder = new MarketDialog.Builder(activity);
			builder.setTitle(activity.getThemeString(R.string.prompt)).setCancelable(true);
			builder.setMessage(R.string.dialog_mobile_data);
			
			builder.setNegativeText(R.string.activity_download_cancel)
					.setNegativeListener(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(1 == videoInfo.getVideoType() || player == null || player.getCurrentPosition() == 0){
								finishVideo();
							}
						}
					})
					.setPositiveText(activity.getThemeString(R.string.resume_down))
					.setPositiveListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setNetworkTipVisibility(View.GONE);
							VideoUtils.autoPlayEnabled.set(true);
							if (player != null) {
								if(videoInfo.isMediaPlayerLoaded()){
									if(player.isPaused()){
										player.togglePlayback();
									}
								}

							}else{
								// 播放器为空时关闭小视频
								if(1 == videoInfo.getVideoType()) {
									finishVideo();
								}
							}
						}
					});
			networkDialog = builder.create();
			networkDialog.setCanceledOnTouchOutside(false);
		}
		return networkDialog;
	}

	/**
	 * Runs on the activity through post2. If handleNetworkDisabled paused playback, nothing else
	 * happens. An unstarted player is started, a started one toggles, and a missing wrapper is
	 * only recreated and not started.
	 */
	public void resumePlayback() {
		activity.post2(new Runnable() {

			@Override
			public void run() {
				if (!handleNetworkDisabled()) {
					if (player != null) {
						if (player.getPlayer() == null) { // not started, start
															// it
							try {
								player.startPlayback();
							} catch (UnsatisfiedLinkError e) { //链接失败就使用默认MediaPlayer
								if (AppPrefs2.getInstance(activity).isUseIjkPlayer()) {
									AppPrefs2.getInstance(activity).setUseIjkPlayer(false);
									playerContainer.removeAllViews();
									player = new AnzhiVideoPlayer(ImageTask.this, playerContainer, seekBar);
									Logger.error("load IjkPlayer failed!  switch to default player!");
									player.startPlayback();
								}
							}
						} else {
							player.togglePlayback();
						}
					} else {
						initPlayer();
					}
				}
			}
		});
	}

	public void togglePlayback() {
		if (player != null) {
			player.togglePlayback();
		}
	}

	/**
	 * With no player wrapper, isPaused and isUserPaused report false.
	 */
	public boolean isPaused() {
		if (player != null) {
			return player.isPaused();
		}

		return false;
	}
	
	/**
	 * True only when the player is paused and the pause was recorded as User.
	 */
	public boolean isUserPaused() {
        if (player != null) {
            return player.isPaused() && pauseOptType == PauseOptType.User;
        }

        return false;
    }
	
	public boolean isNetworkTipShown() {
		return networkTipView.getVisibility() == View.VISIBLE;
	}

	/**
	 * True only when a wrapper exists but its underlying player has not been created; with no
	 * wrapper it reports false.
	 */
	public boolean isPlayerNotLoaded() {
		if (player != null) {
			return player.getPlayer() == null;
		}

		return false;
	}

	/**
	 * Before the media player has loaded there is nothing to pause, so the video is closed
	 * instead; otherwise the controls are shown and the play button reflects the paused state.
	 */
	public void pausePlayer(boolean user) {
		Logger.error("pausePlayer ismMediaPlayerLoaded " + videoInfo.isMediaPlayerLoaded() + ","+player+" mTopRoot.isShown() "+topRoot.isShown());
        if (videoInfo.isMediaPlayerLoaded()) {
			setControlsVisibility(View.VISIBLE);
			if(player!=null){
				player.pausePlayback(user);
			}
		} else {
			Logger.error("pausePlayer destroy------");
			finishVideo();
		}
    }


	/**
	 * Listener removal still runs when there is no player.
	 */
	public void releasePlayer() {
		if (player != null) {
			player.release();
		}

		unregisterListeners();
	}

	/**
	 * Playback is paused as non-user before the switch, and the earlier pause state is passed on
	 * so that leaving full screen shows the cover image only if the video had already been paused.
	 */
	public void toggleFullScreen() {
	    Logger.error("clickFullButton mVideoInfo.ismMediaPlayerLoaded() "
	            + videoInfo.isMediaPlayerLoaded() + ",player "+player);
		if (player !=null && videoInfo.isMediaPlayerLoaded()) {
			boolean isPuased = isPaused();
			if (!isPuased) {
				player.pausePlayback(false); //非用户暂停
			}
			changeFullScreen(isPuased,false);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	// 在全屏和内嵌播放之间切换
	public void changeFullScreen(boolean isPaused,boolean destroy) {
		if (canFullChange.get() == true) {
			canFullChange.set(false);
		}else{
			Logger.error("req changeFullScreen but canFullChange is false,skiped "+" raise bugs? isPaused "+isPaused+", destroy "+destroy);
			return;
		}
		RelativeLayout maskLayout = activity.getMaskLayout();
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		if (viewGroup == null) {
			Logger.error("changeFullScreen viewGroup is null! "+isPaused+", destroy "+destroy);
			return;
		}
		
		// The status bar tint view is set from the mask's visibility before the toggle, so it
		// becomes visible when leaving full screen.
		if(activity instanceof ActionBarActivity
				&& DeviceUtils.isMiui()
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP
				) {
		    StatusBarTintManager.getInstance(activity).setStatusBarViewVisible(maskLayout.getVisibility() == View.VISIBLE);
		}
		if (maskLayout.getVisibility() == View.VISIBLE) {

			// Portrait is requested only for videos at least as wide as they are tall; tall videos
			// keep the current orientation.
			if (player != null && player.getPlayer() != null
					&& player.getVideoWidth() >= player.getVideoHeight()) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			if (viewGroup != null) {
				viewGroup.removeView(rootView);
			}
			maskLayout.setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
			wrapper.addView(rootView);
			// Type 2 uses the start layout of the guide and other types the running layout; both
			// apply only to the BANNER and ALL modes.
			if(guideEnabled.get()){
				guideView.setBusy(false);
				if(videoInfo.getVideoType() == 2){
					onGuideStart(videoInfo.getGuideInfo());
				}else{
					onGuideRun(videoInfo.getGuideInfo());
				}
			}

			fullScreenButton.setImageDrawable(activity
					.getThemeDrawable(R.drawable.icon_player_exit_full));
			// View.VISIBLE is 0, so this clears every system UI flag on topRoot.
			topRoot.setSystemUiVisibility(View.VISIBLE);
			adjustVideoSize();

			if (topImageView != null) {
				if (topImageView.getParent() != null) {
					((ViewGroup) topImageView.getParent())
							.removeView(topImageView);
				}
			}
			if (topImageParent != null) {
				topImageParent.addView(topImageView,
						new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, VideoUtils.getVideoHeight(
								activity, videoInfo)));
			}
			if (isPaused && topImageView != null) {
				topImageView.setVisibility(View.VISIBLE);
			}

			Logger.error("changeFullScreen 1 orientation "
					+ activity.getResources().getConfiguration().orientation
					+", isPuased"+isPaused+", destroy "+destroy);
		} else {
			// Landscape is requested only for wide videos while the configuration is still
			// portrait.
			if (player != null && player.getPlayer() != null
					&& player.getVideoWidth() >= player.getVideoHeight()
					&& activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			maskLayout.setVisibility(View.VISIBLE);
			// Registers this widget with the video info while it is in full screen.
			videoInfo.setVideoWidget(this);
			topBar.setVisibility(View.VISIBLE);
			if (viewGroup != null) {
				viewGroup.removeView(rootView);
			}

			if (topImageView != null) {
				if (topImageView.getParent() != null) {
					((ViewGroup) topImageView.getParent())
							.removeView(topImageView);
				}
			}
			// In full screen the cover image fills topRoot and stays visible until playback covers
			// it.
			topRoot.addView(topImageView,
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			topImageView.setVisibility(View.VISIBLE);

			adjustVideoSize();

			// Full screen uses the end layout, which covers the LANDSCAPE and ALL modes, and marks
			// the guide view busy.
			if(guideEnabled.get()){
				onGuideEnd(videoInfo.getGuideInfo());
				guideView.setBusy(true);
			}
			maskLayout.addView(rootView);
			// The tag lets other code find this widget through the mask layout.
			maskLayout.setTag(this);
			fullScreenButton.setImageDrawable(activity
					.getThemeDrawable(R.drawable.icon_player_full));
			if(DeviceUtils.isFlyme()){
				// View.INVISIBLE has the value 4, the same bit as SYSTEM_UI_FLAG_FULLSCREEN, so on
				// Flyme this requests full-screen system UI.
				topRoot.setSystemUiVisibility(View.INVISIBLE);
			}

			Logger.error("changeFullScreen 2 orientation"
					+ activity.getResources().getConfiguration().orientation
					+", isPuased"+isPaused+", destroy "+destroy);
		}
		// Closing through closeVideo passes destroy true, so a video being closed is not
		// restarted.
		if (!isUserPaused()&&!destroy) {
			togglePlayback();
			setControlsVisibility(View.VISIBLE);
		}
		canFullChange.set(true);
	}

	/**
	 * Flips silenced only when the underlying player exists; unmuting applies the system music
	 * volume instead of 1.0. bOnly true leaves the saved preference untouched, which initVolume
	 * relies on.
	 */
	private void toggleSilence(boolean bOnly) {
		if (player != null && player.getPlayer() != null) {
			Logger.error(" setVoice isSilence "+silenced);
			if (silenced.get()) {
				silenced.set(false);
				volumeButton.setImageDrawable(activity.getThemeDrawable(R.drawable.btn_video_volume));
				applySystemVolume();
			} else {
				silenced.set(true);
				player.setVolume(0, 0);
				volumeButton.setImageDrawable(activity.getThemeDrawable(R.drawable.btn_video_mute));
			}

			if (!bOnly) {
				AppSettings.getInstance(activity).setVideoSilencePlay(
						silenced.get());
			}
		}
	}

	/**
	 * Maps the music stream onto the player's 0–1 range: volume 9 of 15 gives 0.6 on both
	 * channels.
	 */
	private void applySystemVolume() {
		if (player != null && player.getPlayer() != null) {
			float volume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC) * 1f
					/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			player.setVolume(volume, volume);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the controls, then runs the same handling as a tap on the tip.
		case R.id.video_view_network_hint:
			setControlsVisibility(View.GONE);
			onNetworkTipClick();
			break;
		case R.id.btn_play_pause:
			setControlsVisibility(View.VISIBLE);
			// Creates the player if needed but does not start it; the toggle below runs only once
			// the media player has loaded.
			if(player == null){
				initPlayer();
			}
			if (videoInfo.isMediaPlayerLoaded()&&player!= null) {
				if (player.isPaused()) {
					pauseOptType = PauseOptType.None;
					player.togglePlayback();
					videoInfo.setPausedByUser(false);
				} else {
					// Recorded as a user pause both in the player and in videoInfo, so automatic
					// resumes in handleMessage, the call listener and changeFullScreen skip it.
					player.pausePlayback(true);//用户暂停
					videoInfo.setPausedByUser(true);
					if(loadingView.isShown()){
						setLoadingVisibility(View.GONE);
					}
				}
			}
			break;
		case R.id.btn_volume:
			// Mute toggles only after playback has produced a position, and the choice is saved.
			if (player.getCurrentPosition() > 0) {
				setControlsVisibility(View.VISIBLE);
				toggleSilence(false);
			}
			break;
		case R.id.btn_full_screen:
			Logger.error("onClick btn_full_screen ismMediaPlayerLoaded " + videoInfo.isMediaPlayerLoaded()
					+ ", player.getCurrentDuration() " + player.getCurrentPosition());
			// Entering full screen needs playback to have started, while leaving it is allowed at
			// any time because the mask is visible.
			if (player != null && player.getPlayer() != null && (player.getCurrentPosition() > 0||activity.isMaskVisible())) {
				toggleFullScreen();
			}
			break;
		case R.id.btn_back:
			setControlsVisibility(View.VISIBLE);
			// Standalone types close the activity; other types use back to leave full screen.
			if(VideoUtils.isStandaloneType(videoInfo.getVideoType())){
				activity.finish();
			}else{
				toggleFullScreen();
			}
			break;
		}
	}

	@Override
	public void onNetworkChanged(final NetworkInfo info) {
		// 网络发生变化
		activity.post2(new Runnable() {
			@Override
			public void run() {
				if (info != null) {
					if (info.isAvailable()) {
						if (info.getType() == ConnectivityManager.TYPE_MOBILE && !VideoUtils.autoPlayEnabled.get()) {
							if (player != null && videoInfo.isMediaPlayerLoaded()) {
								if(!player.isPaused()){
									player.pausePlayback(true);//类似用户暂停的状态
								}
								activity.showDialogWindow(getNetworkDialog());
							}
						} else {
							if(AppSettings.getInstance(activity).getVideoAutoPlayFlag() != 3) {
								setNetworkTipVisibility(View.GONE);
								if (topRoot.isShown()&&!isUserPaused()) {
									resumePlayback();
								}
							}
						}
					} else {
						handleNetworkDisabled();
					}
				} else {
					handleNetworkDisabled();
				}
			}
		});
	}

	/**
	 * Flag 2 allows playback on any connection, flag 1 whenever the network is not disabled, and
	 * any other value allows none.
	 */
	boolean canPlayOnCurrentNetwork() {
		int videoControlType = AppSettings.getInstance(activity)
				.getVideoAutoPlayFlag();
		switch (videoControlType) {
		case 2:
			return NetworkMonitor.getInstance(activity.getApplicationContext()).isConnected();
		case 1:
			return !MarketApplication.isNetworkDisabled();

		}
		return false;
	}

	/**
	 * Only ACTION_DOWN is consumed: with the tip visible it retries like a tip tap, otherwise it
	 * toggles the controls based on the control bar's current visibility. All other actions return
	 * false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (networkTipView.getVisibility() == View.VISIBLE) {
				setControlsVisibility(View.GONE);
				onNetworkTipClick();
			} else {
				if (controlBar.getVisibility() != View.VISIBLE) {
					setControlsVisibility(View.VISIBLE);
				} else {
					setControlsVisibility(View.GONE);
				}
			}

		} else {
			return false;
		}

		return true;
	}



	/**
	 * pausedByCall ensures that only a pause caused by a ringing call is resumed when the line
	 * goes idle.
	 */
	final class CallStateListener extends PhoneStateListener {
        private boolean pausedByCall = false;

        private CallStateListener() {}

		@Override
		public void onCallStateChanged(final int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
			    if (player == null)
                    return;
				// Resumes 2000 ms after the call ends, and only if the view is still shown and the
				// user has not paused in the meantime.
				activity.postDelayed2(new Runnable() {
					
					@Override
					public void run() {
						if (pausedByCall && topRoot.isShown()) {
						    pausedByCall = false;
						    if (!isUserPaused()){
						        player.togglePlayback();
						    }
						}
					}
				}, 2000);
				break;
			case TelephonyManager.CALL_STATE_RINGING:
                if (player == null)
                    return;
				// Paused as non-user so that the idle state can resume it; OFFHOOK changes
				// nothing, so an answered call stays paused until idle.
				player.pausePlayback(false);//非用户暂停
                pausedByCall = true;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Runs for user drags and for handleMessage's own setProgress calls, so the seek position
	 * follows playback continuously. Progress 0 becomes 1, so the target is never 0 ms: duration
	 * 200000 ms at max 1000 gives 200 ms for 0 and 50000 ms for 250.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (!videoInfo.isMediaPlayerLoaded()) {
			return;
		}

		if (seekBar.getId() == R.id.seek_bar) {
			if(player == null || player.getPlayer() == null){
				return;
			}
			if(progress == 0){
				progress = 1;
			}
			int msec = (int) (((float) player.getDuration()) / seekBar.getMax() * progress);
			videoInfo.setSeekPosition(msec);
			if (fromUser) {
				if (loadingView.getVisibility() == View.GONE) {
	               setControlsVisibility(View.VISIBLE);
	            }

				// While paused, handleMessage displays bufferedProgress, so the time text follows
				// the drag.
				if (player.isPaused()) {
					player.bufferedProgress = videoInfo.getSeekPosition();
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.seek_bar) {
			seeking = true;
		}
	}

	/**
	 * Releasing the drag closes the video if the player is not ready or the target is within 1000
	 * ms of the end; otherwise it seeks to the position saved by onProgressChanged.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.seek_bar) {
			seeking = false;
			if (!videoInfo.isMediaPlayerLoaded() || player == null || player.getPlayer() == null) {
				finishVideo();
			}else{
				//拉到最后的判断
				if (player.getDuration() - videoInfo.getSeekPosition() <= 1000) {
					finishVideo();
				} else {
					player.seekTo(videoInfo.getSeekPosition());
					Logger.error("bufferedPrg="+player.bufferedProgress+" -- onStopTrackingTouch : seekto"+videoInfo.getSeekPosition());
				}
			}
		}
	}

	/**
	 * Builds HH:MM:SS with each part padded to two digits: 3725000 ms gives 01:02:05. Hours of 100
	 * or more print with more digits.
	 */
	public String formatTime(final long msec) {
		StringBuilder sb = new StringBuilder();
		long hour = msec / (60 * 60 * 1000);
		if (hour == 0) {
			sb.append("00:");
		} else if (hour < 10) {
			sb.append("0").append(hour).append(":");
		} else {
			sb.append(hour).append(":");
		}

		hour = msec % (60 * 60 * 1000);
		long min = hour / (60 * 1000);
		if (min == 0) {
			sb.append("00:");
		} else if (min < 10) {
			sb.append("0").append(min).append(":");
		} else {
			sb.append(min).append(":");
		}

		long sec = hour % (60 * 1000) / 1000;
		if (sec == 0) {
			sb.append("00");
		} else if (sec < 10) {
			sb.append("0").append(sec);
		} else {
			sb.append(sec);
		}

		return sb.toString();
	}

	public View getWrapper() {
		return wrapper;
	}

	public View getPlayButton() {
		return playButton;
	}


	/**
	 * Reapplies the system music volume on every change to system settings, unless the video is
	 * muted.
	 */
	public class VolumeObserver extends ContentObserver {
		Context context;

		public VolumeObserver(Context cR, Handler handler) {
			super(handler);
			context = cR;
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (!silenced.get()) {
				applySystemVolume();
			}
		}
	}
	/**
	 * Created lazily by registerListeners and unregistered by unregisterListeners.
	 */
	public VolumeObserver observer;

	/**
	 * @param callback
	 *            the callback to set
	 */
	public void setFinishCallback(FinishCallback callback) {
		this.callback = callback;
	}

	/**
	 * Hides the guide, then closes without entering the full-screen exit path and without resuming
	 * playback.
	 */
	public void finishVideo() {
		Logger.error("finishVideo destroy------");
		hideGuide();
		closeVideo(false,true);
	}

	/**
	 * Standalone types release the player and finish the activity without calling the callback.
	 * Other types leave full screen only when fromFull is set and the mask is visible, and report
	 * whether that happened. A landscape configuration is then reset to portrait in both cases.
	 */
	public void closeVideo(boolean fromFull,boolean destroy) {
		if(VideoUtils.isStandaloneType(videoInfo.getVideoType())){
			releasePlayer();
			activity.finish();
		}else{
			if (fromFull&& activity.isMaskVisible()) {
				changeFullScreen(isPaused(),destroy);
			}else{
				fromFull = false;
			}
			
			if(callback != null){
				callback.onFinish(fromFull);
			}
		}
		
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Receives true only when the video was closed from full screen.
	 */
	public interface FinishCallback {
		void onFinish(boolean fullScreen);
	}

	public void startTimers() {
		if (player != null) {
			player.startProgressTimer();
		}
	}

	public void stopTimers() {
		if (player != null) {
			player.cancelTimers();
		}
	}

	/**
	 * Sets silenced to the opposite of the saved preference so that the single toggleSilence(true)
	 * flips it to the saved value and applies mute or system volume without saving again. Example:
	 * saved true, then false, toggled to true, volume 0. It has an effect only once the underlying
	 * player exists.
	 */
	public void initVolume() {
		silenced.set(!AppSettings.getInstance(activity).isVideoSilencePlay());
		Logger.error(" initVolume isSilence "+silenced);
		toggleSilence(true);
	}

	public void hideGuide() {
		if(guideEnabled.get()){
			if (guideView.isGuideVisible()) {
				guideView.setGuideVisible(false);
			}
		}
	}

	public BannerVideoView getGuideView() {
		return guideView;
	}

	/**
	 * Places the guide for the inline start layout in BANNER or ALL mode; any other mode hides it.
	 */
	public void onGuideStart(LagreVideoGuideDownloadInfo downloadInfo){
		if (downloadInfo.getFullScreen() == LagreVideoGuideDownloadInfo.LAGRE_VIDEO_GUIDE_BANNER
				|| downloadInfo.getFullScreen() == LagreVideoGuideDownloadInfo.LAGRE_VIDEO_GUIDE_ALL) {
			if (guideView != null) {
				guideView.applyGuideMarginsForPosition(downloadInfo);
			}
		} else {
			guideView.setGuideVisible(false);
		}
	}

	/**
	 * Places the guide for inline playback in BANNER or ALL mode, used when returning from full
	 * screen; any other mode hides it.
	 */
	public void onGuideRun(LagreVideoGuideDownloadInfo downloadInfo) {
		if (downloadInfo.getFullScreen() == LagreVideoGuideDownloadInfo.LAGRE_VIDEO_GUIDE_BANNER
				|| downloadInfo.getFullScreen() == LagreVideoGuideDownloadInfo.LAGRE_VIDEO_GUIDE_ALL) {
			if (guideView != null) {
				guideView.layoutGuideForPosition(downloadInfo);
			}
		} else {
			guideView.setGuideVisible(false);
		}
	}

	/**
	 * Places the guide for full screen in LANDSCAPE or ALL mode; any other mode hides it.
	 */
	public void onGuideEnd(LagreVideoGuideDownloadInfo downloadInfo) {

		if (downloadInfo.getFullScreen() == LagreVideoGuideDownloadInfo.LAGRE_VIDEO_GUIDE_LANDSCAPE
				|| downloadInfo.getFullScreen() == LagreVideoGuideDownloadInfo.LAGRE_VIDEO_GUIDE_ALL) {
			if (guideView != null) {
				guideView.positionGuide(downloadInfo);
			}
		} else {
			guideView.setGuideVisible(false);
		}
	}

	private void updateGuideProgress(int pos,int duration) {
		updateGuideProgress(videoInfo.getGuideInfo(), pos, duration);
	}

	/**
	 * The window runs from startTime to startTime plus totalTime in whole seconds, both ends
	 * inclusive; pos/1000 is integer division, so 12999 ms counts as second 12. With start 10 and
	 * total 5 the guide shows from 10 s to 15 s. LANDSCAPE acts only in full screen, BANNER only
	 * inline, and ALL always; outside its mode the guide keeps its current visibility.
	 */
	public void updateGuideProgress(LagreVideoGuideDownloadInfo downloadInfo, int pos,
			int duration) {
		RelativeLayout maskLayout = activity.getMaskLayout();
		int startTime = downloadInfo.getStartTime();
		int endTime = downloadInfo.getTotalTime()
				+ startTime;
		float seconds = pos/1000;
		Math.round(duration/1000);
		Logger.verbose("--------视频"+seconds);
		int currentSecond = Math.round(seconds);
		switch (downloadInfo.getFullScreen()) {
		case LagreVideoGuideDownloadInfo.LAGRE_VIDEO_GUIDE_LANDSCAPE:
			Logger.verbose("------------LAGRE_VIDEO_GUIDE_LANDSCAPE");
			if (maskLayout.getVisibility() == View.VISIBLE) {
				if (startTime <= currentSecond && currentSecond <= endTime) {
					if(guideEnabled.get()){
						if(!guideView.isGuideVisible()){
							guideView.setGuideVisible(true);
						}
					}
				} else {
					if(guideEnabled.get()){
						guideView.setGuideVisible(false);
					}
				}
			}

			break;
		case LagreVideoGuideDownloadInfo.LAGRE_VIDEO_GUIDE_BANNER:
			Logger.verbose("------------LAGRE_VIDEO_GUIDE_BANNER");
			if (maskLayout.getVisibility() == View.GONE) {
				if (startTime <= currentSecond && currentSecond <= endTime) {
					if(guideEnabled.get()){
						if(!guideView.isGuideVisible()){
							guideView.setGuideVisible(true);
						}
					}
				} else {
					if(guideEnabled.get()){
						guideView.setGuideVisible(false);
					}
				}
			}
			break;
		case LagreVideoGuideDownloadInfo.LAGRE_VIDEO_GUIDE_ALL:
			Logger.verbose("------------LAGRE_VIDEO_GUIDE_ALL");
			if (startTime <= currentSecond && currentSecond <= endTime) {
				if(guideEnabled.get()){
					if(!guideView.isGuideVisible()){
						guideView.setGuideVisible(true);
					}
				}
			} else {
				if(guideEnabled.get()){
					guideView.setGuideVisible(false);
				}
			}
			break;

		default:
			// An unknown mode always hides the guide, without checking guideEnabled.
			guideView.setGuideVisible(false);
			break;
		}
	}

	/**
	 * None means no recorded pause reason, User a pause from the play button, and Auto a pause
	 * made because the view was hidden.
	 */
	public enum PauseOptType {
		None, User,Auto
	}
}
