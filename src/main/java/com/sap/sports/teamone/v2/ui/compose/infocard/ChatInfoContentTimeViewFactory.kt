/*
 * Stateless singleton that builds a new RelativeTimeView for the given Context on every call, with
 * no AttributeSet and a text color resolved from gene_gray_dark through that same context.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import android.content.Context
import androidx.core.content.ContextCompat
import com.sap.sports.teamone.R
import com.sap.sports.teamone.base.view.RelativeTimeView

/**
 * Factory that creates the [RelativeTimeView] showing the last conversation time.
 */
object ChatInfoContentTimeViewFactory : Function1<Context, RelativeTimeView> {
    override fun invoke(context: Context): RelativeTimeView {
        return RelativeTimeView(context, null).apply {
            setTextColor(ContextCompat.getColor(context, R.color.gene_gray_dark))
        }
    }

}
