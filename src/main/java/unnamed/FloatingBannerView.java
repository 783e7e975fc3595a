/*
 * Hosts a content view at full size and floats a banner container over it that holds a bitmap or
 * GIF image plus a close button. refreshBanner picks the banner (the pending one, or one fetched
 * from AppManager) and skips ids recorded as closed. It loads the image either through
 * ImageLoader4 callbacks ending in showDrawable or from raw GIF bytes; both paths wait 500 ms and
 * place the container only once the content view has a nonzero height. Dragging the container
 * moves it inside the content view, releasing it snaps it to the nearer side, and a touch that
 * stays within the touch slop counts as a click on the banner or the close button. For GIF
 * banners, scroll callbacks slide the container out and back in, tracked by a BannerState shared
 * with the animation listeners. setContentView and setGifView/attachGifView must be called before
 * anything shows, and unregisterListeners undoes the AppManager registrations made in the
 * constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.plugin.framework.BySDKLibInvoke;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * floating pop / gif banner shown over the content view
 */
public class FloatingBannerView extends AbsoluteLayout implements
		ImageLoader4.ImageCallback, AppManager.BannerChangeListener,
		AppManager.BannerRefreshListener, ScrollStateListener {

	/**
	 * Phase of the slide animation used for GIF banners; Hiden is reached only when a hide
	 * animation ends, and Dock is reached when a show animation ends.
	 */
	public static enum BannerState {
		Dock, AnimOut, AnimIn, Hiden
	}

	/**
	 * Fixed id given to the gif view so the close button's RelativeLayout rules in
	 * layoutCloseButton can refer to it.
	 */
	private int gifViewId = 1;// id of gif view

	/**
	 * Copied from the current banner in refreshBanner; it selects the layout formula and close
	 * button style, and only GifType banners react to scroll events.
	 */
	private PopBannerInfo.BannerType popBannerType = null;

	private MarketBaseActivity activity;

	/**
	 * Set on every refreshBanner call, possibly to null; click, close and update handling all act
	 * on this instance.
	 */
	private PopBannerInfo currentBannerInfo;// banner info to be displayed

	private RelativeLayout container;// gif view container layout
	private GifImageView gifImageView;// gif view
	private ImageView closeButton;

	/**
	 * Added to the y position computed in the layout code.
	 */
	private int verticalOffset;// vertical offset of the banner, unit: px
	/**
	 * The banner's bottom edge may not go below contentHeight - bottomOffset, both when placed and
	 * when dragged.
	 */
	private int bottomOffset; // the offset of dock point to the bottom, same
								// with content view

	private GestureDetector gestureDetector;// gesture detector
	/**
	 * Minimum top of the container in content coordinates; the finger position is clamped to this
	 * value plus viewOffset.
	 */
	private int dragTopLimit;// top limit to where the dragged view can go,
								// relative to screen

	private float density;
	/**
	 * Images are scaled by this factor, so at density 1.5 they keep their pixel size and at
	 * density 3.0 they are doubled.
	 */
	private float scaleFactor;// scale factor, density relative to 1.5
	private int closeButtonSize;// size of the close button, unit: px
	private int closeMargin = 0;// right margin kept for the close button, unit: px

	/**
	 * Written by both animation listeners and by onScrollFling, which sets AnimOut before the hide
	 * animation actually starts.
	 */
	BannerState state = BannerState.Dock;

	/**
	 * While true and no banner is pending, refreshBanner selects no banner and hides the
	 * container.
	 */
	private boolean suppressed = false;// used to suppress the floating banner

	/**
	 * Hide animations move the state to AnimOut and then Hiden; onScrollIdle reads these states to
	 * decide whether to schedule a show.
	 */
	Animation.AnimationListener outAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			state = BannerState.AnimOut;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			state = BannerState.Hiden;
		}
	};

	Animation.AnimationListener inAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			state = BannerState.AnimIn;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			state = BannerState.Dock;
		}
	};

	/**
	 * gesture detector in this view, to drag the animation view
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		// Called by the detector only for events passed while touchInside is true; it moves the
		// container by the deltas computed in handleTouch.
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			Logger.log("onGestureTouch onScroll-----" + actionName(e2.getAction())+",("+e1.getX()+","+e1.getY()+") ,("+e2.getX()+","+e2.getY()+")"+" distanceX:"+distanceX+" distanceY:"+distanceY);

			// Any scroll the detector recognises marks the touch as a drag, so finishDrag will not
			// treat the release as a click.
			moved = moved && false;
			clampDragPosition();

			lastX = rawX;

			// Pins lastY to the draggable band. Example: with the band starting at 200, a finger
			// at 60 leaves lastY at 200; moving back to 250 gives deltaY 50, so the banner moves
			// down only as far as the finger is past the limit.
			if (rawY < viewOffset + dragTopLimit) {
				lastY = viewOffset + dragTopLimit;
			} else if (rawY > (activity.getWindowManager().getDefaultDisplay().getHeight() - bottomOffset)) {
				lastY = activity.getWindowManager().getDefaultDisplay().getHeight() - bottomOffset;
			} else {
				lastY = rawY;
			}

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

	};

	/**
	 * Set on ACTION_DOWN from a hit test against the container's screen bounds; while it is true,
	 * handleTouch consumes the events and feeds them to the gesture detector.
	 */
	boolean touchInside = false;

	private Animation showAnim = null;
	private Animation showAnimMirrored = null;
	private Animation hideAnim = null;
	private Animation hideAnimMirrored = null;

	/**
	 * Show and hide runnables are posted here so onScrollFling and onScrollIdle can cancel each
	 * other's pending work.
	 */
	private final Handler handler = new Handler();

	/**
	 * Uses the mirrored slide-out when the banner sits on the left half, so it leaves through the
	 * nearer edge, and pauses the GIF while it is hidden.
	 */
	private final Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			if (hideAnim != null && container != null) {
				container.startAnimation(onLeftSide ? hideAnimMirrored : hideAnim);
				if (gifImageView != null) {
					gifImageView.setPaused(true);
				}
			}
		}
	};

	/**
	 * Also pauses the GIF; the delayed runnable in onScrollIdle resumes it once the state is back
	 * to Dock.
	 */
	private final Runnable showRunnable = new Runnable() {

		@Override
		public void run() {
			if (showAnim != null && container != null) {
				container.startAnimation(onLeftSide ? showAnimMirrored : showAnim);
				if (gifImageView != null) {
					gifImageView.setPaused(true);
				}
			}
		}
	};

	/**
	 * Scaled touch slop from ViewConfiguration; a touch that stays within this distance of the
	 * down point still counts as a click.
	 */
	private int touchSlop;// min moved pixels, decide whether the view is
							// moved, unit:px

	private boolean moved;// true while the touch stays within touch slop

	/**
	 * downX/downY anchor the slop distance; lastX/lastY are the previous position used to compute
	 * deltaX/deltaY for each move.
	 */
	private float downX, downY;// raw position of touch down
	private float rawX, rawY;// raw position during touch event
	private float lastX, lastY;// previous position
	private float deltaX, deltaY;// delta position
	private float moveDistance;// distance from the touch down position
	/**
	 * Computed once per ACTION_DOWN and used only to convert the dragTopLimit to screen
	 * coordinates.
	 */
	private float viewOffset;// offset of view relative to screen
	private View contentView;

	/**
	 * Chosen in onScrollFling from the container's left edge, and reused by both runnables so
	 * hiding and showing use the same side.
	 */
	private boolean onLeftSide;

  /**
   * Builds the container, loads the four slide animations, and registers with AppManager for both
   * refresh and change events; the matching removals happen in unregisterListeners, and in
   * closeBanner for the change listener.
   */
  public FloatingBannerView(MarketBaseActivity activity) {
		super(activity);
		this.activity = activity;
		container = new RelativeLayout(getContext());
		// Long press is disabled so a held finger still reaches onScroll and the release logic.
		gestureDetector = new GestureDetector(this.activity, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);

		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		showAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_in_from_right);
		showAnimMirrored = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_in_from_left);
		hideAnimMirrored = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_out_to_left);
		hideAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_out_to_right);

		// Both show variants share one listener and both hide variants share the other, so the
		// state does not depend on which side is used.
		showAnim.setAnimationListener(inAnimListener);
		showAnimMirrored.setAnimationListener(inAnimListener);
		hideAnimMirrored.setAnimationListener(outAnimListener);
		hideAnim.setAnimationListener(outAnimListener);

		updateDensity();
		AppManager.getInstance((Context) this.activity).addBannerRefreshListener(
				(AppManager.BannerRefreshListener) this);
		AppManager.getInstance((Context) this.activity).addBannerChangeListener(
				(AppManager.BannerChangeListener) this);
	}

	public BannerState getGifViewStatus() {
		return state;
	}

	/**
	 * Counterpart of the constructor's registrations.
	 */
	public void unregisterListeners() {
		AppManager.getInstance((Context) activity).removeBannerRefreshListener((AppManager.BannerRefreshListener) this);
		AppManager.getInstance((Context) activity).removeBannerChangeListener((AppManager.BannerChangeListener) this);
	}

	private void updateDensity() {
		density = (float) activity.getResources().getDisplayMetrics().density;
		this.scaleFactor = (float) (density / 1.5);
	}

	public View getContentView() {
		return this.contentView;
	}

	/**
	 * Takes effect at the next refreshBanner; setSemPopBannerInfo(null) clears it again.
	 */
	public void suppressBanner() {
		suppressed = true;
	}

	/**
	 * Banner supplied from outside; once set, refreshBanner uses it instead of asking AppManager,
	 * and only a later non-null value replaces it.
	 */
	private PopBannerInfo pendingBannerInfo = null;

	/**
	 * A null argument clears suppression and refreshes. A dynamic banner without bytes is first
	 * loaded on a background task, and refreshBanner then runs from the task callback; any other
	 * banner refreshes at once.
	 */
	public void setSemPopBannerInfo(final PopBannerInfo bannerInfo) {
		if (bannerInfo == null) {
			suppressed = false;
			refreshBanner();
		} else {
			pendingBannerInfo = bannerInfo;
			if (pendingBannerInfo.getImageType() == PopBannerInfo.ImageType.DynamicType
					&& pendingBannerInfo.getData() == null) {
				TaskExecutor2.execute(new Runnable() {
					@Override
					public void run() {
						// The cached GIF file name is the hash code of the icon URL inside the
						// manage directory; the same hash is the cache key for the network
						// fallback.
						String filePath = StorageDirs
								.getManageDirectory(getContext())
								+ String.valueOf(pendingBannerInfo.getIconUrl()
										.hashCode());
						Logger.log("==== requestPopBanner get gif DynamicType filePath:"+filePath);
						InputStream inputStream = null;
						try {
							inputStream = new FileInputStream(filePath);
						} catch (FileNotFoundException e) {
							inputStream = ImageLoader4.loadUrlStream(
									getContext(), String
											.valueOf(pendingBannerInfo
													.getIconUrl().hashCode()),
									pendingBannerInfo.getIconUrl(), false);
						}
						Logger.log("==== requestPopBanner inputStream inputStream:"+inputStream);
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						try {
							// Copies the stream in 1 KB chunks; a failure is logged and leaves the
							// data unset, so onFinished does not refresh.
							while ((len = inputStream.read(buffer)) > 0) {
								outStream.write(buffer, 0, len);
							}
							outStream.flush();
							pendingBannerInfo.setData(outStream.toByteArray());

						} catch (Exception e) {
							Logger.logException(e);
						} finally {
							try {
								if (inputStream != null) {
									inputStream.close();
								}
								if (outStream != null) {
									outStream.close();
								}
							} catch (IOException e) {
							}
						}
					}

				}, new TaskCallback() {
					@Override
					public void onFinished() {
						// Reads pendingBannerInfo at callback time, so if the banner was replaced
						// meanwhile the check applies to the newer banner.
						if (pendingBannerInfo.getData() != null) {
							refreshBanner();
						}
					}
				});
			} else {
				refreshBanner();
			}
		}
	}

	/**
	 * A null view is ignored. Otherwise the old content view is replaced, and the new one is
	 * detached from its current parent first, because a view can have only one parent.
	 */
	public void setContentView(View view) {
		if (view != null) {
			removeView(contentView);
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			contentView = view;
			// Pinned at 0,0 at full size; the banner container is added later, so it is drawn
			// above the content.
			addView(view, new AbsoluteLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
		}
	}

	private int displayId;

	/**
	 * Uses the view_height_screen dimension as the bottom offset.
	 */
	public void setGifView(GifImageView gifView, int display) {
		attachGifView(gifView, activity.getDimensionPixelOffset(R.dimen.view_height_screen),display);
	}

	/**
	 * Replaces the previous gif view, records the dock offset and display id used for banner
	 * lookup and stats, and refreshes immediately; a null view only detaches the old one.
	 */
	public void attachGifView(GifImageView gifView, int offset,int display) {
		this.bottomOffset = offset;
		this.displayId = display;
		container.removeView(this.gifImageView);
		this.gifImageView = gifView;
		if (gifView != null) {
			gifView.setId(gifViewId);
			refreshBanner();
			// Routes the container's touches through handleTouch so the banner can be dragged and
			// clicked.
			container.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return FloatingBannerView.this.handleTouch(event);
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Tracks the raw finger position, decides whether the touch is still a tap, and hands events
	 * to the gesture detector for dragging; a release or cancel that the detector does not consume
	 * ends the drag in finishDrag.
	 */
	public boolean handleTouch( MotionEvent event) {
		if (gifImageView != null) {
			rawX = event.getRawX();
			rawY = event.getRawY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = rawX;
				downY = rawY;
				// Container bounds on screen; a down outside them leaves touchInside false, so the
				// whole gesture is ignored and false is returned.
				int[] location = new int[2];
				container.getLocationOnScreen(location);
				touchInside = downX >= location[0]
						&& downX <= (location[0] + container.getWidth())
						&& downY >= location[1]
						&& downY <= (location[1] + container.getHeight());
				lastX = rawX;
				lastY = rawY;
				moveDistance = 0;
				viewOffset = DrawableUtils.getViewOffset(this);// calculate offset on touch down
				gifImageView.setPaused(true);
				// Starts each touch as a tap; the slop check below or onScroll can only turn it
				// false.
				moved = true;
				break;
			case MotionEvent.ACTION_MOVE:
				deltaX = rawX - lastX;
				deltaY = rawY - lastY;
				// calculate movement
				moveDistance = (float) Math.sqrt((rawX - downX)
						* (rawX - downX) + (rawY - downY) * (rawY - downY));

				// The AND with false makes leaving the slop permanent for this touch; returning
				// inside the slop does not turn it back into a tap.
				if (moveDistance < touchSlop) {
					moved = moved & true;
				} else {
					moved = moved & false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			default:
				break;
			}

			// The gesture detector is called only when touchInside is true, because of the
			// short-circuit.
			if (touchInside
					&& !gestureDetector.onTouchEvent(event)
					&& (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL || event
							.getAction() == MotionEvent.ACTION_OUTSIDE)) {
				finishDrag(event);
				touchInside = false;
				return true;
			}

			if (touchInside) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Snaps the container horizontally to the edge on the finger's side and keeps its top, then
	 * resumes the GIF and handles a tap.
	 */
	private void finishDrag(MotionEvent e) {
		int l, t, r, b;
		// Example: on a 1080 px wide display, a release at x 400 puts the container's left edge at
		// 0; a release at 700 puts its right edge at 1080.
		if (rawX < activity.getWindowManager().getDefaultDisplay().getWidth() / 2) {
			l = 0;
			r = l + container.getWidth();
		} else {
			r = activity.getWindowManager().getDefaultDisplay().getWidth();
			l = r - container.getWidth();
		}
		t = container.getTop();
		b = t + container.getHeight();

		container.layout(l, t, r, b);
		// The layout params are updated as well, so a later layout pass keeps the snapped position
		// instead of restoring the old one.
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		if (lp != null) {
			lp.x = l;
			lp.y = t;
		}
		gifImageView.setPaused(false);
		// handle click on the close button or on the banner
		if (moved) {
			// A tap on the close button closes the banner as a user close; any other tap opens the
			// banner.
			if (isInsideCloseButton(e)) {
				closeBanner(true);
			} else {
				handleClick();
			}
		}
	}

	/**
	 * Reports the click, closes the banner as clicked, and either opens a page of MainActivity (id
	 * "-1") or dispatches the banner's launch info with its id.
	 */
	private void handleClick() {
		if (currentBannerInfo != null) {
			if (currentBannerInfo.getBannerType() == PopBannerInfo.BannerType.PopType) {
				// Pop and gif banners use different base codes with displayId ORed in.
				StatsReporter
						.report(0x2200000 | this.displayId);
			} else if (currentBannerInfo.getBannerType() == PopBannerInfo.BannerType.GifType) {
				StatsReporter
						.report(0x2100000 | this.displayId);
			}
			AdStatistics.getInstance().reportClicked(currentBannerInfo);
			// The close is done before navigating; with close flag bit 8 set, the banner stays on
			// screen.
			closeBanner(false);
			String urls[] = null;
			String bannerId = currentBannerInfo.getBannerId();
			// Navigates only when MainActivity is the foreground activity and not finishing; other
			// activities are finished first, and the method returns without dispatching.
			if ("-1".equals(bannerId)) {
				MainActivity activity = MainActivity.getInstance();
				if (activity != null && !activity.isFinishing()
						&& MarketBaseActivity.getCurrentActivity() == activity) {// only if MainActivity is the current activity
					MarketBaseActivity.finishOthers(activity);
					activity.showPage(4, 0, false);
				}
				return;
			}

			// An id with exactly three MARKER-separated parts is reduced to the middle part for
			// dispatch.
			if (bannerId.contains(FormatUtils.MARKER)) {
				urls = bannerId.split(FormatUtils.MARKER);
				if (urls != null && urls.length == 3) {
					bannerId = urls[1];
				}
			}
			currentBannerInfo.copyTo((LaunchInfo) currentBannerInfo.getLaunchInfo());
			ActionDispatcher.getInstance().dispatch(currentBannerInfo.getLaunchInfo(), activity, 5, bannerId);
		}
	}

	/**
	 * move the container by deltaX / deltaY, keeping it inside the content view
	 */
	private void clampDragPosition() {
		// Moves the container by the current deltas and clamps it to the content view:
		// horizontally within its width, vertically between dragTopLimit and height -
		// bottomOffset.
		if (container == null || !container.isShown() || contentView == null) {
			return;
		}

		// Example: a container 100 px wide at left 10 with deltaX -30 gives l = -20, which is
		// corrected to l = 0, r = 100.
		int l = container.getLeft() + (int) deltaX;
		int t = container.getTop() + (int) deltaY;
		int r = container.getRight() + (int) deltaX;
		int b = container.getBottom() + (int) deltaY;
		// try to correct the position, not beyond drag top limit
		if (l < 0) {
			l = 0;
			r = l + container.getWidth();
		} else if (r > contentView.getWidth()) {
			r = contentView.getWidth();
			l = r - container.getWidth();
		}

		if (t < (0 + dragTopLimit)) {
			t = 0 + dragTopLimit;
			b = t + container.getHeight();
		} else if (b > contentView.getHeight() - bottomOffset) {
			b = contentView.getHeight() - bottomOffset;
			t = b - container.getHeight();
		}

		container.layout(l, t, r, b);

		// Keeps the layout params in step so the next layout pass does not move the container
		// back.
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		if (lp != null) {
			lp.x = l;
			lp.y = t;
		}
	}

	/**
	 * Applies the new limit at once by re-clamping the container vertically.
	 */
	public void setDragTopLimit(int dragTopLimit, boolean absolute) {
		this.dragTopLimit = dragTopLimit;
		clampToLimit();
	}

	public int getDragTopLimit() {
		return dragTopLimit;
	}

	/**
	 * Same vertical clamp as the drag, without moving the container; it is skipped until the
	 * container is shown and has been measured.
	 */
	private void clampToLimit() {
		if (container == null || !container.isShown() || contentView == null) {
			return;
		}
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		if (lp == null || container.getHeight() <= 0) {
			return;
		}

		int l = container.getLeft();
		int t = container.getTop();
		int r = container.getRight();
		int b = container.getBottom();
		if (t < (0 + dragTopLimit)) {
			t = 0 + dragTopLimit;
			b = t + container.getHeight();
		} else if (b > contentView.getHeight() - bottomOffset) {
			b = contentView.getHeight() - bottomOffset;
			t = b - container.getHeight();
		}
		container.layout(l, t, r, b);
		lp.x = l;
		lp.y = t;
	}

	@Override
	public Drawable getErrorDrawable(Object arg0) {
		return DrawableCache.getSmallDrawable(arg0);
	}

	@Override
	public Drawable getLoadingDrawable(Object arg0) {
		// Looks up the icon cache by the hash code of the request, then falls back to loading the
		// URL; the request is assumed to be a String URL.
		String key = String.valueOf(arg0.hashCode());
		Drawable drawable = ImageLoader4.loadIcon(activity, key, true);
		if (drawable == null) {
			String url = (String) arg0;
			drawable = ImageLoader4.loadUrlDrawable(activity, key, url, true);
		}
		return drawable;
	}

	@Override
	public void showDrawable(Object arg0,final Drawable arg1) {
		DrawableCache.putSmallDrawable(arg0, arg1);
		DrawableCache.recycleSmallDrawable(arg1);

		final Bitmap bmp = scaleBitmap(((BitmapDrawable) arg1).getBitmap());
		postDelayed(new Runnable() {

					@Override
					public void run() {
						if (gifImageView == null || currentBannerInfo == null || contentView == null) {
							return;// views or banner info removed during the delay
						}
						int heigth = contentView.getHeight();
						if (heigth > 0) {
							AdStatistics.getInstance().reportDisplayed(currentBannerInfo);
							removeView(container);
							gifImageView.setImageBitmap(bmp);
							LayoutParams lp = null;
							// Pop banners sit at the right edge with their bottom on the dock
							// line. Example: a 300x200 bitmap, content height 1200, bottomOffset
							// 100 and a 1080 px display give x 780, y 900.
							if (popBannerType == PopBannerInfo.BannerType.PopType) {
							    lp = new LayoutParams(
									bmp.getWidth(),
									bmp.getHeight(),
									activity.getWindowManager().getDefaultDisplay().getWidth()
											- bmp.getWidth(),
									heigth
											- bottomOffset - bmp.getHeight());

								layoutCloseButton(bmp.getWidth(), bmp.getHeight());
								addView(container, lp);
							} else {
								// Other banners get extra room for the close button above and
								// closeMargin to the right. Example: content height 1200,
								// bottomOffset 100, closeButtonSize 46 and verticalOffset 0 give y
								// = 1100/2 - 46 = 504.
								lp = new LayoutParams(
										bmp.getWidth()
												+ closeMargin,
										bmp.getHeight()
												+ closeButtonSize,
										activity.getWindowManager().getDefaultDisplay().getWidth()
												- bmp.getWidth()
												- closeMargin,
										(heigth - bottomOffset)
												/ 2
												+ verticalOffset
												- closeButtonSize);
								layoutCloseButton(bmp.getWidth(), bmp.getHeight());
								addView(container, lp);
							}
						}
					}

				}, 500);
	}

	/**
	 * Rebuilds the container's children: the gif view is pinned to the bottom, and a new close
	 * button sized closeButtonSize is aligned to its right edge, overlapping its top for pop
	 * banners and sitting above it otherwise.
	 */
	private void layoutCloseButton(int w, int h) {
		container.removeView(gifImageView);
		// The gif view gets a width of w + closeMargin and a right margin of closeMargin.
		RelativeLayout.LayoutParams lpGif = new RelativeLayout.LayoutParams(w + closeMargin,h);
		lpGif.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpGif.rightMargin = closeMargin;
		container.addView(gifImageView, lpGif);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, gifImageView.getId());
		container.removeView(closeButton);
		closeButton = new ImageView(activity);
		if (popBannerType == PopBannerInfo.BannerType.PopType) {
			lp.addRule(RelativeLayout.ALIGN_TOP, gifImageView.getId());
			closeButton.setBackgroundDrawable(activity.loadDrawable(R.drawable.close_notify_bar));
		} else {
			lp.addRule(RelativeLayout.ABOVE, gifImageView.getId());
			if (popBannerType == PopBannerInfo.BannerType.GifType) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			closeButton.setBackgroundDrawable(activity.loadDrawable(R.drawable.close_gif_bar));
		}

		closeButton.setOnClickListener(new CloseClickListener());
		container.addView(closeButton, lp);
	}

	/**
	 * Clicking the close button counts as a user close.
	 */
	class CloseClickListener implements OnClickListener {

		private CloseClickListener() {
		}

		@Override
		public void onClick(View v) {
			closeBanner(true);
		}
	}

	/**
	 * Hit test of the raw event position against a closeButtonSize square at the button's screen
	 * position; the right and bottom edges are excluded.
	 */
	public boolean isInsideCloseButton(MotionEvent e) {
		boolean result = false;
		if (e != null && closeButton != null) {
			int loc[] = new int[2];
			closeButton.getLocationOnScreen(loc);
			int l = loc[0];
			int r = loc[0] + closeButtonSize;
			int t = loc[1];
			int b = loc[1] + closeButtonSize;
			result = e.getRawX() >= l && e.getRawX() < r && e.getRawY() >= t
					&& e.getRawY() < b;
		}
		return result;
	}

	/*
	 * close the banner; remembers its id as closed when its close flag asks
	 * for it
	 */
	private void closeBanner(boolean dispatchClicked) {
		// The close flag bits set what happens. Bit 1 records the id when the user closes the
		// banner; bit 4 records it when the banner was clicked. Without dispatchClicked, bit 8
		// keeps the banner visible and registered.
		if (currentBannerInfo != null) {
			// update close banner flag to prefs
			if ((dispatchClicked && (currentBannerInfo.getCloseFlag() & 1) == 1)
					|| (!dispatchClicked && (currentBannerInfo.getCloseFlag() & 4) == 4)) {
				String closedIds = AppPrefs.getInstance(
						activity).getPopBannerCloseIds();
				// Ids are stored as PLACEHOLDER id PLACEHOLDER id PLACEHOLDER..., so searching
				// with placeholders on both sides matches whole ids only.
				if (closedIds != null
						&& currentBannerInfo != null
						&& !closedIds.contains(FormatUtils.PLACEHOLDER
								+ currentBannerInfo.getBannerId()
								+ FormatUtils.PLACEHOLDER)) {
					String split[] = FormatUtils.split(closedIds,
							FormatUtils.PLACEHOLDER);
					// Past 200 entries, the list is rebuilt by FormatUtils.join from index 100 on,
					// which bounds the stored string.
					if (split != null && split.length > 200) {
						closedIds = FormatUtils.PLACEHOLDER
								+ FormatUtils.join(split,
										FormatUtils.PLACEHOLDER, 100, split.length);
					}
					closedIds += currentBannerInfo.getBannerId()
							+ FormatUtils.PLACEHOLDER;
					AppPrefs
							.getInstance(activity).setPopBannerCloseIds(closedIds);
				}
			}

			// The dismiss and the teardown below run under the same condition.
			if (dispatchClicked
					|| (currentBannerInfo.getCloseFlag() & 8) != 8) {
				AppManager.getInstance(
						(Context) activity).dismissPopBanner(currentBannerInfo);
			}

			if (dispatchClicked
					|| (currentBannerInfo.getCloseFlag() & 8) != 8) {
				if (closeButton != null) {
					closeButton.setVisibility(View.GONE);
					container.removeView(closeButton);
				}
				if (gifImageView != null) {
					gifImageView.setVisibility(View.GONE);
					container.removeView(gifImageView);
				}
				try {
					removeView(container);
				} catch (Exception e) {
					Logger.logException(e);
				}
				// Only the change listener is removed; the refresh listener stays, so a later
				// refresh can still show a banner.
				AppManager.getInstance(
						(Context) activity)
						.removeBannerChangeListener((AppManager.BannerChangeListener) this);
				AppManager.getInstance(
						(Context) activity).notifyPopBannerClosed(currentBannerInfo,dispatchClicked);
			}
		}

	}

	/**
	 * Tag passed to AppManager when fetching a banner; this class always passes -1.
	 */
	protected int getTagId() {
		return -1;
	}

	/**
	 * A banner is fetched from AppManager for displayId only when not suppressed and nothing is
	 * pending; otherwise the pending banner, or null, is used. A null banner or a recorded closed
	 * id removes the container on the next loop pass.
	 */
	@Override
	public void refreshBanner() {
		// fetch a new popbannerInfo only when not suppressed and none was set
		currentBannerInfo = !suppressed && pendingBannerInfo == null
				? AppManager.getInstance((Context) activity).getPopBannerInfo(displayId,
						this.getTagId(), false)
				: pendingBannerInfo;

		Logger.trace("SEM onPopBannerRefresh mDisplay "
				+ displayId + ", popBannerInfo "
				+ currentBannerInfo);

		boolean isHide = true;
		if (currentBannerInfo != null) {
			popBannerType = currentBannerInfo.getBannerType();
			if (popBannerType == PopBannerInfo.BannerType.PopType) {
				// Pop banners take the close button size from a dimension resource; others use 23
				// px scaled, for example 46 px at density 3.0.
				this.closeButtonSize = activity.getDimensionPixelSize(R.dimen.close_click_radius);
			} else {
				this.closeButtonSize = (int) (23 * density / 1.5);
			}
			if (popBannerType == PopBannerInfo.BannerType.GifType) {
				// GifType banners reserve half the button size to the right; for other types the
				// field keeps its previous value.
				this.closeMargin = this.closeButtonSize / 2;
			}
			String closedIds = AppPrefs
					.getInstance(activity)
					.getPopBannerCloseIds();


			Logger.trace("SEM onPopBannerRefresh mDisplay "
					+ displayId + ", getClosePopBannerIds "
					+ closedIds);
			if (!closedIds.contains(FormatUtils.PLACEHOLDER
					+ currentBannerInfo.getBannerId()
					+ FormatUtils.PLACEHOLDER)) {
				// Static images go through ImageLoader4 with this view as the callback, which ends
				// in showDrawable.
				if (currentBannerInfo.getImageType() == PopBannerInfo.ImageType.StaticType) {// static
																				// image,
																				// here
																				// use
																				// image
																				// type
																				// instead
																				// of
																				// popbanner
																				// type
					ImageLoader4.getInstance(activity).display(
							currentBannerInfo.getIconUrl(), this);
				} else if (currentBannerInfo.getImageType() == PopBannerInfo.ImageType.DynamicType
						&& currentBannerInfo.getData() != null && gifImageView != null) {
					// Dynamic banners need their bytes and a gif view; the movie is decoded after
					// 500 ms and placed on the next loop pass, and only when decoding produced a
					// movie.
					postDelayed(new Runnable() {

						@Override
						public void run() {
							gifImageView.setMovieByteArray(currentBannerInfo.getData());

							if (gifImageView.getMovie() != null) {
								post(new Runnable() {
									@Override
									public void run() {
										int height = contentView.getHeight();
										if (height > 0) {
											removeView(container);

											AdStatistics.getInstance().reportDisplayed(currentBannerInfo);

											LayoutParams lp = null;
											if (popBannerType == PopBannerInfo.BannerType.PopType) {
												// Same placement as showDrawable, but the size comes
												// from the movie scaled by scaleFactor, the screen
												// width comes from the activity, and verticalOffset
												// is added to y.
												lp = new LayoutParams(
												        (int) (gifImageView.getMovie().width() * scaleFactor),
												        (int) (gifImageView.getMovie().height() * scaleFactor),
												        (int) (activity.getScreenWidth() - (gifImageView.getMovie().width() * scaleFactor)),
													        height
													        - bottomOffset
													        - (int) (gifImageView.getMovie().height() * scaleFactor)
													        + verticalOffset);
											layoutCloseButton(
											        (int) (gifImageView.getMovie().width() * scaleFactor),
											        (int) (gifImageView.getMovie().height() * scaleFactor));
													addView(container, lp);
												} else {
											lp = new LayoutParams(
													(int) (gifImageView.getMovie().width() * scaleFactor + closeMargin),
													(int) (gifImageView.getMovie().height() * scaleFactor + closeButtonSize),
													        (int) (activity.getScreenWidth()
													                - (gifImageView.getMovie().width() * scaleFactor) - closeMargin),
													        (height - bottomOffset)
													                / 2
													                + verticalOffset
													                - closeButtonSize);
											layoutCloseButton(
											        (int) (gifImageView.getMovie().width() * scaleFactor),
											        (int) (gifImageView.getMovie().height() * scaleFactor));
													addView(container, lp);
													Logger.trace("SEM addView mCombineBannerView width "
													        + lp.width
													        + ", height "
													        + lp.height);
												}
										}
									}
								});
							}
						}

					}, 500);
				}
				// Cleared even when neither image branch runs, for example a dynamic banner with
				// no data yet, so the container is not removed then.
				isHide = false;
			}
		}
		final boolean pendingHide = isHide;
		if (pendingHide) {
			// The removal is posted rather than done at once.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					removeView(container);
				}
			}, 0);
		}
	}

	/**
	 * Closes the shown banner only when the update refers to the same id, passing on whether the
	 * user closed it.
	 */
	@Override
	public void onBannerUpdated(PopBannerInfo bannerInfo,boolean userClose) {
		if (currentBannerInfo != null && bannerInfo != null
				&& currentBannerInfo.getBannerId().equals(bannerInfo.getBannerId())) {
				closeBanner(userClose);
		}
	}

	/**
	 * Scales the whole bitmap uniformly by scaleFactor with filtering.
	 */
	private Bitmap scaleBitmap(Bitmap src){
		Matrix matrix = new Matrix();
		matrix.setScale(scaleFactor, scaleFactor);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(),src.getHeight(), matrix, true);
	}

	/**
	 * On a fling, a docked or incoming GIF banner starts sliding out toward its nearer edge; when
	 * it is already hiding or hidden, pending show and hide work is cancelled.
	 */
	@Override
	@BySDKLibInvoke
	public void onScrollFling() {
		// Only GifType banners whose container has children react.
		if (popBannerType != PopBannerInfo.BannerType.GifType || container == null || container.getChildCount() <= 0)
			return;
		switch(state) {
		case AnimOut:
		case Hiden:
			handler.removeCallbacks(showRunnable);
			handler.removeCallbacks(hideRunnable);
			break;
		case AnimIn:
			// Falls through to Dock after stopping the show animation, so an incoming banner turns
			// straight around.
			container.clearAnimation();// cancel the running show animation
		case Dock:
			state = BannerState.AnimOut;
			// The side is fixed here so hideRunnable and a later showRunnable use the same
			// mirrored pair.
			onLeftSide = container.getLeft() < activity.getWindowManager().getDefaultDisplay().getWidth()/2;

			handler.removeCallbacks(showRunnable);
			handler.removeCallbacks(hideRunnable);
			handler.post(hideRunnable);
			break;
		}
	}

	/**
	 * When scrolling stops, a hidden or hiding banner slides back in after 500 ms; a docked or
	 * incoming banner only has pending work cancelled.
	 */
	@Override
	@BySDKLibInvoke
	public void onScrollIdle() {
		if (popBannerType != PopBannerInfo.BannerType.GifType || container == null || container.getChildCount() <= 0) {
			return;
		}
		switch(state) {
		case AnimOut:
		case Hiden:
			handler.removeCallbacks(showRunnable);
			handler.removeCallbacks(hideRunnable);
			handler.postDelayed(showRunnable, 500);
			// After 1000 ms the GIF resumes if the show animation has finished; this runnable is
			// anonymous, so the removeCallbacks calls do not cancel it.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (state == BannerState.Dock) {
						gifImageView.setPaused(false);
					}
				}
			}, 1000);
			break;
		case AnimIn:
		case Dock:
			handler.removeCallbacks(showRunnable);
			handler.removeCallbacks(hideRunnable);
			break;
		}
	}

	/**
	 * Log label for an action; actions other than down, move and up give an empty string.
	 */
	private String actionName(int eventAction) {
		String name = "";
		switch(eventAction) {
			case MotionEvent.ACTION_DOWN:
				name = "ACTION_DOWN";
				break;
			case MotionEvent.ACTION_MOVE:
				name = "ACTION_MOVE";
				break;
			case MotionEvent.ACTION_UP:
				name = "ACTION_UP";
				break;
		}
		return name;
	}

	/**
	 * The image loader is always asked to load the requested image.
	 */
	@Override
	public boolean needsLoad(Object arg)
	{
		return true;
	}
}
