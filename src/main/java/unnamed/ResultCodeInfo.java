/*
 * Holds a numeric result code and its message text, both stored as given; the code defaults to 0.
 */
package unnamed;

public class ResultCodeInfo {
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(final int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}
}
