/*
 * Draws a line primitive as a wave between its first two points. prepareCanvasPoints replaces the
 * two mapped endpoints with a chain of canvas points: a straight lead-in for a start cap, repeated
 * half-wave arcs bending alternately left and right, a lead-out for an end cap, then the endpoint.
 * It also shortens the end segments for the caps. draw strokes that path and puts the caps on the
 * outermost segments. If the line is too short for one arc plus its caps, the inherited straight
 * preparation is used instead.
 */
package com.sap.sports.teamone.v2.attachment.video;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.util2.FloatPoint;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class WaveLine extends Line implements Serializable {

	private static final long serialVersionUID = -1;
	
	public static final String TYPE = "SinusLine";
	
	/**
	 * Holds sqrt(0.5), about 0.7071, so the four points of each arc sit at 0.707, 1, 0.707 and 0
	 * times the arc height, like a sine over half a period.
	 */
	protected static final float SQRT2 = (float) Math.sqrt(0.5);
	
	public WaveLine(JSONObject data) throws JSONException {
		super(data);
	}
	
	@Override
	public void draw(Rect bounds, Canvas canvas) {
		final Paint fillPaint = getLinePaint(bounds);
		
		// A null line paint skips all drawing, caps included.
		if (fillPaint == null) {
			return;
		}
		
		canvas.drawPath(toPath(bounds), fillPaint);
		
		final Paint capPaint = getCapPaint();
		
		// Each cap gets its outermost segment, inner point first, so prepareCanvasPoints must
		// already have run for these bounds.
		startCapStyle.drawCap(bounds, canvas, capPaint, canvasPoints[1], canvasPoints[0]);
		
		endCapStyle.drawCap(bounds, canvas, capPaint, canvasPoints[canvasPoints.length - 2],
				canvasPoints[canvasPoints.length - 1]);
	}
	
	@Override
	public void prepareCanvasPoints(Rect bounds) {

		final float capRadius = CapStyle.capRadius(bounds);
		// Wave size scales with view width; a 960 px view gives arcs 20 px long and 10 px high.
		final float arcLength = (float) bounds.width() / 48;
		final float arcHeight = (float) bounds.width() / 96;

		FloatPoint p0 = points[0].transformTo(bounds);
		FloatPoint p5 = points[1].transformTo(bounds);
		
		float lineLength = (float) Math.hypot(p5.x - p0.x, p5.y - p0.y);
		
		// The line must hold at least one arc plus a cap radius for each capped end.
		float neededLength = arcLength;
		
		if (startCapStyle != CapStyle.NONE) {
			neededLength += capRadius;
		}
				
		if (endCapStyle != CapStyle.NONE) {
			neededLength += capRadius;
		}
				
		//handle line too short
		if (lineLength < neededLength) {
			super.prepareCanvasPoints(bounds);
			return;
		}

		final float dirX = (p5.x - p0.x) / lineLength;
		final float dirY = (p5.y - p0.y) / lineLength;

		// This is the direction turned a quarter turn and scaled to arcHeight: the sideways bend
		// of each arc.
		final float leftX = -arcHeight * dirY;
		final float leftY = arcHeight * dirX;
		
		float ax = leftX * SQRT2;
		float ay = leftY * SQRT2;
		float bx = dirX * 0.25f * arcLength;
		float by = dirY * 0.25f * arcLength;
		float cx = leftX;
		float cy = leftY;
		// The d step is half a cap radius along the line, so the two start-cap steps cover one
		// full radius.
		float dx = dirX * capRadius * 0.5f;
		float dy = dirY * capRadius * 0.5f;
		
		float pathLength = lineLength;

		LinkedList<FloatPoint> scrPoints = new LinkedList<>();
		
		scrPoints.add(p0);
		
		FloatPoint q = new FloatPoint(p0);
		
		if (startCapStyle != CapStyle.NONE) {
			q.x += dx;
			q.y += dy;
			scrPoints.add(new FloatPoint(q));
		
			q.x += dx;
			q.y += dy;
			scrPoints.add(new FloatPoint(q));
			
			// After the start cap, neededLength is the arc length plus the end cap radius, which
			// is what the loop must keep in reserve.
			pathLength -= capRadius;
			neededLength -= capRadius;
		}
		
		//arc (bend alternating left and right)
		while (pathLength >= neededLength) {
			q.x += bx;
			q.y += by;
			FloatPoint q1 = new FloatPoint(q);
			q1.x += ax;
			q1.y += ay;
			scrPoints.add(q1);
			
			q.x += bx;
			q.y += by;
			FloatPoint q2 = new FloatPoint(q);
			q2.x += cx;
			q2.y += cy;
			scrPoints.add(q2);
			
			q.x += bx;
			q.y += by;
			FloatPoint q3 = new FloatPoint(q);
			q3.x += ax;
			q3.y += ay;
			scrPoints.add(q3);
			
			q.x += bx;
			q.y += by;
			scrPoints.add(new FloatPoint(q));
			
			// Each arc ends back on the centre line, so flipping the offsets makes the next arc
			// bend to the other side without a jump.
			cx = -cx;
			cy = -cy;
			ax = -ax;
			ay = -ay;
			
			pathLength -= arcLength;
		}
		
		//end cap
		if (endCapStyle != CapStyle.NONE) {
			q.x += dx;
			q.y += dy;
			scrPoints.add(new FloatPoint(q));
		}
				
		// The real endpoint always comes last, so leftover length after the last arc becomes a
		// straight run into it.
		scrPoints.add(p5);
		
		canvasPoints = scrPoints.toArray(new FloatPoint[scrPoints.size()]);
		
		// Caps are given room on the same inner-then-outer pairs that draw later passes to
		// drawCap.
		endCapStyle.shorten(bounds, canvasPoints[canvasPoints.length - 2], canvasPoints[canvasPoints.length - 1]);
		startCapStyle.shorten(bounds, canvasPoints[1], canvasPoints[0]);
		
		prepareControlPoints(bounds);
	}

}
