/*
 * Builds a carousel around a FlowGallery backed by a HomeCarouselAdapter over the holder's own
 * items list. buildGallery copies the data in and lays out the gallery in one of two ways: a
 * padded layout with partly visible neighbours wrapped between two spacer views, or a plain
 * full-width layout. createBannerView adds a bottom strip with a SelectionIndicator and a label
 * that follows the selection. createPagerView picks one of these by view type and gives the
 * PageGroup a dispatcher that passes touches through touchGuard to the gallery only while the
 * banner is shown. selectedIndex feeds the layout choice, the aspect ratio and the adapter, so it
 * must be set before building.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.widget.SelectionIndicator;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.widget.MarketViewPager;

import java.util.ArrayList;
import java.util.List;

public class BannerHolder implements View.OnClickListener {

    private SelectionIndicator indicator;
    private FlowGallery gallery;
    private HomeCarouselAdapter adapter;
    /**
     * Filled by buildGallery and updateItems, and passed to each new adapter. The banner's
     * selection listener locks on it while reading the label text.
     */
    private List<AppDownloadInfo> items = new ArrayList<AppDownloadInfo>(3);
    /**
     * Stays null with the one-argument constructor. createPagerView dereferences it, so only the
     * two-argument form can use that method.
     */
    private PageGroup pagerHost;
    /**
     * Read only while building. Changing it afterwards has no effect until buildGallery runs
     * again.
     */
    private int selectedIndex = 0;
    private TouchForwarder touchGuard;
    private MarketBaseActivity activity;
    /**
     * The outermost view of the latest build: a wrapper, the bare gallery, or the banner's
     * RelativeLayout. Both touch dispatchers check whether it is visible.
     */
    private View rootView;
    /**
     * Both spacers are created only by the padded layout. Otherwise they stay null, and the hide
     * setters do nothing.
     */
    private View headerSpacer;
    private View footerSpacer;

    public BannerHolder(MarketBaseActivity activity, PageGroup listFragmentHolder) {
        this.activity = activity;
        this.pagerHost = listFragmentHolder;
        touchGuard = new TouchForwarder();
    }

    public BannerHolder(MarketBaseActivity activity) {
        this.activity = activity;
        touchGuard = new TouchForwarder();
    } 

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * info_list must be non-empty, because the label is seeded from items.get(0) and throws
     * IndexOutOfBoundsException on an empty list.
     */
    public View createBannerView(List<AppDownloadInfo> info_list, final int viewType) {
        RelativeLayout parent = new RelativeLayout(activity);
        buildGallery(info_list, viewType);
        parent.addView(gallery);
        RelativeLayout labelArea = new RelativeLayout(activity);
        labelArea.setBackgroundColor(activity.getThemeColor(2131099724));
        parent.setFocusable(false);
        indicator = new SelectionIndicator(activity);
        // The id lets the label be placed LEFT_OF the indicator, so label text never runs under
        // the dots.
        indicator.setId(R.id.selection_indicator);
        int p = activity.getThemeDimenPixelSize(2131165299);
        int pv = activity.getThemeDimenPixelSize(2131165300);
        indicator.setPadding(p, pv, p, pv);
        indicator.setInterval(p);
        indicator.setIndicatorDrawable(activity.getThemeDrawable(2131230813));
        gallery.setSelectionIndicator(indicator);
        final TextView label = new TextView(activity);
        label.setTextColor(activity.getThemeColor(2131100022));
        label.setPadding(0, 0, 10, 0);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131165304));                  
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = activity.getThemeDimenPixelSize(2131165301);
        labelArea.addView(indicator, params);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.LEFT_OF, R.id.selection_indicator);
        params.leftMargin = activity.getDimenPixelSize(2131165303);
        labelArea.addView(label, params);
        // The strip is aligned to the gallery's bottom edge with ALIGN_BOTTOM, so it overlays the
        // lower part of the images rather than sitting below them.
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, activity.getThemeDimenPixelSize(2131165298));
        params.addRule(RelativeLayout.ALIGN_BOTTOM, gallery.getId());
        parent.addView(labelArea, params);
        label.setText(items.get(0).getExtra());
        // Replaces the listener buildGallery installed. It repeats the GIF rebind and also updates
        // the label.
        gallery.setOnSelectionChangeListener(new FlowGallery.OnSelectionChangeListener() {
            @Override
            public void onSelectionChange(int position, View view) {
                // Callbacks whose selected view is not flush with its parent's left edge are
                // ignored.
                if(view == null || view.getLeft() != 0) {
                    return;
                }
                synchronized(items) {
                    if(items.size() > 0 && items != null) {
                        // Clamps the position to the last index. For example, with 5 items,
                        // position 7 reads items.get(4).
                        label.setText(items.get(Math.min(items.size() - 1, position)).getExtra());
                        Object tag = view.getTag();
                        if(tag instanceof GifImageItemView) {
                            ((GifImageItemView)tag).rebindIfNeeded();
                        }
		    }
		}
            }
        });
        rootView = parent;
        return parent;
    }

    public View buildGallery(List<AppDownloadInfo> infoList, int viewType) {
        // Copies the list, so changes the caller later makes to infoList do not reach the gallery.
        // Only updateItems changes the contents after this.
        items.clear();
        items.addAll(infoList);
        gallery = new FlowGallery(activity);
        gallery.setSoundEnabled(true);
        gallery.setId(R.id.gallery);
        gallery.setFocusable(false);
        gallery.setFlingEnabled(false);
        int space = activity.getThemeDimenPixelSize(2131165302);
        gallery.setAutoPlayEnabled(true);
        gallery.setAutoPlayJumpAmount(1);
        gallery.setPadding(0, 0, 0, 0);
        // The padded, part-visible layout is used only for view type 1 or 9 together with
        // selectedIndex 1. Every other combination takes the plain layout.
        if((viewType == 1 || viewType == 9) && selectedIndex == 1) {
            int paddingPx = activity.dpToPx(5.0f);
            // Example: on a 1080 px wide screen at 3x density, paddingPx is 15, so (1080 ×
            // 0.27916664 − 30) / 2 = 135.75, truncated to a margin of 135.
            int endPaddingPx = (int)((activity.getScreenWidth() * 0.27916664f - paddingPx * 2) / 2);
            gallery.setColumnLayout(true, getAspectRatio(viewType, selectedIndex), 1, 1, paddingPx, space);
            gallery.setFlowStyle(2);
            gallery.setItemMargin(endPaddingPx);
            gallery.setPartShowEnable(true);
            LinearLayout wrapper = new LinearLayout(activity);
            wrapper.setOrientation(LinearLayout.VERTICAL);
            headerSpacer = new View(activity);
            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, paddingPx);
            wrapper.addView(headerSpacer, spacerParams);
            LinearLayout.LayoutParams galleryParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            wrapper.addView(gallery, galleryParams);
            footerSpacer = new View(activity);
            spacerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, paddingPx);
            wrapper.addView(footerSpacer, spacerParams);
            // The footer spacer starts hidden while the header spacer shows. setFooterHidden and
            // setHeaderHidden toggle them afterwards.
            footerSpacer.setVisibility(View.GONE); 
            rootView = wrapper;
        } else {
            gallery.setColumnLayout(true, getAspectRatio(viewType, selectedIndex), 1, 1, 0, space);
            gallery.setFlowStyle(2);
            gallery.setItemMargin(0);
            gallery.setPartShowEnable(false);
	    rootView = gallery;
    }
        // A fresh adapter is made on every build, and the gallery built before it is dropped.
        adapter = new HomeCarouselAdapter(activity, items, gallery, viewType, selectedIndex);
        gallery.setAdapter(adapter);
        // Retargets the shared forwarder, so the dispatchers that createPagerView installs always
        // feed the newest gallery.
        touchGuard.setTargetView(gallery);
        gallery.setOnSelectionChangeListener(new FlowGallery.OnSelectionChangeListener() {
            @Override
            public void onSelectionChange(int position, View view) {
                if (view == null || view.getLeft() != 0) {
		    return;
		}
                Object tag = view.getTag();
                if (tag instanceof GifImageItemView) {
                    ((GifImageItemView)tag).rebindIfNeeded();
                }
            }
        });
        return rootView;
    }

    /**
     * Needs pagerHost, so it works only with the two-argument constructor. The touch dispatcher it
     * sets replaces any dispatcher set before.
     */
    public View createPagerView(final AbsListView listView, List<AppDownloadInfo> info_list, final View headerView, final int viewType) {
        View view = null;
        // Types 1 and 9 get the gallery with no label strip. Forwarding needs only a non-null
        // headerView and a visible rootView.
        if (viewType == 1 || viewType == 9) {
            view = buildGallery(info_list, viewType);
            pagerHost.setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher(){
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    boolean v = false;
                    if (headerView != null && rootView != null) {
			if (rootView.getVisibility() == View.VISIBLE) {
			    v = true;
			}
		    }
                    // Because of short-circuit evaluation, forwardTouch runs only when v is true.
                    // Otherwise false is returned and the event is not forwarded.
                    return v && touchGuard.forwardTouch(event);
                }
            });
        } else {
	    view = createBannerView(info_list, viewType);
            // The other types use the full banner, and the gallery is also registered with
            // pagerHost as a touch interceptor.
            pagerHost.addPagerTouchInterceptor(gallery);
            pagerHost.setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher(){
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    boolean v = false;
	            // Also requires headerView to still be one of the list's attached children. An
	            // AbsListView holds only the rows currently laid out, so forwarding stops once the
	            // header scrolls away.
	            if (listView != null && headerView != null && rootView != null && rootView.getVisibility() == View.VISIBLE && listView.indexOfChild(headerView) >= 0) {
			v = true;
		    }
                    return v && touchGuard.forwardTouch(event);
                }
            });
        }
        return view;
    }

    @Override
    public void onClick(View view) {
    }

    public void setHeaderHidden(boolean hidden) {
        if (headerSpacer != null) {
            headerSpacer.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public void setFooterHidden(boolean hidden) {
        if (footerSpacer != null) {
            footerSpacer.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public TouchForwarder getTouchGuard() {
        return touchGuard;
    }

    public FlowGallery getGallery() {
        return gallery;
    }

    public void setAutoPlayEnabled(boolean enabled) {
        if (gallery != null) {
		gallery.setAutoPlayEnabled(enabled);
	}
    }

    /**
     * False before any build, and false while the adapter reports zero items.
     */
    public boolean hasItems() {
        return (adapter != null && adapter.getCount() > 0);
    }

    /**
     * The indicator count follows the copied items, while the adapter receives newItems itself.
     */
    public void updateItems(List<AppDownloadInfo> newItems) {
    	if (items != null) {
		items.clear();
		items.addAll(newItems);
		if (indicator != null) {
			indicator.setCount(items.size());
		}
	}

        if (adapter != null) {
		adapter.setItems(newItems);
	}
    }

    /**
     * Returns false when either the indicator or the adapter is missing. The indicator exists only
     * after createBannerView.
     */
    public boolean syncIndicatorCount() {
        boolean result = false;

        if((indicator != null) && (adapter != null)) {
            indicator.setCount(adapter.getCount());
            result = true;
        }

        return result;
    }

    /**
     * The result is the second argument of setColumnLayout. Type 1 gives 1.967 at selectedIndex 0
     * and 2.662 otherwise, and type 7 gives 4.0. Every other type, including 9, gives 2.652, so
     * type 9 with index 1 uses 2.652 even in the padded layout.
     */
    public static float getAspectRatio(int viewType, int selectedIndex) {
	if(viewType == 1) {
            return selectedIndex == 0 ? 1.9672132f : 2.6615384f;
	}
        if(viewType == 7) {
            return 4.0f;
        }
        return 2.6519337f;
    }
}
