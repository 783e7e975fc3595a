/*
 * Fixed-capacity map that evicts the least recently used entry. A HashMap finds each node by key.
 * A doubly linked list orders the nodes, with head as the most recent and tail as the oldest, and
 * both put and get move the touched node to head. Eviction takes the tail entry off both the map
 * and the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class LruCache<K, V> {

	/**
	 * In the list, prev points to the next-older entry and next to the next-newer one.
	 */
	private static class Node<K, V> {
		V value;
		K key;
		Node next;
		Node prev;

		public Node(K key, V value) {
			this.value = value;
			this.key = key;
		}

	}

	private int count = 0;
	private Node head, tail;
	private int maxSize;
	private HashMap<K, Node> map;

	public LruCache(int maxSize) {
		this.maxSize = maxSize;
		map = new HashMap<K, Node>(maxSize);
	}

	public void put(K key, V v) {
		Node node = map.get(key);
		if (node == null) {
			// A new key at capacity first evicts the oldest entry. For example, with maxSize 2
			// holding a and then b, put(c) drops a.
			if (map.size() >= maxSize) {
				map.remove(tail.key);
				removeEldest();
			}

			node = new Node(key, v);
		}
		node.value = v;
		moveToHead(node);
		map.put(key, node);
	}

	public Object get(K key) {
		Node node = map.get(key);
		if (node == null) {
			return null;
		}
		moveToHead(node);
		return node.value;
	}

	public ArrayList<V> values() {
		if (map == null || map.size() == 0) {
			return null;
		}
		ArrayList<V> values = new ArrayList<V>();
		// Walks from tail along next, so values come oldest first. An empty cache returns null
		// rather than an empty list.
		Node node = tail;
		while (node != null) {
			values.add((V) node.value);
			node = node.next;
		}
		return values;
	}

	private void moveToHead(Node node) {
		if (head == node) {
			return;
		}

		// Unlinks the node from its neighbours; a brand-new node has none.
		if (node.prev != null) {
			node.prev.next = node.next;
		}

		if (node.next != null) {
			node.next.prev = node.prev;
		}

		// If the node was the oldest, its next-newer neighbour becomes the tail.
		if (node == tail) {
			tail = tail.next;
		}

		// In an empty list the node becomes both ends.
		if (head == null || tail == null) {
			tail = node;
			head = node;
			return;
		}

		// Appends the node at the newest end; clearing next marks it as the new head.
		node.prev = head;
		head.next = node;
		head = node;
		head.next = null;

	}

	private void removeEldest() {
		if (tail != null) {
			tail = tail.next;
			if (tail == null) {
				head = null;
			} else {
				tail.prev = null;
			}
		}
	}

	public boolean isFull() {
		return map.size() >= maxSize;
	}

	public Object getOldest() {
		return tail != null ? tail.value : null;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Walks from head along prev, giving newest first with one key:value pair per line.
		Node node = head;
		while (node != null) {
			sb.append(String.format("%s:%s ", node.key, node.value));
			sb.append("\n");
			node = node.prev;
		}
		return sb.toString();
	}

}
