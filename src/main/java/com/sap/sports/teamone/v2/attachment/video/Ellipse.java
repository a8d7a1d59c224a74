/*
 * Ellipse fitted into the box spanned by the first two canvas points, filled and then outlined.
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

public class Ellipse extends Area implements Serializable {

    public static final String TYPE = "Ellipse";

    private static final long serialVersionUID = -1L;


    public Ellipse(JSONObject json) throws JSONException {
        super(json);
    }


    @Override
    public void draw(Rect clip, Canvas canvas) {
        final FloatPoint topLeft = canvasPoints[0];
        final FloatPoint bottomRight = canvasPoints[1];
        final Path path =  new Path();

        // The two points are used as left, top, right, bottom, so the shape assumes point 0 is the
        // top-left corner.
        path.addOval(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, Path.Direction.CW);

        // Fill is drawn before the outline so the stroke stays visible. Either step is skipped
        // when its paint is null.
        final Paint fillPaint = getFillPaint();
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }

        final Paint linePaint = getLinePaint(clip);
        if (linePaint != null) {
            canvas.drawPath(path, linePaint);
        }
    }

}
