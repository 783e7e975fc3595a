/*
 * Builds one banner row showing an app icon with an animated GIF icon stacked on it, plus a title,
 * a count and a price, and drives loading of both images through ImageLoader4 callbacks. The
 * constructor stores the click flag, the loader and the controller, turns the controller's
 * progress indicator on, and then builds the view tree in initViews. A curStatus of 0 places the
 * icon on the left with the text to its right, 1 stacks the text under a centred icon, and any
 * other value adds nothing to the root. onShow cancels pending requests, clears the icon and
 * requests the version-keyed icon and the URL image. The loader then calls back into
 * getErrorDrawable, getLoadingDrawable and showDrawable, which share fromCache and gifPending to
 * decide on animation and rebinding.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

public class AppBannerItem extends BaseItem<AppUpdateInfo2> implements View.OnClickListener,ImageLoader4.ImageCallback,PageRootView
{
	/**
	 * Root of the row, returned by getRootView; every child view is attached to it in initViews.
	 */
	private RelativeLayout rootLayout;
	
	/**
	 * The static and GIF icons get identical size, rules and margins, so they occupy the same
	 * spot; setIconMargin and setIconSize must keep both in step.
	 */
	private IconView iconView;
	private GifImageView gifIconView;
	
	/** 应用标题 */
	private TextView titleView;
	/** 下载次数 */
	private TextView countView;
	/** 价格 */
	private TextView priceView;

	/**
	 * Shared loader instance; this item registers itself as the callback for each key it requests
	 * or cancels.
	 */
	private ImageLoader4 imageLoader;

    /**
     * 图像是否立即加载好的？
     */
    private boolean fromCache = false;
    
    /**
     * Read by initViews, so it must be set before initViews runs; only when true is the root
     * registered for clicks.
     */
    private boolean clickable = false;

    /**
     * Kept so applyIcon can hand it to bindIcon on every icon update.
     */
    private ListItemController listener;
    
	/**
	 * initViews runs last because it depends on clickable being set; curStatus only selects the
	 * layout and is not stored.
	 */
	public AppBannerItem(MarketBaseActivity activity, AppUpdateInfo2 info, int curStatus,boolean clickable,
			ListItemController listener)
	{
		super(activity, info , listener);

		this.clickable = clickable;
		
		imageLoader = ImageLoader4.getInstance(activity);
		
		this.listener = listener;
    	// A null controller is accepted; the progress indicator is then simply not turned on.
    	if (listener != null)
    	{
    		listener.setProgressVisible(true);
    	}
    	
		initViews(curStatus);
	}

	@Override
	public View getRootView()
	{
		return rootLayout;
	}
	
	public void setTitle(CharSequence title)
	{
		if (titleView != null)
		{
			titleView.setText(title);
		}
	}
	
	public void setCount(int count)
	{
	    if(countView!=null){
	    	// The count is passed as the argument of a theme format string, so the displayed
	    	// wording comes from the theme.
	    	countView.setText(getActivity6().getThemeString(2131559016, count));
	    }
	}
	
	public void setPrice(int price)
	{
		if(priceView!=null)
		{
			priceView.setText(getActivity6().getThemeString(2131559017,price));
		}
	}
	
	/**
	 * Casts assume both icons were added to rootLayout with RelativeLayout.LayoutParams, which
	 * happens only for curStatus 0 or 1; the guard checks iconView alone because both icons are
	 * created together.
	 */
	public void setIconMargin(int margin)
	{
		if (iconView != null)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconView
			.getLayoutParams();
			lp.rightMargin = margin;
			iconView.setLayoutParams(lp);
			
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) gifIconView
			.getLayoutParams();
			lp1.rightMargin = margin;
			gifIconView.setLayoutParams(lp1);
		}
	}

	private void initViews(int curStatus)
	{
		rootLayout = new RelativeLayout(activity);
		
		if (clickable)
		{
			rootLayout.setOnClickListener(this);
		}
		
		// Anonymous subclass that drops requestLayout calls once the first onLayout has run, so
		// later image swaps do not re-measure the row; later size or margin changes also stop
		// triggering a layout of their own.
		iconView = new IconView(activity)
		{
			private boolean laidOut = false;

			@Override
			public void requestLayout()
			{
				if (!laidOut)
				{
					// 首次布局后不再申请布局
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom)
			{
				// 设置已布局
				laidOut = true;

				// 排版子元素
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		// Fixed ids feed the RelativeLayout BELOW and RIGHT_OF rules below, so 820, 821 and 822
		// must stay distinct within this row.
		iconView.setId(822);
		iconView.setDefaultResource(2131231293);
		
		// Same layout-suppression subclass as the static icon, so the two overlapping icons behave
		// alike.
		gifIconView = new GifImageView(activity)
		{
			private boolean laidOut = false;

			@Override
			public void requestLayout()
			{
				if (!laidOut)
				{
					// 首次布局后不再申请布局
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom)
			{
				// 设置已布局
				laidOut = true;

				// 排版子元素
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		gifIconView.setId(R.id.gif_banner);


		titleView = new TextView(activity);
		titleView.setId(820);
		// Single line with an end ellipsis keeps long titles from growing the row's height.
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		//设置标题颜色
		titleView.setTextColor(getActivity6().getThemeColor(2131099894));
		//设置标题大小
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getThemeDimenPixelSize(2131165690));
		
		countView = new TextView(activity);
		countView.setId(821);
		countView.setSingleLine();
		countView.setEllipsize(TextUtils.TruncateAt.END);
		countView.setTextColor(getActivity6().getThemeColor(2131099890));
		countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getThemeDimenPixelSize(2131165682));
		
		priceView = new TextView(activity);
		priceView.setSingleLine();
		priceView.setEllipsize(TextUtils.TruncateAt.END);
		priceView.setTextColor(getActivity6().getThemeColor(2131099890));
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getThemeDimenPixelSize(2131165682));
		// 布局参数
		RelativeLayout.LayoutParams layoutParams1;
		// These three variables are reused: first for the children of infoLayout, then reassigned
		// for the children of rootLayout.
		RelativeLayout.LayoutParams layoutParams2;
		RelativeLayout.LayoutParams layoutParams3;
		
		// infolayout
		RelativeLayout infoLayout = new RelativeLayout(activity);
		
		layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		infoLayout.addView(titleView, layoutParams1);
		
		layoutParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.BELOW, titleView.getId());
		// The same gap separates title from count and count from price.
		int padding = activity.getDimenPixelSize(2131165681);
		layoutParams2.topMargin = padding;
		infoLayout.addView(countView, layoutParams2);
		
		layoutParams3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// priceView has no id because no other rule positions itself relative to it.
		layoutParams3.addRule(RelativeLayout.BELOW, countView.getId());
		layoutParams3.topMargin = padding;
		infoLayout.addView(priceView, layoutParams3);
		
		// One square size is used for both icons; the GIF view also gets setFixedSize so its drawn
		// frame matches its layout box.
		int iconSize = getActivity6().getThemeDimenPixelSize(2131165725);
		
		gifIconView.setFixedSize(iconSize, iconSize);
		
		// Horizontal layout: icon vertically centred on the left with 12dp left and 10dp top and
		// bottom margins, and the text block to its right.
		if(curStatus == 0)
		{
			layoutParams1 = new RelativeLayout.LayoutParams(
					iconSize, iconSize);
			layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams1.leftMargin = getActivity6().dpToPx(12.0F);
			layoutParams1.rightMargin = getActivity6().getDimenPixelSize(2131165680);
			
			int topbottom = getActivity6().dpToPx(10.0F);
			layoutParams1.topMargin = topbottom;
			layoutParams1.bottomMargin = topbottom;
			
			rootLayout.addView(iconView, layoutParams1);
			
			// Copy of the static icon's parameters so the GIF icon sits exactly on top of it.
			layoutParams2 = new RelativeLayout.LayoutParams(
					iconSize, iconSize);
			layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams2.leftMargin = getActivity6().dpToPx(12.0F);
			layoutParams2.rightMargin = getActivity6().getDimenPixelSize(2131165680);
			
			layoutParams2.topMargin = topbottom;
			layoutParams2.bottomMargin = topbottom;
			
			rootLayout.addView(gifIconView, layoutParams2);
			
			layoutParams3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
			// The text block is anchored only to the static icon's id; the GIF icon overlaps that
			// icon and does not affect the position.
			layoutParams3.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
			
			rootLayout.addView(infoLayout, layoutParams3);
		}
		else if(curStatus == 1)
		{
			layoutParams1 = new RelativeLayout.LayoutParams(
					iconSize, iconSize);
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rootLayout.addView(iconView, layoutParams1);
			
			layoutParams2 = new RelativeLayout.LayoutParams(
					iconSize, iconSize);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rootLayout.addView(gifIconView, layoutParams2);
			
			layoutParams3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams3.addRule(RelativeLayout.BELOW, iconView.getId());
			rootLayout.addView(infoLayout, layoutParams3);
			
			infoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	/**
	 * Updates both icons' parameters, and the GIF view's fixed size as well; because both icons
	 * suppress requestLayout after their first layout, the new size depends on the parent laying
	 * out again.
	 */
	public void setIconSize(int itemIconSize)
	{
		if (iconView != null)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconView
					.getLayoutParams();
			lp.width = itemIconSize;
			lp.height = itemIconSize;
			iconView.setLayoutParams(lp);
		}
		if (gifIconView != null)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gifIconView
					.getLayoutParams();
			lp.width = itemIconSize;
			lp.height = itemIconSize;
			gifIconView.setFixedSize(itemIconSize, itemIconSize);
			gifIconView.setLayoutParams(lp);
		}
	}

    /**
     * Passes both icon views, the current image URL, the controller and the image-permission flag
     * to bindIcon in one call.
     */
    private void applyIcon(Drawable d, boolean animIcon)
    {
    	bindIcon(iconView, gifIconView, d, animIcon, getImageUrl(), listener,isImageLoadable());
    }

    /**
     * 是否可装载图像
     */
    private boolean isImageLoadable() 
    {
		return AppSettings.getInstance(getActivity6()).isPicLoadAllowed();
	}
	
	/**
	 * The image URL comes from the data's getSize(); it is null when there is no data.
	 */
	private String getImageUrl() 
	{
		if (getData3() != null)
		{
			return getData3().getSize();
		}
		
		return null;
	}

	/**
     * 当当前项目为可见时被调用;
     * 因此可以装载图片了.
     */
    @Override
    public void onShow()
    {
    	// Reset before new requests so a cache hit from an earlier showing does not suppress
    	// animation now.
    	fromCache = false;
    	// Both keys are cancelled before being requested again so this item is not registered
    	// twice for the same key.
    	imageLoader.cancel(getData3().getVersion(), this);
		if (ImageUtils.isNotBlank(getImageUrl()))
		{
			imageLoader.cancel(getImageUrl(), this);
		}
		
		// Clears the icon so it shows the empty state until the loader delivers.
		applyIcon((Drawable) null, false);
		
    	// gifPending is true while no movie is cached for the URL; showDrawable clears it once the
    	// version icon arrives.
    	gifPending = DrawableCache.getMovie(getImageUrl()) == null;
		
		// The version icon is requested unless the URL is non-blank and already has a cached
		// movie; with a blank URL it is always requested.
		if(!(ImageUtils.isNotBlank(getImageUrl()) && DrawableCache.getMovie(getImageUrl())!=null))
		{
			//开始下载
			imageLoader.display(getData3().getVersion(), this);
		}

		if (ImageUtils.isNotBlank(getImageUrl()))
			imageLoader.display(getImageUrl(), this);
    }

    
    /**
	 * 取消图片的加载.
	 */
    @Override
    public void initViews()
    {
		// Cancels only the URL request; a version-keyed request still in flight is left running.
		if (ImageUtils.isNotBlank(getImageUrl()))
		{
			imageLoader.cancel(getImageUrl(), this);
		}
	}

    /**
     * 获取图片的加载 drawable.
     */
    @Override
    public Drawable getLoadingDrawable(Object key) 
    {
		// The key must be non-null. A URL key loads through loadDrawable, a version key tries the
		// stored icon and then the URL drawable, and any other key returns null.
		if (key.equals(getImageUrl()))
		{
			return loadDrawable(getImageUrl());
		}
		else
		{
			// Stored images are looked up by the decimal hashCode of the key, not by the key
			// itself.
			String cacheKey = String.valueOf(key.hashCode());
			if (key.equals(getData3().getVersion()))
			{
				Drawable iconDrawable = ImageLoader4.loadIcon(activity, cacheKey,
						false);
				if (iconDrawable != null)
				{
					return iconDrawable;
				}
				else
				{
					Drawable urlDrawable = ImageLoader4.loadUrlDrawable(
							activity, cacheKey, getData3().getVersion(), false);

					if (urlDrawable != null)
					{
						return urlDrawable;
					}
				}
			}
		}
		return null;
	}
    
    /**
     * 从缓存中获取 Drawable.
     */
    @Override
    public Drawable getErrorDrawable(Object key) 
    {
    	// Returns the DrawableCache entry when images are allowed, and marks fromCache so
    	// showDrawable neither animates it nor rebinds.
    	if(!isImageLoadable())
    	{
    		return null;
    	}
    	
		Drawable drawable = DrawableCache.getDrawable(key);
		
		if (drawable != null)
		{
			fromCache = true;
		}
		
		return drawable;
	}

    /**
	 * 返回值是，是否允许加载.
	 */
	@Override
	public boolean needsLoad(Object key)
	{
		// Every key gets the same answer: the global picture-loading setting.
		return isImageLoadable();
	}

    /**
     * 返回值是当前项目,是否应重新装载必要的.
     */
    @Override
    protected boolean needsRefresh()
    {
        // True when either the version icon or the URL movie is already cached.
        return DrawableCache.getDrawable(getData3().getVersion()) != null		|| 
        		DrawableCache.getMovie(getImageUrl()) != null;
    }
    
    /**
	 * 以给定的数据显示已下载的Drawable.
	 */
	@Override
	public void showDrawable(Object key, Drawable drawable) 
	{
		// A version-key image is shown (animated only if freshly downloaded), stored in
		// DrawableCache and ends gifPending; only a fresh download on a visible item triggers
		// rebindIfNeeded.
		if (key.equals(getData3().getVersion()))
		{
			applyIcon(drawable, !fromCache);
			DrawableCache.putDrawable(getData3().getVersion(), drawable);
			gifPending = false;
			if (!fromCache && isItemVisible())
			{
				rebindIfNeeded();
			}
		}
		else if (key.equals(getImageUrl()))
		{
			// A URL-key image is applied only if a movie is cached for that URL, and it rebinds
			// only once the version icon has arrived, so gifPending is false.
			if (DrawableCache.getMovie(getImageUrl()) != null)
			{
				applyIcon(drawable, false);
				if (!gifPending && isItemVisible())
				{
					rebindIfNeeded();
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Reached only when clickable registered this listener in initViews.
		if (clickable)
		{
			
		}
	}
	
}
