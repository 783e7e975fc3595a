/*
 * Builds one list row in code for a single video picked from a VideoListInfo. The row shows the
 * video's icon, name, status badge, up to four info lines and a "source" chip for the app that
 * plays it. The constructor stores the data and calls initView, which creates every view once;
 * setData and setupHolder later rebind the row, and loadImages fetches the icon through
 * AsyncImageLoader. mIndex is shared state: it picks the entry in both the video list and the
 * source app list, so the code treats the two lists as parallel. Choosing an app in the chip's
 * popup moves mIndex and refreshes the row, while the play button either launches the installed
 * app with the video's scheme URI or offers to download or install it.
 */
package com.priravan.market.ui.holder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.VideoItemInfo;
import com.priravan.market.model.VideoListInfo;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketDialogView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The holder serves as the click listener for the play button and source chip, the image loader
 * callback for the video icon, and the item click listener for the source popup list.
 */
public class VideoItemInfoHolder extends BaseHolder<VideoListInfo> implements View.OnClickListener,
        ImageItem, AsyncImageLoader.ImageLoader, AdapterView.OnItemClickListener {
    private RelativeLayout mRootView;
    private ImageView videoIcon;
    private Button playBtn;
    private View sourceView;
    private TextView vNameTxt, vStateTxt, vCountTxt;
    private LinearLayout stateLayout;
    /**
     * Fixed at four info lines; setupHolder shows one line per entry of the item's info list and
     * hides the rest.
     */
    private TextView[] tvs = new TextView[4];
    private TextView sourceCntTxt;
    /**
     * 当前显示的影片索引
     */
    private int mIndex = 0;
    // 视频来源应用列表
    private List<AppInfo> mAppInfos;
    private AsyncImageLoader mLoader;
    private DownloadManager mMagr;
    /**
     * Created on the first tap of the source chip and reused afterwards; it stays null until then,
     * and dismissPop allows for that.
     */
    private PopupWindow mPopWindow;
    /**
     * The adapter of the popup list, which exists only after the popup has been created.
     */
    private SourceListAdapter sourceAdapter;
    private SourceItemHolder sourceHolder;
    /**
     * Pixel size of the icon box, read from theme dimensions in initView. The same values bound
     * getResizeDrawable, so a loaded icon is scaled to this width and is never taller than this
     * height.
     */
    private int mIconScaleWidth;
    private int mIconMaxHeight;
    /**
     * When true, autoScrollList adds an extra 40dp to its offset.
     */
    private boolean hasMoreTitleView;
    /**
     * The host list that contains this row, which autoScrollList scrolls; it is separate from the
     * popup's own list.
     */
    private ListView listView;
    public VideoItemInfoHolder(MarketBaseActivity activity, VideoListInfo data,List<AppInfo> list,ListView listView,
            ImageListAdapter adapter,boolean hasMoreTitleView) {
        super(activity, data, adapter);
        // mAppInfos and mIndex must be set before initView, because createSourceLayout reads them
        // to choose the first source app. The list must also be non-null, since its size is read
        // there.
        mAppInfos = list;
        mIndex = data.getIndex();
        this.listView = listView;
        this.hasMoreTitleView = hasMoreTitleView;
        mLoader = AsyncImageLoader.getInstance(activity);
        mMagr = DownloadManager.getInstance(activity);
        initView();
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * 获取当前影片的图标URL地址
     * 
     * @return 影片图标的URL
     */
    public String getVideoIconKey() {

        VideoListInfo data = getData();
        if (data != null) {

            // mIndex picks the icon of the current video. An empty video list has no icon.
            List<VideoItemInfo> list = data.getVideoList();
            if (null == list || list.size() == 0) {
                return null;
            }
            // Assumes mIndex is below the list size; an index from the data that is too large
            // throws IndexOutOfBoundsException.
            return list.get(mIndex).getIconUrl();
        }
        return null;
    }
    
    public SourceItemHolder getSourceHolder() {
        
        return sourceHolder;
    }
    
    public void setVideoIcon(Drawable icon) {
        
        if (null != videoIcon) {
            // Every icon passes through getResizeDrawable; a drawable that is not a BitmapDrawable
            // comes back null and clears the image.
            videoIcon.setImageDrawable(getResizeDrawable(icon,mIconScaleWidth,mIconMaxHeight));
        }
    }
    
    public void setVideoNameTxt(String txt) {
        if (null != vNameTxt) {
            vNameTxt.setText(txt);
        }
    }

    /**
     * State 1 shows the update_to badge unselected and state 2 shows play_completed selected, so
     * the badge's color state list and background can style the two apart. Any other value hides
     * only the badge.
     */
    public void setVideoStatus(int state){
        if(state==1){
            vStateTxt.setVisibility(View.VISIBLE);
            vStateTxt.setText(R.string.update_to);
            vStateTxt.setSelected(false);
        }else if(state==2){
            vStateTxt.setVisibility(View.VISIBLE);
            vStateTxt.setText(R.string.play_completed);
            vStateTxt.setSelected(true);
        }else{
            vStateTxt.setVisibility(View.GONE);
        }
    }

    public void setVideoCntText(String count) {
        if (null != vCountTxt) {
            vCountTxt.setText(count);
        }
    }
    
    public void setSourceCntText(int count) {
        
        if (null != sourceCntTxt) {
            
            sourceCntTxt.setText(getActivity().getThemeString(
                    R.string.video_source_count, count));
        }
    }

    public void setStateLayoutDataAndVisibility(VideoItemInfo item){
        if(null != stateLayout){
            // A null item hides the whole status row, badge and count together.
            if(item == null){
                stateLayout.setVisibility(View.GONE);
            }else{
                int state = item.getState();
                if(state==1 || state==2){
                    stateLayout.setVisibility(View.VISIBLE);
                    setVideoStatus(item.getState());
                    setVideoCntText(item.getVideoCount());
                }else if(state==3){
                    // 状态为3时隐藏
                    stateLayout.setVisibility(View.GONE);
                }else{
                    // For any state other than 1, 2 or 3, the row appears only when the count text
                    // is non-empty, and setVideoStatus then hides the badge itself. For example,
                    // state 0 with count "12" shows just "12".
                    boolean visibility = !StringUtils.isEmpty(item.getVideoCount());
                    stateLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
                    if(visibility){
                        setVideoStatus(item.getState());
                        setVideoCntText(item.getVideoCount());
                    }
                }
            }
            
        }
        
    }
    
    private void initView() {

        mRootView = new RelativeLayout(mActivity);
        int px = mActivity.dip2px(12f);
        int verticalPadding = mActivity.dip2px(8f);
        mRootView.setPadding(px, verticalPadding, px, verticalPadding);
        videoIcon = new ImageView(mActivity);
        // The ids 1, 2 and 3 exist so the RelativeLayout rules below can refer to the icon, the
        // play button and the content column, and they must differ within this root.
        videoIcon.setId(1);
        videoIcon.setScaleType(ScaleType.FIT_CENTER);
        videoIcon.setImageDrawable(getActivity().getThemeDrawable(
                R.drawable.video_icon_default));
        mIconScaleWidth = getActivity().getThemeDimensionPixel(R.dimen.video_icon_width);
        mIconMaxHeight = getActivity().getThemeDimensionPixel(R.dimen.video_icon_height);
        // The icon box is a fixed mIconScaleWidth by mIconMaxHeight, which matches the size
        // getResizeDrawable produces.
        LayoutParams rlp = new LayoutParams(mIconScaleWidth,mIconMaxHeight);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.rightMargin = mActivity.dip2px(9f);
        verticalPadding = mActivity.dip2px(2f);
        rlp.topMargin = verticalPadding;
        rlp.bottomMargin = verticalPadding;
        mRootView.addView(videoIcon, rlp);
        playBtn = new Button(mActivity);
        playBtn.setId(2);
        playBtn.setText(R.string.video_play);
        playBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity()
                .getThemeDimensionPixel(R.dimen.list_item_info_text_size));
        playBtn.setBackgroundDrawable(getActivity().getThemeDrawable(
                R.drawable.feautred_btn_new));
        playBtn.setTextColor(getActivity().getThemeColorStateList(
                R.color.featured_btn_txt_new));
        playBtn.setOnClickListener(this);
        rlp = new LayoutParams(getActivity().getThemeDimensionPixel(
                R.dimen.list_op_txt_width), getActivity()
                .getThemeDimensionPixel(R.dimen.list_progress_height));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        mRootView.addView(playBtn, rlp);
        // The content column is stretched between the icon and the play button, so a long name
        // ellipsizes before it reaches the button.
        View videoView = createVideoContentView();
        videoView.setId(3);
        rlp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.RIGHT_OF, videoIcon.getId());
        rlp.addRule(RelativeLayout.LEFT_OF, playBtn.getId());
        mRootView.addView(videoView, rlp);
        // The source row sits under the content column from the icon's right edge; it has no
        // LEFT_OF rule, so it may reach under the play button.
        View sourceView = createSourceLayout();
        rlp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.RIGHT_OF, videoIcon.getId());
        rlp.addRule(RelativeLayout.BELOW, videoView.getId());
        rlp.topMargin = mActivity.dip2px(4.0f);
        mRootView.addView(sourceView, rlp);
    }

    private View createVideoContentView() {

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        vNameTxt = new TextView(mActivity);
        vNameTxt.setSingleLine(true);
        vNameTxt.setEllipsize(TruncateAt.END);
        vNameTxt.setText("花千骨外传");
        vNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimensionPixel(
                R.dimen.general_rule_f_6));
        vNameTxt.setTextColor(getActivity().getThemeColor(
                R.color.general_rule_c_5));
        LinearLayout.LayoutParams vnamelp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vnamelp.rightMargin = mActivity.dip2px(10f);
        layout.addView(vNameTxt, vnamelp);

        // The status row holds the badge, which is 37dp wide and stays hidden until setVideoStatus
        // shows it, followed by the count text; setStateLayoutDataAndVisibility toggles the whole
        // row.
        stateLayout = new LinearLayout(mActivity);
        stateLayout.setOrientation(LinearLayout.HORIZONTAL);
        vnamelp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        vnamelp.topMargin = mActivity.dip2px(4f);
        layout.addView(stateLayout, vnamelp);
        vStateTxt = new TextView(mActivity);
        vStateTxt.setVisibility(View.GONE);
        vStateTxt.setGravity(Gravity.CENTER);
        vStateTxt.setTextColor(getActivity().getThemeColorStateList(
                R.color.video_status_txt_color));
        vStateTxt.setBackgroundDrawable(getActivity().getThemeDrawable(
                R.drawable.video_status_bg));
        vStateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.dip2px(11f));
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(mActivity.dip2px(37f),
                LayoutParams.WRAP_CONTENT);
        rlp.rightMargin = mActivity.dip2px(4.0f);
        stateLayout.addView(vStateTxt, rlp);
        vCountTxt = new TextView(mActivity);
        vCountTxt.setGravity(Gravity.CENTER_VERTICAL);
        vCountTxt.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
        vCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_8));
        rlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        stateLayout.addView(vCountTxt, rlp);
        // The info lines are limited to a 147dp-wide column, and each single line is cut with an
        // ellipsis at the end.
        View dynamicView = createDynamicView();
        layout.addView(dynamicView, new LinearLayout.LayoutParams(
                mActivity.dip2px(147f), LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private View createDynamicView(){
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < tvs.length; i++) {
            tvs[i] = new TextView(mActivity);
            tvs[i].setGravity(Gravity.CENTER_VERTICAL);
            tvs[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_8));
            tvs[i].setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
            tvs[i].setSingleLine(true);
            tvs[i].setEllipsize(TruncateAt.END);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The first line gets 4dp of space above it to set it off from the status row; the
            // others get 2dp.
            if(i == 0){
                llp.topMargin = mActivity.dip2px(4f);
            }else{
                llp.topMargin = mActivity.dip2px(2f);
            }
            layout.addView(tvs[i], llp);
        }
        return layout;
    }
    
    private View createSourceLayout() {

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(mActivity);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_8));
        title.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
        title.setText(R.string.source_txt);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addView(title, llp);
        // The chip holder starts on the app at mIndex, or is built with null data when the app
        // list is empty. The sourceView field keeps its root so onClick can recognize taps on the
        // chip.
        if (mAppInfos.size() != 0) {
            sourceHolder = new SourceItemHolder(mActivity,
                    mAppInfos.get(mIndex));
        } else {
            sourceHolder = new SourceItemHolder(mActivity, null);
        }
        sourceHolder.setAppIconSize(mActivity.getThemeDimensionPixel(R.dimen.video_source_small_icon_width));
        sourceHolder.setAppNameTxtSize(mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_8));
        sourceHolder.setArrowViewVisibility(true);
        sourceHolder.setOnClickListener(this);
        sourceView = sourceHolder.getRootView();
        sourceView.setBackgroundDrawable(getActivity().getThemeDrawable(
                R.drawable.btn_video_source));
        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        llp.rightMargin = mActivity.dip2px(3f);
        llp.leftMargin = mActivity.dip2px(1.0f);
        layout.addView(sourceView, llp);
        sourceCntTxt = new TextView(mActivity);
        sourceCntTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_8));
        sourceCntTxt.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layout.addView(sourceCntTxt, llp);
        return layout;
    }

    public void setData(VideoListInfo data,List<AppInfo> list) {

        super.setData(data);
        mAppInfos = list;
        // The index comes from the data, so a source chosen earlier in the popup and saved by
        // setSourceData survives when the row is rebound. The list must be non-null, and an empty
        // one gives the chip null data.
        mIndex = data.getIndex();
        if (null != sourceHolder) {
            if (mAppInfos.size()!=0) {
                
                sourceHolder.setData(mAppInfos.get(mIndex));
            }else {

                sourceHolder.setData(null);
            }
        }
    }
    
    public void setSourceData(AppInfo data,int position) {
        // Writes the position into both mIndex and the data object, so later setData calls restore
        // this choice. The position must also be valid in the video list, because the same index
        // picks the video.
        mIndex = position;
        getData().setIndex(position);
        if (null != sourceHolder) {
            
            sourceHolder.setData(data);
        }
    }

    public void setupHolder() {

        VideoListInfo videoListInfo = getData();
        List<VideoItemInfo> list = videoListInfo.getVideoList();
        // An empty or missing video list returns at once, leaving the text and the source chip as
        // they were.
        if (null == list || list.size()==0) {
            return;
        }
        VideoItemInfo videoItemInfo = list.get(mIndex);
        if (videoItemInfo != null) {

            setVideoNameTxt(videoItemInfo.getName());
            setSourceCntText(mAppInfos.size());
            setStateLayoutDataAndVisibility(videoItemInfo);
            // The info list must be non-null. For example, two entries show tvs[0] and tvs[1] and
            // hide tvs[2] and tvs[3]; any entries past the fourth are not shown.
            List<String> infoList = videoItemInfo.getInfoList();
            int size = infoList.size();
            for (int i = 0; i < tvs.length; i++) {
                if(i<size){
                    tvs[i].setVisibility(View.VISIBLE);
                    tvs[i].setText(infoList.get(i));
                }else{
                    tvs[i].setVisibility(View.GONE);
                }
            }
        }
        if (null != sourceHolder) {
            sourceHolder.setupHolder();
            // This runs after sourceHolder.setupHolder, so the clickable and arrow settings chosen
            // here are applied last.
            checkSourceViewStatus();
        }
    }
    
    public void checkSourceViewStatus() {
        if (null != mAppInfos) {
            boolean isClickable = false;
            boolean isArrowViewVisibility = false;
            // The chip can open the popup only when there is more than one source app. With one
            // app or none there is nothing to choose, so the chip is not clickable and its arrow
            // is hidden.
            if (mAppInfos.size() > 1) {
                isClickable = true;
                isArrowViewVisibility = true;
            }
            sourceHolder.setClickable(isClickable);
            sourceHolder.setArrowViewVisibility(isArrowViewVisibility);
        }else {
            // With no app list the chip is made unclickable and its arrow is left as it was.
            // sourceHolder must be non-null in both branches.
            sourceHolder.setClickable(false);
        }
    }
    
    @Override
    public void onClick(View v) {
        // A second tap on the chip while the popup is showing closes the popup instead of
        // reopening it.
        if (v == sourceView) {
            if (null != mPopWindow && mPopWindow.isShowing()) {
                
                dismissPop();
            }else {
            
                createAndShowPop(mAppInfos);
            } 
        }else if (v == playBtn) {
            // With no source apps there is nothing to launch or download.
            if (mAppInfos.size() == 0) {
                return;
            }
            AppInfo appInfo = mAppInfos.get(mIndex);
            // The same mIndex picks the video from the video list, which relies on the two lists
            // lining up.
            VideoItemInfo itemInfo = getData().getVideoList().get(mIndex);
            boolean isInstalled = AppManager
                    .getInstance(mActivity)
                    .isInstalled(appInfo.getPackageName());
            // The click is recorded for ad analysis before the branch, so both the launch path and
            // the download path count it.
            AdsAnalyze.getInstance().clicked(itemInfo);
            if (isInstalled) {
                startAppAndPlaying(appInfo, itemInfo.getSchemeData());
            } else {
                showDownloadMsgDialog(appInfo,itemInfo.getTipMsg());
            }
        }
    }

    public void showDownloadMsgDialog(final AppInfo appInfo,String msg) {
        MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
        final MarketDialog dlg = builder.create();
        MarketDialogView view = dlg.getDialogView();

        view.setLogoVisible(true);
        view.setBtnCloseVisible(true);
        view.setTitle(getActivity().getString(R.string.dlg_watch_app_title));
        view.setTextContent(msg);
        // The button text is fixed when the dialog is built, but the listener checks hasDownloaded
        // again at click time. A download that finishes in the meantime is therefore installed
        // instead of fetched again.
        view.setPositiveButtonText(getOkBtnText(appInfo));
        view.setNegativeButtonText(getActivity().getString(R.string.cancel));

        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (hasDownloaded(appInfo)) {
                    installDownloadedApp(appInfo);
                } else {
                    startDownloadOperate(appInfo);
                }

            }
        });

        View.OnClickListener close = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        };
        
        view.setCloseButtonListener(close);
        dlg.showSafe();
    }

    public boolean hasDownloaded(AppInfo appInfo) {
        return mMagr.isDownloaded(appInfo.getAid());
    }

    public String getOkBtnText(AppInfo appInfo) {
        if (hasDownloaded(appInfo)) {
            return getActivity().getString(R.string.install_right_now);
        }

        return getActivity().getString(R.string.download_right_now);
    }
    
    public void startDownloadOperate(final AppInfo appInfo) {
        PathAnalysis.append(6488065L);
        DownloadManager downloadManager = DownloadManager.getInstance(mActivity);
        // Whatever code the check reports, onChecked opens DownloadActivity.
        downloadManager.checkAndDownload(mActivity, appInfo, new DownloadManager.DownloadCheckListener() {

            @Override
            public void onChecked(long code) {
                Intent intent = new Intent(getActivity(),DownloadActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    public void installDownloadedApp(AppInfo appInfo) {
        // In this class it is called only after hasDownloaded returned true for the same app id.
        DownloadInfo downloadInfo = mMagr.getDownloadInfo(appInfo.getAid());
        mMagr.installDownloaded(downloadInfo);
    }

    public void startAppAndPlaying(AppInfo appInfo,String scheme) {
        // The intent carries no action or class, only a target package and the video's scheme URI.
        // Resolution is therefore limited to activities in that app that accept this URI.
        Intent intent = new Intent();
        intent.setPackage(appInfo.getPackageName());
        intent.setData(Uri.parse(scheme));
        getActivity().startActivity(intent);
        postAnalysisData();
    }

    private void postAnalysisData(){
        // The report goes through UnimportantTaskExecutor, so its request() call does not run
        // inside the click handler; only the result code is logged.
        UnimportantTaskExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                PostOnlineAnalysisProtocol postOnlineAnalysisProtocol = new PostOnlineAnalysisProtocol(mActivity);
                postOnlineAnalysisProtocol.setInput("BK_TENCENT_VIDEO_INVOKE",0);
                int request = postOnlineAnalysisProtocol.request();
                LogUtils.e("path -->>BK_TENCENT_VIDEO_INVOKE code="+request);
            }
        });
        
    }
    public void createAndShowPop(List<AppInfo> list) {
        // The arrow points up while the popup is open, and the dismiss listener below turns it
        // back down however the popup closes.
        sourceHolder.setArrowViewUp(true);
        // The popup is built once, on the first tap. Its width is fixed then as the chip's current
        // width plus 8dp, and the -4dp x offset at show time centers that extra width under the
        // chip.
        if (null == mPopWindow) {
            mPopWindow = new PopupWindow(mActivity);
            mPopWindow.setWidth(sourceView.getWidth() + mActivity.dip2px(8f));
            mPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Because it is focusable, touchable outside and has a background drawable, the popup
            // closes on a touch outside it or on back.
            mPopWindow.setFocusable(true);
            MarketListView listView = new MarketListView(mActivity);
            listView.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.btn_video_source_shadow));
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setVerticalScrollBarEnabled(false);
            listView.setSelector(getActivity().getThemeDrawable(R.drawable.video_source_item_bg));
            sourceAdapter = new SourceListAdapter(list);
            listView.setAdapter(sourceAdapter);
            listView.setOnItemClickListener(this);
            mPopWindow.setContentView(listView);
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                
                @Override
                public void onDismiss() {
                    sourceHolder.setArrowViewUp(false);
                }
            });
        }else {
            // Later shows reuse the popup and only refill the adapter with the current app list,
            // since the row may have been rebound to other data.
            sourceAdapter.setData(mAppInfos);
            sourceAdapter.notifyDataSetChanged();
        }
        autoScrollList();
        mPopWindow.showAsDropDown(sourceView, -mActivity.dip2px(4f),
                mActivity.dip2px(1f));
    }
    
    public void autoScrollList() {
        int offset;
        int[] location = new int[2];
        // yDistance is the chip's top on screen and yOrigin is the row's top, so their difference
        // is the chip's offset within the row.
        sourceView.getLocationOnScreen(location);
        int yDistance = location[1];
        getRootView().getLocationOnScreen(location);
        int yOrigin = location[1];
        int sViewHeight = sourceView.getHeight();
        // Only a MarketListView host is scrolled, because the visible height depends on its bottom
        // overlay height.
        if (listView instanceof MarketListView) {
            //Popup's height is not a fix value.
            MarketListView marketListView = (MarketListView)listView;
            int tabHeight = marketListView.getHeight() - marketListView.getBottomOverlayHeight();
            int screenHeight = getScreenHeight();
            // This is the estimated popup height: 20dp plus 21dp per source app. For example,
            // three apps give 20 + 63 = 83dp before conversion to pixels.
            int popHeight = mActivity.dip2px(20f) + mActivity.dip2px(21f) * sourceAdapter.getCount();
            if (hasMoreTitleView) {
                // offset is the distance from the row's top to the popup's bottom, with 40dp more
                // when hasMoreTitleView is set.
                offset = yDistance - yOrigin + sViewHeight + popHeight +
                        mActivity.dip2px(40f);
            }else{
                offset = yDistance - yOrigin + sViewHeight + popHeight;
            }
            // Scrolls only when the popup would reach the screen bottom, then places the row's top
            // at tabHeight - offset so the popup ends at the bottom of the visible area. Header
            // views are added because list positions count them. Example: row top 1500, chip top
            // 1700, chip height 60, popHeight 249, screen 1920 gives 2009 >= 1920, so offset is
            // 509 and, with tabHeight 1500, the row moves to 991.
            if (yDistance + sViewHeight + popHeight >= screenHeight) {
                listView.setSelectionFromTop(getPosition() + listView.getHeaderViewsCount(), tabHeight - offset);
            }
        }
    }
    
    /**
     * Returns the height of the default display in pixels, taken from its current metrics.
     */
    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }
    public void dismissPop() {
        // Does nothing if the popup was never created.
        if (null != mPopWindow) {
            mPopWindow.dismiss();
        }
    }

    @Override
    public void loadImages() {
        // Cancels a pending load for the current key and shows the default icon first, so a
        // recycled row does not keep the previous video's picture while the new one loads.
        mLoader.cancel(getVideoIconKey(),this);
        setVideoIcon(getActivity().getThemeDrawable(R.drawable.video_icon_default));
        mLoader.load(getVideoIconKey(), this);
        if (null != sourceHolder) {
            sourceHolder.loadImages();
        }
    }

    @Override
    public void cancelLoadImages() {
        mLoader.cancel(getVideoIconKey(),this);
    }

    @Override
    public Drawable getCachedImage(Object key) {
        // When icon display is turned off in settings, the memory cache is skipped and null is
        // returned.
        if (shouldDisplayImg()) {
            return ImageMemCache.getImage(key);
        }
        return null;
    }

    @Override
    public Drawable loadInBackground(Object key) {
        if (key == null) {
            return null;
        }

        // The local file name is the key's hashCode as decimal text, so the same URL always maps
        // to the same file. The copy on disk is tried before any download.
        String filename = String.valueOf(key.hashCode());

        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(),
                filename, false);
        if (drawable != null) {
            return drawable;
        }

        // The key is cast to String, so keys must be URL strings like those that getVideoIconKey
        // returns.
        String url = (String) key;
        drawable = AsyncImageLoader.downloadImage(getActivity(), filename, url,
                false);
        return drawable;
    }

    @Override
    public boolean onLoadStart(Object key) {
        if (null == key) {
            return false;
        }
        
        // A load goes on only for the icon this row currently shows and only when icons are
        // enabled; a key left over from an earlier video returns false.
        if (key.equals(getVideoIconKey())) {
            return shouldDisplayImg();
        }
        return false;
    }
    
    private boolean shouldDisplayImg() {
        SettingsManager settingsManager;
        settingsManager = SettingsManager.getInstance(getActivity());
        return settingsManager.isShowIcon();
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        // Every finished image goes into the memory cache, but the view changes only if the key
        // still matches the current video. A late result for a replaced video is therefore cached
        // without overwriting the icon.
        ImageMemCache.putImage(key, drawable);
        ImageMemCache.keepImage(drawable);
        if(key.equals(getVideoIconKey()))
            setVideoIcon(drawable);
    }
    
    public Drawable getResizeDrawable(Drawable drawable,int scaleWidth, int maxHeight) {
        if (null == drawable) {
            return null;
        }
        // Only bitmap drawables are resized; anything else yields null.
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
        Bitmap bmp = bitmapDrawable.getBitmap();
        Bitmap scaleBitmap = null;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // hh is the height the bitmap would have at scaleWidth if its aspect ratio were kept.
        int hh = (int)(((float)height / width) * scaleWidth);
        if (hh > maxHeight) {
            // 超出最大高度时先裁掉底部再缩放
            scaleBitmap = Bitmap.createBitmap(bmp, 0, 0,width,(int)(((float)maxHeight / scaleWidth) * width));
            hh = maxHeight;
        }else {
            scaleBitmap = bmp;
        }
        // Example: a 200x300 bitmap with scaleWidth 100 and maxHeight 120 gives hh 150, so the top
        // 200x240 is kept and scaled to 100x120. A 200x100 bitmap gives hh 50 and is scaled whole
        // to 100x50.
        scaleBitmap = Bitmap.createScaledBitmap(scaleBitmap, scaleWidth, hh
                , true);
        Drawable result = new BitmapDrawable(scaleBitmap);
        return result;
    }
    
    /**
     * Lists the source apps in the popup from its own copy of the list, so changes to mAppInfos
     * appear only after setData.
     */
    class SourceListAdapter extends BaseAdapter {
        private List<AppInfo> mList = new ArrayList<AppInfo>();
        
        /**
         * The constructor's list must be non-null, while setData ignores a null list and keeps the
         * old entries.
         */
        public SourceListAdapter(List<AppInfo> list) {
            mList.clear();
            mList.addAll(list);
        }
        
        public void setData(List<AppInfo> list) {
            if (null != mList && null != list) {
                mList.clear();
                mList.addAll(list);
            }
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = null;
            SourceItemHolder holder;
            // A recycled row reuses the SourceItemHolder stored in its tag; a new row creates a
            // holder and stores it there.
            if (null != convertView) {
                itemView = convertView;
                holder = (SourceItemHolder) convertView.getTag();
                holder.setData(mList.get(position));
            }else {
                holder = new SourceItemHolder(mActivity, mList.get(position));
                itemView = holder.getRootView();
                itemView.setTag(holder);
            }
            // The app at mIndex is marked selected, so the popup shows which source the row is
            // using now.
            holder.setSourceSelected(position == mIndex);
            holder.setupHolder();
            holder.loadImages();
            return itemView;
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The chosen position becomes the new mIndex for both lists. The row is then rebound, the
        // new video's icon is loaded and the popup is closed.
        AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
        setSourceData(appInfo,position);
        setupHolder();
        loadImages();
        dismissPop();
    }

}
