/*
 * Loads emoji definitions from the emoji.ini asset into three lists, pairing each entry with a
 * drawable from the current skin's resources. applyTheme runs on a background executor: it loads
 * once when the current theme is installed, and otherwise it notifies a reset or starts a silent
 * download. Listeners are told when emojis are loaded or reset. insertEmoji then uses the loaded
 * lists to put text or an image span into an editable buffer, and findEmojiCode maps text back to
 * a code.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.ThemeInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class EmojiManager {
	private static EmojiManager instance;
	/**
	 * The three lists are indexed by position, so an index passed to insertEmoji refers to the
	 * order in which entries appear in their section of the ini file.
	 */
	private List<EmojiEntry> defaultEmojis;
	private List<EmojiEntry> textEmojis;
	private List<EmojiEntry> imageEmojis;
	private Resources resources;
	private Context context;
	private int emojiSize;
	/**
	 * Once this is true, later applyTheme calls only re-notify listeners instead of reparsing the
	 * asset.
	 */
	private boolean emojiLoaded = false;
	private List<InputPanelListener> listeners;
	/**
	 * This is a plain, non-volatile flag that stops a second applyTheme from starting while a
	 * background run is still in progress.
	 */
	private boolean loading = false;

	private EmojiManager(Context context) {
		this.context = context;
		this.textEmojis = new ArrayList();
		this.defaultEmojis = new ArrayList();
		this.imageEmojis = new ArrayList();
		this.listeners = new ArrayList();
		this.emojiSize = context.getResources().getDimensionPixelSize(
				R.dimen.theme_icon_size);
	}

	/**
	 * Only the context from the first call is kept. Later calls ignore their argument.
	 */
	public static synchronized EmojiManager getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiManager(context);
		}
		return instance;
	}

	/**
	 * When prompt is false and the theme is not installed, the theme is downloaded silently
	 * instead of the listeners being told to reset.
	 */
	public void applyTheme(final boolean prompt, final boolean isCrackTheme) {
		if (this.loading) {
			return;
		}
		this.loading = true;
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ThemeInfo themeInfo = AppManager.getInstance(EmojiManager.this.context)
						.getCurrentTheme();
				// Without a current theme, the theme is only refreshed; nothing is loaded and no
				// listener is called on this pass.
				if (themeInfo == null) {
					AppManager.getInstance(EmojiManager.this.context)
							.refreshTheme();
				} else {
					if (AppManager.getInstance(
							EmojiManager.this.context).findInstalledTheme(themeInfo) != null) {
						if (!(EmojiManager.this.emojiLoaded))
							EmojiManager.this.loadEmojiFile(isCrackTheme);
						else {
							EmojiManager.this.notifyEmojiLoaded();
						}
					} else if (prompt) {
						EmojiManager.this.notifyEmojiReset();
					} else {
						SilentDownloadManager.getInstance(
								EmojiManager.this.context)
								.downloadSilently(themeInfo, false);
					}
				}
				// The flag is cleared at the end of every branch, so another applyTheme can start
				// after this run returns.
				EmojiManager.this.loading = false;
			}
		});
	}

	/**
	 * The file is parsed line by line. Each header (emoji_a, emoji_t or emoji_e) switches the
	 * target list and its drawable array and resets the index. Each following line becomes one
	 * entry whose drawable is the next one in that array.
	 */
	private void loadEmojiFile(boolean isCrackTheme) {
		int emojiType = 0;
		Drawable[] drawables = null;
		// position within the current section's drawables
		int drawableIndex = 0;

		try {
			this.defaultEmojis.clear();
			this.textEmojis.clear();
			this.imageEmojis.clear();

			// Crack themes wait two seconds before the asset is read.
			if (isCrackTheme) {
				Thread.sleep(2000L);
			}

			InputStream is = this.context.getAssets().open("emoji.ini");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));

			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines and lines starting with // are skipped and do not consume a
				// drawable.
				if ((line.length() == 0) || (line.startsWith("//"))) {
					continue;
				}

				if (line.equals("emoji_a")) {
					drawables = getDefaultEmojiDrawables();
					emojiType = 2448;
					drawableIndex = 0;
				} else if (line.equals("emoji_e")) {
					drawables = getImageEmojiDrawables();
					emojiType = 2450;
					drawableIndex = 0;
				} else if (line.equals("emoji_t")) {
					drawables = getTextEmojiDrawables();
					emojiType = 2449;
					drawableIndex = 0;
				} else {
					// An entry line that appears before any header is treated as a configuration
					// error. It lands in the catch below, so emojiLoaded stays false and no
					// listener is notified.
					if ((drawables == null) || (emojiType == 0)) {
						throw new IllegalArgumentException("资源配置有问题:" + line);
					}

					// For example, "abc=smile" gives code "abc" and text "smile". A line with no
					// "=" gives the code alone, with null text.
					String[] emoji = line.split("=");

					EmojiEntry em = new EmojiEntry();
					// If a section has more lines than its drawable array has elements, indexing
					// throws. The catch then ends the whole load without setting emojiLoaded.
					em.drawable = drawables[drawableIndex];
					em.text = (emoji.length >= 2 ? emoji[1] : null);
					em.code = emoji[0];

					switch (emojiType) {
					case 2448:
						this.defaultEmojis.add(em);
						break;
					case 2449:
						this.textEmojis.add(em);
						break;
					case 2450:
						this.imageEmojis.add(em);
					}

					drawableIndex++;
				}
			}

			// Listeners are notified only after the whole file has been parsed without an
			// exception.
			this.emojiLoaded = true;
			notifyEmojiLoaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each of these three getters returns an empty array when no skin resources are available. An
	 * empty array makes the first entry line in that section fail on indexing.
	 */
	public Drawable[] getDefaultEmojiDrawables() {
		if (getSkinResources() == null) {
			return new Drawable[0];
		}
		return getDrawablesFromArray(getSkinResources().getIdentifier(
				"emoji_a", "array", "cn.ralrenex.market.skin.emoji"));
	}

	public Drawable[] getTextEmojiDrawables() {
		if (getSkinResources() == null) {
			return new Drawable[0];
		}
		return getDrawablesFromArray(getSkinResources().getIdentifier(
				"emoji_t", "array", "cn.ralrenex.market.skin.emoji"));
	}

	public Drawable[] getImageEmojiDrawables() {
		if (getSkinResources() == null) {
			return new Drawable[0];
		}
		return getDrawablesFromArray(getSkinResources().getIdentifier(
				"emoji_e", "array", "cn.ralrenex.market.skin.emoji"));
	}

	/**
	 * The resources are cached only once a non-null value is obtained. A null or failed lookup is
	 * retried on the next call.
	 */
	public Resources getSkinResources() {
		if (this.resources == null) {
			try {
				this.resources = AppManager.getInstance(this.context).getThemeResources();
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
		return this.resources;
	}

	/**
	 * The string array lists drawable resource names. Each name is resolved to an identifier in
	 * the skin package, and the result keeps the same order as the array.
	 */
	private Drawable[] getDrawablesFromArray(int arrayId) {
		String[] arr = getSkinResources().getStringArray(arrayId);

		Drawable[] drawables = new Drawable[arr.length];
		for (int i = 0; i < arr.length; i++) {
			int id = getSkinResources().getIdentifier(arr[i], "drawable",
					"cn.ralrenex.market.skin.emoji");
			drawables[i] = getSkinResources().getDrawable(id);
		}
		return drawables;
	}

	/**
	 * Any selected range from startIndex to endIndex is first deleted, and the emoji is inserted
	 * at startIndex. Default and text emojis insert their text, while image emojis insert their
	 * code with an image span over it. An emojiType that matches no case leaves em null.
	 */
	public void insertEmoji(int index, int emojiType,
			SpannableStringBuilder ssb, int startIndex, int endIndex) {
		if (endIndex > startIndex) {
			ssb.delete(startIndex, endIndex);
		}

		EmojiEntry em = null;

		switch (emojiType) {
		case 2448:
			em = (EmojiEntry) this.defaultEmojis.get(index);
			ssb.insert(startIndex, em.text);
			break;
		case 2449:
			em = (EmojiEntry) this.textEmojis.get(index);
			ssb.insert(startIndex, em.text);
			break;
		case 2450:
			em = (EmojiEntry) this.imageEmojis.get(index);
			ssb.insert(startIndex, em.code);
		}

		if (emojiType == 2450) {
			Drawable drawable = em.drawable;
			// The bounds must be set before the span draws, because ImageSpan sizes and positions
			// itself from the drawable's bounds.
			drawable.setBounds(0, 0, this.emojiSize, this.emojiSize);
			ImageSpan vct = new ImageSpan(drawable);
			// The value 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge of
			// the code does not extend the image span.
			ssb.setSpan(vct, startIndex, startIndex + em.code.length(), 33);
		}
	}

	/**
	 * Text emojis are searched before default emojis, and the first match wins. Image emojis are
	 * never searched, and null is returned when nothing matches.
	 */
	public String findEmojiCode(String text) {
		for (int i = 0; i < this.textEmojis.size(); i++) {
			EmojiEntry em = this.textEmojis.get(i);
			if (em.text.equals(text)) {
				return em.code;
			}
		}

		for (int i = 0; i < this.defaultEmojis.size(); i++) {
			EmojiEntry em = this.defaultEmojis.get(i);
			if (em.text.equals(text)) {
				return em.code;
			}
		}

		return null;
	}

	/**
	 * Null and duplicate listeners are ignored.
	 */
	public void addListener(InputPanelListener listener) {
		synchronized (this.listeners) {
			if ((listener != null) && (!(this.listeners.contains(listener)))) {
				this.listeners.add(listener);
			}
		}
	}

	public void removeListener(InputPanelListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Listeners are called while the list lock is held. When this is reached from applyTheme, the
	 * calls run on the background executor's thread, not the UI thread.
	 */
	private void notifyEmojiLoaded() {
		synchronized (this.listeners) {

			List<InputPanelListener> listeners = this.listeners;

			for (InputPanelListener listener : listeners)
				listener.onEmojiLoaded();
		}
	}

	private void notifyEmojiReset() {
		synchronized (this.listeners) {

			List<InputPanelListener> listeners = this.listeners;

			for (InputPanelListener listener : listeners)
				listener.onEmojiReset();
		}
	}

	/**
	 * These callbacks report that emojis are ready, or that the theme is not installed and the
	 * emoji state was reset.
	 */
	public static abstract interface InputPanelListener {
		public abstract void onEmojiLoaded();

		public abstract void onEmojiReset();
	}

	/**
	 * The text field is null when the ini line had no "=".
	 */
	public class EmojiEntry {
		public String text;
		public String code;
		public Drawable drawable;

		public EmojiEntry() {
		}
	}
}
