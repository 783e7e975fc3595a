/*
 * Renders a download-list row with the app name, a subtitle made of the download count plus a
 * theme suffix, a rich-or-price line, and an action area where a status text and a progress bar
 * sit in the same spot. It overrides the view-building hooks createLeftView, createActionView and
 * buildLeftLayoutParams, and maps the numeric state given to showState onto action text, enabled
 * flags and setActionMode. setProgressValue hides the status text and setActionText hides the
 * progress bar, so the last of the two calls decides which one shows. refresh wraps refreshState
 * in updatingFromInfo so that progress set during a refresh is not animated, and every text or
 * visibility change is wrapped in lockLayout and unlockLayout.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;

import java.util.List;
import com.priravan.market.control.DownloadManager;

public class AppProgressItem extends AppDownloadItem implements TextViewHolder,View.OnClickListener
{
	private TextView subtitleView;
	
	private TextView richOrPriceView;
	
	private MarketProgressBar progressBar;
	
	private TextView actionTextView;
	
	/**
	 * True only while refresh runs refreshState; state 1 then sets its progress without animation.
	 */
	private boolean updatingFromInfo;
	
	private TextView nameView;
	
	/**
	 * The last state that showState handled, -1 at first; the default branch returns before
	 * updating it, so an undefined state leaves it unchanged.
	 */
	private int lastState2 = -1;
	
	@Override
	public void bindItem(Object data) 
	{		
		// Data must be an AppInfo; it is cast and passed to refresh.
		refresh((AppInfo)data);
	}
	
	public AppProgressItem(MarketBaseActivity activity,
			ListItemController listener, AppInfo app,int currentIndex, int type, List<Long> recommendIds)
	{
		super(activity, listener, app, type, recommendIds);
		
		int bgResId = 0;
		// Alternates the header background by row parity; for example index 3 is odd and takes the
		// second resource.
		if(currentIndex % 2 == 0)
		{
			bgResId = 2131230882;
		}
		else
		{
			bgResId = 2131230885;
		}
		
		getHeaderContainer().setBackgroundResource(bgResId);
		
		int paddingLeft = getResources2().getDimensionPixelSize(2131165715);
		// Only the left padding is replaced; the top, right and bottom padding are copied from the
		// root view, and the root background is cleared so the header's background is the one that
		// shows.
		getHeaderContainer().setPadding(paddingLeft, getRootView().getPaddingTop(), getRootView().getPaddingRight(), getRootView().getPaddingBottom());
		getRootView().setBackgroundDrawable(null);
		
		// setBackgroundIndex does nothing in this class.
		setBackgroundIndex(currentIndex);
		
		setLabelTextSize((float) activity.getDimenPixelSize(2131165690));
		setLabelTextColor(activity.getResources().getColor(2131099873));
		
		// The subtitle is set only for a non-null app; for example a count of 1200 is concatenated
		// directly with the theme suffix string.
		if(app != null)
		{
			setSubtitle(app.getDownloadCount() + getActivity6().getThemeString(2131558935));
		}
	}
	
	@Override
	public void updatePosition(int position) {
		super.updatePosition(position);
		
	}

	@Override
	public void refresh(AppInfo app) 
	{
		super.refresh(app);
		
		// The flag brackets refreshState so that states reached during a refresh do not animate
		// their progress.
		updatingFromInfo = true;
		resetProgress();
		refreshState();
		updatingFromInfo = false;
		
		// Unlike the constructor, this dereferences app without a null check.
		setSubtitle(app.getDownloadCount() + getActivity6().getThemeString(2131558935));
	}
	
	@Override
	public void resetProgress() 
	{
		if(progressBar!=null)
		{
			// Clears both the initial (secondary) and the main progress, without animation.
			progressBar.setInitialProgress(0);
			progressBar.setScaledProgress(0, false);
		}
	}

	@Override
	public void setTitle(CharSequence title) 
	{
		if (nameView != null)
		{
			// lockLayout and unlockLayout bracket the change so a text update is applied inside
			// the lock.
			lockLayout();
			nameView.setText(title);
			unlockLayout();
		}
	}

	public void setSubtitle(CharSequence text)
	{
		if(subtitleView != null)
		{
			lockLayout();
			subtitleView.setText(text);
			unlockLayout();
		}
	}
	
	@Override
	public void setRichOrPrice(CharSequence text)
	{
		if(richOrPriceView != null)
		{
			lockLayout();
			
			// Text ending with RichTxtView.spaceDouble selects the alternate colour; text must be
			// non-null, and trim removes surrounding whitespace before display.
			if(text.toString().endsWith(RichTxtView.spaceDouble))
			{
				richOrPriceView.setTextColor(getActivity6().getThemeColor(2131099891));
			}
			else
			{
				richOrPriceView.setTextColor(getActivity6().getThemeColor(2131099890));
			}
			
			richOrPriceView.setText(text.toString().trim());
			
			unlockLayout();
		}
	}
	
	@Override
	protected RelativeLayout.LayoutParams buildLeftLayoutParams(
			ViewGroup.LayoutParams iconParams, RelativeLayout.LayoutParams actionParams)
	{
		// Copies the left view's existing width and height (or uses MATCH_PARENT for both), places
		// it right of the icon when there is one, centres it vertically and gives it equal left
		// and right margins.
		View leftView = getLeftView();
		View iconView = getIconView();
		
		ViewGroup.LayoutParams lp = leftView.getLayoutParams();

		RelativeLayout.LayoutParams r;

		if (lp != null)
		{
			r = new RelativeLayout.LayoutParams(lp.width, lp.height);
		}
		else
		{
			r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}

		if(iconView != null)
		{
			r.addRule(RelativeLayout.RIGHT_OF,iconView.getId());
		}
		
		r.addRule(RelativeLayout.CENTER_VERTICAL);
		
		r.leftMargin = getResources2().getDimensionPixelSize(2131165680);
		
		r.rightMargin = getResources2().getDimensionPixelSize(2131165680);
		
		return r;
	}
	
	@Override
	public View createLeftView()
	{
		// The left view is looked up in the existing hierarchy rather than inflated; if it is
		// absent, the three text fields stay null and their setters do nothing.
		View leftView = findViewById2(2131427497);
		if(leftView != null)
		{
			nameView = (TextView) leftView.findViewById(R.id.download_app_name_textview);
			nameView.setTypeface(Typeface.DEFAULT);
			
			subtitleView = (TextView) leftView.findViewById(R.id.download_common_app_discription);
			
			richOrPriceView = (TextView) leftView.findViewById(R.id.download_app_rich_or_price);
		}
		
		return leftView;
	}
	@Override
	public View createActionView() 
	{
		// Ignores a press while the parent row is already pressed, so touching the row does not
		// also highlight the button; releasing the press is always passed through.
		RelativeLayout actionContainer = new RelativeLayout(getContext3()){
			@Override
			public void setPressed(boolean pressed)
			{
				if (pressed && getParent() instanceof View
						&& ((View) getParent()).isPressed())
				{
					return;
				}
				
				super.setPressed(pressed);
			}
		};
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				getActivity6().getThemeDimenPixelSize(2131165687),// 宽
				getActivity6().getThemeDimenPixelSize(2131165686)); // 高
		
		actionTextView = new TextView(getContext3());
		
		actionTextView.setGravity(android.view.Gravity.CENTER);
		actionTextView.setBackgroundDrawable(getActivity6().getThemeDrawable(2131231216));
		
		actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity6().getDimenPixelSize(2131165738));

		// Lets the status text follow the container's pressed and enabled state.
		actionTextView.setDuplicateParentStateEnabled(true);
		
		// The status text and the progress bar get the same size, bottom-right alignment and 8dp
		// bottom margin, so they overlap and only visibility decides which one shows.
		RelativeLayout.LayoutParams btnlayoutParams = new RelativeLayout.LayoutParams(
				getActivity6().getThemeDimenPixelSize(2131165687),// 宽
				getActivity6().getThemeDimenPixelSize(2131165688)); // 高
		btnlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnlayoutParams.bottomMargin = getActivity6().dpToPx(8.0F);
		
		actionContainer.addView(actionTextView,btnlayoutParams);
		
		progressBar = new MarketProgressBar(getActivity6());
		progressBar.setBackgroundDrawable(getActivity6().getThemeDrawable(2131231216));
		// progressBar was assigned on the previous line, so the null guard in resetProgress passes
		// and both progress values start at 0.
		resetProgress();
		progressBar.setProgressTextSize(getActivity6().getThemeDimenPixelSize(2131165738));
		progressBar.setProgressTextColor(getActivity6().getThemeColor(2131099849));
		progressBar.setDuplicateParentStateEnabled(true);
		
		RelativeLayout.LayoutParams pbLayoutParams2 = new RelativeLayout.LayoutParams(
				getActivity6().getThemeDimenPixelSize(2131165687),// 宽
				getActivity6().getThemeDimenPixelSize(2131165688)); // 高
		pbLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pbLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pbLayoutParams2.bottomMargin = getActivity6().dpToPx(8.0F);
		
		actionContainer.addView(progressBar, pbLayoutParams2);
		
		// Clicks anywhere in the action container go to this item's listener.
		actionContainer.setOnClickListener(this);
		
		return actionContainer;
	}
	
	@Override
	public int getActionWidth() 
	{
		return getActivity6().getThemeDimenPixelSize(2131165687);
	}
	
    @Override
	public void setSecondProgress(float value) 
	{
		if(progressBar != null)
		{
			// A negative value disables the initial progress instead of setting it, and only a
			// non-negative value also makes the bar visible.
			if(value >= 0)
			{
				lockLayout();
				
				progressBar.setInitialProgress(value);
				progressBar.setVisibility(View.VISIBLE);
				
				unlockLayout();
			}
			else
			{
				progressBar.setInitialProgressEnabled(false);
			}
				
		}
	}
	
	@Override
	public void setProgressValue(int value, boolean animate)
	{
		if(progressBar != null)
		{
			lockLayout();
			// A value of 0 or less leaves the bar as it is; for example a fraction of 0.42 from
			// showState arrives as 42 and is shown.
			if(value > 0)
			{
				progressBar.setScaledProgress(value, animate);
				progressBar.setVisibility(View.VISIBLE);
			}
			unlockLayout();
		}
		
		// The status text is hidden on every call, even when the bar is not updated.
		setStatusVisible(false);
	}
	
	private void setStatusVisible(boolean visible)
	{
		if(actionTextView != null)
		{
			lockLayout();
			
			// INVISIBLE rather than GONE keeps the overlapping slot's size unchanged.
			actionTextView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
			
			unlockLayout();
		}
	}
	
	public void setActionText(CharSequence text)
	{
		// Null or empty text leaves the status text untouched, but the progress bar is still
		// hidden.
		if(actionTextView != null && !TextUtils.isEmpty(text))
		{
			lockLayout();
		  
			actionTextView.setText(text);
			actionTextView.setTextColor(getActivity6().getThemeColorStateList(2131099848));
			actionTextView.setVisibility(View.VISIBLE);
			
			unlockLayout();
		}
		setProgressVisible(false);
		
	}
	
	private void setProgressVisible(boolean visible)
	{
		if(progressBar != null)
		{
			lockLayout();
			
			progressBar.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
			
			unlockLayout();
		}
	}
	
	@Override
	protected MarketProgressBar getDownloadProgressBar() 
	{
		return progressBar;
	}

	@Override
	protected TextView getStatusView() 
	{
		return actionTextView;
	}
	
	@Override
	protected void showState(int state, 
			boolean animate, float progress)
	{
		// Each state starts enabled; states 3 and 10 disable the button and its container again.
		if(actionTextView != null && getActionView() != null)
		{
			actionTextView.setDuplicateParentStateEnabled(true);
			actionTextView.setEnabled(true);
			getActionView().setEnabled(true);
		}
		
		switch (state) 
		{
		  case 0:
		  	// In several states the text is set only when animate is true; otherwise the previous
		  	// label stays.
		  	if(animate)
		  	{
		  		// A banner flag of 2 uses the app's description as the button label instead of the
		  		// fixed string.
		  		if(((AppInfo)getData3()).getIsShowBanner()  == 2)
		  		{
		  			setActionText(((AppInfo)getData3()).getDescription());
		  		}
		  		else
		  		{
		  			setActionText(getResources2().getString(2131558923));
		  		}
		  	}
		  	setActionMode(0);
		  	break;
		  case 1:
		  	bindItem(DownloadManager.getInstance(getActivity6()).getDownloadInfo(((AppInfo)getData3()).getPackageName()));
	        
		  	// The progress fraction is scaled by 100 and truncated, so 0.375 becomes 37; it
		  	// animates unless a refresh is running or the previous state was 8.
		  	setProgressValue((int)(progress * 100), 
		  			updatingFromInfo	|| lastState2 == 8?false:true);
		  	
		  	setActionMode(0);
		  	// The rich-or-price line is refreshed only when animating.
		  	if(animate)
		  	{
		  		setRichOrPrice(AppManager.getRichOrPriceText(activity, 
		  				((AppInfo)getData3()).getPayType(), 
		  				((AppInfo)getData3()).getPackageName(), ((AppInfo)getData3()).getPayInfo()));
		  	}
		  	break;
		  case 2:
		  	if(animate)
		  	{
		  		setActionText(getResources2().getString(2131559091));
		  	}
		  	setActionMode(1);
		  	break;
		  case 3:
		  	setActionText(getResources2().getString(2131559107));
		  	if(actionTextView != null && getActionView() != null)
			{
				actionTextView.setDuplicateParentStateEnabled(false);
				actionTextView.setEnabled(false);
				getActionView().setEnabled(false);
			}
		  	setActionMode(1);
		  	break;
		  case 4:
		  	if(animate)
		  	{
		  		setActionText(getResources2().getString(2131559330));
		  	}
		  	setActionMode(2);
		  	break;
		  case 5:
		  	if(animate)
		  	{
		  		setActionText(getResources2().getString(2131559718));
		  	}
		  	setActionMode(0);
		  	break;
		  case 6:
		  	bindItem(DownloadManager.getInstance(getActivity6()).getDownloadInfo(((AppInfo)getData3()).getPackageName()));
		  	setProgressValue((int)(progress * 100), false);
		  	if(progressBar != null)
		  	{
		  		// setActionText hides the bar, so this state ends with the status text visible
		  		// even though progress was set just before.
		  		setActionText(getResources2().getString(2131559432));
		  	}
		  	setActionMode(1);
		  	break;
		  case 7:
		  	if(animate)
		  	{
		  		setActionText(getResources2().getString(2131558964));
		  	}
		  	setActionMode(0);
		  	break;
		  case 8:
		  	if(animate)
		  	{
		  		// Clears any leftover progress before the label changes.
		  		resetProgress();
		  		setActionText(getResources2().getString(2131559433));
		  	}
		  	setActionMode(0);
		  	break;
		  case 9:
		  	if(animate)
		  	{
		  		setActionText(getResources2().getString(2131559774));
		  	}
		  	setActionMode(1);
		  	break;
		  case 10:
		  	setActionText(getResources2().getString(2131558629));
		  	if(actionTextView != null && getActionView() != null)
			{
				actionTextView.setDuplicateParentStateEnabled(false);
				actionTextView.setEnabled(false);
				getActionView().setEnabled(false);
			}
		  	// The only state that passes -1 to setActionMode, together with disabling the button.
		  	setActionMode(-1);
		  	break;
		  default :   
		    // An unknown state resets currentState and logs it, then returns before lastState2 is
		    // updated.
		    currentState = -1;
		    Logger.e("Undefined state " + state);
		    return;  
		}  
		lastState2 = state;
	}

	@Override
	public int getIconSize()
	{
		return getActivity6().getDimenPixelSize(2131165683);
	}
	
	@Override
	public void addToIconContainer(View child,ViewGroup.LayoutParams layoutParams)
	{
		((RelativeLayout)getRootView()).addView(child, layoutParams);
	}

	@Override
	public void setBadgeBackground(Drawable d) {
		
	}

	@Override
	public int getActionHeight() {
		return -1;
	}

	@Override
	public int getContentRightPadding() {
		return 0;
	}

	@Override
	public Drawable getHeaderBackground() {
		return null;
	}

	@Override
	public int getEndMargin() {
		return 0;
	}
	
	protected void setBackgroundIndex(int index)
	{
		
	}
}
