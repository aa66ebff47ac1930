package graph.layout;

/**
 * A layout stage; a delegate set on it is for the stage to run as part of its own layout.
 */
public abstract class LayoutBase {
	private LayoutBase delegate;

	public LayoutBase getDelegate() {
		return delegate;
	}

	public void setDelegate(LayoutBase delegate) {
		this.delegate = delegate;
	}

	public abstract boolean canLayout(LayoutGraph graph);

	public abstract void doLayout(LayoutGraph graph);
}
