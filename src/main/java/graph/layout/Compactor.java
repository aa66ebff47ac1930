package graph.layout;

import graph.base.EdgeCursor;
import graph.base.ListLink;
import graph.base.NodeList;
import graph.base.Port;
import graph.geom.Point;

/**
 * Removes the bends that don't change an edge's direction: a bend equal to the one before, or
 * lying on the straight line between its neighbours.
 */
class Compactor extends LayoutBase {
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	public void doLayout(LayoutGraph graph) {
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Port edge = ec.edge();
			NodeList points = graph.getPathPoints(edge);
			NodeList bends = new NodeList();
			Point prev = (Point) points.first();
			for (ListLink c = points.firstLink().next(); c.next() != null; c = c.next()) {
				Point p = (Point) c.value(), next = (Point) c.next().value();
				double ax = p.x - prev.x, ay = p.y - prev.y, bx = next.x - p.x, by = next.y - p.y;
				// Kept when the two segments are not parallel, or when the edge turns back here.
				if (ax * by != ay * bx || ax * bx + ay * by < 0) {
					bends.add(p);
					prev = p;
				}
			}
			graph.setBendList(edge, bends);
		}
	}
}
