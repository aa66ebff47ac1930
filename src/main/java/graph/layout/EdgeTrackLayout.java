/*
 * Rearranges a graph whose nodes already have positions. It sweeps the node extents along x, cuts
 * them into columns of bounded width, moves each column below its predecessor, and reroutes every
 * edge through bends that lead around the columns between its ends, on numbered tracks. doLayout
 * fixes the order of the steps. Events and slots are sorted together, buildColumns assigns
 * columns, insertBends splits segments, assignTracks and drawRanges set track heights and bounds,
 * placeColumns computes the offsets dx and dy, and routeEdges and positionNodes apply them. Column
 * offsets are shared state: boundsOf computes them for each trial and then clears them to zero.
 */
package graph.layout;

import graph.geom.Geometry;
import graph.base.ListLink;
import graph.base.NodeCursor;
import graph.base.NodeList;
import graph.base.Port;
import graph.base.EdgeCursor;
import graph.base.GraphNode;
import graph.geom.Point;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits the graph into columns along the x axis, places the columns one
 * below the other and routes the edges between them along numbered tracks
 * beside the columns. The column width is either fixed or searched for so
 * that the result comes close to the requested width/height ratio.
 */

public class EdgeTrackLayout extends LayoutBase {
	private double gap = 10;
	/**
	 * Distance between neighbouring edge tracks; every passing edge widens a column's track block
	 * by this amount.
	 */
	double edgeSpacing = 5;
	private boolean stacked = true, fixed, rotated;

	/**
	 * Requested width/height ratio, and the column width used when the layout
	 * is fixed.
	 */
	private double aspectRatio = 1, targetWidth = 500;

	public double getEdgeSpacing() {
		return edgeSpacing;
	}

	/**
	 * Zero is allowed, in which case every track of a column lies on the same line.
	 */
	public void setEdgeSpacing(double edgeSpacing) {
		if (edgeSpacing < 0) {
			throw new IllegalArgumentException("Negative edge spacing: "
					+ edgeSpacing);
		}
		this.edgeSpacing = edgeSpacing;
	}

	public boolean getRotated() {
		return rotated;
	}

	public void setRotated(boolean rotated) {
		this.rotated = rotated;
	}

	/**
	 * Space kept between columns and around the edge tracks.
	 */
	public double getGap() {
		return gap;
	}

	public void setGap(double gap) {
		if (gap < 0)
			throw new IllegalArgumentException();
		this.gap = gap;
	}

	/**
	 * When stacked, the nodes of every second column are mirrored.
	 */
	public boolean getStacked() {
		return stacked;
	}

	public boolean getFixed() {
		return fixed;
	}

	public void setFixed(boolean b) {
		fixed = b;
	}

	public double getAspectRatio() {
		return aspectRatio;
	}

	/**
	 * Must be positive because doLayout divides by it when rotated, and searchLayout divides
	 * measured ratios by it.
	 */
	public void setAspectRatio(double aspectRatio) {
		if (aspectRatio <= 0.0)
			throw new IllegalArgumentException();
		this.aspectRatio = aspectRatio;
	}

	public double getTargetWidth() {
		return targetWidth;
	}

	/**
	 * No check is made here; buildColumns still gives each column at least 100 units of room.
	 */
	public void setTargetWidth(double w) {
		targetWidth = w;
	}

	public void setStacked(boolean value) {
		stacked = value;
	}

	/**
	 * Depends only on the delegate, since this layout accepts any graph the delegate accepts.
	 */
	public boolean canLayout(LayoutGraph graph) {
		return (getDelegate() == null || getDelegate().canLayout(graph));
	}

