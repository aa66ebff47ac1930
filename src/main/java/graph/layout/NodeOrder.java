package graph.layout;

import java.util.Comparator;

/**
 * Orders the track slots of a column by height, so equal heights lie together.
 */
class NodeOrder implements Comparator {
	NodeOrder(EdgeTrackLayout layout) {
	}

	public int compare(Object o1, Object o2) {
		return Double.compare(((Slot) o1).trackY, ((Slot) o2).trackY);
	}
}
