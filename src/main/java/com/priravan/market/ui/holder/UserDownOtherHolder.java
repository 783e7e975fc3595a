/*
 * Drives the single action button of an app list item, turning download-manager and install status
 * into one of the holder's own states and acting on clicks according to that state. setData clears
 * mState and calls refreshState, which reads the download state (or a supplied one) and the
 * installed version, maps them to a holder state and passes it to setState. setState notes whether
 * the state changed and hands it to onState, which sets the button's label, progress, colors,
 * enabled flag and mClick. onClick switches on the stored mState to pause, install, retry, open,
 * download or resume. creatBottomView must have built mTxtOp before any state is shown, because
 * onState calls it without a null check.
 */
package com.priravan.market.ui.holder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.MarketProgressBar;

public class UserDownOtherHolder extends SmallIconHolder<AppInfo> implements View.OnClickListener {

    /**
     * Item-kind constants; the constructor stores the chosen one in type, and getType returns it.
     */
    public static final int TYPE_USER_OTHER_DOWNLOAD = 0x01;
    public static final int TYPE_SAME_AUTHOR = 0x02;
    public static final int TYPE_SHORTCUT_RECOMMEND = 0x03;
    public static final int TYPE_DETAIL_RECOMMEND_CHILD = 0x04;

    private DownloadManager mDownloadManager;
    /**
     * -1 means no state is shown yet; because every valid state differs from it, the next setState
     * is treated as a change.
     */
    private int mState = -1;
    private MarketProgressBar mTxtOp;

    private int type = 0;

    /**
     * Set true when the user starts, resumes or retries a download, or while a download is
     * running, and cleared in most idle states; callers read it through isClick.
     */
    private boolean mClick = false;

    public UserDownOtherHolder(MarketBaseActivity activity, AppInfo data, int type, ImageListAdapter imageManager) {
        super(activity, data, imageManager);
        this.type = type;
        mDownloadManager = DownloadManager.getInstance(activity);
    }

    public UserDownOtherHolder(MarketBaseActivity activity, AppInfo data, int type, ImageListAdapter imageManager,
            BaseAdapter listAdapter) {
        this(activity, data, type, imageManager);
    }

    @Override
    public String getIconGifUrl() {
        return getData().getIconGifUrl();
    }

    @Override
    protected Object getIconKey() {
        return getData().getIconUrl();
    }

    public int getType() {
        return type;
    }

    public boolean isClick() {
        return mClick;
    }

    @Override
    protected Object getCornerKey() {
        return getData().getCornerIconUrl();
    }

    @Override
    public void setData(AppInfo data) {
        // mState is reset before refreshing so that states which only relabel the button on a
        // change (2, 3, 4, 5, 7, 8, 9, 10) still repaint when a reused holder gets new data in the
        // same state number.
        super.setData(data);
        mState = -1;
        refreshState(null);
    }

    /**
     * A null or empty label is ignored and the previous text stays.
     */
    public void setTxtOperate(CharSequence txt) {
        if (mTxtOp != null) {
            if (!TextUtils.isEmpty(txt)) {
                mTxtOp.requestLayout();
                mTxtOp.setCenterText(txt);
            }
        }
    }

    /**
     * Status 2 gives the open style, 1 the yellow style and 0 the new style; any other value, such
     * as the -1 used while checking, keeps the defaults picked first, which match status 0.
     */
    public void setProStatus(int status) {
        Drawable background = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
        ColorStateList colorStateList = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
        //根据状态设置文字颜色和背景
        if (status == 2) {
            background = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
            colorStateList = getActivity().getThemeColorStateList(R.color.open_btn_txt);
        } else if (status == 0) {
            background = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
            colorStateList = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
        } else if (status == 1) {
            background = getActivity().getThemeDrawable(R.drawable.feautred_btn_yellow);
            colorStateList = getActivity().getThemeColorStateList(R.color.yellow_btn_txt);
        }
        if (mTxtOp != null) {
            mTxtOp.requestLayout();
            mTxtOp.setBackgroundDrawable(background);
            mTxtOp.setProgressTextColor(colorStateList);
        }
    }

