package graph.layout;

import graph.base.GraphNode;
import graph.base.NodeList;
import graph.geom.Geometry;

import java.awt.geom.Rectangle2D;

/**
 * The start or the end of a node's extent along x.
 */
class Event extends Crossing {
	final GraphNode node;
	final boolean isStart;

	Event(GraphNode node, double x, boolean isStart) {
		super(x);
		this.node = node;
		this.isStart = isStart;
	}

	private NodeBox box() {
		return ((LayoutGraph) node.getGraph()).getNodeBox(node);
	}

	/**
	 * A start reaches to the right side of its node.
	 */
	double endX() {
		return isStart ? box().getX() + box().getWidth() : x;
	}

	/**
	 * A start puts the node into the column, which grows by the node's box.
	 */
	void assign(NodeList nodes, NodeList pendingNodes, Column column,
			Slot[][] slots, Column[] columns) {
		if (isStart) {
			NodeBox box = box();
			column.nodes.add(node);
			columns[node.index()] = column;
			Geometry.union(column.bounds, new Rectangle2D.Double(box.getX(),
					box.getY(), box.getWidth(), box.getHeight()), column.bounds);
		}
	}
}
