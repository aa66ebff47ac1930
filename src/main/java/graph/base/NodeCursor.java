/*
 * Walks a node list by index from 0: test ok before each node, then call next.
 */
package graph.base;

import java.util.List;

public class NodeCursor {
	private final List nodes;
	private int i;

	NodeCursor(List nodes) {
		this.nodes = nodes;
	}

	public boolean ok() {
		return i < nodes.size();
	}

	public GraphNode node() {
		return (GraphNode) nodes.get(i);
	}

	public void next() {
		++i;
	}
}
