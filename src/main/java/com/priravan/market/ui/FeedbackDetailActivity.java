/*
 * Shows one feedback conversation in a web page and lets the user post a reply from a native input
 * bar at the bottom. The message id and type come from the launching intent, and the type picks
 * both the page URL query and the title. The conversation JSON lives in feedDetailJson. Pull
 * refresh passes that buffer to the detail protocol as its output, and the page reads it back
 * through the getDetail bridge call. After the server accepts a reply, the new row is appended to
 * the buffer locally and the page is told to refresh. Loading the page also recomputes the
 * feedback cache through TaskExecutor2 and may send a read receipt for the whole list.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.FeedbackManager;
import com.priravan.market.model.FeedbackInfo;
import com.priravan.market.net.protocol.FeedbackReplyProtocol;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.AppPrefs;
import unnamed.BackgroundExecutor;
import unnamed.Logger;
import unnamed.MessageDetailProtocol;
import unnamed.MessageReceiptProtocol;
import unnamed.StringUtils;
import unnamed.TaskExecutor2;

public class FeedbackDetailActivity extends WebPageBaseActivity implements
		ActionBar.OnActionItemClickListener, View.OnClickListener {
	/**
	 * Message id from EXTRA_MSGID, 0 when absent. It is used as an int for the protocols and, in
	 * string form, as the key into FeedbackManager, where a FeedbackInfo carries it in its email
	 * field.
	 */
	private int msgId;
	/**
	 * A value of 2 selects the feed_back_msg title and any other value selects feed_back_qa. It is
	 * also appended to the page URL as the type query parameter.
	 */
	private int type;
	/**
	 * Conversation JSON that the detail protocol writes into, the getDetail bridge reads, and the
	 * reply task replaces with a copy holding the new DATA row.
	 */
	private StringBuilder feedDetailJson;
	private Button mSendButton;
	private EditText mSendEdit;
	/**
	 * Cache entry for msgId, looked up once in initExtras; it is null when the cache has no such
	 * id. loadPage compares it by reference with a later lookup.
	 */
	private FeedbackInfo mInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public ActionBar createActionBar() {
		ActionBar actionBar = super.createActionBar();
		actionBar.addActionItem(1, R.drawable.mk_actionbar_help,
				null);
		return actionBar;
	}

	@Override
	protected void initExtras() {
		Intent intent = getIntent();
		msgId = intent.getIntExtra("EXTRA_MSGID", 0);
		type = intent.getIntExtra("EXTRA_TYPE", 0);
		// Starts empty, so getDetail returns an empty string until the detail protocol has written
		// into it.
		feedDetailJson = new StringBuilder();
		Logger.e("mMsgId " + msgId + ", type = " + type);

		// The cache is keyed by the id in string form; an entry that is found is marked read at
		// once.
		mInfo = FeedbackManager.getInstance(this).getMessage(msgId + "");
		if (mInfo != null) {
			FeedbackManager.getInstance(this).setItemRead(mInfo);
		}
	}

	@Override
	protected String getPageUrl() {
		// The base URL comes from stored preferences; with type 2 it ends in ?type=2.
		return AppPrefs.getInstance(this).getDetailFeedbackUrl()
				+ "?type=" + type;
	}

	@Override
	protected String initViews() {
		return type == 2 ? getString(R.string.feed_back_msg)
				: getString(R.string.feed_back_qa);
	}

	@Override
	protected void loadPage(String url) {
		// The url argument is ignored; the cache work is handed to TaskExecutor2 instead of
		// running inline.
		TaskExecutor2.execute(new Runnable() {

			@Override
			public void run() {
				FeedbackManager cache = FeedbackManager
						.getInstance(FeedbackDetailActivity.this);
				// The init flag is off only while computeMessageData runs; the list screen's pull
				// refresh uses the same bracketing.
				cache.setInitState(false);
				// The count returned for the recomputed data, with mInfo passed in; a positive
				// count alone is not enough to send a receipt.
				int count = cache.computeMessageData("", mInfo);
				cache.setInitState(true);
				// only send the receipt when the cached entry was replaced
				if (count > 0
						&& FeedbackManager.getInstance(FeedbackDetailActivity.this)
								.getMessage("" + msgId) != mInfo) {
					// The receipt carries the whole cached list, not just this message.
					new MessageReceiptProtocol(FeedbackDetailActivity.this)
							.setInput(new Object[] { FeedbackManager.getInstance(
									FeedbackDetailActivity.this).getAllList() })
							.send();
				}
			}
		});
	}

	@Override
	protected View createBottomCustomView() {
		// Builds the reply bar in code: the send button is pinned right and the single-line input
		// fills the space to its left.
		RelativeLayout rootView = new RelativeLayout(this);
		rootView.setBackgroundResource(R.drawable.mk_bottom_bar_bg);
		rootView.setMinimumHeight(getDimenPixelSize(R.dimen.mk_bottom_bar_default_height));
		int horizontalPadding = dpToPx(7.0F);
		rootView.setPadding(horizontalPadding, 0, horizontalPadding,
				dpToPx(4.0F));

		mSendButton = new Button(this);
		// An explicit id is needed so the edit text's LEFT_OF rule can refer to the button; it
		// only has to be unique among this layout's children.
		mSendButton.setId(1);
		mSendButton.setText(R.string.feed_back_send);
		mSendButton.setTextColor(getThemeColorStateList(R.color.mk_btn_text_color_selector));
		mSendButton.setOnClickListener(this);
		mSendButton.setBackgroundDrawable(getThemeDrawable(R.drawable.mk_btn_bg_selector));
		int p1 = dpToPx(6.0F), p2 = dpToPx(4.0F);
		mSendButton.setPadding(p1, p2, p1, p2);

		android.widget.RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rootView.addView(mSendButton, rlp);

		mSendEdit = new EditText(this);
		mSendEdit.setBackgroundDrawable(getThemeDrawable(R.drawable.mk_input_bg_selector));
		mSendEdit.setMinHeight(dpToPx(45.0F));
		mSendEdit.setHint(R.string.feed_back_send_hint);
		mSendEdit.setHintTextColor(getThemeColor(R.color.mk_text_m_gray));
		mSendEdit.setTextColor(getThemeColor(R.color.mk_text_dark_color));
		mSendEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getThemeDimenPixelSize(R.dimen.mk_text_size_normal));
		mSendEdit.setSingleLine();

		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.LEFT_OF, mSendButton.getId());
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Leaves a 7 dp gap between input and button, the same as the bar's side padding.
		rlp.rightMargin = dpToPx(7.0F);
		rootView.addView(mSendEdit, rlp);
		return rootView;
	}

	@Override
	public int getBottomViewHeight() {
		// The bottom area height reported to the base page: 50 dp converted to pixels for the
		// screen density.
		return dpToPx(50.0F);
	}

	@Override
	public void onClick(View v) {
		if (v == mSendButton) {
			// 提交
			if (StringUtils.isEmpty((CharSequence) mSendEdit.getText().toString())) {
				showToast(R.string.feed_back_send_empty, Toast.LENGTH_SHORT);
				return;
			}
			// Disabled while the request runs to block duplicate sends; each result branch below
			// re-enables it through post2.
			mSendButton.setEnabled(false);
			BackgroundExecutor.execute(new Runnable() {

				@Override
				public void run() {
					// A blank FeedbackInfo keyed by the message id receives the server reply
					// through setOutput and is then merged into the cache.
					FeedbackInfo info = new FeedbackInfo();
					info.setEmail(msgId + "");
					FeedbackReplyProtocol p = new FeedbackReplyProtocol(
							FeedbackDetailActivity.this);
					p.setInput(msgId, mSendEdit.getText().toString());
					// request() returns the status code; only 200 counts as sent, and any other
					// code goes to the failure branch.
					int result = p.setOutput(info).request();
					if (result == 200) {// 成功
						FeedbackManager.getInstance(FeedbackDetailActivity.this)
								.updateFeedbackInfo(info);
						Date now = new Date(System.currentTimeMillis());
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"MM-dd HH:mm");
						String time = dateFormat.format(now);
						try {
							// Parsing throws JSONException while the buffer is still empty or
							// lacks a DATA array. The catch then only resets the input and button
							// and leaves the buffer unchanged.
							JSONObject jsonObject = new JSONObject(
									feedDetailJson.toString());
							JSONArray jsonArray = jsonObject
									.getJSONArray("DATA");
							// A new DATA row is a positional array of six values: reply text, the
							// feedback_user label, the time string, 0, and two empty strings.
							JSONArray item = new JSONArray();
							item.put(mSendEdit.getText().toString());
							item.put(getThemeString(R.string.feedback_user));
							item.put(time);
							item.put(0);
							item.put("");
							item.put("");
							jsonArray.put(item);
							// Replaces the buffer with the re-serialized object, so later
							// getDetail calls return the conversation including the new row.
							feedDetailJson = new StringBuilder();
							feedDetailJson.append(jsonObject);
							post2(new Runnable() {

								@Override
								public void run() {
									// The input is cleared only here, after its text has already
									// been copied into the row.
									mSendEdit.setText("");
									mSendButton.setEnabled(true);
								}
							});
							showToast(R.string.user_feed_send_succ,
									Toast.LENGTH_SHORT);
						} catch (JSONException e) {
							Logger.logException(e);
							post2(new Runnable() {

								@Override
								public void run() {
									mSendEdit.setText("");
									mSendButton.setEnabled(true);
								}
							});
						}
						// Runs on success whether or not the JSON update worked, calling the
						// page's refresh script with the string 2.
						callJs("refresh", new Object[] { "2" });
					} else {// 失败
						// The typed text is kept for a retry; only the button is re-enabled.
						showToast(R.string.user_feed_send_fail,
								Toast.LENGTH_SHORT);
						post2(new Runnable() {

							@Override
							public void run() {
								mSendButton.setEnabled(true);
							}
						});

					}
				}
			});
		}

	}

	@Override
	protected AnzhiJavaScriptInterface createJavaScriptInterface() {
		// Swaps in a bridge that exposes getDetail to the page.
		return new FeedbackDetailJavaInterface(this);
	}

	class FeedbackDetailJavaInterface extends AnzhiJavaScriptInterface {

		public FeedbackDetailJavaInterface(MarketBaseActivity activity) {
			super(activity);
		}

		@JavascriptInterface
		public String getDetail(int type, int msgId) {
			Logger.e("type = " + type + " msgId = " + msgId);
			return feedDetailJson.toString();
		}

	}

	@Override
	protected boolean canPullRefresh() {
		// Pull refresh sends the detail request with feedDetailJson as its output target and
		// always reports true.
		MessageDetailProtocol protocol = new MessageDetailProtocol(this);
		protocol.setInput(new Object[] { msgId }).setOutput(feedDetailJson)
				.send();

		return true;
	}

	@Override
	protected boolean isUseActionBar() {
		return false;
	}

	@Override
	public boolean shouldInterceptUrl() {
		return true;
	}

	@Override
	public void onActionItemClick(View view) {
		// Id 1 is the help item added in createActionBar.
		ActionItem item = (ActionItem) view.getTag();
		switch (item.getId()) {
		case 1:
			startActivity(new Intent(this, FeedbackHelpActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public boolean isTitleEnabled() {
		return false;
	}

}
