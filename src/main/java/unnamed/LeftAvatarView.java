package unnamed;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.R;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;

public class LeftAvatarView extends BaseActionBar implements View.OnClickListener,
        ImageLoader4.ImageCallback, FeedbackCache.Listener,
        AppSettings.SettingsListener {

    private ImageView unreadDot;
    // 左侧头像区域
    private RelativeLayout leftContainer;
    // 左侧头像+边距部分
    private RelativeLayout avatarContainer;
    private ImageView mLayerImageView;
    //主图标（头像）
    private ImageView mAvatarImageView;
    //广告中的动画--GIF动画
    private GifImageView gifImage;
    private RelativeLayout spacerLayout;
    private SearchBarView mCompositeView;
    
    private int animationCount = 0;

    private AppSettings mMyInfo;
    private ImageLoader4 mImageLoader;

    private LeftViewClickListener mLeftViewClick;

    private KeywordsInfoPlaceholder mKeywords = null;

    // 左标题头像的抖动效果，最多抖动3次
    Runnable shakeAnimation = new Runnable() {
    	public void run() {
    		avatarContainer.clearAnimation();
    		Animation animation = AnimationUtils.loadAnimation(getContext(), 2130771993);
			avatarContainer.startAnimation(animation);
			animationCount ++;
			if(animationCount < 3){
				postDelayed(shakeAnimation, 1200);            				
			}
        }
    };
    
    private SparseArray<View> viewCache = new SparseArray<View>();

    public interface LeftViewClickListener {
        public abstract void onLeftViewClick();
    }

    public LeftAvatarView(MarketBaseActivity ctx) {
        super(ctx);

        mImageLoader = ImageLoader4.getInstance(ctx);

        mMyInfo = AppSettings.getInstance(ctx);
        mMyInfo.registerListener(this);
        FeedbackCache.getInstance(ctx.getApplicationContext()).registerListener(this);

        addActionItem(new ActionItem(-4, -4, Integer.valueOf(2131231385), "", 2, getIconBackground()));

        String url = mMyInfo.getAvatarUrl();
        if (TextHelper.isBlank(url) && !mMyInfo.isLoggedIn()) {
            url = mMyInfo.getAvatarDefaultUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            mImageLoader.display(url, this);
        }

        if (mMyInfo.isUserMsgNew()
                || FeedbackCache.getInstance(mActivity.getApplicationContext())
                .countUnread() > 0 || AppSettings2.getInstance(mActivity).isFollowMsgNew()) {
            unreadDot.setVisibility(View.VISIBLE);
        } else {
            unreadDot.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnLeftViewClickListerner(LeftViewClickListener leftViewClick) {
        mLeftViewClick = leftViewClick;
    }

    public void unregisterListeners() {
        mMyInfo.unregisterListener(this);
        FeedbackCache.getInstance(getContext().getApplicationContext()).unregisterListener(this);
    }
    
    public void refreshAvatar(){
		String url = mMyInfo.getAvatarUrl();
        if (!TextUtils.isEmpty(url)) {
            mImageLoader.display(url, LeftAvatarView.this);
        }
    }

    @Override
    public View createLeftView() {
        leftContainer = new RelativeLayout(mActivity);

        // 左侧头像+边距部分
        avatarContainer = new RelativeLayout(mActivity);
        avatarContainer.setId(R.id.base_activity_view_app_info);
        mLayerImageView = new ImageView(getContext());
        mLayerImageView.setDuplicateParentStateEnabled(true);
        RelativeLayout.LayoutParams imageParams =
        		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        avatarContainer.addView(mLayerImageView, imageParams);
        // 头像图标
        mAvatarImageView = new ImageView(getContext());
        mAvatarImageView.setId(5);
        mAvatarImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mAvatarImageView.setImageDrawable(mActivity.getThemeDrawable(2131231466));
        mAvatarImageView.setBackgroundDrawable(
        		mActivity.getThemeDrawable(2131230807));
        // 控件的宽高写死为dp值：27
        RelativeLayout.LayoutParams params =
        		new RelativeLayout.LayoutParams(getEvenNumberWidth(), getEvenNumberWidth());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        avatarContainer.addView(mAvatarImageView, params);
        
        RelativeLayout.LayoutParams containParams =
                new RelativeLayout.LayoutParams(mActivity.dpToPx(38) + mActivity.getThemeDimenPixelSize(2131165283) * 2, ViewGroup.LayoutParams.MATCH_PARENT);
        leftContainer.addView(avatarContainer, containParams);

        unreadDot = new ImageView(mActivity);
        unreadDot.setImageResource(2131230914);
        RelativeLayout.LayoutParams dotParams =
        		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dotParams.addRule(RelativeLayout.ALIGN_TOP, mAvatarImageView.getId());
        dotParams.addRule(RelativeLayout.ALIGN_RIGHT, mAvatarImageView.getId());
        dotParams.rightMargin = -mActivity.dpToPx(2);
        avatarContainer.addView(unreadDot, dotParams);

        // 左侧填充固定部分
        spacerLayout = new RelativeLayout(mActivity);
        spacerLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams spacerParams =
        		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spacerParams.addRule(RelativeLayout.RIGHT_OF, avatarContainer.getId());
        leftContainer.addView(spacerLayout, spacerParams);

        avatarContainer.setOnClickListener(this);
        return leftContainer;
    }

    /*
     * 构建右侧的图标样式，并添加广告图标
     */
    @Override
    public View createRightView() {
    	LinearLayout mRootLinearLayout = (LinearLayout) super.createRightView();
    	String mainActionbarBanner = AppSettings2.getInstance(mActivity.getApplicationContext()).getMainActionbarBannerJson();
    	final ActionBarAdInfo adInfo = TopNavigationAdRequest.parseAd(mActivity , mainActionbarBanner);
    	if (adInfo == null || (TextHelper.isBlank(adInfo.getId()) && TextHelper.isBlank(adInfo.getIconUrl()))) {
			return mRootLinearLayout;
    	}
		View view = createAvatarView();
		if(view == null || mRootLinearLayout == null) return mRootLinearLayout;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mActivity.dpToPx(38), ViewGroup.LayoutParams.MATCH_PARENT);
    	layoutParams.leftMargin = mActivity.getThemeDimenPixelSize(2131165283);
    	view.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				StatsReporter.report(27262988);
				ActionDispatcher.getInstance().dispatch(adInfo.getActionType(), 0, mActivity, 34, adInfo.getActionParam());
			}
    	});
    	mRootLinearLayout.addView(view, layoutParams);
		ImageLoader4.ImageCallback mAdImageLoadCallback = new ImageLoader4.ImageCallback(){
			public Drawable getErrorDrawable(Object object) {
				if(object == null) return null;
				return DrawableCache.getSmallDrawable(object);
			}
			public Drawable getLoadingDrawable(Object object) {
				if(object == null) return null;
				String realTiemUri = String.valueOf(object.hashCode());
				if(object.equals(adInfo.getId())) {
					return ImageUtils.loadImageWithType(mActivity,  (String)object, object, realTiemUri, ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
				} else {
					Drawable drawable = ImageLoader4.loadIcon(mActivity, realTiemUri, false);
					if(drawable == null) {
						drawable = ImageLoader4.loadUrlDrawable(mActivity, realTiemUri, (String)object, false);
					}
					return drawable;
				} 
			}
			public boolean needsLoad(Object object) {
				if(object == null) return false;
				if(object.equals(adInfo.getIconUrl()) || object.equals(adInfo.getId())) {
					return true;
				} 
				return false;
			}
			public void showDrawable(Object objectTag, Drawable d) {
				if (objectTag.equals(adInfo.getIconUrl()) ) {
					Drawable drawable = DrawableTools.convert(d);
					DrawableCache.putSmallDrawable(objectTag, drawable);
					DrawableCache.recycleSmallDrawable(drawable);
					avatarBackground.setVisibility(View.VISIBLE);
					gifImage.setVisibility(View.INVISIBLE);
					avatarBackground.setBackgroundDrawable(drawable);
				} else if (objectTag.equals(adInfo.getId()) && DrawableCache.getMovie(adInfo.getId()) != null ) {
					avatarBackground.setVisibility(View.INVISIBLE);
					gifImage.setVisibility(View.VISIBLE);
					Movie movie = DrawableCache.getMovie(adInfo.getId());
					if(movie != null) {
						gifImage.setMovie(movie);
					}
				}
			}
    	};
    	if(!ImageUtils.isNotBlank(adInfo.getId()) || DrawableCache.getMovie(adInfo.getId()) == null){
    		ImageLoader4.getInstance(mActivity).display(adInfo.getIconUrl(), mAdImageLoadCallback);
    	}
    	if(ImageUtils.isNotBlank(adInfo.getId())) {
    		ImageLoader4.getInstance(mActivity).display(adInfo.getId(), mAdImageLoadCallback);
    	}
    	return mRootLinearLayout;
	}
    
    //创建广告中动画的view
    private ImageView avatarBackground;
    public View createAvatarView() {
    	FrameLayout layout = new FrameLayout(mActivity);
    	layout.setBackgroundDrawable(mActivity.getThemeDrawable(2131230807));
    	avatarBackground = new ImageView(mActivity);
    	avatarBackground.setBackgroundDrawable(mActivity.getThemeDrawable(2131231293));
    	int width = getEvenNumberWidth();
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
    	params.gravity = Gravity.CENTER;
    	layout.addView(avatarBackground, params);
    	gifImage = new GifImageView(mActivity);
    	gifImage.setMovieSize(width, width);
    	gifImage.setVisibility(View.INVISIBLE);
    	layout.addView(gifImage, params);
    	
    	View lightView = new View(mActivity);
    	lightView.setBackgroundDrawable(mActivity.getThemeDrawable(2131231579));
    	layout.addView(lightView, params);
		return layout; 
    }
    
    private int getEvenNumberWidth() {
    	int width = mActivity.dpToPx(27);
    	return (width % 2 != 0) ? width - 1 : width;
    }

    @Override
    public View createCenterView() {
    	mCompositeView = new SearchBarView(mActivity);
    	return mCompositeView;
    }

    private void setAvatarDrawable(Drawable dra, boolean hasAvatar) {
        if (!hasAvatar && mMyInfo.isLoggedIn()) {
            return;
        }
        if (mAvatarImageView != null) {
            mAvatarImageView.setImageDrawable(dra);
        }
    }

    public void setLayerDrawable(Drawable popLayerDrawable) {
        if (null != mLayerImageView) {
            mLayerImageView.setImageDrawable(popLayerDrawable);
        }
    }

    public void setLayerAlpha(float alpha) {
        if (null != mLayerImageView) {
            TitleUtils.setAlpha(mLayerImageView, alpha);
        }
    }

    public void setTwoDimcodeVisible(int visible) {
        mCompositeView.setTwoDimcodeVisible(visible);
    }

    @Override
    public void onClick(View v) {
        if (v == avatarContainer) {
            if (mLeftViewClick != null) {
                mLeftViewClick.onLeftViewClick();
            }
        }
    }

    public void setSearchKeywords(KeywordsInfoPlaceholder keywords) {
        this.mKeywords = keywords;

        final String keywordsStr = this.mKeywords == null ? "" : this.mKeywords.getKeywords();
        mCompositeView.setTag(mKeywords);

        setSearchKeywords(keywordsStr);
    }

    public void setSearchKeywords(String keywords) {
        mCompositeView.setSearchKeywords(keywords);
    }

    @Override
    public Drawable getErrorDrawable(Object objectTag) {
        String key = objectTag + "_ACT";

        return DrawableCache.getSmallDrawable(key);
    }

    @Override
    public Drawable getLoadingDrawable(Object objectTag) {
    	if (mActivity == null) return null;

        String realTiemUri = String.valueOf(objectTag.hashCode());
        //TODO: 数字key会不会有碰撞的问题
        synchronized (mActivity) {
            Drawable dra = ImageLoader4.loadIcon(mActivity, realTiemUri, false);
            if (dra == null) {
                dra = ImageLoader4.loadUrlDrawable(mActivity, realTiemUri, (String) objectTag, false);
            }
            dra = DrawableTools.convert(dra);

            return dra;
        }
    }

    @Override
    public void showDrawable(final Object objectTag, final Drawable d) {
        if (null != d && mActivity != null) {
            mActivity.post2(new Runnable() {

                public void run() {
                	if(mActivity == null) return;
                    int left = mAvatarImageView.getPaddingLeft();
                    int top = mAvatarImageView.getPaddingTop();
                    int right = mAvatarImageView.getWidth() - mAvatarImageView.getPaddingRight();
                    int bottom = mAvatarImageView.getHeight() - mAvatarImageView.getPaddingBottom();
                    if(right > left && bottom > top) {
                    	d.setBounds(left, top, right, bottom);
                    }
                    setAvatarDrawable(d, false);
                }
            });

            String key = String.valueOf(objectTag);
            key = key + "_ACT";
            DrawableCache.putSmallDrawable(key, d);
            DrawableCache.recycleSmallDrawable(d);
        }
    }

    @Override
    public boolean needsLoad(Object objectTag) {
        return true;
    }

    protected Integer getIconBackground() {
        return null;
    }

    public int getLeftViewMeasureWidth() {
        int measureW = 0;

        if (leftContainer != null) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            leftContainer.measure(w, h);

            measureW = leftContainer.getMeasuredWidth();

        }
        return measureW;
    }

    public void startShakeAnimation() {
    	final AppSettings mySettings = AppSettings.getInstance(mActivity);
    	if(mySettings.needShakeAvatar()){
    		MarketLog.e("---------头像开始抖动-----------");
    		mySettings.setShakeState();
			post(shakeAnimation); 
    	}
    }

    @Override
    public void onPrefChanged(String str, Object oldVal, Object newVal) {
    	if(mActivity == null) return;
        if ("KEY_USER_MSG_NEW".equals(str) || "KEY_FOLLOW_MSG_IS_NEW".equals(str)) {

            final boolean hasNew = (Boolean) newVal;
            mActivity.post2(new Runnable() {
                public void run() {
                    int unreadCount = FeedbackCache.getInstance(mActivity).countUnread();
                    if (hasNew || unreadCount > 0 || AppSettings2.getInstance(mActivity).isFollowMsgNew()) {
                        unreadDot.setVisibility(View.VISIBLE);
                    } else {
                        unreadDot.setVisibility(View.INVISIBLE);
                    }
                }
            });

        } else if (str.equals("land")) {

            if (newVal == null || newVal.toString().length() == 0) {
                mActivity.post2(new Runnable() {
                    public void run() {
                    	if(mActivity != null) {
	                        setAvatarDrawable(mActivity.getThemeDrawable(2131231466),
	                                true);
                    	}
                    }
                });
            } else {
                String url = mMyInfo.getAvatarUrl();
                if (TextUtils.isEmpty(url)) {
                    url = mMyInfo.getAvatarDefaultUrl();
                }
                if (!TextUtils.isEmpty(url)) {
                    mImageLoader.display(url, LeftAvatarView.this);
                } else if(mActivity != null){
                    mActivity.post2(new Runnable() {
                        public void run() {
                        	if(mActivity != null) {
                        		setAvatarDrawable(mActivity.getThemeDrawable(2131231466),
                        				false);
                        	}
                        }

                    });
                }
            }
        } else if (str.equals("AVATAR_URL")) {
            String url = mMyInfo.getAvatarUrl();
            if (!TextUtils.isEmpty(url)) {
                mImageLoader.display(url, LeftAvatarView.this);
            }
        }
    }

    @Override
    public void onChanged() {
        refreshMessageDot();
    }

    @Override
    public void onUpdated() {
        refreshMessageDot();
    }

    private void refreshMessageDot() {
        if (unreadDot != null) {
            post(new Runnable() {
                public void run() {
                    if(mActivity == null) {
                        return;
                    }
                    int unreadCount = FeedbackCache.getInstance(mActivity).countUnread();

                    if (AppSettings.getInstance(mActivity).isUserMsgNew() || unreadCount > 0) {
                        unreadDot.setVisibility(View.VISIBLE);
                    } else {
                        unreadDot.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }
}
