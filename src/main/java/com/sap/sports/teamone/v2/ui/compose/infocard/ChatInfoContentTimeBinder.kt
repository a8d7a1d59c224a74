package com.sap.sports.teamone.v2.ui.compose.infocard

import com.sap.sports.teamone.base.view.RelativeTimeView
import org.joda.time.DateTime

/**
 * Binds the last conversation time to the [RelativeTimeView].
 */
class ChatInfoContentTimeBinder(private val time: DateTime) : (RelativeTimeView) -> Unit {
    /**
     * Only sets the reference time; the view itself formats it relative to now, so the same binder
     * can be reapplied on every update.
     */
    override fun invoke(view: RelativeTimeView) {
        view.setReferenceTime(time)
    }
}
