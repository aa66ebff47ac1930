package graph.layout;

import java.util.Comparator;

/**
 * Orders the sweep by x; at equal x a run start comes first, then node starts, edge slots, node
 * ends and a run end, so that a node of zero width opens before it closes. Crossings that are
 * still equal go to the given comparator, if any.
 */
class EventOrder implements Comparator {
	private final Comparator tieBreak;

	EventOrder(Comparator tieBreak) {
		this.tieBreak = tieBreak;
	}

	public int compare(Object o1, Object o2) {
		double x1 = ((Crossing) o1).x, x2 = ((Crossing) o2).x;
		int result = x1 < x2 ? -1 : x1 > x2 ? 1 : rank(o1) - rank(o2);
		if (result == 0 && tieBreak != null)
			result = tieBreak.compare(o1, o2);
		return result;
	}

	private static int rank(Object o) {
		if (o instanceof Run)
			return ((Run) o).start ? 0 : 4;
		if (o instanceof Event)
			return ((Event) o).isStart ? 1 : 3;
		return 2;
	}
}
