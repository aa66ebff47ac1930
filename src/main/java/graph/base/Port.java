package graph.base;

/**
 * A directed edge; it also links the edges that share its source or its target.
 */
public class Port {
	private final Graph graph;
	private final int index;
	private final GraphNode source, target;
	Port nextIn, nextOut;

	Port(Graph graph, int index, GraphNode source, GraphNode target) {
		this.graph = graph;
		this.index = index;
		this.source = source;
		this.target = target;
	}

	public Graph getGraph() {
		return graph;
	}

	public int index() {
		return index;
	}

	public GraphNode source() {
		return source;
	}

	public GraphNode target() {
		return target;
	}

	public Port nextInEdge() {
		return nextIn;
	}

	public Port nextOutEdge() {
		return nextOut;
	}
}
