/*
 * Abstract polyline primitive with start and end caps. The constructor reads the style and caps.
 * prepareCanvasPoints shortens the ends for caps, and prepareControlPoints can add Bezier handles
 * around each inner point. toPath joins the points with cubic segments where both handles exist
 * and straight segments elsewhere. Control points are transient render state: they depend on the
 * clip, so reset clears them and they must be rebuilt after the canvas points are prepared.
 */
package com.sap.sports.teamone.v2.attachment.video;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.util.JsonUtils;
import app.util2.FloatPoint;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Line extends Primitive implements Serializable {

    private static final long serialVersionUID = -1L;

    /**
     * Handle length as a fraction of the adjacent segment length.
     */
    protected static final float controlPointRatio = 0.12F;

    protected final CapStyle startCapStyle;
    protected final CapStyle endCapStyle;

    protected transient FloatPoint[] postControlPoints;
    protected transient FloatPoint[] preControlPoints;


    public Line(JSONObject json) throws JSONException {
        super(json);

        // The boolean "dashed" key is applied first, so an explicit "lineStyle" value that
        // parseLineStyle recognises wins over it.
        if (JsonUtils.optBoolean(json, "dashed")) {
            lineStyle = LineStyle.DASHED;
        }

        lineStyle = LineStyle.parseLineStyle(JsonUtils.optString(json, "lineStyle", null), lineStyle);
        startCapStyle = CapStyle.parseCapStyle(JsonUtils.optString(json, "startLineCap", null));
        endCapStyle = CapStyle.parseCapStyle(JsonUtils.optString(json, "endLineCap", null));
    }


    @SuppressWarnings("unused")
    public void debugPoints(Canvas canvas) {
        final Paint debugPaint = new Paint();
        debugPaint.setAntiAlias(true);
        debugPaint.setStyle(Paint.Style.FILL);

        debugPaint.setColor(android.graphics.Color.YELLOW);
        debugPointsArray(canvas, debugPaint, canvasPoints, 6.0F);

        debugPaint.setColor(android.graphics.Color.RED);
        debugPointsArray(canvas, debugPaint, preControlPoints, 4.0F);

        debugPaint.setColor(android.graphics.Color.GREEN);
        debugPointsArray(canvas, debugPaint, postControlPoints, 4.0F);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("unused")
    public void debugPointsArray(Canvas canvas, Paint debugPaint, FloatPoint[] points, float radius) {
        if (points == null) {
            return;
        }

        for (FloatPoint point : points) {
            if (point != null) {
                canvas.drawOval(point.x - radius, point.y - radius, point.x + radius, point.y + radius, debugPaint);
            }
        }
    }


    @Override
    public void prepareCanvasPoints(Rect clip) {
        super.prepareCanvasPoints(clip);

        // Caps are not shortened on lines with fewer than three points.
        if (canvasPoints.length-1 < 2) {
            return;
        }

        // The return value is ignored. Each end moves toward its inner neighbour, so calling this
        // twice would shorten the line twice.
        endCapStyle.shorten(clip, canvasPoints[canvasPoints.length-2], canvasPoints[canvasPoints.length-1]);
        startCapStyle.shorten(clip, canvasPoints[1], canvasPoints[0]);
    }


    public void prepareControlPoints(Rect clip) {
        // Both arrays are allocated before the early return, so with fewer than three points
        // toPath and draw find non-null arrays with all entries null and use straight segments.
        this.preControlPoints = new FloatPoint[canvasPoints.length];
        this.postControlPoints = new FloatPoint[canvasPoints.length];

        // every inner point gets a pre and a post control point, shifted from the point along the
        // difference of the normalized directions to its neighbours; the end points get theirs from
        // their inner neighbour

        /*
         *                      anchor
         * X               X               X                X               X                X                X
         *               post             pre              post             pre              post
         *                             [Bezier]                          [Bezier]
         *
         */

        if (canvasPoints.length-1 < 2) {
            return;
        }

        // Visits inner points only. p and f index the previous and following neighbours, so i runs
        // from 1 to length - 2.
        for (int i = 1, p=i-1, f=i+1, l=canvasPoints.length-1; i < l; i++, p++, f++) {
            final float previousDeltaX = canvasPoints[p].x - canvasPoints[i].x;
            final float previousDeltaY = canvasPoints[p].y - canvasPoints[i].y;
            final float followingDeltaX = canvasPoints[f].x - canvasPoints[i].x;
            final float followingDeltaY = canvasPoints[f].y - canvasPoints[i].y;
            final float previousLength = (float)Math.hypot(previousDeltaX, previousDeltaY);
            final float followingLength = (float)Math.hypot(followingDeltaX, followingDeltaY);

            // A neighbour within 1.5 px would give an unstable direction. The point gets no
            // handles, and the segments on both sides stay straight.
            if (previousLength <= 1.5F || followingLength <= 1.5F) {
                continue;
            }

            final float previousNormalizedX = previousDeltaX / previousLength;
            final float previousNormalizedY = previousDeltaY / previousLength;
            final float followingNormalizedX = followingDeltaX / followingLength;
            final float followingNormalizedY = followingDeltaY / followingLength;

            // Handles lie along the difference of the unit vectors toward the neighbours, each
            // scaled to its own segment. Example: (0,0), (100,0), (200,0) gives a difference of
            // (-2,0) times 12, so pre = (76,0) and post = (124,0).
            final float deltaPreControlX = (previousNormalizedX - followingNormalizedX) * (previousLength * controlPointRatio);
            final float deltaPreControlY = (previousNormalizedY - followingNormalizedY) * (previousLength * controlPointRatio);
            final float deltaPostControlX = (followingNormalizedX - previousNormalizedX) * (followingLength * controlPointRatio);
            final float deltaPostControlY = (followingNormalizedY - previousNormalizedY) * (followingLength * controlPointRatio);

            preControlPoints[i] = new FloatPoint(canvasPoints[i]);
            preControlPoints[i].x += deltaPreControlX;
            preControlPoints[i].y += deltaPreControlY;

            postControlPoints[i] = new FloatPoint(canvasPoints[i]);
            postControlPoints[i].x += deltaPostControlX;
            postControlPoints[i].y += deltaPostControlY;

            // The first segment has one computed handle, so the start point's post handle mirrors
            // the inner pre handle at double length. In the example that is (52,0).
            if (i == 1) {
                postControlPoints[0] = new FloatPoint(canvasPoints[i]);
                postControlPoints[0].x += 2.0F * deltaPreControlX;
                postControlPoints[0].y += 2.0F * deltaPreControlY;
            }

            // The end point's pre handle is built the same way from the last inner post handle,
            // giving (148,0) in the example.
            if (i == canvasPoints.length-2) {
                preControlPoints[canvasPoints.length-1] = new FloatPoint(canvasPoints[i]);
                preControlPoints[canvasPoints.length-1].x += 2.0F * deltaPostControlX;
                preControlPoints[canvasPoints.length-1].y += 2.0F * deltaPostControlY;
            }
        }
    }

    @Override
    public void reset() {
        super.reset();

        postControlPoints = null;
        preControlPoints = null;
    }


    @Override
    public Path toPath(Rect clip) {
        final Path controlledPath = new Path();

        // With no prepared points the path is empty; a single point gives only a moveTo.
        if (canvasPoints == null) {
            return controlledPath;
        }

        controlledPath.moveTo(canvasPoints[0].x, canvasPoints[0].y);

        for (int i = 1, l = canvasPoints.length; i < l; i++) {
            // Segment i uses the post handle of point i-1 and the pre handle of point i.
            final FloatPoint postControl = postControlPoints == null ? null : postControlPoints[i-1];
            final FloatPoint preControl = preControlPoints == null ? null : preControlPoints[i];

            if (postControl == null || preControl == null) {
                controlledPath.lineTo(canvasPoints[i].x, canvasPoints[i].y);
            } else {
                controlledPath.cubicTo(postControl.x, postControl.y, preControl.x, preControl.y, canvasPoints[i].x, canvasPoints[i].y);
            }
        }

        return controlledPath;
    }

}
