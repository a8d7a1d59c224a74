/*
 * Sets up the shared paints, path and gradient tables used to draw an ambient shadow and a spot
 * shadow; the constructor derives three colour values and applies the ambient one to the ambient
 * paint.
 */
package app.graphics2;

import android.graphics.Paint;
import android.graphics.Path;

/** Holds the paints and path used to draw shadows. */
public final class ShadowRenderer {
	/**
	 * Each stop table has the same length as its colour table: three for ambient, four for spot.
	 * The arrays are static, so every renderer shares their contents.
	 */
	public static final float STOPS_AMBIENT[] = new float[] { 0, 0.5f, 1 };
	public static final float STOPS_SPOT[] = new float[] { 0, 0, 0.5f, 1 };
	public static final int COLORS_SPOT[] = new int[4];
	public static final int COLORS_AMBIENT[] = new int[3];

	public final Path shadowPath = new Path();
	public final Paint spotPaint = new Paint();
	public final Paint ambientPaint = new Paint();
	public final Paint fillPaint;
	public final Paint strokePaint;

	public int ambientAlpha;
	public int spotAlpha;
	public int penumbraAlpha;

	public ShadowRenderer() {
		// black with the given alpha
		ambientAlpha = p0.a_2.e(0xFF000000, 68);
		spotAlpha = p0.a_2.e(0xFF000000, 20);
		penumbraAlpha = p0.a_2.e(0xFF000000, 0);

		ambientPaint.setColor(ambientAlpha);
		// Colour int 0 is fully transparent.
		spotPaint.setColor(0);

		fillPaint = new Paint(Paint.DITHER_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		// The copy constructor carries over fillPaint's dither flag and FILL style.
		strokePaint = new Paint(fillPaint);
	}
}
