/*
 * Wraps another A_2 so that a successful font load first updates a TextPaint through
 * TextAppearance.applyTypefaceToPaint. A failure reason is forwarded unchanged, and the paint
 * keeps whatever typeface it had.
 */
package app.text.appearance;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.work.A_2;

/**
 * Applies the loaded typeface to the paint before forwarding the result to the wrapped callback.
 */
public final class PaintFontCallback extends A_2
{
    public final TextAppearance appearance;
    public final Context context;
    public final TextPaint paint;
    public final A_2 callback;

    public PaintFontCallback(TextAppearance appearance, Context context, TextPaint paint,
        A_2 saveTask)
    {
        this.appearance = appearance;
        this.context = context;
        this.paint = paint;
        this.callback = saveTask;
    }

    @Override
    public final void t(int reason)
    {
        callback.t(reason);
    }

    @Override
    public final void u(Typeface typeface, boolean fromMemory)
    {
        final TextPaint paint = this.paint;
        // The paint is updated before forwarding, so it already has the loaded font when the
        // wrapped callback's u runs.
        appearance.applyTypefaceToPaint(context, paint, typeface);
        callback.u(typeface, fromMemory);
    }
}
