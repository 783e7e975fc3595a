/*
 * Shows an app's screenshots in a Gallery, with up to five dot indicators. parseIntent reads the
 * screenshot count, the thumbnail and large-picture URL arrays, and the starting selection.
 * createBodyView then shows either a text hint, when there are no thumbnails, or the gallery wired
 * to a ScreenshotAdapter and a ScreenshotSelectedListener. Those helpers reach back through the
 * static accessors for the URLs, the image loader, the computed gallery size and setIndicator. The
 * adapter is released in onDestroy and cancelled when Back is pressed.
 */
package cn.ralrenex.market.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import unnamed.BaseGoActivity;
import unnamed.ImageLoader;
import unnamed.ScreenshotSelectedListener;
import unnamed.ShareClickListener;
import unnamed.DialogHelper;
import unnamed.Logger;

public class GoSoftScreenshotsActivity extends BaseGoActivity {

	/**
	 * Index the gallery opens on, taken from EXTRA_SELECTION; it is 0 when the key is absent.
	 */
	private int selection;

	/**
	 * galleryHeight and galleryWidth are set by computeGallerySize and read by other classes
	 * through the accessors. Both are 0 until it has run.
	 */
	private int galleryHeight;

	private int galleryWidth;

	/**
	 * imageWidth and imageHeight come from resources in onCreate. Within this class they are used
	 * only for their ratio in computeGallerySize.
	 */
	private int imageWidth;

	private int imageHeight;

	private ImageLoader imageLoader;

	private Gallery gallery;

	private ScreenshotAdapter adapter;

	/**
	 * There are exactly five indicator views, so only the first five screenshots can each have
	 * their own dot.
	 */
	private ImageView firstIndicator;

	private ImageView secondIndicator;

	private ImageView thirdIndicator;

	private ImageView fourthIndicator;

	private ImageView fifthIndicator;

	/**
	 * Once parseIntent has found an intent, both arrays are non-null; missing arrays become empty.
	 */
	private String[] thumbnailUrls;
	private String[] largePicUrls;

	private WindowManager windowManager;
	private Display display;

	private int screenshotsCount;

	// Accessors used by the adapter and listener helpers.
	public static String[] getThumbnailUrls(GoSoftScreenshotsActivity instance) {
		return instance.thumbnailUrls;
	}

	public static void computeGallerySize(GoSoftScreenshotsActivity instance,
			boolean isLand) {
		instance.computeGallerySize(isLand);
	}

	public static int getGalleryHeight(GoSoftScreenshotsActivity instance) {
		return instance.galleryHeight;
	}

	public static String[] getLargePicUrls(GoSoftScreenshotsActivity instance) {
		return instance.largePicUrls;
	}

	public static ImageLoader getImageLoader(GoSoftScreenshotsActivity instance) {
		return instance.imageLoader;
	}

	public static void setIndicator(GoSoftScreenshotsActivity instance, int i) {
		instance.setIndicator(i);
	}

	public static int getGalleryWidth(GoSoftScreenshotsActivity instance) {
		return instance.galleryWidth;
	}

	@Override
	protected void parseIntent() {

		Intent extras = getIntent();
		if (extras != null) {
			Bundle intentBundle = extras.getExtras();
			flag = intentBundle.getByte("FLG", (byte) 1);
			screenshotsCount = intentBundle.getInt("EXTRA_SCREENSHOTS_COUNT");
			// The URL arrays are read only when the count is positive. A count of 0 or a missing
			// key leaves both arrays empty, even if the bundle holds them.
			if (screenshotsCount > 0) {
				thumbnailUrls = intentBundle.getStringArray("EXTRA_THUMBNAIL_URLS");
				largePicUrls = intentBundle.getStringArray("EXTRA_LARGE_PIC_URLS");
			}
			if (thumbnailUrls == null) {
				thumbnailUrls = new String[] {};
			}
			if (largePicUrls == null) {
				largePicUrls = new String[] {};
			}
			
			selection = intentBundle.getInt("EXTRA_SELECTION");
		}
	}

	@Override
	public int getPageId() {
		return 0;
	}

	protected void initHeaderLeft() {

	}

	protected void initHeaderExtra() {

	}

