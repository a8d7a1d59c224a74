/*
 * Measures and draws its text as a pill. getSize reports the text width plus padding so the layout
 * reserves that space, and draw fills the space with the background and the text. Both methods use
 * the same size and padding formula, which must stay in step or the pill overlaps the next text.
 * The paint is shared with the surrounding text, so every change to it is undone before returning.
 */
package span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Highlights the own reaction in the reaction summary: the spanned text drawn at textSize in
 * textColor on a rounded background of backgroundColor.
 */
public final class ReactionSpan extends ReplacementSpan {
	public int backgroundColor;
	public int textColor;
	public float textSize;

	/**
	 * Reused across draw calls, so drawing allocates no new rectangle.
	 */
	private final RectF rect = new RectF();

	private void applyTextSize(Paint paint) {
		// A size of 0 or less keeps the paint's current size.
		if (textSize > 0)
			paint.setTextSize(textSize);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		float oldSize = paint.getTextSize();
		applyTextSize(paint);
		// Half the text height of padding on each side.
		int padding = Math.round(paint.getTextSize() / 2);
		int width = Math.round(paint.measureText(text, start, end)) + 2 * padding;
		// fm receives the metrics at the span's size, so the line height follows that size.
		if (fm != null)
			paint.getFontMetricsInt(fm);
		paint.setTextSize(oldSize);
		return width;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		float oldSize = paint.getTextSize();
		int oldColor = paint.getColor();
		applyTextSize(paint);
		// Rounded the same way as in getSize, so the drawn padding matches the measured padding.
		float padding = Math.round(paint.getTextSize() / 2);
		float width = paint.measureText(text, start, end) + 2 * padding;
		// The background covers the full line height, from top to bottom.
		rect.set(x, top, x + width, bottom);
		paint.setColor(backgroundColor);
		// A radius of half the height makes both ends fully round.
		float radius = (bottom - top) / 2f;
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(textColor);
		canvas.drawText(text, start, end, x + padding, y, paint);
		paint.setColor(oldColor);
		paint.setTextSize(oldSize);
	}
}
