/*
 * Adds a title and a subtitle to ActionBaseInfo, each stored through its own setter.
 */
package unnamed;

public class ActionTextInfo extends ActionBaseInfo {
	private String title;
	private String subtitle;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
