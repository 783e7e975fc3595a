/*
 * Adds a name, a URL and an int value to SplashInfo; getUrl9 returns this class's own url, which
 * is separate from the launch URL that SplashInfo stores and parses.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashExtraInfo extends SplashInfo {

	private String name;

	private String url;

	private int value;
	
	private AtomicBoolean flag = new AtomicBoolean(false);

	public String getName() {
		return name;
	}

	public String getUrl9() {
		return url;
	}

	public int getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
