/*
 * Builds a mailto intent for the room's members on a long press, using each member's default
 * address or else their first one. Members without any address are dropped. An empty result still
 * opens "mailto:" with no recipient.
 */
package com.sap.sports.teamone.v2.application

import android.content.Intent
import android.net.Uri
import android.view.View
import com.sap.sports.teamone.v2.person.Person

/**
 * Long press on the member summary of a room: opens a mail to the members of the room, each at
 * the default address (else the first one), the signed-in user left out.
 */
class MembersLongClickListener(val activity: RoomDetailsActivity, val persons: List<Person>) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        // For example, three persons with one being the signed-in user and one without emails give
        // a single address.
        val addresses = persons
            .filter { it.personId != activity.account.personId }
            .mapNotNull { person -> (person.emails?.firstOrNull { it.isDefault } ?: person.emails?.firstOrNull())?.value }
        activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + addresses.joinToString(","))))
        // Returning true consumes the long press, so no normal click follows.
        return true
    }
}
