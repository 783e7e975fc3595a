/*
 * Holds a key, a value, an int level and a hint string on top of BaseInfo, all set and read
 * without checks.
 */
package unnamed;

/**
 * <p>
 * key value对
 * </p>
 */
public class KeyValueItem extends BaseInfo {

    private String key;
    private String value;
    private int level;
    private String hint;

    /**
     * An explicit no-argument constructor; all fields start as null or 0.
     */
    public KeyValueItem() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }

    public String getHint() {
        return hint;
    }

    public void setKey(String key1) {
        this.key = key1;
    }

    public void setValue(String value1) {
        this.value = value1;
    }

    public void setLevel(int level1) {
        this.level = level1;
    }

    public void setHint(String hint1) {
        this.hint = hint1;
    }

}
