package unnamed;

/**
 * Holds one instance, made by newInstance on the first get; later gets return the same instance.
 */
public abstract class LazySingleton<T> {

    private volatile T instance;

    protected abstract T newInstance();

    public final T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = newInstance();
                    instance = result;
                }
            }
        }
        return result;
    }
}
