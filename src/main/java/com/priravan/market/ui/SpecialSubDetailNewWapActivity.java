/*
 * Hosts a web page for one special subject and bridges it to native features: praise, comments,
 * background music and the bottom comment bar. initExtras reads the subject from the launching
 * Intent. canPullRefresh prefetches the first detail page into subjectDetailCache, and the page's
 * own script fetches detail and comments through JavaScriptInterface. Shared state (subjectInfo,
 * musicState, markedRead, highOpinion) is changed by both script callbacks and activity callbacks.
 * onNavigate returns read and praise flags to the caller. Comment success starts a task-center
 * sync that either reports at once or polls the server.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.AppSessionState;
import unnamed.BackgroundExecutor;
import unnamed.FeedKeyInfo;
import unnamed.GiveHighOpinionRequest;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import unnamed.PreviewCommentManager;
import unnamed.SoftCommentReplyTask;
import unnamed.StatsReporter;
import com.priravan.market.net.protocol.SpecialSubjectDetailNewProtocol;
import com.priravan.market.net.protocol.SubjectDetailCommentListProtocol;
import com.priravan.market.ui.holder.SubjectDetailPinnerHeaderHolder;
import unnamed.TitleActionBar;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.control.TaskCenterManager;
import unnamed.TaskResultRequest;
import unnamed.TaskSyncResult;

public class SpecialSubDetailNewWapActivity extends WebPageBaseActivity
		implements ActionBar.OnActionItemClickListener {
	private long subjectId;
	private String subjectTitle;
	private String pageUrl;
	private boolean needLoad = true;
	// Cached subject detail of the first page, served to the page without a new request
	private StringBuilder subjectDetailCache = new StringBuilder();
	private int extraType;
	private int listPosition;
	private int subjectType;
	private SubjectInfoNew subjectInfo = new SubjectInfoNew();
	private boolean markedRead = false;
	private boolean highOpinion = false;

	private String requestPath = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The stats page begun here is ended in onDestroy with the same id. requestPath is
		// captured so every request this activity sends carries that stats path.
		StatsReporter.beginPage(43057152L);
		requestPath = StatsReporter.getPath();
		super.onCreate(savedInstanceState);
	}

	@Override
	public ActionBar createActionBar() {
		// The anonymous title bar adds the music (comment_bar) and share items before the base
		// menu. When the action bar is in use, it swaps its view for the custom bottom view.
		actionBar = titleBar = new WebTitleBar() {
			@Override
			public View createView() {
				if (SpecialSubDetailNewWapActivity.this.isUseActionBar()) {
					return SpecialSubDetailNewWapActivity.this.createCustomBottomView();
				}
				return super.createView();
			}

			@Override
			public void setupMenu(MarketBaseActivity activity) {
				addActionItem(R.id.comment_bar, 2131231283, null);
				addActionItem(R.id.share_bar, 2131231284, null);
				super.setupMenu(activity);
			}
		};
		if (!isTitleEnabled()) {
			if (isUseActionBar()) {
				titleView.setText(initViews());
			} else {
				((NavigationTitleBar) actionBar).setTitle(initViews());
			}
		}
		// The music item stays hidden until setTitleRes runs, which happens once the page or the
		// user sets a music state.
		actionBar.setItemVisibility(R.id.comment_bar, View.INVISIBLE);
		actionBar.setItemVisibility(R.id.share_bar, View.VISIBLE);
		((NavigationTitleBar) actionBar).setOnNavigationListener(this);
		actionBar.setItemVisibility(-4, View.VISIBLE);
		actionBar.setItemVisibility(-1, View.GONE);
		return actionBar;
	}

	@Override
	public void onActionItemClick(View view) {
		if (view.getTag() != null
				&& ((ActionItem) view.getTag()).getItemId() == R.id.comment_bar) {// 音乐按钮
			// Toggles the state: a current state of 1 sends 0 to the page, and any other value (0
			// or never set) sends 1.
			int state = 0;
			if (musicState == 1) {
				state = 0;
			} else {
				state = 1;
			}
			callJs("onBackGroundMusicChanged", new Object[] { state });
			setTitleRes(state);
		} else if (view.getTag() != null
				&& ((ActionItem) view.getTag()).getItemId() == R.id.share_bar) {// 分享按钮
			closeShare();
		} else {
			super.onActionItemClick(view);
		}
	}

	/**
	 * Music state as last applied by setTitleRes, normalized to 0 (off) or 1 (on).
	 */
	private int musicState = 0;

	/**
	 * Set from the JavaScript bridge thread and read on the UI thread. Until the page reports
	 * music, onResume and onPause leave the page's music alone.
	 */
	private AtomicBoolean musicRefreshed = new AtomicBoolean(false);

	@Override
	protected void onResume() {
		super.onResume();
		if (musicRefreshed.get()) {
			// onPause sent 0 to the page without changing musicState, so this restores what the
			// user had before leaving.
			callJs("onBackGroundMusicChanged", new Object[] { musicState });
			setTitleRes(musicState);
		}
		if (getWebFrame().getWebView() != null) {
			getWebFrame().getWebView().onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (musicRefreshed.get()) {
			callJs("onBackGroundMusicChanged", new Object[] { 0 });
		}
		if (getWebFrame().getWebView() != null) {
			getWebFrame().getWebView().onPause();
		}
	}

	@Override
	protected String getPageUrl() {
		return pageUrl;
	}

	@Override
	protected boolean canPullRefresh() {
		if (needLoad) {
			// Prefetches the first page (start 0, length 20) into subjectDetailCache, so
			// getSubjectDetail can answer the page's first call without a second request. Always
			// returns true, whatever the request does.
			SpecialSubjectDetailNewProtocol mSubjectRequest = new SpecialSubjectDetailNewProtocol(this);
			mSubjectRequest.setPath(requestPath);
			mSubjectRequest.setInput(0, 20, subjectId, extraType, listPosition,
					subjectType);
			mSubjectRequest.setOutput(subjectDetailCache, subjectInfo);
			mSubjectRequest.request();
		}
		return true;
	}

	@Override
	protected String initViews() {
		return subjectTitle;
	}

	@Override
	protected void loadPage(String url) {
		// Converts the pixel height back into density-independent units for the page. For example,
		// 102 px at density 2.0 becomes 51.
		callJs("setBottomHeight", new Object[] { (int) (dpToPx(51.0F) / getResources()
				.getDisplayMetrics().density) });
		// Once the page has loaded, onNavigate reports the subject as read.
		markedRead = true;
	}

	@Override
	protected void initExtras() {
		Intent intent = getIntent();
		needLoad = true;
		subjectId = intent.getLongExtra("SUBJECT_ID", 0);
		subjectTitle = intent.getStringExtra("title");
		pageUrl = intent.getStringExtra("EXTRA_URL");
		subjectType = intent.getIntExtra("EXTRA_SUBJECT_TYPE", 0);
		subjectInfo.setId(subjectId);
		subjectInfo.setTitle(subjectTitle);
		subjectInfo.setSubWapUrl(pageUrl);
		subjectInfo.setType7(subjectType);
		// Defaults to -1 when the caller gives no list position; it is passed unchanged into every
		// detail request.
		listPosition = intent.getIntExtra("SUBJECT_LIST_POSITION", -1);
		extraType = intent.getIntExtra("EXTRA_TYPE", 0);
		setParams(new Object[] { subjectId, subjectTitle, pageUrl });
	}

	public void refreshSubject(boolean refresh) {
		// Marks the subject praised and adds one to its approval total only if it was not praised
		// already and a header view exists, so a repeat call does not count twice.
		if (!subjectInfo.isGood() && headerView != null) {
			subjectInfo.setGood(true);
			subjectInfo.setSubApproveTotal(subjectInfo.getSubApproveTotal() + 1L);
			onHeaderAttached(headerView);
		}
		// refresh=true means one comment was just posted, so the comment count goes up by exactly
		// one per call.
		if (refresh) {
			subjectInfo.setSubCommentNum(subjectInfo.getSubCommentNum() + 1);
			onHeaderAttached(headerView);
		}
	}

	@Override
	protected void onHeaderAttached(View headerView) {
		if (headerView != null && headerView.getTag() instanceof SubjectDetailPinnerHeaderHolder) {
			SubjectDetailPinnerHeaderHolder subHeader = (SubjectDetailPinnerHeaderHolder) headerView.getTag();
			subHeader.setupHolder();
		}
	}

	private View headerView = null;

	@Override
	public int getTopHeight() {
		return dpToPx(35.0F);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PreviewCommentManager.getInstance(this).setDetailActivity(null);
		StatsReporter.endPage(43057152L, true);
		StatsReporter.flush();
		StatsReporter.reset();
	}

	@Override
	protected SoftCommentReplyTask createCommentRequest(String content) {
		SoftCommentReplyTask mComment = new SoftCommentReplyTask(this);
		// Builds the reply as a comment on the subject itself: it uses subjectInfo's id and passes
		// empty strings in place of the two text fields.
		mComment.setInput(content, subjectInfo.getId(), "", "", 1, 0, 2);
		return mComment;
	}

	@Override
	public void notifyPraiseOk(long commentId) {
		callJs("wapSubDetailPraiseOK", new Object[] { commentId });
	}

	@Override
	public void notifyCommentOk() {
		callJs("wapSubDetailCommentOK", new Object[0]);
	}

	@Override
	protected void onCommentSuccess(String content, long commentId, TaskSyncResult mTaskSyncRes) {
		// The comment info object is built and tagged, but only the refresh and the notifications
		// below act on the result.
		SubjectDetailCommentInfo subCommentInfo = SubjectDetailCommentInfo
				.createForSubject(this, content, subjectInfo, false);
		subCommentInfo.setCommentId(commentId);
		subCommentInfo.setCommentType(2);
		post2(new Runnable() {
			@Override
			public void run() {
				refreshSubject(true);
			}
		});

		// The sync value picks the path. 0 means the task result is already final, 1 means the
		// server is still settling it and must be polled, and -1 means failure. Any other value
		// leaves the task center untouched. notifyCommentOk runs on every path.
		if (mTaskSyncRes.getSync() == 0) {
			handleTaskResult(mTaskSyncRes);
		} else if (mTaskSyncRes.getSync() == 1) {
			runTaskWithRetry(mTaskSyncRes);
		} else if (mTaskSyncRes.getSync() == -1) {
			Logger.e("TaskResult:" + mTaskSyncRes.getFinishTime());
			if (TaskCenterManager.getInstance(this).isNeedToast(mTaskSyncRes.getCode())) {
				showToast((CharSequence) getString(2131559605),
						Toast.LENGTH_SHORT);
			}
			if (mTaskSyncRes.getCode() == 53003) {
				TaskCenterManager.getInstance(this).enForceErrorTaskData();
			}
		}
		notifyCommentOk();
	}

	private void runTaskWithRetry(TaskSyncResult data) {
		// Stops after 50 polls. Each poll first sleeps getQueryWait seconds (a wait of 2 blocks
		// this thread for 2000 ms), so whichever thread calls this is held for the whole polling
		// chain.
		if (data.getRetryCount() >= 50) {
			return;
		}
		try {
			Thread.sleep(data.getQueryWait() * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		TaskSyncResult mMajorSyncRes = new TaskSyncResult();
		TaskResultRequest mTaskRsultRequest = new TaskResultRequest(this);
		mTaskRsultRequest.setInput(data.getSyncLogId(), data.getRetryCount());
		mTaskRsultRequest.setOutput(new Object[] { mMajorSyncRes });
		int resultCode = mTaskRsultRequest.request();
		// A non-200 response ends polling silently, with no toast and no retry.
		if (resultCode == 200) {
			int code = mMajorSyncRes.getCode();
			switch (code) {
			case 0:// retry
				Logger.e("TaskResult:" + data.getFinishTime());
				// Poll code 0 means not ready yet: the count goes up and the method recurses,
				// which gives at most 50 stack frames.
				data.increaseRetryCount();
				runTaskWithRetry(data);
				break;
			case 1:// ok
				// Success reports the freshly polled result, not the original one passed in.
				handleTaskResult(mMajorSyncRes);
				break;
			default:
				Logger.e("TaskResult:" + data.getFinishTime());
				if (TaskCenterManager.getInstance(this).isNeedToast(mMajorSyncRes.getCode())) {
					showToast((CharSequence) getString(2131559605),
							Toast.LENGTH_SHORT);
				}
				if (mMajorSyncRes.getCode() == 53003) {
					TaskCenterManager.getInstance(this).enForceErrorTaskData();
				}
				break;
			}
		}
	}

	private void setTitleRes(final int state) {
		// May be called from the JavaScript bridge thread, so the action bar is touched only on
		// the UI thread. Any nonzero state shows the second icon and is stored as 1.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				musicState = state;
				if (state == 0) {
					actionBar.setItemVisibility(R.id.comment_bar, View.VISIBLE);
					actionBar.getItemView(R.id.comment_bar).setTagIcon(2131231283);
					musicState = 0;
				} else {
					actionBar.setItemVisibility(R.id.comment_bar, View.VISIBLE);
					actionBar.getItemView(R.id.comment_bar).setTagIcon(2131231285);
					musicState = 1;
				}
			}
		});
	}

	@SuppressLint("StringFormatMatches")
	private void handleTaskResult(TaskSyncResult majorSyncRes) {
		TaskCenterManager mTaskManager = TaskCenterManager.getInstance(this);
		// A totalQty of 0 is logged as bad data and then falls through to the single-task message.
		// Values -1 and 1 show only the points earned. Anything else shows a progress message:
		// finishedQty 2, totalQty 3 and 10 points gives one message built from 2, 3 and 10.
		switch (majorSyncRes.getTotalQty()) {
		case 0:
			Logger.e("res data totalQty error!");
		case -1:
		case 1:
			String msg = getString(2131559581,
					majorSyncRes.getPoint());
			mTaskManager.showTaskFinishedAmin(msg);
			break;
		default:
			msg = getString(2131559582,
					majorSyncRes.getFinishedQty(), majorSyncRes.getTotalQty(), majorSyncRes.getPoint());
			mTaskManager.showTaskFinishedAmin(msg);
			break;
		}
		TaskInfo task = mTaskManager.getTaskInfo(majorSyncRes.getTaskType());
		// Points are added to the session and listeners are notified only when the task center
		// knows this task type.
		if (task != null) {
			task.setFinishedNum(majorSyncRes.getFinishedQty());
			task.setTotalNum(majorSyncRes.getTotalQty());
			task.setFinishTime(majorSyncRes.getFinishTime());
			AppSessionState.getInstance().addWealthPoint(majorSyncRes.getPoint());
			mTaskManager.noticeTaskInfoChanged();
		}
	}

	@Override
	protected int getWebViewLayoutMode() {
		return 1;
	}

	@Override
	public void onNavigate() {
		// The result is set only if something changed. Otherwise the caller receives the default
		// result and no extras.
		if (markedRead || highOpinion) {
			Intent intent = new Intent();
			intent.putExtra("RESULT_DATA_ISREAD", markedRead);
			intent.putExtra("RESULT_DATA_ISHIGHOPINION", highOpinion);
			intent.putExtra("SUBJECT_ID", subjectId);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public boolean isBackGestureEnabled() {
		return false;
	}

	@Override
	protected AnzhiJavaScriptInterface createJavaScriptInterface() {
		return new JavaScriptInterface(this);
	}

	/**
	 * Methods here are called by page script on the WebView's JavaBridge thread, not the UI
	 * thread. This is why UI work is posted and network requests can run in place.
	 */
	class JavaScriptInterface extends AnzhiJavaScriptInterface {
		public JavaScriptInterface(MarketBaseActivity activity) {
			super(activity);
		}

		@JavascriptInterface
		public String getSubjectDetail(int start, int length) {
			// Only the exact first-page request (0, 20) is served from the prefetch cache, and
			// only once it is non-empty. Any other range goes to the network.
			if (start == 0 && length == 20 && subjectDetailCache.length() > 0) {
				return subjectDetailCache.toString();
			}
			StringBuilder retR = new StringBuilder();
			SpecialSubjectDetailNewProtocol mSubjectRequest = new SpecialSubjectDetailNewProtocol(
					SpecialSubDetailNewWapActivity.this);
			mSubjectRequest.setPath(requestPath);
			mSubjectRequest.setInput(start, length, subjectId, extraType,
					listPosition, subjectType);
			mSubjectRequest.setOutput(retR, subjectInfo);
			// The request runs synchronously, and the page gets an empty string for any non-200
			// result.
			if (200 == mSubjectRequest.request()) {
				return retR.toString();
			}
			return "";
		}

		@JavascriptInterface
		public String getSubjectCommentList(int start, int length) {
			StringBuilder retR = new StringBuilder();
			SubjectDetailCommentListProtocol mComments = new SubjectDetailCommentListProtocol(
					SpecialSubDetailNewWapActivity.this);
			// Comment lists are keyed by subject id plus FeedKeyInfo.featureTag of that id. The
			// same tag identifies comment praise records below.
			mComments.setInput(subjectId,
					FeedKeyInfo.featureTag(subjectId), start, length);
			mComments.setPath(requestPath);
			mComments.setOutput(
					new ArrayList<AppCommentInfo>(1), retR, start, subjectInfo);
			if (200 == mComments.request()) {
				return retR.toString();
			}
			return "";
		}

		@JavascriptInterface
		public void startSubjectCommentDetail(long commentId) {
			Intent intent = new Intent(SpecialSubDetailNewWapActivity.this,
					AppCommentDetailActivity.class);
			intent.putExtra("EXTRA_SUB_INFO", subjectInfo);
			intent.putExtra("EXTRA_COMMENT_ID", commentId);
			// An empty AppCommentInfo is registered as the preview before the detail screen opens.
			PreviewCommentManager.getInstance(SpecialSubDetailNewWapActivity.this)
					.setPreviewInfo(SpecialSubDetailNewWapActivity.this, new AppCommentInfo());
			startActivity(intent);
		}

		@JavascriptInterface
		public void addSubjectCommentPraise(final long commentId,
				int currentCount) {
			// A praise record for a comment is keyed by comment id, the subject's feature tag and
			// type 2. Its time field holds the displayed praise count.
			FeedKeyInfo mFeedKeyInfo = new FeedKeyInfo();
			mFeedKeyInfo.setAppId(commentId);
			mFeedKeyInfo.setPkgName(FeedKeyInfo.featureTag(subjectInfo.getId()));
			mFeedKeyInfo.setType(2);
			FeedKeyInfo feedKeyInfoCached = PreviewCommentManager.getInstance(
					getApplicationContext()).findRecord(mFeedKeyInfo);
			// A record already present means this comment was praised before: the user sees a
			// toast and no request is sent.
			if (feedKeyInfoCached == null) {
				// Stores the page's count plus one, so a comment shown with 4 praises now reports
				// 5 from getSubjectCommentPraiseCount. The local record is written before the
				// request, whose result is not checked.
				mFeedKeyInfo.setTime(currentCount + 1);
				PreviewCommentManager.getInstance(getApplicationContext())
						.updateRecord(mFeedKeyInfo, true);
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						GiveHighOpinionRequest mGiveHighOpinionReq = new GiveHighOpinionRequest(
								SpecialSubDetailNewWapActivity.this);
						mGiveHighOpinionReq.setPath(requestPath);
						mGiveHighOpinionReq.setInput(commentId, 2, subjectType,
								subjectInfo.getId());
						mGiveHighOpinionReq.request();
					}
				});
			} else {
				showToast(2131558744, Toast.LENGTH_SHORT);
			}
		}

		@JavascriptInterface
		public boolean isSubjectCommentPraised(long commentId) {
			FeedKeyInfo mFeedKeyInfo = new FeedKeyInfo();
			mFeedKeyInfo.setAppId(commentId);
			mFeedKeyInfo.setPkgName(FeedKeyInfo.featureTag(subjectInfo.getId()));
			mFeedKeyInfo.setType(2);
			FeedKeyInfo feedKeyInfoCached = PreviewCommentManager.getInstance(
					SpecialSubDetailNewWapActivity.this).findRecord(mFeedKeyInfo);
			// Looks only at the local praise record. The server is not queried.
			if (feedKeyInfoCached != null) {
				return true;
			} else {
				return false;
			}
		}

		@JavascriptInterface
		public long getSubjectCommentPraiseCount(long commentId) {
			FeedKeyInfo mFeedKeyInfo = new FeedKeyInfo();
			mFeedKeyInfo.setAppId(commentId);
			mFeedKeyInfo.setPkgName(FeedKeyInfo.featureTag(subjectInfo.getId()));
			mFeedKeyInfo.setType(2);
			FeedKeyInfo feedKeyInfoCached = PreviewCommentManager.getInstance(
					SpecialSubDetailNewWapActivity.this).findRecord(mFeedKeyInfo);
			if (feedKeyInfoCached != null) {
				return feedKeyInfoCached.getTime();
			} else {
				return 0;
			}
		}

		@JavascriptInterface
		public void addPraise() {
			// A subject can be praised once per activity. highOpinion then makes onNavigate return
			// the praise to the caller.
			if (!subjectInfo.isGood()) {
				subjectInfo.setGood(true);
				subjectInfo.setSubApproveTotal(subjectInfo.getSubApproveTotal() + 1L);
				highOpinion = true;
				// 已赞的专题缓存到本地
				FeedKeyInfo mFeedKeyInfo = new FeedKeyInfo();
				// A subject praise record uses type 1 and is keyed by subject id with subjectType
				// as text. Its time field holds the new approval total.
				mFeedKeyInfo.setAppId(subjectId);
				mFeedKeyInfo.setPkgName("" + subjectType);
				mFeedKeyInfo.setType(1);
				mFeedKeyInfo.setTime(subjectInfo.getSubApproveTotal());
				PreviewCommentManager.getInstance(getApplicationContext())
						.updateRecord(mFeedKeyInfo, true);
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						GiveHighOpinionRequest mGiveHighOpinionReq = new GiveHighOpinionRequest(
								SpecialSubDetailNewWapActivity.this);
						mGiveHighOpinionReq.setPath(requestPath);
						mGiveHighOpinionReq.setInput(subjectId, 1, subjectType);
						mGiveHighOpinionReq.request();
					}
				});
			} else {
				showToast(2131558744, Toast.LENGTH_SHORT);
			}
		}

		@JavascriptInterface
		public boolean isPraised() {
			return subjectInfo.isGood();
		}

		@JavascriptInterface
		public long getPraiseCount() {
			return subjectInfo.getSubApproveTotal();
		}

		@JavascriptInterface
		public void refreshBackGroundMusic(final int state) {
			// After this flag is set, onResume and onPause start forwarding music state to the
			// page.
			musicRefreshed.set(true);
			setTitleRes(state);
		}

		@JavascriptInterface
		public void showBottomComment(final int state) {
			post2(new Runnable() {
				@Override
				public void run() {
					// State 0 hides the bar. Any other value sizes it from a dimension resource,
					// sends that height to the page in density-independent units, then shows it.
					if (state == 0) {
						commentBar.setVisibility(View.GONE);
					} else {
						bottomHeight = getDimensionPixel(2131166105);
						callJs("setBottomHeight", new Object[] { (int) (bottomHeight / getResources().getDisplayMetrics().density) });
						commentBar.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
}
