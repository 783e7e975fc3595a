package unnamed;

/**
 * Other name of {@link CollectionUtils}; its empty checks are inherited.
 */
public class ListUtils extends CollectionUtils {
}
