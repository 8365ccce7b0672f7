package com.ralronia.aegis.offline.download;

/**
 * Failure of a download step: the stage code where it failed, the HTTP status (-1 when there is
 * none), a message and the cause (may be null).
 */
public class StepException extends Exception {
  public final int stage;
  public final int httpStatus;

  public StepException(int stage, int httpStatus, String message, Throwable cause) {
    super(message, cause);
    this.stage = stage;
    this.httpStatus = httpStatus;
  }
}
