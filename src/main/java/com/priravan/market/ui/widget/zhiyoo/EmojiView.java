/*
 * A vertical emoji panel: three tab buttons swap a ViewPager between emoji grids, a dot indicator
 * follows the current page, and a delete key edits an attached EditText. Each tab's
 * GridPagerAdapter is built on first use and then reused, and grid item clicks write into the
 * EditText through EmojiManager.escape. The delete key removes one character, or a whole ImageSpan
 * that ends at the caret; holding it repeats the deletion until the finger lifts or the text is
 * empty. Until setEditText is called, the insert and delete paths do nothing, because each of them
 * checks the EditText for null.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.priravan.common.ui.widget.SelectionIndicator;
import com.priravan.market.R;

import unnamed.GridPagerAdapter;

/**
 *此组件,实现的区域位置,直接是emoji的区域,包含有tab选项切换,分页,输入框遥控等功能,实现tab,
 * 用于嵌套在其他地方.
 * 
 * @see EmojiManager
 * @see GridPagerAdapter
 * 
 */
public class EmojiView extends LinearLayout implements ViewPager.OnPageChangeListener,
		View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener {
	public EmojiView(Context context) {
		super(context);
		init();
	}

	public EmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private ViewPager pager;
	private SelectionIndicator indicator;

	/**
	 * The delete key gets click, long-click and touch listeners together: a tap deletes once, a
	 * hold starts repeated deletion, and the touch listener stops the repeats on ACTION_UP.
	 */
	private void init() {
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		inflate(getContext(), R.layout.emoji_view, this);
		indicator = (SelectionIndicator) findViewById(R.id.emoji_tab_line);
		indicator
				.setIndicatorDrawable(getResources().getDrawable(
						R.drawable.r_cursor_point));
		int interval = getResources().getDimensionPixelSize(R.dimen.r_cursor_point_interval);
		indicator.setInterval(interval);
		pager = (ViewPager) findViewById(R.id.emoji_pager);
		pager.addOnPageChangeListener(this);
		findViewById(R.id.emoji_tab_cartoon).setOnClickListener(this);
		findViewById(R.id.emoji_tab_face).setOnClickListener(this);
		findViewById(R.id.emoji_tab_big).setOnClickListener(this);
		findViewById(R.id.emoji_delete).setOnClickListener(this);
		findViewById(R.id.emoji_delete).setOnLongClickListener(this);
		findViewById(R.id.emoji_delete).setOnTouchListener(
				new ButtonTouchListener());
	}

	/**
	 * 选中默认的分页.
	 */
	public void selectDefaultTab() {
		// Goes through onClick so the default tab takes the same adapter-swap and button-selection
		// path as a user tap.
		onClick(findViewById(R.id.emoji_tab_big));
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dot indicator in step with swipes between pages.
		indicator.setSelection(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	private GridPagerAdapter bigEmojiAdapter, faceEmojiAdapter, cartoonEmojiAdapter;
	private EditText editText;
	private LongPressDeleter longPressDeleter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emoji_tab_face:
		case R.id.emoji_tab_big:
		case R.id.emoji_tab_cartoon:
			// Adapters are cached per tab, so tapping the active tab again fails the identity
			// check and leaves the pager and its current page untouched.
			GridPagerAdapter adapter = getAdapterForButton(v.getId());
			if (pager.getAdapter() != adapter) {
				setButtonSelection(v.getId());
				pager.setAdapter(adapter);
				// The indicator gets the new adapter's page count and goes back to its first dot,
				// because a freshly set adapter shows its first page.
				indicator.setCount(adapter.getCount());
				indicator.setSelection(0);
			}
			break;
		case R.id.emoji_delete:
			deleteBackward();
			break;
		}
	}

	/**
	 * 标记当前选中的tab按钮,其余按钮取消选中.
	 */
	private void setButtonSelection(int id) {
		final int[] ids = new int[] { R.id.emoji_tab_face,
				R.id.emoji_tab_big, R.id.emoji_tab_cartoon };
		for (int i = 0; i < ids.length; i++) {
			if (id == ids[i]) {
				findViewById(ids[i]).setSelected(true);
			} else {
				findViewById(ids[i]).setSelected(false);
			}
		}
	}

	/**
	 * Returns the first tab button that is marked selected, and falls back to the face tab when
	 * none is.
	 */
	@SuppressWarnings("unused")
	private int getButtonSelection() {
		final int[] ids = new int[] { R.id.emoji_tab_face,
				R.id.emoji_tab_big, R.id.emoji_tab_cartoon };
		for (int i = 0; i < ids.length; i++) {
			if (findViewById(ids[i]).isSelected()) {
				return ids[i];
			}
		}
		return ids[0];
	}

	class ButtonTouchListener implements OnTouchListener {
		private ButtonTouchListener() {
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP
					&& longPressDeleter != null) {
				longPressDeleter.stop();
			}
			return false;
		}
	}

	/**
	 * 实现长按,删掉整个emoji表情符的长按删除功能.
	 * 
	 */
	class LongPressDeleter implements Runnable {
		private LongPressDeleter() {
		}

		/**
		 * The first deletion is posted only when there is text. Each run then reposts itself every
		 * 110 ms while text remains, so repeating ends on its own at empty text or when stop
		 * removes the pending callback.
		 */
		public void start() {
			if (hasText()) {
				post(this);
			}
		}

		public void stop() {
			removeCallbacks(this);
		}

		@Override
		public void run() {
			deleteBackward();
			if (hasText()) {
				postDelayed(this, 110);
			}
		}

		private boolean hasText() {
			return EmojiView.this.editText != null
					&& EmojiView.this.editText.getText().length() > 0;
		}
	}

	/**
	 * With a selection, the selected range is deleted. With a bare caret at 0, nothing happens.
	 * Otherwise one character before the caret goes, unless the text is a SpannableStringBuilder
	 * with an ImageSpan ending exactly at the caret; then the whole span range is removed, so an
	 * emoji disappears in one step.
	 */
	private void deleteBackward() {
		if (editText != null) {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			if (end > start) {
				editText.getText().delete(start, end);
			} else {
				if (start - 1 >= 0) {
					if (editText.getText() instanceof SpannableStringBuilder) {
						SpannableStringBuilder text = (SpannableStringBuilder) editText
								.getText();
						// exists images span?
						int s = 0, e = text.length();
						// Example: an ImageSpan covering 2..6 with the caret at 6 sets deleteFrom
						// to 2, and delete(2, 6) removes all four characters; with no such span
						// only 5..6 is removed.
						int deleteFrom = start - 1;
						ImageSpan[] spans = text
								.getSpans(s, e, ImageSpan.class);
						if (spans != null && spans.length > 0) {
							for (ImageSpan span : spans) {
								int es = text.getSpanEnd(span);
								if (es == start) {
									deleteFrom = text.getSpanStart(span);
									break;
								}
							}
						}
						text.delete(deleteFrom, start);
					} else {
						editText.getText().delete(start - 1, start);
					}
				}
			}
		}
	}

	/**
	 * Each tab gets its own adapter over its own EmojiManager drawable list, with this view as
	 * item listener. Any other id returns null, which onClick never passes.
	 */
	private GridPagerAdapter getAdapterForButton(int id) {
		switch (id) {
		case R.id.emoji_tab_face:
			if (faceEmojiAdapter == null) {
				faceEmojiAdapter = new GridPagerAdapter(getContext(),
						EmojiManager.getInstance(getContext()).getAlatuDrawables(), 5, 2, 100, 100,
						0x990);
				faceEmojiAdapter.setOnItemClickListener(this);
			}
			return faceEmojiAdapter;
		case R.id.emoji_tab_big:
			if (bigEmojiAdapter == null) {
				bigEmojiAdapter = new GridPagerAdapter(getContext(),
						EmojiManager.getInstance(getContext()).getEmojiDrawables(), 7, 3, 50, 50, 0x992);
				bigEmojiAdapter.setOnItemClickListener(this);
			}
			return bigEmojiAdapter;
		case R.id.emoji_tab_cartoon:
			if (cartoonEmojiAdapter == null) {
				cartoonEmojiAdapter = new GridPagerAdapter(getContext(),
						EmojiManager.getInstance(getContext()).getTusijiDrawables(), 5, 2, 100, 100, 0x991);
				cartoonEmojiAdapter.setOnItemClickListener(this);
			}
			return cartoonEmojiAdapter;
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Focuses the field, then has EmojiManager.escape write the chosen item into the editable
		// at the current selection, passing the grid position and the item id narrowed to int.
		// When the editable is not a SpannableStringBuilder, a copy is edited and pushed back with
		// setText, or the change would never reach the field.
		if (editText != null) {
			if (!editText.hasFocus()) {
				editText.requestFocus();
			}
			boolean hasNewText = false;
			SpannableStringBuilder builder;
			if (editText.getText() instanceof SpannableStringBuilder) {
				builder = (SpannableStringBuilder) editText.getText();
			} else {
				builder = new SpannableStringBuilder(editText.getText());
				hasNewText = true;
			}
			EmojiManager.getInstance(getContext()).escape(position, (int) id, builder,
					editText.getSelectionStart(), editText.getSelectionEnd());
			if (hasNewText) {
				editText.setText(builder);
			}
		}
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public boolean onLongClick(View v) {
		// Creates the repeater on first use and reuses it afterwards. Returning false leaves the
		// long press unconsumed, so the framework still performs a click on release and onClick
		// deletes once more.
		if (v.getId() == R.id.emoji_delete) {
			if (longPressDeleter == null) {
				longPressDeleter = new LongPressDeleter();
			}
			longPressDeleter.start();
		}
		return false;
	}
}
