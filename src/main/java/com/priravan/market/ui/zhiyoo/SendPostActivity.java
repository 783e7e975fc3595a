/*
 * Builds a forum post editor inside a StatefulFrameLayout and saves the finished post as a draft.
 * requestPost loads the categories and image rules for the forum id, and createLayoutView reads
 * the categoryMap and postType it fills. Category names drive a drop-down popup. The emoji panel
 * opens only when EmojiManager reports loading done. Gallery images are decoded on a background
 * thread and inserted on the UI thread. The launch action checks the input, builds a DraftInfo for
 * DraftManger and finishes, while back and navigation both go through initViews, which asks before
 * throwing away a non-empty post.
 */
package com.priravan.market.ui.zhiyoo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.DraftInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.zhiyoo.EmojiView;
import com.priravan.market.ui.widget.zhiyoo.ImageEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.ApiTask;
import unnamed.AppPrefs2;
import unnamed.BackgroundExecutor;
import com.priravan.market.control.DraftManger;
import com.priravan.market.ui.widget.zhiyoo.EmojiManager;
import unnamed.ImageRule;
import unnamed.ImageUtils;
import unnamed.LoadingDialog;
import unnamed.MarketDialog;
import unnamed.NavigationTitleBar;
import unnamed.NewThreadViewTask;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StatusBarHelper;

/**
 * Editor screen for writing a new forum post. The category list and post rules are fetched for the
 * forum id from the intent, then the finished post is handed to DraftManger as a draft.
 */
