package unnamed;

/**
 * Other name of {@link LazySingleton}.
 */
public abstract class SingletonHolder<T> extends LazySingleton<T> {
}
