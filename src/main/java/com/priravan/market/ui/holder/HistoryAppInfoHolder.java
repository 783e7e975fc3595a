/*
 * Builds and refreshes one row in an app's version-history list, showing a title, info texts,
 * download progress bars and a collapsible update description with a rotating arrow.
 * createContentView and createBodyBottomView create the views that every other method writes into,
 * so they must run before any setter, setTxtDescription or changeExpandView. refreshState turns
 * the DownloadManager state and the installed version from AppManager into a holder state passed
 * to setState, and onState then chooses between the bottom text and the progress layout. The
 * description's expand status is stored on the AppInfo, not in the holder, so a recycled holder
 * restores it from getData() in setTxtDescription.
 */
package com.priravan.market.ui.holder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketMultipleThemeProgressBar;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RotateButton;

public class HistoryAppInfoHolder extends AppInfoHolder {

    /**
     * Update date text, placed at the top left of the body bottom view and to the left of the
     * arrow.
     */
    private TextView mTxtUpdateDate;

    /**
     * Arrow at the top right of the body bottom view; it only rotates when shown as VISIBLE,
     * through setArrowResAndVisibility.
     */
    private RotateButton mArrow;
    /**
     * Update description text, single-line with an end ellipsis while collapsed and multi-line
     * while expanded.
     */
    private TextView mTxtUpdateDesc;

    /**
     * View ids that the RelativeLayout rules in createBodyBottomView refer to; they only need to
     * be unique inside that layout.
     */
    private static final int ID_TXT_UPDATE_DATE = 1;
    private static final int ID_TXT_UPDATE_DES_ARROW = 2;

    public static final int OPTION_DETAILS = 0;

    public HistoryAppInfoHolder(MarketBaseActivity activity, ImageListAdapter adapter, AppInfo appInfo) {
        super(activity,
                adapter,
                appInfo);
    }

    /**
     * Text views looked up in createContentView; each setter checks them for null because the
     * layout may not contain every id.
     */
    private TextView mTxtTitle;
    private TextView mTxtCenterLeft;
    private TextView mTxtCenterMid;
    private TextView mTxtBottom;

