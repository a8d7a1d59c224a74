/*
 * Reads a text appearance style once and then applies it to TextPaint objects. The constructor
 * copies size, colors, style, font family, font resource, shadow and letter spacing out of the
 * style attributes. The typeface comes either at once from the font resource or through an
 * asynchronous FontResources request answered by FontLoadCallback; when neither yields one,
 * resolveTypeface picks one from the family name or default family. fontResolved, once true, stops
 * any further loading. applyToPaint then sets the font, text color and shadow on a paint.
 */
package app.text.appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import androidx.work.A_2;

import fonts.TypefaceAdjuster;

import res.FontRequestCallback;
import res.FontResources;

import resources.StyledResources;

import styles.Styleables;

public final class TextAppearance
{

    public final int textStyle;
    public float textSize;
    public final float letterSpacing;
    public final ColorStateList textColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final ColorStateList shadowColor;

    public final int fontResourceId;
    public final String fontFamilyName;
    public final int defaultFamily;
    public final boolean hasLetterSpacing;

    // lazily resolved
    public Typeface typeface;
    public boolean fontResolved = false;

    public TextAppearance(Context context, int resId)
    {
        final TypedArray ap = context.obtainStyledAttributes(resId, Styleables.TEXT_APPEARANCE);
        // A missing text size reads as 0.
        textSize = ap.getDimension(0, 0);
        textColor = StyledResources.getColorStateList(context, ap, 3);
        StyledResources.getColorStateList(context, ap, 4);
        StyledResources.getColorStateList(context, ap, 5);
        textStyle = ap.getInt(2, Typeface.NORMAL);
        // Family 1 is the default here, and resolveTypeface maps it to sans serif.
        defaultFamily = ap.getInt(1, 1);

        // the font attribute at index 12 takes precedence over the one at index 10
        int index = 12;
        if (!ap.hasValue(12))
        {
            index = 10;
        }

        fontResourceId = ap.getResourceId(index, 0);
        fontFamilyName = ap.getString(index);
        ap.getBoolean(14, false);
        shadowColor = StyledResources.getColorStateList(context, ap, 6);
        shadowDx = ap.getFloat(7, 0f);
        shadowDy = ap.getFloat(8, 0f);
        shadowRadius = ap.getFloat(9, 0f);

        // Values must be read before the array is recycled; a second array is then obtained for
        // letter spacing.
        ap.recycle();

        TypedArray apLetterSpacing = context.obtainStyledAttributes(resId, Styleables.LETTER_SPACING);
        // Letter spacing is applied to a paint only when the attribute is actually set.
        hasLetterSpacing = apLetterSpacing.hasValue(0);
        letterSpacing = apLetterSpacing.getFloat(0, 0f);
        apLetterSpacing.recycle();
    }

