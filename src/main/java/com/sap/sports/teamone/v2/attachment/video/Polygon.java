/*
 * A closed shape through all points in order, with shaded fill and no outline by default.
 */
package com.sap.sports.teamone.v2.attachment.video;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Polygon extends Area implements Serializable {
	public static final String TYPE = "Polygon";
    private static final long serialVersionUID = -1L;

    public Polygon(final JSONObject json) throws JSONException { super(json); }
    
    @Override
	public FillStyle defaultFillStyle() { return FillStyle.SHADED; }
    
    @Override
	public LineStyle defaultLineStyle() { return LineStyle.NONE; }

    @Override
    public void draw(final Rect videoArea, final Canvas videoCanvas) {
        final Path path = toPath(videoArea);
		// toPath leaves the shape open; closing adds the edge from the last point back to the
		// first.
		path.close();
        final Paint fillPaint = getFillPaint();
		// Each paint is null when its style is NONE, so fill and outline are drawn independently.
		if (fillPaint != null) { videoCanvas.drawPath(path, fillPaint); }
		final Paint linePaint = getLinePaint(videoArea);
		if (linePaint != null) { videoCanvas.drawPath(path, linePaint); }
    }
}
