/*
 * Passes a message and an underlying cause to the base cache exception.
 */
package unnamed;

public class WrappedCacheException extends BaseCacheException {
    public WrappedCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