public class SendPostActivity extends ActionBarActivity implements
		EmojiManager.OnEmojiLoadListener, View.OnClickListener, View.OnKeyListener,
		ActionBar.OnActionItemClickListener, NavigationTitleBar.OnNavigationListener {
	private InputMethodManager inputMethodManager;
	private ImageEditText contentEdit;
	private EditText titleEdit;
	private TextView categoryText;
	/**
	 * Trimmed category text, copied from categoryText when leaving or submitting.
	 */
	private String category = null;
	private ImageView emojiToggle;
	/**
	 * Copied from resultHolder.getAllowImg in requestPost. With 1 the photo button opens the
	 * gallery; with 0 the icon is grayed and a toast is shown instead.
	 */
	private int postType;
	private int forumId;
	private long allowSize;
	/**
	 * Maps subject id (key) to display name (value), filled by the request task. As a HashMap it
	 * has no defined iteration order.
	 */
	private HashMap<String, String> categoryMap = new HashMap<String, String>();
	/**
	 * Display names in the map's iteration order, which the popup rows index by position.
	 * createLayoutView only appends to it and never clears it.
	 */
	private ArrayList<String> categoryNames = new ArrayList<String>();
	private String postKey;
	/**
	 * When 1, createLayoutView prefills the title and a category.
	 */
	private int editMode;
	private String title = null;
	private String content = null;
	private PopupWindow categoryPopup;
	private MarketListView categoryList;
	private RelativeLayout categoryLayout;
	private ImageView categoryArrow;
	private RelativeLayout categoryContainer;
	private RelativeLayout emojiPanel;
	private ImageRule resultHolder = new ImageRule();

	/**
	 * Set once a draft has been handed off, so a second launch click does nothing.
	 */
	private boolean submitting = false;
	private MarketDialog exitDialog;
	private EmojiView emojiView;
	/**
	 * One-element array the request task writes its error text into. getNoContentTxtString returns
	 * slot 0.
	 */
	private String[] errorMessages = new String[1];
	// Set when the user asked for the emoji panel; it is shown once the emojis are ready.
	private boolean emojiPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		super.onCreate(savedInstanceState);

		// Pushes a stats path id; onDestroy pops the same id.
		StatsReporter.pushPath(1342504960L);
		if (isTranslucentStatusEnabled()) {
			StatusBarHelper.prepare(this);
		}
	}

	@Override
	public void onNavigate() {
		initViews();
	}

	/**
	 * Exit check rather than setup. It finishes at once if a field view is missing, or if the
	 * title and the trimmed content are both empty (the category is not considered). Otherwise a
	 * confirm dialog finishes only when OK is pressed.
	 */
	public void initViews() {
		if (categoryText == null || titleEdit == null || contentEdit == null) {
			finish();
			return;
		}
		category = categoryText.getText().toString().trim();
		title = titleEdit.getText().toString().trim();
		content = contentEdit.getText().toString();
		if ((title.length() == 0) && (content.trim().length() == 0))
			finish();
		else {
			// A new dialog is built on every call.
			exitDialog = new MarketDialog.Builder(this)
					.setTitle(getThemeString(R.string.dialog_title_tips))
					.setTextContent(getThemeString(R.string.exit_send_post))
					.setPositiveButtonText(getThemeString(R.string.ok))
					.setNegativeButtonText(getThemeString(R.string.cancel))
					.setPositiveButtonListener(
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			exitDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first just closes an open category popup and consumes the key.
			if ((categoryPopup != null) && (categoryPopup.isShowing())) {
				categoryPopup.dismiss();
				return true;
			}

			// After the exit check the event still goes to super.onKeyDown.
			initViews();

			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public View createContentView3() {
		// A missing "FID" extra leaves forumId at 0.
		forumId = getIntent().getIntExtra("FID", 0);
		StatefulFrameLayout statefulLayout = new StatefulFrameLayout(this) {
			@Override
			public boolean loadContent(View contentView) {
				return SendPostActivity.this.requestPost();
			}

			@Override
			public View createContentView() {
				return SendPostActivity.this.createLayoutView();
			}

			@Override
			public boolean shouldShowContent() {
				// Action item 10 is the launch button, which createActionBar adds as INVISIBLE. It
				// appears only when content is shown.
				actionBar.setItemVisibility(10, View.VISIBLE);

				return true;
			}

			@Override
			public String getNoContentTxtString() {
				return errorMessages[0];
			}
		};
		statefulLayout.load();
		return statefulLayout;
	}

	protected View createLayoutView() {
		LayoutInflater inflator = (LayoutInflater) getSystemService("layout_inflater");

		View contentView = inflator
				.inflate(R.layout.send_post_activity, null);
		emojiToggle = (ImageView) contentView
				.findViewById(R.id.toggle_emoji_btn);
		emojiToggle.setOnClickListener(this);
		emojiToggle.setImageResource(R.drawable.icon_send_emoji_icon);

		// Registers for emoji load callbacks; onDestroy removes the listener.
		EmojiManager.getInstance(this).addOnEmojiLoadListener(this);
		EmojiManager.getInstance(this).checkEmojiExist(false, false);

		ImageView insertPhoto = (ImageView) contentView
				.findViewById(R.id.insert_photo_btn);

		insertPhoto.setOnClickListener(this);
		// postType 0 means photos are not allowed, so the icon is grayed.
		if (postType == 0)
			insertPhoto
					.setImageResource(R.drawable.icon_send_post_photo_gray_icon);
		emojiPanel = ((RelativeLayout) contentView
				.findViewById(R.id.emoji_panel_layout));

		emojiView = ((EmojiView) contentView.findViewById(R.id.emoji_view));

		addIgnoredView(this.emojiView);

		categoryContainer = ((RelativeLayout) contentView
				.findViewById(R.id.category_container_layout));

		// With no categories the row is hidden, and onActionItemClick then skips the
		// empty-category check.
		if (categoryMap.size() == 0) {
			categoryContainer.setVisibility(View.GONE);
		}

		categoryText = ((TextView) contentView
				.findViewById(R.id.post_category_text));

		categoryText.setOnClickListener(this);

		categoryLayout = ((RelativeLayout) contentView
				.findViewById(R.id.category_layout));

		categoryLayout.setOnClickListener(this);
		categoryArrow = ((ImageView) contentView
				.findViewById(R.id.imageview_arrow_select_category));

		titleEdit = ((EditText) contentView
				.findViewById(R.id.post_title_input_edit));

		titleEdit.requestFocus();
		titleEdit.setOnClickListener(this);
		titleEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Touching either field hides the emoji panel. Returning false lets the normal
					// touch handling continue.
					SendPostActivity.this.hideViews(emojiPanel);
				}
				return false;
			}

		});
		contentEdit = ((ImageEditText) contentView
				.findViewById(R.id.post_content_input_edit));

		contentEdit.setOnClickListener(this);
		contentEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					SendPostActivity.this.hideViews(emojiPanel);
				}
				return false;
			}

		});
		// The category shown is the first entry in the map's iteration order.
		if (editMode == 1) {
			titleEdit.setText(title);
			Iterator iter = categoryMap.entrySet().iterator();
			if (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				categoryText.setText((String) entry.getValue());
			}
		}

		emojiView.setEditText(this.contentEdit);

		Iterator iter = categoryMap.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			categoryNames.add((String) entry.getValue());
		}
		// After 300 ms each field's cursor is turned off and back on, then the title is focused
		// and the keyboard is requested.
		postDelayed2(new Runnable() {
			@Override
			public void run() {
				SendPostActivity.this.contentEdit
						.setCursorVisible(false);
				SendPostActivity.this.contentEdit
						.setCursorVisible(true);
				SendPostActivity.this.titleEdit
						.setCursorVisible(false);
				SendPostActivity.this.titleEdit
						.setCursorVisible(true);
				SendPostActivity.this.titleEdit.requestFocus();
				SendPostActivity.this.showKeyboardWithRetry(
						SendPostActivity.this.titleEdit, true);
			}
		}, 300L);
		return contentView;
	}

	/**
	 * Runs the request that fills categoryMap, resultHolder and errorMessages. postType, postKey
	 * and allowSize are copied from resultHolder even when the request fails. It returns true only
	 * for a result that is not an error.
	 */
	protected boolean requestPost() {
		EmojiManager.getInstance(this).checkEmojiExist(false, false);

		NewThreadViewTask viewTask = new NewThreadViewTask(this);
		viewTask.setPath(StatsReporter.getPath());
		// The forum id is the only parameter. The three outputs are filled in place by the task.
		int result = viewTask.setParams(new Object[] { Integer.valueOf(this.forumId) })
				.setOutputs(this.categoryMap, this.resultHolder, this.errorMessages)
				.request();

		this.postType = this.resultHolder.getAllowImg();
		this.postKey = this.resultHolder.getImgType();
		this.allowSize = this.resultHolder.getAllowSize();

		if (!ApiTask.isError(result)) {
			return true;
		}
		return false;
	}

	@Override
	public ActionBar createActionBar() {
		NavigationTitleBar actionbar = new NavigationTitleBar(this);

		// Items -4 and -1 are hidden and item 10 is added as the launch button.
		actionbar.setItemVisibility(-4, View.GONE);
		actionbar.setItemVisibility(-1, View.GONE);
		actionbar.setTitle(R.string.send_post_activity_title);
		actionbar.addActionItem(new ActionItem(10, 10, null, null,
				getThemeString(R.string.action_launch)));
		actionbar.setOnNavigationListener(this);
		actionbar.setItemVisibility(10, View.INVISIBLE);
		return actionbar;
	}

	@Override
	public void onActionItemClick(View actionbar) {
		// A second click after a successful submit is ignored.
		if (this.submitting) {
			return;
		}
		if (MarketApplication.isNetworkDisabled()) {
			showToast(R.string.no_network_connection, Toast.LENGTH_SHORT);
			return;
		}
		this.category = this.categoryText.getText().toString().trim();
		this.title = this.titleEdit.getText().toString().trim();

		this.content = this.contentEdit.getText().toString();
		String trimmedContent = this.content.trim();

		// The category is required only while its row is visible.
		if ((this.category.length() <= 0)
				&& (this.categoryContainer.getVisibility() != View.GONE)) {
			showToast(R.string.zhiyoo_submit_category_error, Toast.LENGTH_SHORT);
			return;
		}
		// Checks run in this order: title, then content, then image count. For example, title "Hi"
		// with content "  abc  " trims to 3 characters, which is under 5, so the content error
		// toast is shown.
		if (this.title.length() > 0) {
			if (trimmedContent.length() > 0) {
				// Trimmed content must be 5 to 100000 characters long.
				if ((trimmedContent.length() < 5)
						|| (trimmedContent.length() > 100000)) {
					showToast(R.string.zhiyoo_submit_complain_content_error, Toast.LENGTH_SHORT);
					return;
				}
				List imagePaths = this.contentEdit.getAllImagePath();
				int validImageNum = AppPrefs2.getInstance(this)
						.getMaxImgCount();

				// The image count in the content is compared with the maximum from preferences.
				if (imagePaths.size() > validImageNum) {
					showToast(
							(CharSequence) getThemeString(
									R.string.image_exceeds, new Object[]{validImageNum}), Toast.LENGTH_SHORT);
					return;
				}
				StatsReporter.pushPath(1342504961L);

				// Set before the draft is sent so that repeated clicks cannot send it twice.
				this.submitting = true;

				DraftInfo draft = new DraftInfo();

				draft.setForumId("" + this.forumId);

				// The subject id comes from the first entry whose display name equals the chosen
				// text. If nothing matches, no subject id is set.
				Iterator iter = this.categoryMap.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();

					if (((String) entry.getValue())
							.equals(this.category)) {
						draft.setSubjectId((String) entry.getKey());
						break;
					}
				}
				draft.setTitle(this.title);
				draft.setType(1);
				// The untrimmed content is stored, while the title is trimmed.
				draft.setContent(this.content);

				DraftManger.getInstance(getApplicationContext())
						.sendPost(draft);

				finish();
			} else {
				showToast(R.string.zhiyoo_submit_complain_content_zero_error, Toast.LENGTH_SHORT);
			}
		} else {
			showToast(R.string.zhiyoo_submit_complain_title_error, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toggle_emoji_btn:
			// emojiView visibility decides the toggle, because hideViews also sets that child to
			// GONE.
			if (this.emojiView.getVisibility() == View.VISIBLE)
				hideViews(this.emojiPanel);
			else {
				showEmojiPanel();
			}
			break;
		case R.id.insert_photo_btn:
			// A postType other than 0 or 1 does nothing.
			if (this.postType == 1)
				openGallery();
			else if (this.postType == 0) {
				showToast(R.string.zhiyoo_send_post_cannot_insert_photo, Toast.LENGTH_SHORT);
			}
			break;
		case R.id.post_title_input_edit:
			hideViews(this.emojiPanel);
			break;
		case R.id.post_content_input_edit:
			hideViews(this.emojiPanel);
			break;
		case R.id.post_category_text:
		case R.id.category_layout:
			hideKeyboard3();

			// The popup is built on first use. Its width is taken from categoryContainer at that
			// moment.
			if (this.categoryPopup == null) {
				initCategoryPopup();
			}
			if (this.categoryPopup.isShowing()) {
				this.categoryPopup.dismiss();
			} else if (MarketApplication.isNetworkDisabled()) {
				showToast(R.string.without_sdcard, Toast.LENGTH_SHORT);
			} else {
				this.contentEdit.clearFocus();
				this.titleEdit.clearFocus();
				this.categoryText.clearFocus();

				this.categoryPopup.showAsDropDown(this.categoryContainer);
				// The arrow shows the open state; the popup's dismiss override restores it.
				this.categoryArrow
						.setImageResource(R.drawable.post_category_item_fold_or_expand_icon);
			}
		}
	}

	private void openGallery() {
		Intent intent = new Intent(this, CustomGalleryActivity.class);
		// Request code 2 is matched in onActivityResult.
		startActivityForResult(intent, 2);
	}

	/**
	 * Sets every visible child to GONE, then the parent. A null group is ignored.
	 */
	private void hideViews(ViewGroup parentViewGroup) {
		if (parentViewGroup == null)
			return;
		for (int i = 0; i < parentViewGroup.getChildCount(); ++i) {
			View view = parentViewGroup.getChildAt(i);
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			}
		}
		parentViewGroup.setVisibility(View.GONE);
	}

	private void initCategoryPopup() {
		if (this.categoryList == null) {
			this.categoryList = new MarketListView(this) {
				@Override
				protected void onMeasure(int widthMeasureSpec,
						int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);

					// Never taller than four rows.
					int maxHeight = dpToPx(58.0f) * 4;

					// For example, if dpToPx(58.0f) returns 116, the cap is 464 px.
					if (getMeasuredHeight() > maxHeight) {
						setMeasuredDimension(getMeasuredWidth(), maxHeight);
					}
				}
			};
			this.categoryList.setDivider(null);
			this.categoryList.setFadingEdgeLength(0);
			this.categoryList.setVerticalScrollBarEnabled(true);
			this.categoryList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			CategoryAdapter adapter = new CategoryAdapter(this,
					this.categoryNames);

			this.categoryList.setAdapter(adapter);
		}
		if (this.categoryPopup == null) {
			// Height -2 is WRAP_CONTENT. The last argument makes the popup unfocusable, but
			// setFocusable(true) below overrides it.
			this.categoryPopup = new PopupWindow(this.categoryList,
					this.categoryContainer.getWidth(), -2, false) {
				@Override
				public void dismiss() {
					// Every way the popup can close restores the collapsed arrow icon.
					super.dismiss();
					SendPostActivity.this.categoryArrow
							.setImageResource(R.drawable.post_category_item_expand_or_fold_icon);
				}
			};
			this.categoryPopup.setFocusable(true);
			this.categoryPopup.setBackgroundDrawable(getThemeDrawable(R.drawable.white_bg));
		}
	}

	private View.OnClickListener categoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row position set in CategoryAdapter.getView, used as an index into
			// categoryNames.
			int cateotyPosition = ((Integer) v.getTag()).intValue();

			SendPostActivity.this.categoryPopup.dismiss();

			SendPostActivity.this.categoryText
					.setText((CharSequence) SendPostActivity.this.categoryNames
							.get(cateotyPosition));
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK)
			if (requestCode == 2) {
				String action = data.getAction();

				ArrayList imagePaths = new ArrayList();

				// A camera result gives one path under "PICPATH" and a gallery result gives a list
				// under "AFTERCHOOSE". Any other action leaves the list empty.
				if ("CAMERA".equals(action)) {
					imagePaths.add(0, data.getStringExtra("PICPATH"));
				} else if ("GALLERY".equals(action)) {
					imagePaths = data.getStringArrayListExtra("AFTERCHOOSE");
				}

				insertImages(imagePaths);
			} else if (requestCode == 83748) {
				String imagePath = data.getStringExtra("SRCPATH");
				this.contentEdit.removeImage(imagePath);
			}
	}

	private void insertImages(final ArrayList<String> paths) {
		// Dialog 100 is the non-cancelable loading dialog from onCreateDialog.
		showManagedDialog(100);
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < paths.size(); ++i) {
					final String path = (String) paths.get(i);
					// Decoding runs off the UI thread, scaled to the content field's largest image
					// span.
					final Bitmap bmp = ImageUtils.decodeScaledFile(path,
							SendPostActivity.this.contentEdit
									.getImageSpanMaxWidth(),
							SendPostActivity.this.contentEdit
									.getImageSpanMaxHeight());

					// Caching and inserting are posted back one image at a time, in list order.
					SendPostActivity.this.post2(new Runnable() {
						@Override
						public void run() {
							SendPostActivity.this.contentEdit
									.cacheBitmap(path, bmp);

							SendPostActivity.this.contentEdit
									.insertImage(path);
						}
					});
				}
				SendPostActivity.this.dismissManagedDialog(100);
			}
		});
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Id 100 matches the dialog that insertImages shows.
		if (id == 100) {
			LoadingDialog progressDialog = new LoadingDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(R.string.dialog_title_loading);
			return progressDialog;
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The panel is not shown here. emojiPending makes EmojiLoadFinish show it once loading
	 * reports ready.
	 */
	private void showEmojiPanel() {
		hideKeyboard3();

		EmojiManager.getInstance(this).checkEmojiExist(true, false);
		this.emojiPending = true;
	}

	private void hideKeyboard3() {
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	@Override
	protected void onPause() {
		// Hides the emoji panel when paused. emojiPending stays true, so a later EmojiLoadFinish
		// can show it again.
		if ((this.emojiView != null) && (this.emojiPanel != null)) {
			this.emojiView.setVisibility(View.GONE);
			this.emojiPanel.setVisibility(View.GONE);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (getCurrentActivity() instanceof SendPostActivity) {
			hideKeyboard3();
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Undoes the listener registration from createLayoutView and pops the stats path pushed in
		// onCreate before flushing.
		EmojiManager.getInstance(this).removeOnEmojiLoadListener(this);

		StatsReporter.popPath(1342504960L, true);
		StatsReporter.flush();
		StatsReporter.clear();
		super.onDestroy();
	}

	@Override
	public void EmojiLoadFinish() {
		post2(new Runnable() {
			@Override
			public void run() {
				if (SendPostActivity.this.emojiToggle != null) {
					// After loading, the toggle icon changes to the keyboard icon whether or not
					// the panel was asked for.
					SendPostActivity.this.emojiToggle
							.setImageResource(R.drawable.icon_send_post_keyboard);
				}
				// The panel opens 200 ms later, and only if showEmojiPanel asked for it.
				if (SendPostActivity.this.emojiPending)
					SendPostActivity.this.postDelayed2(new Runnable() {
						@Override
						public void run() {
							SendPostActivity.this.emojiPanel
									.setVisibility(View.VISIBLE);
							SendPostActivity.this.emojiView
									.setVisibility(View.VISIBLE);
							SendPostActivity.this.emojiView
									.selectDefaultTab();
						}
					}, 200L);
			}
		});
	}

	@Override
	public void EmojiDownload() {
		post2(new Runnable() {
			@Override
			public void run() {
				// Emojis that still need downloading are handled by opening EmojiDownloadDialog.
				Intent intent = new Intent(SendPostActivity.this,
						EmojiDownloadDialog.class);
				SendPostActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Never consumes a key.
		return false;
	}

	/**
	 * Builds popup rows from categoryNames. Each row is 58 dp high, the same height used for the
	 * list's four-row cap.
	 */
	class CategoryAdapter extends BaseAdapter {
		private TextView itemText;
		private RelativeLayout.LayoutParams dividerParams;
		private RelativeLayout.LayoutParams textParams;
		private ArrayList<String> items;
		private Context context;

		public CategoryAdapter(Context context, ArrayList<String> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows.
			if ((this.items != null) && (this.items.size() > 0)) {
				return this.items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if ((this.items != null) && (this.items.size() > 0)) {
				return this.items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on each call and convertView is ignored. The field members are
			// overwritten every time.
			RelativeLayout relativeLayout = new RelativeLayout(this.context);
			relativeLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					SendPostActivity.this.dpToPx(58.0F)));
			relativeLayout.setGravity(15);
			relativeLayout.setBackgroundDrawable(SendPostActivity.this.getThemeDrawable(R.drawable.text_color_bg));
			relativeLayout.setPadding(SendPostActivity.this.dpToPx(10.0F), 0, SendPostActivity.this.dpToPx(10.0F), 0);

			this.itemText = new TextView(this.context);
			this.itemText.setTextColor(-14869219);
			this.itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SendPostActivity.this
					.getDimenPixelSize(R.dimen.t3));

			this.textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			this.textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relativeLayout.addView(this.itemText, this.textParams);

			View view = new View(this.context);
			view.setBackgroundDrawable(SendPostActivity.this.getThemeDrawable(R.drawable.divider_bg));
			// The divider is 1 px high with no position rule, so it sits at the top of the row.
			this.dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);

			relativeLayout.addView(view, this.dividerParams);

			this.itemText.setText((String) this.items.get(position));

			// categoryClickListener reads this position back from the tag.
			relativeLayout.setTag(Integer.valueOf(position));
			relativeLayout
					.setOnClickListener(SendPostActivity.this.categoryClickListener);

			return relativeLayout;
		}
	}
}
