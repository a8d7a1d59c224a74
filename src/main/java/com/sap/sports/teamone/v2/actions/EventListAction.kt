/*
 * Describes one action entry as a BusinessObject whose persistence type, object type and id all
 * return ENTITY_TYPE.
 */
package com.sap.sports.teamone.v2.actions

import com.sap.sports.mobile.android.persistence.BusinessObject
import factory.InstanceFactory

data class EventListAction(
    val text: String,
    val path: String,
    val iconUrl: String,
    val type: String
): BusinessObject {

    companion object {
        @JvmField
        val instanceFactory: InstanceFactory = InstanceFactory()
        private const val serialVersionUID: Long = 1184273L

        const val ENTITY_TYPE = "EventListAction"
    }

    override fun getPersistenceType(): String    = ENTITY_TYPE
    override fun getObjectType(): String         = ENTITY_TYPE
    /**
     * The id ignores the fields, so every instance reports the same id.
     */
    override fun getObjectId(): String           = ENTITY_TYPE
}
