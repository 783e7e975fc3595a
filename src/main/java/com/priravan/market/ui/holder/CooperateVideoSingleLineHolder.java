/*
 * Builds, in code, one full-width list row for a single cooperative video item: a screenshot with
 * a title strip over its bottom, optional type and state badges, and a cover overlay that takes
 * clicks. The constructor builds the views once. setupHolder binds the first item of the line when
 * the line is marked single-column. loadImages and onLoadComplete fetch three images
 * asynchronously and route each result by comparing its key with the item's URLs. A click records
 * path and ad analytics, then, by the item's operation flag, opens a web page, launches an
 * installed partner app through a scheme URI and reports the click in the background, or offers a
 * download or install dialog.
 */
package com.priravan.market.ui.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CooperateVideoItemInfo;
import com.priravan.market.model.CooperateVideoLineInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.net.protocol.PostCooperateRecordProtocol;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketDialogView;

import java.util.List;

/**
 * Acts as its own image-load callback and image item, so every async request passes this holder
 * and results come back through getCachedImage, loadInBackground and onLoadComplete.
 */
public class CooperateVideoSingleLineHolder extends BaseHolder<CooperateVideoLineInfo> implements
        AsyncImageLoader.ImageLoader, ImageItem {



    public static final String SKIP_WAP_URL = "SKIP_WAP_URL";


    private LinearLayout mRootView;

    private RelativeLayout mColumView;

    private ImageView mScreenCut;
    private TextView mTitle;
    private ImageView mImgCover;

    private ImageView mVideoType;
    private ImageView mVideoStates;

    private AsyncImageLoader mLoader;

    /**
     * Assigned from the line data in setupHolder; the image and analytics methods index element 0,
     * so setupHolder must run before them.
     */
    public List<CooperateVideoItemInfo> items;

    public CooperateVideoLineInfo mLineInfo;
    private WindowManager wm;
    /**
     * Set by getOkBtnText while the dialog is built and read later by the dialog's positive
     * button, so it reflects the download state at the moment the dialog was shown.
     */
    private boolean isDownloaded;
    public DownloadManager mDMagr;
    /**
     * Sent with both web page intents and with the background click record; setData(data, id)
     * replaces it.
     */
    private int cooperateId = 0;
    /**
     * Chooses the path code that clickOperation appends: 0 for the last UI node plus 2, 1 for a
     * fixed code, anything else for none.
     */
    private int mFrom = 0 ;

    /**
     * The views are created here, so the activity's window manager and theme resources must
     * already be usable when a holder is built.
     */
    public CooperateVideoSingleLineHolder(MarketBaseActivity activity, CooperateVideoLineInfo item, ImageListAdapter adapter, int cooperateId, int from) {
        super(activity, item, adapter);
        mLoader = AsyncImageLoader.getInstance(activity);
        mDMagr = DownloadManager.getInstance(mActivity);
        wm = (WindowManager) getActivity().getWindowManager();
        this.cooperateId = cooperateId;
        mFrom = from;
        initView();
    }

    public CooperateVideoSingleLineHolder(MarketBaseActivity activity, CooperateVideoLineInfo item, ImageListAdapter adapter, int cooperateId) {
        this(activity, item, adapter, cooperateId, 0);
    }


    /**
     * 通过代码动态创建的view
     */
    private void initView() {

        // Example: a 1080 px display with 12 dp padding at 3x density (36 px) gives imageMaxWidth
        // 1008 and imageMaxHeight (int)(1008 * 0.42792...) = 431.
        int width = wm.getDefaultDisplay().getWidth();
        int PADDING_HORZ = mActivity.dip2px(12);//横向padding左右相等
        int PADDING_VERT = mActivity.dip2px(12);//纵向padding上下相等

        int imageMaxWidth = width - 2 * PADDING_HORZ;
        int imageMaxHeight = (int) ((imageMaxWidth ) * 0.42792792792792794);


        mRootView = new LinearLayout(mActivity);
        mRootView.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.setPadding(PADDING_HORZ, PADDING_VERT, PADDING_HORZ, PADDING_VERT);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // Returning true consumes touches that reach the root itself, so taps outside the cover
        // are not passed on by the root.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mRootView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(imageMaxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mColumView = new RelativeLayout(mActivity);

        // Fixed ids 100 to 104 let the RelativeLayout rules below refer to siblings; id 101 is the
        // screenshot that the title and cover align to.
        mColumView.setId(100);
        mColumView.setLayoutParams(lay);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageMaxWidth, imageMaxHeight);

        mScreenCut = new ImageView(mActivity);
        mScreenCut.setId(101);
        mScreenCut.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mScreenCut.setLayoutParams(lp);
        mColumView.addView(mScreenCut);

        mVideoType = new ImageView(mActivity);
        mVideoType.setId(102);
        // With no position rule the type badge sits at the top-left of the column and stays hidden
        // until its image loads.
        RelativeLayout.LayoutParams lctype = new RelativeLayout.LayoutParams(getThemeResources().getDimensionPixelSize(R.dimen.cooperate_video_type), getThemeResources().getDimensionPixelSize(R.dimen.cooperate_video_type));
        mVideoType.setLayoutParams(lctype);
        mVideoType.setVisibility(View.GONE);
        mColumView.addView(mVideoType);

        // 视频状态位置
        RelativeLayout.LayoutParams lcStates = new RelativeLayout.LayoutParams(this.getThemeResources().getDimensionPixelSize(R.dimen.cooperate_video_state_width), getThemeResources().getDimensionPixelSize(R.dimen.cooperate_video_state_heigh));

        mVideoStates = new ImageView(mActivity);
        mVideoStates.setId(103);
        // The state badge is pinned to the top-right corner and, like the type badge, is shown
        // only from onLoadComplete.
        lcStates.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mVideoStates.setLayoutParams(lcStates);
        mVideoStates.setVisibility(View.GONE);
        mColumView.addView(mVideoStates);
        mTitle = new TextView(mActivity);
        mTitle.setId(104);
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(imageMaxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligning to the screenshot's bottom makes the single-line, end-ellipsized title overlay
        // the lower edge of the image.
        lpTitle.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setSingleLine();
        mTitle.setTextColor(mActivity.getResources().getColor(R.color.general_rule_c_1));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.general_rule_f_6));
        mTitle.setBackgroundResource(R.drawable.ic_video);
        mTitle.setLayoutParams(lpTitle);
        mColumView.addView(mTitle);


        // The cover matches the screenshot's size and bottom edge, and it is added last, so it is
        // drawn above the other children; it is the view that gets the click listener.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(imageMaxWidth, imageMaxHeight);
        lp2.addRule(RelativeLayout.ALIGN_BOTTOM, 101);

        mImgCover = new ImageView(mActivity);
        mImgCover.setBackgroundResource(R.drawable.bg_cooperate_video);
        mImgCover.setLayoutParams(lp2);
        mColumView.addView(mImgCover);


        mRootView.addView(mColumView);

    }

    /**
     * Changes the cooperation id as well as the data, so later clicks and click records use the
     * new id.
     */
    public void setData(CooperateVideoLineInfo data, int id) {

        super.setData(data);
        cooperateId = id;
    }

    /**
     * Does nothing further when the line has no items or is not single-column (flag other than 1);
     * in that case the title and click listener from an earlier binding stay in place.
     */
    public void setupHolder() {
        mLineInfo = getData();
        final CooperateVideoItemInfo info;
        items = mLineInfo.getItems();
        if (items != null && items.size() > 0) {

            if(mLineInfo.getIsSingleColum() == 1){
                info = items.get(0);
            }else{
                return;
            }
            mTitle.setText(info.getTitle());

            // The listener captures this binding's item, so a tap always acts on the item that was
            // bound last.
            mImgCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CooperateVideoSingleLineHolder.this.clickOperation(info);
                }
            });

        }
    }

    /**
     * For each URL, any pending load for the same key and holder is cancelled before a new one
     * starts, so a rebound row does not get a duplicate callback. The screenshot shows the default
     * background until its drawable arrives.
     */
    @Override
    public void loadImages() {

        if (items.get(0).getImageUrl() != null) {
            mLoader.cancel(items.get(0).getImageUrl(), this);
            mScreenCut.setBackgroundResource(R.drawable.ic_video_default);
            mLoader.load(items.get(0).getImageUrl(), this);
        } else {
            mScreenCut.setBackgroundResource(R.drawable.ic_video_default);
        }

        // The type badge needs a non-empty URL, while the state badge below only needs a non-null
        // one; either badge is hidden when its URL is missing.
        if (items.get(0).getVideoTypeUrl() != null && !items.get(0).getVideoTypeUrl().equals("")) {
            mLoader.cancel(items.get(0).getVideoTypeUrl(), this);
            mLoader.load(items.get(0).getVideoTypeUrl(), this);
        } else {
            mVideoType.setVisibility(View.GONE);
        }
        if (items.get(0).getVideoStateUrl() != null) {
            mLoader.cancel(items.get(0).getVideoStateUrl(), this);
            mLoader.load(items.get(0).getVideoStateUrl(), this);
        } else {
            mVideoStates.setVisibility(View.GONE);
        }

    }

    @Override
    public void cancelLoadImages() {
        if (items.get(0).getImageUrl() != null) {
            mLoader.cancel(items.get(0).getImageUrl(), this);
        }
        if (items.get(0).getVideoTypeUrl() != null) {
            mLoader.cancel(items.get(0).getVideoTypeUrl(), this);
        }
        if (items.get(0).getVideoStateUrl() != null) {
            mLoader.cancel(items.get(0).getVideoStateUrl(), this);
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public Drawable getCachedImage(Object key) {
        return ImageMemCache.getImage(key);
    }

    @Override
    public boolean onLoadStart(Object key) {
        return true;
    }

    /**
     * Looks for a locally saved image named by the decimal string of the key's hashCode, and only
     * if none is found downloads from the key used as a URL under that same name. A null key
     * yields null.
     */
    @Override
    public Drawable loadInBackground(Object key) {

        if (key == null)
            return null;

        String tempKey = String.valueOf(key.hashCode());

        Drawable drawable = AsyncImageLoader.loadLocalImage(mActivity, tempKey, true);
        if (drawable != null) {
            return drawable;
        }

        drawable = AsyncImageLoader.downloadImage(mActivity, tempKey, (String) key, true);

        return drawable;
    }

    @Override
    protected boolean isImageInMem() {
        return ImageMemCache.getImage(items.get(0).getImageUrl()) != null;
    }

    /**
     * Results are routed by comparing the key with the item's three URLs; a key that matches none
     * is still cached below. Display analytics fire only when the cache already holds the
     * screenshot and the row is displayed.
     */
    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        if (key != null && drawable != null) {
            if (key.equals(items.get(0).getImageUrl())) {
                mScreenCut.setImageDrawable(drawable);
                if (isImageInMem() && isDisplayed()) {
                    ImageMemCache.putImage(key, drawable);
                    ImageMemCache.keepImage(drawable);
                    analysisDisplay();
                }
            } else if (key.equals(items.get(0).getVideoTypeUrl())) {
                mVideoType.setVisibility(View.VISIBLE);
                mVideoType.setImageDrawable(drawable);
            } else if (key.equals(items.get(0).getVideoStateUrl())) {
                mVideoStates.setVisibility(View.VISIBLE);
                mVideoStates.setImageDrawable(drawable);
            }
            // Every non-null result is put into the memory cache and kept there, whichever view it
            // was for.
            ImageMemCache.putImage(key, drawable);
            ImageMemCache.keepImage(drawable);
        }
    }

    /**
     * Reports a display only for a non-null first item flagged for ad analysis.
     */
    @Override
    protected void analysisDisplay() {
        if (items != null) {
            CooperateVideoItemInfo item = items.get(0);
            if (item != null && item.isAdsAnalysis()) {
                analysisDisplay(item);
            }
        }
    }

    /**
     * 根据操作类型处理点击
     *
     * @param item
     */
    private void clickOperation(CooperateVideoItemInfo item) {
        // Analytics are recorded before navigation, so the path includes this tap. Example with
        // mFrom 0: a last node code of 1000 appends 1002. Operation flags other than 1, 2 and 3
        // record analytics and then do nothing.
        if (item == null)
            return;

        int videoType = item.getOptFlag();
        AppInfo app = item.getAppInfo();
        if (mFrom == 0) {
            PathUiNode node = PathAnalysis.getLastUiNode();
            if (node != null) {
                PathAnalysis.append(node.getCode() + 2L);
            }
        } else if (mFrom == 1) {
            PathAnalysis.append(55705604L);
        }
        AdsAnalyze.getInstance().clicked(item);

        if (videoType == 2) {
            this.enterCooperateWebPage(item);
        } else if (videoType == 3) {

            // Example: a minimum version code of 120 with 118 installed opens the cooperation web
            // page instead, and an app that is not installed gets the download dialog.
            int miniCode = item.getMinVerCode();
            InstalledAppInfo installdAppInfo = AppManager.getInstance(mActivity).getInstalledApp(app.getPackageName());
            if (installdAppInfo != null) {
                if (installdAppInfo.getAppVersionCode() >= miniCode) {

                    this.startAppAndPlaying(app, item.getSchemeData());
                } else {
                    this.enterCooperateWebPage(item);
                }
            } else {
                this.showDownloadMsgDialog(app, item.getTipMsg());
            }


        } else if (videoType == 1) {
            // NEW_TASK is added for this page only, and the item id goes in as a String here,
            // whereas the cooperation page below gets the raw id.
            Intent intent = new Intent(mActivity, WebPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_URL", item.getUri());
            intent.putExtra("EXTRA_TITLE", item.getTitle());
            intent.putExtra("EXTRA_ID", "" + item.getId());
            intent.putExtra("EXTRA_SHARE", item.getShare());
            intent.putExtra("EXTRA_TAG_ID", item.getTagId());
            intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
            intent.putExtra("EXTRA_FROM", 7);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 进入合作活动页面
     */
    public void enterCooperateWebPage(CooperateVideoItemInfo item) {

        // Uses the related wap name as the title and passes the whole AppInfo, so the page can act
        // on the partner app.
        Intent intent = new Intent(mActivity, CooperateWebPageActivity.class);

        intent.putExtra("EXTRA_URL", item.getUri());
        intent.putExtra("EXTRA_TITLE", item.getRelativeWapName());
        intent.putExtra("EXTRA_RELATIVE_WAP_ID", item.getRelativeWapId());
        intent.putExtra("EXTRA_APPINFO", item.getAppInfo());
        intent.putExtra("EXTRA_ID", item.getId());
        intent.putExtra("EXTRA_SHARE", item.getShare());
        intent.putExtra("EXTRA_TAG_ID", item.getTagId());
        intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
        intent.putExtra("EXTRA_FROM", 2);
        mActivity.startActivity(intent);

    }

    /**
     * The implicit intent is limited to the partner package and carries the item's scheme data as
     * its URI. The click record is posted only after startActivity returns, so a launch that
     * throws posts nothing.
     */
    public void startAppAndPlaying(AppInfo appInfo, String schemeData) {

        Intent intent = new Intent();
        intent.setPackage(appInfo.getPackageName());
        intent.setData(Uri.parse(schemeData));
        this.getActivity().startActivity(intent);
        postCooperateRecord();
    }


    /**
     * 在后台上传合作点击记录
     */
    public void postCooperateRecord() {

        // Returns without posting when the holder has no data. The task reads the path and
        // cooperateId when it runs on the background executor, not when it is queued.
        final CooperateVideoLineInfo data = getData();
        if (data == null)
            return;

        UnimportantTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {

                PostCooperateRecordProtocol cp = new PostCooperateRecordProtocol(mActivity);
                cp.setPath(PathAnalysis.getPath());
                // Reports the first item's tag id and id together with the current cooperation id.
                cp.setInput(data.getItems().get(0).getTagId(), data.getItems().get(0).getId(), cooperateId).request();
            }
        });
    }


    /***
     * 提示用户下载对应的游戏的对话框
     */
    public void showDownloadMsgDialog(final AppInfo appInfo, String msg) {

        MarketDialog.Builder builder = new MarketDialog.Builder(mActivity);
        final MarketDialog dlg = builder.create();
        MarketDialogView view = dlg.getDialogView();

        view.setLogoVisible(true);
        view.setBtnCloseVisible(true);
        view.setTitle(mActivity.getString(R.string.dlg_watch_app_title));

        view.setTextContent(msg);

        // getOkBtnText also sets isDownloaded, so the positive listener must not run before this
        // line.
        view.setPositiveButtonText(getOkBtnText(appInfo));
        view.setNegativeButtonText(mActivity.getString(R.string.cancel));

        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A finished download is installed from its stored download info. Otherwise the
                // row position and a path code (last node plus 3) are recorded, and the download
                // page opens once the download check completes.
                if (isDownloaded) {

                    DownloadInfo downloadInfo = mDMagr.getDownloadInfo(appInfo.getAid());
                    mDMagr.installDownloaded(downloadInfo);
                } else {

                    appInfo.setSrcPosition(getPosition());
                    PathUiNode node = PathAnalysis.getLastUiNode();
                    if (node != null) {
                        PathAnalysis.append(node.getCode() + 3L);
                    }
                    mDMagr.checkAndDownload(mActivity, appInfo, new DownloadManager.DownloadCheckListener() {

                        @Override
                        public void onChecked(long checkTid) {
                            Intent intent = new Intent(mActivity, DownloadActivity.class);
                            mActivity.startActivity(intent);
                        }
                    });
                }

            }
        });

        // The close button only dismisses the dialog; it starts no download and records nothing.
        view.setCloseButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.showSafe();
    }

    /**
     * Asks the download manager by app id and stores the answer in isDownloaded as a side effect
     * before choosing the button label.
     */
    private String getOkBtnText(AppInfo appInfo) {

        isDownloaded = mDMagr.isDownloaded(appInfo.getAid());
        return isDownloaded ? mActivity.getString(R.string.install_right_now) : mActivity.getString(R.string.download_right_now);
    }


}
