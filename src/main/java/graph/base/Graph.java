package graph.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A directed graph whose nodes and edges are numbered from 0 in the order they are created.
 */
public class Graph {
	final List nodes = new ArrayList(), edges = new ArrayList();

	public GraphNode createNode() {
		GraphNode node = new GraphNode(this, nodes.size());
		nodes.add(node);
		return node;
	}

	public Port createEdge(GraphNode source, GraphNode target) {
		Port edge = new Port(this, edges.size(), source, target);
		edges.add(edge);
		edge.nextOut = source.firstOut;
		source.firstOut = edge;
		edge.nextIn = target.firstIn;
		target.firstIn = edge;
		return edge;
	}

	public int nodeCount() {
		return nodes.size();
	}

	/**
	 * One more than the highest node index; nodes are never removed, so this is the node count.
	 */
	public int nodeIndexCount() {
		return nodes.size();
	}

	public int edgeIndexCount() {
		return edges.size();
	}

	public NodeCursor nodes() {
		return new NodeCursor(nodes);
	}

	public EdgeCursor edges() {
		return new EdgeCursor(edges);
	}
}
