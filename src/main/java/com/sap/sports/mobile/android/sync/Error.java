/*
 * Records an error message for one operation on an object, tagged with the account it belongs to,
 * and stores itself as a BusinessObject of type "Error". The constructor sets the object details
 * and a millisecond creation timestamp, then calls init to copy the account fields. Those account
 * fields are transient, so Java deserialization leaves them null until init is called again with
 * an account. Sorting uses only the timestamp, with the newest first.
 */
package com.sap.sports.mobile.android.sync;

import app.account.server.Account2;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import java.util.Objects;

public class Error implements BusinessObject, Comparable<Error> {
	public static final String ENTITY_TYPE = "Error";
	private static final long serialVersionUID = -1L;

	public transient String accountId;
	public transient String username;
	public transient String tenantName;
	public transient String tenantPictureId;
	
	public final String persistenceType;
	public final String objectId;
	public final String objectType;
	public final String objectTypeName;
	public final String objectName;
	public final String message; 
	public final int operation;
	public final long timestamp;

	public Error(Account2 account, String persistenceType, String objectId, String objectType, String objectTypeName, String objectName, String message, int operation) {
		this.persistenceType = persistenceType;
		this.objectId = objectId;
		this.objectType = objectType;
		this.objectTypeName = objectTypeName;
		this.objectName = objectName;
		this.message = message;
		this.operation = operation;
		this.timestamp = System.currentTimeMillis();
		init(account);
	}

	public void init(Account2 account) {
		this.accountId = account.accountId;
		this.username = account.username;
		this.tenantName = account.tenantName;
		this.tenantPictureId = account.tenantPictureId;
	}

	@Override
	public int compareTo(Error another) {
		// The arguments are swapped so larger timestamps sort first: with this at 200 and another
		// at 100, Long.compare(100, 200) is negative and this comes first.
		return Long.compare(another.timestamp, timestamp);
	}

	@Override
	public String toString() {
		return getObjectId();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Error error = (Error) o;
		return operation == error.operation && timestamp == error.timestamp && Objects.equals(accountId, error.accountId) && Objects.equals(username, error.username) && Objects.equals(tenantName, error.tenantName) && Objects.equals(tenantPictureId, error.tenantPictureId) && Objects.equals(persistenceType, error.persistenceType) && Objects.equals(objectId, error.objectId) && Objects.equals(objectType, error.objectType) && Objects.equals(objectTypeName, error.objectTypeName) && Objects.equals(objectName, error.objectName) && Objects.equals(message, error.message);
	}

	@Override
	public int hashCode() {
		return Objects.hash(accountId, username, tenantName, tenantPictureId, persistenceType, objectId, objectType, objectTypeName, objectName, message, operation, timestamp);
	}

	@Override
	public String getObjectId() {
		// Builds a key such as "a1-Match-42" from the account id, the recorded persistence type
		// and the object id; on a deserialized instance before init runs, the account part reads
		// "null".
		return accountId + "-" + persistenceType + "-" + objectId;
	}

	@Override
	public String getObjectType() {
		return ENTITY_TYPE;
	}

	@Override
	public String getPersistenceType() {
		// Reports Error's own type, not the recorded persistenceType field.
		return ENTITY_TYPE;
	}
}
