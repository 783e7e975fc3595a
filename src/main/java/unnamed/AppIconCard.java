/*
 * Builds one carousel tile, an icon (static or animated) above or beside a one-line title, with
 * two top-right badges. bindData sets the title, works out displayMode from the item's fields and
 * RecordManager's record map, then applyMode shows at most one badge. onBind and onUnbind start
 * and cancel ImageLoader4 requests for three keys taken from the item, and the results come back
 * through the ImageCallback methods. Record or preference changes re-run bindData and then onBind
 * after a delay, and that order matters because onBind reads displayMode.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

import java.util.Map;

/**
 * Registers itself with RecordManager in the constructor and with AppPrefs in bindData, and
 * removes both in onRecycle.
 */
public class AppIconCard extends BaseItem<AppCarouselItem> implements ImageLoader4.ImageCallback , RecordManager.RecordListener , AppPrefs.PrefChangeListener , PageRootView{
	/**
	 * Set by getErrorDrawable when a cached small drawable exists for the icon key, so that a
	 * later showDrawable for that key skips the fade animation.
	 */
	private boolean hasCachedIcon ;
	private RelativeLayout rootLayout ;

	class ItemClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Ignores clicks on items without data or launch info, and clicks that
			// ViewUtils.isRepeatedClick(500) reports as repeats.
			if(getData3()==null || getData3().getLaunchInfo5()==null || ViewUtils.isRepeatedClick(500)){
				return ;
			}
			// Items whose hint text is "-1" launch nothing. They switch MainActivity to page 4,
			// but only when MainActivity is the current activity, and other activities are
			// finished first.
			if("-1".equals(getData3().getHintText())){
				MainActivity activity = MainActivity.getInstance() ;
				if(activity==null || activity.isFinishing()){return;}
				if(MarketBaseActivity.getCurrentActivity()!=activity) {
					return ;
				}
				MarketBaseActivity.finishOthers(activity) ;
				activity.showPage(4 , 0 , false) ;
				return ;
			}
			