    public void setOperationText(String txt) {
        if (mTxtOp != null) {
            mTxtOp.requestLayout();
            mTxtOp.setCenterText(txt);
        }
    }

    /**
     * A negative progress turns the initial-progress marker off instead of drawing it.
     */
    public void setOperationInitialProgress(float progress) {
        if (mTxtOp != null) {
            mTxtOp.requestLayout();
            if (progress >= 0.0f) {
                mTxtOp.setInitialProgress(progress);
            } else {
                mTxtOp.setInitialProgressEnabled(false);
            }
        }
    }

    public void setOperationProgress(int progress, boolean allowClear, CharSequence txt) {
        if (mTxtOp != null) {
            mTxtOp.requestLayout();
            mTxtOp.setProgress(progress, allowClear, txt);
        }
    }

    /**
     * Builds the button as a fixed-size progress bar, sized from theme dimensions and centered
     * horizontally in a wrapping layout, with this holder as its click listener; duplicate parent
     * state is off so pressing the row does not press the button.
     */
    @Override
    protected View creatBottomView() {
        RelativeLayout rl = new RelativeLayout(getThemeContext());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTxtOp = new MarketProgressBar(getActivity());
        mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
        mTxtOp.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.user_other_download_item_size));
        mTxtOp.setProgressTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt_new));
        mTxtOp.setInitialProgress(0);
        mTxtOp.setProgress(0, false);
        mTxtOp.setClickable(true);
        mTxtOp.setOnClickListener(this);
        mTxtOp.setDuplicateParentStateEnabled(false);
        RelativeLayout.LayoutParams containLp = new RelativeLayout.LayoutParams(getActivity()
                .getThemeDimensionPixel(R.dimen.list_option_width),
                getActivity().getThemeDimensionPixel(R.dimen.list_recommend_download_btn_height));
        containLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addView(mTxtOp, containLp);
        return rl;
    }

    /**
     * Clears both the initial and the running progress to zero, used before showing retry or
     * update.
     */
    public void resetProgress() {
        if (mTxtOp != null) {
            mTxtOp.setInitialProgress(0);
            mTxtOp.setProgress(0, false);
        }
    }

    /**
     * Passes -1.0f as progress; onState reads progress only in states 1 and 6, which refreshState
     * always sets through the three-argument form with the real progress.
     */
    protected void setState(int newState, boolean live) {
        setState(newState, -1.0f, live);
    }

    protected void setState(int newState, float progress, boolean notifyForT) {
        // A change is seen only when the new state differs from the stored one, so repeated
        // updates in state 1 still move the bar while states such as 4 do not rewrite their text.
        final boolean forceNotify = mState != newState;
        mState = newState;
        onState(mState, forceNotify, progress);
    }

    protected int getOperationClickNode(int state) {
        return 0;
    }

    /**
     * The button is re-enabled first, undoing the disable applied in states 3 and 10. Progress is
     * scaled by 100, so 0.45f in state 1 becomes 45.
     */
    protected void onState(int state, boolean forceNotify, float progress) {
        mTxtOp.setEnabled(true);
        switch (state) {
            case 0: // 未下载
                mClick = false;
                // Items whose appFrom is 2 show their own download text, and onClick opens a
                // third-party detail page for them instead of downloading.
                if (getData().getAppFrom() == 2) {
                    setOperationProgress(0, false, getData().getDownloadTxt());
                } else {
                    setOperationProgress(0, false, getThemeResources().getString(R.string.download));
                }
                setProStatus(0);
                break;
            case 2: // 下载完成，待安装
                if (forceNotify) {
                    setOperationProgress(0, false, getActivity().getString(R.string.install));
                }
                setProStatus(1);
                break;
            case 3: // 安装中
                if (forceNotify) {
                    setTxtOperate(getActivity().getString(R.string.installing));
                    // Disabled while installing so clicks are not taken until the next state
                    // arrives.
                    mTxtOp.setEnabled(false);
                }
                setProStatus(1);
                break;
            case 1: // 下载中
                mClick = true;
                setOperationInitialProgress(
                        mDownloadManager.getDeltaDownloadInitialProgress(getData().getAid())
                );
                setOperationProgress((int) (progress * 100), false, null);
                setProStatus(0);
                break;
            case 6: // 已暂停
                mClick = false;
                setOperationInitialProgress(
                        mDownloadManager.getDeltaDownloadInitialProgress(getData().getAid())
                );
                setOperationProgress((int) (progress * 100), false,
                        getActivity().getString(R.string.resume));
                setProStatus(1);
                break;
            case 7: // 等待下载
                setProStatus(0);
                if (forceNotify) {
                    mClick = false;
                    setTxtOperate(getActivity().getString(R.string.feature_waiting));
                }
                break;
            case 8: // 下载失败
                setProStatus(0);
                if (forceNotify) {
                    resetProgress();
                    setTxtOperate(getActivity().getString(R.string.retry));
                    mClick = false;
                }
                break;
            case 4: // 已安装
                if (forceNotify) {
                    setOperationProgress(0, false, getActivity().getString(R.string.open));
                }
                setProStatus(2);
                break;
            case 5: // 有更新
                if (forceNotify) {
                    mClick = false;
                    resetProgress();
                    setTxtOperate(getActivity().getString(R.string.update));
                }
                setProStatus(0);
                break;
            case 9: // 等待校验
                setProStatus(1);
                if (forceNotify) {
                    setTxtOperate(getActivity().getString(R.string.wait_to_check));
                }
                break;
            case 10: // 校验中
                if (forceNotify) {
                    setTxtOperate(getActivity().getString(R.string.checking));
                    mTxtOp.setEnabled(false);
                }
                setProStatus(-1);
                break;
            // An unknown state clears mState so the next valid state counts as a change, and
            // returns without touching the button's style.
            default:
                mState = -1;
                LogUtils.e("Undefined state " + state);
                return;
        }

    }

    /**
     * Clears mState so every branch repaints fully, then queries the download manager afresh.
     */
    public void refreshStateEnforce(Integer status) {
        mState = -1;
        refreshState(null);
    }

    /**
     * Returns at once when the holder has no data.
     */
    public void refreshState(Integer status) {
        AppInfo data = getData();
        if (data == null) {
            return;
        }

        final long aid = data.getAid();
        final String packageName = data.getPackageName();
        final int versionCode = data.getAppVersionCode();
        final Integer downloadState;
        // A caller may supply the download state; otherwise it is read from the download manager
        // by aid.
        if (status == null) {
            downloadState = mDownloadManager.getDownloadState(aid);
        } else {
            downloadState = status;
        }
        // The installed version also decides the error branch: on a download error with an
        // installed version at least the item's versionCode, the item shows open (4), unless it is
        // a historical version, which shows retry (8).
        final Integer installVersion =
                AppManager.getInstance(getActivity()).getInstalledVersion(packageName);
        // Any non-null installed version counts as installed.
        final boolean installed = installVersion == null ? false : true;

        // Download states map to holder states: none → 5, 4 or 0; 1 → 1; 3 → 6; 2 → 7; 5 → 3 or 2;
        // 4 or 10 → 8 or 4; 8 → 9; 9 → 10; 6 → 4 or 2. Any other value leaves the button
        // unchanged.
        if (downloadState == null) {
            //当前没有状态
            if (installed) {
                // With no download state, an installed version 10 against versionCode 12 gives
                // update (5), while 12 or higher gives open (4).
                if (installVersion < versionCode) {
                    //更新
                    setState(5, true);
                } else {
                    //已下载安装
                    setState(4, true);
                }
            } else {
                //未安装
                setState(0, true);
            }
        } else if (downloadState == 1) {
            //下载中
            setState(1,
                    mDownloadManager.getDownloadProgress(aid), true);
        } else if (downloadState == 3) {
            //已暂停
            setState(6,
                    mDownloadManager.getDownloadProgress(aid), true);
        } else if (downloadState == 2) {
            // 等待下载
            setState(7, true);
        } else if (downloadState == 5) {
            //等待安装或安装中
            if (mDownloadManager.isInstalling(aid)) {
                // Download state 5 covers both a finished download awaiting install and a running
                // install; isInstalling tells them apart.
                setState(3, true);
            } else {
                setState(2, true);
            }
        } else if (downloadState == 4 ||
                downloadState == 10) {
            //下载错误
            if (installed) {
                //存在已安装版本
                if (installVersion < versionCode) {
                    //更新下载错误
                    setState(8, true);
                } else {
                    //更新已完成但是并未删除下载状态
                    setState((data.isHistoricalVersion()) ? 8 : 4, true);
                }
            } else {
                //并未安装
                setState(8, true);
            }
        } else if (downloadState == 8) {
            //等待校验
            setState(9, true);
        } else if (downloadState == 9) {
            //正在下载的文件校验
            setState(10, true);
        } else if (downloadState == 6) {
            // 已安装则打开，否则待安装
            if (installed) {
                // A download in state 6 shows open when the package is installed, otherwise
                // install.
                setState(4, true);
            } else {
                setState(2, true);
            }
        }
        // Relayouts the whole item after the button's text or size may have changed.
        getRootView().requestLayout();
    }

    /**
     * Acts on the last state set by refreshState, not on a fresh query.
     */
    @Override
    public void onClick(View v) {
        AppInfo data = getData();
        // States 3, 9 and 10 have no case, so clicks during install or checking do nothing;
        // waiting (7) pauses like a running download.
        switch (mState) {
            case 1:
                mDownloadManager.pauseDownload(data.getAid());
                break;
            case 7:
                mDownloadManager.pauseDownload(data.getAid());
                break;
            case 2:
                mDownloadManager.installDownloaded(data, false, false);
                break;
            case 8:
                mClick = true;
                mDownloadManager.checkAndRetryDownload(getActivity(), data.getAid());
                break;
            case 4:
                getActivity().startActivityForBackupLauncher(getData().getPackageName(), getData().getAid());
                // For file type 3, the bookshelf timestamp is updated off the UI thread, and only
                // a nonzero result from updateTimestamp reloads the ebook list and sends the open
                // notice.
                if (getData().getFileType() == 3) {
                    UnimportantTaskExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            int ret = TableMyBookshelf.getInstance(getActivity()).updateTimestamp(data.getAid());
                            if (ret != 0) {
                                mDownloadManager.initEbookDBList();
                                mDownloadManager.notifyEbookOpen(data.getAid());
                            }
                        }
                    });
                }
                break;
            case 0:
                mClick = true;
                // The list position is recorded on the data before the download or detail page
                // starts.
                data.setSrcPosition(getPosition());
                if (data.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), data);
                } else {
                    // getOperationClickNode returns 0 here; subclasses can override it to log a
                    // different path node for the state passed in.
                    PathAnalysis.append(getOperationClickNode(0));
                    mDownloadManager.checkAndDownload(getActivity(), data);
                }
                break;
            case 5:
                mClick = true;
                PathAnalysis.append(getOperationClickNode(5));
                data.setSrcPosition(getPosition());
                mDownloadManager.checkAndDownload(getActivity(), data);
                break;
            case 6:
                mClick = true;
                // 暂停状态，继续下载
                mDownloadManager.checkAndResumeDownload(getActivity(), data.getAid());
                break;

        }
    }
}
