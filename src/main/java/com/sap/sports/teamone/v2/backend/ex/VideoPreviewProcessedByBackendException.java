/*
 * Non-fatal error saying the backend handled the video preview, with a constant message.
 */
package com.sap.sports.teamone.v2.backend.ex;

public class VideoPreviewProcessedByBackendException extends NonFatalProcessingException {

  public VideoPreviewProcessedByBackendException() {
    super("Video preview processed by backend");
  }
}
