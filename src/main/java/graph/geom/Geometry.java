package graph.geom;

import java.awt.geom.Rectangle2D;

public class Geometry {
	/**
	 * Sets dest to the union of a and b, which dest may be. A rectangle of negative width or
	 * height is empty and leaves the other one as the union.
	 */
	public static void union(Rectangle2D a, Rectangle2D b, Rectangle2D dest) {
		if (a.getWidth() < 0 || a.getHeight() < 0)
			dest.setRect(b);
		else if (b.getWidth() < 0 || b.getHeight() < 0)
			dest.setRect(a);
		else
			Rectangle2D.union(a, b, dest);
	}
}
