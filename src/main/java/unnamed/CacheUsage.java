package unnamed;

/**
 * Use policy of the cache directory; the cache holds it with its other collaborators.
 */
public interface CacheUsage {
}
