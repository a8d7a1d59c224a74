/*
 * Holds the event list's selected categories and calendar ids as a persistable BusinessObject. Its
 * object id, object type and persistence type are all the constant ENTITY_TYPE, so every instance
 * maps to the same stored identity. equals compares the two lists without regard to order, and
 * hashCode hashes them as sets so both stay consistent.
 */
package com.sap.sports.teamone.v2.eventList

import com.sap.sports.mobile.android.persistence.BusinessObject

class EventListFilter(
    val selectedCategories: MutableList<String>,
    val selectedCalendarIds: MutableList<Long>
) : BusinessObject {

    companion object {
        private const val serialVersionUID = 1184265L
        const val ENTITY_TYPE = "EventListFilter"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match, so a subclass instance never equals an EventListFilter.
        if (EventListFilter::class.java != other?.javaClass) return false
	  
	val that = other as EventListFilter 
    	// Sizes are compared first, then each element of this must occur in that. For example,
    	// categories ["a","a","b"] and ["a","b","b"] both have size 3 and pass the containment
    	// loop, so they compare equal; their sets {a,b} also hash the same.
    	if(this.selectedCategories.size != that.selectedCategories.size) return false
    	if(this.selectedCalendarIds.size != that.selectedCalendarIds.size) return false
    	         
    	for(category in this.selectedCategories) {
    	    if(!that.selectedCategories.contains(category)) return false
        }
    
        for(calendarId in this.selectedCalendarIds) {
            if(!that.selectedCalendarIds.contains(calendarId)) return false
        }       
        
        return true
    }

    /**
     * Because the id is fixed, saving any filter replaces the single stored record.
     */
    override fun getObjectId(): String = ENTITY_TYPE

    override fun getObjectType(): String = ENTITY_TYPE

    override fun getPersistenceType(): String = ENTITY_TYPE

    /**
     * A filter is initial when nothing is selected, which is the state reset() returns to.
     */
    fun isInitial(): Boolean = selectedCategories.isEmpty() && selectedCalendarIds.isEmpty()
 
    /**
     * Hashes the distinct elements as sets, so two filters that are equal with elements in
     * another order hash the same.
     */
    override fun hashCode(): Int {
	    var result = selectedCategories.toSet().hashCode()
	    result = 31 * result + selectedCalendarIds.toSet().hashCode()
	    return result
	  }
	  
    /**
     * The lists are cleared in place, so any caller holding the same list instances sees them
     * emptied too.
     */
    fun reset() {
        selectedCategories.clear()
        selectedCalendarIds.clear()
    }
}
