package graph.layout;

/**
 * The box of a node in a drawing: its upper left corner and its size.
 */
public class NodeBox {
	private double x, y, width, height;

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}
}
