package graph.layout;

import graph.base.NodeList;
import graph.base.Port;
import graph.geom.Point;

/**
 * One point of an edge in the sweep: its source (type 0), a bend (type 1) or its target (type 2).
 * The source has index 0, bend i index i and the target the number of bends.
 */
class Slot extends Crossing {
	private final Port edge;
	private final Point point;
	private int index;
	private final byte type;
	Column column;
	/**
	 * Where the segment ending at this slot meets a column boundary, and its track number there.
	 */
	double trackY;
	int track;

	Slot(Port edge, Point point, int index, byte type) {
		super(point.x);
		this.edge = edge;
		this.point = point;
		this.index = index;
		this.type = type;
	}

	static Point pointOf(Slot slot) {
		return slot.point;
	}

	static Port edgeOf(Slot slot) {
		return slot.edge;
	}

	static byte typeOf(Slot slot) {
		return slot.type;
	}

	static int indexOf(Slot slot) {
		return slot.index;
	}

	static void setIndex(Slot slot, int index) {
		slot.index = index;
	}

	/**
	 * Keeps pendingNodes holding one slot for every segment that crosses the sweep: the segment
	 * from point k to point k+1 is held by the slot at position k+1, added at its first end and
	 * removed at its second.
	 */
	void assign(NodeList nodes, NodeList pendingNodes, Column column,
			Slot[][] slots, Column[] columns) {
		this.column = column;
		Slot[] s = slots[edge.index()];
		int position = type == 0 ? 0 : index + 1;
		if (position > 0)
			toggle(pendingNodes, this);
		if (position < s.length - 1)
			toggle(pendingNodes, s[position + 1]);
	}

	private static void toggle(NodeList pendingNodes, Slot slot) {
		if (!pendingNodes.remove(slot))
			pendingNodes.add(slot);
	}
}
