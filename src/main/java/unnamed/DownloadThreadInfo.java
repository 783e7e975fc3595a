/*
 * Tracks one download thread's share of a file: the byte range it fetches, how many bytes it has
 * read and the size of its share. addBytes advances the counter and the range start together as
 * data arrives, and splitTask can cut the range short so that the rest is fetched elsewhere.
 */
package unnamed;

public class DownloadThreadInfo {

	private long aid;
	private long fileId;
	private int tid;
	private long rangeFrom;// 开始拉取文件的位置
	private long rangeTo;// 结束拉取文件的位置
	private long currentBytes;// 当前已经拉取文件的大小
	private long threadSize;// 线程要拉取的大小
	private boolean finished;// 线程任务是否完成
	private int priority;// 优先级
	private String filePath;// 文件path

	public long getAid() {
		return aid;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public long getRangeFrom() {
		return rangeFrom;
	}

	public void setRangeFrom(long rangeFrom) {
		this.rangeFrom = rangeFrom;
	}

	public long getRangeTo() {
		return rangeTo;
	}

	public void setRangeTo(long rangeTo) {
		this.rangeTo = rangeTo;
	}

	public long getProgress() {
		// Clamped to threadSize, so reads that overshoot never report more than the share.
		return currentBytes > threadSize ? threadSize : currentBytes;
	}

	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	/**
	 * Synchronized together with isFinished. Moving rangeFrom forward keeps it at the next byte
	 * still to fetch, and splitTask measures from that point.
	 */
	public synchronized void addBytes(int increment) {
		this.currentBytes += increment;
		rangeFrom += increment;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getThreadSize() {
		return threadSize;
	}

	public void setThreadSize(long threadSize) {
		this.threadSize = threadSize;
	}

	public void setFilePath(String value) {
		filePath = value;
	}

	public boolean isComplete() {
		return currentBytes >= threadSize;
	}

	/**
	 * Needs both the flag set by splitTask and every byte read; isComplete checks only the bytes.
	 */
	public synchronized boolean isFinished() {
		return finished && currentBytes >= threadSize;
	}

	public void clearFinished(boolean value) {
		finished = false;
	}

	/**
	 * 转移任务,只有任务长度大于10kb,才需要转移
	 * 
	 * @param retryStratingPosition
	 *            原线程需要拉取的其实位置
	 * @param retryThreadSize
	 *            原线程需要拉取的大小
	 */
	public boolean splitTask(long retryStratingPosition, long retryThreadSize) {
		// Splits only when more than 10240 bytes lie between rangeFrom and the retry start. For
		// example, rangeFrom 0 and a start of 20480 end this range at 20480 and take
		// retryThreadSize off threadSize.
		if ((retryStratingPosition - rangeFrom) > 10240L) {
			finished = true;
			rangeTo = retryStratingPosition;
			threadSize = threadSize - retryThreadSize;
			return true;
		} else {
			AppLog.log(aid + " not require helper thread to download " + tid);
			return false;
		}
	}

	public boolean isDone() {
		return getProgress() == 0;
	}

	@Override
	public String toString() {
		return "aid " + aid + ", tid " + tid + ", rangefrom " + rangeFrom
				+ ", rangeto " + rangeTo + ", threadsize " + threadSize
				+ ", currentbytes " + currentBytes;
	}
}
