package graph.base;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A doubly linked list of objects whose cells can be walked and inserted at directly.
 */
public class NodeList {
	private ListLink first, last;
	private int size;

	public NodeList() {
	}

	public NodeList(NodeList list) {
		for (ListLink c = list.first; c != null; c = c.next)
			add(c.value);
	}

	public void add(Object value) {
		link(value, last, null);
	}

	public void add(int index, Object value) {
		if (index == size)
			add(value);
		else
			insertBefore(value, linkAt(index));
	}

	public ListLink insertBefore(Object value, ListLink c) {
		return link(value, c.prev, c);
	}

	public ListLink insertAfter(Object value, ListLink c) {
		return link(value, c, c.next);
	}

	/**
	 * Removes the first cell holding this very object and tells whether there was one.
	 */
	public boolean remove(Object value) {
		for (ListLink c = first; c != null; c = c.next) {
			if (c.value == value) {
				if (c.prev == null)
					first = c.next;
				else
					c.prev.next = c.next;
				if (c.next == null)
					last = c.prev;
				else
					c.next.prev = c.prev;
				--size;
				return true;
			}
		}
		return false;
	}

	public Object get(int index) {
		return linkAt(index).value;
	}

	public Object first() {
		return first.value;
	}

	public ListLink firstLink() {
		return first;
	}

	public ListLink lastLink() {
		return last;
	}

	public int size() {
		return size;
	}

	/**
	 * Sorts the values stably; the cells stay and take the values in their new order.
	 */
	public void sort(Comparator order) {
		Object[] values = new Object[size];
		int i = 0;
		for (ListLink c = first; c != null; c = c.next)
			values[i++] = c.value;
		Arrays.sort(values, order);
		i = 0;
		for (ListLink c = first; c != null; c = c.next)
			c.value = values[i++];
	}

	private ListLink linkAt(int index) {
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException("Index: " + index + ", size: " + size);
		ListLink c = first;
		while (index-- > 0)
			c = c.next;
		return c;
	}

	private ListLink link(Object value, ListLink prev, ListLink next) {
		ListLink c = new ListLink(value);
		c.prev = prev;
		c.next = next;
		if (prev == null)
			first = c;
		else
			prev.next = c;
		if (next == null)
			last = c;
		else
			next.prev = c;
		++size;
		return c;
	}
}
