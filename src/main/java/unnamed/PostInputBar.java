/*
 * Reply input bar for a post details screen: a text field, an emoji panel and a horizontal strip
 * of picked images, swapped in for a normal bar the caller supplies. Picked images live in a
 * static list shared by every instance, which the constructor, submitPost and release clear.
 * Images come back from the gallery activity (request code 1) through onGalleryResult, are pruned
 * of missing files and shown by the adapter; submitPost packs text, reply target and images into a
 * draft for DraftPoster. setPostInfo must run before submit or collapse, since those use normalBar
 * and the post ids; back presses are caught before the IME and routed to handleBack or
 * restoreDefaultState.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.AttachmentInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DraftInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.zhiyoo.EmojiView;
import com.priravan.market.ui.zhiyoo.CustomGalleryActivity;
import com.priravan.market.ui.zhiyoo.EmojiDownloadDialog;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.priravan.market.ui.zhiyoo.PostImagePreviewActivity;
import com.priravan.market.ui.zhiyoo.WebPagePagingActivity;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostInputBar extends RelativeLayout implements
		AttachmentImageAdapter.AttachmentListener, EmojiManager.InputPanelListener, View.OnClickListener,
		View.OnTouchListener {
	/**
	 * 1 allows image attachments; it is read with optInt from ALLOWPOSTIMAGE, so it stays 0 and
	 * images are refused when the key is absent.
	 */
	private int allowImage;
	public EditText inputField;
	public RelativeLayout bottomPanel;
	public LinearLayout normalBar;
	public LinearLayout actionBar;
	private ImageView imageBadge;
	private ImageView emojiToggle;
	private EmojiView emojiView;

	private int touchCount = 0;
	private long forumId;
	private long topicId;
	private int draftId;
	private long replyCommentId;
	private String replyUserName;
	private String postTitle;
	// 0: 普通回复, 1: 回复某条评论
	private int replyMode = 0;
	private CommonInfo commonInfo;
	private InputMethodManager inputMethodManager;
	/**
	 * Set by showEmojiPanel; onPanelShown reveals the emoji view only when it is true.
	 */
	private boolean emojiRequested = false;
	private MarketDialog dialog;
	/**
	 * Static, so it is shared by all instances and by the gallery and preview round trips.
	 */
	public static List<AttachmentInfo> selectedAttachments = new ArrayList<AttachmentInfo>();
	private String sourceTag;
	private RecyclerView imageList;
	private LinearLayoutManager layoutManager;
	private AttachmentImageAdapter imageAdapter;
	
	private MarketBaseActivity activity ;
	private PostDetailsActivity postDetailsActivity ;
	/**
	 * The context must be a PostDetailsActivity: init casts it without a check, and back handling
	 * finishes it.
	 */
	public PostInputBar(MarketBaseActivity context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		selectedAttachments.clear();
		init(context);
	}

	public PostInputBar(MarketBaseActivity context) {
		this(context, null, 0);
	}

	/**
	 * Inflates the layout into this view, wires clicks on the image area, emoji toggle and send
	 * button and touches on the text field, registers with EmojiManager as panel listener, and
	 * sets up the horizontal image strip whose adapter reports back through this class.
	 */
	private void init(MarketBaseActivity context) {
		activity = context;
		postDetailsActivity = (PostDetailsActivity)context ;
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		RelativeLayout layout = (RelativeLayout) context.inflateView(
				R.layout.zhiyoo_topic_more_action_layout, this, true);
		actionBar = (LinearLayout) layout
				.findViewById(R.id.zhiyoo_more_submit_Zone);
		RelativeLayout rl_image = (RelativeLayout) layout
				.findViewById(R.id.rl_comment_image);
		inputField = (EditText) layout
				.findViewById(R.id.zhiyoo_more_submit_edit);
		emojiToggle = (ImageView) layout.findViewById(R.id.emoticon_send);
		TextView sendButton = (TextView) layout
				.findViewById(R.id.zhiyoo_more_submit);
		imageBadge = (ImageView) layout
				.findViewById(R.id.img_comment_image_select_bubble);

		rl_image.setOnClickListener(this);
		emojiToggle.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		inputField.setOnTouchListener(this);

		emojiToggle.setImageResource(R.drawable.emoticon_open);
		
		EmojiManager.getInstance(context).addListener(this);
		EmojiManager.getInstance(context).setPanelState(false, true);

		emojiView = (EmojiView) layout.findViewById(R.id.zhiyoo_more_emoji);
		emojiView.setEditText(inputField);

		bottomPanel = (RelativeLayout) layout.findViewById(R.id.youbian_id);
		imageList = (RecyclerView) layout.findViewById(R.id.rv_topic_more_submit_image);
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		imageList.setLayoutManager(layoutManager);

		imageAdapter = new AttachmentImageAdapter(context, 1);
		imageAdapter.setListener(this);
		imageList.setAdapter(imageAdapter);
	}
	
	/**
	 * Stores the screen's normal bar, shared info and source tag, and reads post ids and
	 * permissions from obj; a null obj leaves the ids at 0 and images disallowed. ALLOWPOST
	 * defaults to 1, and 0 disables typing.
	 */
	public void setPostInfo(LinearLayout normalBar,CommonInfo info, JSONObject obj,String sourceTag){
	    commonInfo = info ;
	    this.normalBar = normalBar;
	    this.sourceTag = sourceTag ;
	    if(obj != null){
	        forumId = Long.parseLong(obj.optString("FID"));
    	    topicId = Long.parseLong(obj.optString("TID"));
    	    postTitle = obj.optString("POST_TITLE");
    	    int allowpost = obj.optInt("ALLOWPOST", 1);
    	    if(allowpost == 0){
    	        inputField.setEnabled(false);
    	    }
    	    allowImage = obj.optInt("ALLOWPOSTIMAGE");
	    }
	}

	

	@Override
	public void onClick(View v) {
		// Send is refused with a toast while the network is disabled; the emoji toggle closes the
		// bottom panel if emojis are showing, otherwise requests the emoji panel.
		switch (v.getId()) {
			case R.id.rl_comment_image:
				onImageClick();
				break ;
			case R.id.zhiyoo_more_submit:
				if (MarketApplication.isNetworkDisabled()) {
					activity.showToast(R.string.network_disabled, Toast.LENGTH_SHORT);
				} else {
					submitPost();
				}
				break ;
			case R.id.emoticon_send:
				if (emojiView.getVisibility() == View.VISIBLE) {
					hideChildren(bottomPanel);
				} else {
					showEmojiPanel();
				}
				break ;
		}
	}

	public EditText getEditText() {
		if (inputField != null) {
			return inputField;
		}
		return null;
	}

	/**
	 * Drops attachments whose files no longer exist before the adapter refreshes, so the strip and
	 * badge reflect only files still on disk; resetList also forces the strip and bottom panel
	 * visible.
	 */
	public void refreshImages(final RecyclerView container,
			final AttachmentImageAdapter imgAdapter, boolean resetList) {

		if (selectedAttachments.size() > 0) {
			// Missing items are collected first and removed after the loop, because removing while
			// iterating the list would throw ConcurrentModificationException.
			List<AttachmentInfo> list = new ArrayList<AttachmentInfo>();
			for (AttachmentInfo item : selectedAttachments) {
				if (!new File(item.getPath()).exists()) {
					list.add(item);
				}
			}
			if (list.size() > 0) {
				for (AttachmentInfo item : list) {
					selectedAttachments.remove(item);
				}
			}
		}

		if (resetList) {
			container.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.VISIBLE);
		}
		imgAdapter.notifyDataSetChanged();
		updateImageBadge();

	}

	/**
	 * With permission it hides the keyboard, then opens the gallery if nothing is picked, else
	 * toggles the image strip; without permission it shows a toast.
	 */
	private void onImageClick() {
		if(allowImage == 1){
			hideKeyboard();
			if (selectedAttachments.size() > 0) {
				if (imageList.getVisibility() == View.VISIBLE) {
					hideChildren(bottomPanel);
				} else {
					// The strip is shown 200 ms later, after the keyboard hide request above has
					// been issued.
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							hideChildren(bottomPanel);
							imageList.setVisibility(View.VISIBLE);
							
						}
					}, 200);
				}
			} else {
				openGallery();
			}
		}else{
		    activity.showToast(R.string.zhiyoo_nopermission_allowimage, Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Only asks EmojiManager to open the panel; the emoji view itself is made visible later in
	 * onPanelShown, gated on emojiRequested.
	 */
	private void showEmojiPanel() {
		hideKeyboard();
		
		EmojiManager.getInstance(activity).setPanelState(true, false);
		
		emojiRequested = true;
	}

	/**
	 * Hides only direct children that are visible; the group itself and deeper descendants keep
	 * their state.
	 */
	public void hideChildren(ViewGroup v) {
		if (v == null)
			return;
		for (int i = 0; i < v.getChildCount(); i++) {
			View child = v.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hides the soft keyboard for whichever view has focus; with no focused view nothing is done.
	 */
	private void hideKeyboard() {
		if (activity.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}

	/**
	 * Leaves reply-to-comment mode and restores the default hint; a plain reply is left untouched.
	 */
	private void resetReplyHint() {
		if (replyMode == 1) {
			replyMode = 0;
			inputField.setHint(R.string.zhiyoo_msg_topic_hint);
		}
	}

	public void updateImageBadge() {
		if (selectedAttachments.size() > 0) {
			imageBadge.setVisibility(View.VISIBLE);
		} else {
			imageBadge.setVisibility(View.GONE);
		}
	}

	private void submitPost() {
		String text = inputField.getText().toString().trim();
		// Trimmed text of 5 to 1000 chars, or at least one picked image: "1234" alone is refused,
		// "1234" with an image is sent.
		if ((text.length() >= 5 && text.length() <= 1000)
				|| (selectedAttachments.size() > 0)) {
			StatsReporter.report(1342439428L);
			// Ids are stored as strings; comment id and user name are added only in
			// reply-to-comment mode.
			DraftInfo currentDraft = new DraftInfo();
			currentDraft.setForumId(forumId + "");
			if (replyMode == 1) {
				currentDraft.setCommentInfo(replyCommentId + "", replyUserName);
			}
			currentDraft.setSubjectId(topicId + "");
			currentDraft.setType(2);
			currentDraft.setContent(text);
			if (postTitle != null) {
				currentDraft.setTitle(postTitle);
			}
			if (draftId != 0) {
				currentDraft.setDraftId(draftId);
			}
			// The UI is reset to the collapsed normal bar before the draft is handed over.
			hideChildren(bottomPanel);
			hideKeyboard();
			actionBar.setVisibility(View.GONE);
			inputField.setText("");
			normalBar.setVisibility(View.VISIBLE);
			resetReplyHint();
			currentDraft.setImageAttachments(selectedAttachments);
			// Extra data is computed from the filled draft, commonInfo and the page the details
			// activity currently displays.
			currentDraft.setExtraData(currentDraft.toJsonItem(commonInfo,postDetailsActivity.getDisplayedPage()));
			DraftPoster.getInstance(activity.getApplicationContext()).submit(currentDraft);
			// Clearing after submit means the next post starts with no images, and the badge is
			// hidden to match.
			selectedAttachments.clear();
			imageBadge.setVisibility(View.GONE);
		} else {
			activity.showToast(R.string.zhiyoo_toast_short_content, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * item is URL-encoded JSON with USER_NAME and COMMENT_ID; on success the bar enters
	 * reply-to-comment mode. Null, empty or unparsable input keeps the previous target. The reveal
	 * and hint update are posted to run after the current message on this view's thread.
	 */
	public void setReplyTarget(String item) {
		JSONObject obj;

		try {
			if (item != null && item.length() > 0) {
				obj = new JSONObject((URLDecoder.decode(item)));
				obj.optLong("USER_ID");
				replyUserName = obj.optString("USER_NAME");
				replyCommentId = obj.optLong("COMMENT_ID");
				replyMode = 1;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		post(new Runnable() {
			@Override
			public void run() {
				showReplyInput();
				inputField.setHint("回复：" + replyUserName);
			}
		});
	}

	/**
	 * The reveal steps run inside the Runnable handed to MarketUtils.checkBindTel: show the action
	 * bar, hide the normal bar and panels, then focus the field and request the keyboard.
	 */
	private void showReplyInput() {
		MarketUtils.checkBindTel(activity, new Runnable() {
			public void run() {
                actionBar.setVisibility(View.VISIBLE);
                normalBar.setVisibility(View.GONE);
                hideChildren(bottomPanel);
                inputField.requestFocus();
                activity.showKeyboardWithRetry(inputField, true);
			}
		});
	}

	/**
	 * Request code 1 matches openGallery; the chosen paths arrive in the AFTERCHOOSE extra. A null
	 * intent changes nothing.
	 */
	public void onGalleryResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			List<String> selectList = new ArrayList<String>();
			selectList.clear();

			if (data != null) {
				addImages(data
						.getStringArrayListExtra("AFTERCHOOSE"));
				// If emojis were open, the image strip takes their place so the new picks are
				// seen.
				if (emojiView.getVisibility() == View.VISIBLE) {
					emojiView.setVisibility(View.GONE);
					imageList.setVisibility(View.VISIBLE);
				}
				refreshImages(imageList, imageAdapter, true);
				// Scrolls to the index after the last image, the end of the strip.
				layoutManager.scrollToPosition(selectedAttachments.size());
			}
		}
	}

	/**
	 * Replaces the whole list with the given paths, each with its file name and formatted size; a
	 * null or empty list keeps the current attachments.
	 */
	public void addImages(ArrayList<String> imageContainer) {
		if (imageContainer != null && imageContainer.size() > 0) {
			selectedAttachments.clear();
			for (int i = 0; i < imageContainer.size(); i++) {
				AttachmentInfo item = new AttachmentInfo();
				File file = new File(imageContainer.get(i));
				final String imgName = file.getName();
				item.setPath(imageContainer.get(i));
				item.setSize(formatSize(file.length()));
				item.setName(imgName);
				item.setType(242);
				selectedAttachments.add(item);
			}
		}
	}

	/**
	 * Passes the current picks under extra_selected_image and starts the gallery for a result with
	 * request code 1, which onGalleryResult handles.
	 */
	private void openGallery() {
		Intent intent = new Intent(activity, CustomGalleryActivity.class);
		intent.setAction("MULTIPLE");
		intent.putParcelableArrayListExtra("extra_selected_image",
				(ArrayList<AttachmentInfo>) selectedAttachments);
		activity.startActivityForResult(intent, 1);

	}

	/**
	 * Kilobytes below 1024 KB, megabytes otherwise, one decimal: 1536 bytes gives 1.5K, 3145728
	 * gives 3.0M, 0 gives 0.0K.
	 */
	private String formatSize(long size) {
		DecimalFormat format = new DecimalFormat("0.0");
		double k = size / 1024.0;
		double M = k / 1024.0;
		if (M >= 1) {
			return format.format(M) + "M";
		} else
			return format.format(k) + "K";
	}

	/**
	 * Always consumes back. With unsent text or images it shows a confirm dialog that is created
	 * once and reused; a later call while it shows dismisses it, and its positive button finishes
	 * the activity. With nothing pending it collapses the bar and finishes.
	 */
	public boolean handleBack() {
		if (inputField == null) {
			restoreDefaultState();
			postDetailsActivity.finish();
			return true;
		} else {
			String text = inputField.getText().toString().trim();
			if ((text != null && text.length() > 0)
					|| selectedAttachments.size() > 0) {

				if (dialog != null) {
					if (dialog.isShowing()) {
						activity.dismissDialogWindow(dialog);
					} else {
						dialog.show();
						hideKeyboard();
					}
					return true;
				} else {
					dialog = new MarketDialog.Builder(activity)
							.setTitle(
									activity.getThemeString(
											R.string.zhiyoo_str_draft_noticepost))
							.setTextContent(
									activity.getThemeString(R.string.clear_content))
							.setPositiveButtonText(
									activity.getThemeString(R.string.zhiyoo_str_autodown_ok))
							.setNegativeButtonText(
									activity.getThemeString(R.string.zhiyoo_str_autodown_no))
							.setPositiveButtonListener(
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											postDetailsActivity.finish();
										}
									}).create();
					dialog.show();

					hideKeyboard();
					return true;
				}

			} else {
				restoreDefaultState();
				postDetailsActivity.finish();
				return true;
			}
		}
	}
	
	/**
	 * Hides the keyboard and panels, then shows the normal bar only when the text is blank and no
	 * images are picked; otherwise the action bar stays up so pending input remains visible.
	 * Nothing more happens until setPostInfo has supplied normalBar.
	 */
	public void restoreDefaultState(){
		hideKeyboard();
		hideChildren(bottomPanel);
		if(inputField != null && actionBar != null && normalBar != null){
			if(StringUtils
					.isBlank(inputField.getText().toString().trim(), true) && selectedAttachments.size() == 0){
				actionBar.setVisibility(View.GONE);
				normalBar.setVisibility(View.VISIBLE);
				resetReplyHint();
			}else{
				actionBar.setVisibility(View.VISIBLE);
				normalBar.setVisibility(View.GONE);
			}
		}else{
			return ;
		}
	}
	
	/**
	 * Back is checked before the input method sees it, so the bar can react even while the
	 * keyboard is open.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (handleKeyEvent(event)) {
				return true;
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}

	/*
	 * 判断是否为点击了返回键，然后判断是否跳转，是，则显示确认框，否，直接跳转
	 */
	public boolean handleKeyEvent(KeyEvent event) {
		// Back down without repeat starts tracking and is consumed; the up event acts only if it
		// was tracked and not canceled.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state != null) {
				state.startTracking(event, this);
			}
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state != null && state.isTracking(event)
					&& !event.isCanceled()) {
				if (inputField == null) {
					restoreDefaultState();
					postDetailsActivity.finish();
					return true;
				}
				if (getKeyDispatcherState() == null) {
					return super.dispatchKeyEvent(event);
				}
				String text = inputField.getText().toString().trim();
				
				// Order of checks: an open menu is closed first, then pending input with no paging
				// keyboard goes to handleBack, then an open action bar collapses; otherwise false
				// lets the key pass on.
				if (postDetailsActivity.isMenuVisible()) {
					postDetailsActivity.hideMenu();
				} else if ((text.length() > 0 || selectedAttachments.size() > 0)
						&& !hasPagingBlock()) {
					handleBack();
				} else if (this.actionBar.getVisibility() == View.VISIBLE) {
					restoreDefaultState();
				} else {
					return false;
				}
			} else {
				return false;
			}
			return true;

		}
		return false;
	}

	/**
	 * True only inside WebPagePagingActivity while it reports the keyboard shown.
	 */
	private boolean hasPagingBlock() {
		if (activity instanceof WebPagePagingActivity) {
			return ((WebPagePagingActivity) activity).isKeyboardShown();
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Lifting a finger on the field closes the emoji and image panels; returning false lets
		// the EditText still handle the touch.
		if (v == inputField && event.getAction() == MotionEvent.ACTION_UP) {
			hideChildren(bottomPanel);
			touchCount = 0;
		}
		return false;
	}

	@Override
	public void onItemRemoved() {
		updateImageBadge();
	}

	@Override
	public void onItemClick(int position, int type) {
		// Type 1 only: the position one past the last image opens the gallery, and any other
		// position opens the preview with that image current and all paths listed.
		if (type == 1) {
			if (position == selectedAttachments.size()) {
				openGallery();
			} else {
				
				ArrayList<String> imgSelected = new ArrayList<String>();
				imgSelected.clear();
				for (int i = 0; i < selectedAttachments.size(); i++) {
					imgSelected.add(selectedAttachments.get(i).getPath());
				}
				Intent intent = new Intent(activity, PostImagePreviewActivity.class);
				intent.setAction("SENDPOST");
				intent.putExtra("CURRENT", selectedAttachments.get(position).getPath());
				intent.putStringArrayListExtra("ALLIMG", imgSelected);
				activity.startActivity(intent);
			}
		}
		return;
	}

	/**
	 * Switches the toggle to the keyboard icon, and shows the emoji view on the bottom panel only
	 * if the emoji toggle requested it.
	 */
	@Override
	public void onPanelShown() {
		activity.post2(new Runnable() {
			
			@Override
			public void run() {
				if (emojiToggle != null) {
					emojiToggle.setImageResource(R.drawable.icon_chat_toolbar_key);
				}
				if (emojiRequested) {
					hideChildren(bottomPanel);
					emojiView.setVisibility(View.VISIBLE);
					bottomPanel.setVisibility(View.VISIBLE);
					emojiView.selectDefaultTab();
				}
			}
		});
	}

	/**
	 * Opens the emoji download screen from a Runnable given to activity.post2.
	 */
	@Override
	public void onEmojiDownloadRequested() {
		activity.post2(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(
						activity,
						EmojiDownloadDialog.class);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Call when the bar goes away: clears the shared attachments and unregisters from
	 * EmojiManager.
	 */
	public void release() {
		selectedAttachments.clear();
		EmojiManager.getInstance(activity).removeListener(this);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		Logger.debug("----------重写");
	}
	
}
