/*
 * Node of a Graph with its creation index and the heads of its in and out edge chains, which
 * createEdge prepends to.
 */
package graph.base;

public class GraphNode {
	private final Graph graph;
	private final int index;
	Port firstIn, firstOut;

	GraphNode(Graph graph, int index) {
		this.graph = graph;
		this.index = index;
	}

	public Graph getGraph() {
		return graph;
	}

	public int index() {
		return index;
	}

	public Port firstInEdge() {
		return firstIn;
	}

	public Port firstOutEdge() {
		return firstOut;
	}
}
