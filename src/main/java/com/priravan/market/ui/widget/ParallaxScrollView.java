/*
 * Shows a row of app items in a horizontal ObservableScrollView placed over a background image,
 * and moves the background by a fraction of the content's scroll to give a parallax effect. The
 * constructor and setDataForScrollabled work out the content width from the banner type, the
 * background size from calImageHeight and the ratio constant, and the parallax rate that links
 * them. mScrollCallbacks and onLayout then place the background at minus scrollX times that rate.
 * Callers add item views to getContentContainer.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.ui.MarketBaseActivity;

/**
 * 自定义banner4列的scrollbanner(在列表中的可以滑动的部分)
 */
public class ParallaxScrollView extends RelativeLayout {
    protected static final String TAG = "BannerMultipleFlowHolder";
    /**
     * 两个大图之间的比值
     */
    public static float IMAGE_RATIO_DENSITY_HEIGH = 0.39285713F;

    /**
     * 根据当前屏幕密度决定的系数
     */
    private float deviceFactor = 1;
    /**
     * 机器的每屏幕宽度
     */
    private int screenWidth;
    /**
     * 横向的滚动因子:为背景和内容滚动的比
     */
    private float PARALLAX_RATE_DEFAULT = 0.3f;
    /**
     * 背景图片宽,高
     */
    private int imgWidth, imgHeight;
    private RelativeLayout.LayoutParams rp;
    private ImageView mBackground;

    /**
     * 空白距离的宽度
     */
    private int mBlankWidth = 0;
    /**
     * 软件图标的宽度(dp)
     */
    public static final int SOFTVIEWWIDTH = 85;

    /**
     * 图标之间的间距
     */
    public static final int SOFTVIEWMARGIN = 2;
    /**
     * 滑动列表
     */
    private ObservableScrollView mScrollView;
    /**
     * 当前数据
     */
    private FourColumnsBanner mData;

    /**
     * 设置Scrollbar是否可以被滑动
     */
    private boolean canBgScroll = false;
    /**
     * 软件图标列表的内容宽度
     */
    private int mScrollContentWidth = 0;
    private MarketBaseActivity mActivity;
    /**
     * 内容区域的容器
     */
    private LinearLayout contentView;

    public ParallaxScrollView(MarketBaseActivity activity, FourColumnsBanner data, int blankWidth) {
        super(activity);
        mActivity = activity;
        // Scales heights to the screen width against a 480-wide screen at density 1.5. Example: a
        // 1080 px screen at density 3 gives 1080 / 960 = 1.125.
        deviceFactor = mActivity.getScreenWidth()
                / (480.0f * activity.getResources().getDisplayMetrics().density / 1.5f);
        mData = data;
        mBlankWidth = blankWidth;
        initView();
    }

    public float getDeviceFactor() {
        return deviceFactor;
    }

    public int getParallaxScrollViewHeight() {
        return imgHeight;
    }

    /**
     * 被滑动部分的滑动位置监听器对象
     */
    public interface PositionCallback {
        /**
         * scrollbar滑动时的回调
         * 
         * @param scroll_x
         *            scrollbar滑动像素值的距离
         */
        void Callback(int scroll_x);
    }

    /**
     * 被滑动的部分
     */
    private PositionCallback positionCallback;

    public void setPositionCallback(PositionCallback cb) {
        positionCallback = cb;
    }

    /**
     * 后面的背景图
     */
    public View getBackGroundView() {
        return mBackground;
    }

    /**
     * 获取内容部分的真实宽度
     */
    public int getContentViewWidth() {
        return mScrollContentWidth;
    }

    /**
     * 获取背景图的可以缩小的最小宽度
     */
    public int getBackgroundMinWidth() {
        return imgWidth;
    }

    /**
     * 获取背景图的可以缩小的最小高度
     */
    public int getBackgroundMinHeight() {
        return imgHeight;
    }

