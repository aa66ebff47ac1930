package graph.layout;

import graph.base.NodeList;

/**
 * Anything in the sweep along x: a node's start or end, a run marker or an edge point.
 */
abstract class Crossing {
	double x;

	Crossing(double x) {
		this.x = x;
	}

	/**
	 * The right end of what starts here.
	 */
	double endX() {
		return x;
	}

	/**
	 * Called when the sweep passes this crossing inside the given column.
	 */
	void assign(NodeList nodes, NodeList pendingNodes, Column column,
			Slot[][] slots, Column[] columns) {
	}
}
