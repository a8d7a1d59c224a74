/*
 * A TextView whose scrollTo does nothing, so every scroll request routed through it leaves the
 * text at its unscrolled position.
 */
package com.sap.sports.teamone.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class NonScrollableTextView extends TextView {

    public NonScrollableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Scroll requests are ignored.
    @Override
    public final void scrollTo(int h, int v) {
    }
}
