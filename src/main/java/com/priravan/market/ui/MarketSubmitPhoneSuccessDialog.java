/*
 * Shows the confirmation after a phone number was submitted successfully, with the number
 * highlighted in the message. It needs the EXTRA_PHONE_NUMBER extra, and only the positive button
 * is visible.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;

import unnamed.DualTextRow;
import unnamed.StatsReporter;
import unnamed.StringUtils;

public class MarketSubmitPhoneSuccessDialog extends DialogActivity {

	private String phoneNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phoneNumber = getIntent().getStringExtra("EXTRA_PHONE_NUMBER");
		setupView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		StatsReporter.flush();
		StatsReporter.reset();
		AppManager.getInstance(this).refresh();
	}
	
	private void setupView() {
		DualTextRow dualTextRow = new DualTextRow(this, this);
		initResources().setTitle(R.string.market_phone_success_dialog_congratulations);
		initResources().setContentViewWithParams(dualTextRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		initResources().setPositiveButtonText(R.string.market_phone_success_dialog_ok);
		initResources().setNegativeButtonVisible(false);
		initResources().setNeutralButtonVisible(false);
		dualTextRow.setFirstLineSpacing(0.0f, 1.3f);
		// The number is assumed to end the formatted success string, since the highlight range is
		// counted back from its end.
		String success = getThemeString(R.string.market_phone_success_dialog_good, new Object[] {
			phoneNumber	
		});
		// The highlight covers the last phoneNumber.length() characters of success. For a
		// 30-character string and an 11-digit number, characters 19 to 30 are coloured, and the
		// appended body text is left plain.
		dualTextRow.setTxtFirst(StringUtils.highlightRange(success + "\n" + getThemeString(R.string.market_submited_phone_success_dialog_body),
				getThemeColor(R.color.app_name), success.length() - phoneNumber.length(), success.length()));
		dualTextRow.setSecondVisibility(View.GONE);
	}
	
}
