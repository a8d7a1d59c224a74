/*
 * Takes a typeface and applies it wherever the implementation needs it.
 */
package app.text.appearance;

import android.graphics.Typeface;

public interface FontApplier
{
    void apply(Typeface typeface);
}
