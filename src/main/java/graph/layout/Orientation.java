/*
 * Transforms a drawing in place: every node box, both end offsets of every edge, and every bend.
 * Kind 2 swaps x and y in locations, sizes and points. Any other kind negates y. Each transform
 * undoes itself, so apply and restore both run the same transform, and a restore after an apply
 * gives back the original drawing.
 */
package graph.layout;

import graph.base.EdgeCursor;
import graph.base.ListLink;
import graph.base.NodeCursor;
import graph.base.NodeList;
import graph.base.Port;
import graph.geom.Point;

/**
 * Transforms a whole drawing: kind 2 swaps x and y, kind 1 mirrors y. Each is its own inverse, so
 * restore applies the same transform again.
 */
class Orientation {
	private final byte kind;

	Orientation(byte kind) {
		this.kind = kind;
	}

	void apply(LayoutGraph graph) {
		transform(graph);
	}

	void restore(LayoutGraph graph) {
		transform(graph);
	}

	private void transform(LayoutGraph graph) {
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			NodeBox box = graph.getNodeBox(nc.node());
			if (kind == 2) {
				box.setLocation(box.getY(), box.getX());
				box.setSize(box.getHeight(), box.getWidth());
			} else {
				// The new top is minus the old bottom: a box at y=10 of height 40 spans 10..50 and
				// moves to -50..-10.
				box.setLocation(box.getX(), -box.getY() - box.getHeight());
			}
		}
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Port edge = ec.edge();
			graph.setSourceOffset(edge, transform(graph.getSourceOffset(edge)));
			graph.setTargetOffset(edge, transform(graph.getTargetOffset(edge)));
			// getBendList returns a copy, so the transformed bends go into a fresh list that is
			// set back on the edge.
			NodeList bends = new NodeList();
			for (ListLink c = graph.getBendList(edge).firstLink(); c != null; c = c.next())
				bends.add(transform((Point) c.value()));
			graph.setBendList(edge, bends);
		}
	}

	private Point transform(Point p) {
		return kind == 2 ? new Point(p.y, p.x) : new Point(p.x, -p.y);
	}
}
