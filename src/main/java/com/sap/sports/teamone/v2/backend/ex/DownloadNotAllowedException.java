/*
 * Non-fatal processing error for a download that user settings forbid, with a constant message.
 */
package com.sap.sports.teamone.v2.backend.ex;

public class DownloadNotAllowedException extends NonFatalProcessingException {

  public DownloadNotAllowedException() {
    super("Download prohibited by user settings");
  }
}
