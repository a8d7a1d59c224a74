/*
 * Checked exception for API version errors; the no-argument form supplies a fixed default message.
 */
package com.sap.sports.teamone.base.api;

public class ApiVersionException extends Exception {

  public ApiVersionException() {
    super("API Version Error");
  }

  public ApiVersionException(String message) {
    super(message);
  }
}
