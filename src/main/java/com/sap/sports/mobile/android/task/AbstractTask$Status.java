/*
 * Nine task status constants, from CREATED through the SUCCESS and FAILED outcomes.
 */
package com.sap.sports.mobile.android.task;

public enum AbstractTask$Status {

	CREATED,
	WAITING,
	RUNNING,
	FINISHING,
	FINISHED,
	CANCELLING,
	CANCELLED,
	SUCCESS,
	FAILED

}
