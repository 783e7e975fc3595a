/*
 * Asks the prize winner for an 11-digit phone number and submits it with the prize's user gift id.
 * The positive button checks the input in order: empty, wrong format, no network. It then shows a
 * blocking loading dialog and sends the request on a background task. If the server returns HTTP
 * 200 and state 0, it opens the success dialog with the number and closes itself. The negative
 * button opens the give-up dialog and passes along the same entry point.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;

import java.util.regex.Pattern;

import unnamed.AppSessionState;
import unnamed.InputRow;
import unnamed.LoadingDialog;
import unnamed.Logger;
import com.priravan.market.model.PrizeUserDataInfo;
import unnamed.ResultStateInfo;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.SubmitTelProtocol;
import unnamed.TaskExecutor2;

public class MarketPrizePhoneDialog extends DialogActivity {
	
	/**
	 * Prize record from GlobalData; its card value fills the title and its user gift id goes with
	 * the submission.
	 */
	private PrizeUserDataInfo app;
	
	private InputRow phoneInput;
	/**
	 * Entry point from EXTRA_FROM, default 1; it picks the stats event ids and, when 2, the
	 * download title and phone-card wording.
	 */
	private int from;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getIntExtra("EXTRA_FROM", 1);
		if (from == 1) {
			// Each entry point has its own stats event id, and onDestroy ends the one started
			// here.
			StatsReporter.start(39387136L);
		} else {
			StatsReporter.start(39452672L);
		}
		app = com.priravan.market.control.GlobalData.getInstance().getPrizeUserInfo();
		setupView();
		getWindow().setLayout((int) (getScreenMinSize() * 0.94), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (from == 1) {
			StatsReporter.end(39387136L, true);
		} else {
			StatsReporter.end(39452672L, true);
		}
		StatsReporter.flush();
		StatsReporter.reset();
		AppManager.getInstance(this).refresh();
	}
	
	private void setupView() {
		// The input row is built with its action button hidden, so the dialog's positive button is
		// the only way to submit.
		phoneInput = new InputRow(this) {

			@Override
			protected boolean showActionButton() {
				return false;
			}
			
		};
		
		if (from == 2) {
			initResources().updateTitleHeight();
			initResources().setTitle(R.string.market_dialog_title_download);
			phoneInput.setTitle(getThemeString(R.string.market_phone_dialog_whos_phone_card, new Object[] {app.getCardValue()}));
		} else {
			initResources().setTitle(R.string.market_dialog_title_reward_app);
			phoneInput.setTitle(getThemeString(R.string.market_phone_dialog_whats_phone_number, new Object[] {app.getCardValue()}));
		}
		phoneInput.setSubtitle(getThemeString(R.string.market_phone_dialog_what_is_apptraffic));
		phoneInput.setFooter(getThemeString(R.string.market_phone_dialog_submit_tips));
		initResources().setContentViewWithParams(phoneInput.getRoot(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		initResources().setPositiveButtonText(getThemeString(R.string.market_dialog_ok));
		initResources().setPositiveButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(phoneInput.getInputText())) {
            	 	showToast(getThemeString(R.string.market_speed_user_rank_input_notify_text), Toast.LENGTH_SHORT);
				} else {
					// The pattern accepts exactly eleven digits and nothing else: "12345678901"
					// passes, while "1234567890" or a number with spaces or a plus sign is
					// rejected.
					boolean result = Pattern.matches("^\\d{11}$", phoneInput.getInputText());
					if (!result) {
						showToast(getThemeString(R.string.market_input_phone_error), Toast.LENGTH_SHORT);
					} else {
						// Network is checked only after the format passes, so format errors are
						// reported even offline.
						if (MarketApplication.isNetworkDisabled()) {
							showToast(getThemeString(R.string.market_connect_notify_error), Toast.LENGTH_SHORT);
							return;
						}
						if (from == 1) {
							StatsReporter.start(39387137L);
						} else {
							StatsReporter.start(39452673L);
						}
						// The loading dialog cannot be cancelled, so it stays up until the request
						// finishes.
						final LoadingDialog progressDialog = new LoadingDialog(MarketPrizePhoneDialog.this);
            	 		progressDialog.setCancelable(false);
            	 		progressDialog.setMessage(R.string.market_toast_loading_text);
            	 		progressDialog.show();
						TaskExecutor2.runTask(new Runnable() {
					
							@Override
							public void run() {
								ResultStateInfo resultStateInfo = new ResultStateInfo();
								SubmitTelProtocol submitTelProtocol = new SubmitTelProtocol(getApplicationContext());
								submitTelProtocol.setPath(StatsReporter.getPath());
								// request() returns the HTTP status; the server's own verdict is
								// written into resultStateInfo through setOutput.
								int code = submitTelProtocol.setInput(app.getUserGiftId(), phoneInput.getInputText()).setOutput(new Object[] {
									resultStateInfo	
								}).request();
								if (200 == code) {
									Logger.info("resultStateInfo:" + resultStateInfo);
									// State 0 means the server accepted the number; any other
									// state shows the server's message instead.
									if (resultStateInfo.getState() == 0) {
										Intent successIntent = new Intent(MarketPrizePhoneDialog.this, MarketSubmitPhoneSuccessDialog.class);
										// The success dialog puts this number into its
										// congratulation text.
										successIntent.putExtra("EXTRA_PHONE_NUMBER", phoneInput.getInputText());
										successIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(successIntent);
										MarketPrizePhoneDialog.this.finish();
									} else {
										showToast(resultStateInfo.getMessage(), Toast.LENGTH_SHORT);
									}
								} else {
									showToast(getThemeString(R.string.market_toast_feed_error), Toast.LENGTH_SHORT);
								}
									
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
					}
				}
			}
		});
		
		initResources().setNegativeButtonText(R.string.market_phone_dialog_i_will_give_up);
		initResources().setNegativeButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// EXTRA_FROM is forwarded so the give-up dialog knows which entry point led here.
				Intent intent = new Intent(MarketPrizePhoneDialog.this, MarketGiveUpWriteDialog.class);
				intent.putExtra("EXTRA_FROM", from);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				MarketPrizePhoneDialog.this.finish();
			}
		});
	}
	
}
