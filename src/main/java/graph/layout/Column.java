package graph.layout;

import graph.base.NodeList;

import java.awt.geom.Rectangle2D;

/**
 * A column of the layout: the nodes and track slots it holds, its bounds (empty at first), the x
 * where it is split from the next one and the offsets that place it.
 */
class Column {
	int index;
	final Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, -1, -1);
	double splitX, dx, dy;
	final NodeList tracks = new NodeList(), nodes = new NodeList();
	/**
	 * The slots of the segments passing the split; null until the column is closed.
	 */
	NodeList passing;

	Column(double splitX) {
		this.splitX = splitX;
	}
}
