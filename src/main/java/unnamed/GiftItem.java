/*
 * Displays one gift entry as a card with a left column (name, date, size, info line and a thin
 * progress bar), an action button, and extra top and bottom containers. Clicks on the action
 * button are forwarded to a GiftActionListener set through setExpandListener. Images are keyed by
 * getImageUrl, which returns the gift's getPublisher(), and by getPrimaryKey, which returns the
 * author or null when it is empty. Each setter is null-guarded and, in most cases, wrapped in
 * lockLayout and unlockLayout.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;

public class GiftItem extends
		BaseAppCardView<GiftInfo> implements
		View.OnClickListener {
	/**
	 * Set through setExpandListener; while it is null, action clicks are ignored.
	 */
	private GiftActionListener listener;

	private TextView dateView;
	private TextView sizeView;

	private TextView actionTextView;
	
	private TextView nameView;
	
	private RelativeLayout actionContainer;
	
	private LinearLayout progressContainer;
	
	private MarketProgressBar progressBar;
	
	private RelativeLayout topContainer;
	
	private RelativeLayout bottomContainer; 
	
	private TextView infoView;
	
	/**
	 * 构造函数
	 */
	public GiftItem(MarketBaseActivity activity,
			ListItemController listener, GiftInfo gift) {
		super(activity, listener ,gift);
		
		// The action view exists after the super constructor runs; its parameters must be
		// RelativeLayout.LayoutParams, and the centring rule is skipped if it has none.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getActionView().getLayoutParams();
		if (layoutParams != null)
		{
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
	}

	/**
	 * 设置操作监听器.
	 */
	public void setExpandListener(GiftActionListener listener) {
		this.listener = listener;
	}

	
	
	/**
	 * 设置应用名.
	 */
	public void setName(CharSequence appName) {
		if (nameView != null) 
		{
			lockLayout();
			nameView.setText(appName);
			unlockLayout();
		}
	}
	
	public void setNameTextSize(int unit, float size)
	{
		if (nameView != null)
		{
			lockLayout();
			nameView.setTextSize(unit, size);
			unlockLayout();
		}
	}

	/**
	 * 设置日期.
	 */
	public void setDate(CharSequence timeText) {
		if (dateView != null) {
			// 锁定布局
			lockLayout();
			dateView.setText(timeText);
			unlockLayout();
		}
	}

	/**
	 * 设置大小.
	 */
	public void setSize(CharSequence sizeText) {
		if (sizeView != null) {
			// 锁定布局
			lockLayout();
			sizeView.setText(sizeText);
			unlockLayout();
		}
	}
	
	public void setInfo(CharSequence infoText) {
		if (infoView != null) {
			// 锁定布局
			lockLayout();
			// The text is formatted through a theme string, then the span between the full-width
			// colon and the slash is coloured; for example in "ab：5/9" the colon sits at 2 and the
			// slash at 4, so only "5" is coloured.
			String formatText = getActivity6().getThemeString(2131559025, infoText);
			CharSequence text = StringUtils.colorRange(formatText,getActivity6().getThemeColor(2131099870), formatText.indexOf("：") + 1, formatText.indexOf("/"));
			infoView.setText(text);
			unlockLayout();
		}
	}
	
	public void setActionText(CharSequence actionText)
	{
		if (actionTextView != null)
		{
			lockLayout();
			actionTextView.setText(actionText);
			unlockLayout();
		}
	}
	
	public void setActionEnabled2(boolean enabled)
	{
		// Both views must exist; the text view and its container are enabled or disabled together.
		if (actionTextView != null && actionContainer != null)
		{
			lockLayout();
			actionTextView.setEnabled(enabled);
			actionContainer.setEnabled(enabled);
			unlockLayout();
		}
	}
	
	public void setProgress(int progress)
	{
		// The lock is taken even when there is no progress bar, so the two calls stay paired.
		lockLayout();
		
		if(progressBar != null)
		{
			progressBar.setScaledProgress(progress, false);
		}
		
		unlockLayout();
	}
	
	public void setProgressVisible(boolean visible)
	{
		lockLayout();
		
		if(progressBar != null)
		{
			progressBar.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
		}
		
		unlockLayout();
	}
	
	
	public void setDateVisible(boolean visible)
	{
		if(dateView != null)
		{
			// Unlike the other visibility setters, this one changes the view without locking the
			// layout.
			dateView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
		}
	}
	
	public void setInfoVisible(boolean visible)
	{
		lockLayout();
		
		if(infoView != null)
		{
			infoView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
		}
		
		unlockLayout();
	}

	public void clearTopViews()
	{
		// Only the children are removed; both containers stay attached for later
		// addToIconContainer calls.
		if(topContainer != null)
		{
			topContainer.removeAllViews();
		}
		
		if(bottomContainer !=null)
		{
			bottomContainer.removeAllViews();
		}
	}
	
	public void addToIconContainer(View child,RelativeLayout.LayoutParams layoutParams)
	{
		// Children are silently dropped until createLeftView has created topContainer.
		if(topContainer != null)
		{
			topContainer.addView(child,layoutParams);
		}
	}
	
	@Override
	public View createBottomView()
	{
		//创建底部容器
		if (bottomContainer == null)
		{
			// Created once and reused on later calls.
			bottomContainer = new RelativeLayout(getActivity6());
		}
		
		return bottomContainer;
	}
	
	@Override
	public View createLeftView() 
	{
		//初始化左侧视图（应用名，时间，大小）
		View leftView = getActivity6().inflateView(2131427504);
		if (leftView != null) 
		{
			nameView = (TextView) leftView.findViewById(R.id.download_common_app_name_textview);
			dateView = (TextView) leftView.findViewById(R.id.download_common_date_textview);
			sizeView = (TextView) leftView.findViewById(R.id.download_common_app_size_textview);
			
			infoView = (TextView) leftView.findViewById(R.id.get_gift_info_textview);
			
			// The inflated layout must contain the progress container, since the bar is added to
			// it without a check.
			progressContainer = (LinearLayout)leftView.findViewById(R.id.progress_bar_container);
			
			//设置进度条相关
			progressBar = new MarketProgressBar(getActivity6());
			progressBar.setProgressBackgroundResource(2131230932);
			progressBar.setInitialProgress(0);
			progressBar.setProgressResource(2131230931);
			progressBar.setDuplicateParentStateEnabled(true);
			
			// The bar spans the full width with a fixed height from a dimension resource.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActivity6().getDimenPixelSize(2131165580));
			progressContainer.addView(progressBar, layoutParams);
		}
		
		// Runs only once: the top container is pinned to the top of the root, and the header is
		// moved below it through the rule on id 500, which requires a RelativeLayout root.
		if(topContainer == null)
		{
			topContainer = new RelativeLayout(getActivity6());
			topContainer.setId(500);
			
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			((RelativeLayout)getRootView()).addView(topContainer,layoutParams1);
			
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) getHeaderContainer().getLayoutParams();
			layoutParams2.addRule(RelativeLayout.BELOW,topContainer.getId());
			getHeaderContainer().setLayoutParams(layoutParams2);
		}
		
		return leftView;
	}
	
	@Override
	public View createActionView() {
		// 操作按钮的容器
		actionContainer = new RelativeLayout(getActivity6())
		{
			// Skips pressing the button while the parent card is pressed, so only a direct touch
			// highlights it.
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
		
		// Wrap-content width and full height, with its children centred vertically.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, // 宽
				RelativeLayout.LayoutParams.MATCH_PARENT); // 高
		actionContainer.setLayoutParams(layoutParams);
		actionContainer.setGravity(Gravity.CENTER_VERTICAL);

		// 执行的 Action 的文本视图
		actionTextView = new TextView(getContext3());
		actionTextView.setGravity(android.view.Gravity.CENTER);

		actionTextView.setBackgroundDrawable(getActivity6().getThemeDrawable(2131231313));
		
		actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity6().getDimenPixelSize(2131165738));
		
		actionTextView.setDuplicateParentStateEnabled(true);
		//设置文本颜色
		actionTextView.setTextColor(getActivity6().getThemeColorStateList(2131099849));

		int actionBtnWidth = getActivity6().getThemeDimenPixelSize(2131165762);
		int actionBtnHeight = getActivity6().getThemeDimenPixelSize(2131165766);
		
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				actionBtnWidth, // 宽
				actionBtnHeight); // 高
		
		actionContainer.addView(actionTextView, layoutParams2);

		actionContainer.setOnClickListener(this);
		
		return actionContainer;
	}
	
	@Override
	public Drawable getLoadingDrawable(Object key) 
    {
		// The image URL key loads through loadDrawable; any other key is looked up by its hashCode
		// string and otherwise loaded as a URL, which requires the key to be a String.
		if (key.equals(getImageUrl()))
		{
			return loadDrawable(getImageUrl());
		}
		else 
		{
			String cacheKey = String.valueOf(key.hashCode());
			
			Drawable iconDrawable = ImageLoader4.loadIcon(getActivity6(), cacheKey,
					false);
			if (iconDrawable != null)
			{
				return iconDrawable;
			}
			else
			{
				return ImageLoader4.loadUrlDrawable(
						getActivity6(), cacheKey,(String)key, false);
			}
		}
	}
	
	@Override
	public Object getPrimaryKey() 
	{
		if (getData3() == null)
		{
			return null;
		}
		
		String author = getData3().getAuthor();
		
		// An empty author gives null; a null author also gives null, because "".equals(null) is
		// false.
		return !"".equals(author)?author:null;
	}

	@Override
	public Object getSecondaryKey() 
	{
		return null;
	}

	@Override
	public Drawable getHeaderBackground() 
	{
		return null;
	}

	@Override
	protected boolean isBottomGone() 
	{
		return false;
	}
	
	@Override
	public String getImageUrl() 
	{
		if (getData3() == null)
		{
			return null;
		}
		
		return getData3().getPublisher();
	}

	@Override
	public Drawable getBottomBackground() 
	{
		return null;
	}

	@Override
	protected int getActionRightPadding() 
	{
		return 0;
	}

	@Override
	public void onClick(View v) 
	{
		// Only clicks on the action view are forwarded; other views that use this listener are
		// ignored.
		if (v == getActionView())
		{
			if (listener != null)
			{
				listener.onActionClick(this);
			}
		}

	}

	/**
	 * Gift 动作监听.
	 */
	public interface GiftActionListener {
		void onActionClick(GiftItem item);
	}
	@Override
	public boolean isPicLoadAllowed() 
	{
		// Reads the global picture-loading setting on every call.
		return AppSettings.getInstance(getActivity6()).isPicLoadAllowed();
	}

}
