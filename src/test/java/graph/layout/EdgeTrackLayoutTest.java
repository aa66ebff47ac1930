/*
 * Tests EdgeTrackLayout on small drawings of 60x40 boxes. It checks fixed-width cutting of a row
 * into stacked columns, with the second mirrored and edges routed round the columns without
 * redundant bends. It also covers a wide gap between nodes, the aspect-ratio search, drawings left
 * alone, the unstacked and rotated modes, the delegate, and argument checks. Helpers build a
 * chain, read boxes and bends, and check that no two boxes overlap.
 */
package graph.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import graph.base.EdgeCursor;
import graph.base.GraphNode;
import graph.base.ListLink;
import graph.base.NodeList;
import graph.base.Port;
import graph.geom.Point;

import java.awt.Rectangle;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class EdgeTrackLayoutTest {
	/**
	 * JUnit makes a new instance for each test method by default, so each test starts from an
	 * empty graph.
	 */
	LayoutGraph graph = new LayoutGraph();
	GraphNode[] nodes;
	Port[] edges;

	/** Nodes of 60x40 placed with the given step, each linked to the next. */
	void chain(int n, double dx, double dy) {
		nodes = new GraphNode[n];
		edges = new Port[n - 1];
		for (int i = 0; i < n; ++i) {
			nodes[i] = graph.createNode();
			box(i).setSize(60, 40);
			// Node i sits at (i*dx, i*dy); with dx 100 a row of six runs from x 0 to 500.
			box(i).setLocation(i * dx, i * dy);
			if (i > 0)
				edges[i - 1] = graph.createEdge(nodes[i - 1], nodes[i]);
		}
	}

	EdgeTrackLayout fixedWidth(double width) {
		EdgeTrackLayout layout = new EdgeTrackLayout();
		layout.setFixed(true);
		layout.setTargetWidth(width);
		return layout;
	}

	NodeBox box(int i) {
		return graph.getNodeBox(nodes[i]);
	}

	/**
	 * The TreeSet merges equal values, so its size counts the distinct rows (y) or distinct
	 * columns (x) of boxes.
	 */
	Set<Double> distinct(boolean x) {
		Set<Double> values = new TreeSet<>();
		for (int i = 0; i < nodes.length; ++i)
			values.add(x ? box(i).getX() : box(i).getY());
		return values;
	}

	/**
	 * The comparisons are strict, so boxes that only touch at a side don't count as overlapping.
	 */
	void assertNoOverlap() {
		for (int i = 0; i < nodes.length; ++i)
			for (int j = i + 1; j < nodes.length; ++j)
				assertFalse(box(i).getX() < box(j).getX() + 60 && box(j).getX() < box(i).getX() + 60
						&& box(i).getY() < box(j).getY() + 40 && box(j).getY() < box(i).getY() + 40,
						"nodes " + i + " and " + j + " overlap");
	}

	Point[] bends(Port edge) {
		NodeList list = graph.getBendList(edge);
		Point[] points = new Point[list.size()];
		for (int i = 0; i < points.length; ++i)
			points[i] = (Point) list.get(i);
		return points;
	}

	@Test
	void fixedWidthStacksMirroredColumnsAndRoutesAroundThem() {
		chain(6, 100, 0);
		// Created last, so the loop below that walks every edge ends on it.
		graph.createEdge(nodes[0], nodes[5]);
		EdgeTrackLayout layout = fixedWidth(250);
		layout.doLayout(graph);

		// columns {0,1}, {2,3}, {4,5}, one below the other
		assertEquals(3, distinct(false).size());
		assertEquals(box(0).getY(), box(1).getY());
		assertTrue(box(2).getY() >= box(0).getY() + 40 + layout.getGap());
		// column 1 is mirrored: node 2 now lies right of node 3
		assertTrue(box(2).getX() > box(3).getX() + 60);
		assertNoOverlap();

		// edge 1->2 leaves node 1 to the right, passes both columns and enters node 2 level
		Point[] b = bends(edges[1]);
		Point source = graph.getSourcePoint(edges[1]), target = graph.getTargetPoint(edges[1]);
		assertEquals(2, b.length);
		// Horizontal out of the source, then a vertical run at one x right of both node 1 and node
		// 2, then horizontal into the target.
		assertEquals(source.y, b[0].y);
		assertEquals(target.y, b[1].y);
		assertTrue(b[0].x > box(1).getX() + 60 && b[0].x > box(2).getX() + 60);
		assertEquals(b[0].x, b[1].x);

		// edge 0->5 crosses two column boundaries, each with a detour of its own
		Port longEdge = graph.edges().edge();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
			longEdge = ec.edge();
		// Two boundaries with a detour each need at least two bends apiece.
		assertTrue(bends(longEdge).length >= 4);

		// no bend is left that doesn't change an edge's direction
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			NodeList path = graph.getPathPoints(ec.edge());
			Point prev = (Point) path.first();
			for (ListLink c = path.firstLink().next(); c.next() != null; c = c.next()) {
				Point p = (Point) c.value(), next = (Point) c.next().value();
				double cross = (p.x - prev.x) * (next.y - p.y) - (p.y - prev.y) * (next.x - p.x);
				double dot = (p.x - prev.x) * (next.x - p.x) + (p.y - prev.y) * (next.y - p.y);
				// A bend passes only if its segments are not parallel (cross product nonzero) or
				// the edge turns back there (dot product negative).
				assertTrue(cross != 0 || dot < 0, "redundant bend " + p);
				prev = p;
			}
		}
	}

	@Test
	void wideGapBetweenNodesLeavesNoEmptyColumn() {
		nodes = new GraphNode[4];
		for (int i = 0; i < nodes.length; ++i) {
			nodes[i] = graph.createNode();
			box(i).setSize(60, 40);
			// Gives x = 0, 100, 1000 and 1100: two pairs of nodes with 840 of empty space between
			// x 160 and 1000.
			box(i).setLocation(i % 2 * 100 + i / 2 * 1000, 0);
		}
		EdgeTrackLayout layout = fixedWidth(200);
		layout.doLayout(graph);
		assertEquals(3, distinct(false).size());
		assertNoOverlap();
	}

	@Test
	void aspectRatioSearchComesCloserToTheRatio() {
		chain(8, 100, 0);
		// Row from x 0 to 760 and 40 high, a ratio of 19; the box also takes in bends.
		Rectangle before = graph.getBoundingBox();
		new EdgeTrackLayout().doLayout(graph);
		Rectangle after = graph.getBoundingBox();
		assertTrue(Math.abs(after.width / (double) after.height - 1)
				< Math.abs(before.width / (double) before.height - 1));
		assertNoOverlap();
	}

	@Test
	void narrowDrawingOrOneRunIsLeftAsItIs() {
		chain(6, 0, 100);
		// A single column only 60 wide stays where it is.
		new EdgeTrackLayout().doLayout(graph);
		for (int i = 0; i < nodes.length; ++i)
			assertEquals(i * 100, box(i).getY());
		assertEquals(Set.of(0.0), distinct(true));

		graph = new LayoutGraph();
		// A step of 50 under a width of 60 makes each box overlap the next by 10, so the row is
		// one run and is not cut.
		chain(8, 50, 0);
		EdgeTrackLayout layout = fixedWidth(100);
		layout.doLayout(graph);
		for (int i = 0; i < nodes.length; ++i)
			assertEquals(i * 50, box(i).getX());
		assertEquals(Set.of(0.0), distinct(false));
	}

	@Test
	void unstackedColumnsKeepTheirOrder() {
		chain(6, 100, 0);
		EdgeTrackLayout layout = fixedWidth(200);
		layout.setStacked(false);
		layout.doLayout(graph);
		assertEquals(4, distinct(false).size());
		// Without stacking the columns are not mirrored, so node 2 stays left of node 3.
		assertTrue(box(2).getX() < box(3).getX());
		assertNoOverlap();
		// edge 1->2 goes right past column 0 and comes in from the left of column 1
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		for (Point p : bends(edges[1])) {
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
		}
		assertTrue(maxX > box(1).getX() + 60);
		assertTrue(minX < box(2).getX());
	}

	@Test
	void rotatedLayoutCutsAlongYAndTurnsBack() {
		chain(6, 0, 100);
		EdgeTrackLayout layout = fixedWidth(200);
		layout.setRotated(true);
		layout.doLayout(graph);
		assertEquals(3, distinct(true).size());
		for (int i = 0; i < nodes.length; ++i) {
			// After the rotation is undone, every box is back to 60 by 40.
			assertEquals(60, box(i).getWidth());
			assertEquals(40, box(i).getHeight());
		}
		assertNoOverlap();
	}

	@Test
	void delegateRunsFirstAndDecidesCanLayout() {
		// All six boxes lie piled at 0,0.
		chain(6, 0, 0);
		EdgeTrackLayout layout = fixedWidth(200);
		assertTrue(layout.canLayout(graph));
		layout.setDelegate(new LayoutBase() {
			public boolean canLayout(LayoutGraph g) {
				return false;
			}

			public void doLayout(LayoutGraph g) {
				for (int i = 0; i < nodes.length; ++i)
					box(i).setLocation(i * 100, 0);
			}
		});
		// Once a delegate is set, its canLayout answer decides.
		assertFalse(layout.canLayout(graph));
		// The delegate spreads the boxes to x = 0..500 before the row is cut.
		layout.doLayout(graph);
		// the delegate's row is cut into columns; on its own the pile at 0,0 stays as it is
		assertEquals(4, distinct(false).size());
		assertNoOverlap();
	}

	@Test
	void refusesNegativeSpacingAndNonPositiveRatio() {
		EdgeTrackLayout layout = new EdgeTrackLayout();
		assertThrows(IllegalArgumentException.class, () -> layout.setGap(-1));
		assertThrows(IllegalArgumentException.class, () -> layout.setEdgeSpacing(-1));
		// Zero is refused for the ratio; for the spacings only negatives are tested.
		assertThrows(IllegalArgumentException.class, () -> layout.setAspectRatio(0));
		assertThrows(IllegalArgumentException.class, () -> layout.setAspectRatio(-2));
	}
}
