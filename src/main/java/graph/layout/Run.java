package graph.layout;

/**
 * Marks the start or the end of a run of overlapping node extents.
 */
class Run extends Crossing {
	final boolean start;
	/**
	 * Where the run ends; set on the start marker.
	 */
	double end;

	Run(double x, boolean start) {
		super(x);
		this.start = start;
	}

	double endX() {
		return start ? end : x;
	}
}
