/*
 * Shows a post as an image frame with a one-line title band over its bottom edge and a placeholder
 * view on top, all at a height worked out from the screen width. Images come from the post's first
 * URL: onShow cancels and restarts that load, and onHide cancels it. A loaded drawable is cached
 * as a small drawable, and a small drawable found on error makes the next image be set with the
 * other flag value. Text and image updates are bracketed by beginUpdate and endUpdate, which let
 * the content layout drop repeated layout requests. A click or onLogin reports a statistic and
 * opens the post details screen.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.util.List;

/**
 *    ZhiYoo Post Item View
 */
public class PostItemView extends AppDetailActionBar<InfoParser>{
    
    /**
     * While true, the content layout's requestLayout passes a request on only if none has been
     * passed on before.
     */
    private boolean suppressLayout = false;

    private ImageFrame imageFrame;
    private TextView titleView;
    /**
     * Set when getErrorDrawable returns a cached small drawable; showDrawable reads it to choose
     * the flag for setImageDrawable, then clears it.
     */
    private boolean fadeNextImage;
    
    public PostItemView(MarketBaseActivity activity, InfoParser commonInfo, AdapterHost adapterView, boolean flag) {
        this(activity, commonInfo, adapterView, flag, false);
    }
    
    public PostItemView(MarketBaseActivity activity, InfoParser commonInfo, AdapterHost adapterView, boolean flag, boolean isUpdate){
    	super(activity, commonInfo, adapterView, flag, isUpdate);
        fadeNextImage = false;
    }

    
    private void beginUpdate() {
        suppressLayout = true;
    }

    public void endUpdate() {
        suppressLayout = false;
    }
    
    
    protected View createContentView() {
        RelativeLayout layout = new RelativeLayout(getMarketActivity()){

            private boolean requestPropagated;

            // Outside an update every request passes. During one, a request passes only if
            // requestPropagated is still false, and because nothing resets that flag, every
            // request made during an update after the first ever request is dropped.
            public void requestLayout() {
                if (!suppressLayout || !requestPropagated) {
                    requestPropagated = true;
                    super.requestLayout();
                }
            }};
            imageFrame = new ImageFrame(getMarketActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, resolveKey());
            layout.addView(imageFrame, layoutParams);
            titleView = new TextView(getMarketActivity());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getMarketActivity().getThemeDimenPixelSize(
                            R.dimen.head_line_title_size));
            titleView.setTextColor(getMarketActivity().getThemeColor(
                    R.color.head_line_title_color));
            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            titleView.setLines(1);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setBackgroundColor(getMarketActivity().getThemeColor(
                    R.color.common_semi_background_color));

