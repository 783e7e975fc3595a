/*
 * Generic list record identified by a string key, with index and kind fields and a lazily created
 * backing list. getList, set, get, insert, add and addAll create an empty ArrayList on first use.
 * setList may replace the list with any list, including null, which the next of those calls
 * recreates. equals compares only key.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表对象。
 * <p>
 * 唯一标识: key。
 * 
 * @see BaseInfo
 */
public class GenericList<Item> extends BaseInfo implements Countable<Item> {

    protected String key;

    protected int index;

    protected int kind;

    protected List<Item> list;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Item> getList() {
        if (list == null) {
            list = new ArrayList<Item>();
        }
        return list;
    }

    /**
     * An index outside 0..size-1, including a negative one, returns null and leaves the list
     * unchanged instead of throwing. An index in range returns the item that was replaced.
     */
    public Item set(int index, Item object) {
        if (list == null) {
            list = new ArrayList<Item>();
        }
        if (index >= 0 && index < list.size()) {
            return list.set(index, object);
        }
        return null;
    }

    /**
     * Returns null for any index outside 0..size-1, so a null result can also mean a stored null
     * item.
     */
    public Item get(int index) {
        if (list == null) {
            list = new ArrayList<Item>();
        }
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    public void setList(List<Item> list) {
        this.list = list;
    }

    /**
     * Skips null items and items already present by equals. A negative pos is read as -pos-1, the
     * encoding Collections.binarySearch uses for a missing key, so pos -3 inserts at index 2. A
     * non-negative pos inserts after it, so pos 2 goes to index 3. The resulting index must not
     * exceed the size, or ArrayList.add throws IndexOutOfBoundsException.
     */
    public void insert(Item info, int pos) {
        if (list == null) {
            list = new ArrayList<Item>();
        }
        if (info != null && !list.contains(info)) {
            if (pos < 0) {
                list.add((-pos) - 1, info);
            } else {
                list.add(pos + 1, info);
            }
        }
    }

    /**
     * Unlike insert, this appends nulls and duplicates.
     */
    public void add(Item info) {
        if (list == null) {
            list = new ArrayList<Item>();
        }
        list.add(info);
    }

    /**
     * With the default ArrayList, a null argument makes addAll throw NullPointerException.
     */
    public void addAll(List<Item> info) {
        if (list == null) {
            list = new ArrayList<Item>();
        }
        list.addAll(info);
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * Returns 0 without creating the list when it is null.
     */
    @Override
    public int count() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Does not create the list, so it throws NullPointerException while list is null. A negative
     * index also reaches list.get and throws, unlike get.
     */
    public Object getItemAt(int index) {
        if (index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    /**
     * Only key is compared, so two lists with the same key but different items are equal. key must
     * be non-null on this side, or the call throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GenericList) {
            return key.equals(((GenericList<?>) o).getKey());
        }
        return false;
    }

}
