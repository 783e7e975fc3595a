package unnamed;

/**
 * Base of the cache's own exceptions: a message and the failure that caused it.
 */
public class BaseCacheException extends Exception {
    public BaseCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
