/*
 * Lets the user rate an app and write a comment, then submits it. A click on the submit area runs
 * validation: a rating is required, then non-blank text. An optional confirm dialog may come next.
 * `submitComment` then shows a progress dialog and runs a `CommentSubmitTask` on `TaskRunner`. The
 * result arrives in `handleMessage` as code 0, 1 or 2. `buildComment` assembles the `CommentData`
 * that is returned to the caller with result code 100 on success. The static accessors let the
 * confirm listener and the task reach the text, rating, item and these private steps.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.ActivityCallback;
import unnamed.Analytics;
import unnamed.AnimationFactory;
import unnamed.AppItem;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.CommentConfirmListener;
import unnamed.CommentData;
import unnamed.CommentSubmitTask;
import unnamed.DialogBuilder;
import unnamed.SessionManager;
import unnamed.StringUtils;
import unnamed.TaskRunner;
import unnamed.ViewStyler;

public class PostCommentActivity extends BaseActivity implements
		ActivityCallback, View.OnClickListener {
	private int paddingVertical;
	private int paddingHorizontal;
	private RatingBar ratingBar;
	private EditText contentEditText;
	private LinearLayout submitContainer;
	/**
	 * Read from the "item" extra in `onCreate`; `buildComment` needs it for the app id and version
	 * name.
	 */
	private AppItem commentItem;
	/**
	 * Filled only by `buildComment`, reached through `requestBuildComment`, and stays null until
	 * then.
	 */
	private CommentData comment;

	// Accessors used by the confirm listener and the submit task.
	public static EditText getContentEditText(PostCommentActivity activity) {
		return activity.contentEditText;
	}

	public static void requestBuildComment(PostCommentActivity activity, String content) {
		activity.buildComment(content);
	}

	public static void requestSubmitComment(PostCommentActivity activity,
			String content, String actionResultDesc) {
		activity.submitComment(content, actionResultDesc);
	}

	public static AppItem getCommentItem(PostCommentActivity activity) {
		return activity.commentItem;
	}

	public static RatingBar getRatingBar(PostCommentActivity activity) {
		return activity.ratingBar;
	}

	@Override
	public View createContentView() {
		View contentView = null;
		// Converted from dp to pixels here, before the edit field uses them, and reapplied by
		// `setEditBackground` because a new background can change a view's padding.
		this.paddingVertical = dipToPx(this, 6.0F);
		this.paddingHorizontal = dipToPx(this, 8.0F);

		contentView = inflateView(2130903084);

		if (contentView != null) {
			this.ratingBar = ((RatingBar) contentView
					.findViewById(2131296345));
			this.ratingBar.setFocusable(true);
			this.ratingBar.setFocusableInTouchMode(true);
			this.ratingBar.requestFocus();

			this.contentEditText = ((EditText) contentView
					.findViewById(2131296502));
			ViewStyler.applyBackground(this.contentEditText, 2130837973);

			this.contentEditText.setPadding(this.paddingHorizontal,
					this.paddingVertical, this.paddingHorizontal,
					this.paddingVertical);
			this.contentEditText.setTextColor(getAppResources()
					.getColor(2131165268));
			this.submitContainer = ((LinearLayout) contentView
					.findViewById(2131296503));
			this.submitContainer.setOnClickListener(this);
		}

		return contentView;
	}

	public void setEditBackground(EditText view, int resId) {
		view.setBackgroundResource(resId);
		view.setPadding(this.paddingHorizontal, this.paddingVertical,
				this.paddingHorizontal, this.paddingVertical);
	}

	public void shakeView(View view) {
		view.setAnimation(AnimationFactory.createShake(10));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent data = getIntent();
		this.commentItem = ((AppItem) data.getParcelableExtra("item"));

		getActionBarController().setCallback(this);
		getActionBarController().setTitle(getStringById(2131361948));
	}

	@Override
	protected void handleMessage(Message msg) {
		// The progress dialog (id 2) is removed before any result is handled.
		removeDialogSafely(2);
		switch (msg.what) {
		// Code 0 means success: a toast, the built comment returned with result 100, and the
		// screen closes. Code 1 shows a failure toast and keeps the screen open for another try.
		// Code 2 shows the message string carried in `obj` and closes.
		case 0:
			showToast(2131361988, Toast.LENGTH_SHORT);

			Intent data = new Intent();
			data.putExtra("item", this.comment);
			setResult(100, data);
			finish();
			break;
		case 1:
			showToast(2131361989, Toast.LENGTH_SHORT);
			dismissDialog(2);
			break;
		case 2:
			showToast((String) msg.obj, Toast.LENGTH_SHORT);
			finish();
			break;
		default:
			break;
		}
	}

	private void validateAndSubmit(String actionResultDesc) {
		// The rating is checked first; a rating of zero stops before the text is read.
		if (this.ratingBar.getRating() <= 0.0F) {
			showToast(2131361983, Toast.LENGTH_SHORT);
		} else {
			String content = this.contentEditText.getText().toString();
			// Whitespace-only text counts as empty. The field gets focus, an error background and
			// a shake.
			if (StringUtils.isEmpty(content.trim())) {
				this.contentEditText.requestFocus();
				setEditBackground(this.contentEditText,
						2130837661);
				shakeView(this.contentEditText);

				showToast(2131361984, Toast.LENGTH_SHORT);
			} else if (SessionManager.getInstance(this).shouldConfirmComment()) {
				View dialogView = inflateView(2130903057);
				TextView promptText = (TextView) dialogView
						.findViewById(2131296423);
				CheckBox confirmCheckBox = (CheckBox) dialogView
						.findViewById(2131296425);

				confirmCheckBox.setText(2131361987);
				promptText.setText(2131361986);

				new DialogBuilder(this)
						.setContentView(dialogView)
						.setPositiveListener(new CommentConfirmListener(this,
								confirmCheckBox, actionResultDesc)).create()
						.show();
			} else {
				submitComment(content, actionResultDesc);
			}
		}
	}

	private void submitComment(String pContext, String actionResultDesc) {
		showProgressDialog(2131362076);

		TaskRunner.execute(new CommentSubmitTask(this,
				actionResultDesc, pContext));
	}

	private void buildComment(String pContext) {
		this.comment = new CommentData();
		String name;
		if (AppSettings.getInstance(this).isLoggedIn())
			name = maskUserName(this, AppSettings.getInstance(this)
					.getAccountName(), getStringById(2131361830));
		else {
			name = AppSettings.getInstance(this).getDefaultName();
		}
		this.comment.setContent(pContext);
		this.comment.setAppId(this.commentItem.getId());
		// Drops the fractional part, so a 3.5 rating is stored as 3.0.
		this.comment.setRating((float) (int) this.ratingBar.getRating());
		this.comment.setVersionName(this.commentItem.getVersionName());
		this.comment.setTime(StringUtils.formatTime(System
				.currentTimeMillis()));
		this.comment.setUserName(name);
	}

	/**
	 * Returns `tag` alone for a null or empty name. Otherwise it keeps `min(4, len/3)` characters
	 * at each end around "****". Examples: "abcdefghij" (10 characters) keeps 3 and gives
	 * tag+"abc****hij"; a 2-character name keeps 0 and gives tag+"****"; a 15-character name keeps
	 * 4.
	 */
	private String maskUserName(Context context, String userName, String tag) {
		String result = tag;

		if (!StringUtils.isEmpty(userName)) {
			int len = userName.length();
			if (len > 0) {
				int keep = Math.min(4, len / 3);
				StringBuilder builder = new StringBuilder();
				builder.append(tag).append(
						userName.substring(0, keep)).append("****").append(
						userName.substring(len - keep));

				result = builder.toString();
			}
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131296503:
			Analytics.logEvent(18087937);
			// The analytics track id becomes the action-result description passed through to the
			// submit task.
			validateAndSubmit(Analytics.getTrackId());
		}
	}

	@Override
	public void onCloseRequested() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
