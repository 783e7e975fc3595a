/*
 * Shows a feedback form with a description field, a contact field, a problem-type radio group, and
 * submit and cancel buttons. Static accessors give the separate listener, handler and thread
 * classes access to this activity's private state. submitFeedback shows a loading dialog, picks
 * the text to send based on mode, and starts a FeedbackSubmitThread. createContentView must run
 * before any submit, because it assigns both EditText fields. Dialog id 2 is the full-screen
 * dialog kept in the dialog field.
 */
package cn.ralrenex.market.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import unnamed.AnimationFactory;
import unnamed.BaseGoActivity;
import unnamed.ClickLogger;
import unnamed.DialogHelper;
import unnamed.FeedbackClickListener;
import unnamed.FeedbackHandler;
import unnamed.FeedbackSubmitThread;
import unnamed.LoadingDialogKeyListener;
import unnamed.ProblemTypeChangeListener;

public class GoSoftProblemsActivity extends BaseGoActivity implements View.OnFocusChangeListener {

	/**
	 * Chooses what submitFeedback sends: 4 takes the description and 5 takes the contact. Any
	 * other value, including the initial 1, leaves content as it was.
	 */
	private int mode = 1;
	private String problemId;
	/**
	 * Stays null until submitFeedback runs with mode 4 or 5.
	 */
	private String content;
	private EditText descriptionEdit, contactEdit;
	
	/**
	 * A single listener instance serves both the submit and cancel buttons.
	 */
	private View.OnClickListener clickListener = new FeedbackClickListener(this);

	private Dialog dialog;

	public Handler handler = new FeedbackHandler(this);

	// Accessors used by the listener, handler and thread helpers.
	public static int setMode(GoSoftProblemsActivity activity, int mode) {
		activity.mode = mode;
		return mode;
	}

	public static EditText getDescriptionEdit(GoSoftProblemsActivity activity) {
		return activity.descriptionEdit;
	}

	public static void showSoftInput(GoSoftProblemsActivity activity, View v) {
		activity.showSoftInput(v);
	}

	public static EditText getContactEdit(GoSoftProblemsActivity activity) {
		return activity.contactEdit;
	}

	public static void submitFeedback(GoSoftProblemsActivity activity) {
		activity.submitFeedback();
	}

	public static String getProblemId(GoSoftProblemsActivity activity) {
		return activity.problemId;
	}

	public static int getMode(GoSoftProblemsActivity activity) {
		return activity.mode;
	}

	public static String getContent(GoSoftProblemsActivity activity) {
		return activity.content;
	}

	public static Dialog getDialog(GoSoftProblemsActivity activity) {
		return activity.dialog;
	}

