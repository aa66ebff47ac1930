/*
 * Walks an edge list by index from 0: test ok before each edge, then call next.
 */
package graph.base;

import java.util.List;

public class EdgeCursor {
	private final List edges;
	private int i;

	EdgeCursor(List edges) {
		this.edges = edges;
	}

	public boolean ok() {
		return i < edges.size();
	}

	public Port edge() {
		return (Port) edges.get(i);
	}

	public void next() {
		++i;
	}
}
