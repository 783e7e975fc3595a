/*
 * Mutable holder for one string, null until setText is called.
 */
package unnamed;

public class TextHolder {
	private String text = null;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
