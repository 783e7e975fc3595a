/*
 * Lists the user's feedback threads in a web page that reads the cached FeedbackManager data
 * through a JavaScript bridge. Through the bridge the page can open a thread, query its read state
 * and delete an entry. Opening a thread stores its id, so a later new-reply notice marks that
 * thread read and reloads. With EXTRA_REQUEST_PROTOCOL set, pull refresh recomputes the cache
 * first. Each load sends a read receipt when anything is unread, and also a load-complete report.
 * The activity registers as a read observer in onCreate and unregisters in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.priravan.market.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.FeedbackManager;
import com.priravan.market.model.FeedbackInfo;

import java.util.List;

import org.json.JSONObject;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.AppPrefs;
import unnamed.Logger;
import unnamed.MessageReceiptProtocol;
import unnamed.StatsReporter;
import unnamed.WebLoadCompleteRequest;

public class FeedbackListActivity extends WebPageBaseActivity implements
		FeedbackManager.OnFeedbackReadObserver {
	/**
	 * From EXTRA_REQUEST_PROTOCOL, false by default; while false, pull refresh leaves the cache as
	 * it is.
	 */
	private boolean requestProtocol = false;

	/**
	 * Id of the thread last opened from the page, 0 until one is opened. onNewReply compares it as
	 * a string with each entry's email field.
	 */
	private int selectedMsgId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatsReporter.leavePage(327680L);
		StatsReporter.enterPage(327681L);
		// Paired with unregisterFeedbackReadObs in onDestroy.
		FeedbackManager.getInstance(this).registerFeedbackReadObs(this);
	}

	@Override
	public ActionBar createActionBar() {
		ActionBar actionBar = super.createActionBar();
		// These ids are what onActionItemClick checks: 1 opens the commit screen and 2 opens the
		// help page.
		actionBar.addActionItem(1,
				R.drawable.mk_actionbar_msg, null);
		actionBar.addActionItem(2, R.drawable.mk_actionbar_help,
				null);
		return actionBar;
	}

	@Override
	protected String getPageUrl() {
		return AppPrefs.getInstance(this).getFeedbackListUrl();
	}

	@Override
	protected String initViews() {
		return getString(R.string.feed_back_mine);
	}

	@Override
	protected boolean isUseActionBar() {
		return false;
	}

	@Override
	protected void loadPage(String url) {
		// A receipt for the full list goes out only while at least one entry is unread; the url
		// argument is not used.
		if (FeedbackManager.getInstance(this).getUnReadCount() > 0) {
			MessageReceiptProtocol p = new MessageReceiptProtocol(this);
			p.setInput(
					new Object[] { FeedbackManager.getInstance(this)
							.getAllList() }).send();
		}
		WebLoadCompleteRequest req = new WebLoadCompleteRequest(this);
		req.setPath(StatsReporter.getPath());
		// Reports the configured list URL, not the url argument, together with the base page's
		// load error code.
		req.setInput(getPageUrl(), getLoadErrorCode()).send();
	}

	@Override
	protected void initExtras() {
		requestProtocol = getIntent().getBooleanExtra(
				"EXTRA_REQUEST_PROTOCOL", false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatsReporter.exitPage(327680L, true);
		// Stats are committed and then reset after the exit is recorded.
		StatsReporter.commit();
		StatsReporter.reset();
		FeedbackManager.getInstance(this).unregisterFeedbackReadObs(this);
	}

	@Override
	protected boolean isWebCacheEnabled() {
		return false;
	}

	@Override
	protected boolean canPullRefresh() {
		if (requestProtocol) {
			FeedbackManager cache = FeedbackManager.getInstance(this);
			// Same init-flag bracketing as the detail screen, but computeMessageData gets only the
			// empty string here.
			cache.setInitState(false);
			cache.computeMessageData("");
			cache.setInitState(true);
		}
		return true;
	}

	@Override
	protected AnzhiJavaScriptInterface createJavaScriptInterface() {
		return new JavaScriptInterface(this);
	}

	class JavaScriptInterface extends AnzhiJavaScriptInterface {

		public JavaScriptInterface(MarketBaseActivity activity) {
			super(activity);
		}

		@JavascriptInterface
		public String getAllMessage() {
			// The cached text is round-tripped through JSONObject so the page gets a parsed
			// object; any failure while parsing returns an empty string.
			String result = FeedbackManager.getInstance(
					FeedbackListActivity.this).loadAllMessage();
			try {
				return new JSONObject(result).toString();
			} catch (Exception e) {
				Logger.logException(e);
			}
			return "";
		}

		@JavascriptInterface
		public void inDetail(int type, int msgId) {
			// Saved before starting the detail screen so onNewReply can find this thread later.
			selectedMsgId = msgId;
			Intent intent = new Intent(FeedbackListActivity.this,
					FeedbackDetailActivity.class);
			// These extra names must match the ones FeedbackDetailActivity reads in initExtras.
			intent.putExtra("EXTRA_MSGID", msgId);
			intent.putExtra("EXTRA_TYPE", type);
			FeedbackListActivity.this.startActivity(intent);
		}

		@JavascriptInterface
		public int isReaded(int state, String msgId) {
			// The state argument is ignored; returns 1 when the manager reports the id as read,
			// otherwise 0.
			return FeedbackManager.getInstance(FeedbackListActivity.this)
					.isMessageReaded(msgId) ? 1 : 0;
		}

		@JavascriptInterface
		public void deleteMessage(int state, String msgId) {
			// The manager receives a FeedbackInfo that carries only the id, in its email field.
			FeedbackInfo info = new FeedbackInfo();
			info.setEmail(msgId);
			FeedbackManager.getInstance(FeedbackListActivity.this)
					.removeFeedbackInfo(info);
		}

	}

	@Override
	public void onActionItemClick(View view) {
		ActionItem item = (ActionItem) view.getTag();
		if (item.getId() == 1) {
			startActivity(new Intent(this, FeedbackCommitActivity.class));
		} else if (item.getId() == 2) {
			startActivity(new Intent(this, FeedbackHelpActivity.class));
		}

	}

	@Override
	public void onReaded() {

	}

	@Override
	public void onNewReply() {
		// Finds the thread opened last in the cached list and marks the first match read. It then
		// reloads through showLoading, even when nothing matched.
		List<FeedbackInfo> infos = FeedbackManager.getInstance(this)
				.getAllList();
		if (infos != null) {
			for (int i = 0; i < infos.size(); i++) {
				if (infos.get(i).getEmail()
						.equals(selectedMsgId + "")) {
					FeedbackManager.getInstance(this).setItemRead(infos.get(i));
					break;
				}
			}
		}
		showLoading();
	}

	@Override
	protected View createBottomCustomView() {
		return null;
	}

	@Override
	public boolean isTitleEnabled() {
		return false;
	}
}
