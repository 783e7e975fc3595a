/*
 * Shows a dialog that asks the user to turn on an install assistant, and records in AppPrefs that
 * the tip was shown. The positive button opens the accessibility settings, tries to show a toast
 * window and closes the dialog. The negative button shows a short cancel toast and closes it.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.R;

import unnamed.AppPrefs;
import unnamed.Logger;

/**
 * Asks the user to enable the "auto-install assistant" in system preferences.
 */
public class AnzhiAutoInstallTipDialog extends DialogActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initResources().setTitle(R.string.guide_for_install_title);
		initResources().setTextContent(getThemeString(R.string.guide_for_install_desc));
		initResources().setPositiveButtonText(R.string.guide_for_install_pb_text);
		initResources().setPositiveButtonListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openAccessibilitySettings();
				// Any failure of the toast window is only logged, so the dialog still finishes
				// after the settings screen has been opened.
				try
				{
					showToastWindow();
				}
				catch (Throwable e)
				{
					Logger.logException(e);
				}
				finish();
			}
		});
		initResources().setNegativeButtonText(R.string.guide_for_install_nb_text);
		initResources().setNegativeButtonListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showToast((CharSequence) getThemeString(R.string.guide_for_install_cancel), Toast.LENGTH_SHORT);
				finish();
			}
		});
		
		// Set each time the dialog is created, before the user presses either button.
		AppPrefs.getInstance(this).setAutoInstallTipsAssist(true);
	}

}
