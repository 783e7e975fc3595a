package unnamed;

/**
 * Declares typed get and put operations on a string-keyed store of int, long, String and boolean
 * values, with every getter taking a fallback value of its type.
 */
public interface KeyValueStore {

    int getInt(String key, int defVal);

    long getLong(String key, long defVal);

    String getString(String key, String defVal);

    boolean getBoolean(String key, boolean defVal);

    void putInt(String key, int val);

    void putLong(String key, long val);

    void putString(String key, String val);

    void putBoolean(String key, boolean val);

}
