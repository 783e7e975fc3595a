package unnamed;

/**
 * Second other name of {@link com.priravan.common.util.LogUtils}; every member it is called by
 * is one of {@link Logger}'s.
 */
public class Logger2 extends Logger {
}
