/*
 * Holds a result state and a message; the state starts at -1, so an unset state reads differently
 * from 0, and toString prints both for logging.
 */
package unnamed;

public class ResultStateInfo {
	private String message;
	private int state = -1;

	public int getState() {
		return state;
	}

	public void setState(final int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "ResultStateInfo [mState=" + state + ", mMessage=" + message
				+ "]";
	}

}
