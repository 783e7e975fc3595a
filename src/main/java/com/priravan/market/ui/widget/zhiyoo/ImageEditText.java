/*
 * An EditText that stores each picture as the text "[file path]" and shows it as a
 * PositionedImageSpan scaled to a maximum size, centered between line breaks, with a delete badge
 * drawn on its right edge. insertImage, setText and paste all run the text through parseImageTags,
 * which accepts only bracketed paths of files that exist, and then apply the spans. A TextWatcher
 * adds a newline when text is typed right against a tag. Touches are hit-tested in screen
 * coordinates: a tap on the badge deletes the tag together with its blank lines, and a tap on the
 * image opens a preview. Bitmaps are read from a per-view cache that callers fill through
 * cacheBitmap before the path is inserted.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.EditText;

import com.priravan.market.ui.zhiyoo.PostImagePreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ImageUtils;
import unnamed.Logger;
import unnamed.PositionedImageSpan;
import unnamed.ResourceIds;
import unnamed.StringUtils;

public class ImageEditText extends EditText {

	/**
	 * Static, so every instance shares the screen size read once on the first construction; it is
	 * the default maximum image size.
	 */
	private static int screenWidth = -1;
	private static int screenHeight = -1;
	private int imageSpanMaxWidth;
	private int imageSpanMaxHeight;
	private Drawable deleteDrawable;
	private String selectedImagePath;
	private OnImageSpanClickListener spanClickListener;

	/**
	 * Bitmaps keyed by the exact path string inside the brackets; createImageSpan looks them up
	 * here.
	 */
	private Map<String, Bitmap> bitmapCache = null;

	private boolean dirty;
	private List<ImageTag> imageTags;

	/**
	 * Attributes set the maximum image size, defaulting to the screen size, and the delete badge;
	 * the TypedArray is recycled once they are read.
	 */
	public ImageEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmapCache = new HashMap<>();
		if (screenWidth < 0 || screenHeight < 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		}
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceIds.styleable.ImageEditText);
		setImageSpanMaxSize(
				a.getDimensionPixelSize(
						ResourceIds.styleable.ImageEditText_imageSpanMaxWidth,
						screenWidth),
				a.getDimensionPixelSize(
						ResourceIds.styleable.ImageEditText_imageSpanMaxHeight,
						screenHeight));
		setDeleteDrawable(a
				.getDrawable(ResourceIds.styleable.ImageEditText_deleteImage));
		a.recycle();

		tempRect = new Rect();
		addTextChangedListener(new ImageTextWatcher());
	}

	public void insertImage(String imgFilePath) {
		// The position is read before deleteSelection removes the selected range starting at that
		// same offset, so the image replaces the selection.
		SpannableStringBuilder text = toSpannableText();
		int position = getSelectionStart();
		deleteSelection(text);
		insertImageSpan(imgFilePath, position, text);
	}

	private void deleteSelection(SpannableStringBuilder text) {
		int position = getSelectionStart();
		int selEnd = getSelectionEnd();
		if (selEnd != position) {
			text.delete(position, selEnd);
		}
	}

	private void insertImageSpan(String imgFilePath, int position,
			SpannableStringBuilder text) {

		// A leading newline is added unless inserting at 0, or at the very end while the last line
		// is empty. Example: "abc" with the caret at 3 gets one; "abc\n" with the caret at 4 does
		// not.
		SpannableStringBuilder imgText = buildImageText(
				imgFilePath,
				position != 0
						&& (getLayout().getLineWidth(getLineCount() - 1) != 0 || position != text
								.length()));

		text.insert(position, imgText);
		Logger.debug("insertImage:" + imgFilePath + "," + text);
		markDirty();
	}

	private SpannableStringBuilder toSpannableText() {
		SpannableStringBuilder text;
		if (getText() instanceof SpannableStringBuilder) {
			text = (SpannableStringBuilder) getText();
		} else {
			text = new SpannableStringBuilder(getText());
		}
		return text;
	}

	@SuppressWarnings("deprecation")
	private SpannableStringBuilder buildImageText(String imgFilePath,
			boolean addLineBreak) {
		// Builds an optional "\n", then "[path]" carrying the image span and a center alignment
		// span, then "\n\n", so the image sits alone on its line.
		SpannableStringBuilder spannableText = new SpannableStringBuilder(
				imgFilePath);
		spannableText.insert(0, "[");
		spannableText.append("]");
		applyImageSpan(imgFilePath, spannableText, 0, spannableText.length());
		int spanStart = 0;
		if (addLineBreak) {
			spannableText.insert(spanStart, "\n");
		}
		spannableText.append("\n").append("\n");

		return spannableText;
	}

	@SuppressWarnings("deprecation")
	private ImageSpan createImageSpan(String imgFilePath, int maxWidth,
			int maxHeight) {
		// inJustDecodeBounds reads only the width and height from the file. The axis with the
		// larger ratio to its maximum is fitted exactly, and the other axis scales in proportion;
		// small images are enlarged too. Example: 2000x1000 with maximum 1080x1920 gives ratios
		// 1.85 and 0.52, so the result is 1080x540.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgFilePath, options);
		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;

		Bitmap bitmap = bitmapCache.get(imgFilePath);
		ImageSpan imageSpan = new PositionedImageSpan(getContext(), bitmap);
		int resizeToHeight;
		int resizeToWidth;
		float widthScale = bitmapWidth * 1.0F / maxWidth;
		float heightScale = bitmapHeight * 1.0F / maxHeight;
		if (widthScale > heightScale) {
			resizeToWidth = maxWidth;
			resizeToHeight = bitmapHeight * resizeToWidth / bitmapWidth;
		} else {
			resizeToHeight = maxHeight;
			resizeToWidth = bitmapWidth * resizeToHeight / bitmapHeight;
		}
		int rotation = ImageUtils.readExifRotation(imgFilePath);
		// For EXIF rotations of 90 or 270 the width and height of the bounds are swapped.
		switch (rotation) {
		case 90:
		case 270:
			imageSpan.getDrawable().setBounds(0, 0, resizeToHeight,
					resizeToWidth);
			break;
		default:
			imageSpan.getDrawable().setBounds(0, 0, resizeToWidth,
					resizeToHeight);
			break;
		}
		return imageSpan;
	}

	public void setImageSpanMaxSize(int maxWidth, int maxHeight) {
		imageSpanMaxWidth = maxWidth;
		imageSpanMaxHeight = maxHeight;
	}

	public int getImageSpanMaxWidth() {
		return imageSpanMaxWidth;
	}

	public int getImageSpanMaxHeight() {
		return imageSpanMaxHeight;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text != null) {
			// Tags in incoming text get their spans before the text reaches the view.
			CharSequence texts = convertImagePaths(text);
			if (text != texts) {
				text = texts;
			}
		}
		super.setText(text, type);
		// Puts the caret at the end; a null text is shown as empty, so the caret goes to 0.
		setSelection(text == null ? 0 : text.length());
	}

	private void applyImageSpan(String imgFilePath,
			SpannableStringBuilder spannableText, int spanStart, int spanEnd) {
		ImageSpan imageSpan = createImageSpan(imgFilePath, imageSpanMaxWidth,
				imageSpanMaxHeight);
		if (imageSpan == null) {
			return;
		}
		spannableText.setSpan(imageSpan, spanStart, spanEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		AlignmentSpan.Standard alignSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
		spannableText.setSpan(alignSpan, spanStart, spanEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * start is the index of "[", end is one past "]", and nextIndex is where scanning resumes, one
	 * further past the character after "]"; path stays null when no tag was found.
	 */
	public static class ImageTag {
		public int start, end;
		public String path;
		public int nextIndex;
	}

	private static final String TAG_LEFT = "[", TAG_RIGHT = "]";

	/**
	 * Finds the first "[" at or after from, then the next "]" after it. If the text between them
	 * names an existing file, the tag is returned; otherwise scanning resumes just past that "[".
	 * Example: for "a[x][/p.jpg]", where x is not a file, the retry finds start 4 and end 11,
	 * giving end 12 and nextIndex 13, provided /p.jpg exists. A negative from scans from 0.
	 */
	private static ImageTag findImageTag(StringBuilder sb, int from) {

		ImageTag tag = new ImageTag();
		if (from >= sb.length() - 1) {
			tag.nextIndex = sb.length();
			return tag;
		}

		int start = sb.indexOf(TAG_LEFT, from);
		int end = sb.indexOf(TAG_RIGHT, start + TAG_LEFT.length());
		if (start >= 0 && end >= 0 && end > start) {
			String img = sb.substring(start + TAG_LEFT.length(), end);

			if (fileExists(img)) {
				tag.nextIndex = end + TAG_RIGHT.length() + 1;
				tag.path = img;
				tag.start = start;
				tag.end = end + TAG_RIGHT.length();
				return tag;
			}
		}

		if (start < 0 || end < 0) {
			tag.nextIndex = sb.length();
			return tag;
		}

		return findImageTag(sb, start + TAG_RIGHT.length());

	}

	/**
	 * Any exception while checking counts as the file not existing.
	 */
	private static boolean fileExists(String img) {
		try {
			File file = new File(img);
			return file.exists();
		} catch (Exception ignore) {
		}
		return false;
	}

	/**
	 * One rectangle is reused by drawing and hit testing, so no Rect is allocated per span.
	 */
	private Rect tempRect;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Badges are drawn after the text, so they sit above each image.
		PositionedImageSpan[] spans = getImageSpansInThis();
		if (spans != null) {
			for (PositionedImageSpan span : spans) {
				if (deleteDrawable != null) {
					Drawable deleteDrawable = this.deleteDrawable;
					drawDeleteButton(span, deleteDrawable, canvas);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A hit consumes every action, which keeps the EditText from moving the caret or starting
		// a selection over images. The action itself runs only on ACTION_UP, at the spot where the
		// finger lifts.
		TouchResult r = hitTest(event);
		if (r.hit) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				switch (r.type) {
				case TouchResult.TYPE_IMAGE_CONTENT:
					openImagePreview(r.getImagePath());
					break;
				case TouchResult.TYPE_DELETE_BUTTON:
					r.deleteSpan();
					break;
				default:
					break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			}

			return true;
		}
		selectedImagePath = null;
		return super.onTouchEvent(event);
	}

	private void drawDeleteButton(PositionedImageSpan span, Drawable drawable,
			Canvas canvas) {
		computeDeleteBounds(span, drawable, tempRect);
		offsetByPadding(tempRect);
		drawable.setBounds(tempRect);
		drawable.draw(canvas);
	}

	public void setDeleteResource(int resId) {
		setDeleteDrawable(getResources().getDrawable(resId));
	}

	public void setDeleteDrawable(Drawable deleteDrawable) {
		this.deleteDrawable = deleteDrawable;
	}

	/**
	 * For each span the badge is tested before the image, and the first hit ends the search, so
	 * the badge wins where the two overlap. Rectangles relative to the span are shifted by the
	 * compound padding and the view's screen position, then compared with the event's raw
	 * coordinates; drawing skips the screen shift because the canvas already uses view
	 * coordinates.
	 */
	private TouchResult hitTest(MotionEvent event) {
		PositionedImageSpan[] spans = getImageSpansInThis();
		TouchResult r = new TouchResult();
		for (PositionedImageSpan span : spans) {
			if (deleteDrawable != null) {
				computeDeleteBounds(span, deleteDrawable, tempRect);
				offsetByPadding(tempRect);
				offsetByScreenLocation(tempRect);
				if (isPointInRect(tempRect, event)) {
					r.type = TouchResult.TYPE_DELETE_BUTTON;
					r.hit = true;
					r.span = span;
					break;
				}
			}

			span.getDrawable().copyBounds(tempRect);
			tempRect.offset((int) span.getXPosition(),
					(int) span.getYPosition());
			offsetByPadding(tempRect);
			offsetByScreenLocation(tempRect);
			if (isPointInRect(tempRect, event)) {
				r.type = TouchResult.TYPE_IMAGE_CONTENT;
				r.hit = true;
				r.span = span;
				break;
			}
		}
		return r;
	}

	class TouchResult {

		int type;
		static final int TYPE_IMAGE_CONTENT = 10;
		static final int TYPE_DELETE_BUTTON = 11;
		boolean hit;
		PositionedImageSpan span;

		private TouchResult() {
		}

		/**
		 * Removes the span's "[path]" range through deleteRange, which also cleans up the
		 * surrounding newlines.
		 */
		void deleteSpan() {
			if (type == TYPE_DELETE_BUTTON) {
				SpannableStringBuilder text = (SpannableStringBuilder) getText();
				int start = text.getSpanStart(span);
				int end = text.getSpanEnd(span);
				deleteRange(text, start, end);
			}
		}

		String getImagePath() {
			return getImagePathOfSpan(span);
		}
	}

	private PositionedImageSpan[] getImageSpansInThis() {
		if (getText() instanceof SpannableStringBuilder) {
			SpannableStringBuilder text = (SpannableStringBuilder) getText();
			return text.getSpans(-1, text.length(), PositionedImageSpan.class);
		}
		return null;
	}

	private void offsetByPadding(Rect rect) {
		rect.offset(getCompoundPaddingLeft(), getCompoundPaddingTop());
	}

	private void offsetByScreenLocation(Rect rect) {
		int[] screenLocation = new int[2];
		getLocationOnScreen(screenLocation);
		// scrollY is subtracted because content scrolled up appears higher on screen.
		rect.offset(screenLocation[0], screenLocation[1] - getScrollY());
	}

	@SuppressWarnings("deprecation")
	private void computeDeleteBounds(PositionedImageSpan span,
			Drawable drawable, Rect rect) {
		// The badge is centered on the point (x + image width, y). Example: a span at x 20, y 10
		// and 300 wide, with a 40x40 badge, gives the rectangle 300,-10 to 340,30.
		float deleteX = span.getXPosition()
				+ span.getDrawable().getBounds().width();
		float deleteY = span.getYPosition();
		rect.setEmpty();
		rect.left = (int) (deleteX - drawable.getIntrinsicWidth() / 2);
		rect.right = (int) (deleteX + drawable.getIntrinsicWidth() / 2);
		rect.top = (int) (deleteY - drawable.getIntrinsicHeight() / 2);
		rect.bottom = (int) (deleteY + drawable.getIntrinsicHeight() / 2);
	}

	private boolean isPointInRect(Rect rect, MotionEvent event) {
		return rect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	public void setOnImageSpanClickListener(OnImageSpanClickListener listener) {
		spanClickListener = listener;
	}

	public interface OnImageSpanClickListener {
		void onImageSpanClick(String imgFilePath, int eventType);
	}

	private void openImagePreview(String imgFilePath) {
		// A registered listener takes precedence. Otherwise the preview activity is started for a
		// result with the tapped path and every image path in the text, and a context that is not
		// an Activity is rejected because startActivityForResult needs one.
		if (spanClickListener != null) {
			spanClickListener.onImageSpanClick(imgFilePath,
					TouchResult.TYPE_IMAGE_CONTENT);
		} else {
			ArrayList<String> allImg = new ArrayList<>();
			allImg.clear();
			Intent intent = new Intent(getContext(),
					PostImagePreviewActivity.class);
			intent.setAction("SENDPOST");
			intent.putExtra("CURRENT", imgFilePath);
			allImg.addAll(getAllImagePath());
			intent.putStringArrayListExtra("ALLIMG",
					allImg);
			if (getContext() instanceof Activity) {
				((Activity) getContext()).startActivityForResult(intent,
						83748);
			} else {
				throw new IllegalStateException("完了，怎么会在非activity中使用此组件呢?");
			}
		}
	}

	private String getImagePathOfSpan(ImageSpan span) {
		SpannableStringBuilder text = (SpannableStringBuilder) getText();
		int start = text.getSpanStart(span);
		int end = text.getSpanEnd(span);
		// The span covers "[path]", so one character is trimmed from each end.
		return text.subSequence(start + TAG_LEFT.length(),
				end - TAG_RIGHT.length()).toString();
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// After the default paste runs, the text is scanned again so pasted tags become images.
		final boolean consumed = super.onTextContextMenuItem(id);
		switch (id) {
		case android.R.id.paste:
			onTextPaste();
			break;
		}
		return consumed;
	}

	private void onTextPaste() {
		CharSequence text = getText();
		if (text != null) {
			// When the editable is already a SpannableStringBuilder, spans are applied in place
			// and the same object comes back, so no setText is needed.
			CharSequence texts = convertImagePaths(text);
			if (text != texts) {
				setText(text);
				setSelection(text.length());
			}
		}
	}

	private SpannableStringBuilder convertImagePaths(CharSequence text) {
		SpannableStringBuilder spannable;
		if (text instanceof SpannableStringBuilder) {
			spannable = (SpannableStringBuilder) text;
		} else {
			spannable = new SpannableStringBuilder(text);
		}

		List<ImageTag> tags = parseImageTags(spannable);
		for (ImageTag tag : tags) {
			applyImageSpan(tag.path, spannable, tag.start, tag.end);
		}
		return spannable;
	}

	class ImageTextWatcher implements TextWatcher {
		int lastLength, newLength;

		int pendingNewlinePos = Integer.MIN_VALUE;

		private ImageTextWatcher() {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Deleting a range that starts with "[" and ends with "]" marks the image list as
			// changed.
			if (count > 0) {
				String str = s.subSequence(start, count + start).toString();
				if (str.startsWith(TAG_LEFT) && str.endsWith(TAG_RIGHT)) {
					markDirty();
				}
			}

			lastLength = s.length();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// A single inserted "\n" is skipped; this is what keeps the newline added in
			// afterTextChanged from triggering another one.
			if (count > 0) {
				String str = s.subSequence(start, start + count).toString();
				if (!str.equals("\n")) {
					int pos = adjustForImageTag(s, start, count);
					if (pos != 0) {
						if (pos < 0) {
							pendingNewlinePos = start + count;
						} else {
							pendingNewlinePos = start;
						}
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			newLength = s.length();
			// Text emptied entirely goes through setText("") again.
			if (lastLength > 0 && newLength == 0) {
				setText("");
			}
			if (pendingNewlinePos >= 0) {
				if (s instanceof SpannableStringBuilder) {
					// The pending position is cleared before the insert, because the insert fires
					// this watcher again.
					int pos = pendingNewlinePos;
					pendingNewlinePos = Integer.MIN_VALUE;
					SpannableStringBuilder ss = (SpannableStringBuilder) s;
					ss.insert(pos, "\n");
				}
			}
		}
	}

	/**
	 * Rebuilds the text as it was before the insertion and checks whether the insertion point
	 * touches a "[" after it or a "]" before it; any index out of range yields 0. If the point is
	 * a tag's end, that end is returned; if it is a tag's start, the start is returned negated.
	 * Example: typing "x" at 8 in "[/p.jpg]b" matches end 8, and afterTextChanged gives
	 * "[/p.jpg]\nxb".
	 */
	private int adjustForImageTag(CharSequence s, int start, int count) {

		String str = s.subSequence(0, start).toString()
				+ s.subSequence(start + count, s.length()).toString();

		try {
			if (str.subSequence(start, start + TAG_LEFT.length()).toString()
					.equals(TAG_LEFT)
					|| str.subSequence(start - TAG_RIGHT.length(), start)
							.toString().equals(TAG_RIGHT)) {
			} else {
				return 0;
			}
		} catch (Exception ignore) {
			return 0;
		}
		List<ImageTag> tags = parseImageTags(str);
		for (int i = 0; i < tags.size(); i++) {
			ImageTag tag = tags.get(i);

			if (start == tag.start) {
				return -tag.start;
			} else if (start == tag.end) {
				return tag.end;
			}
		}
		return 0;
	}

	/**
	 * The caret moves to pos first, then the range is removed, and a newline just before it that
	 * starts a blank line is removed as well. Example: "ab\n[/p.jpg]\n\ncd" with the tag at 3..11
	 * ends as "ab\ncd" and returns 2.
	 */
	private int deleteRange(SpannableStringBuilder text, int pos, int end) {
		setSelection(Math.max(0, pos));
		text.delete(pos, end);

		pos--;
		if (pos >= 0) {
			if (isNewlineAt(text, pos) && isBlankLine(text, pos)) {
				text.delete(pos, pos + 1);
			} else {
				pos++;
			}
		} else {
			pos = 0;
		}

		// clear up to two following blank lines
		for (int i = 0; i < 2; i++) {
			if (pos < text.length() && isNewlineAt(text, pos)
					&& isBlankLine(text, pos)) {
				text.delete(pos, pos + 1);
			} else {
				break;
			}
		}
		markDirty();
		return pos;
	}

	/**
	 * Text of one character or less counts as blank. Otherwise the characters from pos up to the
	 * next newline after it must be whitespace; pos 0 checks the first line, and any other pos
	 * must hold a newline or the call throws.
	 */
	private boolean isBlankLine(SpannableStringBuilder text, int pos) {
		if (text.length() <= 1) {
			return true;
		}
		StringBuilder sb = new StringBuilder(text);
		if (pos > 0 && !isNewlineAt(text, pos)) {
			throw new IllegalArgumentException("the position " + pos
					+ " in text [" + sb + "] not a line separator");
		}
		int end = sb.indexOf("\n", pos + 1);
		if (end > 0) {
			sb.delete(end, sb.length());
		}
		if (pos > 0) {
			sb.delete(0, pos);
		}
		return sb.toString().trim().length() == 0;
	}

	private boolean isNewlineAt(SpannableStringBuilder text, int pos) {
		return String.valueOf(text.charAt(pos)).equals("\n");
	}

	/**
	 * The cached bitmap is evicted even when no tag matches; only the first tag with that path is
	 * deleted.
	 */
	public boolean removeImage(String imagePath) {
		SpannableStringBuilder text = toSpannableText();
		List<ImageTag> imageTags = getImageTags();
		evictBitmap(imagePath);
		for (int i = 0; i < imageTags.size(); i++) {
			ImageTag tag = imageTags.get(i);
			if (tag.path.equals(imagePath)) {
				deleteRange(text, tag.start, tag.end);
				return true;
			}
		}
		return false;
	}

	public List<String> getAllImagePath() {
		List<ImageTag> imgs = getImageTags();
		List<String> paths = new ArrayList<>(imgs.size());
		for (ImageTag tag : imgs) {
			paths.add(tag.path);
		}
		return paths;
	}

	/**
	 * The parsed list is kept in imageTags, and dirty is cleared.
	 */
	public List<ImageTag> getImageTags() {
		if (imageTags != null) {
			boolean wasDirty = dirty;
		}
		// tags are parsed again on every call
		dirty = false;
		imageTags = parseImageTags(getText());
		return imageTags;
	}

	/**
	 * Scanning starts at -1 and collects found tags in text order until a tag's nextIndex reaches
	 * the end.
	 */
	public static List<ImageTag> parseImageTags(CharSequence text) {
		StringBuilder sb = new StringBuilder(text);
		List<ImageTag> tags = new ArrayList<>(15);
		ImageTag tag = null;
		int nextIndex;
		do {
			nextIndex = tag == null ? -1 : tag.nextIndex;
			tag = findImageTag(sb, nextIndex);
			if (tag.path != null) {
				tags.add(tag);
			}
		} while (tag.nextIndex < sb.length());
		return tags;
	}

	private void markDirty() {
		dirty = true;
	}

	/**
	 * Each tag is replaced by the next value taken from its path's list. Tags are sorted
	 * last-to-first so replacing later ones leaves earlier offsets valid; that also means the
	 * list's first value goes to the last occurrence of a path. A null value throws
	 * IllegalArgumentException.
	 */
	public static String fillImageTags(String text,
			Map<String, List<String>> imagesMap) {
		List<ImageTag> tags = parseImageTags(text);
		Collections.sort(tags, new SpanStartComparator());
		StringBuilder sb = new StringBuilder(text);
		for (ImageTag tag : tags) {
			List<String> imageValues = imagesMap.get(tag.path);
			String imageURL = imageValues.remove(0);
			if (imageURL == null) {
				throw new IllegalArgumentException("key " + tag.path
						+ " can't be null");
			}
			sb.replace(tag.start, tag.end, imageURL);
		}
		return sb.toString();
	}

	static class SpanStartComparator implements Comparator<Object> {

		private SpanStartComparator() {
		}

		@Override
		@SuppressWarnings("unchecked")
		public int compare(Object o1, Object o2) {
			// The parameters of compareSpanStart are named in swapped order, so this yields
			// o2.start - o1.start, putting tags in descending order.
			return compareSpanStart((ImageTag) o1, (ImageTag) o2);
		}

		public int compareSpanStart(ImageTag tag2, ImageTag tag1) {
			return tag1.start - tag2.start;
		}

	}

	public void evictBitmap(String imgFilePath) {
		if (bitmapCache.containsKey(imgFilePath)) {
			bitmapCache.remove(imgFilePath);
		}
	}

	public void cacheBitmap(String key, Bitmap value) {
		// Null bitmaps, and keys that StringUtils.isEmpty(key, true) reports empty, are ignored;
		// the key must be the exact path used in the tag.
		if (!StringUtils.isEmpty(key, true) && value != null) {
			bitmapCache.put(key, value);
		}
	}
}
