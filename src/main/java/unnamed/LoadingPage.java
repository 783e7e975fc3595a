/*
 * Base page that puts its content in a StatefulFrameLayout with id progress_layout. init runs
 * onInit and then adds the frame. When the frame builds its content, it calls createViews, hides
 * itself, and calls onRetry and notifyLaunchedParams in that order. The frame's state tells
 * whether the page is loading; onStart calls hideLoading, which calls load on the frame, unless it
 * is. Subclasses change the behavior through onRetry, canRetry and isFrameEnabled.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * Page with loading view.
 */
public abstract class LoadingPage extends BaseFramePage {
	public LoadingPage(MarketBaseActivity activity, boolean restorable) {
		this(activity, restorable, false);
	}

	public LoadingPage(MarketBaseActivity activity, boolean restorable, boolean preserveActivityDims) {
		super(activity, restorable, preserveActivityDims);
	}

    @Override
    protected void init() {
		onInit();
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		        LayoutParams.MATCH_PARENT);
		StatefulFrameLayout frameLayout = new StatefulFrameLayout(activity) {
			@Override
			public boolean loadContent(View frame) {
				return isFrameEnabled();
			}

			@Override
			public View createContentView() {
				// Without an activity, no views are created and the frame stays as it is.
				if (activity == null)
					return null;
				createViews();
				setVisibility(View.GONE);
				onRetry();
				notifyLaunchedParams();
				// Returns no view; the frame has set itself GONE before this point.
				return null;
			}

			@Override
			public View createOfflineView() {
				return super.createOfflineView();
			}

			@Override
			public View createNoContentView() {
				return super.createNoContentView();
			}

			@Override
			public boolean shouldShowContent() {
				return canRetry();
			}
		};
		frameLayout.setId(R.id.progress_layout);
		addView(frameLayout, rLayoutParams);

    }

	/**
	 * Looks the frame up by id on each call and returns null when the view is missing or of
	 * another type.
	 */
	private StatefulFrameLayout getLoadingFrame() {
		View v = this.findViewById(R.id.progress_layout);
		if (v instanceof StatefulFrameLayout)
			return (StatefulFrameLayout) v;
		return null;
	}

	protected boolean isLoading() {
		// state 2: the frame still shows its progress view
		return getLoadingFrame() != null && getLoadingFrame().getState() == 2;
	}

	protected void hideLoading() {
		if (getLoadingFrame() != null)
			getLoadingFrame().load();
	}

	@Override
	public void onStart() {
		if (!isLoading())
			hideLoading();
		super.onStart();
	}

	@Override
	protected void notifyLaunchedParams() {
		// launchedParams are dispatched only while the frame is still loading.
		if (isLoading()) {
			ActionDispatcher.getInstance().dispatch(getActivity(), this, launchedParams);
		}
	}

	protected void onRetry() {

	}

	protected boolean canRetry() {
		return true;
	}

	protected boolean isFrameEnabled() {
		return true;
	}
}