    public final void resolveTypeface()
    {
        // An existing typeface is kept; otherwise the family name is tried with the style.
        if (typeface == null && fontFamilyName != null)
        typeface = Typeface.create(fontFamilyName, textStyle);
        if (typeface == null)
        {
            // If still null, the default family is used: 1 sans serif, 2 serif, 3 monospace,
            // anything else the system default, each restyled with textStyle.
            switch (defaultFamily)
            {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface = Typeface.SERIF;
                    break;
                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
            }
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    public final Typeface loadTypeface(Context context)
    {
        // Once resolved, the cached typeface is returned, including one set by a callback or a
        // fallback after a failure.
        if (fontResolved)
            return typeface;

        // A restricted context skips the resource load and goes straight to the fallback.
        if (!context.isRestricted())
        {
            try
            {
                // An unsupported or missing resource is ignored silently; other errors are logged.
                // resolveTypeface then fills in a fallback if the typeface is still null.
                typeface = FontResources.getFont(context, fontResourceId);
                if (typeface != null)
                typeface = Typeface.create(typeface, textStyle);
            }
            catch (UnsupportedOperationException | android.content.res.Resources.NotFoundException ex)
            {
            }
            catch (Exception ex)
            {
                Log.d("TextAppearance", "Error loading font " + fontFamilyName, ex);
            }
        }
        resolveTypeface();

        fontResolved = true;

        return typeface;
    }

    public final void fetchFont(Context context, A_2 saveTask)
    {
        // A font available at once is loaded synchronously, which sets fontResolved; otherwise a
        // fallback is resolved now while the real font may still be requested below.
        if (hasFontResource(context))
        {
            loadTypeface(context);
        }
        else  resolveTypeface();

        // With no font resource there is nothing to request, so the fallback is final.
        if (fontResourceId == 0)
            fontResolved = true;

        if (fontResolved)
        {
            // Resolved cases reach saveTask.u right away, with true as the second argument.
            saveTask.u(typeface, true);
            return;
        }

        try
        {
            FontRequestCallback callback = new FontLoadCallback(this, saveTask);
            if (context.isRestricted())
            {
                // The request is not started in a restricted context; the callback is failed with
                // reason -4 instead.
                callback.failAsync(-4);
                return;
            }
            FontResources.loadFont(context, fontResourceId, new TypedValue(), Typeface.NORMAL, callback, false, false);
        }
        catch (Resources.NotFoundException ex)
        {
            // Both error paths mark the font resolved, so later loadTypeface calls return the
            // fallback typeface.
            fontResolved = true;
            saveTask.t(1);
        }
        catch (Exception ex)
        {
            Log.d("TextAppearance", "Error loading font " + fontFamilyName, ex);
            fontResolved = true;
            saveTask.t(-3);
        }
    }

    /**
     * true if the font resource yields a typeface right away, without an asynchronous request.
     */
    public final boolean hasFontResource(Context context)
    {
        Typeface face = null;
        // Resource id 0 or a restricted context always gives false.
        if (fontResourceId != 0 && !context.isRestricted())
        face = FontResources.loadFont(context, fontResourceId,
            new TypedValue(), Typeface.NORMAL, null, false, true);

        return face != null;
    }

    // missing bold and italic styles are simulated via fake bold text and text skew
    public final void applyTypefaceToPaint(final Context context, TextPaint paint, Typeface typeface)
    {
        Configuration config = context.getResources().getConfiguration();
        // A null result from the adjuster keeps the given typeface.
        Typeface face = TypefaceAdjuster.adjust(config, typeface);
        if (face != null)
            typeface = face;
        paint.setTypeface(typeface);

        // Style bits requested but missing from the typeface are faked. For example, textStyle
        // BOLD_ITALIC (3) with a BOLD (1) typeface gives 3 & ~1 = 2, so there is no fake bold and
        // the skew is -0.25.
        int fake = textStyle & ~typeface.getStyle();
        paint.setFakeBoldText(0 != (fake & Typeface.BOLD));
        paint.setTextSkewX(0 != (fake & Typeface.ITALIC) ? -0.25f : 0);
        paint.setTextSize(textSize);

        // Without the attribute, the paint's current letter spacing is left as it is.
        if (hasLetterSpacing)
            paint.setLetterSpacing(letterSpacing);
    }

    /**
     * calls Paint.setTypeface in order to apply the styled font.
     */
    public final void applyFont(Context context, TextPaint paint, A_2 saveTask)
    {
        Typeface typeface;
        if (hasFontResource(context))
        {
            typeface = loadTypeface(context);
            applyTypefaceToPaint(context, paint, typeface);
        }
        else
        {
            // the resolved fallback is applied until the font has been loaded
            resolveTypeface();
            applyTypefaceToPaint(context, paint, this.typeface);
            // If fetchFont resolves at once, for example with no font resource, PaintFontCallback
            // applies the same typeface again synchronously.
            fetchFont(context, new PaintFontCallback(this, context, paint, saveTask));
        }
    }

    public final void applyToPaint(Context context, TextPaint paint, A_2 saveTask)
    {
        applyFont(context, paint, saveTask);

        // Colors are picked for the paint's drawableState; with no text color the text is black.
        paint.setColor(textColor != null
            ? textColor.getColorForState(paint.drawableState, textColor.getDefaultColor())
            : Color.BLACK);

        int color = shadowColor != null
            ? shadowColor.getColorForState(paint.drawableState, shadowColor.getDefaultColor())
            : 0;

        // With no shadow attributes the radius is 0 and the color 0, and setShadowLayer with
        // radius 0 removes the shadow layer.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
    }

}
