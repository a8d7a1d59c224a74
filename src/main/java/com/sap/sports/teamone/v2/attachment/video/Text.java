/*
 * Draws a string inside a filled box, optionally joined by a connector line to a link point. The
 * constructor reads the text, the background colour and the link point from JSON.
 * prepareCanvasPoints maps the link point to canvas coordinates along with the inherited points.
 * draw then fits the font to the box, shrinks the box to the measured text, and paints the box,
 * the text and the connector.
 */
package com.sap.sports.teamone.v2.attachment.video;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.util.JsonUtils;
import app.util2.FloatPoint;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Text extends Primitive implements Serializable {

	private static final long serialVersionUID = -1;

	public static final String TYPE = "Text";
	
	protected String text;
	protected Color bgColor;
	protected Point linkPoint;
	/**
	 * Set only in prepareCanvasPoints and not serialized; while it is null, draw skips the
	 * connector.
	 */
	protected transient FloatPoint canvasLinkPoint;
	

	public Text(JSONObject data) throws JSONException {
		super(data);
		
		text = JsonUtils.optString(data, "text", "");
		
		JSONObject bgColorJson = JsonUtils.optJSONObject(data, "bgColor");
		// A missing bgColor still yields a Color, so newBgPaint can always call toArgb.
		bgColor = (bgColorJson == null) ? new Color(0.0, 0.0, 0.0, 0.5) : new Color(bgColorJson);
		
		// With no linkPoint object, a third stored point stands in; with two or fewer points the
		// link stays null and no connector is drawn.
		linkPoint = (Point) Point.jsonParser.parseObject(JsonUtils.optJSONObject(data, "linkPoint"), null);
		if ((linkPoint == null) && (points.length > 2)) {
			linkPoint = points[2];
		}
	}

	@Override
	public void draw(Rect bounds, Canvas canvas) {
		final FloatPoint tl = canvasPoints[0];
		final FloatPoint br = canvasPoints[1];
		
		final float width = Math.abs(br.x - tl.x);
		final float height = Math.abs(br.y - tl.y);
		// A quarter of the shorter side is kept free on every edge; a 200x80 box gives 20 px of
		// padding.
		final float padding = Math.min(width, height) * 0.25f;
		
		final Paint textPaint = newTextPaint();
		final Rect textBounds = new Rect();
		
		// The text is measured at a reference size, then scaled to fill the padded space. Example:
		// bounds width 640 gives ppem 20; inner space is 160x40; text measuring 100x15 gives
		// targets 32 and 53, so size 32 is used.
		final float ppem = (float) bounds.width() / 32f;
		textPaint.setTextSize(ppem);
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		
		final float targetWidth = Math.round(ppem * (width - 2 * padding) / textBounds.width());
		final float targetHeight = Math.round(ppem * (height - 2 * padding) / textBounds.height());
		textPaint.setTextSize(Math.min(targetWidth, targetHeight));
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		
		// br is the stored canvas point, so this rewrites the box corner to text plus padding
		// until prepareCanvasPoints runs again.
		br.x = tl.x + 2 * padding + textBounds.width();
		br.y = tl.y + 2 * padding + textBounds.height();
		
		final Path bgPath = new Path();
        bgPath.addRect(tl.x, tl.y, br.x, br.y, Path.Direction.CW);
		canvas.drawPath(bgPath, newBgPaint());

		final float x = 0.5f * (tl.x + br.x);
		// textBounds.top is negative (above the baseline), so subtracting it lowers the baseline
		// by half the glyph height and centres the text vertically; x is the centre because the
		// paint aligns text centrally.
		final float y = 0.5f * (tl.y + br.y - textBounds.top);
		canvas.drawText(text, x, y, textPaint);

		if (canvasLinkPoint != null) {
			final Path edgePath = new Path();
			// The connector runs along the left edge and leaves from the bottom-left corner when
			// the link point is at or below the baseline, otherwise from the top-left corner.
			if (canvasLinkPoint.y >= y) {
				edgePath.moveTo(tl.x, tl.y);
				edgePath.lineTo(tl.x, br.y);
				edgePath.lineTo(canvasLinkPoint.x, canvasLinkPoint.y);
			} else {
				edgePath.moveTo(tl.x, br.y);
				edgePath.lineTo(tl.x, tl.y);
				edgePath.lineTo(canvasLinkPoint.x, canvasLinkPoint.y);
			}
			canvas.drawPath(edgePath, getLinePaint(bounds));
		}
	}
	
	public Paint newBgPaint() {
		final Paint result = new Paint(Paint.ANTI_ALIAS_FLAG);
        result.setStyle(Paint.Style.FILL);
        result.setColor(bgColor.toArgb());
        return result;
	}
	
	@Override
	public Paint newLinePaint(Rect bounds) {
		final Paint result = new Paint(Paint.ANTI_ALIAS_FLAG);
		result.setColor(color.toArgb());
        result.setStyle(Paint.Style.STROKE);
        result.setStrokeCap(Paint.Cap.BUTT);
        result.setStrokeJoin(Paint.Join.ROUND);
        // The stroke is 1/480 of the view width, so a 960 px view gives a 2 px connector.
        final float unit = (float) bounds.width() / 480f;
        result.setStrokeWidth(unit);
        return result;
	}
	
	public Paint newTextPaint() {
		final Paint result = new Paint(Paint.ANTI_ALIAS_FLAG);
		result.setColor(color.toArgb());
		Typeface tf = Typeface.DEFAULT;
        result.setTypeface(Typeface.create(tf, Typeface.NORMAL));
		result.setTextAlign(Paint.Align.CENTER);
        return result;
	}
	
	@Override
	public void prepareCanvasPoints(Rect bounds) {
		super.prepareCanvasPoints(bounds);
		
		if (linkPoint != null) {
			canvasLinkPoint = linkPoint.transformTo(bounds);
		}
	}
	
}
