/*
 * Applies the same typeface and style both when text is measured and when it is drawn, so the
 * layout width matches the drawn glyphs.
 */
package span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in the given typeface (the app's icon fonts) and style.
 */
public class IconTypefaceSpan extends MetricAffectingSpan {
	private final Typeface typeface;
	private final int style;

	public IconTypefaceSpan(Typeface typeface, int style) {
		this.typeface = typeface;
		this.style = style;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(TextPaint paint) {
		// Typeface.create picks the closest member of the family, and tf.getStyle reports which
		// styles that font really has.
		Typeface tf = Typeface.create(typeface, style);
		// Styles the font lacks are faked, as StyleSpan does.
		int fake = style & ~tf.getStyle();
		if ((fake & Typeface.BOLD) != 0)
			paint.setFakeBoldText(true);
		// For example, BOLD_ITALIC with a font that has only bold gives fake = ITALIC, so only the
		// skew is applied.
		if ((fake & Typeface.ITALIC) != 0)
			paint.setTextSkewX(-0.25f);
		paint.setTypeface(tf);
	}
}
