/*
 * Describes one pre-download task: scheduling numbers such as show timing, planned and actual
 * times, interval, end time and delay after launch. It also holds target package names, a URL,
 * priority, name, type and an enabled flag. The generalJump JSON is the source of launchInfo:
 * setGeneralJump stores it and immediately asks ActionDispatcher to build the matching
 * LaunchBaseInfo, so the two always change together and launchInfo has no setter of its own.
 * Equality rests on id alone.
 */
package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

import java.util.Set;

public class PreDownloadInfo {
	
	private long id;
	
	private int showTiming;
	
	private int times;
	
	private int actualTimes;
	
	private long interval;
	
	private long endTime;
	
	private long secondsAfterLaunch;
	
	private org.json.JSONObject generalJump;
	
	private long timeStamp;
	
	
	/**
	 * Derived only in setGeneralJump; stays null until that setter runs.
	 */
	private LaunchBaseInfo launchInfo;
	
	private Set<String> pkgNames;
	
	private String url;
	
	private int priority;
	
	private String name;
	
	private int type;
	
	private boolean enabled;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getShowTiming() {
		return showTiming;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public Set<String> getPkgNames() {
		return pkgNames;
	}

	public boolean containsPkgName(String pkgName){
		// A null set is treated as empty, so the check returns false instead of throwing.
		return pkgNames != null && pkgNames.contains(pkgName);
	}
	
	public void setPkgNames(Set<String> pkgNames) {
		this.pkgNames = pkgNames;
	}

	public void setShowTiming(int showTiming) {
		this.showTiming = showTiming;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
	
	public int getActualTimes() {
		return actualTimes;
	}

	public void setActualTimes(int actualTimes) {
		this.actualTimes = actualTimes;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public org.json.JSONObject getGeneralJump() {
		return generalJump;
	}

	public void setGeneralJump(org.json.JSONObject generalJump) {
		this.generalJump = generalJump;
		// Rebuilt on every call, so passing a new JSON object replaces the launch info derived
		// from the old one.
		launchInfo = ActionDispatcher.getInstance().createLaunchInfo(generalJump);
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public LaunchBaseInfo getLaunchInfo() {
		return launchInfo;
	}

	public long getSecondsAfterLaunch() {
		return secondsAfterLaunch;
	}

	public void setSecondsAfterLaunch(long secondsAfterLaunch) {
		this.secondsAfterLaunch = secondsAfterLaunch;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean equals(Object o) {
		// Two entries with the same id are equal whatever their other fields hold; any other type
		// falls back to identity.
		if(o instanceof PreDownloadInfo) {
			PreDownloadInfo info = (PreDownloadInfo)o;
			return id == info.getId();
		}
		return super.equals(o);
	}

	@Override
	public String toString() {
		return "PreDownloadInfo [mId=" + id + ", mShowTiming=" + showTiming + ", mTimes="
				+ times + ", mActualTimes=" + actualTimes + ", mInterval=" + interval + ", mEndTime="
				+ endTime + ", mGeneralJump=" + generalJump + ", mTimeStamp=" + timeStamp
				+ ", mSecondsAfterLaunch=" + secondsAfterLaunch + "]";
	}
	
	
}
