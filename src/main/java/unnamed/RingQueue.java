package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

/**
 * <p>
 * 功能:实现一个环状队列, 具有固定长度, 且尾部插入的时候将自动弹出即将溢出的元素
 * </p>
 * <b>构造:</b><br>
 * <table style="border-collapse:collapse" border="1"><tr><td>
 * <code> queue = new RingQueue<ObjectToQueue>(queueCapacitly);</code><br>
 * queueCapacitly必须大于0, 否则将引发IllegalArgumentException<br>
 * </td></tr></table>
 * <b>加入一个元素:</b><br>
 * <table style="border-collapse:collapse" border="1"><tr><td>
 * <code> queue.offer(object);</code><br>
 * </td></tr></table>
 * <b>取出元素并将元素从队列中移除:</b>
 * <table style="border-collapse:collapse" border="1"><tr><td>
 * <code> object = queue.poll();</code><br>
 * </td></tr></table>
 * <b>删除一个元素:</b><br>
 * <table style="border-collapse:collapse" border="1"><tr><td>
 * <code> queue.remove(object);</code><br>
 * </td></tr></table>
 * <b>清空整个队列:</b><br>
 * <table style="border-collapse:collapse" border="1"><tr><td>
 * <code> queue.clear();</code><br>
 * </td></tr></table>
 * 
 */
@SuppressWarnings("unchecked")
public class RingQueue<T> implements Queue<T> {

	private Object[] elements;
	private int capacity;
	private int count, head, tail;

	/**
	 * 构造指定大小的队列
	 * 
	 * @param queueCapacity 队列容量
	 */
	public RingQueue(int queueCapacity) {
		if (queueCapacity < 1) {
			throw new IllegalArgumentException();
		}

		elements = new Object[queueCapacity];
		capacity = queueCapacity;
		count = 0; // 有效元素个数
		head = 0; // 头索引
		tail = 0; // 尾索引
	}

	private int incrementIndex(int index) {
		// Wraps without a modulo, valid because the index is always in 0 to capacity minus 1.
		return (++index >= capacity ? index - capacity : index);
	}

	private int decrementIndex(int index) {
		return (--index < 0 ? index + capacity : index);
	}

	@Override
	public int size() {
		return count;
	}

	/**
	 * 获取队列头部的元素, 如果队列为空时, 则返回值为null
	 * 
	 * @return <T> 对象
	 */
	@Override
	public T poll() {
		if (count > 0) {
			Object temp = elements[head];
			elements[head] = null; // release element
			head = incrementIndex(head);
			count--;
			return (T) temp;
		}
		return null;
	}

	/**
	 * 添加一个元素到队列尾部
	 * 
	 * @return <tt>true</tt> 添加成功 <br>
	 *         <tt>false</tt> 添加失败, 参数为null将返回false
	 */
	@Override
	public boolean offer(T e) {
		if (e == null) {
			return false;
		}

		elements[tail] = e;
		// When full the new element overwrites the oldest at head, so head moves on and tail
		// equals head again; e.g. capacity 3 holding a, b, c, offering d leaves b, c, d.
		if (count == capacity) {
			head = incrementIndex(head);
			tail = head;
		} else {
			count++;
			tail = incrementIndex(tail);
		}
		return true;
	}

	/**
	 * 移除指定的元素
	 * 
	 * @param o
	 *            指定要移除的元素
	 * @return <tt>true</tt>移除成功, <br>
	 *         <tt>false</tt>移除失败
	 */
	@Override
	public boolean remove(Object o) {
		// Every match is removed in one pass, except one right after a removed match, which is
		// skipped as positions shift.
		if (o == null || count == 0) {
			return false;
		}

		boolean removed = false;
		Object[] itemArray = elements;
		int cap = capacity;
		// j counts visited elements so the loop stops after count steps whatever wrap happens.
		for (int index = head, j = 0; j < count;) {
			if (o.equals(itemArray[index])) {
				// Elements do not wrap, so one shift from index to tail closes the gap.
				if (head < tail) {
					// 一部分拷贝（[index+1, tail-1]的数据向前前移一位）
					System.arraycopy(itemArray, index + 1, itemArray, index,
							(tail -1) - index);
				} else if (index >= head) {
					// 两部分拷贝（[index+1,cap]的数据向前移动一位, cap的位置设置为index0的数据, 然后0~(tail-1)的数据向前移动一位）
					cap = capacity - 1;
					int delta = cap - index;
					if (delta > 0) {
						// 此时item0位已经无效了
						System.arraycopy(itemArray, index + 1, itemArray,
								index, delta);
					}
					// Wrapped case: the element at slot 0 moves to the last slot and the part
					// before tail shifts down by one.
					if(tail > 0){
						// 这里导入数据到上一个空的位置后, 在装填到上一个tile位置
						elements[cap] = elements[0];
						if(tail > 1){
							System.arraycopy(itemArray, 1, itemArray,
									0, tail - 1);
						}
					}
				} else {
					// 一部分拷贝（[index+1, tail-1]的数据向前前移一位）
					int delta = (tail - 1) - index;
					if (delta > 0) {
						System.arraycopy(itemArray, index + 1, itemArray,
								index, delta);
					}
				}
				// After the shift the last slot before tail is a stale copy; it is cleared and
				// tail steps back.
				tail = decrementIndex(tail);
				elements[tail] = null;
				removed = true;

				count--;
			}

			index = incrementIndex(index);
			j++;
		}
		return removed;
	}

	/**
	 * 清空已添加国的元素
	 */
	@Override
	public void clear() {
		// Slots are nulled so cleared elements are not held; head ends where tail is.
		while (count > 0) {
			elements[head] = null;
			head = incrementIndex(head);
			count--;
		}
	}

	@Override
	public boolean isEmpty() {
		return count == 0;
	}

	@Override
	public boolean add(T e) {
		return false;
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		return false;
	}

	@Override
	public boolean contains(Object o) {
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return false;
	}

	@Override
	public T element() {
		return null;
	}

	@Override
	public Iterator<T> iterator() {
		return null;
	}

	@Override
	public T peek() {
		return null;
	}

	@Override
	public T remove() {
		return null;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return false;
	}

	@Override
	public Object[] toArray() {
		return null;
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return null;
	}

}
