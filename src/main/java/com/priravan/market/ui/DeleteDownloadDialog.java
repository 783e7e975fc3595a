/*
 * Asks the user to confirm deleting one downloaded item, or all of them when IS_DELETE_ALL is set.
 * A toggle made of a select button and its label flips isChecked, and that value is passed as the
 * second argument to the DownloadManager delete call. Confirming deletes and finishes. An item
 * that is still installing is left alone and the dialog stays open.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.priravan.market.control.DownloadManager;

import unnamed.EventLogger;

public class DeleteDownloadDialog extends DialogActivity implements View.OnClickListener {

	private Button selectButton;
	/**
	 * Defaults to 0 when the intent has no DOWNLOADED_AID; it is used only in single-item mode.
	 */
	private long downloadedAid;
	private boolean isDeleteAll = false;

	/**
	 * Starts true, and createLayout resets it to true; each click on the button or its label flips
	 * it.
	 */
	private boolean isChecked=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		this.downloadedAid = intent.getLongExtra("DOWNLOADED_AID", 0);
		this.isDeleteAll = getIntent().getBooleanExtra("IS_DELETE_ALL", false);
		createLayout();
	}

	private void createLayout() {
		isChecked=true;
		LinearLayout llContainer = new LinearLayout(this);
		llContainer.setOrientation(LinearLayout.VERTICAL);

		TextView tvContent = new TextView(this);
		// The message string depends on whether everything or a single item is being deleted.
		tvContent.setText(isDeleteAll ? this.getThemeString(2131558873) : this.getThemeString(2131558874));
		tvContent.setTextColor(this.getThemeColor(2131099836));
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165551));
		tvContent.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llContainer.addView(tvContent, llParams);

		LinearLayout llInnerContainer = new LinearLayout(this);
		llInnerContainer.setOrientation(LinearLayout.HORIZONTAL);
		llInnerContainer.setGravity(Gravity.CENTER_VERTICAL);

		selectButton = new Button(this);

		selectButton.setBackgroundDrawable(this.getThemeDrawable(2131231016));

		int size = getDimenPixelSize(2131165540);
		LayoutParams params = new LayoutParams(size, size);
		int margin = getDimenPixelSize(2131165541);
		params.setMargins(0, 0, margin, 0);
		params.gravity = Gravity.CENTER_VERTICAL;

		// The button's selected state is kept equal to isChecked here and in onClick.
		selectButton.setSelected(isChecked);
		selectButton.setOnClickListener(this);
		llInnerContainer.addView(selectButton, params);

		TextView tvSelect = new TextView(this);
		tvSelect.setText(this.getThemeString(2131558875));
		tvSelect.setTextColor(this.getThemeColor(2131099837));
		tvSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165550));
		// The label shares the same click handler, so tapping the text also flips the toggle.
		tvSelect.setOnClickListener(this);
		llInnerContainer.addView(tvSelect);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llInnerContainer.setPadding(0, margin, 0, 0);
		llContainer.addView(llInnerContainer, params);
		
		initResources().setPositiveButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//删除按钮为“确定”
				if (isDeleteAll) {
					EventLogger.getInstance(DeleteDownloadDialog.this).setValue("LOCAL_V6000_NEW", 1);
					DownloadManager.getInstance(DeleteDownloadDialog.this).deleteAllDownloaded(isChecked);
				} else {
                    // While the item is installing, nothing is deleted and the method returns
                    // before finish, so the dialog stays open.
                    if (!DownloadManager.getInstance(DeleteDownloadDialog.this).isInstalling(downloadedAid)) {
                        DownloadManager.getInstance(DeleteDownloadDialog.this).deleteDownload(downloadedAid, isChecked);
                    } else {
                        return;
                    }
				}
				DeleteDownloadDialog.this.finish();
			}
		});

		initResources().setContentView(llContainer);
	}

	@Override
	public void onClick(View v) {
		isChecked=!isChecked;
		selectButton.setSelected(isChecked);
	}

}
