/*
 * Shows a dialog with two lines of text and two buttons. The positive button opens
 * MarketPrizePhoneDialog in a new task and closes this one. The negative button only closes. On
 * destroy it flushes and commits StatsReporter and tells AppManager the dialog closed.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.control.AppManager;

import unnamed.DualTextRow;
import unnamed.StatsReporter;

public class MarketGiveUpWriteDialog extends DialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupDialog();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		StatsReporter.flush();
		StatsReporter.commit();
		AppManager.getInstance(this).onDialogClosed();
	}
	
	private void setupDialog() {
		DualTextRow dualTextRow = new DualTextRow(this, this);
		dualTextRow.setTxtFirst(getThemeString(2131558859));
		dualTextRow.setTxtSecond(getThemeString(2131558860));
		initResources().setContentViewWithParams(
				dualTextRow,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		initResources().setPositiveButtonText(getThemeString(2131558856));
		initResources().setPositiveButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarketGiveUpWriteDialog.this, MarketPrizePhoneDialog.class);
				// The caller's EXTRA_FROM value is passed on unchanged so the next dialog sees the
				// same origin; when the caller set none, 1 is sent.
				intent.putExtra("EXTRA_FROM", getIntent().getIntExtra("EXTRA_FROM", 1));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// Finishing right after starting the next dialog swaps one for the other, so
				// onDestroy's AppManager notice still runs for this one.
				finish();
			}
		});
		
		initResources().setNegativeButtonText(2131558861);
		initResources().setNegativeButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