	/**
	 * Skips the request when the input method service or the view is missing. A RuntimeException
	 * from the service is swallowed, so a keyboard failure never reaches the caller.
	 */
	private void showSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && v != null)
			try {
				imm.showSoftInput(v, 0);
			} catch (RuntimeException e) {
			}
	}

	private void submitFeedback() {
		// The loading dialog is shown before validation, so the early return below must dismiss it
		// again.
		showLoadingDialog(2131296682, 2131361802);
		if (mode == 4) {
			// Mode 4 accepts the trimmed description even when it is empty.
			content = descriptionEdit.getEditableText().toString().trim();
		} else if (mode == 5) {
			// An empty contact after trimming, for example three spaces, aborts the submit. The
			// field gets focus, a warning background and an animation, a toast is shown, and no
			// thread starts.
			String contact = contactEdit.getEditableText().toString().trim();
			if (contact == null || TextUtils.isEmpty(contact)) {
				contactEdit.requestFocus();
				setInputBackground(contactEdit, 2130837534);
				showLoadingAnimation(contactEdit);
				Toast.makeText(this, R.string.str_feedback_tip,
						Toast.LENGTH_LONG).show();
				
				dismissLoadingDialog();
				return;
			}
			content = contact;
		}
		boolean isValid = true;
		if (isValid) {
			// The submit starts FeedbackSubmitThread with this activity and the value from
			// ClickLogger.getClickPath.
			String authToken = ClickLogger.getClickPath();
			new FeedbackSubmitThread(this, authToken).start();
		}
	}

	public void showLoadingAnimation(View mInputEt) {

		// The animation length is half of what getDimen returns for go_soft_loading_anim_time.
		Animation mGoSoftLoadingAnim = AnimationFactory.create(getDimen(R.dimen.go_soft_loading_anim_time) / 2);
		mInputEt.setAnimation(mGoSoftLoadingAnim);
	}

	public void setInputBackground(EditText contactValueEt, int backgroudId) {
		contactValueEt.setBackgroundResource(backgroudId);
		// Setting a background resource can replace the view's padding, so an 8 dip left padding
		// is applied afterwards. Top, right and bottom padding become 0.
		contactValueEt.setPadding(DialogHelper.dipToPx(this, 8), 0, 0, 0);

	}

	@Override
	protected void parseIntent() {
		Intent extras = getIntent();
		if (extras != null) {
			Bundle intentBundle = extras.getExtras();
			if (intentBundle != null) {
				// When extras are missing, flag and problemId keep their previous values. FLG
				// defaults to 1 when the bundle lacks it.
				flag = intentBundle.getByte("FLG", (byte) 1);
				problemId = intentBundle.getString("ID");
			}
		}
	}

	public int getPageId() {
		return 19267584;
	}

	protected View createContentView() {
		View dialogListContainer = inflater.inflate(
				R.layout.view_settings_feedback, null);

		View scrollView = dialogListContainer
				.findViewById(R.id.svSetFeedback);
		if (scrollView != null) {
			// The background is loaded through getSkinContext rather than this activity's
			// resources. The null check lets the layout omit svSetFeedback.
			scrollView.setBackgroundDrawable(DialogHelper.loadDrawable(getSkinContext(),
					R.drawable.bkg_message_body, null));
		}

		descriptionEdit = (EditText) dialogListContainer
				.findViewById(R.id.etFedDescription);
		descriptionEdit.setOnFocusChangeListener(this);
		contactEdit = (EditText) dialogListContainer
				.findViewById(R.id.etFedContact);
		contactEdit.setOnFocusChangeListener(this);

		RadioGroup rgTopSkins = (RadioGroup) dialogListContainer
				.findViewById(R.id.rgFeedSkin);
		rgTopSkins.setOnCheckedChangeListener(new ProblemTypeChangeListener(this));

		Button btnFeedSubmit = (Button) dialogListContainer
				.findViewById(R.id.btnFeedSubmit);
		btnFeedSubmit.setOnClickListener(clickListener);
		Button btnFeedCancel = (Button) dialogListContainer
				.findViewById(R.id.btnFeedCancel);
		btnFeedCancel.setOnClickListener(clickListener);

		return dialogListContainer;
	}

	protected View createFooterView() {
		return null;
	}

	protected void initHeaderLeft() {

	}

	protected void initHeaderExtra() {

	}

	protected void initHeaderTitle() {
		TextView headlineTv = (TextView) headerView.findViewById(R.id.tvWebHeadline);
		headlineTv.setText(R.string.title_market_settings_feedback);
		headlineTv.setTextColor(getColorValue(R.color.txt_line1_top));
	}

	protected void initHeaderRight() {

	}

	protected View createBodyView() {
		return null;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog layoutDialog;
		switch (id) {
		case 2:
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			
			View viewMessage = inflater.inflate(
					R.layout.full_screen_dialog_view, null);

			dialog.setContentView(viewMessage);

			RelativeLayout fullDialogContainer = (RelativeLayout) viewMessage
					.findViewById(R.id.rlLoadingBkg);
			fullDialogContainer.setBackgroundColor(getAppContext().getResources().getColor(R.color.black_opacity_70));

			dialog.setOnKeyListener(new LoadingDialogKeyListener(this));

			layoutDialog = dialog;
			break;
		default:
			layoutDialog = super.onCreateDialog(id);
		}
		return layoutDialog;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		switch (v.getId()) {
		case R.id.etFedDescription:
			setInputBackground(descriptionEdit,
					R.drawable.bkg_stats_feed_edight);
			break;
		case R.id.etFedContact:
			setInputBackground(contactEdit, R.drawable.bkg_stats_feed_edight);
			break;
		}
	}
}
