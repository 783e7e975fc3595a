/*
 * Shows one cooperation news item as a list row: a one-line title, a row of three equal images and
 * a footer with the time on the left and the read count on the right. The constructor builds the
 * whole view tree once through initView, and setupHolder later copies text from the current data
 * into it. Images come through the AsyncImageLoader callbacks, keyed by the data's image URLs and
 * matched back to slots by index. A click records a path node and an ad click, then opens a web
 * page, a partner app or a download dialog depending on the data's option flag.
 */
package com.priravan.market.ui.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.analysis.path.PathUiNode;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CooperateNewsInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.net.protocol.PostCooperateRecordProtocol;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketDialogView;

import java.util.List;

public class CooperateNewsThreeImgHolder extends BaseHolder<CooperateNewsInfo>
		implements ImageItem, AsyncImageLoader.ImageLoader, View.OnClickListener {
	
	
	/**
	 * Given as the from argument, it makes onClick append a fixed path code instead of one derived
	 * from the last UI node.
	 */
	public static final int FROM_PACKET_ASSIST_PAGE = 1;
	
	
    private TextView mTitleView;
    
    
    private TextView mReadCntView;
    
    private TextView mTimeView;
    
    private LinearLayout mRootView;
    private LinearLayout mImgContainer;
    /**
     * One ImageFrame per slot, filled by addImagesToContainer; slot i shows image URL i of the
     * data.
     */
    private ImageFrame[] mImgs = new ImageFrame[3];
    /**
     * Height-to-width ratio of each image slot.
     */
    private final static float RATIO = 0.75f;
    
    
    private AsyncImageLoader mLoader;
    
    
    //合作标识
    private int cooperateId = 0;
    
    //表示是从哪个页面进来的
    private int mFrom = 0;
    
    public CooperateNewsThreeImgHolder(MarketBaseActivity activity, CooperateNewsInfo data,
            ImageListAdapter parentAdapter,int cooperateId) {
    	this(activity, data, parentAdapter,cooperateId,0);
    }
    
    public CooperateNewsThreeImgHolder(MarketBaseActivity activity,CooperateNewsInfo data,
            ImageListAdapter parentAdapter,int cooperateId,int from){
    	super(activity, data, parentAdapter);
    	this.cooperateId = cooperateId;
    	this.mFrom = from;
        // Views must exist before any data binding, so initView runs here rather than lazily.
        mLoader = AsyncImageLoader.getInstance(activity);
        initView();
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

	/**
	 * Returns the image URL for a slot, or null when there is no data, no URL list or too few
	 * URLs; a null key means the slot has no image.
	 */
	public String getNewsIconKey(int index) {
		CooperateNewsInfo data = getData();
        if (data != null) {
        	List<String> urlList = data.getImgUrlList();
        	if (urlList != null && index < urlList.size()){
        		return urlList.get(index);
        	}
        }

        return null;
	}

	/**
	 * A null icon clears the slot's foreground; loadImages uses this to blank a slot before
	 * reloading it.
	 */
	public void setNewsIcon(Drawable icon,int index) {
		
		if (mImgs != null && index < mImgs.length){
			ImageFrame img = mImgs[index];
			
			if (img != null) {
				img.setForegroundDrawable(icon);
			}
		}
	}

	public void setNewsTitle(String title) {
		if (mTitleView != null) {
            mTitleView.setText(title);
        }
	}

	public void setReadCnt(String readCnt) {
		if (mReadCntView != null) {
			mReadCntView.setText(readCnt);
		}
		
	}

	public void setNewsTime(String time) {
		if (mTimeView != null) {
			mTimeView.setText(time);
		}
		
	}


	/**
	 * Text only; images are handled separately by loadImages.
	 */
	public void setupHolder() {
		CooperateNewsInfo data = getData();
        if (data == null) {
            return;
        }
        setNewsTitle(data.getTitle());
        setNewsTime(data.getNewsTime());
        setReadCnt(data.getReadCnt());
        
	}
	
	/**
	 * Swaps in new data and cooperation id together so a recycled holder reports the right
	 * partner; it does not refresh the text itself.
	 */
	public void setData(CooperateNewsInfo data ,int cooperateId) {
		super.setData(data);
		this.cooperateId = cooperateId;
	}
	
	/**
	 * Builds the three stacked rows; all horizontal padding is 12 dip so the image row lines up
	 * with the title and footer.
	 */
	public void initView() {
        
        mRootView = new LinearLayout(mActivity);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        
        mRootView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_list_item));
        
        int paddingX = mActivity.dip2px(12);
        
        mTitleView = new TextView(mActivity);
        mTitleView.setPadding(paddingX, 0, paddingX, 0);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_6));
        mTitleView.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_5));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mActivity.dip2px(40));
        mRootView.addView(mTitleView, lp);
        
        
        mImgContainer = new LinearLayout(mActivity);
        mImgContainer.setPadding(paddingX, 0, paddingX, 0);
        mImgContainer.setOrientation(LinearLayout.HORIZONTAL);
        addImagesToContainer();
        
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mRootView.addView(mImgContainer, lp);
        
        
        RelativeLayout infoContainer = new RelativeLayout(mActivity);
        infoContainer.setPadding(paddingX, mActivity.dip2px(6), paddingX,
                mActivity.dip2px(7));
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mRootView.addView(infoContainer, lp);
        
        mTimeView = new TextView(mActivity);
        mTimeView.setId(3);
        mTimeView.setSingleLine(true);
        mTimeView.setEllipsize(TextUtils.TruncateAt.END);
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity.getThemeDimensionPixel(R.dimen.list_item_info_text_size));
        mTimeView.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        infoContainer.addView(mTimeView, rlp);
        
        mReadCntView = new TextView(mActivity);
        mReadCntView.setSingleLine(true);
        mReadCntView.setEllipsize(TextUtils.TruncateAt.END);
        mReadCntView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity.getThemeDimensionPixel(R.dimen.list_item_info_text_size));
        mReadCntView.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
        Drawable browseDrawable = mActivity.getThemeDrawable(R.drawable.ic_browse); 
        mReadCntView.setCompoundDrawablePadding(mActivity.dip2px(3));
        mReadCntView.setCompoundDrawablesWithIntrinsicBounds(browseDrawable, null, null, null);
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        infoContainer.addView(mReadCntView, rlp);
        
        // The whole row is the click target; its children set no listeners of their own.
        mRootView.setOnClickListener(this);
		
	}
	
	
	
	/**
	 * Creates all three slots at the same computed size; only slots after the first get a 10 dip
	 * left margin, so two gaps fit between the three.
	 */
	public void addImagesToContainer() {
		int[] size = new int[2]; 
		getImageSize(size);
		for(int i = 0; i < 3; ++i) {
			mImgs[i] = new ImageFrame(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size[0], size[1]);
			if (i != 0) {
				params.leftMargin = mActivity.dip2px(10);
			}
			mImgContainer.addView(mImgs[i], params);
		}

	}

	/**
	 * Splits the width left after the 12 dip side paddings and two 10 dip gaps into three, adding
	 * 0.5 to round. If dip2px gives 36 and 30 on a 1080-pixel screen, width is (1080 - 72 - 60) /
	 * 3 + 0.5 = 316.5, so size[0] is 316 and size[1] is (int) (0.75 * 316.5) = 237.
	 */
	public void getImageSize(int[] size) {
		int screenWidth = GlobalData.screenWidth;
		int margin = mActivity.dip2px(10);
		int paddingX = mActivity.dip2px(12);
		float width = (screenWidth - paddingX * 2 - margin * 2) / 3f + 0.5f;
		size[0] = (int) width;
		// Height is taken from the unrounded float width, not from size[0].
		size[1] = (int) (RATIO * width);
	}
	
	@Override
	public void onClick(View view) {
		
		final CooperateNewsInfo data = getData();
		if (data == null) {
			return;
		}
		// 1 opens the in-app web page, 2 the cooperation WAP page, and 3 the partner app check;
		// any other value only records the path and ad click.
		int openType = data.getOptFlag();
		
		if(this.mFrom == 0){
			PathUiNode node = PathAnalysis.getLastUiNode();
	        if (null != node) {
	            PathAnalysis.append(node.getCode() + 2);
	        }
		}else{
			// The fixed code is appended without reading the last node.
			PathAnalysis.append(55705604L);
		}
		
		//添加广告点击后的预处理
        AdsAnalyze.getInstance().clicked(data);
		
		// Every branch reads the data again via getData, which holds the same object checked for
		// null above.
		if (openType == 1) {
			
			// openType为1 表示内部Web网页
			
			Intent intent = new Intent(mActivity, WebPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	intent.putExtra("EXTRA_URL", getData().getUri());
        	intent.putExtra("EXTRA_TITLE", getData().getTitle());
        	intent.putExtra("EXTRA_ID", ""+getData().getId());
        	intent.putExtra("EXTRA_SHARE", getData().getShare());
        	intent.putExtra("EXTRA_TAG_ID", getData().getTagId());//标签ID
        	intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);//合作唯一ID
        	intent.putExtra("EXTRA_FROM", 7);
        	mActivity.startActivity(intent);
			
		} else if (openType == 3) {

			// 已安装且版本满足时拉起合作应用详情页,版本过低打开WAP页,未安装弹出下载对话框

			AppInfo appInfo = data.getAppInfo();
			// An installed version at or above this code opens the partner app; anything lower
			// falls back to the WAP page.
			int minVerCode = data.getMinVerCode();
			InstalledAppInfo installedAppInfo = AppManager.getInstance(mActivity).getInstalledApp(appInfo.getPackageName());
			if (null != installedAppInfo) {

				if (installedAppInfo.getAppVersionCode() >= minVerCode) {
					//用来跳转合作应用详情页
					launchCooperateDetailPage(appInfo,data.getSchemeData());
				} else {
					// 用来跳转合作WAP页面
					enterCooperateWebPage();
				}
			} else {
				
				// Not installed: the dialog offers to download, or to install an already
				// downloaded package.
				showDownloadDialog(appInfo,data.getTipMsg());
			}

		} else if (openType == 2){
			
			// 内部WAP页
			enterCooperateWebPage();
			
		}
		
	}
	
	
	//打开合作WAP页
	public void enterCooperateWebPage(){

        // Opened for a result with the request code below, so the hosting activity's
        // onActivityResult receives the outcome.
        Intent navToWap = new Intent(mActivity, CooperateWebPageActivity.class);
        
        navToWap = new Intent(mActivity, CooperateWebPageActivity.class);
        navToWap.putExtra("EXTRA_APPINFO", getData().getAppInfo());
        navToWap.putExtra("EXTRA_TITLE", getData().getRelativeWapName());
        navToWap.putExtra("EXTRA_RELATIVE_WAP_ID", getData().getRelativeWapId());
        navToWap.putExtra("EXTRA_URL", getData().getUri());
        navToWap.putExtra("EXTRA_ID", getData().getId());
        navToWap.putExtra("EXTRA_SHARE", getData().getShare());
        navToWap.putExtra("EXTRA_TAG_ID", getData().getTagId());//标签ID
        navToWap.putExtra("EXTRA_COOPERATE_ID", cooperateId);//合作唯一ID
        navToWap.putExtra("EXTRA_FROM", 1);
        
        mActivity.startActivityForResult(navToWap, 19079474);
	}
	
	
	//跳转合作应用详情页
	public void launchCooperateDetailPage(AppInfo appInfo,String uri){
		// An implicit intent restricted to the partner package; the scheme data URI picks the
		// screen inside that app.
		Intent intent = new Intent();
		intent.setPackage(appInfo.getPackageName());
		intent.setData(Uri.parse(uri));
		
		mActivity.startActivity(intent);
		
		// Runs only after startActivity returns, so if no activity matches and startActivity
		// throws, no record is posted.
		postCooperateRecord();
	}
	
	//合作记录上报
	public void postCooperateRecord(){
		
		// The data is captured now, but cooperateId is read from the field when the task runs, so
		// a setData in between changes the id sent.
		final CooperateNewsInfo data = getData();
        if (data == null) {
            return;
        }
        
        
		
		// The network request runs on the background executor, off the UI thread.
		UnimportantTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				PostCooperateRecordProtocol protocol = new PostCooperateRecordProtocol(mActivity);
				String path = PathAnalysis.getPath();
		        protocol.setPath(path);
		        protocol.setInput(data.getTagId(), data.getId(), cooperateId).request();
		        
			}});
	}
	
	public void showDownloadDialog(final AppInfo appInfo ,String message) {
		
        MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
        
        final MarketDialog dlg = builder.create();
        MarketDialogView dlgView = dlg.getDialogView();
        dlgView.setLogoVisible(true);
        dlgView.setBtnCloseVisible(true);
        dlgView.setTitle(getActivity().getString(R.string.dlg_watch_app_title));
        dlgView.setTextContent(message);

        // The label is picked once when the dialog opens; the click handler checks the download
        // state again.
        dlgView.setPositiveButtonText(getOkBtnText(appInfo));
        dlgView.setNegativeButtonText(getActivity().getString(R.string.cancel));

        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				// Already downloaded: install from the stored download record instead of fetching
				// again.
				if (hasDownloaded(appInfo)) {
					DownloadManager manager = DownloadManager
							.getInstance(mActivity);
					manager.installDownloaded(manager
							.getDownloadInfo(appInfo.getAid()));

				} else {
					
					// Tags the download with this row's list position before it starts.
					appInfo.setSrcPosition(getPosition());
					
					PathUiNode node = PathAnalysis.getLastUiNode();
			        if (null != node) {
			            // Offset 3 marks a download from this dialog, while onClick uses offset 2
			            // for the row click.
			            PathAnalysis.append(node.getCode() + 3);
			        }
			        
					DownloadManager.getInstance(mActivity).checkAndDownload(
							mActivity, appInfo,
							new DownloadManager.DownloadCheckListener() {

								@Override
								public void onChecked(long result) {

									// Opens the download screen whatever result code the check
									// returns.
									Intent intent = new Intent(
											getActivity(),
											DownloadActivity.class);
									getActivity().startActivity(intent);
								}
							});
				}

            }
        });

        dlgView.setCloseButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.showSafe();
    
		
		
	}

    public boolean hasDownloaded(AppInfo appInfo) {
        return DownloadManager.getInstance(mActivity).isDownloaded(appInfo.getAid());
    }

    public String getOkBtnText(AppInfo appInfo) {
        if (hasDownloaded(appInfo)) {
            return getActivity().getString(R.string.install_right_now);
        } else {
            return getActivity().getString(R.string.download_right_now);
        }
    }
	
	
	@Override
	public void loadImages() {
		// Each slot is cancelled, cleared and reloaded in order, so a recycled holder never keeps
		// the previous item's image while the new one loads.
		for(int i = 0; i < 3; ++i) {
			mLoader.cancel(getNewsIconKey(i), this);
			setNewsIcon(null,i);
			mLoader.load(getNewsIconKey(i), this);
		}
	}

	@Override
	public void cancelLoadImages() {
		// Cancels by the current keys, so loads started under earlier data are not matched by
		// these keys.
		for(int i = 0; i < 3; ++i) {
			mLoader.cancel(getNewsIconKey(i), this);
		}
	}

	@Override
	public Drawable getCachedImage(Object key) {
		// With icons turned off in settings, even cached images are not returned.
		if (shouldDisplayImage()) {
			return ImageMemCache.getImage(key);
		}else {
			return null;
		}
	}

	@Override
	public Drawable loadInBackground(Object key) {
		// The cache file name is the key's hash code, so the same URL always maps to the same
		// local file; the local copy is tried before downloading.
		String fileName = String.valueOf(key.hashCode());
        Drawable loadedImage = AsyncImageLoader.loadLocalImage(mActivity,
                fileName, false);
        if (loadedImage != null) {
            return loadedImage;
        }

        return AsyncImageLoader.downloadImage(mActivity, fileName, (String) key, false);
	}

	@Override
	public boolean onLoadStart(Object key) {
		if (key == null) {
			return false;
		}
		for(int i = 0; i < 3; ++i) {
			// Rejects keys that no longer belong to this holder's data, such as a load queued
			// before the holder was rebound.
			if (getNewsIconKey(i) != null && getNewsIconKey(i).equals(key)) {
				return shouldDisplayImage();
			}
		}
		return false;
	}


	@Override
	protected boolean isImageInMem() {
		// True only when every slot that has a URL already has its image in the memory cache;
		// slots without URLs are skipped, so no URLs at all also gives true.
		boolean ret = true;
		for(int i = 0; i < 3; ++i) {
			if (getNewsIconKey(i) != null) {
				ret &= (ImageMemCache.getImage(getNewsIconKey(i))!=null);
			}
		}
		return ret;
	}
	
	@Override
	public void onLoadComplete(Object key, Drawable drawable) {
		
		// The check runs before this image is cached, so display analysis fires when a visible row
		// gets an image it did not already have in memory.
		if (!isImageInMem() && isDisplayed()) {
            ImageMemCache.putImage(key, drawable);
            ImageMemCache.keepImage(drawable);
            analysisDisplay();
        } else {
            ImageMemCache.putImage(key, drawable);
            ImageMemCache.keepImage(drawable);
        }
		
		for(int i = 0; i < 3; ++i) {
			
			// Stops at the first slot without a URL, so slots after it are not compared with the
			// key.
			if (getNewsIconKey(i) == null) {
				return;
			}
			
			if (getNewsIconKey(i).equals(key)) {
				setNewsIcon(drawable,i);
			}
		}
	}


    /**
     * Reads the show-icon setting, which gates both cached and newly started image loads.
     */
    public boolean shouldDisplayImage() {
    	return SettingsManager.getInstance(mActivity).isShowIcon();
    }
    

}