	protected void initHeaderTitle() {
		TextView headlineTv = (TextView) headerView.findViewById(R.id.tvWebHeadline);
		headlineTv.setText(R.string.title_soft_detail_screenshots);
		headlineTv.setTextColor(getAppContext().getResources().getColor(R.color.txt_line1_top));

	}

	protected void initHeaderRight() {
		Button btnTopRight = (Button) headerView.findViewById(R.id.btnWebRight);
		btnTopRight.setText(R.string.button_screenshot_share);
		btnTopRight.setOnClickListener(new ShareClickListener(this));
		// The share button gets its text and listener but stays hidden, so it takes no space
		// unless something makes it visible.
		btnTopRight.setVisibility(View.GONE);
	}

	protected View createBodyView() {
		View bodyView;
		// With no thumbnails, only the hint text is shown and bindViews is skipped. In that case
		// the indicator fields, gallery and adapter all stay null.
		if (thumbnailUrls == null || thumbnailUrls.length <= 0) {
			TextView hintView = new TextView(this);
			bodyView = hintView;
			hintView.setText(R.string.empty_view_screenshots_has_no_screenshots);
		} else {

			bodyView = inflater.inflate(
					R.layout.view_screenshots, null);

			bindViews(bodyView);

			adapter = new ScreenshotAdapter(this, getAppContext());

			gallery = (Gallery) bodyView.findViewById(R.id.gScreenshots);
			gallery.setAdapter(adapter);
			gallery.setOnItemSelectedListener(new ScreenshotSelectedListener(this));
			gallery.setSelection(selection);

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((LinearLayout) gallery
					.getParent()).getLayoutParams();
			// Centers the gallery's LinearLayout parent vertically. The cast requires that parent
			// to sit inside a FrameLayout.
			lp.gravity = Gravity.CENTER_VERTICAL;

		}

		return bodyView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The image loader is obtained before super.onCreate runs. The screenshot dimensions are
		// read after it.
		imageLoader = ImageLoader.getInstance(this);
		
		super.onCreate(savedInstanceState);

		imageWidth = getResources().getDimensionPixelOffset(R.dimen.screenshot_width);
		imageHeight = getResources().getDimensionPixelOffset(R.dimen.screenshot_height);

	}
	

	@Override
	protected void onDestroy() {
		// adapter is null when there were no thumbnails, hence the check.
		if(adapter!=null){
			ScreenshotAdapter.release(adapter);
		}
		super.onDestroy();
	}

	/**
	 * Starts with the first dot highlighted and the others gray. It then makes the first N dots
	 * visible for N thumbnails, where N is 1 to 5. With six or more thumbnails no case matches, so
	 * visibility stays as the layout defines it.
	 */
	private void bindViews(View rootView) {
		firstIndicator = (ImageView) rootView.findViewById(R.id.iv1st);
		secondIndicator = (ImageView) rootView.findViewById(R.id.iv2nd);
		thirdIndicator = (ImageView) rootView.findViewById(R.id.iv3rd);
		fourthIndicator = (ImageView) rootView.findViewById(R.id.iv4th);
		fifthIndicator = (ImageView) rootView.findViewById(R.id.iv5th);
		firstIndicator.setImageResource(R.drawable.indicato_white_big);
		secondIndicator.setImageResource(R.drawable.indicato_gray_small);
		thirdIndicator.setImageResource(R.drawable.indicato_gray_small);
		fourthIndicator.setImageResource(R.drawable.indicato_gray_small);
		fifthIndicator.setImageResource(R.drawable.indicato_gray_small);
		if (thumbnailUrls != null && thumbnailUrls.length > 0) {
			switch (thumbnailUrls.length) {
			case 1:
				firstIndicator.setVisibility(View.VISIBLE);
				break;
			case 2:
				firstIndicator.setVisibility(View.VISIBLE);
				secondIndicator.setVisibility(View.VISIBLE);
				break;
			case 3:
				firstIndicator.setVisibility(View.VISIBLE);
				secondIndicator.setVisibility(View.VISIBLE);
				thirdIndicator.setVisibility(View.VISIBLE);
				break;
			case 4:
				firstIndicator.setVisibility(View.VISIBLE);
				secondIndicator.setVisibility(View.VISIBLE);
				thirdIndicator.setVisibility(View.VISIBLE);
				fourthIndicator.setVisibility(View.VISIBLE);
				break;
			case 5:
				firstIndicator.setVisibility(View.VISIBLE);
				secondIndicator.setVisibility(View.VISIBLE);
				thirdIndicator.setVisibility(View.VISIBLE);
				fourthIndicator.setVisibility(View.VISIBLE);
				fifthIndicator.setVisibility(View.VISIBLE);
				break;
			}

		}
	}

