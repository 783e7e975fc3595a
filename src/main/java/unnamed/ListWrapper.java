package unnamed;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of a list: later changes to the list are seen through it, and no copy is
 * taken.
 */
public class ListWrapper<E> extends AbstractList<E> {

    private final List<E> list;

    public ListWrapper(List<E> list) {
        this.list = list;
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
