/*
 * Passes the result of a font request to one of two listeners, chosen by which constructor is used
 * and recorded in kind. With kind 0 the subject is a TextAppearance: a loaded typeface is restyled
 * with its textStyle and stored there, fontResolved is set, and the result goes to an A_2 listener
 * through u, or through t on failure. With kind 1 the raw typeface goes to resumeWith of a g_2
 * listener, and a failure goes to its f as an IllegalStateException that names the font and the
 * reason.
 */
package app.text.appearance;

import android.graphics.Typeface;

import androidx.compose.ui.text.font.E_2;
import androidx.work.A_2;

import kotlinx.coroutines.g_2;

import res.FontRequestCallback;

public final class FontLoadCallback extends FontRequestCallback
{
    // 0: completes a TextAppearance request, otherwise resumes a coroutine waiting for a font
    public final int kind;
    public final Object subject;
    public final Object listener;

    public FontLoadCallback(TextAppearance textAppearance, A_2 saveTask)
    {
        super();
        kind = 0;
        this.subject = textAppearance;
        this.listener = saveTask;
    }

    public FontLoadCallback(g_2 continuation, E_2 font)
    {
        super();
        kind = 1;
        this.listener = continuation;
        this.subject = font;
    }

    @Override
    public final void onFontLoaded(Typeface face)
    {
        switch (kind)
        {
            case 0:
            {
                TextAppearance appearance = (TextAppearance)subject;
                appearance.typeface = Typeface.create(face, appearance.textStyle);
                // Marking the font resolved makes later loadTypeface calls return this typeface
                // instead of loading again.
                appearance.fontResolved = true;
                face = appearance.typeface;
                ((A_2)listener).u(face, false);
                return;
            }
            default:
                // a successful kotlin.Result is represented by the value itself
                ((g_2)listener).resumeWith(face);
                return;
        }
    }

    @Override
    public final void onFailed(int reason)
    {
        switch (kind)
        {
            case 0:
            {
                TextAppearance appearance = (TextAppearance)subject;
                // The failure is also marked resolved, so later loadTypeface calls return the
                // appearance's current typeface and do not retry.
                appearance.fontResolved = true;
                ((A_2)listener).t(reason);
                return;
            }
            default:
            {
                IllegalStateException e = new IllegalStateException("Unable to load font " + subject + " (reason="
                    + reason + ")");
                ((g_2)listener).f(e);
                return;
            }
        }
    }
}
