/*
 * Shows a plan banner as an app action view whose width is taken from a list, with a background
 * chosen by a flag and fixed stat codes for clicks, taps and options. The constructor converts the
 * banner for the parent and keeps the original for getItemInfo.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.priravan.market.ui.MarketBaseActivity;

public class ItemCard extends AppActionView {
	private PlanAppActionBanner item;
    private int itemWidth = 0 ;
    private AbsListView listView;
	public ItemCard(MarketBaseActivity activity, AbsListView listView, ListItemController controller,
			PlanAppActionBanner item, boolean forceRefresh,boolean forceRefresh2) {
		super(activity, controller, PlanAppActionBanner.toPlanBanner(item), forceRefresh);
		this.item = item;
        this.listView = listView ;
        // Read only here, so getIconUrl applies the list's measured width at construction time.
        itemWidth = this.listView.getMeasuredWidth();
        // Runs after the parent constructor, taking this view off the activity's result listeners.
        getActivity().removeActivityResultListener(this);
        setLabelVisible(forceRefresh);
	}
    @Override
    protected void buildLayout() {
        super.buildLayout();
        // Clears the parent's padding so the background fills the whole item.
        getRootView().setPadding(0, 0, 0, 0);
    }
    public void setLabelVisible(boolean visible){
        if(visible){
            getRootView().setBackgroundResource(2131230882);
        }else{
            getRootView().setBackgroundResource(2131230905);
        }
    }
    
    @Override
    public void bindAppInfo(SubscribeActionAppInfo appInfo) {
        super.bindAppInfo(appInfo);
    }
    
    public PlanAppActionBanner getItemInfo() {
        return item;
    }
    /**
     * Applies the stored width, with height 0 when no data is bound so an empty item collapses.
     * The params class follows the type the root already has.
     */
    public void getIconUrl(){
        if(getRootView() != null && listView != null){
            int h = AbsListView.LayoutParams.WRAP_CONTENT;
            if(getData() == null){
                h = 0 ;
            }
            if(getRootView().getLayoutParams() instanceof LinearLayout.LayoutParams){
                getRootView().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, h));  
            }else{
                getRootView().setLayoutParams(new AbsListView.LayoutParams(itemWidth, h));  
            }
        }
    }
	@Override
	public void setData(Object item) {
		bindAppInfo((SubscribeActionAppInfo)item);
	}

	@Override
	public boolean hasBanner() {
		return false;
	}	

	@Override
	protected void logClickEvent() {
        StatsReporter.report(getItemId(0));
        StatsReporter.report(25165839L);
	}
	
    public long getItemId(int index) {
        return 0L;
    }
    /**
     * A tap count of 1 gets its own code; every other count shares the second.
     */
    @Override
    protected int getLogCodeForType(int numTaped) {
        if (numTaped == 1) {
            return 25165840;
        }
        return 25165841;
    }
    @Override
    protected int getLogCodeForOption(int numOptioned) {
        if (numOptioned == 0) {
            return 25165842;
        }
        return 25165843;
    }

}
