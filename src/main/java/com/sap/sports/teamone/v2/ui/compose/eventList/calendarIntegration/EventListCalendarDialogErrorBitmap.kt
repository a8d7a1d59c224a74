/*
 * Renders the icon named icon-error in the color that BitmapUtils.getCachedColor returns for a
 * resource id from the app context, then wraps the result with h.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.ui.graphics.H_2
import androidx.compose.ui.graphics.h
import app.util2.IconFactory
import app.sync.SyncManagerBase
import app.util.BitmapUtils

internal object EventListCalendarDialogErrorBitmap : () -> H_2 {
    override fun invoke(): H_2 {
        val bitmap = IconFactory.renderIconBitmap(
            BitmapUtils.getCachedColor(
                SyncManagerBase.appContext,
                2131099840
            ), "icon-error"
        )
        // The !! throws NullPointerException when renderIconBitmap returns null.
        return h(bitmap!!)
    }
}