			StatsReporter.reportSource(getSourceType()) ;
			// Stores a record for the click so that the next updateMode drops the badge. A follow
			// record makes isMissingRecord false, and a new-click record stamped with the current
			// time makes isRecordOutdated false.
			if(displayMode==MODE_SORT_FOLLOW){
				recordFollow() ;
			}else if(displayMode==MODE_SORT_NEW){
				recordNewClick() ;
			}
			AdStatistics.getInstance().reportClicked(getData3()) ;
			// Copies the item's fields into its own launch info before dispatch; the cast throws
			// ClassCastException if the launch info is not an AppLaunchInfo.
			getData3().copyTo((AppLaunchInfo) getData3().getLaunchInfo5());
			// Dispatches with action 2 and an extra string of the form "tabName,hintText".
			statsReporter.dispatch(getData3().getLaunchInfo5(), getPosition(), getActivity(), 
					2, getData3().getTabName()+","+getData3().getHintText());
		}
	
	}
	
	private IconView icon ;
	private LinearLayout container ;
	private TextView titleText ;
    /**
     * Always one of the MODE_ constants. It is written only by updateMode and resolveMode, and
     * read by applyMode, onBind, onUnbind and the click handler.
     */
    private int displayMode = MODE_SORT_NORMAL;
	private View statusBadge ;
	private ImageView newBadge ;
	private GifImageView gifIcon3 ;
	private boolean isUpdating = false ;
    /**
     * The values 1 and 2 are compared directly with the item's sort order in resolveMode, so they
     * must keep these numbers.
     */
    private static final int MODE_SORT_NORMAL= 0;
    private static final int MODE_SORT_DOWNLOAD = 1;
    private static final int MODE_SORT_INSTALLED = 2;
    private static final int MODE_SORT_FOLLOW = 3;
    private static final int MODE_SORT_NEW = 4;
	private ActionDispatcher statsReporter  ;
    /**
     * Holds the constructor's position argument; the value 10 selects the vertical layout in
     * buildViews.
     */
    private int listType ;
	public AppIconCard(MarketBaseActivity activity, AppCarouselItem data,
			int position , ListItemController delegate , boolean enableFling) {
		super(activity, data , delegate , enableFling);
		iconLoader = ImageLoader4.getInstance(activity) ;
		statsReporter = ActionDispatcher.getInstance() ;
		if(delegate!=null){
			delegate.setProgressVisible(true);
		}
		RecordManager.getInstance(activity).addListener(this);
		// Must be assigned before buildViews, which branches on it.
		listType = position ;
		buildViews() ;
	}
	/**
	 * Tree: rootLayout holds container (61dp high, 5dp side and 8dp vertical margins), which holds
	 * a square RelativeLayout stacking icon and gifIcon3, and then the title. The two badges are
	 * added to rootLayout after container, so they draw above it.
	 */
	private void buildViews(){
		rootLayout = new RelativeLayout(activity) ;
		int textColor = getActivity().getThemeColor(R.color.carousel_item_title_text_color) ;
		container = new LinearLayout(getActivity()){
			private boolean doNotLayout = false ;
		}  ;
    // list type 10: icon above title, no background
    if(listType == 10 ) {
		container.setOrientation(LinearLayout.VERTICAL);
    } else {
		container.setBackgroundDrawable(DrawableUtils2.wrapDrawable(getActivity().getThemeDrawable(R.drawable.selector_commen_bg)));
		container.setOrientation(LinearLayout.HORIZONTAL);
    }
		container.setGravity(Gravity.CENTER) ;

		RelativeLayout layout = new RelativeLayout(getContext()) ;
		// After its first layout pass this view drops every requestLayout call, since the flag is
		// set in onLayout and never cleared, so later image swaps don't relayout the list.
		icon = new IconView(getContext()){
			private boolean doNotLayout = false ;
			@Override
			public void requestLayout() {
				if(doNotLayout) { return ; }
				super.requestLayout(); 
			}
			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				doNotLayout = true ;
				super.onLayout(changed, left, top, right, bottom);
			}
			
		} ;
		icon.setId(R.id.carousel_item_icon) ;
		icon.setDefaultResource(R.drawable.bg_common_selector);
		int iconSize = getActivity().getThemeDimenPixelSize(R.dimen.carousel_item_icon_size) ;
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		layout.addView(icon , relativeLayoutParams);
		
		// Same layout suppression as the icon. It sits in the same cell, so the animated image
		// covers the static one.
		gifIcon3 = new GifImageView(getContext()){
			private boolean doNotLayout = false ;
			@Override
			public void requestLayout() {
				if(doNotLayout) { return ; }
				super.requestLayout(); 
			}
			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				doNotLayout = true ;
				super.onLayout(changed, left, top, right, bottom);
			}
		} ;
		gifIcon3.setId(R.id.carousel_item_icon3) ;
		gifIcon3.setFixedSize(iconSize , iconSize);
		RelativeLayout.LayoutParams fixedSizeLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		layout.addView(gifIcon3, fixedSizeLayoutParams) ;
		
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize ,iconSize) ;
		iconParams.gravity = Gravity.CENTER ;
		container.addView(layout , iconParams) ;

		titleText = new TextView(getActivity()) ;
		titleText.setGravity(Gravity.CENTER) ;
		titleText.setLines(1) ;
		titleText.setEllipsize(TextUtils.TruncateAt.END) ;
		titleText.setTextColor(textColor) ;
		container.setOnClickListener(new ItemClickListener()) ;
		LinearLayout.LayoutParams txtParams = null ;
		// Type 10 puts a full-width title under the icon. Other types put a wrap-width title to
		// the right of the icon, with a left margin and a different text size.
		if(listType==10) {
			txtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(R.dimen.carousel_item_title_text_size3)) ;
		} else {
			txtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT) ;
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(R.dimen.carousel_item_title_text_size4)) ;
			txtParams.leftMargin = getActivity().getDimenPixelSize(R.dimen.carousel_item_bottom_margin3) ;
		}
		txtParams.gravity = Gravity.CENTER ;
		container.addView(titleText, txtParams) ;
		// A new params object is needed here because the previous one is still attached to
		// gifIcon3.
		fixedSizeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dpToPx(61)) ;
		int margin1 = activity.dpToPx(5) ;
		int margin2 = activity.dpToPx(8) ;
		fixedSizeLayoutParams.setMargins(margin1 , margin2, margin1,margin2) ;
		rootLayout.addView(container, fixedSizeLayoutParams);
		
		statusBadge = new View(activity) ;
		statusBadge.setBackgroundResource(R.drawable.bg_common_selector) ;
		int dimen1 = getActivity().getDimenPixelSize(R.dimen.status_badge_size) ;
		fixedSizeLayoutParams = new RelativeLayout.LayoutParams(dimen1, dimen1) ;
		fixedSizeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP) ;
		fixedSizeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
		rootLayout.addView(statusBadge, fixedSizeLayoutParams);
		
		newBadge = new ImageView(activity) ;
		fixedSizeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
		newBadge.setImageResource(R.drawable.new_icon2) ;
		fixedSizeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
		fixedSizeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP) ;
		fixedSizeLayoutParams.topMargin = activity.dpToPx(5) ;
		fixedSizeLayoutParams.rightMargin = activity.dpToPx(2);
		rootLayout.addView(newBadge, fixedSizeLayoutParams) ;
	}
	public View getContainer() {
		return container ;
	}
	@Override
	public View getRootView() {
		return rootLayout ;
	}
	/**
	 * Passes both image views, the cover URL and the parent to the inherited bindIcon. onBind
	 * calls this with null to clear the previous item's image.
	 */
	public void loadIcon(Drawable d , boolean fadeAnim) {
		if(icon == null) { return ; }
		beginUpdate() ;
		
		bindIcon(icon , gifIcon3, d, fadeAnim , getItemName() , getParent2() , true) ;
		endUpdate() ;
	}	
	/**
	 * The badge image is set as a background; null clears it.
	 */
	public void setOverlayDrawable(Drawable d){
		if(statusBadge == null) { return ; }
		this.statusBadge.setBackgroundDrawable(d);
	}
	
	public void setTitle(String title){
		if(titleText != null) {
			beginUpdate() ;
			// Items whose type10 is -1 get black title text; nothing here changes the color for
			// other items.
			if(getData3().getType10()==-1){
		    	titleText.setTextColor(Color.BLACK);
		    }
            titleText.setText(title);
			endUpdate() ;
		}
	}
	/**
	 * The cover URL serves as the key for the animated image, both in DrawableCache and in
	 * ImageLoader4.
	 */
	private String getItemName(){
		return getData3() != null ?getData3().getCoverUrl() : null ;
	}

	public void beginUpdate() {
		isUpdating = true ;
	}
	public void endUpdate() {
		isUpdating = false ;
	}
	public void bindData() {
		if(getData3() == null) { return ; }
		// The title text comes from the item's icon URL field.
		setTitle(getData3().getIconUrl()) ;
		LaunchBaseInfo launchInfo = getData3().getLaunchInfo5() ;
		// Only for launch id 57278464: the timestamp is refreshed when AppPrefs2 reports a new
		// follow message, and the tile starts listening for AppPrefs changes.
		if(launchInfo !=null && launchInfo.getLaunchId()== 57278464){
			if(AppPrefs2.getInstance(getActivity()).isFollowMsgNew()){
				getData3().setTimestamp(System.currentTimeMillis());
			}
			AppPrefs.getInstance(getActivity()).addListener(this) ; 
		}
		
		updateMode() ;
		applyMode() ;
	}

    /**
     * A timestamp of 0 skips the "new" check. Otherwise the tile is NEW when isRecordOutdated says
     * so; e.g. timestamp 1000 against a stored time of 900 gives NEW, and against 1000 it falls
     * through to resolveMode.
     */
    private void updateMode(){
		AppCarouselItem carouselItem3 = getData3() ;
		if(carouselItem3 == null) { return ; }
		Map<String , StatusInfo> records = RecordManager.getInstance(activity).getRecordMap() ;
		if(carouselItem3.getTimestamp() == 0) {
			resolveMode(records , carouselItem3) ;
		} else {
			if(isRecordOutdated(records , carouselItem3)) {
				displayMode = MODE_SORT_NEW;
			} else {
				resolveMode(records , carouselItem3) ;
			}
		}
    }
    /**
     * A blank detail text gives NORMAL. Sort order 1 gives DOWNLOAD and 2 gives INSTALLED. Sort
     * order 3 gives FOLLOW only while no record exists for the hint text, and any other value
     * gives NORMAL.
     */
    private void resolveMode(Map<String , StatusInfo> records , AppCarouselItem carouselItem3) {
		if(carouselItem3 == null) { return ; }
    	if(StringUtils.isBlank(carouselItem3.getDetailText())) {
    		displayMode = MODE_SORT_NORMAL ;
    	} else {
    		int sortOrder = carouselItem3.getSortOrder() ;
    		if(sortOrder == MODE_SORT_DOWNLOAD /*1*/) {
    			displayMode = MODE_SORT_DOWNLOAD ;
    		} else if(sortOrder == MODE_SORT_INSTALLED/*2*/) {
    			displayMode = MODE_SORT_INSTALLED ;
    		} else if(sortOrder == 3) {
    			boolean isActive = isMissingRecord(records , carouselItem3) ;
    			if(isActive) {
    				displayMode = MODE_SORT_FOLLOW ;
    			} else {
    				displayMode = MODE_SORT_NORMAL ;
    			}
    		} else {
    			displayMode = MODE_SORT_NORMAL ;
    		}
    	}
    }
	/**
	 * A null or empty map counts as missing. The lookup key is String.valueOf of the hint text, so
	 * a null hint looks up "null".
	 */
	private boolean isMissingRecord(Map<String , StatusInfo> records , AppCarouselItem carouselItem3) {
		if(carouselItem3 == null) { return false ; }
    	if(records == null || records.size() <= 0) {
			return true;
		}
        return records.get(String.valueOf(carouselItem3.getHintText())) == null;
    }
    /**
     * The record key is the decimal string of the hash of launch info's toString. With a record,
     * the tile is outdated only when the item's timestamp is later than the stored time. Without
     * one, the current timestamp is saved, so the next check sees equal times and reports false
     * until the timestamp rises. Only launch id 57278464 counts as new on this first sighting.
     */
    private boolean isRecordOutdated(Map<String , StatusInfo> records , AppCarouselItem carouselItem3) {
		if(carouselItem3 == null) { return false ; }
    	LaunchBaseInfo launchBaseInfo1 = carouselItem3.getLaunchInfo5() ;
        if(launchBaseInfo1 == null) {
        	return false ;
        }
        int code = launchBaseInfo1.toString().hashCode() ;
        StatusInfo status = null ;
        if(records == null || records.size() <= 0) {
        } else {
        	status = records.get(String.valueOf(code)) ;
        }
        if(status != null) {
			return !(carouselItem3.getTimestamp() <= status.getTime());
        }
        if(launchBaseInfo1.getLaunchId() == 57278464) {
            addRecord(carouselItem3) ;
        	return true ;
        }
        addRecord(carouselItem3) ;
        return false ;
    }
	
    /**
     * INVISIBLE keeps each badge's layout space. The three status modes share visibility, and the
     * badge's image is loaded separately in onBind.
     */
    private void applyMode() {
		switch (displayMode) {
		case MODE_SORT_NORMAL: {
			statusBadge.setVisibility(View.INVISIBLE) ;
			newBadge.setVisibility(View.INVISIBLE);
			break ;
		}
		case MODE_SORT_DOWNLOAD :
		case MODE_SORT_INSTALLED :{
			statusBadge.setVisibility(View.VISIBLE) ;
			newBadge.setVisibility(View.INVISIBLE);
			break ;
		}
		case MODE_SORT_FOLLOW :{
			statusBadge.setVisibility(View.VISIBLE) ;
			newBadge.setVisibility(View.INVISIBLE);
			break ;
		}
		case MODE_SORT_NEW :{
			statusBadge.setVisibility(View.INVISIBLE) ;
			newBadge.setVisibility(View.VISIBLE);
			break ;
		}
		default:
			break;
		}
    }
 

    private ImageLoader4 iconLoader ;
	@Override
	public Drawable getErrorDrawable(Object key) {
		Drawable d = DrawableCache.getSmallDrawable(key) ;
		 if(d != null && key != null ){
			 if(key.equals(getIconKey()) && !hasCachedIcon){
				 hasCachedIcon = true ;
			 }else if(key.equals(getFallbackKey())){
				
			 }
		 }
		return d ;
	}

	@Override
	public Drawable getLoadingDrawable(Object key) {
		if(key == null){ return null ;}
		if(key.equals(getItemName())) {
			return loadDrawable(getItemName()) ;
		}
		final String realAppId = String.valueOf(key.hashCode()) ;
		Drawable drawable = ImageLoader4.loadIcon(getActivity(), realAppId, false) ;
		if(drawable != null){
			return drawable;
		}
		return ImageLoader4.loadUrlDrawable(getActivity(), realAppId, (String) key, false) ;
	}

	@Override
	public boolean needsLoad(Object key) {
		if(key == null){ return false ;}
		return key.equals(getIconKey()) || key.equals(getFallbackKey()) || key.equals(getItemName()) ;
	}

	@Override
	public void showDrawable(Object key, Drawable drawable) {
		if(key == null){ return ;}
		 if(key.equals(getIconKey())){
			 DrawableCache.putSmallDrawable(key, drawable) ;
			 DrawableCache.recycleSmallDrawable(drawable) ;
			 if(hasCachedIcon){
				 loadIcon(drawable, false) ;
				 hasCachedIcon = false ;
			 }else {
				 loadIcon(drawable, true) ;
				 if(isItemVisible()) {
					 rebindIfNeeded() ;
				 }
			 }
			gifPending = false ;
		}else if(key.equals(getFallbackKey())) {
			DrawableCache.putSmallDrawable(key, drawable) ;
			DrawableCache.recycleSmallDrawable(drawable) ;
			setOverlayDrawable(drawable) ;
		}else if(key.equals(getItemName())){
			if(DrawableCache.getMovie(getItemName()) != null) {
				loadIcon(drawable, false) ;
			}
		}
	}

	@Override
	protected boolean needsRefresh() {
		return DrawableCache.getSmallDrawable(getIconKey()) != null || DrawableCache.getMovie(getItemName()) != null ;
	}

	@Override
	public void onBind() {
		iconLoader.cancel(getIconKey() , this) ;
		hasCachedIcon = false ;
		if(ImageUtils.isNotBlank(getItemName())){
			iconLoader.cancel(getItemName() , this) ;
		}
		loadIcon((Drawable)null, false);
		gifPending = DrawableCache.getMovie(getItemName()) == null ;
		if(!ImageUtils.isNotBlank(getItemName()) || DrawableCache.getMovie(getItemName())==null){
			iconLoader.display(getIconKey() , this) ;
		}
		if(ImageUtils.isNotBlank(getItemName())){
			iconLoader.display(getItemName() , this) ;
		}
		
		if(displayMode == MODE_SORT_DOWNLOAD|| displayMode == MODE_SORT_INSTALLED || displayMode == MODE_SORT_FOLLOW){
			iconLoader.cancel(getFallbackKey() , this) ;
			setOverlayDrawable(null) ;
			iconLoader.display(getFallbackKey() , this) ;
		}
    }

	@Override
	public void onUnbind() {
		iconLoader.cancel(getIconKey() , this) ;
		hasCachedIcon = false ;
		if(ImageUtils.isNotBlank(getItemName())){
			iconLoader.cancel(getItemName() , this) ;
		}
		if(displayMode == MODE_SORT_DOWNLOAD|| displayMode == MODE_SORT_INSTALLED || displayMode == MODE_SORT_FOLLOW){
			iconLoader.cancel(getFallbackKey() , this) ;
		}
    }
 
	/**
	 * The icon key is the item's description; it is null when there is no data.
	 */
	private Object getIconKey() {
		if(getData3() == null) { return null ; }
		return getData3().getDescription() ;
    }
    
    /**
     * The badge image key is the detail text, which resolveMode also requires to be non-blank for
     * any badge mode.
     */
    private Object getFallbackKey() {
		if(getData3() == null) { return null ; }
		return getData3().getDetailText() ;
    }



    private void recordFollow() {
		StatusInfo status = new StatusInfo() ;
		// The hint text must parse as a long, or Long.valueOf throws NumberFormatException.
		status.setAid(Long.valueOf(getData3().getHintText())) ;
		RecordManager.getInstance(activity).updateRecord(status) ;
    }
    
    /**
     * Requires non-null launch info; isRecordOutdated checks this before calling. It uses
     * saveRecord, while the click paths use updateRecord.
     */
    private void addRecord(AppCarouselItem carouselItem ) {
		StatusInfo status = new StatusInfo() ;
		status.setCode(carouselItem.getLaunchInfo5().toString().hashCode()) ;
        status.setTime(carouselItem.getTimestamp()) ;
		RecordManager.getInstance(activity).saveRecord(status) ;
    }
    private void recordNewClick() {
		StatusInfo status = new StatusInfo() ;
        status.setCode(getData3().getLaunchInfo5().toString().hashCode()) ;
        status.setTime(System.currentTimeMillis()) ;
		RecordManager.getInstance(activity).updateRecord(status) ;
    }
    
	@Override
	public void onPrefChanged(String key, Object oldValue, Object newValue) {
		if("KEY_FOLLOW_MSG_IS_NEW".equals(key)){
			if ((Boolean) newValue) {
				getData3().setTimestamp(System.currentTimeMillis());
			} else {
				getData3().setTimestamp(1);
			}
			onRecordsChanged();
		}
	}
	
	@Override
	public void onRecordsChanged() {
		// rebind after a short delay
		getActivity().postDelayed2(new Runnable() {
			@Override
			public void run() {
				bindData();
				onBind();
			}
		}, 500L);
	}
	@Override
	public void onRecycle() {
		RecordManager.getInstance(activity).removeListener(this);
		LaunchBaseInfo launchInfo = getData3() == null ? null : getData3().getLaunchInfo5() ;
		if(launchInfo !=null && launchInfo.getLaunchId()== 57278464){
			AppPrefs.getInstance(activity).removeListener(this) ; 
		}
	}
    /**
     * Public, so subclasses can return their own source type, which is reported on each click that
     * reaches the stats path.
     */
    public int getSourceType(){
    	return 0;
    }
	
}