    private void initView() {
        mBackground = new ImageView(mActivity);
        // With no app list, only the background exists: mScrollView stays null, and onLayout,
        // scrollForebackground and getScrollView must allow for that.
        if (mData.getAppInfoList() == null) {
            return;
        }
        mScrollContentWidth = getScrollContentWidth(getItemSize());

        screenWidth = mActivity.getScreenWidth();
        if (mScrollContentWidth > screenWidth) {
            // 滚动内容的宽度超过一屏的宽度，那么可以滚动
            canBgScroll = true;
        }
        // 获得图片的高度,
        imgHeight = calImageHeight();

        if (canBgScroll && imgHeight > 0) {
            /**
             * 如果可以滚动,需要将用于背景的图片进行等比例的放大 然后给内容按在这个背景上并且需要进行滚动
             */
            imgWidth = (int) (imgHeight / getImageRatioDensityHeigh());
        } else {
            // 不能被滚动的情况下，背景和前景的宽相等.
            imgWidth = screenWidth;
        }
        // 前景视图横向滑动时背景随之移动的比例
        PARALLAX_RATE_DEFAULT = (1.0f * (imgWidth - screenWidth) / (mScrollContentWidth - screenWidth));

        rp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);

        addView(mBackground, rp);

        mBackground.layout(0, 0, imgWidth, imgHeight);

        mScrollView = new ObservableScrollView(mActivity);
        mScrollView.setId(R.id.banner_scrollview);
        // mScrollCallbacks is a field initializer, so it has already run before this constructor
        // body calls initView.
        mScrollView.setCallbacks(mScrollCallbacks);

        rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mScrollView, rp);

        // 内容区域
        contentView = new LinearLayout(mActivity);
        FrameLayout.LayoutParams contentParas = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        contentParas.gravity = Gravity.CENTER_VERTICAL;
        contentParas.bottomMargin = getScrollContentBottomMargin();
        mScrollView.addView(contentView, contentParas);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mScrollView == null) {
            return;
        }
        int scrolTo = (int) (-mScrollView.getScrollX() * PARALLAX_RATE_DEFAULT);
        mBackground.layout(scrolTo, 0, scrolTo + imgWidth, imgHeight);
    }

    /**
     * 获得滑动内容的真实的长度
     */
    public int getScrollContentWidth(int size) {
        // Worked widths at density 2: type 27 with 4 items gives (170 + 24) × 4 = 776; the default
        // case with 5 items and no blank gives 850 + 4 × 4 = 866; type 9 with display 1 to 3 on a
        // 1080 px screen with 6 items gives 6 × 240 = 1440.
        if (size <= 0) {
            return 0;
        }
        int contentWidth = 0;
        if (mData.getType() == 27) {
            // iconWidth+Margin
            contentWidth = mActivity.dip2px(SOFTVIEWWIDTH) + mActivity.dip2px(12);
            return contentWidth * size;
        }
        if (mData.getType() == 28) {
            contentWidth = mActivity.dip2px(100) * size;
            int padding = mActivity.getDimensionPixel(R.dimen.list_icon_padding_left);
            return contentWidth + padding * (size + 1);
        }
        if (mData.getType() == 9 && (mData.getDisplay() == 1 || mData.getDisplay() == 2 || mData.getDisplay() == 3)) {
            if (size == 4) {
                // 四个的情况上层控制
                return getScreenWidth();
            }
            return size * (int) (getScreenWidth() * 2 / 9.0f);
        }
        contentWidth = mActivity.dip2px(SOFTVIEWWIDTH) * size + (size - 1) * mActivity.dip2px(SOFTVIEWMARGIN)
                + mBlankWidth;
        return contentWidth;
    }

    /**
     * 计算一个图片的高度
     */
    public int calImageHeight() {
        int h = 0;
        if (mData.getType() == 27) {
            int bodyH = mActivity.getDimensionPixel(R.dimen.banner_multi_subscribe_body_height);
            int titleH = mActivity.getDimensionPixel(R.dimen.banner_multi_subscribe_title_height);
            h = bodyH + titleH;
        } else if (mData.getType() == 28) {
            // WRAP_CONTENT is a layout constant, not a pixel height, so it is returned unscaled.
            return LayoutParams.WRAP_CONTENT;
        } else if (mData.getType() == 9 && mData.getDisplay() == 1) {
            int bodyH = mActivity.dip2px(110);
            int titleH = mActivity.getDimensionPixel(R.dimen.banner_multi_subscribe_title_height);
            h = bodyH + titleH;
        } else if (mData.getType() == 9 && mData.getDisplay() == 2) {
            int bodyH = mActivity.dip2px(80);
            int titleH = mActivity.getDimensionPixel(R.dimen.banner_multi_subscribe_title_height);
            h = bodyH + titleH;
        } else if (mData.getType() == 9 && mData.getDisplay() == 3) {
            h = mActivity.dip2px(110);
        } else {
            h = mActivity.getDimensionPixel(R.dimen.banner_multi_body_height);
        }
        // Every pixel height except the type 28 case is scaled by deviceFactor, so it grows with
        // screen width in the same way as the background.
        return (int) (h * deviceFactor);
    }

    /**
     * 获取到底部内容的容器
     */
    public LinearLayout getContentContainer() {
        return contentView;
    }

    /**
     * 获取到背景图片视图对象
     */
    public ImageView getScrollBground() {
        return mBackground;
    }

    /**
     * 延迟20ms将前景水平滚动到指定位置
     * 
     * @param x
     *            滚动偏移量(取反后作为scrollX)
     */
    public void scrollForebackground(final int x) {
        // Passing the value given to PositionCallback restores the position, because that value is
        // the negated scrollX and this method negates it again.
        if (mScrollView != null) {
            mScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(-x, mScrollView.getScrollY());
                }
            }, 20);
        }
    }

    /**
     * 可滚动型设置数据
     * 
     * @param data
     *            背景图片数据
     */
    public void setDataForScrollabled(FourColumnsBanner data) {
        // Unlike initView, this also sets canBgScroll back to false, and it resizes only the
        // existing background; content views are neither built nor removed here.
        mData = data;
        if (mData.getAppInfoList() == null) {
            return;
        }
        mScrollContentWidth = getScrollContentWidth(getItemSize());
        screenWidth = mActivity.getScreenWidth();
        if (mScrollContentWidth > screenWidth) {
            // 滚动内容的宽度超过一屏的宽度，那么可以滚动
            canBgScroll = true;
        } else {
            canBgScroll = false;
        }
        // The background's existing layout params are reused; new ones are made only when the view
        // has none.
        rp = (LayoutParams) mBackground.getLayoutParams();
        // 获得图片的高度
        imgHeight = calImageHeight();

        if (canBgScroll && imgHeight > 0) {
            /**
             * 如果可以滚动,需要将用于背景的图片进行等比例的放大 然后给内容按在这个背景上并且需要进行滚动
             */
            imgWidth = (int) (imgHeight / getImageRatioDensityHeigh());
        } else {
            // 不能被滚动的情况下，背景和前景的宽相等.
            imgWidth = screenWidth;
        }
        // 前景视图横向滑动时背景随之移动的比例
        PARALLAX_RATE_DEFAULT = (1.0f * (imgWidth - screenWidth) / (mScrollContentWidth - screenWidth));
        if (rp == null) {
            rp = new LayoutParams(imgWidth, imgHeight);
        }
        rp.width = imgWidth;
        rp.height = imgHeight;
        mBackground.setLayoutParams(rp);
        mBackground.layout(0, 0, imgWidth, imgHeight);
    }

    /**
     * 获取屏幕的宽度
     */
    public int getScreenWidth() {
        // Reads the default display through the application's window service, while the other
        // width checks in this class call mActivity.getScreenWidth().
        WindowManager wm = (WindowManager) MarketApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;// 屏幕宽
        return width;
    }

    /**
     * 获得滑动列表的引用
     */
    public ObservableScrollView getScrollView() {
        return mScrollView;
    }

    /**
     * 获得图片的高宽在不同的密度下的比例
     */
    public float getImageRatioDensityHeigh() {
        return IMAGE_RATIO_DENSITY_HEIGH;
    }

    /**
     * 获取内容的个数
     */
    public int getItemSize() {
        // Fails if the app list is null, so both callers check getAppInfoList first.
        return mData.getAppInfoList().size();
    }

    /**
     * Returns 0, so the content has no bottom margin unless a subclass overrides this method.
     */
    public int getScrollContentBottomMargin() {
        return 0;
    }

    /**
     * 滑动的监听 内容滑动一定会带动背景的随之滑动(水平方向) 当然是有倍率的。
     */
    private final ObservableScrollView.ScrollCallbacks mScrollCallbacks = new ObservableScrollView.ScrollCallbacks() {

        @Override
        public void onScrollChanged(int x, int y, int oldx, int oldy) {
            if (mBackground != null) {
                // The callback gets minus scrollX, which is zero or below as the content scrolls
                // left, and the background moves by that value times the parallax rate.
                int scrolX = -mScrollView.getScrollX();
                int scrolTo = (int) (scrolX * PARALLAX_RATE_DEFAULT);
                mBackground.layout(scrolTo, 0, scrolTo + imgWidth, imgHeight);
                if (positionCallback != null) {
                    positionCallback.Callback(scrolX);
                }
            }
        }
    };

}