    /**
     * Cycles the expand status stored on the AppInfo: COLLAPSED becomes EXPAND, EXPAND becomes
     * COLLAPSED, and any other value, null included, becomes NONE with the arrow hidden. Expanding
     * rotates the arrow with animation and then scrolls the list so the taller row is not hidden.
     */
    public void changeExpandView() {
        if (getData().getExpandStatus() == BaseAppInfo.ExpandStatus.COLLAPSED) {
            mTxtUpdateDesc.setSingleLine(false);
            setArrowResAndVisibility(View.VISIBLE, false, true);
            getData().setExpandStatus(BaseAppInfo.ExpandStatus.EXPAND);

            // Posted so that the heights are read after the now multi-line description has been
            // laid out; read at once, they would still be those of the single-line row.
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    final View rootView = getRootView();
                    if (null != getAdapter()) {
                        AbsListView listView = getAdapter().getListView();
                        if (listView instanceof SectionListView) {
                            SectionListView sectionListView = (SectionListView) listView;

                            // Usable list height excludes the bottom overlay. Example: list height
                            // 800 and overlay 100 give 700; a row with top 500 and height 300 ends
                            // at 800, which is past 700, so the row is reselected with offset 700
                            // - 300 = 400 and its bottom lands at 700.
                            int sectionListViewAvaiHeight = sectionListView.getHeight() - sectionListView.getBottomOverlayHeight();
                            int rootViewHeight = rootView.getHeight();

                            int position = getPosition();

                            int top = rootView.getTop();

                            if ((top + rootViewHeight) > sectionListViewAvaiHeight) {
                                //设置listview的显示项
                                sectionListView.setSelectionFromTop(position + sectionListView.getHeaderViewsCount(), (sectionListViewAvaiHeight - rootViewHeight));
                            }
                        }
                    }
                }
            });

        } else if (getData().getExpandStatus() == BaseAppInfo.ExpandStatus.EXPAND) {
            mTxtUpdateDesc.setSingleLine(true);
            setArrowResAndVisibility(View.VISIBLE, true, true);
            getData().setExpandStatus(BaseAppInfo.ExpandStatus.COLLAPSED);
        } else {
            mTxtUpdateDesc.setSingleLine(true);
            setArrowResAndVisibility(View.INVISIBLE, true, false);
            getData().setExpandStatus(BaseAppInfo.ExpandStatus.NONE);
        }
    }

    /**
     * A null expand status means the description has not been measured yet: the text is set
     * single-line, and after layout its line count is estimated to decide between NONE (no arrow)
     * and COLLAPSED (arrow shown). Any stored status is applied directly without measuring again,
     * so rows keep their state when reused.
     */
    public void setTxtDescription() {
        if (getData().getExpandStatus() == null) {
            final String tempStr = getUpdateDes();
            mTxtUpdateDesc.setText(tempStr);
            mTxtUpdateDesc.setSingleLine(true);

            final AppInfo info = getData();
            // Posted to the text view because getWidth() is only meaningful once the view has been
            // laid out.
            mTxtUpdateDesc.post(new Runnable() {
                @Override
                public void run() {
                    float strLen = mTxtUpdateDesc.getPaint().measureText(tempStr);
                    float txtViewWidth = mTxtUpdateDesc.getWidth() - mTxtUpdateDesc.getPaddingLeft() - mTxtUpdateDesc.getPaddingRight();

                    // Lines needed are the text's full pixel width divided by the usable width,
                    // rounded up below. Example: text 450 px wide, view 200 px: 450 / 200 gives 2,
                    // and 2 * 200 - 450 = -50 < 0 adds one, so 3 lines.
                    int numLines = (int) (strLen / txtViewWidth);

                    // Text with a line break needs at least two lines even if it is narrow, so a
                    // short text (numLines 0, width under the view) is counted as 2, which makes
                    // the arrow appear.
                    if (tempStr.contains("\r") || tempStr.contains("\n") || tempStr.contains("\r\n")) {
                        if (numLines == 0 && strLen < txtViewWidth) {
                            numLines += 2;
                        } else if (numLines * txtViewWidth - strLen < 0) {
                            numLines++;
                        }
                    } else {
                        if (numLines * txtViewWidth - strLen < 0) {
                            numLines++;
                        }
                    }

                    // One line or less fits the single-line view, so no arrow is needed and the
                    // status becomes NONE.
                    if (numLines <= 1) {
                        setArrowResAndVisibility(View.INVISIBLE, false, false);
                        info.setExpandStatus(BaseAppInfo.ExpandStatus.NONE);
                    } else {
                        setArrowResAndVisibility(View.VISIBLE, false, false);
                        info.setExpandStatus(BaseAppInfo.ExpandStatus.COLLAPSED);
                    }
                }
            });

        } else {
            // Restoring EXPAND shows the arrow in its up position without animation, the same
            // position changeExpandView sets when expanding.
            if (getData().getExpandStatus() == BaseAppInfo.ExpandStatus.EXPAND) {
                mTxtUpdateDesc.setSingleLine(false);
                mTxtUpdateDesc.setText(getUpdateDes());
                setArrowResAndVisibility(View.VISIBLE, true, false);
            } else if (getData().getExpandStatus() == BaseAppInfo.ExpandStatus.COLLAPSED) {
                mTxtUpdateDesc.setSingleLine(true);
                mTxtUpdateDesc.setText(getUpdateDes());
                setArrowResAndVisibility(View.VISIBLE, false, false);
            } else if (getData().getExpandStatus() == BaseAppInfo.ExpandStatus.NONE) {
                mTxtUpdateDesc.setSingleLine(true);
                mTxtUpdateDesc.setText(getUpdateDes());
                setArrowResAndVisibility(View.INVISIBLE, true, false);
            }
        }
    }

    /**
     * Clears any running arrow animation first so a new state is not overridden by an old
     * animation. The rotation is set only for VISIBLE, where isUp is negated before setRotate; an
     * invisible arrow keeps its previous rotation.
     */
    public void setArrowResAndVisibility(int visibility, boolean isUp, boolean animated) {
        if (mArrow != null) {
            mArrow.clearAnimation();
            if (visibility == View.VISIBLE) {
                mArrow.setRotate(!isUp, animated);
            }
            mArrow.setVisibility(visibility);
        }
    }

    /**
     * Falls back to the themed "no update description" string when the AppInfo has an empty
     * description.
     */
    public String getUpdateDes() {
        if (StringUtils.isEmpty(getData().getUpdateDes())) {
            return getActivity().getThemeString(R.string.update_description_none);
        } else {
            return getData().getUpdateDes();
        }
    }

    /**
     * Unlike the other setters, this one does not check for null, so it needs createBodyBottomView
     * to have run.
     */
    public void setUpdateDateText(String text) {
        mTxtUpdateDate.setText(text);
    }

    /**
     * Each text change is wrapped in the inherited blockLayoutRequest / unblockLayoutRequest pair;
     * the two calls must stay balanced around setText.
     */
    public void setTitleText(CharSequence text) {
        if (mTxtTitle != null) {
            blockLayoutRequest();
            mTxtTitle.setText(text);
            unblockLayoutRequest();
        }
    }

    public void setCenterLeftText(CharSequence text) {
        if (mTxtCenterLeft != null) {
            blockLayoutRequest();
            mTxtCenterLeft.setText(text);
            unblockLayoutRequest();
        }
    }

    public void setCenterMidText(CharSequence text) {
        if (mTxtCenterMid != null) {
            blockLayoutRequest();
            mTxtCenterMid.setText(text);
            unblockLayoutRequest();
        }
    }

    public void setBottomText(CharSequence text) {
        if (mTxtBottom != null) {
            blockLayoutRequest();
            mTxtBottom.setText(text);
            unblockLayoutRequest();
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the bottom text keeps its space while the progress
     * layout is shown in its place.
     */
    private void setBottomTextVisible(boolean visible) {
        if (mTxtBottom != null) {
            blockLayoutRequest();
            mTxtBottom.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    /**
     * Applies the holder state chosen by refreshState: the listed states show the progress layout
     * and let the base class draw them, while every other state shows the bottom text.
     */
    @Override
    protected void onState(int state, boolean abnormal, float progress) {
        switch (state) {
            // states that show the progress bar instead of the bottom text
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                setBottomTextVisible(false);
                setProgressLayVisible(true);
                super.onState(state, abnormal, progress);
                break;
            // State 5, which refreshState sets when the installed version is lower than this row's
            // version, does not call the base class; it sets the "update" operation text and
            // progress status 0 itself.
            case 5:
                setBottomTextVisible(true);
                setProgressLayVisible(false);
                setOperationText(getActivity().getThemeString(R.string.update));
                setProStatus(0);
                break;
            default:
                setBottomTextVisible(true);
                setProgressLayVisible(false);
                super.onState(state, abnormal, progress);
                break;
        }
    }


    private DownloadManager mDownloadMgr;
    private AppManager mAppMgr;

    /**
     * Maps the download state (read from DownloadManager when the argument is null) and the
     * installed version to a holder state. With no download state, an installed version below this
     * row's version gives 5, an equal one gives 4, and a higher one or no install gives 0.
     * Example: installed 3, row version 5, no download: 3 < 5, so setState(5, true).
     */
    @Override
    public void refreshState(Integer state) {
        // Both managers are looked up again on every refresh and stored in the fields.
        mAppMgr = AppManager.getInstance(getActivity());
        mDownloadMgr = DownloadManager.getInstance(getActivity());
        AppInfo app = getData();
        // Returns without changing the view when the holder has no data.
        if (app == null) {
            return;
        }

        long aid = app.getAid();
        String packName = app.getPackageName();
        int versionCode = app.getAppVersionCode();

        if (state == null) {
            state = mDownloadMgr.getDownloadState(aid);
        }

        int instState;

        boolean isInstalled = false;
        Integer installedVersion = mAppMgr.getInstalledVersion(packName);
        if (installedVersion != null) {
            isInstalled = true;
        }

        // map the download state and the installed version to a holder state
        if (state == null) {
            if (isInstalled) {
                if (installedVersion < versionCode) {
                    setState(5, true);
                } else if (installedVersion == versionCode) {
                    instState = 4;
                    setState(instState, true);
                } else {
                    instState = 0;
                    setState(instState, true);
                }
            } else {
                instState = 0;
                setState(instState, true);
            }
        } else {
            // Download states 1, 3 and 2 map to holder states 1, 6 and 7, and they also pass the
            // current download progress.
            if (state == 1) {
                instState = 1;
                float downloadProgress = mDownloadMgr.getDownloadProgress(aid);
                setState(instState, downloadProgress, true);
            } else if (state == 3) {
                instState = 6;
                float downloadProgress = mDownloadMgr.getDownloadProgress(aid);
                setState(instState, downloadProgress, true);
            } else if (state == 2) {
                instState = 7;
                float downloadProgress = mDownloadMgr.getDownloadProgress(aid);
                setState(instState, downloadProgress, true);
            } else if (state == 5) {
                instState = 2;

                if (mDownloadMgr.isInstalling(aid)) {
                    instState = 3;
                    setState(instState, true);
                } else {
                    if (AppManager.getInstance(getActivity()).checkIsIgnoreAppVersion(app)) {
                        instState = 4;
                        setState(instState, true);
                    } else {
                        setState(instState, true);
                    }
                }
            } else if (state == 6) {
                if (installedVersion != null
                        && installedVersion == versionCode) {
                    instState = 4;
                    setState(instState, true);
                } else {
                    instState = 2;
                    setState(instState, true);
                }
            } else if (state == 4
                    || state == 10) {
                if (isInstalled) {
                    if (AppManager.getInstance(getActivity()).checkIsIgnoreAppVersion(app)) {
                        instState = 4;
                        setState(instState, true);
                    } else {
                        if (installedVersion < versionCode) {
                            instState = 8;
                            float downloadProgress = mDownloadMgr.getDownloadProgress(aid);
                            setState(instState, downloadProgress, true);
                        } else {
                            if(app.isHistoricalVersion()){
                                instState = 8;
                                float downloadProgress = mDownloadMgr.getDownloadProgress(aid);
                                setState(instState, downloadProgress, true);
                            }else{
                                instState = 4;
                                setState(instState, true);
                            }
                        }
                    }
                } else {
                    instState = 8;
                    float downloadProgress = mDownloadMgr.getDownloadProgress(aid);
                    setState(instState, downloadProgress, true);
                }
            } else if (state == 8) {
                instState = 9;
                float downloadProgress = mDownloadMgr.getDownloadProgress(aid);
                setState(instState, downloadProgress, true);
            } else if (state == 9) {
                instState = 10;
                float downloadProgress = mDownloadMgr.getDownloadProgress(aid);
                setState(instState, downloadProgress, true);
            }
        }
    }

    /**
     * Inflates the row content and creates both progress bars in code. Each is added to its
     * container from the layout, so those containers must exist in
     * R.layout.detail_history_item_content.
     */
    @Override
    public View createContentView() {
        View view = inflate(R.layout.detail_history_item_content);
        mTxtTitle = (TextView) view.findViewById(R.id.txt_title);
        mTxtTitle.setTypeface(Typeface.DEFAULT);
        mTxtCenterLeft = (TextView) view.findViewById(R.id.txt_center_left_info);
        mTxtCenterMid = (TextView) view.findViewById(R.id.txt_center_middle_info);
        mTxtBottom = (TextView) view.findViewById(R.id.txt_bottom_info);

        mCenterProgress = (RelativeLayout) view.findViewById(R.id.center_progress);
        mTxtCenterProgressRightInfo = (TextView) view.findViewById(R.id.center_progress_right_info);

        if (mTxtCenterProgressRightInfo != null) {
            mTxtCenterProgressRightInfo.setEllipsize(TextUtils.TruncateAt.END);
        }

        // The size progress bar fills the width of lay_multiple_progress, and that container is
        // made visible here.
        mDownloadedSize = new MarketMultipleThemeProgressBar(getActivity());
        resetDownloadedSizeProgress();
        mDownloadedSize.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.text_size_14_pt));
        mDownloadedSize.setProgressTextColor(getActivity().getThemeColor(R.color.item_content));
        mDownloadedSize.setDuplicateParentStateEnabled(true);
        RelativeLayout.LayoutParams downloadedSizeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        downloadedSizeParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout mLayMultipleProgress = (RelativeLayout) view.findViewById(R.id.lay_multiple_progress);
        mLayMultipleProgress.setVisibility(View.VISIBLE);
        mLayMultipleProgress.addView(mDownloadedSize, downloadedSizeParam);

        mProgressLay = (RelativeLayout) view.findViewById(R.id.lay_progress);
        // The download bar is given the height from getDownloadProgressHeight() and added to
        // lay_progress, the layout that setProgressLayVisible shows and hides.
        mDownloadProgress = new MarketProgressBar(getActivity());
        mDownloadProgress.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
        mDownloadProgress.setInitialProgress(0);
        mDownloadProgress.setProgressResource(R.drawable.bg_progress_blue);
        mDownloadProgress.setProgressTextVisible(false);
        mDownloadProgress.setInitialProgressResource(R.drawable.bg_progress_gray);
        mDownloadProgress.setProgressTextColor(getActivity().getThemeColor(R.color.txt_op_downloading));

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, getDownloadProgressHeight());
        mProgressLay.addView(mDownloadProgress, param);
        return view;
    }

    /**
     * Builds the body bottom view in code: arrow at the top right, date to its left, and below the
     * date a container holding the description, which also stops left of the arrow. The view ids
     * must be set before the LEFT_OF and BELOW rules that refer to them take effect in layout.
     */
    @Override
    public View createBodyBottomView() {
        RelativeLayout lay = new RelativeLayout(getActivity());

        mArrow = new RotateButton(getActivity());
        mArrow.setId(ID_TXT_UPDATE_DES_ARROW);
        mArrow.setImageResource(R.drawable.arrow_up);
        // The up-arrow image is marked as not up, so the first setRotate call starts from this
        // state.
        mArrow.setIsUpArrow(false);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.leftMargin = getActivity().dip2px(8);
        param.topMargin = getActivity().dip2px(6);
        lay.addView(mArrow, param);

        param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.addRule(RelativeLayout.LEFT_OF, ID_TXT_UPDATE_DES_ARROW);
        mTxtUpdateDate = new TextView(getActivity());
        mTxtUpdateDate.setId(ID_TXT_UPDATE_DATE);
        mTxtUpdateDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        mTxtUpdateDate.setTextColor(getActivity().getColorRes(R.color.detail_history_date_txt));
        lay.addView(mTxtUpdateDate, param);

        RelativeLayout m_txt_update_des_lay = new RelativeLayout(getActivity());
        param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.BELOW, ID_TXT_UPDATE_DATE);
        lay.addView(m_txt_update_des_lay, param);

        mTxtUpdateDesc = new TextView(getActivity());
        mTxtUpdateDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_15_pt));
        mTxtUpdateDesc.setTextColor(getActivity().getColorRes(R.color.detail_history_desc_txt));
        mTxtUpdateDesc.setEllipsize(TextUtils.TruncateAt.END);
        mTxtUpdateDesc.setSingleLine(true);
        param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.addRule(RelativeLayout.LEFT_OF, ID_TXT_UPDATE_DES_ARROW);
        m_txt_update_des_lay.addView(mTxtUpdateDesc, param);
        // Bottom padding is counted in setTxtDescription's usable width only through the left and
        // right padding, so this 6 dp does not change the line estimate.
        mTxtUpdateDesc.setPadding(0, 0, 0, getActivity().dip2px(6));

        return lay;
    }

    /**
     * Returns false, so the base class is not asked to hide the body bottom view by default.
     */
    @Override
    protected boolean isBodyBottomViewDefaultHide() {
        return false;
    }
}
