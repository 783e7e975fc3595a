/*
 * Holds a status code with a time and an app id, all zero until set.
 */
package unnamed;

public class StatusInfo {
	private int code;
	private long time;
	private long aid;

	public int getCode() {
		return code;
	}

	public long getTime() {
		return time;
	}

	public long getAid() {
		return aid;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	@Override
	public String toString() {
		// Joins the fields with runs of dashes, e.g. code:1--------time:5-------------aid:7.
		return "code:" + code + "--------time:" + time + "-------------aid:"
				+ aid;
	}
}
