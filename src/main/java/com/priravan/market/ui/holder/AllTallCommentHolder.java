/*
 * Builds a comment list item whose bottom area is a tappable link card. When tagType is 2 the card
 * shows an icon, a title and a description for a subject; otherwise it embeds an
 * AllTalkAppInfoHolder app row with an action button. Icons load through the inherited mLoader: a
 * static icon keyed by the banner id is cached in ImageMemCache under that key plus "_ALLTALK",
 * and an app's GIF icon URL is loaded as well when it names a GIF. setupHolder fills the card from
 * the comment's subject or app, onClick opens the matching detail screen, and onOperationClick
 * acts on the row's download state.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.AllTalkItemTagInfo;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SpecialSubDetailNewWapActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ImageUtils;

/**
 * Comment holder whose bottom view and icon handling depend on tagType, which initParams sets from
 * the constructor arguments.
 */
public class AllTallCommentHolder extends AppCommentHolder implements
		AllTalkAppInfoHolder.OnOperationClickListener {

	/**
	 * Icon edge length in dp; getBottomView converts it with dip2px to get a square size in
	 * pixels.
	 */
	public static final int ICON_SIZE = 53;

	private TextView txtSubDesc;
	private TextView txtTitle;

	private IconView mIconView;
	private int tagType;
	/**
	 * Set true by getCachedImage on a memory hit. onLoadComplete then passes false as the second
	 * argument of setForegroundDrawable or setIcon and skips display analytics.
	 */
	private boolean mLoadFromMem = false;

	/**
	 * Banner id of the current static icon request. loadImages cancels the old value before
	 * replacing it, and the loader callbacks compare against it.
	 */
	private String imgKey;

	/**
	 * Created only in the non-2 branch of getBottomView, so it stays null for tag type 2 and every
	 * use is null-checked.
	 */
	private volatile AllTalkAppInfoHolder holder;

	/**
	 * Ids used as RelativeLayout anchors; the card itself gets id 10, which onClick tests.
	 */
	private static final int ID_BOTTOM_LEFT = 1;
	private static final int ID_BOTTOM_RIGHT_TOP = 2;

	public AllTallCommentHolder(MarketBaseActivity activity,
			AppCommentInfo data, int position,int tagType, ImageListAdapter adapter) {
		super(activity, data, adapter,position,tagType);
	}

	public int getTagType() {
		return tagType;
	}

	public AllTalkAppInfoHolder getAppInfoHolder() {
		return holder;
	}

	@Override
	protected void initParams(Object args) {
		// A non-Integer argument throws ClassCastException, and a null argument throws
		// NullPointerException on unboxing.
		tagType = (Integer)args;
	}

	@Override
	protected View getBottomView() {
		RelativeLayout layout = new RelativeLayout(getActivity());
		// Indents the card 54dp from the left, with 2dp above and 6dp below.
		layout.setPadding(getActivity().dip2px(54), getActivity().dip2px(2), 0, getActivity().dip2px(6));
		int padding = getActivity().dip2px(8);

		if(tagType == 2){
			final RelativeLayout topLayout = new RelativeLayout(getActivity());
			topLayout.setBackgroundResource(R.drawable.bg_dajia_link);
			topLayout.setPadding(padding, padding, padding, padding);
			// Id 10 routes clicks on this card to the card branch of onClick.
			topLayout.setId(10);
			
			// Ignores further layout requests once the icon has been laid out
			mIconView = new IconView(mActivity){
				
	    		private boolean mLayouted = false;
	    		public void requestLayout(){
	    			if(!mLayouted){
	    				super.requestLayout();
	    			}
	    		}
	    		@Override
	    		protected void onLayout(boolean changed, int left, int top, int right,
	    				int bottom) {
	    			mLayouted = true;
	    			super.onLayout(changed, left, top, right, bottom);
	    		}
	    	};
	    	
			mIconView.setId(ID_BOTTOM_LEFT);
	    	mIconView.setDefaultResource(R.drawable.ic_app_default);
	    	// For example, 53dp on a density of 2.0 gives a 106px square.
	    	int iconSize = getActivity().dip2px(AllTallCommentHolder.ICON_SIZE);
	    	RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(iconSize, iconSize);
	    	rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    	rlp1.addRule(RelativeLayout.ALIGN_LEFT);
	    	topLayout.addView(mIconView, rlp1);
	    	
	    	
	       // Holds the title and description and sits RIGHT_OF the icon through rlp2.
	       RelativeLayout rightParent = new RelativeLayout(getActivity());
	       
	       
	       	txtTitle = new TextView(getActivity());
			txtTitle.setId(ID_BOTTOM_RIGHT_TOP);
			txtTitle.setLines(1);
			txtTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			txtTitle.setEllipsize(TextUtils.TruncateAt.END);
			txtTitle.setTextColor(getActivity().getColorRes(R.color.item_title));
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
			RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rp1.leftMargin = getActivity().getDimensionPixel(R.dimen.all_talk_link_pic_right_margin);
			rightParent.addView(txtTitle, rp1);
			
			txtSubDesc = new TextView(getActivity());
			txtSubDesc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			txtSubDesc.setMaxLines(2);
			txtSubDesc.setEllipsize(TextUtils.TruncateAt.END);
			txtSubDesc.setTextColor(getActivity().getThemeColor(R.color.comment_right_tb_txt));
			txtSubDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimensionPixel(R.dimen.text_size_14_pt));
			RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Places the description under the title, which is why the title needs
			// ID_BOTTOM_RIGHT_TOP.
			rp2.addRule(RelativeLayout.BELOW, ID_BOTTOM_RIGHT_TOP);
			rp2.leftMargin = getActivity().getDimensionPixel(R.dimen.all_talk_link_pic_right_margin);
			rightParent.addView(txtSubDesc, rp2);
			
			RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    	rlp2.addRule(RelativeLayout.RIGHT_OF, ID_BOTTOM_LEFT);
	    	topLayout.addView(rightParent, rlp2);
		
			// Card clicks come back to this holder's onClick, where id 10 selects the card branch.
			topLayout.setOnClickListener(this);
			layout.addView(topLayout);
		}else{
			// The row starts with null data and is filled in setupHolder; showProgress is
			// overridden to return false.
			holder = new AllTalkAppInfoHolder(getActivity(), null,getAdapter()) {
				
				public boolean showProgress(){
					return false;
				}
			};
			// Button presses on the row arrive at onOperationClick.
			holder.setOnOperationClickListener(this);
			View view = holder.getRootView();
			view.setBackgroundResource(R.drawable.bg_dajia_link);
			view.setPadding(padding, padding, padding, padding);
			view.setOnClickListener(this);
			view.setId(10);
			layout.addView(view);
		}

		return layout;

	}

	/**
	 * Returns the banner id only when the data is a SubjectDetailCommentInfo whose banner is an
	 * AllTalkItemTagInfo; otherwise it returns null.
	 */
	private String getIconKey() {
		if (getData() instanceof SubjectDetailCommentInfo) {
			SubjectDetailCommentInfo comment = (SubjectDetailCommentInfo) getData();
			if (comment.getBannerInfo() instanceof AllTalkItemTagInfo) {
				String key = ((AllTalkItemTagInfo) comment.getBannerInfo()).getId();
				return key;
			}
		}
		return null;
	}
	
	/**
	 * Returns the app's GIF icon URL, or null when the data isn't a SubjectDetailCommentInfo or it
	 * has no AppInfo.
	 */
	private String getIconGifUrl() {
		if (getData() instanceof SubjectDetailCommentInfo) {
			SubjectDetailCommentInfo comment = (SubjectDetailCommentInfo) getData();
			if (comment.getAppInfo() instanceof AppInfo) {
				AppInfo appInfo = comment.getAppInfo();
				return appInfo.getIconGifUrl();
			}
		}
		return null;
	}
	

	/**
	 * Cancels the previous requests while imgKey still holds the old id, then clears the shown
	 * icon and picks the loads. If the GIF is already cached, only the GIF is requested and
	 * isGifAnim is false. If it is not cached, both the static icon and the GIF are requested and
	 * isGifAnim stays true.
	 */
	public void loadImages() {
		mLoader.cancel(imgKey, this);
		if(ImageUtils.isGifFile(getIconGifUrl())){
			mLoader.cancel(getIconGifUrl(), this);
		}
		imgKey = getIconKey();

		if(tagType == 2){
			mLoadFromMem = false;
			mIconView.setForegroundDrawable(null, false);
		}else{
			mLoadFromMem = false;
			if(holder != null){
				holder.setIcon(null, false);
			}
		}
		

		isGifAnim = true;
		if(ImageMemCache.getGifIcon(getIconGifUrl()) !=null){
			isGifAnim = false;
		}
		
		if(!ImageUtils.isGifFile(getIconGifUrl())||ImageMemCache.getGifIcon(getIconGifUrl()) ==null){
			mLoader.load(imgKey, this);
		}
		
		if(ImageUtils.isGifFile(getIconGifUrl())){
			mLoader.load(getIconGifUrl(), this);
		}

		// The base class then loads its own images.
		super.loadImages();
	}

	public void cancelLoadImages() {
		mLoader.cancel(imgKey, this);
		if(ImageUtils.isGifFile(getIconGifUrl())){
			mLoader.cancel(getIconGifUrl(), this);
		}
		super.cancelLoadImages();
	}

	/**
	 * Claims its own keys, either the static id or the GIF URL, and passes every other key to the
	 * base class.
	 */
	public boolean onLoadStart(Object key) {
		if(key!=null && (key.equals(imgKey)||key.equals(getIconGifUrl()))){
			return true;
		}
		return super.onLoadStart(key);
	}

	/**
	 * True if either the suffixed static icon or the GIF is already in memory.
	 */
	protected boolean isImageInMem() {

		return ImageMemCache.getIcon(getIconKey() + "_ALLTALK")!=null||ImageMemCache.getGifIcon(getIconGifUrl())!=null;
	}
	/**
	 * Null drawables are dropped. The static icon goes to the card or the row and is cached under
	 * the suffixed key. The GIF branch runs only when holder exists, so a tag type 2 card never
	 * shows the GIF.
	 */
	public void onLoadComplete(Object key, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		if(key!=null && key.equals(imgKey)){
			if(tagType == 2){
				mIconView.setForegroundDrawable(drawable, !mLoadFromMem);
			}else{
				if(holder != null){
					holder.setIcon(drawable, !mLoadFromMem);
				}
			}
			// The "_ALLTALK" suffix matches the lookups in getCachedImage and isImageInMem.
			ImageMemCache.putIcon(key+"_ALLTALK", drawable);
			ImageMemCache.keepIcon(drawable);
			
			// Display analytics fire only for a fresh load of a displayed item. Tag types 1 and 3
			// report the app, 2 reports the subject, and any other type reports nothing.
			if (!mLoadFromMem && isDisplayed() && (getData() instanceof SubjectDetailCommentInfo)) {
				SubjectDetailCommentInfo comment = (SubjectDetailCommentInfo) getData();
				switch (tagType){
				case 1:
					analysisDisplay(comment.getAppInfo());
					break;
				case 3:
					analysisDisplay(comment.getAppInfo());
					break;
				case 2:
					analysisDisplay(comment.getSubjectInfo());
					break;
				}
			}
			// Clearing this stops a later GIF completion from reporting the same display again.
			isGifAnim = false;
			}else if(key.equals(getIconGifUrl()) && ImageMemCache.getGifIcon(getIconGifUrl()) != null && null!=holder){
				holder.setIcon(drawable, false);
				// Reports a display only if the static icon has not reported already. For example,
				// when the GIF was uncached and finishes first, isGifAnim is still true here.
				if (isGifAnim&&isDisplayed() && (getData() instanceof SubjectDetailCommentInfo)) {
					SubjectDetailCommentInfo comment = (SubjectDetailCommentInfo) getData();
					switch (tagType){
					case 1:
						analysisDisplay(comment.getAppInfo());
						break;
					case 3:
						analysisDisplay(comment.getAppInfo());
						break;
					case 2:
						analysisDisplay(comment.getSubjectInfo());
						break;
					}
				}
			}else{
			super.onLoadComplete(key, drawable);
		}
	}

	/**
	 * A hit under the suffixed key marks mLoadFromMem. A miss returns null and leaves the flag as
	 * loadImages set it.
	 */
	public Drawable getCachedImage(Object key) {
		if (imgKey != null && imgKey.equals(key)) {
			Drawable drawable = ImageMemCache.getIcon(key+"_ALLTALK");
			if(drawable!=null){
				mLoadFromMem = true;
			}
			return drawable;
		}else{
			return super.getCachedImage(key);
		}
	}
	
	/**
	 * The GIF URL is decoded with getGifIcon using the ICON_ITEM_IMAGELOAD type; other keys,
	 * including the static id, go to the base class.
	 */
	public Drawable loadInBackground(Object key) {
		if(key.equals(getIconGifUrl())){
			return   getGifIcon(getIconGifUrl(), AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
		}else{
			return super.loadInBackground(key);
		}
	}


	/**
	 * Runs the base setup first. For tag type 2 it fills the title and description and reports the
	 * subject as displayed. Otherwise it binds the app to the row: its name, download count
	 * followed by a themed label, size text, and the current download state for its aid.
	 */
	public void setupHolder() {
		super.setupHolder();

		if (getData() instanceof SubjectDetailCommentInfo) {
			SubjectDetailCommentInfo comment = (SubjectDetailCommentInfo) getData();
			if(tagType == 2){
				SubjectInfoNew info = comment.getSubjectInfo();
				if (info != null) {
					if(txtTitle!=null){
						txtTitle.setText(info.getSubName());
					}
					if(txtSubDesc!=null){
						txtSubDesc.setText(info.getSubjectDesc());
					}
					AdsAnalyze.getInstance().displayed(info);
				}
				
			}else{
				AppInfo appInfo = comment.getAppInfo();
				if (appInfo != null && holder != null) {
					holder.setData(appInfo);
					holder.setPosition(getPosition());
					holder.setTitle(appInfo.getAppName());
					holder.clearIdentifieImage();
					holder.setCenterInfo(appInfo.getDownloadNumber()+ getActivity().getThemeString(R.string.downloadnums));
					holder.setTxtBottomInfo(AppManager.getDownloadSizeText(getActivity(), appInfo.getAppSize(),
							appInfo.getAid(), appInfo.getPackageName(), appInfo.getAppVersionCode()), null);
					holder.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));
					holder.setCenterWithImgContainerVisible(false);
					holder.refreshState(DownloadManager.getInstance(getActivity()).getDownloadState(appInfo.getAid()));
				}
			}
			
		}
	}

	/**
	 * Acts on the row's current state. 0 and 5 start a checked download, and 0 opens the
	 * third-party web detail instead when appFrom is 2. 1 and 7 pause, 2 installs, 4 launches, 6
	 * resumes, 8 retries, and 9 calls patchDeltaDownload. Other states do nothing. The row state
	 * is refreshed afterwards in every case.
	 */
	public void onOperationClick(AllTalkAppInfoHolder view) {
		if(!(view instanceof AllTalkAppInfoHolder)){
			return;
		}
		AppInfo item = view.getData();
		long aid = item.getAid();
		switch (view.getState()) {
		case 0:
	 			item.setSrcPosition(view.getPosition());
	 			if( item.getAppFrom()==2 ){
	 				AppInfoListAdapter.enterThirdWapDetail(getActivity(), item);
	 			}else{
		 			PathAnalysis.append(44171269);
		 			DownloadManager.getInstance(mActivity).checkAndDownload(getActivity(), item);
	 			}
			
			
			break;
		case 1:
			DownloadManager.getInstance(mActivity).pauseDownload(aid);
			break;
		case 2:
			DownloadManager.getInstance(mActivity).installDownloaded(aid, false, false);
			break;
		case 4:
			getActivity().startActivityForBackupLauncher(item.getPackageName(), item.getAid());
			if (item.getFileType() == 3) {
				// The bookshelf timestamp update runs on a background executor. A nonzero result
				// reloads the ebook list and sends notifyEbookOpen.
				UnimportantTaskExecutor.execute(new Runnable() {					
					public void run() {
						int rst = TableMyBookshelf.getInstance(getActivity()).updateTimestamp(item.getAid());
						if(rst != 0){						
							DownloadManager.getInstance(getActivity()).initEbookDBList();
							DownloadManager.getInstance(getActivity()).notifyEbookOpen(item.getAid());
						}
					}
				});
			}
			
			break;
		case 5:
			PathAnalysis.append(44171270);
			item.setSrcPosition(view.getPosition());
			DownloadManager.getInstance(mActivity).checkAndDownload(getActivity(), item);
			break;
		case 6:
			DownloadManager.getInstance(mActivity).checkAndResumeDownload(getActivity(), aid);
			break;
		case 7:
			DownloadManager.getInstance(mActivity).pauseDownload(aid);
			break;
		case 8:
			item.setSrcPosition(view.getPosition());
			DownloadManager.getInstance(mActivity).checkAndRetryDownload(getActivity(), aid);
			break;
		case 9:
			DownloadManager.getInstance(mActivity).patchDeltaDownload(aid);
			break;
		default:
			break;
		}
		view.refreshState();
	}

	/**
	 * Only the card, with id 10, is handled here; every other view goes to the base class.
	 */
	public void onClick(View v) {
		if(v.getId() == 10){
			if(getData() instanceof SubjectDetailCommentInfo){
				SubjectDetailCommentInfo bean = (SubjectDetailCommentInfo) getData();
				if(bean.getBannerInfo() instanceof AllTalkItemTagInfo){
					PathAnalysis.append(44171266);
					AllTalkItemTagInfo data = (AllTalkItemTagInfo) bean.getBannerInfo();
					Intent intent = null;
					// Types 1 and 3 open app details and type 2 opens a subject; for any other
					// type nothing is opened.
					switch(data.getType()){
					case 1:
					case 3:
						
						// appFrom 2 opens the third-party web detail and returns early, skipping
						// the click analytics and the HighOpinionManager calls below.
						if( bean.getAppInfo().getAppFrom()==2 ){
			 				AppInfoListAdapter.enterThirdWapDetail(getActivity(), bean.getAppInfo());
			 				return;
			 			}
						
						 intent = new Intent(getActivity(),AppDetailsActivity.class);
						 intent.putExtra("EXTRA_DATA_TYPE", 1);
						 intent.putExtra("EXTRA_DATA", bean.getAppInfo());
						 
						 AdsAnalyze.getInstance().clicked(bean.getAppInfo());
						
						break;
						
					case 2:
						
						SubjectInfoNew info = bean.getSubjectInfo();
						if(info ==null)
							return ;
						// Sub type 1 opens the native subject screen with type 1. Any other sub
						// type opens the web subject screen with its own type and web URL.
						if(info.getSubType()==1){
							intent = new Intent(getActivity(),SpecialSubDetailNewActivity.class);
							intent.putExtra("SUBJECT_ID", info.getSubId());
							intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
							intent.putExtra("title", info.getSubName());
						}else{
							intent = new Intent(getActivity(),SpecialSubDetailNewWapActivity.class);
							intent.putExtra("SUBJECT_ID", info.getSubId());
							intent.putExtra("title", info.getSubName());
							
				        	intent.putExtra("EXTRA_SUBJECT_TYPE", info.getSubType());
						    intent.putExtra("EXTRA_URL", info.getSubWapUrl());
							
						}
						AdsAnalyze.getInstance().clicked(info);
						break;
					default:
						return;
					}

					// Both comment records are stored before the screen starts, and only when an
					// intent was built.
					HighOpinionManager.getInstance(getActivity()).setCommentListCommentInfo(getActivity(), getData());
					HighOpinionManager.getInstance(getActivity()).setActivityCommentInfo(getActivity(), getData());
					getActivity().startActivity(intent);
				}
			}
		}else{
			super.onClick(v);
		}
	}

	/**
	 * Node value returned to the base class for its own use.
	 */
	protected int getHighOpinionOPNode() {
		return 44171268;
	}
}
