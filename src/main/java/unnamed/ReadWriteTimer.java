/*
 * Accumulates total read and write time in milliseconds across repeated start/stop pairs, using
 * the wall clock.
 */
package unnamed;

/**
 * 读写计时器
 */

public class ReadWriteTimer {
    private long readTime;
    private long writeTime;

    private long readStart;
    private long writeStart;

    public ReadWriteTimer() {
        readTime = 0;
        writeTime = 0;

        readStart = 0;
        writeStart = 0;
    }

    public void startRead() {
        readStart = System.currentTimeMillis();
    }

    /**
     * Adds the time since the last startRead; calling it twice without a new start counts that
     * interval again.
     */
    public void stopRead() {
        readTime += (System.currentTimeMillis() - readStart);
    }

    public void startWrite() {
        writeStart = System.currentTimeMillis();
    }

    public void stopWrite() {
        writeTime += (System.currentTimeMillis() - writeStart);
    }

    /**
     * Formats both totals, so 120 ms of reading and 45 ms of writing gives R:120, W:45.
     */
    @Override
    public String toString() {
        return "R:" + readTime + ", W:" + writeTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public long getWriteTime() {
        return writeTime;
    }
}
