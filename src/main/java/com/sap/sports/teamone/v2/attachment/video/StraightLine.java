/*
 * A straight segment from the first point to the second, with a cap style drawn at each end.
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

public class StraightLine extends Line implements Serializable {
    public static final String TYPE = "StraightLine";
    private static final long serialVersionUID = -1L;

    public StraightLine(final JSONObject json) throws JSONException { super(json); }

	@Override
	public void draw(final Rect videoArea, final Canvas videoCanvas) {
		final Paint linePaint = getLinePaint(videoArea);
		// With line style NONE, neither the segment nor its caps are drawn.
		if (linePaint == null) { return; }
		final FloatPoint start = canvasPoints[0];
		final FloatPoint end = canvasPoints[1];
		final Path path = new Path();
		path.moveTo(start.x, start.y);
		path.lineTo(end.x, end.y);
		videoCanvas.drawPath(path, linePaint);
		final Paint capPaint = getCapPaint();
		// The points are passed in opposite orders, so each cap receives its own end as the second
		// point and is oriented along the segment toward that end.
		startCapStyle.drawCap(videoArea, videoCanvas, capPaint, end, start);
		endCapStyle.drawCap(videoArea, videoCanvas, capPaint, start, end);
	}
}
