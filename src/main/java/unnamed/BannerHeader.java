/*
 * Builds a list header: an auto-playing FlowGallery with a bar over its bottom edge that holds a
 * title and a SelectionIndicator, and the title follows the gallery's selected item. The
 * constructor builds the views once. setAdapter must run before refresh, because updateTitle and
 * getTitleAt read the adapter field and only setAdapter assigns it. attachPager gives the gallery
 * to a pager and sends pager touches through a TouchForwarder aimed at the gallery.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.widget.SelectionIndicator;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketViewPager;

public class BannerHeader extends BaseHolder<String> {
    private FlowGallery banner;
    private HomeCarouselAdapter adapter;
    private SelectionIndicator indicator;
    private TextView titleView;
    /**
     * Created in createLayout with the banner as its target; the pager dispatcher in attachPager
     * calls it.
     */
    private TouchForwarder gestureHelper;

    public FlowGallery getBanner() {
        return banner;
    }

    public BannerHeader(RelativeLayout root, MarketBaseActivity activity) {
        super(root, activity);
        createLayout(root);
    }

    /**
     * Adds the gallery to root first, then the overlay container. The container is placed against
     * the gallery by id, and the method returns root, which the constructor ignores.
     */
    private View createLayout(RelativeLayout root) {
        RelativeLayout container = new RelativeLayout(getActivity());
        root.setFocusable(false);

        gestureHelper = new TouchForwarder();

        banner = new FlowGallery(getActivity());
        gestureHelper.setTargetView(banner);
        // The container's ALIGN_BOTTOM rule reads this id back; without it the overlay bar would
        // not line up with the gallery.
        banner.setId(2131296878);
        banner.setFocusable(false);
        banner.setFlingEnabled(false);

        int homePadding = getActivity().getThemeDimenPixelSize(2131165302);
        banner.setPadding(0, 0, 0, 0);
        banner.setAutoPlayEnabled(true);
        banner.setAutoPlayJumpAmount(1);
        banner.setColumnLayout(true, 2.1052632f, 1, 1, 0, homePadding);
        banner.setFlowStyle(2);
        RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(banner, galleryParams);

        indicator = new SelectionIndicator(getActivity());
        // The title's LEFT_OF rule uses this same id, so a long title ellipsizes before the
        // indicator instead of running under it.
        indicator.setId(2131297335);
        int gap = getActivity().getThemeDimenPixelSize(2131165299);
        int padding = getActivity().getThemeDimenPixelSize(2131165300);
        indicator.setPadding(gap, padding, gap, padding);
        // One gap value serves as both the horizontal padding and the interval.
        indicator.setInterval(gap);
        indicator.setIndicatorDrawable(getActivity().getThemeDrawable(2131230813));
        // The gallery now drives the indicator's selected position; updateTitle sets its count
        // separately.
        banner.setSelectionIndicator(indicator);

        container.setBackgroundColor(getActivity().getThemeColor(2131099724));

        titleView = new TextView(getActivity());
        titleView.setTextColor(getActivity().getThemeColor(2131100022));
        titleView.setPadding(0, 0, 10, 0);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165304));

        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        indicatorParams.addRule(RelativeLayout.CENTER_VERTICAL);
        indicatorParams.rightMargin = getActivity().getThemeDimenPixelSize(2131165301);
        container.addView(indicator, indicatorParams);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.addRule(RelativeLayout.LEFT_OF, 2131297335);
        titleParams.leftMargin = getActivity().getDimenPixelSize(2131165303);
        container.addView(titleView, titleParams);

        // title bar overlays the bottom edge of the banner
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getThemeDimenPixelSize(2131165298));
        containerParams.addRule(RelativeLayout.ALIGN_BOTTOM, banner.getId());
        root.addView(container, containerParams);

        return root;
    }

    public void setAutoPlayEnabled(boolean enable) {
        banner.setAutoPlayEnabled(enable);
    }

    /**
     * The adapter also becomes the item click listener. The field is set before updateTitle reads
     * it, and the title starts at position 0.
     */
    public void setAdapter(HomeCarouselAdapter adapter) {
        banner.setAdapter(adapter);
        banner.setOnItemClickListener(adapter);
        banner.setOnSelectedChangeListener(new FlowGallery.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(int position, View view) {
                titleView.setText(getTitleAt(position));
            }
        });

        this.adapter = adapter;

        updateTitle();
    }

    /**
     * After the data changes, the title resets to position 0 and the indicator count is read
     * again; for example, a list that shrank from 5 items to 3 shows a count of 3.
     */
    public void refresh() {
        AdapterHelper.notifyDataChanged(adapter);

        updateTitle();
    }

    private void updateTitle() {
        titleView.setText(getTitleAt(0));
        indicator.setCount(adapter.getCount());
    }

    /**
     * Out-of-range positions give an empty title, so an empty adapter blanks the title instead of
     * failing. Items in range are cast to AppDownloadInfo, so the adapter must hold that type.
     */
    private String getTitleAt(int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return "";
        }
        AppDownloadInfo data = (AppDownloadInfo) adapter.getItem(position);
        return data.getExtra();
    }

    /**
     * Touches are forwarded only while this header's itemView is a child of recyclerView, and a
     * null recyclerView turns forwarding off.
     */
    public void attachPager(MarketTabPageView pageView, RecyclerView recyclerView) {
        pageView.addToPager(this.banner);
        pageView.setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher() {
            @Override
            public boolean dispatch(MotionEvent event) {
                boolean shouldForward = (recyclerView != null && recyclerView.indexOfChild(itemView) >= 0);
                if (shouldForward && gestureHelper.forwardTouch(event)) {
                    // the banner took the gesture, so cancel it for the list
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(3);
                    recyclerView.onTouchEvent(cancelEvent);
                    return true;
                }
                return false;
            }
        });
    }
}
