/*
 * An axis-aligned rectangle spanned by the first two points as opposite corners, filled and
 * outlined according to the styles in use.
 */
package com.sap.sports.teamone.v2.attachment.video;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.util2.FloatPoint;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Rectangle extends Area implements Serializable {
	public static final String TYPE = "Rectangle";
    private static final long serialVersionUID = -1L;

    public Rectangle(final JSONObject json) throws JSONException { super(json); }
    
	@Override
	public void draw(final Rect videoArea, final Canvas videoCanvas) {
    	final FloatPoint corner1 = canvasPoints[0];
    	final FloatPoint corner3 = canvasPoints[1];
		final Path path = new Path();
		path.addRect(corner1.x, corner1.y, corner3.x, corner3.y, Path.Direction.CW);
		final Paint fillPaint = getFillPaint();
		// A paint is null when its style is NONE, so fill and outline are each drawn only when
		// present.
		if (fillPaint != null) { videoCanvas.drawPath(path, fillPaint); }
		final Paint linePaint = getLinePaint(videoArea);
		if (linePaint != null) { videoCanvas.drawPath(path, linePaint); }
	}
}