	public void doLayout(LayoutGraph graph) {
		// The delegate runs first, so this layout rearranges the positions it produced.
		if (getDelegate() != null)
			getDelegate().doLayout(graph);
		if (graph == null || graph.nodeCount() <= 0)
			return;
		Orientation r1 = null, r2 = null;
		double scale = aspectRatio;
		// The two orientations are applied here and restored in reverse order at the end, and the
		// requested ratio is inverted for the transformed graph.
		if (rotated) {
			r1 = new Orientation((byte) 2);
			r2 = new Orientation((byte) 1);
			r1.apply(graph);
			r2.apply(graph);
			scale = 1.0 / aspectRatio;
		}

		Rectangle r = graph.getBoundingBox();
		// A zero height gives an infinite ratio (or NaN when the width is zero too); an infinite
		// ratio always passes the test below.
		double ratio = r.width / (double) r.height;

		Column[] nodeColumns;
		EventOrder order = new EventOrder(null);
		// The graph is changed only for a fixed width or when the current drawing is wider than
		// requested; for example, ratio 3 with aspect ratio 1 is laid out, while ratio 0.5 is left
		// as it is.
		if (fixed || scale < ratio) {
			Slot[][] slots = new Slot[graph.edgeIndexCount()][];

			NodeList events = collectEvents(graph, slots);

			events.sort(order);

			List columnBounds = new ArrayList();
			// Counts the node extents that are open at the current sweep position.
			int open = 0;
			Run unfinishedRun = null;

			double start = ((Event) events.first()).x;
			// a run covers a stretch of overlapping node extents
			for (ListLink c = events.firstLink(); c != null; c = c.next()) {
				Event e = (Event) c.value();
				if (e.isStart) {
					// When the count rises from zero, a run starts, and a Run marker is inserted
					// before this event.
					if (open == 0) {
						events.insertBefore(unfinishedRun = new Run(e.x, true), c);
						start = e.x;
					}
					++open;
				} else if (--open == 0) {
					unfinishedRun.end = e.x;
					unfinishedRun = null;
					// c moves onto the inserted end marker, so the loop resumes after it. For
					// nodes spanning 0..10, 5..20 and 30..40, runs 0..20 and 30..40 are recorded.
					c = events.insertAfter(new Run(e.x, false), c);
					columnBounds.add(new double[] { start, e.x });
				}
			}
			// If all nodes overlap into one run, no column split is possible and nothing is moved.
			if (columnBounds.size() > 1) {
				createSlots(graph, slots, events);
				// The new edge slots are sorted into the sweep together with the node events.
				events.sort(order);

				nodeColumns = new Column[graph.nodeIndexCount()];
				Column[] columns;
				if (fixed)
					columns = buildColumns(events, slots, nodeColumns, targetWidth);
				else
					columns = searchLayout(events, slots, nodeColumns, scale);
				// Each later step depends on the earlier ones. insertBends needs endpoint columns,
				// assignTracks needs segments that cross at most one boundary, and drawRanges
				// widens the bounds that placeColumns then measures. placeColumns runs again
				// because boundsOf cleared the offsets of every trial.
				linkSlots(graph, nodeColumns, slots);
				insertBends(graph, slots, columns);
				assignTracks(graph, slots);
				drawRanges(columns);
				placeColumns(columns);
				routeEdges(graph, slots, columns, nodeColumns);
				positionNodes(columns, graph);
				new Compactor().doLayout(graph);
			}
		}

		if (rotated) {
			// Restored in reverse order of application.
			r2.restore(graph);
			r1.restore(graph);
		}
	}

	/**
	 * Searches by bisection for a column width whose layout comes closest to
	 * the requested width/height ratio. The search starts between a minimum
	 * column width of 50 and a width that holds the whole graph in a single
	 * column; if either end already meets the ratio, its layout is returned.
	 */
	private Column[] searchLayout(NodeList events, Slot[][] slots,
			Column[] columns, double userRatio) {
		double minimumCW = 50.0;
		Column[] originalCols = buildColumns(events, slots, columns, minimumCW);
		Rectangle2D.Double bounds = boundsOf(originalCols);
		double originalRatio = bounds.width / bounds.height;
		// Narrow columns give the tallest drawing, so if the requested ratio is smaller than even
		// this one, no width can do better.
		if (userRatio < originalRatio) {
			return originalCols;
		}
		double extent = ((Crossing) events.lastLink().value()).x
				- ((Crossing) events.firstLink().value()).x;

		double maximumCW = extent + 1000.;
		Column[] wideColumns = buildColumns(events, slots, columns, maximumCW);
		bounds = boundsOf(wideColumns);
		double bestRatio = bounds.width / bounds.height;
		// The widest trial gives the largest ratio; a larger request is answered with it.
		if (userRatio > bestRatio) {
			return wideColumns;
		}

		double bestCW = maximumCW;
		// The better end is measured by relative error. For request 1, ratios 0.5 (error 0.5) and
		// 4 (error 3) make the minimum the starting best.
		if (Math.abs(originalRatio / userRatio - 1.0) < Math.abs(bestRatio
				/ userRatio - 1.0)) {
			bestCW = minimumCW;
			bestRatio = originalRatio;
		}

		// Bisection: a too-wide result lowers the upper width, otherwise the lower width rises.
		// Starting at 50 and 1050, the first trial is 550; the loop ends after 20 rounds or once
		// the interval is under 10.
		for (int i = 0; i < 20; ++i) {
			double cw = maximumCW * 0.5 + minimumCW * 0.5;
			Column[] cols = buildColumns(events, slots, columns, cw);
			bounds = boundsOf(cols);
			double ratio = bounds.width / bounds.height;
			if (Math.abs(ratio / userRatio - 1.0) < Math.abs(bestRatio / userRatio
					- 1.0)) {
				bestCW = cw;
				bestRatio = ratio;
			}
			if (ratio > userRatio)
				maximumCW = cw;
			else
				minimumCW = cw;
			if (maximumCW - minimumCW < 10)
				break;
		}
		// The last trial need not be the best, so the best width is built again; later steps read
		// the node-to-column array that every build receives.
		return buildColumns(events, slots, columns, bestCW);
	}

