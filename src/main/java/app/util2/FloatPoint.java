/*
 * Mutable pair of float coordinates, copyable through the second constructor.
 */
package app.util2;

public final class FloatPoint {
	public float x;
	public float y;
	
	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public FloatPoint(FloatPoint copy) {
		this.x = copy.x;
		this.y = copy.y;
	}

}
