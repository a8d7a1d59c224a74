/*
 * Non-fatal error saying the backend handled the video, with a constant message.
 */
package com.sap.sports.teamone.v2.backend.ex;

public class VideoProcessedByBackendException extends NonFatalProcessingException {

  public VideoProcessedByBackendException() {
    super("Video processed by backend");
  }
}
