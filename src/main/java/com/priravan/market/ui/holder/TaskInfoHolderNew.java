/*
 * Builds one task-list row in code and fills it from a TaskInfo: a title with an optional progress
 * count, a score label and an operator button. setupHolder must run after construction to set the
 * texts. It also decides whether the button shows the finished style and is not clickable, or the
 * to-do style and is clickable. A click on the button goes through doClickTask. For a logged-out
 * user, doClickTask stores the task with TaskCenterManager and opens the login page. Otherwise it
 * parses a numeric id from the task type and dispatches to the matching screen or action. After a
 * later login, onLoginOK takes the stored task back from TaskCenterManager and replays it once.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AccountManager;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.CommentsListActivity;
import com.priravan.market.ui.GiftHomeActivity;
import com.priravan.market.ui.InviteInstallAnzhiActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SubjectCategoryActivity;
import com.priravan.market.ui.TaskWellChoosenActivity;
import com.priravan.market.ui.WapBindActivity;
import com.priravan.market.ui.widget.MarketProgressBar;

public class TaskInfoHolderNew extends BaseHolder<TaskInfo> implements
		View.OnClickListener, TaskCenterManager.OnActivityLoginObserver {

	/**
	 * Operator button; setupHolder sets its center text, style and clickability, and its clicks go
	 * to onClick.
	 */
	private MarketProgressBar mTxtOp;
	private LinearLayout mRootView;
	private TextView mTitleView;
	private TextView mScoreView;

	/**
	 * initView runs here, so every view exists before any setter is called; nothing from the data
	 * is shown until setupHolder runs.
	 */
	public TaskInfoHolderNew(MarketBaseActivity activity, TaskInfo data) {
		super(activity, data);
		initView();
	}

	public LinearLayout getRootView() {
		return mRootView;
	}

	/**
	 * Layout is a vertical root holding a 60dp horizontal row (title, score, operator button) with
	 * a 1px divider below it.
	 */
	public void initView() {
		mRootView = new LinearLayout(getActivity());
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mRootView.setClickable(true);
		mRootView.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.bg_list_item));

		LinearLayout llContainer = new LinearLayout(getActivity());
		llContainer.setGravity(Gravity.CENTER_VERTICAL);
		llContainer.setOrientation(LinearLayout.HORIZONTAL);
		int paddingLR = mActivity.dip2px(12);
		llContainer.setPadding(paddingLR, 0, paddingLR, 0);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				mActivity.dip2px(60));
		mRootView.addView(llContainer, containerParams);

		mTitleView = new TextView(getActivity());
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
				.getThemeDimensionPixel(R.dimen.general_rule_f_6));
		mTitleView.setTextColor(mActivity
				.getThemeColor(R.color.general_rule_c_5));
		mTitleView.setGravity(Gravity.CENTER_VERTICAL);
		mTitleView.setLines(1);
		mTitleView.setEllipsize(TruncateAt.END);
		LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Zero width with weight 1 makes the title fill whatever the score and button leave, and
		// ellipsize at the end instead of pushing them out of the row.
		titleViewParams.weight = 1;
		llContainer.addView(mTitleView, titleViewParams);

		mScoreView = new TextView(getActivity());
		mScoreView.setTextColor(getActivity().getColorRes(
				R.color.task_score_color_list));
		mScoreView.setLines(1);
		mScoreView.setEllipsize(TruncateAt.END);
		mScoreView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		Drawable drawable = getActivity().getResDrawable(
				R.drawable.ic_integral_normal);
		mScoreView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
		mScoreView
				.setCompoundDrawablePadding(getActivity().dip2px(3));

		LinearLayout.LayoutParams scoreViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		scoreViewParams.leftMargin = scoreViewParams.rightMargin = mActivity.dip2px(8);
		llContainer.addView(mScoreView, scoreViewParams);

		mTxtOp = new MarketProgressBar(getActivity());
		mTxtOp.setId(R.id.task_info_holder_operator);
		mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new));
		mTxtOp.setProgressTextSize(getActivity().getThemeDimensionPixel(
				R.dimen.list_item_info_text_size));
		mTxtOp.setProgressTextColor(getActivity().getThemeColorStateList(
				R.color.featured_btn_txt_new));
		mTxtOp.setInitialProgress(0);
		mTxtOp.setProgress(0, false);
		mTxtOp.setClickable(true);
		mTxtOp.setOnClickListener(this);
		// Keeps the button's pressed state apart from the clickable root row.
		mTxtOp.setDuplicateParentStateEnabled(false);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width),
				getActivity().getThemeDimensionPixel(
						R.dimen.list_progress_height));
		llContainer.addView(mTxtOp, params);

		View view = new View(getActivity());
		view.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.divider));
		LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		mRootView.addView(view, lineLayoutParams);
	}

	public void setTxtTitle(String title) {
		// A null or empty title is ignored, so the view keeps its previous text; the score and
		// operator setters behave the same way.
		if (!StringUtils.isEmpty(title)) {
			mTitleView.setText(title);
		}
	}

	public void setTxtScore(String score) {
		if (!StringUtils.isEmpty(score)) {
			// The score gets a leading plus sign, e.g. "20" is shown as "+20".
			mScoreView.setText("+" + score);
		}
	}

	public void setTxtOperator(String txtOp) {
		if (!StringUtils.isEmpty(txtOp)) {
			mTxtOp.setCenterText(txtOp);
		}
	}

	public void setTxtOperatorUnfinished() {
		mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new));
		mTxtOp.setProgressTextColor(getActivity().getThemeColorStateList(
				R.color.featured_btn_txt_new));
	}

	public void setTxtOperatorFinished() {
		mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_open));
		mTxtOp.setProgressTextColor(getActivity().getThemeColorStateList(
				R.color.task_oprator_txt_finished_color));
	}

	public void setTetOperatorClickable(boolean clickable) {
		mTxtOp.setClickable(clickable);
	}

	public void setupHolder() {
		TaskInfo taskInfo = getData();
		// Remaining count, e.g. total 5 with 2 finished gives 3.
		int unFinished = taskInfo.getTotalNum() - taskInfo.getFinishedNum();

		// The plain name is shown when the total is 1 or -1, or when the task is fully done with a
		// positive total; otherwise the name gets a finished/total suffix, e.g. "Name(2/5)".
		if (taskInfo.getTotalNum() == 1 || taskInfo.getTotalNum() == -1
				|| (unFinished <= 0 && taskInfo.getTotalNum() > 0)) {
			setTxtTitle(taskInfo.getName());
		} else {
			// A finished count of -2 is displayed as 0, e.g. a total of 3 gives "Name(0/3)".
			if (taskInfo.getFinishedNum() == -2) {
				setTxtTitle(taskInfo.getName() + "(" + 0 + "/"
						+ taskInfo.getTotalNum() + ")");
			} else {
				setTxtTitle(taskInfo.getName() + "(" + taskInfo.getFinishedNum()
						+ "/" + taskInfo.getTotalNum() + ")");
			}
		}
		setTxtScore(taskInfo.getScore());

		// A total of -1 stays actionable even though unFinished is then negative: total -1 with 4
		// finished gives -5, but this branch is skipped.
		if (unFinished <= 0 && taskInfo.getTotalNum() != -1) {// 无无限完成的任务
			setTxtOperator(getActivity().getString(R.string.task_done));
			setTxtOperatorFinished();
			setTetOperatorClickable(false);
		} else {
			// Only a MainActivity host registers this holder for login callbacks, under key 3, so
			// onLoginOK is reached only there.
			if (getActivity() instanceof MainActivity) {
				TaskCenterManager.getInstance(getActivity())
						.regsiterLoginOKObserver(3, this);
			}
			setTxtOperator(getActivity().getString(R.string.task_do));
			setTxtOperatorUnfinished();
			setTetOperatorClickable(true);
		}
	}

	@Override
	public void onClick(View view) {
		doClickTask(getActivity(), getData());
	}

	private void doClickTask(MarketBaseActivity context, TaskInfo taskInfo) {
		// Called from onClick and again from onLoginOK after a login.
		if (context == null || taskInfo == null) {
			return;
		}

		// 未登录时记下任务，先跳转登录
		if (DataPref.getInstance(context).userNameIsEmpty()) {
			// A second tap within 1000 ms is dropped, so the login page is not opened twice.
			if (CommonUtils.isDoubleClick(1000)) {
				return;
			}
			// The stored task is what onLoginOK later reads back to resume.
			TaskCenterManager.getInstance(context).setTaskInfo(taskInfo);
			context.showToastSafe(context.getString(R.string.task_toast_login), Toast.LENGTH_SHORT);
			Intent loginIntent = new Intent(context, AccountTransactionsActivity.class);
			loginIntent.putExtra("PAGE_TYPE", 9);
			context.startActivityForResult(loginIntent, 14);
			return;
		}

		int taskId = -1;
		// The type is read as one leading character and then digits, e.g. "T12" gives 12; a null,
		// too short or non-numeric type leaves taskId at -1, and the click does nothing.
		try {
			taskId = Integer.valueOf(taskInfo.getType().substring(1));
		} catch (Exception e) {
		}
		if (taskId > 0) {
			// This is recorded for every positive id, including ids the switch does not handle.
			PathAnalysis.append(7340041L);
			switch (taskId) {
			case 1:// 每日签到
				TaskCenterManager.getInstance(context).submitSignTask(context);
				break;
			case 2:
				context.startActivity(new Intent(context,
						TaskWellChoosenActivity.class));
				break;
			case 3:// 邀请好友
				context.startActivity(new Intent(context,
						InviteInstallAnzhiActivity.class));
				break;
			case 4:// 绑定手机
				Intent bindPhoneIntent = new Intent(context,
						WapBindActivity.class);
				bindPhoneIntent.putExtra("next", "tel");
				context.startActivity(bindPhoneIntent);
				break;
			case 5:
			case 6:
				MarketBaseActivity.goHomeFeatrue(context);
				break;
			case 7:// 获取一款礼品
				context.startActivity(new Intent(context, GiftHomeActivity.class));
				break;
			case 8:
			case 9:
				MarketBaseActivity.goHomeFeatrue(context);
				break;
			case 10://更新安智
				MarketUpdateInfo updateInfo = AppManager.getInstance(context).getMarketUpdate();

				DownloadInfo downloadInfo = DownloadManager.getInstance(context).getDownloadInfo(updateInfo.getAid());

				// The update installs directly only when a download entry exists for its aid with
				// the same version code and download state 5; otherwise checkAndDownload takes
				// over.
				if (downloadInfo != null && downloadInfo.getAppVersionCode() ==
						updateInfo.getAppVersionCode() && downloadInfo.getDownloadState() == 5){
					DownloadManager.getInstance(context).installDownloaded(updateInfo, null);
				}else {
					DownloadManager.getInstance(context).checkAndDownload(context, updateInfo);
				}
				break;
			case 11: //邀请装安智
				TaskCenterManager.getInstance(context).showDialogInviteInstallCode(context);
				break;
			case 12: //发布评论
				context.startActivity(new Intent(context,
						CommentsListActivity.class));
				break;
			case 13:
				context.startActivity(new Intent(context,
						SubjectCategoryActivity.class));
				break;
			case 14:
				// The main-page request is wrapped under EXTRA_MAIN_INTENT in an outer intent
				// handed to MainActivity.handleOuterIntent.
				Intent mainIntent = new Intent();
				mainIntent.setClass(context, MainActivity.class);
				mainIntent.putExtra("TAB_INDEX", 3);
				mainIntent.putExtra("PAGE_INDEX", 0);
				mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
				mainIntent.putExtra("EXTRA_CHANGE_TAB_INDEX", true);
				mainIntent.putExtra("EXTRA_CLEAR_TOP", true);

				Intent intent = new Intent();
				intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);

				MainActivity.handleOuterIntent(context, intent);
				break;
			default:
				break;
			}
			// Every positive id except 4, including unhandled ones, ends with
			// blockAccountStatusCheck.
			if (taskId != 4) {
				AccountManager.getInstance(context).blockAccountStatusCheck();
			}
		}
	}
	
	@Override
	public void onLoginOK() {
		if(getActivity() == null) return;
		TaskCenterManager taskCenterManager = TaskCenterManager.getInstance(getActivity());
		TaskInfo taskInfo = taskCenterManager.getTaskInfo();
		if(taskInfo != null){
			String type = taskInfo.getType();
			if(!type.equals("T1")&&!type.equals("T2")){
				if(!taskCenterManager.isLoginCotinued()){
					doClickTask(getActivity(), taskCenterManager.getTaskInfo(taskInfo.getType()));
					taskCenterManager.setLoginCotinued(true);
				}
			}
		}
	}
}
