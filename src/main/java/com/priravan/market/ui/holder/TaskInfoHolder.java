/*
 * Builds one list row for a reward task and binds a TaskInfo to it: a title with a progress count,
 * a "+score" line, a do/done button, and a one-line description that can expand. setupTaskHoder
 * reads the bound task and fills each view, ending with setTxtDescription. That method measures
 * the text 300 ms after posting, once the view has a width, to decide whether an expand arrow is
 * needed. The expand state is kept on the TaskInfo for FROM_TASK_LIST rows and in mViExpandStatus
 * otherwise, and setData clears the holder copy before each rebind. Row clicks toggle the
 * expansion, button clicks run doClickTask, and onLoginOK resumes a task that was waiting for
 * login.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AccountManager;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.BaseAppInfo.ExpandStatus;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountPersonalActivity;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.CommentsListActivity;
import com.priravan.market.ui.GiftHomeActivity;
import com.priravan.market.ui.InviteInstallAnzhiActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SubjectCategoryActivity;
import com.priravan.market.ui.TaskCenterActivity;
import com.priravan.market.ui.TaskWellChoosenActivity;
import com.priravan.market.ui.WapBindActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RotateButton;

public class TaskInfoHolder extends BaseHolder<TaskInfo> implements
        ImageItem, View.OnClickListener,
        TaskCenterManager.OnActivityLoginObserver {

    /**
     * Action button showing the do/done label; it is a progress bar kept at progress 0 and used
     * only for its centre text and background.
     */
    private MarketProgressBar mTxtOp;

    private TextView mTxtScore;

    private TextView mTxtTitle;

    private RelativeLayout centerLayout;

    private TextView mTxtDesc;

    private boolean mBlockLayout;

    /**
     * Rotatable expand arrow placed between the title and the button; it starts invisible and
     * appears only when the description spans more than one line.
     */
    private RotateButton divider;

    private RelativeLayout mRootView;

    /**
     * Expand state for rows not built with FROM_TASK_LIST; null means the description has not been
     * measured yet.
     */
    private BaseAppInfo.ExpandStatus mViExpandStatus = null;

    /**
     * Chooses where the expand state is stored and which analytics ids doClickTask records.
     */
    private int mFrom;

    public static final int FROM_USER_CENTER = 1;

    public static final int FROM_TASK_LIST = 2;


    /**
     * initView builds the whole view tree here, once per holder, before mFrom is assigned;
     * initView does not read mFrom, so the order is harmless.
     */
    public TaskInfoHolder(MarketBaseActivity context, TaskInfo data, int from) {
        super(context, data);
        initView();
        mFrom = from;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public void setTxtTitle(String str) {
        if (!StringUtils.isEmpty(str)) {
            blockLayoutRequest();
            mTxtTitle.setText(str);
            unblockLayoutRequest();
        }
    }

    public void setTxtScore(String str) {
        if (!StringUtils.isEmpty(str)) {
            // A score of "10" is shown as "+10"; an empty score leaves the previous text in place.
            mTxtScore.setText("+" + str);
        }
    }

    public void setTxtOperator(String str) {
        blockLayoutRequest();
        mTxtOp.setCenterText(str);
        unblockLayoutRequest();
    }

    /**
     * Done style: the "open" background with the finished text colour.
     */
    public void setTxtOperatorFinished() {
        mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_open));
        mTxtOp.setProgressTextColor(getActivity().getThemeColorStateList(R.color.task_oprator_txt_finished_color));
    }
    
    /**
     * Restores the "new" style, so a reused row that showed a finished task does not keep the done
     * look.
     */
    public void setTxtOperatorUnfinished(){
        mTxtOp.setBackgroundDrawable(getActivity()
                .getThemeDrawable(R.drawable.feautred_btn_new));
        mTxtOp.setProgressTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt_new));
    }

    public void setTxtOperatorVisible(int visible) {
        blockLayoutRequest();
        mTxtOp.setVisibility(visible);
        unblockLayoutRequest();
    }

    public void setTetOperatorClickable(boolean clickable) {
        blockLayoutRequest();
        mTxtOp.setClickable(clickable);
        unblockLayoutRequest();
    }

    /**
     * When StringUtils.isEmpty reports the text empty, nothing changes, so the arrow and text from
     * an earlier binding stay as they were.
     */
    public void setTxtDescription(final String str) {
        if (!StringUtils.isEmpty(str)) {
            final TaskInfo info = getData();
            BaseAppInfo.ExpandStatus viewExandStatus = null;
            if (mFrom == FROM_TASK_LIST) {
                viewExandStatus = getData().getViewExpandStatus();
            } else {
                viewExandStatus = mViExpandStatus;
            }

            // Not yet measured: show the text on one line with the arrow hidden, then measure
            // later, because the width is still zero before layout.
            if (viewExandStatus == null) {
                mTxtDesc.setText(str);
                setArrowResAndVisibility(View.INVISIBLE, false, false);
                mTxtDesc.setSingleLine(true);
                // measure once laid out to decide whether the text needs an expand arrow
                mTxtDesc.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int lineCount = 0;
                        float textLength = mTxtDesc.getPaint()
                                .measureText(str);
                        float viewWidth = mTxtDesc.getWidth()
                                - mTxtDesc.getPaddingLeft()
                                - mTxtDesc.getPaddingRight();
                        // Whole lines the text would fill, truncated; for example a text 450 px
                        // wide in a 200 px view gives 2.
                        lineCount = (int) (textLength / viewWidth);
                        // A line break forces a second line even when the text is short, so such
                        // text gets at least two lines and therefore an arrow.
                        if (str.contains("\r") || str.contains("\n")
                                || str.contains("\r\n")) {
                            // A text 150 px wide with a newline in a 200 px view starts at 0 and
                            // becomes 2.
                            if (lineCount == 0 && textLength < viewWidth) {
                                lineCount += 2;
                            } else {
                                if (lineCount * viewWidth - textLength < 0)
                                    lineCount += 1;
                            }
                        } else {
                            // Adds a line for any partial remainder: 2 * 200 - 450 = -50 < 0, so
                            // 450 px gives 3 lines; 150 px gives 0 * 200 - 150 < 0, so 1 line.
                            if (lineCount * viewWidth - textLength < 0)
                                lineCount += 1;
                        }

                        // At most one line means nothing to expand, so the state becomes NONE;
                        // longer text becomes COLLAPSED with a visible arrow.
                        if (lineCount <= 1) {
                            setArrowResAndVisibility(View.INVISIBLE, false,
                                    false);
                            if (mFrom == FROM_TASK_LIST) {
                                info.setViewExpandStatus(ExpandStatus.NONE);
                            } else {
                                mViExpandStatus = ExpandStatus.NONE;
                            }
                        } else {
                            setArrowResAndVisibility(View.VISIBLE, false, false);
                            if (mFrom == FROM_TASK_LIST) {
                                info.setViewExpandStatus(ExpandStatus.COLLAPSED);
                            } else {
                                mViExpandStatus = ExpandStatus.COLLAPSED;
                            }
                        }
                    }
                }, 300);
            } else if (viewExandStatus == ExpandStatus.EXPAND) {
                mTxtDesc.setSingleLine(false);
                mTxtDesc.setText(str);
                setArrowResAndVisibility(View.VISIBLE, true, false);
            } else if (viewExandStatus == ExpandStatus.COLLAPSED) {
                mTxtDesc.setSingleLine(true);
                mTxtDesc.setText(str);
                setArrowResAndVisibility(View.VISIBLE, false, false);
            } else if (viewExandStatus == ExpandStatus.NONE) {
                mTxtDesc.setSingleLine(true);
                mTxtDesc.setText(str);
                setArrowResAndVisibility(View.INVISIBLE, true, false);
            }
        }
    }

    /**
     * Any running rotation is cleared first, and the rotation is applied only when the arrow will
     * be visible; changeState is true only when called from changeExpandView, so a user toggle is
     * distinguishable from a plain redraw.
     */
    public void setArrowResAndVisibility(int visiable, boolean up,
            boolean changeState) {
        if (divider != null) {
            divider.clearAnimation();
            if (visiable == View.VISIBLE) {
                divider.setRotate(!up, changeState);
            }
            divider.setVisibility(visiable);
        }
    }

    /**
     * Toggles COLLAPSED to EXPAND and EXPAND back to COLLAPSED. Any other state, including null
     * before measurement, is set to NONE with the arrow hidden, and the pending measurement may
     * later replace that NONE.
     */
    public void changeExpandView() {
        BaseAppInfo.ExpandStatus viewExandStatus;
        if (mFrom == FROM_TASK_LIST) {
            viewExandStatus = getData().getViewExpandStatus();
        } else {
            viewExandStatus = mViExpandStatus;
        }

        if (viewExandStatus == ExpandStatus.COLLAPSED) {
            mTxtDesc.setSingleLine(false);
            setArrowResAndVisibility(View.VISIBLE, false, true);
            if (mFrom == FROM_TASK_LIST) {
                getData().setViewExpandStatus(ExpandStatus.EXPAND);
            } else {
                mViExpandStatus = ExpandStatus.EXPAND;
            }
        } else if (viewExandStatus == ExpandStatus.EXPAND) {
            mTxtDesc.setSingleLine(true);
            setArrowResAndVisibility(View.VISIBLE, true, true);
            if (mFrom == FROM_TASK_LIST) {
                getData().setViewExpandStatus(ExpandStatus.COLLAPSED);
            } else {
                mViExpandStatus = ExpandStatus.COLLAPSED;
            }
        } else {
            mTxtDesc.setSingleLine(true);
            setArrowResAndVisibility(View.INVISIBLE, true, false);
            if (mFrom == FROM_TASK_LIST) {
                getData().setViewExpandStatus(ExpandStatus.NONE);
            } else {
                mViExpandStatus = ExpandStatus.NONE;
            }
        }
    }

    @Override
    public void setData(TaskInfo data) {
        // Clearing the holder's own state makes a reused row measure again; in task-list mode the
        // state lives on the TaskInfo, so tasks already measured skip measuring.
        mViExpandStatus = null;
        super.setData(data);
    }

    /**
     * Fills every view from the bound task; it must run after setData, since each step reads
     * getData().
     */
    public void setupTaskHoder() {
        TaskInfo task = getData();
        // Tasks still to do; for example a total of 5 with 2 finished leaves 3.
        int left = task.getTotalNum() - task.getFinishedNum();
        // Plain title when the total is 1 or -1, or when the total is positive and nothing is
        // left; otherwise a count follows, as in "Name(2/5)". A total of 0 with 0 finished matches
        // neither case and shows "(0/0)".
        if (task.getTotalNum() == 1 || task.getTotalNum() == -1
                || (!(left > 0) && task.getTotalNum() > 0)) {
            setTxtTitle(task.getName());
        } else {
            // A finished count of -2 is shown as 0.
            if (task.getFinishedNum() == -2) {
                setTxtTitle(task.getName() + "(0/" + task.getTotalNum() + ")");
            } else {
                setTxtTitle(task.getName() + "(" + task.getFinishedNum() + "/"
                        + task.getTotalNum() + ")");
            }
        }

        setTxtScore(task.getScore());
        // Done when nothing is left, except that a total of -1 is never treated as done; done
        // tasks get a button that cannot be clicked.
        if (left <= 0 && task.getTotalNum() != -1) {
            setTxtOperator(this.getActivity().getString(R.string.task_done));
            setTxtOperatorFinished();
            setTetOperatorClickable(false);
        } else {
            // Open tasks register for login callbacks with an id chosen by the hosting activity,
            // so onLoginOK can resume a task started before login.
            if (getActivity() instanceof AccountPersonalActivity) {
                TaskCenterManager.getInstance(getActivity())
                        .regsiterLoginOKObserver(2,
                                this);
            } else if (getActivity() instanceof TaskCenterActivity) {
                TaskCenterManager.getInstance(getActivity()).regsiterLoginOKObserver(1,
                        this);
            }
            setTxtOperator(getActivity().getString(R.string.task_do));
            setTxtOperatorUnfinished();
            setTetOperatorClickable(true);
        }
        // The description goes last; it may post a measurement, while the title, score and button
        // are set at once.
        setTxtDescription(task.getDescription());
    }

    public void blockLayoutRequest() {
        mBlockLayout = true;
    }

    public void unblockLayoutRequest() {
        mBlockLayout = false;
    }

    @Override
    public void loadImages() {
    }

    @Override
    public void cancelLoadImages() {
    }

    /**
     * Root row: centerLayout spans the width and holds the button column aligned right, the arrow
     * to its left and right of the title, and the title/score column left of the arrow. The
     * description is added straight to the root below them. The root and the button share one
     * click listener, and onClick separates them by id.
     */
    private void initView() {
        mRootView = new RelativeLayout(getActivity());
        mRootView.setOnClickListener(this);
        mRootView.setBackgroundResource(R.drawable.bg_list_item);
        int padding_lr = getActivity().getDimensionPixel(R.dimen.center_personal_undernearth_panel_padding_lr);
        int padding_tb = getActivity().getDimensionPixel(R.dimen.center_personal_undernearth_panel_padding_tb);
        mRootView.setPadding(padding_lr, padding_tb, padding_lr, padding_tb);
        centerLayout = new RelativeLayout(getActivity());
        centerLayout.setId(R.id.task_info_holder_center_layout);
        RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mRootView.addView(centerLayout,centerLayoutParams);
        LinearLayout rightLayout = new LinearLayout(getActivity());
        rightLayout.setId(R.id.task_info_holder_right_layout);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        rightLayout.setGravity(Gravity.CENTER);
        mTxtOp = new MarketProgressBar(getActivity());
        mTxtOp.setId(R.id.task_info_holder_operator);
        mTxtOp.setBackgroundDrawable(getActivity()
                .getThemeDrawable(R.drawable.feautred_btn_new));
        mTxtOp.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.list_item_info_text_size));
        mTxtOp.setProgressTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt_new));
        mTxtOp.setInitialProgress(0);
        mTxtOp.setProgress(0,false);
        mTxtOp.setClickable(true);
        mTxtOp.setOnClickListener(this);
        // Keeps the button from mirroring the pressed state of the clickable row behind it.
        mTxtOp.setDuplicateParentStateEnabled(false);
        LinearLayout.LayoutParams opLayoutParams = new LinearLayout.LayoutParams(
                getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width),
                getActivity().getThemeDimensionPixel(R.dimen.list_progress_height));
        rightLayout.addView(mTxtOp, opLayoutParams);
        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        centerLayout.addView(rightLayout,rightLayoutParams);

        RelativeLayout leftLayout = new RelativeLayout(getActivity());
        leftLayout.setId(R.id.task_info_holder_left_layout);
        mTxtTitle = new TextView(getActivity());
        mTxtTitle.setId(R.id.task_info_holder_title);
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_17_pt));
        mTxtTitle.setSingleLine();
        mTxtTitle.setTypeface(Typeface.DEFAULT);
        mTxtTitle.setTextColor(getActivity().getThemeColor(R.color.setting_title_color));
        mTxtTitle.setEllipsize(TruncateAt.END);
        RelativeLayout.LayoutParams txtTitleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLayout.addView(mTxtTitle,txtTitleLayoutParams);
        divider = new RotateButton(getActivity());
        divider.setImageResource(R.drawable.arrow_up);
        divider.setId(R.id.task_info_holder_splite);
        divider.setFocusable(false);
        divider.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dividerLayoutParams.addRule(RelativeLayout.LEFT_OF,rightLayout.getId());
        dividerLayoutParams.addRule(RelativeLayout.RIGHT_OF,mTxtTitle.getId());
        dividerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Equal margins on both sides of the arrow.
        dividerLayoutParams.leftMargin = dividerLayoutParams.rightMargin = getActivity().getDimensionPixel(R.dimen.task_holder_divider_margin_lr);
        centerLayout.addView(divider,dividerLayoutParams);
        mTxtScore = new TextView(getActivity());
        mTxtScore.setId(R.id.task_info_holder_score);
        mTxtScore.setGravity(Gravity.RIGHT);
        mTxtScore.setSingleLine();
        mTxtScore.setEllipsize(TruncateAt.END);
        mTxtScore.setTextColor(getActivity().getColorRes(R.color.task_score_color_list));
        Drawable drawable = getActivity().getResDrawable(R.drawable.ic_integral_normal);
        mTxtScore.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mTxtScore.setCompoundDrawablePadding(getActivity().dip2px(3));
        RelativeLayout.LayoutParams scoreLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scoreLayoutParams.addRule(RelativeLayout.BELOW,mTxtTitle.getId());
        scoreLayoutParams.topMargin = getActivity().getDimensionPixel(R.dimen.task_holder_title_desc_margin);
        leftLayout.addView(mTxtScore,scoreLayoutParams);
        // The title/score block has a fixed height taken from a dimension resource.
        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getActivity().getDimensionPixel(R.dimen.task_holder_body_content_height));
        leftLayoutParams.addRule(RelativeLayout.LEFT_OF, divider.getId());
        centerLayout.addView(leftLayout,leftLayoutParams);
        
        mTxtDesc = new TextView(getActivity());
        mTxtDesc.setTextColor(getActivity().getColorRes(R.color.update_desc_txt_color));
        mTxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.text_size_15_pt));
        mTxtDesc.setSingleLine(true);
        mTxtDesc.setGravity(Gravity.CENTER_VERTICAL);
        mTxtDesc.setEllipsize(TruncateAt.END);
        RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        descLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The description is not placed relative to the header; a fixed 52 dp top margin puts it
        // under the header block.
        descLayoutParams.topMargin = getActivity().dip2px(52);
        mRootView.addView(mTxtDesc,descLayoutParams);
    }

    public void setTxtDescColor(int color) {
        mTxtDesc.setTextColor(color);
    }

    public void setTxtDescSize(int resId) {
        mTxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimensionPixel(resId));
    }

    public void setTxtTitleColor(int color) {
        mTxtTitle.setTextColor(color);
    }

    public void setTxtTitleSize(int resId) {
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimensionPixel(resId));
    }
    
    /**
     * Only the root row and the action button use this listener, so any click except the button's
     * toggles the description.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() != R.id.task_info_holder_operator){
            changeExpandView();   
        } else {
            doClickTask(getActivity(), getData());
        }
    }

    /**
     * Both arguments must be non-null, otherwise nothing happens.
     */
    private void doClickTask(MarketBaseActivity context, TaskInfo task) {
        if ((context != null) && (task != null)) {
            // No stored user name: repeat clicks within 1000 ms are ignored. The task is saved in
            // TaskCenterManager for onLoginOK, a login toast is shown, and the account page opens
            // for a result.
            if (DataPref.getInstance(context).userNameIsEmpty()) { 
                if(CommonUtils.isDoubleClick(1000)){
                    return;
                }
                TaskCenterManager.getInstance(context).setTaskInfo(task);
                context.showToastSafe(context
                        .getString(R.string.task_toast_login), Toast.LENGTH_SHORT);
                Intent intent = new Intent(context,
                        AccountTransactionsActivity.class);
                intent.putExtra("PAGE_TYPE",
                        9);
                context.startActivityForResult(intent, 14);

            } else {                
                // The number after the first character of the type, so "T10" gives 10; a type that
                // cannot be parsed keeps -1, and like 0 it triggers nothing below.
                int type = -1;
                try {
                    type = Integer.valueOf(task.getType().substring(1));
                } catch (Exception e) {
                }
                if (type > 0) {
                    // Records the click path and a behaviour counter that depend on where the row
                    // is shown; a row with any other mFrom records nothing.
                    if(mFrom == FROM_USER_CENTER){
                        PathAnalysis.append(38797320L);
                        BehaviorAnalyze.getInstance(context).set("USER_CENTER_5500", 5);
                    } else if(mFrom == FROM_TASK_LIST){
                        PathAnalysis.append(38993921L);
                        BehaviorAnalyze.getInstance(context).set("TASK_CENTER_5500", 1);
                    }
                    
                    switch (type) {
                        case 1:
                            TaskCenterManager.getInstance(context)
                                    .submitSignTask(context);
                            break;
                        case 2:
                            context.startActivity(new Intent(context, TaskWellChoosenActivity.class));
                            break;
                        case 3:
                            context.startActivity(new Intent(context, InviteInstallAnzhiActivity.class));
                            break;
                        case 4:                            
                            Intent intent = new Intent(context, WapBindActivity.class);
                            intent.putExtra("next", "tel");
                            context.startActivity(intent);
                            break;
                        // These four types all open the featured home page.
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                            MarketBaseActivity.goHomeFeatrue(context);
                            break;
                        case 7:
                            context.startActivity(new Intent(context, GiftHomeActivity.class));
                            break;
                        // Installs the market update if a download with the same version code is
                        // in state 5, and otherwise starts a checked download.
                        case 10:
                            MarketUpdateInfo info = AppManager.getInstance(context)
                                    .getMarketUpdate();
                            DownloadInfo downInfo = DownloadManager.getInstance(context)
                                    .getDownloadInfo(info.getAid());
                            if ((downInfo != null)
                                    && (downInfo.getAppVersionCode() == info.getAppVersionCode())
                                    && (downInfo.getDownloadState() == 5)) {
                                DownloadManager.getInstance(context).installDownloaded(info,
                                        null);
                            } else {
                                DownloadManager.getInstance(context).checkAndDownload(context,
                                        info);
                            }
                            break;
                        case 11:
                            TaskCenterManager.getInstance(context)
                                    .showDialogInviteInstallCode(context);
                            break;
                        case 12:
                            context.startActivity(new Intent(context, CommentsListActivity.class));
                            break;
                        case 13:
                            context.startActivity(new Intent(context, SubjectCategoryActivity.class));
                            break;
                        // Opens MainActivity on tab 3, page 0, by wrapping the main intent inside
                        // an outer intent under EXTRA_MAIN_INTENT for handleOuterIntent.
                        case 14:
                            Intent intentHome = new Intent();
                            intentHome.setClass(context, MainActivity.class);

                            intentHome.putExtra("TAB_INDEX", 3);
                            intentHome.putExtra("PAGE_INDEX", 0);
                            intentHome.putExtra("EXTRA_FORCE_SWITCH", true);
                            intentHome.putExtra("EXTRA_CHANGE_TAB_INDEX", true);
                            intentHome.putExtra("EXTRA_CLEAR_TOP", true);
                            Intent outerIntent = new Intent();
                            outerIntent
                                    .putExtra("EXTRA_MAIN_INTENT", intentHome);
                            MainActivity.handleOuterIntent(context, outerIntent);
                            break;
                        default:
                            break;
                    }
                    // Every handled type except 4 calls blockAccountStatusCheck, including types
                    // that fall to the default branch.
                    if (type != 4) {
                        AccountManager.getInstance(context).blockAccountStatusCheck();
                    }
                }
            }
        }
    }
    
    /**
     * Runs after a login started from doClickTask; it does nothing without an activity or a saved
     * task.
     */
    @Override
    public void onLoginOK() {
        if(getActivity() == null){
            return ;
        }
        TaskCenterManager taskManager = TaskCenterManager.getInstance(getActivity());
        TaskInfo taskInfo = taskManager.getTaskInfo();
        if(taskInfo != null){
            String type = taskInfo.getType();
            // Types T1 and T2 are not resumed. Once setLoginCotinued(true) is set, further
            // callbacks see isLoginCotinued report true and skip, so the saved task runs once even
            // though several rows may be registered.
            if(!type.equals("T1") && !type.equals("T2") && !taskManager.isLoginCotinued()){
                // The task is fetched again by its type from the manager rather than reusing the
                // saved instance.
                doClickTask(getActivity(), taskManager.getTaskInfo(taskInfo.getType()));
                taskManager.setLoginCotinued(true);
            }
        }
    }
}