	/**
	 * Returns the extent of the drawing for a trial set of columns. Each column's bounds are moved
	 * by its offset and widened by edgeSpacing per passing slot plus gap; for example, 3 passing
	 * slots with spacing 5 and gap 10 add 25. The room goes to the left of odd stacked columns and
	 * to the right otherwise.
	 */
	private Rectangle2D.Double boundsOf(Column[] columns) {
		placeColumns(columns);
		Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, -1, -1);

		for (int i = 0; i < columns.length; ++i) {
			Column column = columns[i];
			Rectangle2D.Double nodeBounds = (Rectangle2D.Double) column.bounds
					.clone();
			nodeBounds.x = nodeBounds.x + column.dx;
			nodeBounds.y = nodeBounds.y + column.dy;
			if (column.passing != null && column.passing.size() > 0) {
				if (stacked == false)
					nodeBounds.width += edgeSpacing * column.passing.size()
							+ gap;
				else if ((i & 1) == 1) {
					nodeBounds.x -= edgeSpacing * column.passing.size() + gap;
					nodeBounds.width += edgeSpacing * column.passing.size() + gap;
				} else {
					nodeBounds.width += edgeSpacing * column.passing.size() + gap;
				} 

			}

			// Without stacking, a column also makes room for its predecessor's tracks, on the left
			// for even indices.
			if (i > 0 && !stacked) {
				Column prev = columns[i - 1];
				if (prev.passing != null && prev.passing.size() > 0)
					if ((i & 1) == 0) {
						nodeBounds.x -= edgeSpacing * prev.passing.size() + gap;
						nodeBounds.width += edgeSpacing * prev.passing.size() + gap;
					} else {
						nodeBounds.width += edgeSpacing * prev.passing.size() + gap;
					}
			}
			Geometry.union(bounds, nodeBounds, bounds);
		}
		// Offsets are cleared so a trial leaves no state behind; doLayout computes the final
		// offsets again.
		for (int i = 0; i < columns.length; ++i) {
			Column col = columns[i];
			col.dy = 0.0;
			col.dx = 0.0;
		}
		return bounds;
	}

	/**
	 * Creates a start and an end event for the horizontal extent of every
	 * node.
	 */
	private NodeList collectEvents(LayoutGraph graph, Slot[][] slots) {
		NodeList events = new NodeList();
		NodeBox box;
		GraphNode node;
		NodeCursor nc = graph.nodes();
		while (nc.ok()) {
			node = nc.node();
			box = graph.getNodeBox(node);
			// A box at x 10 with width 30 yields a start event at 10 and an end event at 40.
			events.add(new Event(node, box.getX(), true));
			events.add(new Event(node, box.getX() + box.getWidth(), false));
			nc.next();
		}
		return events;
	}

	/**
	 * Creates a slot for the source, every bend and the target of each edge
	 * and adds the slots to the events.
	 */
	private void createSlots(LayoutGraph graph, Slot[][] slots, NodeList events) {
		Port p;
		EdgeCursor ec = graph.edges();
		while (ec.ok()) {
			p = ec.edge();
			// Slot 0 is the source, slots 1..n the bends and slot n+1 the target. Type 0 marks the
			// source, 1 a bend and 2 the target. With 2 bends the array has length 4, and the
			// target carries index 2.
			Slot[] s = new Slot[graph.getPath(p).bendCount() + 2];
			slots[p.index()] = s;
			Slot slot = new Slot(p, graph.getSourcePoint(p), 0, (byte) 0);
			s[0] = slot;
			events.add(slot);
			NodeList bends = graph.getBendList(p);
			int i = 0;
			for (ListLink c = bends.firstLink(); c != null; c = c.next(), ++i) {
				slot = new Slot(p, (Point) c.value(), i, (byte) 1);
				s[i + 1] = slot;
				events.add(slot);
			}
			slot = new Slot(p, graph.getTargetPoint(p), i, (byte) 2);
			s[i + 1] = slot;
			events.add(slot);
			ec.next();
		}
	}

	/**
	 * Moves the nodes by the offsets of their columns. When stacked, the
	 * nodes of odd columns are mirrored instead, together with their edge
	 * offsets.
	 */
	private void positionNodes(Column[] columns, LayoutGraph graph) {
		// Column 0 is never moved.
		for (int i = 1; i < columns.length; ++i) {
			Column column = columns[i];
			if (!(((i & 1) != 0) && stacked)) {
				for (ListLink c = column.nodes.firstLink(); c != null; c = c.next()) {
					NodeBox box = graph.getNodeBox((GraphNode) c.value());
					box.setLocation(box.getX() + column.dx, box.getY()
							+ column.dy);
				}
			} else {
				for (ListLink c = column.nodes.firstLink(); c != null; c = c.next()) {
					GraphNode node = (GraphNode) c.value();
					NodeBox box = graph.getNodeBox(node);
					// Mirrors the box within the column bounds in both axes. With bounds 0..100, a
					// box at x 10 of width 20 lands at 70 plus dx.
					box.setLocation(column.bounds.x + column.dx
							+ (column.bounds.getMaxX() - (box.getX() + box
									.getWidth())), column.dy
							+ column.bounds.y + (column.bounds.y + column.bounds.height)
							- (box.getY() + box.getHeight()));
					// The node is turned by half a circle, so the offsets of its edge ends are
					// negated to stay on the same points of the node.
					for (Port p = node.firstInEdge(); p != null; p = p.nextInEdge()) {
						Point pt = graph.getTargetOffset(p);
						graph.setTargetOffset(p, new Point(-pt.x,
								-pt.y));
					}
					for (Port p = node.firstOutEdge(); p != null; p = p.nextOutEdge()) {
						Point pt = graph.getSourceOffset(p);
						graph.setSourceOffset(p, new Point(-pt.x,
								-pt.y));
					}

				}
			}
		}

	}

	/**
	 * Replaces the bends of every edge by points moved or mirrored with their
	 * columns, adding the bends that lead the edge around the columns it
	 * passes.
	 */
	private void routeEdges(LayoutGraph graph, Slot s[][], Column columns[],
			Column[] nodeColumns) {
		NodeList bends;
		int bi;
		EdgeCursor ec = graph.edges();
		while (ec.ok()) {
			// Starts at 1 because slot 0 is the source, so slots[bi] matches the bi-th bend.
			bi = 1;
			Port port = ec.edge();
			bends = graph.getBendList(port);
			// Collects the new bend list, which replaces the old one once the edge is done.
			NodeList crossings = new NodeList();

			Slot[] slots = s[port.index()];
			Column prevColumn = slots[0].column;
			Point p = graph.getSourcePoint(port);
			for (ListLink c = bends.firstLink(); c != null; c = c.next(), ++bi) {
				Point bend = (Point) c.value();
				Slot slot = slots[bi];
				Column column = slot.column;
				// The detour bends come first, leading from the previous column into this bend's
				// column before the bend itself is placed.
				addBendPoints(column, prevColumn, columns, p, bend,
						crossings, slot.track);
				p = bend;
				prevColumn = column;
				if (stacked == false) {
					crossings.add(new Point(bend.x + column.dx, bend.y + column.dy));
				} else if ((column.index & 1) == 0) {
					crossings.add(new Point(bend.x + column.dx, bend.y + column.dy));
				} else {
					// An odd column of a stacked layout is mirrored, so its bend is mirrored with
					// the same formula positionNodes uses for boxes.
					double bottom = column.dy + column.bounds.y
							+ (column.bounds.y + column.bounds.height - bend.y);
					double x = column.bounds.x + column.dx + (column.bounds.getMaxX() - bend.x);

					crossings.add(new Point(x, bottom));

				}
			}

			Point target = graph.getTargetPoint(port);
			Slot slot = slots[slots.length - 1];
			Column column = slot.column;
			// The target needs a detour only when it lies in a different column from the last bend
			// or the source.
			if (s[port.index()][s[port.index()].length - 1].column != prevColumn) {
				addBendPoints(column, prevColumn, columns, p, target,
						crossings, slot.track);
			}
			graph.setBendList(port, crossings);
			ec.next();
		}
	}

	/**
	 * Computes the offsets that place each column below its predecessor.
	 */
	private void placeColumns(Column[] columns) {
		double x;
		Column prevColumn;
		/*
		 * for each pair of columns, the offset moves the column below its
		 * predecessor, separated by the gap and, if not stacked, by the
		 * predecessor's edge tracks
		 */
		for (int i = 1; i < columns.length; ++i) {
			prevColumn = columns[i - 1];
			Column column = columns[i];
			column.index = i;
			// A column with negative width keeps its previous offsets.
			if (column.bounds.width < 0) {
				continue;
			}

			/*
			 * x coordinate
			 */
			x = prevColumn.bounds.x + prevColumn.dx
					- column.bounds.x;
			double y;
			if (stacked) {
				// Puts the column's top a gap below the predecessor's bottom. With a predecessor
				// bottom of 200, dy 0, column top 300 and gap 10, dy becomes -90, so the column
				// starts at 210.
				y = prevColumn.bounds.getMaxY() + prevColumn.dy
						- column.bounds.y + gap;
			} else {
				int passingCount = prevColumn.passing.size();
				if (passingCount > 0) {
					// Without stacking, the predecessor's tracks pass below it, so their height
					// (count minus one times spacing) and a second gap are added.
					y = prevColumn.dy
							+ prevColumn.bounds.getMaxY()
							- column.bounds.y + passingCount
							* edgeSpacing - edgeSpacing + 2.0 * gap;
				} else {
					y = prevColumn.dy + prevColumn.bounds.getMaxY()
							- column.bounds.y + gap;
				}
			}
			column.dx = x;
			column.dy = y;
		}
		/*
		 * make room for the edge tracks of the preceding column
		 */
		if (!stacked) {
			// Shifts each column right by the width of its predecessor's track block.
			for (int i = 1; i < columns.length; ++i) {
				prevColumn = columns[i - 1];
				Column column = columns[i];
				if (prevColumn.passing.size() > 0) {
					column.dx += prevColumn.passing.size()
							* edgeSpacing - edgeSpacing + gap;
				}
			}
			return;
		}
		for (int i = 1; i < columns.length; ++i) {
			// When stacked, an odd column and the even column after it both shift by the odd
			// column's tracks: index 1 and index 2 use column 1, and index 3 uses column 3.
			prevColumn = columns[(i & 1) == 1 ? i : i - 1];
			Column column = columns[i];
			if (prevColumn.passing == null)
				continue;
			if (prevColumn.passing.size() > 0) {
				column.dx += prevColumn.passing.size() * edgeSpacing
						- edgeSpacing + gap;

			}
		}
	}

	/**
	 * Sorts the tracks of each column, numbers tracks of different height and
	 * extends the bounds of the column and its neighbours to the vertical
	 * range of its tracks.
	 */
	private void drawRanges(Column[] columns) {
		for (int c = 0; c < columns.length; ++c) {
			double top = -Double.MAX_VALUE, bot = Double.MAX_VALUE;
			Column column = columns[c];
			column.tracks.sort(new NodeOrder(this));
			double pos = Double.MAX_VALUE;
			// Numbers distinct track heights from 0 and relies on the sort putting equal heights
			// next to each other. Heights 5, 5 and 8 become tracks 0, 0 and 1.
			int number = -1;
			for (ListLink i = column.tracks.firstLink(); i != null; i = i
					.next()) {
				Slot slot = (Slot) i.value();
				if (pos != slot.trackY) {
					++number;
					pos = slot.trackY;
				}
				slot.track = number;
				top = Math.max(top, slot.trackY);
				bot = Math.min(bot, slot.trackY);

			}

			// Each column is extended by a zero-width strip covering its track range at its own
			// split and at its predecessor's split, and the next column by a strip at this split,
			// so the bounds include the tracks on both sides.
			if (column.tracks.size() > 0) {
				if (c > 0) {
					Geometry.union(column.bounds,
							new Rectangle2D.Double(columns[c - 1].splitX,
									bot, 0, top - bot), column.bounds);
					Geometry.union(column.bounds,
							new Rectangle2D.Double(column.splitX,
									bot, 0, top - bot), column.bounds);
				} else {
					Geometry.union(column.bounds,
							new Rectangle2D.Double(column.splitX,
									bot, 0, top - bot), column.bounds);
				}
				if (c < columns.length - 1)
					Geometry.union(columns[c + 1].bounds,
							new Rectangle2D.Double(column.splitX,
									bot, 0, top - bot), columns[c + 1].bounds);
			}
		}
	}

	private void assignTracks(LayoutGraph graph, Slot[][] s) {
		Slot previous;
		EdgeCursor ec = graph.edges();
		while (ec.ok()) {
			Port p = ec.edge();
			Slot[] slots = s[p.index()];
			previous = slots[0];

			// Relies on insertBends, which leaves every segment at most one column boundary wide.
			for (int bi = 1; bi < slots.length; ++bi) {
				Slot slot = slots[bi];
				int diff = slot.column.index - previous.column.index;
				if (diff != 0) {
					Column column;
					Point p1 = Slot.pointOf(previous);
					Point p2 = Slot.pointOf(slot);
					// The boundary belongs to the column with the lower index, whose split x marks
					// the line between the two.
					if (diff > 0)
						column = previous.column;
					else
						column = slot.column;
					// The track height is where the segment meets that split line; the result is
					// the same for either order of the points.
					slot.trackY = interpolate(p2, p1, column);
					column.tracks.add(slot);

				}
				// Read from the array again, which holds the same slot as slot.
				previous = s[p.index()][bi];
			}
			ec.next();
		}
	}

	/**
	 * Returns the y value of the line through both points at the split x of
	 * the column, or the middle of both y values if the points share their x.
	 */
	private double interpolate(Point p1, Point p2, Column column) {
		// Avoids dividing by zero for a vertical segment. Otherwise, points (0,0) and (10,20) with
		// a split x of 5 give 10.
		if (p1.x == p2.x) {
			return (p2.y + p1.y) * 0.5;
		}
		return p2.y + (p1.y - p2.y) * (column.splitX - p2.x)
				/ (p1.x - p2.x);
	}

	/*
	 * Adds the bends that lead an edge segment from the source column around
	 * every column up to the given column.
	 */
	private void addBendPoints(Column column, Column source, Column[] columns,
			Point p1, Point p2, NodeList bends, int track) {
		double y1;

		if (column.index - source.index != 0) {
			// sh is the height of a column's track block and span this track's offset inside it.
			// With 3 tracks and spacing 5, sh is 10; track 0 runs at 10, outermost, and track 2 at
			// 0.
			double span = track * edgeSpacing;
			if (column.index - source.index > 0) {
				// Crosses one boundary per step, from column s to column t.
				for (int k = source.index; k < column.index; ++k) {
					Column s = columns[k];
					double sh = s.tracks.size() * edgeSpacing
							- edgeSpacing;
					y1 = interpolate(p1, p2, s);
					Column t = columns[k + 1];
					Rectangle2D.Double b = s.bounds;
					if (stacked) {
						// An odd target column is mirrored, so the edge leaves s on the right,
						// runs around the wider of the two columns and enters t at the mirrored
						// height.
						if ((column.index & 1) == 1) {
							bends.add(new Point(s.splitX + s.dx, y1 + s.dy));
							double w = Math.max(s.bounds.getMaxX() + s.dx
									+ gap, t.bounds.getMaxX() + t.dx + gap);
							bends.add(new Point(w + sh - span, y1 + s.dy));
							double y2 = t.dy + t.bounds.y
									+ (t.bounds.y + t.bounds.height - y1);
							bends.add(new Point(w + sh - span, y2));
							bends.add(new Point(t.dx + t.bounds.x + (t.bounds.getMaxX()
									- s.splitX), y2));
						} else {
							// Otherwise s is the mirrored column, so the edge starts from the
							// mirrored point, passes left of both columns and enters t unmirrored.
							double y2 = b.y + s.dy
									+ (b.y + b.height - y1);
							bends.add(new Point(s.bounds.x + s.dx + (b.getMaxX() - s.splitX), y2));
							double x = Math.min(s.bounds.x + s.dx - gap, t.bounds.x
									+ t.dx - gap);
							bends.add(new Point(x - span, y2));
							y1 = y1 + t.dy;
							bends.add(new Point(x - span, y1));
							bends.add(new Point(s.splitX + t.dx, y1));
						}
					} else {
						// Without stacking, the edge leaves s at the split, goes right past s,
						// down below it, left in front of t, up to the entry height and into t.
						bends.add(new Point(s.splitX + s.dx, y1 + s.dy));
						double x = b.getMaxX() + s.dx + gap;
						bends.add(new Point(x + sh - span, y1 + s.dy));
						double y2 = s.dy + b.getMaxY() + gap + sh - span;
						bends.add(new Point(x + sh - span, y2));
						bends.add(new Point(t.bounds.x + t.dx - gap - span, y2));
						bends.add(new Point(t.bounds.x + t.dx - gap - span, y1 + t.dy));
						bends.add(new Point(s.splitX + t.dx, y1 + t.dy));
					}
				}
			} else {
				// The same detours in the opposite direction, crossing from column s into its left
				// neighbour t.
				for (int k = source.index; k > column.index; --k) {
					Column s = columns[k];
					Column t = columns[k - 1];
					double sh = t.tracks.size() * edgeSpacing
							- edgeSpacing;
					y1 = interpolate(p2, p1, t);
					if (stacked) {
						Rectangle2D.Double b = t.bounds;
						if ((column.index & 1) == 1) {
							double y2 = b.y + t.dy
									+ (b.y + b.height - y1);
							bends.add(new Point(t.splitX + s.dx, y1 + s.dy));
							double x = Math.min(t.bounds.x + t.dx, s.bounds.x
									+ s.dx);
							bends.add(new Point(x - gap - span, y1 + s.dy));
							bends.add(new Point(x - gap - span, y2));
							bends.add(new Point(t.dx + t.bounds.x + (t.bounds.getMaxX()
									- t.splitX), y2));
						} else {
							double y2 = y1 + t.dy;
							double y3 = s.dy + s.bounds.y
									+ (s.bounds.y + s.bounds.height - y1);
							double x = Math.max(s.bounds.getMaxX() + s.dx,
									t.bounds.getMaxX() + t.dx);
							bends.add(new Point(s.dx + s.splitX + s.bounds.getMaxX()
									- s.splitX, y3));
							bends.add(new Point(x + gap + sh - span, y3));
							bends.add(new Point(x + gap + sh - span, y2));
							bends.add(new Point(t.splitX + t.dx, y2));
						}
					} else {
						bends.add(new Point(t.splitX + s.dx, y1 + s.dy));
						bends.add(new Point(s.bounds.x + s.dx - gap - span, y1 + s.dy));
						double y2 = t.dy + t.bounds.getMaxY() + gap + sh
								- span;
						bends.add(new Point(s.bounds.x + s.dx - gap - span, y2));
						bends.add(new Point(t.bounds.getMaxX() + t.dx + gap + sh - span, y2));
						bends.add(new Point(t.bounds.getMaxX() + t.dx + gap + sh - span, y1 + t.dy));
						bends.add(new Point(t.splitX + t.dx, y1 + t.dy));
					}
				}
			}
		}
	}

	private void insertBends(LayoutGraph g, Slot[][] s, Column[] columns) {
		Slot previous;
		EdgeCursor ec = g.edges();
		while (ec.ok()) {
			Port p = ec.edge();
			Slot[] slots = s[p.index()];
			previous = slots[0];

			for (int bi = 1; bi < slots.length; ++bi) {
				Slot slot = slots[bi];
				int diff = slot.column.index - previous.column.index;
				int d = diff;
				// A segment spanning d boundaries receives d-1 new bends, one per intermediate
				// boundary; for example, 3 boundaries get 2 bends.
				if (diff > 1) {
					while (d > 1) {
						List list = new ArrayList(Arrays.asList(slots));
						Column nextColumn = columns[previous.column.index + 1];
						Point p1 = Slot.pointOf(previous);
						double y1;
						y1 = interpolate(Slot.pointOf(slot), p1,
								previous.column);

						// Forward, the bend sits on the split line of the previous column, which
						// is the boundary to the next one.
						Point bend = new Point(previous.column.splitX, y1);
						Slot inserted = new Slot(p, bend, bi, (byte) 1);
						inserted.column = nextColumn;
						list.add(bi, inserted);
						previous = inserted;
						// update the bends of the edge
						NodeList bends = g.getBendList(p);
						// The bend list is one shorter than the slot list because slot 0 is the
						// source, so slot position bi is bend position bi-1.
						bends.add(bi - 1, bend);
						g.setBendList(p, bends);
						// update slot positions
						for (int i = bi + 1; i < list.size(); ++i)
							Slot.setIndex((Slot) list.get(i), i);
						slots = (Slot[]) list.toArray(new Slot[list.size()]);
						// Stored back so later steps see the edge's new slot array.
						s[p.index()] = slots;

						++bi;
						--d;
					}
				} else {
					while (d < -1) {
						List list = new ArrayList(Arrays.asList(slots));
						Column nextColumn = columns[previous.column.index - 1];
						Point p1 = Slot.pointOf(previous);
						double y1;
						y1 = interpolate(Slot.pointOf(slot), p1,
								nextColumn);
						// Backward, the boundary is the split line of the column on the left.
						Point bend = new Point(nextColumn.splitX, y1);
						Slot inserted = new Slot(p, bend, bi, (byte) 1);
						inserted.column = nextColumn;
						list.add(bi, inserted);
						previous = inserted;
						// update the bends of the edge
						NodeList bends = g.getBendList(p);
						bends.add(bi - 1, bend);
						g.setBendList(p, bends);
						// update slot positions
						for (int i = bi + 1; i < list.size(); ++i)
							Slot.setIndex((Slot) list.get(i), i);
						slots = (Slot[]) list.toArray(new Slot[list.size()]);
						s[p.index()] = slots;

						++bi;
						++d;
					}
				}
				// bi has moved past the inserted slots, so this is the original slot of this step.
				previous = slots[bi];
			}
			ec.next();
		}
	}

	private void linkSlots(LayoutGraph g, Column[] columns, Slot[][] s) {
		NodeCursor nc = g.nodes();
		while (nc.ok()) {
			GraphNode node = nc.node();
			Column column = columns[node.index()];
			for (Port p = node.firstInEdge(); p != null; p = p.nextInEdge()) {
				// Only the first and last slot of each edge are set here, from the column of their
				// node.
				s[p.index()][s[p.index()].length - 1].column = column;
			}
			for (Port p = node.firstOutEdge(); p != null; p = p.nextOutEdge()) {
				s[p.index()][0].column = column;
			}
			nc.next();
		}
	}

	private Column[] buildColumns(NodeList events, Slot[][] slots,
			Column[] columns, double columnWidth) {
		ArrayList columnList = new ArrayList();
		NodeList nodes = new NodeList();
		NodeList pendingNodes = new NodeList();

		// lastEnd is the last event position and reach the rightmost end seen so far; a new column
		// is cut only at an event that starts right of both.
		double lastEnd = -Double.MAX_VALUE;
		double startPosition = ((Crossing) events.first()).x;
		Column column = new Column(Double.MAX_VALUE);
		columnList.add(column);
		double previousTrackGap = 0.0, reach = startPosition;
		for (ListLink c = events.firstLink(); c != null; c = c.next()) {
			Crossing event = (Crossing) c.value();
			// the event lies right of everything seen so far
			if (lastEnd < event.x && event.x > reach) {
				int passingCount = pendingNodes.size();
				// The room that edges passing this split take up: (n-1) spacing plus gap. For 4
				// slots, spacing 5 and gap 10 this is 25, leaving 475 of a width of 500.
				double edgeTrackGap = passingCount > 0 ? passingCount
						* edgeSpacing - edgeSpacing + gap : 0.0;

				// the width left once the edge tracks are taken off
				double columnWS = (columnWidth - previousTrackGap - edgeTrackGap);
				columnWS = Math.max(columnWS, 100.0);

				// Cuts the column a full width on, and the next one reaches to the event's end, so no
				// column is left empty; pendingNodes is copied so the closed column keeps its own
				// passing list.
				while (event.x >= startPosition + columnWS) {
					NodeList oldnodes = pendingNodes;

					pendingNodes = new NodeList(pendingNodes);

					lastEnd = Math.max(lastEnd, startPosition + columnWS);

					previousTrackGap = edgeTrackGap;
					startPosition = lastEnd;
					columnWS = Math.max(columnWidth - previousTrackGap - edgeTrackGap,
							100.0);
					columnWS = Math.max(columnWS, event.endX()
							- startPosition + 1.0);
					column.passing = oldnodes;
					column.splitX = lastEnd;
					column = newColumn(column, columnList, pendingNodes,
							lastEnd);
				}
				if (event.x > startPosition) {

					// An event that fits its start but not its end closes the column at its start,
					// though only when the current column already has non-negative height.
					if (event.endX() > startPosition + columnWS) {
						NodeList oldnodes = pendingNodes;
						pendingNodes = new NodeList(pendingNodes);
						startPosition = event.x;

						previousTrackGap = edgeTrackGap;

						if (column.bounds.height >= 0) {
							columnWS = Math.max(columnWidth - previousTrackGap - edgeTrackGap,
									100.0);
							columnWS = Math.max(columnWS, startPosition
									- event.endX() + 1.0);
							column.passing = oldnodes;
							column.splitX = startPosition;
							column = newColumn(column, columnList,
									pendingNodes, startPosition);
						}
					}
				}
			}
			// Extends the reach so that overlapping extents stay in one column.
			reach = Math.max(reach, event.endX());
			lastEnd = event.x;
			event.assign(nodes, pendingNodes, column, slots, columns);

		}
		// The last column's split is the last event position.
		column.splitX = lastEnd;

		return (Column[]) columnList.toArray(new Column[columnList.size()]);
	}

	private Column newColumn(Column column, ArrayList columns,
			NodeList pendingNodes, double x) {
		Column newColumn = new Column(Double.MAX_VALUE);

		// The index equals the column's position in the list, the same index that placeColumns
		// sets.
		newColumn.index = columns.size();

		columns.add(newColumn);
		if (pendingNodes.size() <= 0)
			return newColumn;

		double y, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		Slot slot;
		Port port;
		NodeList pathPoints;
		Point p;
		Object obj;
		for (ListLink l = pendingNodes.firstLink(); l != null; l = l.next()) {
			slot = (Slot) l.value();
			port = Slot.edgeOf(slot);
			pathPoints = ((LayoutGraph) port.getGraph()).getPathPoints(port);
			p = Slot.pointOf(slot);
			// A source slot pairs with path point 1; any other slot pairs with the path point at
			// its own index.
			if (Slot.typeOf(slot) == 0) {
				obj = pathPoints.get(1);
			} else {
				obj = pathPoints.get(Slot.indexOf(slot));
			}
			// Computes the height where the slot's segment meets the split of the column being
			// closed.
			y = interpolate(p, (Point) obj, column);
			min = Math.min(min, y);
			max = Math.max(max, y);
		}
		Rectangle2D.Double b = column.bounds;
		// Both the closed column and the new one cover the crossing height range, so the edges
		// passing the split lie inside their bounds.
		Geometry.union(b, new Rectangle2D.Double(column.splitX, min, 1,
				max - min), b);
		newColumn.bounds.setFrame(x, min, 1, max - min);
		return newColumn;
	}
}
