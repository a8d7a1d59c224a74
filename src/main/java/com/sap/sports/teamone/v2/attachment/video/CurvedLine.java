/*
 * Line drawn as a smooth Bezier path. prepareCanvasPoints adds control points after the base line
 * has shortened its ends, and draw strokes the path and then places the caps along the tangent at
 * each end.
 */
package com.sap.sports.teamone.v2.attachment.video;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CurvedLine extends Line implements Serializable {

    public static final String TYPE = "CurvedLine";

    private static final long serialVersionUID = -1L;

    public CurvedLine(JSONObject json) throws JSONException{
        super(json);

    }


    @Override
    public void draw(Rect clip, Canvas canvas) {
        final Paint linePaint = getLinePaint(clip);
        // A null line paint skips the caps as well.
        if (linePaint == null) {
            return;
        }

        final Path linePath = toPath(clip);

        canvas.drawPath(linePath, linePaint);

        final Paint capPaint = getCapPaint();

        // Falls back to the adjacent canvas point when no control point was computed (fewer than
        // three points or a too-short neighbour). This needs at least two canvas points.
        startCapStyle.drawCap(clip, canvas, capPaint, postControlPoints[0] == null ? canvasPoints[1] : postControlPoints[0], canvasPoints[0]);
        endCapStyle.drawCap(clip, canvas, capPaint, preControlPoints[canvasPoints.length-1] == null ? canvasPoints[canvasPoints.length-2] : preControlPoints[canvasPoints.length-1], canvasPoints[canvasPoints.length-1]);
    }


    @Override
    public void prepareCanvasPoints(Rect clip) {
        // Shortening in super runs first, so control points are derived from the already shortened
        // end points.
        super.prepareCanvasPoints(clip);

        prepareControlPoints(clip);
    }

}
