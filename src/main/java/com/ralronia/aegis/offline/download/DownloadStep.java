package com.ralronia.aegis.offline.download;

/**
 * One step of an offline download. isComplete tells whether the step's work is already done, so a
 * resumed download can skip it.
 */
public interface DownloadStep {
  void execute() throws StepException;

  boolean isComplete() throws StepException;
}
