package graph.base;

/**
 * A cell of a NodeList.
 */
public class ListLink {
	Object value;
	ListLink prev, next;

	ListLink(Object value) {
		this.value = value;
	}

	public Object value() {
		return value;
	}

	public ListLink next() {
		return next;
	}
}
