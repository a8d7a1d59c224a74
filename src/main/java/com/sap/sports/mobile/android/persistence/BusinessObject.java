/*
 * Contract for serializable objects that expose an identifier, an object type and a persistence
 * type.
 */
package com.sap.sports.mobile.android.persistence;

import java.io.Serializable;

public interface BusinessObject extends Serializable {
	String getObjectId();
	String getObjectType();
	String getPersistenceType();
}
