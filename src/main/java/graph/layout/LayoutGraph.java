package graph.layout;

import graph.base.EdgeCursor;
import graph.base.Graph;
import graph.base.GraphNode;
import graph.base.ListLink;
import graph.base.NodeCursor;
import graph.base.NodeList;
import graph.base.Port;
import graph.geom.Geometry;
import graph.geom.Point;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A graph with a drawing: a box for every node and, for every edge, its bends and the offsets of
 * its ends from the centres of their nodes' boxes.
 */
public class LayoutGraph extends Graph {
	private final List boxes = new ArrayList(), paths = new ArrayList();

	/**
	 * The drawn path of an edge.
	 */
	public static class Path {
		private Point sourceOffset = new Point(0, 0), targetOffset = new Point(0, 0);
		private NodeList bends = new NodeList();

		public int bendCount() {
			return bends.size();
		}
	}

	public GraphNode createNode() {
		boxes.add(new NodeBox());
		return super.createNode();
	}

	public Port createEdge(GraphNode source, GraphNode target) {
		paths.add(new Path());
		return super.createEdge(source, target);
	}

	public NodeBox getNodeBox(GraphNode node) {
		return (NodeBox) boxes.get(node.index());
	}

	public Path getPath(Port edge) {
		return (Path) paths.get(edge.index());
	}

	public Point getSourceOffset(Port edge) {
		return getPath(edge).sourceOffset;
	}

	public void setSourceOffset(Port edge, Point offset) {
		getPath(edge).sourceOffset = offset;
	}

	public Point getTargetOffset(Port edge) {
		return getPath(edge).targetOffset;
	}

	public void setTargetOffset(Port edge, Point offset) {
		getPath(edge).targetOffset = offset;
	}

	public Point getSourcePoint(Port edge) {
		return pointAt(edge.source(), getSourceOffset(edge));
	}

	public Point getTargetPoint(Port edge) {
		return pointAt(edge.target(), getTargetOffset(edge));
	}

	private Point pointAt(GraphNode node, Point offset) {
		NodeBox box = getNodeBox(node);
		return new Point(box.getX() + box.getWidth() / 2 + offset.x, box.getY()
				+ box.getHeight() / 2 + offset.y);
	}

	/**
	 * Returns a copy of the edge's bends, which the caller may change and set again.
	 */
	public NodeList getBendList(Port edge) {
		return new NodeList(getPath(edge).bends);
	}

	public void setBendList(Port edge, NodeList bends) {
		getPath(edge).bends = bends;
	}

	/**
	 * Returns the source point, the bends and the target point of the edge.
	 */
	public NodeList getPathPoints(Port edge) {
		NodeList points = getBendList(edge);
		points.add(0, getSourcePoint(edge));
		points.add(getTargetPoint(edge));
		return points;
	}

	public Rectangle getBoundingBox() {
		Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, -1, -1);
		for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
			NodeBox box = getNodeBox(nc.node());
			Geometry.union(bounds, new Rectangle2D.Double(box.getX(), box.getY(),
					box.getWidth(), box.getHeight()), bounds);
		}
		for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
			for (ListLink c = getPath(ec.edge()).bends.firstLink(); c != null; c = c.next()) {
				Point p = (Point) c.value();
				Geometry.union(bounds, new Rectangle2D.Double(p.x, p.y, 0, 0), bounds);
			}
		}
		return bounds.getBounds();
	}
}