            int padding = activity.getThemeDimenPixelSize(R.dimen.task_list_item_icon_margin_left);
            titleView.setPadding(padding, 0, padding, 0);
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    activity.getThemeDimenPixelSize(R.dimen.head_line_title_height));
            // Pinned to the bottom, so the title band overlaps the lower part of the image.
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(titleView, layoutParams3);

            layout.addView(createPlaceholder(), new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, resolveKey()));
          return layout;
    }

    /**
     * Content height is the screen width minus the left and right margins, divided by 2.96 and
     * truncated. For example, width 1080 and margin 30 give 1020 / 2.96 = 344.59, so 344.
     */
    public int resolveKey() {
        return (int) ((getMarketActivity().getScreenWidth() - getMarketActivity()
                .getThemeDimenPixelSize(R.dimen.common_margin_left_right) * 2) / 2.96f);
    }

    public View getRootView() {
        return rootView;
    }

    public void refresh() {
        super.refresh();

        if (getBoundData() != null && getBoundData().getInfo() != null) {
            // An empty title is ignored by setTitleText, so the old text stays.
            setTitleText(getBoundData().getInfo().getTitle());
        }
    }

    /**
     * Returns null when there is no data or info, or when the URL list is null or empty.
     */
    public String getFirstImageUrl() {
        if (getBoundData() != null && getBoundData().getInfo() != null) {
            List<String> list = getBoundData().getInfo().getImageUrls();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }

    public void onShow() {
        super.onShow();
        // Cancels before clearing and reloading, so a load still in flight from an earlier show
        // cannot set the image after the reset.
        imageLoader.cancelLoad(getFirstImageUrl(), this);
        setImageDrawable((Drawable) null, false);
        fadeNextImage = false;
        imageLoader.loadDrawable(getFirstImageUrl(), this);
    }

    public void onHide() {
        super.onHide();
        imageLoader.cancelLoad(getFirstImageUrl(), this);
    }

    public Drawable getErrorDrawable(Object obj) {
        // Always passes here, because isImageEnabled returns true.
        if (!isImageEnabled()) {
            return null;
        }

    Drawable drawable = super.getErrorDrawable(obj);
    if (drawable != null)
    return drawable;
    drawable = DrawableCache.getSmallDrawable(obj);
    // A cached small drawable makes the next showDrawable call pass false instead of true.
    if (drawable != null && !fadeNextImage) {
        fadeNextImage = true;
    }
    return drawable;
}

  public boolean needsLoad(Object obj) {
      if (super.needsLoad(obj)) {
          return true;
      }
      if (obj != null && obj.equals(getFirstImageUrl())) {
          return isImageEnabled();
      }

      return false;
  }

  public void showDrawable(Object obj, Drawable drawable) {
      super.showDrawable(obj, drawable);
      // Only the post's first image URL with a non-null drawable is cached and shown; other keys
      // get only the superclass handling.
      if ((obj != null) && obj.equals(getFirstImageUrl()) && drawable != null) {
          DrawableCache.putSmallDrawable(obj, drawable);
          DrawableCache.recycleSmallDrawable(drawable);
          if (fadeNextImage) {
              setImageDrawable(drawable, false);
              fadeNextImage = false;
          } else {
              setImageDrawable(drawable, true);
          }
      }
  }

    public void setTitleText(String s) {
        if (titleView != null && !StringUtils.isEmpty(s)) {
            beginUpdate();
            titleView.setText(s);
            endUpdate();
        }
    }

    /**
     * Wrapped in beginUpdate/endUpdate so the layout requests this change triggers are filtered by
     * the content layout.
     */
    public void setImageDrawable(Drawable d, boolean flag) {
        if (imageFrame != null) {
            beginUpdate();
            imageFrame.setIconDrawable(d, flag);
            endUpdate();
        }
    }

    public boolean isImageEnabled() {
        return true;
    }

    /**
     * Tries the superclass first, then a file cache keyed by the string form of obj's hashCode,
     * then a cached URL load; obj must be a non-null String.
     */
    public Drawable getLoadingDrawable(Object obj) {
        Drawable drawable1 = super.getLoadingDrawable(obj);
        if (drawable1 != null) {
            return drawable1;
        }
        Drawable drawable;
        String s = String.valueOf(obj.hashCode());
        drawable = DrawableLoader.loadFileDrawable(getMarketActivity(), s, false,
              DrawableLoader.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);

        if (drawable != null) {
            return drawable;
        }
        drawable = DrawableLoader.loadUrlDrawableCached(getMarketActivity(), s, (String) obj,
              false, DrawableLoader.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
        return drawable;
    }

    /**
     * Time, text and recycle callbacks are ignored by this view.
     */
    public void onTimeChanged(long time) {
    }

    public void onTextChanged(String txt) {
    }

    public void onRecycle() {
    }

    /**
     * Reports its own statistic code, then opens the details screen with a CommonInfo built from
     * the bound summary under POST_INFO.
     */
    protected void onItemClick() {
        StatsReporter.report(25165909L);
        Intent intent = new Intent(getMarketActivity(), PostDetailsActivity.class);
        intent.putExtra("POST_INFO",CommonInfo.fromSummary(getBoundData().getInfo()));
        getMarketActivity().startActivity(intent);
    }

    public void onPreShare() {
        StatsReporter.report(25165910L);
    }

    /**
     * Title and content are both the post's share text.
     */
    protected String getShareTitle() {
        return getBoundData().getShareText();
    }

    protected String getShareContent() {
        return getBoundData().getShareText();
    }

    /**
     * Same navigation as onItemClick, reported under a different statistic code.
     */
    public void onLogin() {
      StatsReporter.report(25165908L);
      Intent intent = new Intent(getMarketActivity(), PostDetailsActivity.class);
      intent.putExtra("POST_INFO",CommonInfo.fromSummary(getBoundData().getInfo()));
      getMarketActivity().startActivity(intent);
    }
}
