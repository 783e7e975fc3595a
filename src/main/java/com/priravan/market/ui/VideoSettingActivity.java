/*
 * Edits two video settings: an autoplay mode chosen from three mutually exclusive rows, and a
 * silent-playback toggle. Each tap first writes the new value to SettingsManager and then updates
 * the check marks, so the screen follows the stored settings. Changing the silent toggle also
 * notifies AutoPlayManager; changing the autoplay mode does not.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.ActionBar;
import com.priravan.market.control.SettingsManager;
import unnamed.AutoPlayManager;
import unnamed.NavigationTitleBar;

public class VideoSettingActivity extends ActionBarActivity implements
		View.OnClickListener {

	private NavigationTitleBar titleBar;
	private View view;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private RelativeLayout toggleLayout;
	private SettingsManager settings;
	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private ImageView toggleIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// settings must be set before createContentView3 runs, since initViews reads the stored
		// values from it.
		settings = SettingsManager.getInstance(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createContentView3() {
		view = inflateView(R.layout.activity_video_setting);

		initViews();

		return view;
	}

	private void initViews() {
		icon1 = (ImageView) view.findViewById(R.id.mark1);
		icon2 = (ImageView) view.findViewById(R.id.mark2);
		icon3 = (ImageView) view.findViewById(R.id.mark3);
		toggleIcon = (ImageView) view.findViewById(R.id.silence_mark);
		layout1 = (RelativeLayout) view.findViewById(R.id.autoplay_layout1);
		layout2 = (RelativeLayout) view.findViewById(R.id.autoplay_layout2);
		layout3 = (RelativeLayout) view.findViewById(R.id.autoplay_layout3);
		toggleLayout = (RelativeLayout) view.findViewById(R.id.silence_layout);

		// Both indicators start from the stored values rather than from the layout's defaults.
		updateSelection(settings.getVideoAutoPlayFlag());
		toggleIcon.setSelected(settings.isSilencePlay());

		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		toggleLayout.setOnClickListener(this);
	}

	/**
	 * Exactly one mark ends up selected: 1 and 2 pick the first two, and any other value, such as
	 * 0 or 3, picks the third.
	 */
	private void updateSelection(int selection) {
		if (selection == 1) {
			icon1.setSelected(true);
			icon2.setSelected(false);
			icon3.setSelected(false);
		} else if (selection == 2) {
			icon1.setSelected(false);
			icon2.setSelected(true);
			icon3.setSelected(false);
		} else {
			icon1.setSelected(false);
			icon2.setSelected(false);
			icon3.setSelected(true);
		}
	}

	@Override
	public ActionBar createActionBar() {
		titleBar = new NavigationTitleBar(this);
		titleBar.setTitle(getThemeString(R.string.video_setting));
		titleBar.setItemVisibility(-4, View.GONE);
		titleBar.setItemVisibility(-1, View.GONE);
		return titleBar;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.autoplay_layout1:
			settings.setVideoAutoPlayFlag(1);
			updateSelection(1);
			break;
		case R.id.autoplay_layout2:
			settings.setVideoAutoPlayFlag(2);
			updateSelection(2);
			break;
		case R.id.autoplay_layout3:
			settings.setVideoAutoPlayFlag(3);
			updateSelection(3);
			break;
		case R.id.silence_layout:
			// Flips the stored state and then re-reads it for the icon, rather than using a
			// locally toggled value.
			settings.setVideoSilencePlayState(!settings.isSilencePlay());
			toggleIcon.setSelected(settings.isSilencePlay());
			// Only this toggle notifies the autoplay manager of a change.
			AutoPlayManager.onSettingsChanged();
			break;
		}
	}
}
