package unnamed;

/**
 * Gives the cache file name of a url.
 */
public interface NameGenerator {
    String generateName(String url);
}