	/**
	 * Highlights the dot at a position from 0 to 4 and grays the rest; for example, 2 highlights
	 * the third dot. Any other position matches no case and leaves the previous highlight in
	 * place.
	 */
	private void setIndicator(int position) {
		switch (position) {
		case 0:
			firstIndicator.setImageResource(R.drawable.indicato_white_big);
			secondIndicator.setImageResource(R.drawable.indicato_gray_small);
			thirdIndicator.setImageResource(R.drawable.indicato_gray_small);
			fourthIndicator.setImageResource(R.drawable.indicato_gray_small);
			fifthIndicator.setImageResource(R.drawable.indicato_gray_small);
			break;

		case 1:
			firstIndicator.setImageResource(R.drawable.indicato_gray_small);
			secondIndicator.setImageResource(R.drawable.indicato_white_big);
			thirdIndicator.setImageResource(R.drawable.indicato_gray_small);
			fourthIndicator.setImageResource(R.drawable.indicato_gray_small);
			fifthIndicator.setImageResource(R.drawable.indicato_gray_small);
			break;
		case 2:
			firstIndicator.setImageResource(R.drawable.indicato_gray_small);
			secondIndicator.setImageResource(R.drawable.indicato_gray_small);
			thirdIndicator.setImageResource(R.drawable.indicato_white_big);
			fourthIndicator.setImageResource(R.drawable.indicato_gray_small);
			fifthIndicator.setImageResource(R.drawable.indicato_gray_small);
			break;
		case 3:
			firstIndicator.setImageResource(R.drawable.indicato_gray_small);
			secondIndicator.setImageResource(R.drawable.indicato_gray_small);
			thirdIndicator.setImageResource(R.drawable.indicato_gray_small);
			fourthIndicator.setImageResource(R.drawable.indicato_white_big);
			fifthIndicator.setImageResource(R.drawable.indicato_gray_small);
			break;
		case 4:
			firstIndicator.setImageResource(R.drawable.indicato_gray_small);
			secondIndicator.setImageResource(R.drawable.indicato_gray_small);
			thirdIndicator.setImageResource(R.drawable.indicato_gray_small);
			fourthIndicator.setImageResource(R.drawable.indicato_gray_small);
			fifthIndicator.setImageResource(R.drawable.indicato_white_big);
			break;
		}
	}

	/**
	 * Caches the window manager and default display on the first call. Width and height are taken
	 * as the shorter and longer display sides, so the result is the same in either orientation.
	 */
	private void computeGallerySize(boolean switchLayout) {
		if (windowManager == null) {
			windowManager = getWindowManager();
		}

		if (windowManager != null) {
			if (display == null) {
				display = windowManager.getDefaultDisplay();
			}

			if (display != null) {
				int screenWidth = Math.min(display.getWidth(),
						display.getHeight());
				int screenHeight = Math.max(display.getWidth(),
						display.getHeight());

				// The gallery width is the height divided by this ratio. For example, with ratio
				// 2.0 and a screen height of 854 under the first fixed margin, the height is 624
				// and the width is 312.
				float ratio = (float) imageHeight / imageWidth;

				// Some device models use a fixed margin instead of the dip-based one.
				switch (deviceModel) {
				case Coolpad_9900:
					galleryHeight = screenHeight - 230;
					galleryWidth = (int) (galleryHeight / ratio);
					break;
				case S300:
					galleryHeight = screenHeight - 320;
					galleryWidth = (int) (galleryHeight / ratio);
					break;
				default:
					galleryHeight = screenHeight - DialogHelper.dipToPx(this, 100);
					galleryWidth = (int) (galleryHeight / ratio);
					break;
				}
				Logger.debug("---screenHeight---" + screenHeight + "---screenWidth---" + screenWidth);
				Logger.debug("---height---" + galleryHeight + "---width---" + galleryWidth);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back the adapter is cancelled first. The key is never consumed here and always goes
		// on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(adapter!=null){
				ScreenshotAdapter.cancel(adapter);
			}
		}
		return super.onKeyDown(keyCode, event);
	}


}
