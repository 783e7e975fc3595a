package unnamed;

/**
 * {@link com.priravan.common.util.LogUtils} under its simple name in this package, with the
 * member names of {@link Logger}.
 */
public class LogUtils extends Logger {
}
