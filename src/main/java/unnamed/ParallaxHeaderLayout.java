/*
 * Shows a horizontal strip of content over a background image that scrolls slower than the
 * content. A ParallaxScrollView holds a LinearLayout for the items, and both its scroll callback
 * and onLayout place the ImageView behind it at parallaxRatio times the scroll offset. Sizes come
 * from the BannerGroupItem: view type, style and app count set the content width and strip height,
 * and from those follow the background width and the ratio. initViews builds the views once from
 * the constructor; setDataForScrollabled recomputes sizes for new data on the same views.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;

public class ParallaxHeaderLayout extends RelativeLayout {

    /**
     * Reads the shared static imageRatio, so every instance uses the same value.
     */
    public float getImageRatioDensityHeigh() {
        return ParallaxHeaderLayout.imageRatio;
    }

    public ParallaxHeaderLayout(MarketBaseActivity activity,
            BannerGroupItem itemData, int horizontalPadding)
    {
        super(activity);
        this.activity = activity;
        // Screen width against 480 px at density 1.5 scaled to this density: 1080 px at density 3
        // gives 1080/960 = 1.125, and 480 px at density 1.5 gives 1.0.
        this.deviceFactor = ((activity.getScreenWidth() * 1.0F) / (480.0F * activity.getResources().getDisplayMetrics().density / 1.5F));
        this.dataSource = itemData;
        this.horizontalPadding = horizontalPadding;
        initViews();
    }

    public ParallaxScrollView getScrollView() {
        return this.scrollView;
    }

    private BannerGroupItem dataSource;
    private int contentWidth;
    private float deviceFactor = 1.0F;
    /**
     * Background pixels moved per pixel of scroll, recomputed in initViews and
     * setDataForScrollabled.
     */
    private float parallaxRatio = 0.3F;
    private int screenWidth;
    private int horizontalPadding = 0;
    private ImageView backgroundView;
    private int backgroundWidth;
    private LinearLayout contentContainer;
    private ParallaxScrollView scrollView;
    private MarketBaseActivity activity;
    private int parallaxHeight;
    /**
     * After initViews this holds the scroll view's params, since that method reuses the field;
     * setDataForScrollabled points it back at the background's.
     */
    private RelativeLayout.LayoutParams backgroundParams;
    private boolean contentOverflows = false;
    private PositionCallback positionCallback;

    public float getDeviceFactor() {
        return this.deviceFactor;
    }

    public int getParallaxScrollViewHeight() {
        return this.parallaxHeight;
    }

    public void setPositionCallback(PositionCallback callback) {
        this.positionCallback = callback;
    }

    public View getBackGroundView() {
        return this.backgroundView;
    }

    public int getContentViewWidth() {
        return this.contentWidth;
    }

    public int getBackgroundMinWidth() {
        return this.backgroundWidth;
    }

    public int getBackgroundMinHeight() {
        return this.parallaxHeight;
    }

    private void initViews() {
        this.backgroundView = new ImageView(this.activity);
        // With no app list only the ImageView exists: nothing is added, scrollView and
        // contentContainer stay null, and onLayout skips the parallax step.
        if (this.dataSource.getAppList() == null) {
            return;
        }
        this.contentWidth = measureContentWidth(getItemSize());
        this.screenWidth = this.activity.getScreenWidth();
        if (this.contentWidth > this.screenWidth) {
            this.contentOverflows = true;
        }
        this.parallaxHeight = computeParallaxHeight();
        // An overflowing strip gets a background whose width is its height divided by imageRatio;
        // otherwise the background spans the screen.
        if(this.contentOverflows)
              this.backgroundWidth =  ((int)(this.parallaxHeight / getImageRatioDensityHeigh()));
        else {
          this.backgroundWidth = this.screenWidth;
        }
        // Background spare width over content spare width, so both reach their ends together:
        // screen 1080, content 1800 and background 1440 give 360/720 = 0.5. Content equal to
        // screen width gives 0/0, a float NaN that the int casts later turn into offset 0.
        this.parallaxRatio = ((this.backgroundWidth - this.screenWidth) * 1.0F / (this.contentWidth - this.screenWidth));
        this.backgroundParams = new RelativeLayout.LayoutParams(this.backgroundWidth, this.parallaxHeight);
        addView(this.backgroundView, this.backgroundParams);

        // Places the background at once, before the first layout pass.
        this.backgroundView.layout(0, 0, backgroundWidth, parallaxHeight);

        this.scrollView = new ParallaxScrollView(this.activity);
        this.scrollView.setId(R.id.sectionedGrid);
        this.scrollView.setCallbacks(this.scrollListener);
        // The field is reused for the scroll view's params, centred vertically over the
        // background.
        this.backgroundParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.backgroundParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(this.scrollView, this.backgroundParams);

        this.contentContainer = new LinearLayout(this.activity);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER_VERTICAL;
        // A subclass overriding getScrollContentBottomMargin sets the space below the content;
        // this class uses 0.
        contentParams.bottomMargin = getScrollContentBottomMargin();
        this.scrollView.addView(this.contentContainer, contentParams);
    }

    public int getScrollContentBottomMargin() {
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout puts the background back at the left edge, so the parallax offset is
        // reapplied after it on every pass.
        super.onLayout(changed, l, t, r, b);
        if (this.scrollView == null) {
            return;
        }
        int offset = (int)(-this.scrollView.getScrollX() * this.parallaxRatio);
        this.backgroundView.layout(offset, 0, backgroundWidth + offset,
            parallaxHeight);
    }

    /**
     * Returns the content width in pixels, or 0 for a count of zero or below.
     */
    public int measureContentWidth(int itemCount)
    {
        if (itemCount <= 0) {
            return 0;
        }
        int width;

        // Type 27 takes 97 dp per item; type 28 takes 100 dp per item plus count+1 gaps of a
        // dimension resource. Type 9 styles 1 to 3 fill the screen with exactly four items, else
        // take 2/9 of it each, so 6 items on 1080 px give 1440. Anything else is horizontalPadding
        // plus 85 dp per item and 2 dp between items.
        if (this.dataSource.getViewType() == 27)
            width = itemCount * (this.activity.dpToPx(85.0F) + this.activity.dpToPx(12.0F));
        else if (this.dataSource.getViewType() == 28) {
            int itemsWidth = this.activity.dpToPx(100.0F) * itemCount;
            width = (itemCount + 1) * this.activity.getDimenPixelSize(2131165722) + itemsWidth;
        } else if ((this.dataSource.getViewType() == 9) 
           && ((this.dataSource.getStyle() == 1) || (this.dataSource.getStyle() == 2) || (this.dataSource.getStyle() == 3)))
            if (itemCount == 4) {
              width = getScreenWidth();
            }
            else
              width = itemCount * (int)(getScreenWidth() * 2 / 9.0F);
        else
          width = this.horizontalPadding + (this.activity.dpToPx(85.0F) * itemCount + (itemCount - 1) * this.activity.dpToPx(2.0F));

        return width;
    }

    public int computeParallaxHeight() {
        // Heights are scaled by deviceFactor, except type 28, which returns -2 unscaled; as a
        // LayoutParams size -2 means WRAP_CONTENT.
        int height = 0;
        if(this.dataSource.getViewType() == 27)
          height = this.activity.getDimenPixelSize(R.dimen.banner_height_width) + this.activity.getDimenPixelSize(R.dimen.section_item_space);
        else if (this.dataSource.getViewType() == 28)
          return -2;
        else if (this.dataSource.getViewType() == 9 && this.dataSource.getStyle() == 1)
          height = this.activity.dpToPx(110) + this.activity.getDimenPixelSize(R.dimen.section_item_space);
        else if (this.dataSource.getViewType() == 9 && this.dataSource.getStyle() == 2)
          height = this.activity.dpToPx(80) + this.activity.getDimenPixelSize(R.dimen.section_item_space);
        else if (this.dataSource.getViewType() == 9 && this.dataSource.getStyle() == 3)
          height = this.activity.dpToPx(110) ;
        else
          height = this.activity.getDimenPixelSize(R.dimen.gift_header_bg_layout_height);
        return (int)(this.deviceFactor * height);
    }

    public LinearLayout getContentContainer() {
        return this.contentContainer;
    }

    public ImageView getScrollBground() {
        return this.backgroundView;
    }

    /**
     * Scrolls to the negation of distance, matching the negated scroll X the position callback
     * reports, so a reported value can be passed back; it runs 20 ms later and keeps the current
     * vertical scroll.
     */
    public void scrollContentTo(final int distance) {
        if (this.scrollView != null)
          this.scrollView.postDelayed(new Runnable() {
              public void run() {
                  scrollView.scrollTo(-distance, scrollView.getScrollY());
              }
          }, 20L);
    }

    /**
     * Recomputes the sizes and the ratio and resizes the background, but keeps the existing child
     * views and scroll offset; a null app list only replaces the data.
     */
    public void setDataForScrollabled(BannerGroupItem itemData)
    {
        this.dataSource= itemData;
        if (this.dataSource.getAppList() == null) {
            return;
        }
        this.contentWidth = measureContentWidth(getItemSize());
        this.screenWidth = this.activity.getScreenWidth();
        if (this.contentWidth > this.screenWidth)
          this.contentOverflows = true;
        else
          this.contentOverflows = false;
        // Takes the background's own params again, since initViews left the field holding the
        // scroll view's.
        this.backgroundParams = ((RelativeLayout.LayoutParams)this.backgroundView.getLayoutParams());
        this.parallaxHeight = computeParallaxHeight();
        if (this.contentOverflows)
          this.backgroundWidth = ((int)(this.parallaxHeight / getImageRatioDensityHeigh()));
        else {
          this.backgroundWidth = this.screenWidth;
        }
        this.parallaxRatio = ((this.backgroundWidth - this.screenWidth) * 1.0F / (this.contentWidth - this.screenWidth));
        if (this.backgroundParams == null) {
            this.backgroundParams = new RelativeLayout.LayoutParams(this.backgroundWidth, this.parallaxHeight);
        }
        this.backgroundParams.width = this.backgroundWidth;
        this.backgroundParams.height = this.parallaxHeight;
        this.backgroundView.setLayoutParams(this.backgroundParams);
        this.backgroundView.layout(0, 0, this.backgroundWidth, this.parallaxHeight);
    }

    /**
     * Expects a non-null app list; initViews and setDataForScrollabled check getAppList first.
     */
    public int getItemSize() {
        return this.dataSource.getAppList().size();
    }

    public interface PositionCallback {
        void onPositionChanged(int offset);
    }

    private final ParallaxScrollView.ScrollCallbacks scrollListener = new ParallaxScrollView.ScrollCallbacks()
    {
        // Ignores l and reads the scroll view's scroll X, reporting its negation: scrolled 300
        // with ratio 0.5 places the background at -150 and reports -300.
        public void onScrolled(int l, int t, int oldl, int oldt) {
            if (backgroundView != null) {
                l = -scrollView.getScrollX();
                int offset = (int)(l * parallaxRatio);
                backgroundView.layout(offset, 0, backgroundWidth + offset, parallaxHeight);
                if (positionCallback != null) {
                    positionCallback.onPositionChanged(l);
                }
            }
        }
    };

    public int getScreenWidth()
    {
        // Reads the default display's metrics through the application context, unlike the
        // activity's getScreenWidth used for screenWidth; only the type 9 width case calls it.
        WindowManager windowManager = (WindowManager)MarketApplication.getAppContext().getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Public and static, so every instance reads this one value through getImageRatioDensityHeigh.
     */
    public static float imageRatio = 0.39285713F;
}
