/*
 * Builds an action bar whose left side is an arrow followed by a single-line title; setupMenu adds
 * two action items. Tapping the arrow-and-title area calls the activity's backToParent. It then
 * calls the registered navigation listener or, when none is set, finishes the activity. A touch
 * listener on the outer container counts taps in pairs and calls the double-click listener when
 * both taps fall within the system double-tap timeout. The title and arrow views exist only after
 * createLeftView has run, so the title methods do nothing before that.
 */
package unnamed;

import com.priravan.market.ui.widget.ActionItem;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class NavigationTitleBar extends ActionBar{

	public interface OnNavigationListener {
		void onNavigate();
	}

	/** The name some screens implement; the same callback as OnNavigationListener. */
	public interface NavigationListener extends OnNavigationListener {
	}
	
	public interface OnDoubleClickListener {
		void onDoubleClick();
	}

	private OnNavigationListener navigationListener;
	private OnDoubleClickListener doubleClickListener;
	private TextView titleView;
	private ImageView arrowView;
	private NavigationClickListener clickListener;
	
	public NavigationTitleBar(MarketBaseActivity activity) {
		super( activity );
		setupMenu(activity);
	}
	
	public void setupMenu(MarketBaseActivity activity){
		addActionItem(
				-1, 
				Integer.valueOf( 2131231504 ), 
				null);
		this.addActionItem(new ActionItem(
				-4, 
				-4, 
				Integer.valueOf( 2131231385 ), 
				"", 
				2, 
				null));
		setSupportSearchAnim( true );
	}
	
	public void setOnNavigationListener(OnNavigationListener listener) {
		this.navigationListener = listener;
	}

	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		this.doubleClickListener = listener;
	}

	public void setTitle(int resId) {
		setTitle(getResources().getString( resId ));
	}

	public void setTitle(CharSequence title) {
		// Null or empty titles are ignored, so a blank string never clears the current title.
		// Before createLeftView has run, the call has no effect.
		if (titleView != null && !StringUtils.isEmpty( title )) {
			titleView.setText(title);
		}
	}

	public String getTitleString() {
		if (titleView != null) {
			// Concatenating with an empty string turns the CharSequence into a String.
			return titleView.getText() + "";
		}

		return "";
	}

	@Override
	public void setTitleVisibility(int visibility) {
		if (titleView == null) {
			return;
		}

		// GONE clears the text instead of hiding the view, leaving the view's own visibility
		// unchanged. Every other value is passed straight to setVisibility.
		if (visibility == View.GONE) {
			titleView.setText(null);
		} else {
			titleView.setVisibility(visibility);
		}
	}

	public TextView getTitle() {
		return titleView;
	}

	public ImageView getIvArrow() {
		return arrowView;
	}

	@Override
	public View createLeftView() {
		RelativeLayout container = new RelativeLayout(activity);

		RelativeLayout navigationContainer = new RelativeLayout(activity);

		arrowView = new ImageView(activity);
		arrowView.setImageResource(2131231301);
		// The fixed id lets the title be laid out RIGHT_OF the arrow below.
		arrowView.setId(6);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);

		int arrowPaddingH = activity.getDimensionPx(2131165290);

		// The arrow mirrors its parent's pressed state, so it shows press feedback when any part
		// of the navigation area is tapped.
		arrowView.setDuplicateParentStateEnabled(true);

		navigationContainer.addView(arrowView, arrowParams);

		// isLeftArrow returns false here, so by default the background drawable covers the whole
		// navigation container. A subclass returning true puts the drawable on the arrow alone and
		// adds 8dp of right padding.
		if (isLeftArrow()) {
			arrowView.setBackgroundDrawable(activity.loadDrawable(2131230807));
			arrowView.setPadding(arrowPaddingH, 0, activity.dipToPx(8.0F), 0);
		} else {
			navigationContainer.setBackgroundDrawable(activity
					.loadDrawable(2131230807));
			arrowView.setPadding(arrowPaddingH, 0, 0, 0);			
		}

		titleView = new TextView(activity);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextColor(activity.loadColor(2131100084));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
				.getDimensionPx(2131165294));

		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setPadding(0, 0, activity.getDimensionPx(2131165293), 0);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.addRule(RelativeLayout.RIGHT_OF, arrowView.getId());
		navigationContainer.addView(titleView, titleParams);

		clickListener = new NavigationClickListener();
		navigationContainer.setOnClickListener(clickListener);

		container.addView(navigationContainer, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// The double-tap listener sits on the outer container, while the click listener is on the
		// inner navigation container.
		container.setOnTouchListener(new DoubleTapListener());

		return container;
	}
	
	public boolean isLeftArrow() {
		return false;
	}

	@Override
	public View createCenterView() {
		return null;
	}

	class NavigationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// backToParent always runs first. A set listener then takes the place of the default
			// finish.
			activity.backToParent();

			if (navigationListener != null) {
				navigationListener.onNavigate();
			} else {
				activity.finish();
			}
		}
	}

	class DoubleTapListener implements View.OnTouchListener {
		/**
		 * Counts ACTION_DOWN events in pairs, and the state resets after every second down whether
		 * or not the callback fired. With a 300 ms timeout, downs at 0 and 200 ms fire the
		 * callback. Downs at 0 and 500 ms only reset the state, and the next down starts a new
		 * pair.
		 */
		int tapCount = 0;
		long firstTapTime = 0;
		long secondTapTime = 0;

		private final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				tapCount++;
				if (tapCount == 1) {
					firstTapTime = System.currentTimeMillis();
				} else if (tapCount == 2) {
					secondTapTime = System.currentTimeMillis();

					if ((secondTapTime - firstTapTime) <= doubleTapTimeout
							&& doubleClickListener != null) {
						doubleClickListener.onDoubleClick();
	}

					tapCount = 0;
					firstTapTime = 0;
					secondTapTime = 0;
				}
			}

			// Returning true marks every touch event reaching this listener as consumed.
			return true;
		}
	}
}
