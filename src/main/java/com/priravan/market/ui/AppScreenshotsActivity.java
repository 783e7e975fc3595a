/*
 * Shows an app's screenshots in a snapping gallery, with one indicator image per screenshot.
 * `createContentView` sizes each item from the screen and a reference aspect ratio and adds the
 * gallery. `onCreate` then reads the count and URL arrays from the intent, builds the indicators,
 * binds the adapter and posts a `ScreenshotsLayoutTask`; that task reads the selected index and
 * the gallery through the static accessors. Selecting or clicking an item highlights its
 * indicator. `onResume` closes the screen when the session is not ready, and `onDestroy` releases
 * the adapter.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import unnamed.ActivityCallback;
import unnamed.AppLogger;
import unnamed.BaseActivity;
import unnamed.GalleryListener;
import unnamed.ScreenshotGallery;
import unnamed.ScreenshotsAdapter;
import unnamed.ScreenshotsLayoutTask;
import unnamed.SessionManager;

public class AppScreenshotsActivity extends BaseActivity implements
		ActivityCallback, AdapterView.OnItemSelectedListener, GalleryListener {
	private ScreenshotGallery gallery;
	private LinearLayout indicatorContainer;
	private ImageView[] indicators;
	private ScreenshotsAdapter adapter;
	private int selectedIndex;
	private int referenceWidth;
	/**
	 * The reference width and height define only the aspect ratio used in `calculateGallerySize`.
	 */
	private int referenceHeight;
	private int horizontalPadding;
	private int imageHeight;
	private int imageWidth;
	private Display display;
	private WindowManager windowManager;

	// Accessors used by the layout task.
	public static int getSelectedIndex(AppScreenshotsActivity activity) {
		return activity.selectedIndex;
	}

	public static ScreenshotGallery getGallery(AppScreenshotsActivity activity) {
		return activity.gallery;
	}

	@Override
	public View createContentView() {
		View contentView = inflateView(2130903049);

		RelativeLayout upperPanel = (RelativeLayout) contentView
				.findViewById(2131296363);

		this.referenceWidth = getResources().getDimensionPixelOffset(
				2131230862);
		this.referenceHeight = getResources().getDimensionPixelOffset(
				2131230863);

		// Must run before the gallery is sized below, because it fills `imageWidth` and
		// `imageHeight`.
		calculateGallerySize();

		this.gallery = new ScreenshotGallery(this);

		RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, this.imageHeight);

		galleryParams.topMargin = getDimensionPixels(2131230879);

		upperPanel.addView(this.gallery, galleryParams);

		this.gallery.setGalleryListener(this);

		this.gallery.setLoopEnabled(false);
		this.gallery.setAutoScrollEnabled(false);
		this.gallery.setItemSize(this.imageWidth, this.imageHeight);
		// Loop and auto-scroll are off and snapping is on, so the gallery stops on one screenshot
		// at a time.
		this.gallery.setScrollMode(2);
		this.gallery.setSnapEnabled(true);
		this.indicatorContainer = ((LinearLayout) contentView
				.findViewById(2131296388));

		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent data = getIntent();

		int count = data.getIntExtra("EXTRA_SCREENSHOTS_COUNT", 0);

		// With a count of 0 or less, nothing is built and `adapter` stays null, which `onDestroy`
		// checks. The number of indicators follows this count, not the lengths of the URL arrays.
		if (count > 0) {
			String[] thumbnailUrls = data
					.getStringArrayExtra("EXTRA_THUMBNAIL_URLS");
			String[] largePicUrls = data
					.getStringArrayExtra("EXTRA_LARGE_PIC_URLS");
			// Defaults to the first screenshot when the extra is missing.
			this.selectedIndex = data.getIntExtra("EXTRA_SELECTION", 0);

			this.indicators = new ImageView[count];
			for (int i = 0; i < count; i++) {
				this.indicators[i] = new ImageView(this);
				this.indicatorContainer.addView(this.indicators[i]);
			}

			this.adapter = new ScreenshotsAdapter(this, this.imageWidth,
					this.imageHeight, thumbnailUrls, largePicUrls);

			this.gallery.bindAdapter(this.adapter);
			// Posting defers the task to the gallery's message queue, so it runs after `onCreate`
			// returns.
			this.gallery.post(new ScreenshotsLayoutTask(this));
		}

		getActionBarController().setTitle(getStringById(2131361972));

		getActionBarController().setCallback(this);
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	/**
	 * If the window manager or display is unavailable, the sizes stay 0. Taking the shorter side
	 * as width and the longer as height gives the same result in either orientation. Example: a
	 * 720x1280 display, 100dp equal to 200px, and a 300x500 reference. The ratio is 1.667,
	 * `imageHeight` is 1080, `imageWidth` is 648, and the padding is (720-648)/2 = 36.
	 */
	private void calculateGallerySize() {
		if (this.windowManager == null)
			this.windowManager = getWindowManager();
		if (this.windowManager != null) {
			if (this.display == null)
				this.display = this.windowManager.getDefaultDisplay();
			if (this.display != null) {
				int screenWidth = Math.min(this.display.getWidth(),
						this.display.getHeight());
				int screenHeight = Math.max(this.display.getWidth(),
						this.display.getHeight());
				float ratio = (float) this.referenceHeight / this.referenceWidth;
				int deltaHeight = dipToPx(this, 100.0F);

				this.imageHeight = (screenHeight - deltaHeight);
				this.imageWidth = (int) (this.imageHeight / ratio);
				this.horizontalPadding = ((screenWidth - this.imageWidth) / 2);
				AppLogger
						.e("---screenHeight---"
								+ screenHeight
								+ "---screenWidth---"
								+ screenWidth
								+ " mPaddingLeftAndRight "
								+ this.horizontalPadding
								+ " densityDpi "
								+ getResources().getDisplayMetrics().densityDpi);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int pos, long id) {
		selectIndicator(pos);
	}

	@Override
	public void onItemClick(int pos, View v) {
		selectIndicator(pos);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Exactly one indicator is highlighted when `pos` is in range; an out-of-range `pos` leaves
	 * all of them unselected.
	 */
	private void selectIndicator(int pos) {
		int len = this.indicators.length;

		for (int i = 0; i < len; i++)
			if (pos == i)
				this.indicators[i]
						.setBackgroundDrawable(getDrawableById(2130837872));
			else
				this.indicators[i]
						.setBackgroundDrawable(getDrawableById(2130837871));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!SessionManager.getInstance(this).isReady())
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.adapter != null)
			this.adapter.release();
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public void onCloseRequested() {
		finish();
	}
}
