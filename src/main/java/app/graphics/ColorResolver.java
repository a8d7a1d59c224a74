/*
 * Turns an Android color resource into a Compose color value, resolved through the given context.
 */
package app.graphics;

import android.content.Context;

import androidx.compose.ui.graphics.ColorKt;

public final class ColorResolver {
    public static final ColorResolver INSTANCE = new ColorResolver();

    public final long resolveColor(Context context, int colorRes) {
        // Passing the context theme lets theme-dependent colors resolve, and the packed ARGB int
        // becomes a Compose Color long.
        return ColorKt.Color(context.getResources().getColor(colorRes, context.getTheme()));
    }
}
