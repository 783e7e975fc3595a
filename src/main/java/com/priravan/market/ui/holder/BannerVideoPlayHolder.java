/*
 * Shows a cover image that can turn into an inline video player, as a list item or a standalone
 * banner, with an extra label row, title and app card for style 3. The constructor builds the view
 * tree once through initView, and setupHolder rebinds it to the current BannerVideoInfo: it keeps,
 * adopts or destroys a player, then asks for auto-play. The player is shared through the data
 * object (setPlayer and getPlayer) and registered with VideoControlManager, so a holder rebound to
 * the same data can take over a running player instead of creating one. Lifecycle and page-docking
 * callbacks from AppManager, and video completion, all lead into autoPlayVideo, which posts work
 * to the activity and delays most retries by TIME_AUTO_PLAY.
 */
package com.priravan.market.ui.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.OnlineAnalysisManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.VideoControlManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.adapter.FeaturedAdapter;
import com.priravan.market.ui.adapter.MarketBaseGridAdapter;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import com.priravan.market.ui.adapter.MarketSectionGridAdapter;
import com.priravan.market.ui.adapter.MarketSectionListAdapter;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketVideoPlayer;

public class BannerVideoPlayHolder extends BannerBaseHolder<BannerVideoInfo>
		implements ImageItem, View.OnClickListener,
		AppManager.ActivityLifecycleObserver, MarketVideoPlayer.OnVideoListener, AppManager.MarketPageDockedObserver {

	/**
	 * Trigger kinds passed to autoPlayVideo; each one selects a single branch of its switch.
	 */
	private final int TYPE_AUTO_PLAY_FIRST_LOAD = 0;
	private final int TYPE_AUTO_PLAY_ACT_RESUME = 1;
	private final int TYPE_AUTO_PLAY_PAGE_DOCKED = 2;
	private final int TYPE_AUTO_PLAY_MAIN_GROUP = 3;
	private final int TYPE_AUTO_PLAY_VIDEO_COMPLETION = 4;
	/**
	 * Delay in milliseconds before a posted auto-play attempt runs for resume, page dock,
	 * main-group click and completion.
	 */
	private final int TIME_AUTO_PLAY = 1500;

	private RelativeLayout mContentView;
	private RelativeLayout mImageLayout;

	private ImageView mImgFrame;
	private MarketVideoPlayer mVideoPlayer;

	/**
	 * Raised by blockLayoutRequest and lowered by unblockLayoutRequest around view updates.
	 */
	private boolean mBlockLayout = false;

	private RelativeLayout mSurfaceLayout;
	private LinearLayout mLabelLayout;
	private TextView mLabel;
	private TextView mTxtTitle;
	private SimpleAppInfoHolderForBanner mAppHolder;
	private LinearLayout mAppView;

	private DowlonadVideoGuideHolder mDowlonadVideoGuideHolder;
	private LinearLayout mRootView;

	private boolean needTopLine = false;
	private View topLine;
	/**
	 * Upper bound for the root view's on-screen top in its isShown check; -1 means unset. initView
	 * replaces it with minus half the video height, so with a 400 px video it becomes -200 and the
	 * item still counts as shown while up to half of it is above the screen.
	 */
	private int mOffsetTop = -1;
	/**
	 * Bottom band excluded from the same check; it stays 0 unless the holder sits in a
	 * MarketListView inside MainActivity.
	 */
	private int mOffsetBottom = 0;
	private AbsListView mListView;
	private boolean isInHeader;
	private PageGroup mPageGroup;

	/** 屏幕宽 */
	private int mDisplayWidth;
	/** 屏幕高 */
	private int mDisplayHeight;

	/**
	 * The view tree is built here from getData(), so data must be non-null at construction. A
	 * given adapter is marked as holding GIF views.
	 */
	public BannerVideoPlayHolder(MarketBaseActivity activity,
			AbsListView listView, ImageListAdapter adapter,
			BannerVideoInfo data, boolean isInHeader, boolean isNeedTopLine) {
		super(activity, data, adapter, isInHeader);
		this.mListView = listView;
		this.isInHeader = isInHeader;
		if (adapter != null) {
			adapter.setHasGifView(true);
		}
		// The result is discarded; the screen size is then read from GlobalData's static fields
		// for the isShown bounds.
		GlobalData.getInstance();
		mDisplayWidth = GlobalData.screenWidth;
		mDisplayHeight = GlobalData.screenHeight;
		if (activity instanceof MainActivity
				&& listView instanceof MarketListView) {
			// Example: a bottom padding of 100 px and dip2px(30) returning 60 give mOffsetBottom
			// 160, trimmed from the screen height in isShown.
			mOffsetBottom = listView.getPaddingBottom()
					+ activity.dip2px(30);
		}
		this.needTopLine = isNeedTopLine;
		initView();
	}

	/**
	 * Standalone form with no list or adapter. It registers observers at once, while the list form
	 * registers only when setupHolder runs.
	 */
	public BannerVideoPlayHolder(MarketBaseActivity activity,
			BannerVideoInfo data) {
		this(activity, null, null, data, false, false);
		registerObserver();
	}

	/**
	 * Builds the view tree. Style 3 adds a divider-topped label row and a title. A content area
	 * then stacks the player surface, the cover with a centred play icon and, for style 3 or 4, an
	 * overlay with the ads background. Style 3 also adds an app card container and a closing
	 * divider. Surface, cover and overlay all take their height from
	 * VideoControlManager.getVideoHeight. Without a video URL the play icon is hidden and cover
	 * clicks are dropped.
	 */
	public void initView() {
		if (mOffsetTop == -1) {
			mOffsetTop = -(VideoControlManager.getVideoHeight(mActivity,
					getData()) / 2);
		}
		// isShown is narrowed to the screen area. The root counts as shown only when its left edge
		// is in [0, width) and its top is in [mOffsetTop, height - mOffsetBottom). autoPlayVideo
		// relies on this to judge whether the item is visible enough to play.
		mRootView = new LinearLayout(mActivity) {
			private boolean mLayouted = false;

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
			}

			@Override
			public boolean isShown() {
				int[] location = new int[2];
				try {
					// If the location cannot be read, the array keeps 0,0 and the bounds check
					// runs on those values.
					getLocationOnScreen(location);
				} catch (Throwable e) {
				}
				if (location[0] >= 0 && location[1] >= mOffsetTop
						&& location[1] < mDisplayHeight - mOffsetBottom
						&& location[0] < mDisplayWidth) {
					return super.isShown();
				}
				return false;
			};
		};
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mRootView.setId(R.id.banner_video_root);
		topLine = new View(mActivity);
		topLine.setBackgroundDrawable(mActivity
				.getResDrawable(R.drawable.divider));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mActivity.dip2px(8));
		mRootView.addView(topLine, layoutParams);

		// Must follow creation of topLine, because setTopLineVisible does nothing while topLine is
		// null.
		setTopLineVisible(needTopLine);

		int hPadding = mActivity
				.getThemeDimensionPixel(R.dimen.list_icon_padding_left);

		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only style 3 gets the clickable label row (text plus arrow) and the clickable title.
		// Elsewhere mLabelLayout, mLabel and mTxtTitle stay null.
		if (getData().getStyle() == 3) {
			mLabelLayout = new LinearLayout(mActivity);
			mLabelLayout.setId(R.id.banner_single_title);
			mLabelLayout.setOrientation(LinearLayout.HORIZONTAL);
			mLabelLayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			mLabelLayout.setPadding(hPadding, mActivity.dip2px(8), hPadding, 0);
			mLabelLayout.setOnClickListener(this);
			mRootView.addView(mLabelLayout, layoutParams);

			mLabel = new TextView(mActivity);
			mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
					.getDimensionPixel(R.dimen.list_item_info_text_size));
			mLabel.setTextColor(mActivity
					.getThemeColor(R.color.item_content));
			mLabel.setLines(1);
			mLabel.setGravity(Gravity.LEFT);
			mLabel.setEllipsize(TruncateAt.END);
			mLabel.setText(getData().getmLabel());
			LinearLayout.LayoutParams labelLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			labelLayoutParam.rightMargin = mActivity.dip2px(5);
			mLabelLayout.addView(mLabel, labelLayoutParam);

			ImageView imgMore = new ImageView(mActivity);
			imgMore.setImageDrawable(mActivity
					.getThemeDrawable(R.drawable.arrow_right_sigle));
			labelLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			labelLayoutParam.bottomMargin = mActivity.dip2px(2);
			mLabelLayout.addView(imgMore, labelLayoutParam);

			mTxtTitle = new TextView(mActivity);
			mTxtTitle.setId(R.id.video_title);
			mTxtTitle
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							getActivity()
									.getDimensionPixel(
											R.dimen.general_rule_f_6));
			mTxtTitle
					.setTextColor(mActivity
							.getThemeColor(R.color.general_rule_c_5));
			mTxtTitle.setLines(1);
			mTxtTitle.setGravity(Gravity.LEFT);
			mTxtTitle.setEllipsize(TruncateAt.END);
			mTxtTitle.setText(getData().getmTitle());
			mTxtTitle.setOnClickListener(this);
			mTxtTitle.setPadding(hPadding, mActivity.dip2px(7), hPadding, 0);
			LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mRootView.addView(mTxtTitle, titleLayoutParam);
		}

		mContentView = new RelativeLayout(mActivity);
		if (getData().getStyle() == 3) {
			mContentView.setPadding(hPadding, mActivity.dip2px(9), hPadding, 0);
		}
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mRootView.addView(mContentView, layoutParams);

		mSurfaceLayout = new RelativeLayout(mActivity);
		// Surface and cover share one RelativeLayout at the same height, so toggling the cover's
		// visibility reveals or hides the player beneath it.
		LayoutParams layout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, VideoControlManager.getVideoHeight(
						mActivity, getData()));
		mContentView.addView(mSurfaceLayout, layout);

		mImageLayout = new RelativeLayout(mActivity);
		mImageLayout.setBackgroundColor(mActivity
				.getThemeColor(R.color.bg_banner_video_default));
		mImageLayout.setId(R.id.video_banner_play);
		mImageLayout.setOnClickListener(this);

		mImgFrame = new ImageView(mActivity);
		mImgFrame.setImageDrawable(mActivity
				.getThemeDrawable(R.drawable.video_play));
		RelativeLayout.LayoutParams imgFrameLayoutParams = new RelativeLayout.LayoutParams(
				mActivity
						.getThemeDimensionPixel(R.dimen.video_play_width),
				mActivity
						.getThemeDimensionPixel(R.dimen.video_play_width));

		imgFrameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mImageLayout.addView(mImgFrame, imgFrameLayoutParams);
		layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				VideoControlManager.getVideoHeight(mActivity, getData()));
		mContentView.addView(mImageLayout, layout);
		// The overlay is added after the surface and cover, so it draws over both.
		if (getData().getStyle() == 3) {
			View video = new View(mActivity);
			video.setBackgroundResource(R.drawable.ads_background);
			layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					VideoControlManager.getVideoHeight(mActivity, getData()));
			mContentView.addView(video, layout);

			mAppView = new LinearLayout(mActivity);
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mRootView.addView(mAppView, layoutParams);

			// Appended after the app card container, so this divider closes the style-3 card.
			addCardLine();
		} else if (getData().getStyle() == 4) {
			View video = new View(mActivity);
			video.setBackgroundResource(R.drawable.ads_background);
			layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					VideoControlManager.getVideoHeight(mActivity, getData()));
			mContentView.addView(video, layout);
		}

		// Runs only after mImageLayout exists, because loading resets its background and later
		// replaces it.
		loadImages();
		if (StringUtils.isEmpty(getData().getmVideoUrl())) {
			mImgFrame.setVisibility(View.GONE);
			mImageLayout.setOnClickListener(null);
		}
	}

	/**
	 * True only with no video URL and at least one cover URL. It returns false when data is null
	 * or the cover layout is not yet built.
	 */
	public boolean isOnlyTopImage() {
		BannerVideoInfo info = getData();
		if (info != null && mImageLayout != null) {
			if (StringUtils.isEmpty(info.getmVideoUrl())
					&& (!StringUtils.isEmpty(info.getmImage3GUrl()) || !StringUtils
							.isEmpty(info.getmImageWifiUrl()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Also records the choice in needTopLine; ignored while the divider view does not exist.
	 */
	public void setTopLineVisible(boolean visible) {
		if (topLine != null) {
			needTopLine = visible;
			topLine.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void addCardLine() {
		View view = new View(mActivity);
		view.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mActivity.dip2px(8));
		mRootView.addView(view, layoutParams);
	}

	/**
	 * Rebinds to the current data and settles who owns the player. The outer test keeps the state
	 * when the holder is in full video mode, holds no player, or is registered as playing, and any
	 * held player has the data's id. Otherwise the player is destroyed and the data leaves the
	 * auto-play list. Inside, an unreleased player left on the data is adopted when the list is
	 * shown. A player shared with data last bound by another holder marks the data reused;
	 * anything else marks it not reused.
	 */
	public void setupHolder() {
		if (getData() == null || getData().getmAppInfo() == null) {
			return;
		}
		LogUtils.e("---setupHolder---" + this + "---" + getData().getPlayer()
				+ "---" + getData().getClass() + ",mVideoPlayer "
				+ mVideoPlayer + getData().toString());
		blockLayoutRequest();
		// Example: a held player whose info id differs from the data id fails the second clause,
		// so the else branch destroys it. With no player held, the second clause always passes.
		if ((mActivity.isInFullVideoMode() || mVideoPlayer == null
				|| VideoControlManager.containsPlayHolder(this))
				&& (mVideoPlayer == null || mVideoPlayer.getVideoInfo().getId()
						.equals(getData().getId()))) {
			if (mVideoPlayer == null && !mActivity.isInFullVideoMode()
					&& getData().getPlayer() != null
					&& !getData().getPlayer().isReleased() && mListView != null
					&& mListView.isShown()) {
				// take over the player left on the data by another holder
				mVideoPlayer = getData().getPlayer();
				LogUtils.e("setupHolder mVideoPlayer " + mVideoPlayer);
				// A view can have only one parent, so the player view's old container is emptied
				// before the view moves into this surface.
				ViewGroup parent = (ViewGroup) mVideoPlayer.getRootView()
						.getParent();
				if (parent != null) {
					parent.removeAllViews();
				}
				mVideoPlayer.setTopImageView(mImageLayout);
				mSurfaceLayout.addView(mVideoPlayer.getRootView());
				VideoControlManager.addPlayingHolder(this);
				mVideoPlayer.startPlayer();
				final BannerVideoInfo data = getData();
				data.setReused(true);
				// Clearing the data's reference is posted, so it happens on a later turn of the
				// activity's queue, not during this binding. The player stays held in
				// mVideoPlayer.
				mActivity.post(new Runnable() {
					@Override
					public void run() {
						LogUtils.e("setupholder in post  getData().setPlayer(null)!");
						data.setPlayer(null);
					}
				});
			} else if (mVideoPlayer != null
					&& mVideoPlayer == getData().getPlayer()
					&& hashCode() != getData().getHolderObjId()) {
				getData().setReused(true);
				if (mDowlonadVideoGuideHolder != null) {
					mDowlonadVideoGuideHolder.refreshState();
				}
			} else {
				getData().setReused(false);
				if (mDowlonadVideoGuideHolder != null) {
					mDowlonadVideoGuideHolder.refreshState();
				}
			}
		} else {
			LogUtils.e("---player---"
					+ mActivity.getFullLayout().getVisibility() + "---"
					+ mVideoPlayer);
			destoryPlayer();
			VideoControlManager.removeAutoPlayList(getData());
		}
		setTitle(getData().getmTitle());
		setLabel(getData().getmLabel());
		AppInfo info = getData().getmAppInfo();
		// The app card exists only for style 3. It is created once and rebound with setData on
		// later calls.
		if (info != null && getData().getStyle() == 3) {
			if (mAppHolder == null) {
				mAppHolder = new SimpleAppInfoHolderForBanner(getActivity(),
						getData(), mAdapter, info, isInHeader) {
					// Operator ids 1 to 3 map to their own click nodes; any other id gets the
					// default node.
					@Override
					public long getBannerOperatorClickNode(int operatorId) {
						switch (operatorId) {
						case 1:
							return 25165853L;

						case 2:
							return 25165854L;

						case 3:
							return 25165855L;
						}
						return 25165852L;
					}
				};
				mAppHolder.setData(getData(), info);
			} else {
				mAppHolder.setData(getData(), info);
			}
			mAppHolder.setPosition(getPosition());
			setupHolder(getData(), mAppHolder, info);
		}
		loadImages();
		if (mLabelLayout != null) {
			// A label-visible value of 0 shows the label row; any other value hides it.
			if (((BannerVideoInfo) getData()).getmLabelVisible() == 0) {
				mLabelLayout.setVisibility(View.VISIBLE);
			} else {
				mLabelLayout.setVisibility(View.GONE);
			}
		}
		unblockLayoutRequest();
		// autoPlayVideo only posts its work, so that work runs after setHolderObjId below has
		// marked this holder on the data.
		autoPlayVideo(TYPE_AUTO_PLAY_FIRST_LOAD);
		// The next binding's reuse test compares this stored hash.
		getData().setHolderObjId(hashCode());
		registerObserver();
	}

	/**
	 * Adds the app card view only when it has no parent, so repeated binding does not attach it
	 * twice. mAppView exists only for style 3, the only case that calls this.
	 */
	private void setupHolder(BannerVideoInfo data,
			SimpleAppInfoHolderForBanner holder, AppInfo info) {
		holder.loadImages();
		View view = holder.getRootView();
		if (view.getParent() == null) {
			mAppView.addView(view);
		}
	}

	public SimpleAppInfoHolderForBanner getBannerBottomAppHolder() {
		return mAppHolder;
	}

	public void blockLayoutRequest() {
		mBlockLayout = true;
	}

	public void unblockLayoutRequest() {
		mBlockLayout = false;
	}

	/**
	 * An empty title clears and hides the title view. Outside style 3 mTxtTitle is null and
	 * nothing happens.
	 */
	public void setTitle(String title) {
		if (mTxtTitle != null) {
			blockLayoutRequest();
			if (StringUtils.isEmpty(title)) {
				mTxtTitle.setText("");
				mTxtTitle.setVisibility(View.GONE);
			} else {
				mTxtTitle.setVisibility(View.VISIBLE);
				mTxtTitle.setText(title);
			}

			unblockLayoutRequest();
		}
	}

	/**
	 * An empty label keeps the previous text.
	 */
	public void setLabel(String label) {
		if (mLabel != null && !StringUtils.isEmpty(label)) {
			blockLayoutRequest();
			mLabel.setText(label);
			unblockLayoutRequest();
		}
	}

	public void setPageGroup(PageGroup pageGroup) {
		mPageGroup = pageGroup;
	}

	public MarketVideoPlayer getVideoPlayer() {
		return mVideoPlayer;
	}

	/**
	 * On first use, creates the player and wires it to the surface, cover, listener and guide
	 * holder, hides the cover and reports the start with playType. On every call it then publishes
	 * the player on the data, registers this holder with VideoControlManager and starts playback.
	 * Without a video URL it only hides the play icon and drops cover clicks.
	 */
	public void startPlayer(final int playType) {
		if (StringUtils.isEmpty(getData().getmVideoUrl())) {
			mImgFrame.setVisibility(View.GONE);
			mImageLayout.setOnClickListener(null);
		} else {
			if (mVideoPlayer == null) {
				mVideoPlayer = new MarketVideoPlayer(mActivity, getData(),
						playType);
				// Style 2 is never added as a pager touch interceptor; destoryPlayer applies the
				// same check when removing it.
				if (mPageGroup != null
						&& 2 != getData().getStyle()) {
					mPageGroup.addPagerTouchInterceptor(mVideoPlayer.getRootView());
				}
				mSurfaceLayout.addView(mVideoPlayer.getRootView());
				mVideoPlayer.setTopImageView(mImageLayout);
				mVideoPlayer.registerObserver();
				mVideoPlayer.setOnVideoListener(this);
				// Uses the cover cached under the Wi-Fi URL as the loading background.
				mVideoPlayer.setLoadingBackGround(ImageMemCache.getImage(getData().getmImageWifiUrl()));
				mImageLayout.setVisibility(View.GONE);
				mDowlonadVideoGuideHolder = mVideoPlayer
						.getDowlonadVideoGuideHolder();
				if (mDowlonadVideoGuideHolder != null) {
					mDowlonadVideoGuideHolder.setPosition(getPosition());
					mDowlonadVideoGuideHolder.loadImages();
				}

				OnlineAnalysisManager.reportVideo(mActivity,
						getData(), 0, playType);
			}
			LogUtils.e("startPlayer mVideoPlayer " + mVideoPlayer, new Exception());
			setPlayer(mVideoPlayer);
			VideoControlManager.addPlayingHolder(this);
			VideoControlManager.recordAutoPlay(this);
			if (mDowlonadVideoGuideHolder != null) {
				mDowlonadVideoGuideHolder.loadImages();
			}
			// Exceptions from starting playback are swallowed, and the registrations above stay in
			// place.
			try {
				mVideoPlayer.startPlayer();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Releases the player, removes it from the pager interceptors and the surface, and unregisters
	 * this holder. The cover is shown again in every case, even when no player was held.
	 */
	public void destoryPlayer() {
		blockLayoutRequest();
		if (mVideoPlayer != null) {
			mVideoPlayer.destroyPlayer();
			if (mPageGroup != null
					&& 2 != getData().getStyle()) {
				mPageGroup.removePagerTouchInterceptor(mVideoPlayer.getRootView());
			}
			mVideoPlayer = null;
			LogUtils.e("destoryPlayer mVideoPlayer " + mVideoPlayer + "---"
					+ this);
			mSurfaceLayout.removeAllViews();
			VideoControlManager.removePlayHolder(this);
		}
		unblockLayoutRequest();
		mImageLayout.setVisibility(View.VISIBLE);
		mImageLayout.requestLayout();
	}

	public void reInitVolume() {
		if (mVideoPlayer != null) {
			mVideoPlayer.initVolume();
		}
	}

	/**
	 * Another holder bound to the same data can adopt this player in setupHolder.
	 */
	public void setPlayer(MarketVideoPlayer player) {
		getData().setPlayer(player);
	}

	/**
	 * Confirmation for playing over mobile data. Cancel shows the cover again if no player exists.
	 * Proceed sets ALLOW_MONET_PLAY, so later taps skip the dialog, then starts a manual play of
	 * type 1.
	 */
	private MarketDialog getDialog() {
		MarketDialog.Builder builder = new MarketDialog.Builder(mActivity);
		builder.setTitle(mActivity.getThemeString(R.string.dlg_title_common))
				.setButtonsVisible(true);
		builder.setTextContent(R.string.video_load_mobile);
		builder.setNegativeButtonText(R.string.cancel).setNegativeButtonListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mVideoPlayer == null) {
							mImageLayout.setVisibility(View.VISIBLE);
						}
					}
				});
		builder.setPositiveButtonText(mActivity.getThemeString(R.string.dialog_proceed))
				.setPositiveButtonListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								VideoControlManager.ALLOW_MONET_PLAY
										.set(true);
								startPlayer(1);
							}
						});
		MarketDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void refreshGifState() {
		if (mAppHolder != null) {
			mAppHolder.refreshGifState();
		}
	}

	@Override
	public void refreshState() {
		if (mAppHolder != null) {
			mAppHolder.refreshState();
		}
		if (mDowlonadVideoGuideHolder != null) {
			mDowlonadVideoGuideHolder.refreshState();
		}
	}

	@Override
	public boolean isCurrentActivity(MarketBaseActivity activity) {
		return getActivity() == activity;
	}

	@Override
	public void onActivityCreate() {
	}

	/**
	 * Returns early without a data id. Auto-play is requested first. A user-paused player not in
	 * error then stays paused behind the cover. On the details screen the cover is shown unless
	 * the network changed or the player is in error. The player's own onResume runs last.
	 */
	@Override
	public void onActivityResume() {
		if (getData() == null || getData().getId() == null) {
			return;
		}
		LogUtils.e("onActivityResume:" + BannerVideoPlayHolder.this
				+ ", mVideoPlayer " + mVideoPlayer);
		autoPlayVideo(TYPE_AUTO_PLAY_ACT_RESUME);
		if (mActivity.isInFullVideoMode()) {
			mActivity.getFullLayout().setSystemUiVisibility(View.INVISIBLE);
		}
		if (mVideoPlayer != null) {
			if (mVideoPlayer.isUserPaused() && !mVideoPlayer.isErrorState()) { // 播放视频暂停，显示封面
				mImageLayout.setVisibility(View.VISIBLE);
				mVideoPlayer.pausePlayer(true);
			} else if (mActivity instanceof AppDetailsActivity) { // 在详情页面进入，显示封面
				if (!mVideoPlayer.checkNetChanged()
						&& !mVideoPlayer.isErrorState()) {
					mImageLayout.setVisibility(View.VISIBLE);
				}
			}
			mVideoPlayer.onResume();
		}
	}

	/**
	 * Removes the data from the auto-play list, pauses a running player and shows the cover unless
	 * the player is in error. If the player is released after its onPause, the data leaves the
	 * auto-play list too.
	 */
	@Override
	public void onActivityPause() {
		LogUtils.e("onActivityPause:" + this + ", mVideoPlayer " + mVideoPlayer);
		if (getData() == null) {
			return;
		}
		VideoControlManager.clearAutoPlayList(getData());
		if (mVideoPlayer != null) {
			if (!mVideoPlayer.isPaused()) {
				mVideoPlayer.pausePlayer(false);
			}
			if (!mVideoPlayer.isErrorState()) {
				mImageLayout.setVisibility(View.VISIBLE);
				mImageLayout.requestLayout();
			}
			mVideoPlayer.onPause();
			if (mVideoPlayer.isReleased()) {
				VideoControlManager.removeAutoPlayList(getData());
			}
		}
	}

	/**
	 * Drops the shared temp adapter only when it is this holder's adapter, then destroys the
	 * player, clears the whole auto-play list and unregisters observers.
	 */
	@Override
	public void onActivityDestroy() {
		LogUtils.e("onActivityDestroy:" + this);
		if (mAdapter != null && mAdapter == VideoControlManager.mTempAdapter) {
			VideoControlManager.mTempAdapter = null;
		}
		destoryPlayer();
		VideoControlManager.clearAutoPlayList();
		unregisterObserver();
	}
	
	/**
	 * Registration is posted to the activity, not done inline. Style 2 holders observe the
	 * lifecycle only, not page docking.
	 */
	private void registerObserver() {
		getActivity().post(new Runnable() {
			@Override
			public void run() {
				AppManager.getInstance(mActivity)
						.registerActivityLifecycle(mActivity, BannerVideoPlayHolder.this);
				if (getData().getStyle() != 2) {
					AppManager.getInstance(mActivity)
							.registerMarketPageDockedObserver(
									BannerVideoPlayHolder.this);
				}
			}
		});
	}
	
	/**
	 * Removes both observers, including the page-docked one that style 2 never registered.
	 */
	private void unregisterObserver() {
		getActivity().post(new Runnable() {
			@Override
			public void run() {
				AppManager.getInstance(mActivity)
						.unRegisterActivityLifecycle(
								BannerVideoPlayHolder.this);
				AppManager.getInstance(mActivity)
						.unRegisterMarketPageDockedObserver(
								BannerVideoPlayHolder.this);
			}
		});
	}

	/**
	 * Passes position -1; only the page-docked branch reads the position.
	 */
	private void autoPlayVideo(final int type) {
		autoPlayVideo(type, -1);
	}

	/**
	 * Static, so it is shared by every instance. Each new dock removes the earlier pending
	 * runnable from the default handler before scheduling its own.
	 */
	static Runnable mPageRunnable;

	/**
	 * Shared across instances in the same way, for main-group clicks.
	 */
	static Runnable mGroupRunnable;

	/**
	 * All work is posted to the activity. The gate always lets first load and list-less holders
	 * through; otherwise the root must pass its screen-bounds isShown.
	 */
	private void autoPlayVideo(final int type, final int position) {
		mActivity.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.e("autoPlayVideo ---type " + type + "---position---"
						+ position + "---mListView---"
						+ (mListView == null ? null : mListView.isShown())
						+ "---mRootView.isShown()---" + mRootView.isShown());
				if (mListView == null || type == TYPE_AUTO_PLAY_FIRST_LOAD
						|| mRootView.isShown()) {
					switch (type) {
					case TYPE_AUTO_PLAY_FIRST_LOAD: {
						// Records the page group's current selection as the last position, or -1
						// without a group, before asking VideoControlManager to auto-play this
						// holder.
						if (mPageGroup != null) {
							VideoControlManager.mLastPosition = mPageGroup
									.getSelection();
						} else {
							VideoControlManager.mLastPosition = -1;
						}
						VideoControlManager.autoPlayVideo(mActivity,
								BannerVideoPlayHolder.this, mAdapter);
					}
						break;
					case TYPE_AUTO_PLAY_ACT_RESUME: {
						// Waits TIME_AUTO_PLAY and checks visibility again, since the item may
						// have scrolled away. With an adapter every displayed item is considered,
						// otherwise only this holder.
						mActivity.postDelayed(new Runnable() {
							@Override
							public void run() {
								LogUtils.e("onActivityResume postdelayed getRootView().isShown() "
										+ getRootView().isShown());
								if (mRootView.isShown()) {
									if (mAdapter != null) {
										VideoControlManager
												.autoPlayVideo(
														mActivity,
														mAdapter.getDisplayedItems(),
														mAdapter);
									} else {
										VideoControlManager.autoPlayVideo(
												mActivity,
												BannerVideoPlayHolder.this,
												mAdapter);
									}
								}
							}
						}, TIME_AUTO_PLAY);
					}
						break;
					case TYPE_AUTO_PLAY_PAGE_DOCKED: {
						if (mPageRunnable != null) {
							mActivity.getDefaultHandler().removeCallbacks(
									mPageRunnable);
						}
						mPageRunnable = new Runnable() {
							@Override
							public void run() {
								LogUtils.e("videoholder onPageDocked pos "
										+ position + "--- lastpos---"
										+ VideoControlManager.mLastPosition
										+ ", mAdapter " + mAdapter
										+ ",shown " + mRootView.isShown());
								// Plays only outside full video mode and when isNewPosition
								// accepts the docked position.
								if (!mActivity.isInFullVideoMode()
										&& VideoControlManager
												.isNewPosition(position)) {
									LogUtils.e("videoholder onPageDocked autoplay tabIndex "
											+ position
											+ "--- lastpos---"
											+ VideoControlManager.mLastPosition);
									VideoControlManager
											.clearAutoPlayList(getData());
									if (mAdapter != null) {
										VideoControlManager
												.autoPlayVideo(
														mActivity,
														mAdapter.getDisplayedItems(),
														mAdapter);
									} else {
										VideoControlManager
												.autoPlayVideo(
														mActivity,
														BannerVideoPlayHolder.this,
														mAdapter);
									}
								}
							}
						};
						mActivity.postDelayed(mPageRunnable, TIME_AUTO_PLAY);
					}
						break;
					case TYPE_AUTO_PLAY_MAIN_GROUP: {
						if (mGroupRunnable != null) {
							mActivity.getDefaultHandler().removeCallbacks(
									mGroupRunnable);
						}
						mGroupRunnable = new Runnable() {
							@Override
							public void run() {
								LogUtils.e("videoholder onMainGroupClick --- lasttabIndex---"
										+ VideoControlManager.mLastPosition
										+ "---"
										+ mAdapter);
								// Unlike the dock branch, this one does not check full video mode
								// or position before replaying.
								VideoControlManager
										.clearAutoPlayList(getData());
								if (mAdapter != null) {
									VideoControlManager
											.autoPlayVideo(
													mActivity,
													mAdapter.getDisplayedItems(),
													mAdapter);
								} else {
									VideoControlManager
											.autoPlayVideo(
													mActivity,
													BannerVideoPlayHolder.this,
													mAdapter);
								}
							}
						};
						mActivity.postDelayed(mGroupRunnable, TIME_AUTO_PLAY);
					}
						break;
					case TYPE_AUTO_PLAY_VIDEO_COMPLETION: {
						// Shows the cover, destroys the player and clears it from the data, so
						// setupHolder elsewhere finds no finished player to adopt. After the
						// delay, auto-play is retried only for the adapter types listed.
						mImageLayout.setVisibility(View.VISIBLE);
						destoryPlayer();
						setPlayer(null);
						mActivity.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mAdapter != null
										&& (mAdapter instanceof FeaturedAdapter
												|| mAdapter instanceof MarketBaseListAdapter
												|| mAdapter instanceof MarketBaseGridAdapter
												|| mAdapter instanceof MarketSectionGridAdapter
											|| mAdapter instanceof MarketSectionListAdapter)) {
									VideoControlManager.autoPlayVideo(mActivity,
											mAdapter.getDisplayedItems(),
											mAdapter);
								}
							}
						}, TIME_AUTO_PLAY);
					}
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A title tap records the ad click and path node, then opens the third-party web detail
		// when getAppFrom is 2, otherwise the app details screen.
		switch (v.getId()) {
		case R.id.video_title: {
			// 点击广告应用标题跳转到详情
			if (getData() != null && getData().getmAppInfo() != null) {
				AdsAnalyze.getInstance().clicked(getData().getmAppInfo());
				PathAnalysis.append(25165856L);
				if (getData().getmAppInfo().getAppFrom() == 2) {
					AppInfoListAdapter.enterThirdWapDetail(getActivity(), getData().getmAppInfo());
				} else {
					Intent it = new Intent(getActivity(), AppDetailsActivity.class);
					it.putExtra("EXTRA_DATA_TYPE", 1);
					it.putExtra("EXTRA_DATA", getData().getmAppInfo());
					getActivity().startActivity(it);
				}
			}
		}
			break;
		case R.id.video_banner_play: {
			// The dialog appears only when the auto-play setting is not 1, mobile play is not yet
			// allowed and the connection is mobile. In every other case playback starts at once
			// with type 1.
			if (SettingsManager.getInstance(mActivity)
					.getVideoAutoPlayFlag() != 1
					&& !VideoControlManager.ALLOW_MONET_PLAY.get()
					&& Connectivity.getInstance(mActivity).isMobileConnected()) {
				mActivity.showDialogSafe(getDialog());
			} else {
				startPlayer(1);
			}
		}
			break;
		case R.id.banner_single_title: {
			// 单应用顶部标签
			if (getData().getLabelLaunchInfo() != null) {
				// Runs only when the data has launch info for the label; the launch id is passed
				// as a string.
				PathAnalysis.append(25165851L);
				//顶部标签点击发断点监测点
				LaunchManager.getInstance().launch(getData().getLabelLaunchInfo(),
						mActivity, 28, String.valueOf(getData().getLabelLaunchInfo().getLaunchId()));
			}
		}
		break;
		}
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	@Override
	public void setData(BannerVideoInfo data) {
		super.setData(data);
	}

	/**
	 * The cache key is the hash of the URL string. The local image is tried first and downloaded
	 * only on a miss. data is cast to String, so it must be a URL.
	 */
	@Override
	public Drawable loadInBackground(Object data) {
		String key = String.valueOf(data.hashCode());
		Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), key,
				true);
		if (drawable == null) {
			drawable = AsyncImageLoader.downloadImage(getActivity(), key,
					(String) data, true);
		}
		return drawable;
	}

	public boolean shouldDisplayImages() {
		return SettingsManager.getInstance(getActivity()).isShowIcon();
	}

	/**
	 * Accepts only this holder's two cover URLs, and only when icons are enabled in settings. Both
	 * URLs must be non-null, because equals is called on them.
	 */
	@Override
	public boolean onLoadStart(Object data) {
		if (getData().getmImageWifiUrl().equals(data)
				|| getData().getmImage3GUrl().equals(data)) {
			return shouldDisplayImages();
		} else {
			return false;
		}
	}

	/**
	 * For a non-null drawable of either cover URL, caches and pins it, sets it as the cover
	 * background and hands it to a live player as its loading background.
	 */
	@Override
	public void onLoadComplete(Object data, Drawable drawable) {
		if ((getData().getmImageWifiUrl().equals(data) || getData()
				.getmImage3GUrl().equals(data)) && drawable != null) {
			ImageMemCache.putImage(data, drawable);
			ImageMemCache.keepImage(drawable);
			mImageLayout.setBackgroundDrawable(drawable);
			if (mVideoPlayer != null) {
				mVideoPlayer.setLoadingBackGround(drawable);
			}
		}
	}

	/**
	 * Cancels any pending cover load for this holder, resets the cover to the default colour so an
	 * image from earlier data is not left showing, then loads both URLs. The app card loads its
	 * own images.
	 */
	@Override
	public void loadImages() {

		AsyncImageLoader.getInstance(getActivity()).cancel(
				getData().getmImage3GUrl(), getData().getmImageWifiUrl(), this);
		mImageLayout.setBackgroundColor(mActivity
				.getThemeColor(R.color.bg_banner_video_default));
		AsyncImageLoader.getInstance(getActivity()).load(
				getData().getmImage3GUrl(), getData().getmImageWifiUrl(), this);
		
		if (mAppHolder != null) {
			mAppHolder.loadImages();
		}
	}

	@Override
	public void cancelLoadImages() {
		AsyncImageLoader.getInstance(getActivity()).cancel(getData().getmImage3GUrl(), getData().getmImageWifiUrl(), this);
		
		if (mAppHolder != null) {
			mAppHolder.cancelLoadImages();
		}
	}

	/**
	 * isFullMode is only logged; completion in either mode takes the same path.
	 */
	@Override
	public void onCompletion(boolean isFullMode) {
		LogUtils.e("-------onCompletion------" + isFullMode);
		autoPlayVideo(TYPE_AUTO_PLAY_VIDEO_COMPLETION);
	}

	/**
	 * AppManager matches page-docking events to this holder by page group identity.
	 */
	@Override
	public boolean isCurrentPageGroup(PageGroup pager) {
		return mPageGroup == pager;
	}

	@Override
	public void onPageDocked(int newPosition) {
		autoPlayVideo(TYPE_AUTO_PLAY_PAGE_DOCKED, newPosition);
	}

	@Override
	public void onMainGroupClick() {
		autoPlayVideo(TYPE_AUTO_PLAY_MAIN_GROUP);
	}

}
