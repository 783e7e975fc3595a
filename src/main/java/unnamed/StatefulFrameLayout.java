/*
 * Manages a frame that switches between unloaded, loading, offline, no-content and loaded child
 * views according to an integer state. Subclasses supply the content through loadContent and
 * createContentView, and can adjust behaviour through overridable hooks. The constructor builds
 * the state views once. load() moves UNLOADED to LOADING, shows the loading view and runs a
 * ContentLoadTask either on the calling thread or on the loader from getAsyncContentLoader. The
 * task's onLoaded shows the offline view on failure; otherwise it adds the created content view,
 * or the no-content view when shouldShowContent is false, and settles the state.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.common.async.BackgroundTask.Status;
import com.priravan.common.async.ThreadPool;
import com.priravan.market.R;
import com.priravan.market.async.AsyncContentLoader;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容管理类封装FrameLayout
 */
@SuppressLint("NewApi")
public abstract class StatefulFrameLayout extends FrameLayout implements
		View.OnClickListener {

	/**
	 * 标识，类型为未加载View
	 */
	private static final String UNFRAME = "mUnloadedView";

	/**
	 * 标识，类型为正在加载View
	 */
	private static final String LOADINGFRAME = "mLoadingView";

	/**
	 * 标识，类型为没网络，页面显示没网络View
	 */
	private static final String OFFLINEFRAME = "mOfflineView";

	/**
	 * Selects which view setNoContentImage acts on; only TypeOfflineView has an effect there, and
	 * the other values fall through without changes.
	 */
	public static enum ViewType {
		TypeUnloadedView, TypeLoadingView, TypeLoadedView, TypeOfflineView, TypeNoContentView
	}

	/**
	 * Values of state. load() starts work only from STATE_UNLOADED, ignores calls while
	 * STATE_LOADING and calls refreshContent from STATE_LOADED. showNoContentView and the offline
	 * branch of setNoContentImage set STATE_UNLOADED so that the next load() fetches again.
	 */
	public static final int STATE_UNLOADED = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_LOADED = 2;

	/**
	 * Set only when the constructor's context is a MarketBaseActivity; theme resources, inflation,
	 * UI posting and the isExtraEnabled variant choice all go through it.
	 */
	private MarketBaseActivity activity;

	/**
	 * 当前状态
	 */
	private int state;

	/**
	 * 存储当前状态下用到的View
	 */
	private View unloadedView;
	/**
	 * Created once in initLayout and kept as children; the show methods and onLoaded toggle their
	 * visibility instead of recreating them.
	 */
	private View offlineView;
	private View loadingView;
	private View noContentView;

	/**
	 * Stored by setPosition for subclasses; this class itself does not read it.
	 */
	protected int position;

	/**
	 * 内容获取成功将该View添加到layout中
	 */
	private View loadedSecondaryView;// 与loadedView一同添加的附加View
	/**
	 * Holds the result of createContentView, or noContentView itself when shouldShowContent is
	 * false; load() detaches it before starting the next load.
	 */
	private View loadedView;

	/**
	 * 异步方式加载用到的Task
	 */
	private ContentLoadTask loadTask;

	/**
	 * Built by createLoadingView during construction; loadingTextView is the view that
	 * setLoadingText changes.
	 */
	private MarketImageView loadingImageView;
	private TextView loadingTextView;
	/**
	 * Cached bottom_container of the offline or no-content view. Once it is set,
	 * setBottomViewVisibility toggles it without looking it up again, so each method that switches
	 * views reassigns it first.
	 */
	private View bottomView;

	/**
	 * Two entries: [0] is the offline layout's reload button and [1] is the offline_extra layout's
	 * reloadBtn; both call load() on click.
	 */
	private TextView[] retryButtons;

	/**
	 * Icons of the offline view's two variants: noContentImageView sits in the offline_extra
	 * variant and offlineImageView in the offline variant, and a failed load sets both to the same
	 * image.
	 */
	private ImageView noContentImageView;
	private ImageView offlineImageView;

	/**
	 * 加载页面显示的tips
	 */
	private String tips;

	/**
	 * Holds every container made by createOfflineView so updateOfflineViews can switch variants on
	 * all of them; the list must exist before createOfflineView runs.
	 */
	private List<RelativeLayout> offlineViews;

	/**
	 * 设置默认背景并创建各状态View
	 */
	@SuppressWarnings("deprecation")
	private void initLayout() {
		if (useTransparentBackground()) {
			setBackgroundColor(Color.TRANSPARENT);
		} else {
			setBackgroundDrawable(activity.getDrawableRes(R.color.background));
		}
		state = StatefulFrameLayout.STATE_UNLOADED;
		unloadedView = createUnloadedView();
		// One params object is shared by every addView below; each child fills the frame, and
		// later children draw over earlier ones.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		if (unloadedView != null) {
			unloadedView.setTag(StatefulFrameLayout.UNFRAME);
			addView(unloadedView, layoutParams);
		}

		loadingView = createLoadingView();
		if (loadingView != null) {
			loadingView.setTag(StatefulFrameLayout.LOADINGFRAME);
			addView(loadingView, layoutParams);
		}
		// Must be created before createOfflineView, which appends its container to this list.
		offlineViews = new ArrayList<RelativeLayout>();
		offlineView = createOfflineView();
		if (offlineView != null) {
			offlineView.setTag(StatefulFrameLayout.OFFLINEFRAME);
			addView(offlineView, layoutParams);
			// Added but hidden; it becomes visible only after a failed load or through
			// setNoContentImage.
			offlineView.setVisibility(View.GONE);
		}

		noContentView = createNoContentView();
		if (noContentView != null) {
			noContentView.setVisibility(View.GONE);
			noContentView.setClickable(true);

			// A subclass's createNoContentView may return a view that already has a parent, and
			// adding such a view would throw, so it is added only when detached.
			if (noContentView.getParent() == null) {
				addView(noContentView, layoutParams);
			}
		}
	}

	/**
	 * 返回加载页面显示的tips
	 */
	public String getTips() {
		return tips;
	}

	public View getLoadedView() {
		return loadedView;
	}

	/**
	 * Reports GONE when no no-content view was created, so callers can treat its absence as
	 * hidden.
	 */
	public int getNoContentViewVisiblity() {
		if (noContentView != null) {
			return noContentView.getVisibility();
		} else {
			return View.GONE;
		}
	}

	/**
	 * 默认构造函数
	 * @param context
	 */
	public StatefulFrameLayout(Context context) {
		super(context);
		// Any other context leaves activity null.
		if (context instanceof MarketBaseActivity) {
			this.activity = (MarketBaseActivity) context;
		}
		// initLayout runs inside this constructor, so overridden hooks such as createUnloadedView,
		// useTransparentBackground and the padding getters run before a subclass's own field
		// initializers and constructor body.
		initLayout();
	}
	
	/**
	 * 设置页面底部view显隐
	 */
	public void setBottomViewVisibility(final boolean isVisible) {
		// On first use, bottomView is looked up in whichever of the offline and no-content views
		// is visible. If both are visible the no-content one wins because it is checked second.
		// Later calls reuse the cached view even when another view is now shown.
		if (bottomView == null) {
			if (offlineView.getVisibility() == View.VISIBLE) {
				bottomView = offlineView.findViewById(R.id.bottom_container);
			}

			if (noContentView.getVisibility() == View.VISIBLE) {
				bottomView = noContentView.findViewById(R.id.bottom_container);
			}

			if (bottomView != null) {
				bottomView.setVisibility(isVisible ? View.VISIBLE
						: View.GONE);
			} else {
				Logger.e("Error：There is no BottomView in offlineView or noContentView");
			}
		} else {
			bottomView.setVisibility(isVisible ? View.VISIBLE : View.GONE);

		}
	}

	public void setLoadingText(final String des) {

		// The change is posted through activity.post2 rather than applied at once; empty text or a
		// missing loadingTextView leaves the current tip shown.
		activity.post2(new Runnable() {

			@Override
			public void run() {

				if (!StringUtils.isEmpty((CharSequence) des) && loadingTextView != null) {
					loadingTextView.setText(des);
					loadingTextView.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	public int getState() {
		return this.state;
	}

	/**
	 * 
	 * @return 使用的Loader
	 */
	public ThreadPool.Workgroup getAsyncContentLoader() {
		// Override to run load tasks on another workgroup; load() submits asynchronous tasks to
		// whatever this returns.
		return AsyncContentLoader.getInstance();
	}

	/**
	 * 取消加载
	 */
	public void cancelLoad() {
		// Calls the shared loader directly instead of getAsyncContentLoader(), and leaves loadTask
		// as it is.
		AsyncContentLoader.getInstance().cancelExecutingTasks();
	}

	/**
	 * 异步加载
	 */
	public void load() {
		// The whole transition runs under the lock, so two concurrent calls cannot both leave
		// UNLOADED and start two tasks.
		synchronized (this) {
			switch (state) {
			case STATE_UNLOADED:

				Logger.debug("Current state is UNLOADED, start to load!");
				state = STATE_LOADING;
				// Earlier content and its secondary view are detached so that the new result does
				// not stack on top of them.
				if (loadedView != null) {
					removeView(loadedView);
					if (loadedSecondaryView != null) {
						removeView(loadedSecondaryView);
						loadedSecondaryView = null;
					}
					loadedView = null;
				}

				if (offlineView != null) {
					offlineView.setVisibility(View.GONE);
				}

				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}

				if (noContentView != null) {
					noContentView.setVisibility(View.GONE);
				}

				// A task still held from an earlier load is cancelled before it is replaced.
				if (loadTask != null) {
					loadTask.cancel();
				}

				loadTask = new ContentLoadTask();

				// Sync mode runs loadContent and onLoaded on the calling thread under the lock,
				// setting mStatus by hand to mirror a task run. Async mode hands the task to the
				// loader, whose doInBackground and onPostExecute reach onLoaded later.
				if (isSyncLoad()) {
					loadTask.mStatus = Status.RUNNING;
					loadTask.onLoaded(Boolean.valueOf(loadContent(loadedView)));
					loadTask.mStatus = Status.FINISHED;
				} else {
					getAsyncContentLoader().addTask(loadTask);
				}

				break;

			// A second load() while loading is dropped rather than queued.
			case STATE_LOADING:
				Logger.debug("Current state is LOADING, do nothing!");
				break;

			// Reloading finished content is left to the refreshContent hook, which does nothing by
			// default.
			case STATE_LOADED:
				Logger.debug("Current state is LOADED, refresh!");
				refreshContent();

				break;
			}
		}
	}

	/**
	 * 显示未加载View
	 */
	public void showUnloadedView() {
		// Hides only the loading and loaded views; the offline and no-content views keep their
		// visibility.
		synchronized (this) {
			state = STATE_UNLOADED;

			if (loadingView != null)
				loadingView.setVisibility(View.GONE);

			if (loadedView != null)
				loadedView.setVisibility(View.GONE);

			if (unloadedView != null)
				unloadedView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike load(), this leaves the offline view as it is and starts no task; STATE_LOADING then
	 * makes load() ignore calls until another method resets the state.
	 */
	public void showLoadingView() {
		synchronized (this) {
			state = STATE_LOADING;

			if (unloadedView != null)
				unloadedView.setVisibility(View.GONE);

			if (loadedView != null)
				loadedView.setVisibility(View.GONE);

			if (noContentView != null)
				noContentView.setVisibility(View.GONE);

			if (loadingView != null)
				loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示无内容View
	 */
	public void showNoContentView() {
		
		synchronized (this) {

			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}

			if (loadedView != null) {
				loadedView.setVisibility(View.GONE);
			}

			if (unloadedView != null) {
				unloadedView.setVisibility(View.GONE);
			}

			if (offlineView != null) {
				offlineView.setVisibility(View.GONE);
			}

			if (loadedSecondaryView != null) {
				loadedSecondaryView.setVisibility(View.GONE);
			}
			
			// Reassigned so that setBottomViewVisibility acts on this view's bottom area.
			bottomView = noContentView.findViewById(R.id.bottom_container);

			// onCancelled returns the icon of whichever no-content variant isExtraEnabled selects,
			// or null.
			ImageView imageView = onCancelled();
			Drawable drawable = NoContentImageManager.getInstance(activity)
					.getNoContentImgDrawable(getPageID(), true);
			if (imageView != null && drawable != null) {
				// A bitmap is sized to a third of its pixel size times screen density, e.g. a
				// 300x240 bitmap at density 2.0 becomes 200x160; other drawable types keep the
				// view's current size.
				if (drawable instanceof BitmapDrawable) {
					final float scale = activity.getResources()
							.getDisplayMetrics().density;
					ViewGroup.LayoutParams imgLayoutParams = imageView.getLayoutParams();
					Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
					if (bmp != null) {
						imgLayoutParams.height = (int) (bmp.getHeight() * scale / 3);
						imgLayoutParams.width = (int) (bmp.getWidth() * scale / 3);
						imageView.setLayoutParams(imgLayoutParams);
					}

				}
				imageView.setImageDrawable(drawable);
			}
			noContentView.setVisibility(View.VISIBLE);
			// UNLOADED so that the next load() fetches again.
			state = STATE_UNLOADED;

			// noContentView can leave this frame: it moves to the parent when onStart() is true,
			// or load() removes it after it served as loadedView. It is therefore re-added when it
			// is not a child.
			boolean isHave = false;
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) == noContentView) {
					isHave = true;
					break;
				}
			}

			if (!isHave) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				addView(noContentView, layoutParams);

			}

		}

	}

	/**
	 * 设置离网页面图片
	 * 
	 * @param viewType
	 * @param drawable
	 */
	public void setNoContentImage(ViewType viewType, Drawable drawable) {
		// Only TypeOfflineView does anything. It shows the offline view over every other state
		// view, sets the icon in the variant that matches isExtraEnabled, and resets the state to
		// UNLOADED.
		switch (viewType) {
		case TypeLoadedView:

			break;

		case TypeLoadingView:

			break;

		case TypeNoContentView:

			break;

		case TypeOfflineView:
			synchronized (this) {

				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}

				if (loadedView != null) {
					loadedView.setVisibility(View.GONE);
				}

				if (unloadedView != null) {
					unloadedView.setVisibility(View.GONE);
				}

				if (noContentView != null) {
					noContentView.setVisibility(View.GONE);
				}

				if (loadedSecondaryView != null) {
					loadedSecondaryView.setVisibility(View.GONE);
				}
				
				bottomView = offlineView.findViewById(R.id.bottom_container);

				// A null drawable keeps the current icon.
				if (drawable != null) {
					if (activity.isExtraEnabled()) {
						ImageView imageView = (ImageView) offlineView
								.findViewById(R.id.offline_night)
								.findViewById(R.id.icon);
						imageView.setImageDrawable(drawable);
					} else {
						ImageView imageView = (ImageView) offlineView
								.findViewById(R.id.offline)
								.findViewById(R.id.icon);
						imageView.setImageDrawable(drawable);
					}
				}
				offlineView.setVisibility(View.VISIBLE);

				state = STATE_UNLOADED;

				// Re-adds the offline view if something removed it from this frame.
				boolean isHave = false;
				for (int i = 0; i < getChildCount(); i++) {
					if (getChildAt(i) == offlineView) {
						isHave = true;
						break;
					}
				}

				if (!isHave) {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
					addView(offlineView, layoutParams);

				}

			}
			break;

		case TypeUnloadedView:

			break;

		default:
			break;
		}
	}

	/**
	 * 具体加载数据的子view繼承方法
	 * @param loadingView 传入对应的loadingView
	 * @return 加载成功flag
	 */
	public abstract boolean loadContent(View loadingView);

	/**
	 * Called from onLoaded after a successful load when shouldShowContent is true. The result is
	 * added to this frame, or to the parent when onStart() is true; null adds nothing.
	 */
	public abstract View createContentView();

	/**
	 * Called by load() in place of a new fetch when the state is STATE_LOADED.
	 */
	public void refreshContent() {
	}

	/**
	 * 加载成功后是否显示loadedview，否则显示无内容View
	 * 
	 * @return
	 */
	public boolean shouldShowContent() {
		// Returning false shows the no-content view even though loadContent succeeded.
		return true;
	}

	/**
	 * 是否在父View中用loadedview替换自身
	 * 
	 * @return
	 */
	public boolean onStart() {
		// When true, onLoaded removes this frame from its parent and adds the loaded view there in
		// its place; loadedSecondaryView is not added in that case.
		return false;
	}

	/**
	 * Called after a failed load, once the offline view is shown when a loading view exists.
	 */
	public void onNoContent() {

	}

	/**
	 * Non-null params replace the loaded and secondary views' params after measuring, but only
	 * when real content is shown; onLoaded calls this up to three times.
	 */
	protected RelativeLayout.LayoutParams getLoadViewSpecialLayoutParams() {
		return null;
	}

	/**
	 * 正在加载View底部留白高度，为0时不留白
	 * @return
	 */
	public int getLoadingViewPaddingBottom() {
		return 0;
	}

	/**
	 * Non-null text replaces the label of both no-content buttons; it is read once while the view
	 * is built.
	 */
	public String getNoContentBtnTxtString() {
		return null;
	}

	/**
	 * Null makes both no-content buttons use this class's onClick, which returns to the main
	 * screen.
	 */
	public View.OnClickListener getNoContentBtnClickListener() {
		return null;
	}

	/**
	 * 无内容View底部padding，为0时不设置
	 * @return
	 */
	protected int getNoContentViewBottomPadding() {
		// A nonzero value pads the bottom containers of both no-content variants; it is read once
		// in createNoContentView.
		return 0;
	}

	/**
	 * A nonzero value pads the bottom containers of both offline variants; it is read once in
	 * createOfflineView.
	 */
	protected int getOfflineViewPaddingBottom() {
		return 0;
	}

	/**
	 * Chooses the image NoContentImageManager gives for the no-content view; the failed-load image
	 * always uses 2 instead.
	 */
	public int getPageID() {
		return 1;
	}

	/**
	 * Optional view that onLoaded adds just before the content, so it draws beneath it and
	 * receives the same converted params.
	 */
	public View createSecondaryLoadingView() {
		return null;
	}

	/**
	 * 创建未加载View
	 * 
	 * @return
	 */
	public View createUnloadedView() {
		// Null by default, so no unloaded view is added and showUnloadedView only hides the other
		// views.
		return null;
	}

	/**
	 * 不显示加载内容时是否重设为未加载状态
	 * 
	 * @return
	 */
	protected boolean shouldResetStateOnFail() {
		// When false, a load that ends on the no-content view still sets STATE_LOADED, so the next
		// load() calls refreshContent instead of fetching.
		return true;
	}

	/**
	 * 是否使用透明背景
	 * 
	 * @return
	 */
	protected boolean useTransparentBackground() {
		return false;
	}

	/**
	 * 是否在当前线程同步加载
	 * 
	 * @return
	 */
	public boolean isSyncLoad() {
		// True makes load() call loadContent and onLoaded on the calling thread while it holds the
		// lock.
		return false;
	}

	public boolean isOfflineViewVisible() {
		if (offlineView != null) {
			return offlineView.getVisibility() == View.VISIBLE;

		}

		return false;
	}

	/**
	 * 是否隐藏按钮
	 * 
	 * @return 父类默认false
	 */
	public boolean shouldHideButtons() {
		// True hides both no-content buttons with INVISIBLE, so they keep their space in the
		// layout.
		return false;
	}

	/**
	 * 设置当前statful的位置
	 * @param position
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Cancels nothing. It returns the icon of the no-content variant in use: the offline_extra
	 * layout inside scroll_nocontent when isExtraEnabled is true, otherwise the nocontent layout
	 * whose id is offline. Returns null when that variant is missing.
	 */
	public ImageView onCancelled() {
		if (activity.isExtraEnabled()) {

			View nocontent = noContentView.findViewById(R.id.scroll_nocontent);
			if (nocontent != null) {
				ImageView imageView = (ImageView) nocontent.findViewById(R.id.icon);

				return imageView;
			}

		} else {

			View noContent = noContentView.findViewById(R.id.offline);
			if (noContent != null) {
				ImageView imageView = (ImageView) noContent.findViewById(R.id.icon);

				return imageView;
			}

		}

		return null;

	}

	/**
	 * 创建正在加载View
	 * @return
	 */
	public View createLoadingView() {
		// Builds a vertical, centered column of the loading image and a tip text; this runs during
		// construction.
		int marginPI;
		loadingImageView = new MarketImageView(this.getContext());
		loadingImageView.setImageDrawable(activity
				.getThemeDrawable(R.drawable.franework_edite));

		loadingTextView = new TextView(activity);
		marginPI = activity.getThemeDimenPixelSize(R.dimen.loding_margin_left_right);
		loadingTextView.setPadding(marginPI, 0, marginPI, 0);
		loadingTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		loadingTextView.setTextColor(activity.getColorRes(R.color.tips_text_color));
		loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getDimenPixelSize(R.dimen.loding_text_size));
		loadingTextView.setBackgroundDrawable(activity.getDrawableRes(R.drawable.framework_editie_frame));

		// A random tip is shown and kept in tips. When it is empty, the fixed random_tip string is
		// shown instead, and tips keeps the empty value.
		tips = TipManager.getInstance(activity).getRandomTip();
		if (!StringUtils.isEmpty((CharSequence) tips)) {
			loadingTextView.setText(tips);
		} else {
			loadingTextView.setText(activity.getString(R.string.random_tip));
		}

		LinearLayout loading = new LinearLayout(getContext());

		loading.setOrientation(LinearLayout.VERTICAL);
		loading.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		loading.addView(loadingImageView, imageLayoutParams);

		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.topMargin = activity
				.getDimenPixelSize(R.dimen.loading_tips_margin_bottom);
		textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		textLayoutParams.leftMargin = textLayoutParams.rightMargin = activity
				.getThemeDimenPixelSize(R.dimen.loading_tips_margin_left_right);
		loading.addView(loadingTextView, textLayoutParams);

		// A nonzero value appends an empty view of that height under the text, which shifts the
		// centered column up by half of it.
		int paddingBottom = getLoadingViewPaddingBottom();

		if (paddingBottom != 0) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, paddingBottom);
			View view = new View(activity);
			loading.addView(view, layoutParams);
		}

		return loading;
	}

	/**
	 * 創建離網Layout
	 * @return
	 */
	public View createOfflineView() {

		// Stacks two full-size variants in one RelativeLayout: the offline layout with id offline
		// and offline_extra with id offline_night. One of them is shown according to
		// isExtraEnabled.
		RelativeLayout offlineContainer = new RelativeLayout(getContext());
		offlineContainer.setId(R.id.offline_container);
		offlineContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		View offlineNormal = activity.inflateView(R.layout.offline);
		offlineNormal.setId(R.id.offline);
		offlineImageView = (ImageView) offlineNormal
				.findViewById(R.id.icon);
		offlineImageView.setImageResource(R.drawable.nocontent);
		retryButtons = new TextView[2];
		Button offlineBtn = (Button) offlineNormal.findViewById(R.id.offline_reload_btn);
		offlineBtn.setBackgroundDrawable(activity
				.getThemeDrawable(R.drawable.common_btn_background_selector));
		offlineBtn
				.setTextColor(activity.getResources().getColor(R.color.btntxt));
		// btnparams is applied only to the offline_extra button below; the offline layout's button
		// keeps its inflated params.
		RelativeLayout.LayoutParams btnparams = new RelativeLayout.LayoutParams(
				activity.getDimenPixelSize(R.dimen.common_button_width),
				activity.getDimenPixelSize(R.dimen.common_button_height));
		btnparams.addRule(RelativeLayout.BELOW, R.id.offline_info_layout);
		btnparams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		int marginPI1 = activity
				.getDimenPixelSize(R.dimen.loading_retry_btn_margin_top);
		btnparams.setMargins(0, marginPI1, 0, 0);
		// Retry goes through load(), which fetches again because a failed load leaves
		// STATE_UNLOADED.
		offlineBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				load();
			}
		});
		retryButtons[0] = offlineBtn;

		View offlineNight = activity.inflateView(R.layout.offline_extra);
		noContentImageView = (ImageView) offlineNight
				.findViewById(R.id.icon);
		TextView txt = (TextView) offlineNight
				.findViewById(R.id.offline_network_info);
		// The offline_extra bottom container is made visible here only in MainActivity.
		if (activity instanceof MainActivity) {
			offlineNight.findViewById(R.id.bottom_container).setVisibility(View.VISIBLE);
		}

		noContentImageView.setImageResource(R.drawable.nocontent);
		txt.setText(R.string.netstate_tips_txt);
		txt.setTextColor(Color.BLACK);
		txt.setTextSize(18);
		offlineNight.setId(R.id.offline_night);
		TextView offLineNightBtn = (TextView) offlineNight
				.findViewById(R.id.reloadBtn);
		offLineNightBtn.setBackgroundDrawable(activity
				.getThemeDrawable(R.drawable.common_btn_background_selector));
		offLineNightBtn.setTextColor(activity.getResources().getColor(R.color.btntxt));
		offLineNightBtn.setText(R.string.reload);
		btnparams.addRule(RelativeLayout.BELOW, R.id.offline_info_layout);
		btnparams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		btnparams.setMargins(0, activity.getDimenPixelSize(R.dimen.loading_retry_btn_margin_top), 0, 0);
		offLineNightBtn.setLayoutParams(btnparams);
		offLineNightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				load();
			}
		});
		retryButtons[1] = offLineNightBtn;

		RelativeLayout.LayoutParams offlineParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		offlineParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		int paddingBottom = getOfflineViewPaddingBottom();
		if (paddingBottom != 0) {
			View bottomView = (View) offlineNormal
					.findViewById(R.id.offline_bottom_layout);
			bottomView.setPadding(0, 0, 0, paddingBottom);
			bottomView = (View) offlineNight
					.findViewById(R.id.lin_bottom_container);
			bottomView.setPadding(0, 0, 0, paddingBottom);
		}

		offlineContainer.addView(offlineNormal, offlineParams);
		offlineContainer.addView(offlineNight, offlineParams);

		if (activity.isExtraEnabled()) {
			offlineContainer.findViewById(R.id.offline).setVisibility(View.GONE);
			offlineContainer.findViewById(R.id.offline_night).setVisibility(
					View.VISIBLE);
		} else {
			offlineContainer.findViewById(R.id.offline).setVisibility(
					View.VISIBLE);
			offlineContainer.findViewById(R.id.offline_night).setVisibility(
					View.GONE);
		}
		// Recorded so that updateOfflineViews can switch variants later.
		offlineViews.add(offlineContainer);
		return offlineContainer;

	}

	/**
	 * 更新离网状态组件
	 */
	public void updateOfflineViews() {

		// Call after isExtraEnabled changes. It switches the variant in each recorded offline
		// container but leaves the no-content view's variants as they are.
		for (int i = 0; i < offlineViews.size(); i++) {
			if (offlineViews != null) {

				if (activity.isExtraEnabled()) {
					offlineViews.get(i).findViewById(R.id.offline)
							.setVisibility(View.GONE);
					offlineViews.get(i).findViewById(R.id.offline_night)
							.setVisibility(View.VISIBLE);
				} else {
					offlineViews.get(i).findViewById(R.id.offline)
							.setVisibility(View.VISIBLE);
					offlineViews.get(i).findViewById(R.id.offline_night)
							.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * 無內容Layout
	 * @return
	 */
	public View createNoContentView() {
		// Builds two variants. offline_extra is inflated with id offline_night and wrapped in a
		// ScrollView with id scroll_nocontent, and nocontent is inflated with id offline;
		// isExtraEnabled chooses which one shows.
		RelativeLayout noContainer = new RelativeLayout(activity);
		noContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// LayoutParams
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		ScrollView scrollView = new ScrollView(activity);

		RelativeLayout noContent = (RelativeLayout) inflate(getContext(), R.layout.offline_extra, null);
		RelativeLayout noContent_night = (RelativeLayout) inflate(getContext(), R.layout.nocontent, null);

		noContent.setId(R.id.offline_night);
		noContent_night.setId(R.id.offline);

		// button
		TextView commBtn = (TextView) noContent.findViewById(R.id.reloadBtn);
		commBtn.setBackgroundDrawable(activity
				.getThemeDrawable(R.drawable.common_btn_background_selector));
		String btnTxtString = getNoContentBtnTxtString();
		if (btnTxtString != null) {
			commBtn.setText(btnTxtString);
		}

		// The same listener choice and text apply to both variants' buttons, so either mode
		// behaves alike.
		OnClickListener onClickListener = getNoContentBtnClickListener();
		if (onClickListener == null) {
			commBtn.setOnClickListener(this);
		} else {
			commBtn.setOnClickListener(onClickListener);

		}

		boolean shouldHideButtons = shouldHideButtons();
		if (shouldHideButtons)
			commBtn.setVisibility(View.INVISIBLE);

		TextView extraBtn = (TextView) noContent_night
				.findViewById(R.id.reloadBtn);
		extraBtn.setBackgroundDrawable(activity
				.getThemeDrawable(R.drawable.common_btn_background_selector));
		if (btnTxtString != null) {
			extraBtn.setText(btnTxtString);
		}

		if (onClickListener == null) {
			extraBtn.setOnClickListener(this);
		} else {
			extraBtn.setOnClickListener(onClickListener);
		}

		if (shouldHideButtons)
			extraBtn.setVisibility(View.INVISIBLE);

		// Overridden text, if any, goes into both variants now; onLoaded repeats this with the
		// same hook when it shows the view.
		setNoContentText(noContent, noContent_night, getNoContentTxtString());

		scrollView.setId(R.id.scroll_nocontent);
		// Fill viewport stretches the centered content to the full height while still allowing it
		// to scroll when space is short.
		scrollView.setFillViewport(true);
		scrollView.addView(noContent, layoutParams);

		int paddingBottom = getNoContentViewBottomPadding();

		if (paddingBottom != 0) {
			View view = (View) noContent.findViewById(R.id.lin_bottom_container);
			view.setPadding(0, 0, 0, paddingBottom);
			view = (View) noContent_night
					.findViewById(R.id.nocontent_bottom_layout);
			view.setPadding(0, 0, 0, paddingBottom);
		}

		// The ScrollView is added first, so findViewById on this container reaches the
		// offline_extra children before the nocontent ones.
		noContainer.addView(scrollView, layoutParams);
		noContainer.addView(noContent_night, layoutParams);

		if (activity.isExtraEnabled()) {
			if (noContainer != null) {
				noContainer.findViewById(R.id.offline).setVisibility(View.GONE);
				noContainer.findViewById(R.id.scroll_nocontent).setVisibility(View.VISIBLE);
			}

		} else {
			noContainer.findViewById(R.id.scroll_nocontent).setVisibility(View.GONE);
			noContainer.findViewById(R.id.offline).setVisibility(View.VISIBLE);
		}

		return noContainer;
	}

	/**
	 * Null or empty text keeps the inflated defaults; otherwise both given views must contain
	 * offline_network_info.
	 */
	private void setNoContentText(View scrollView, View relativeLayout,
			String noContentTxtString) {
		if (!StringUtils.isEmpty((CharSequence) noContentTxtString)) {

			TextView txtView = (TextView) scrollView
					.findViewById(R.id.offline_network_info);

			txtView.setText(noContentTxtString);

			txtView = (TextView) relativeLayout
					.findViewById(R.id.offline_network_info);

			txtView.setText(noContentTxtString);
		}
	}

	public String getNoContentTxtString() {

		return null;

	}

	/**
	 * Handles only no-content buttons left on the default listener; both share the id reloadBtn,
	 * and any other id is ignored.
	 */
	@Override
	public void onClick(View view) {
		int vid = view.getId();

		switch (vid) {

		case R.id.reloadBtn:

			MarketBaseActivity.returnToMain(activity);
			break;

		default:

			break;
		}

	}
	
	/**
	 * The update runs through runOnUiThread; nothing happens when noContentView or activity is
	 * null.
	 */
	public void setNoContentViewPrompt(final int noContentViewStringId) {

		if (noContentView != null && activity != null) {
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// findViewById returns the first match in child order, which lies in the
					// scroll_nocontent variant, so the nocontent variant with id offline is
					// updated explicitly below.
					TextView textView = (TextView) noContentView.findViewById(R.id.offline_network_info);
					if (textView != null) {

						textView.setText(noContentViewStringId);

					}

					View normalVariant = noContentView.findViewById(R.id.offline);
					if (normalVariant != null) {
						TextView normalTextView = (TextView) normalVariant.findViewById(R.id.offline_network_info);
						if (normalTextView != null) {
							normalTextView.setText(noContentViewStringId);
						}
					}
					
				}
			});
								
		}

	}

	/**
	 * Returns the first visible child in add order, which is the bottom-most in drawing order, or
	 * null when none is visible.
	 */
	public View getCurrentVisibleView() {
		for (int i = 0; i < getChildCount(); i++) {

			if (this.getChildAt(i) != null
					&& this.getChildAt(i).getVisibility() == View.VISIBLE) {
				View childView = this.getChildAt(i);
				return childView;

			}
		}

		return null;
	}

	/**
	 * Measures with AT_MOST limits of this frame's size, then lays out at the padding origin. The
	 * inner width and height are passed as right and bottom, so a 1080x1920 frame with 20px
	 * padding on every side gives the child the bounds (20,20) to (1040,1880).
	 */
	protected void layoutView(View loadedView) {
		loadedView.measure(
				MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		int width = getRight() - getLeft() - getPaddingLeft()
				- getPaddingRight();
		int height = getBottom() - getTop() - getPaddingTop()
				- getPaddingBottom();
		loadedView.layout(getPaddingLeft(), getPaddingTop(), width, height);
	}

	/**
	 * 按图片尺寸的三分之一（乘以density）缩放后设置图片
	 */
	private void applyScaledImage(ImageView imageView, Drawable drawable) {
		// The cast needs a BitmapDrawable; the only caller checks this before calling.
		if (imageView != null && drawable != null) {
			final float scale = activity.getResources()
					.getDisplayMetrics().density;
			ViewGroup.LayoutParams imgLayoutParams = imageView.getLayoutParams();
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			if (bmp != null) {
				imgLayoutParams.height = (int) (bmp.getHeight() * scale / 3);
				imgLayoutParams.width = (int) (bmp.getWidth() * scale / 3);
				imageView.setLayoutParams(imgLayoutParams);
			}
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Task bound to this layout: doInBackground() runs loadContent, onPostExecute hands the result
	 * to onLoaded, and the sync path in load() calls onLoaded directly.
	 */
	class ContentLoadTask extends com.priravan.common.async.UIBackgroundTask<Object, Object, Object> {

		protected void onProgress(Void... progress) {
		}

		protected boolean doInBackground(Object... params) {
			return false;
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoaded((Boolean) result);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			onProgress((Void[]) values);
		}

		@Override
		protected Object doInBackground() {
			return loadInBackground();
		}

		protected Boolean loadInBackground() {
			// Lowers the worker thread's priority so that loading competes less with the UI
			// thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			// A finishing activity returns false at once, and onLoaded then ignores the result
			// because it checks the same condition.
			if (activity != null && activity.isFinishing()) {
				return false;
			}

			boolean ret = loadContent(loadingView);
			return ret;
		}

		/**
		 * Reached from onPostExecute after an async run, or directly from load() in sync mode. The
		 * result is unboxed, so it must not be null.
		 */
		protected void onLoaded(Boolean result) {
			if (activity != null && activity.isFinishing()) {
				return;
			}

			boolean ret = result.booleanValue();

			if (!ret) {
				state = STATE_UNLOADED;
				// The offline view is shown only when a loading view exists. In either case
				// onNoContent is called and no content is added.
				if (loadingView != null) {

					// The failure image always comes from page id 2 and goes to both offline
					// icons, with the same third-of-size times density scaling.
					Drawable drawable = NoContentImageManager.getInstance(
							activity).getNoContentImgDrawable(2, true);

					if (drawable != null) {
						if (drawable instanceof BitmapDrawable) {
							final float scale = activity.getResources()
									.getDisplayMetrics().density;
							RelativeLayout.LayoutParams nocontentLayoutParams = (RelativeLayout.LayoutParams) noContentImageView
									.getLayoutParams();
							RelativeLayout.LayoutParams offlineLayoutParams = (RelativeLayout.LayoutParams) offlineImageView
									.getLayoutParams();

							Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

							if (bmp != null) {
								int height = (int) (bmp.getHeight() * scale / 3);
								int width = (int) (bmp.getWidth() * scale / 3);

								nocontentLayoutParams.height = height;
								nocontentLayoutParams.width = width;
								offlineLayoutParams.height = height;
								offlineLayoutParams.width = width;

								noContentImageView
										.setLayoutParams(nocontentLayoutParams);
								offlineImageView
										.setLayoutParams(offlineLayoutParams);
							}
						}

						noContentImageView.setImageDrawable(drawable);
						offlineImageView.setImageDrawable(drawable);
					}

					loadingView.setVisibility(View.GONE);
					
					// Caching bottom_container first makes setBottomViewVisibility toggle it
					// directly. Outside MainActivity it is shown only when isExtraEnabled is
					// false.
					bottomView = offlineView.findViewById(R.id.bottom_container);
					if (!(StatefulFrameLayout.this.activity instanceof MainActivity)) {
						setBottomViewVisibility(!activity.isExtraEnabled());
					}

					offlineView.setVisibility(View.VISIBLE);
				}

				onNoContent();
				return;
			}

			boolean isShowContent = shouldShowContent();
			if (isShowContent) {
				loadedView = createContentView();
				loadedSecondaryView = createSecondaryLoadingView();

				if (noContentView != null) {
					noContentView.setVisibility(View.GONE);
				}

			} else {
				// Refreshes the text, sizes the image in both variants, sets the bottom area and
				// shows the view; loadedView then points to noContentView so the shared code below
				// reattaches it.
				if (noContentView != null) {
					setNoContentText(
							noContentView.findViewById(R.id.offline_night),
							noContentView.findViewById(R.id.offline),
							getNoContentTxtString());

					ImageView imageView = StatefulFrameLayout.this.onCancelled();
					Drawable drawable = NoContentImageManager.getInstance(
							activity).getNoContentImgDrawable(getPageID(), true);

					if (drawable != null && drawable instanceof BitmapDrawable) {
						applyScaledImage(imageView, drawable);
						View nightNofcontent = noContentView
								.findViewById(R.id.scroll_nocontent);
						if (nightNofcontent != null) {
							ImageView nightImageView = (ImageView) nightNofcontent
									.findViewById(R.id.icon);
							applyScaledImage(nightImageView, drawable);
						}

						View normalNofcontent = noContentView
								.findViewById(R.id.offline);
						if (normalNofcontent != null) {
							ImageView normalImageView = (ImageView) normalNofcontent
									.findViewById(R.id.icon);
							applyScaledImage(normalImageView, drawable);
						}
					}

					bottomView = noContentView.findViewById(R.id.bottom_container);
					
					if (!(StatefulFrameLayout.this.activity instanceof MainActivity)) {
						setBottomViewVisibility(!activity.isExtraEnabled());
					}

					noContentView.setVisibility(View.VISIBLE);
				}

				loadedView = noContentView;

			}

			if (loadedView != null) {
				// Detach from any previous parent and make sure the view has RelativeLayout params
				ViewParent viewParent = loadedView.getParent();
				if (viewParent instanceof ViewGroup) {
					((ViewGroup) viewParent).removeView(loadedView);
				}
				// Null params become fill-parent RelativeLayout params, and other
				// non-RelativeLayout params are converted while keeping width and height. The
				// secondary view gets matching params only in these two branches.
				ViewGroup.LayoutParams layoutParams = loadedView.getLayoutParams();
				if (layoutParams == null) {
					loadedView.setLayoutParams(new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

					if (loadedSecondaryView != null) {
						loadedSecondaryView
								.setLayoutParams(new RelativeLayout.LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.FILL_PARENT));
					}
				} else if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
					loadedView.setLayoutParams(new RelativeLayout.LayoutParams(
							layoutParams.width, layoutParams.height));

					if (loadedSecondaryView != null) {
						loadedSecondaryView
								.setLayoutParams(new RelativeLayout.LayoutParams(
										layoutParams.width, layoutParams.height));
					}
				}

				loadedView.setVisibility(View.VISIBLE);
				// Measured and laid out at once with this frame's current size, before it is
				// attached.
				layoutView(loadedView);

				if (getLoadViewSpecialLayoutParams() != null && isShowContent) {
					loadedView.setLayoutParams(getLoadViewSpecialLayoutParams());

					if (loadedSecondaryView != null) {
						loadedSecondaryView.setLayoutParams(getLoadViewSpecialLayoutParams());
					}
				}

				ViewParent parent = getParent();
				// Only when onStart() is true and a ViewGroup parent exists is this frame replaced
				// in that parent by the loaded view.
				if (StatefulFrameLayout.this.onStart() && parent != null && parent instanceof ViewGroup) {
					ViewGroup viewGroup = (ViewGroup) parent;

					viewGroup.removeView(StatefulFrameLayout.this);
					viewGroup.addView(loadedView);
				} else {
					// The secondary view is added first so that loadedView draws above it.
					if (loadedSecondaryView != null) {
						addView(loadedSecondaryView);
					}
					addView(loadedView);
				}

			}

			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}

			// For example, shouldShowContent false with shouldResetStateOnFail true leaves
			// UNLOADED, so the next load() fetches again instead of calling refreshContent.
			if (isShowContent || !shouldResetStateOnFail()) {
				state = STATE_LOADED;
			} else {
				state = STATE_UNLOADED;
			}
		}

	}

}
