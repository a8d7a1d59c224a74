/*
 * Base type for processing errors treated as non-fatal; subclasses pass their own message, and the
 * no-argument form uses a generic default.
 */
package com.sap.sports.teamone.v2.backend.ex;

import com.sap.sports.mobile.android.network.ex.ProcessingException;

public class NonFatalProcessingException extends ProcessingException {

  public NonFatalProcessingException() {
    super("Non-fatal Processing Error");
  }

  public NonFatalProcessingException(String message) {
    super(message);
  }

}
