package app.text.appearance;

import android.graphics.Typeface;

import androidx.work.A_2;

/**
 * Applies the loaded typeface, or the given fallback typeface when loading failed,
 * unless the callback has been cancelled.
 */
public final class FallbackFontCallback extends A_2
{
    /**
     * When set, neither outcome reaches the applier, so a late result is dropped.
     */
    public boolean cancelled;
    public final Typeface typeface;
    public final FontApplier applier;

    public FallbackFontCallback(FontApplier applier, Typeface typeface)
    {
        this.typeface = typeface;
        this.applier = applier;
    }

    @Override
    public final void u(Typeface typeface, boolean fromMemory)
    {
        if (!cancelled)
            applier.apply(typeface);
    }

    @Override
    public final void t(int reason)
    {
        // On failure the stored fallback typeface is applied and the reason is ignored.
        if (!cancelled)
            applier.apply(this.typeface);
    }
}
