/*
 * String helpers for the UI: emptiness checks and number parsing, colored and clickable spans for
 * a TextView, substring search, a reversible XOR-and-Base64 encoding, URL encoding, truncation,
 * wildcard matching, first-letter extraction and a hand-written UTF-8 decoder. Many methods turn
 * null input into a default instead of throwing. getHeaderLetters spells Chinese characters
 * through one lazily built ICU transliterator, which the synchronized hanToLatin creates and
 * shares.
 */
package com.priravan.common.util;

import android.icu.text.Transliterator;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    /**
     * Created on first use by hanToLatin and only touched while holding that method's lock.
     */
    private static Transliterator sHanToLatin;

    protected StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** With trim, text of only white space counts as empty too. */
    public static boolean isEmpty(CharSequence str, boolean trim) {
        // trim() strips every character up to U+0020, so text of only spaces and tabs counts as
        // empty here.
        return isEmpty(str) || (trim && str.toString().trim().length() == 0);
    }

    public static int parseInt(String str) {
        return parseInt(str, 0);
    }

    public static int parseInt(String str, int defValue) {
        if (str == null) {
            return defValue;
        }
        try {
            // Surrounding spaces are trimmed and a sign is allowed; anything else, or a value
            // beyond int range, gives defValue, e.g. " 42 " gives 42 and "4.2" gives defValue.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * The text with the characters from start to end (exclusive) shown in the given color; a range
     * outside the text is clipped to it.
     */
    public static SpannableStringBuilder getHighLightText(CharSequence text, int color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        int len = builder.length();
        // start is clamped to 0..len and end to start..len; e.g. for text of length 5, start -2
        // and end 9 color 0 to 5, while start 4 and end 2 color nothing.
        start = Math.max(0, Math.min(start, len));
        end = Math.max(start, Math.min(end, len));
        if (start < end) {
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static CharSequence getHighLightTextByHtml(CharSequence html) {
        if (html == null) {
            return "";
        }
        // No image getter or tag handler is passed, so img and unknown tags get no special
        // rendering.
        return Html.fromHtml(html.toString(), Html.FROM_HTML_MODE_LEGACY, null, null);
    }

    /** The text, or the html rendered when one is given. */
    public static CharSequence getHighLightTextByHtml(CharSequence text, String html) {
        if (html == null) {
            // A null text becomes an empty string, so the result can go straight to setText.
            return text == null ? "" : text;
        }
        return getHighLightTextByHtml(html);
    }

    /**
     * Shows text in the view with each key shown in the color and calling its listener when
     * clicked; keys[i] goes with listeners[i].
     */
    public static void setTextHighLightWithClick(TextView textView, final int color, String text,
            String[] keys, View.OnClickListener[] listeners) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (text != null && keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (isEmpty(keys[i])) {
                    continue;
                }
                // A key without a listener is still colored and clickable; its click just does
                // nothing.
                final View.OnClickListener listener = listeners != null && i < listeners.length ? listeners[i] : null;
                // Every occurrence gets its own span; searching on from the end of a match keeps
                // matches from overlapping, e.g. key aa in aaaa spans 0 to 2 and 2 to 4.
                int index = text.indexOf(keys[i]);
                while (index >= 0) {
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (listener != null) {
                                listener.onClick(widget);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(color);
                            // Draws the key in the given color with no underline instead of
                            // ClickableSpan's default link look.
                            ds.setUnderlineText(false);
                        }
                    }, index, index + keys[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index = text.indexOf(keys[i], index + keys[i].length());
                }
            }
        }
        textView.setText(builder);
        // ClickableSpans receive taps only with LinkMovementMethod set; highlight color 0 hides
        // the tap background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
    }

    /**
     * Start indices of every non-overlapping occurrence of target in text.
     */
    public static List<Integer> countIndex(String text, String target) {
        List<Integer> indices = new ArrayList<Integer>();
        // Returning early on an empty target also keeps indexOf("") from matching at the same
        // position forever.
        if (isEmpty(text) || isEmpty(target)) {
            return indices;
        }
        int index = text.indexOf(target);
        while (index >= 0) {
            indices.add(index);
            index = text.indexOf(target, index + target.length());
        }
        return indices;
    }

    /**
     * Mixes every character with the key and returns the result in Base64, for values kept in
     * the preferences; {@link #decode} reverses it.
     */
    public static String encode(String str, String key) {
        if (str == null) {
            return null;
        }
        try {
            // NO_WRAP keeps the stored value on one line; decode must be given the same key.
            return Base64.encodeToString(xor(str.getBytes("UTF-8"), key), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String decode(String str, String key) {
        if (str == null) {
            return null;
        }
        try {
            // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
            // which is not caught here.
            return new String(xor(Base64.decode(str, Base64.NO_WRAP), key), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private static byte[] xor(byte[] data, String key) {
        // A null or empty key leaves the bytes unchanged, so encode is then plain Base64.
        if (isEmpty(key)) {
            return data;
        }
        // Key bytes repeat cyclically, byte i using key byte i % key length; XOR with the same key
        // twice gives the data back, e.g. 0x41 ^ 0x6b = 0x2a and 0x2a ^ 0x6b = 0x41.
        byte[] k = key.getBytes();
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    /**
     * The string URL-encoded in UTF-8, or defValue when it is null or cannot be encoded.
     */
    public static String getUrlEncodedString(String str, String defValue) {
        if (str == null) {
            return defValue;
        }
        try {
            // URLEncoder writes form encoding, so a space becomes + rather than %20.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return defValue;
        }
    }

    /**
     * At most maxLength characters of str, with "..." in place of the cut part when ellipsis is set.
     */
    public static String substring(String str, int maxLength, boolean ellipsis) {
        // The ellipsis comes on top of maxLength, so maxLength 5 on "abcdefg" gives "abcde..." of
        // 8 characters.
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength) + (ellipsis ? "..." : "");
    }

    /**
     * Whether text matches the pattern, where '*' stands for any run of characters and '?' for
     * any one character.
     */
    public static boolean matchByWildcard(String text, String wildcard, boolean ignoreCase) {
        if (text == null || wildcard == null) {
            return false;
        }
        if (ignoreCase) {
            // Lower-casing with Locale.US keeps locale rules such as the Turkish dotless i out of
            // the match.
            text = text.toLowerCase(Locale.US);
            wildcard = wildcard.toLowerCase(Locale.US);
        }
        // Greedy match with a single backtrack point: star holds the index of the last '*' seen
        // and mark the text position where that star's run currently ends.
        int t = 0, w = 0, star = -1, mark = 0;
        while (t < text.length()) {
            if (w < wildcard.length() && (wildcard.charAt(w) == '?' || wildcard.charAt(w) == text.charAt(t))) {
                t++;
                w++;
            } else if (w < wildcard.length() && wildcard.charAt(w) == '*') {
                star = w++;
                mark = t;
            } else if (star >= 0) {
                w = star + 1;
                t = ++mark;
            } else {
                return false;
            }
        }
        // Once the text is used up, only trailing stars may be left in the pattern, so ab matches
        // ab** but not ab*c.
        while (w < wildcard.length() && wildcard.charAt(w) == '*') {
            w++;
        }
        return w == wildcard.length();
    }

    /**
     * The first letter of each character's spelling (Chinese characters by their pinyin), used to
     * sort and index app names. A character without a Latin letter gives defLetter, "#" when it is null.
     */
    public static String getHeaderLetters(String text, boolean upperCase, String defLetter) {
        if (defLetter == null) {
            defLetter = "#";
        }
        // Empty text gives defLetter itself.
        if (isEmpty(text)) {
            return defLetter;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each character gives one letter, not each word, and spaces are skipped, so "ab c"
            // gives ABC with upperCase.
            if (Character.isWhitespace(c)) {
                continue;
            }
            char letter = 0;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = c;
            } else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                String spelled = hanToLatin(String.valueOf(c));
                if (spelled.length() > 0 && Character.isLetter(spelled.charAt(0)) && spelled.charAt(0) < 128) {
                    letter = spelled.charAt(0);
                }
            }
            // Digits, punctuation and other scripts take defLetter, which may be longer than one
            // character.
            if (letter == 0) {
                sb.append(defLetter);
            } else {
                sb.append(upperCase ? Character.toUpperCase(letter) : Character.toLowerCase(letter));
            }
        }
        // Text of only white space leaves sb empty and gives defLetter.
        return sb.length() == 0 ? defLetter : sb.toString();
    }

    private static synchronized String hanToLatin(String str) {
        if (sHanToLatin == null) {
            // Han-Latin gives pinyin and Latin-ASCII then reduces it to ASCII; the instance is
            // built once, and the method lock keeps creation and transliterate calls to one thread
            // at a time.
            sHanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sHanToLatin.transliterate(str);
    }

    /**
     * Decodes UTF-8 bytes to characters by hand; a malformed sequence gives U+FFFD.
     */
    public static char[] getUtf8Chars(byte[] data) {
        // A null array throws NullPointerException here; data.length is enough capacity, since no
        // sequence yields more chars than it has bytes.
        StringBuilder sb = new StringBuilder(data.length);
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xff;
            int count;
            int cp;
            // The lead byte sets the sequence length, 0xxxxxxx one byte, 110xxxxx two, 1110xxxx
            // three, 11110xxx four, and its payload bits start cp.
            if (b < 0x80) {
                count = 0;
                cp = b;
            } else if ((b & 0xe0) == 0xc0) {
                count = 1;
                cp = b & 0x1f;
            } else if ((b & 0xf0) == 0xe0) {
                count = 2;
                cp = b & 0x0f;
            } else if ((b & 0xf8) == 0xf0) {
                count = 3;
                cp = b & 0x07;
            } else {
                // A stray continuation byte, or a lead byte from F8 to FF, becomes one U+FFFD, and
                // decoding resumes at the next byte.
                sb.append('\uFFFD');
                i++;
                continue;
            }
            i++;
            // A sequence cut short by the end of data is invalid.
            boolean valid = i + count <= data.length;
            for (int j = 0; valid && j < count; j++) {
                int next = data[i + j] & 0xff;
                if ((next & 0xc0) != 0x80) {
                    valid = false;
                } else {
                    // Example: E2 82 AC gives payloads 0x2, 0x02 and 0x2C, so cp =
                    // (0x2<<6|0x02)<<6|0x2C = 0x20AC.
                    cp = (cp << 6) | (next & 0x3f);
                }
            }
            // Only the lead byte has been consumed, so the bytes after it are decoded again as
            // fresh leads.
            if (!valid) {
                sb.append('\uFFFD');
                continue;
            }
            i += count;
            // Four-byte leads can encode values up to 0x1FFFFF, beyond the Unicode range; those
            // become U+FFFD.
            if (cp > Character.MAX_CODE_POINT) {
                sb.append('\uFFFD');
            } else {
                // Code points above U+FFFF are written as two chars, a surrogate pair.
                sb.appendCodePoint(cp);
            }
        }
        char[] chars = new char[sb.length()];
        sb.getChars(0, sb.length(), chars, 0);
        return chars;
    }
}
