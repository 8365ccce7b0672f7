/*
 * Estimates the total download size for a request and records it in the OfflineStore under
 * contentId. execute gathers the URLs to fetch, asks SizeEstimator for a byte total, treats a
 * non-positive total as failure (stage 1015), and stores the estimate; storage errors become stage
 * 1040. isComplete is based on the store's remaining size for contentId, not on whether an
 * estimate was saved.
 */
package com.ralronia.aegis.offline.download;

import android.database.sqlite.SQLiteException;

import com.ralronia.aegis.player.internal.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class SizeEstimateStep implements DownloadStep {
  private final OfflineStore store;
  private final SizeEstimator sizeEstimator;
  private final String contentId;
  private final DownloadRequest request;

  public SizeEstimateStep(OfflineStore store, SizeEstimator sizeEstimator, String contentId,
                          DownloadRequest request) {
    this.store = store;
    this.sizeEstimator = sizeEstimator;
    this.contentId = contentId;
    this.request = request;
  }

  @Override
  public void execute() throws StepException {
    long total;
    // The URLs go in this order: thumbnail (only when present), manifest, audio, subtitles.
    ArrayList<String> urls = new ArrayList<>();
    if (request.thumbnailUrl != null) {
      urls.add(request.thumbnailUrl);
    }
    urls.add(request.manifestUrl);
    urls.addAll(request.audioUrls);
    urls.addAll(request.subtitleUrls);
    try {
      total = sizeEstimator.estimate(urls);
    } catch (IOException e) {
      throw new StepException(1015, -1, e.getClass().getSimpleName() + ": " + e.getMessage(), e);
    }
    // A total of zero or less is treated as a failed estimate rather than an empty download.
    if (total <= 0) {
      throw new StepException(1015, -1, "size estimate failed", null);
    }
    Logger.log("SizeEst", "total " + total);
    try {
      store.setEstimatedSize(total, contentId);
    } catch (SQLiteException | IllegalStateException e) {
      throw new StepException(1040, -1, e.getClass().getSimpleName() + ": " + e.getMessage(), e);
    }
  }

  @Override
  public boolean isComplete() throws StepException {
    long remaining;
    try {
      remaining = store.getRemainingSize(contentId);
    } catch (SQLiteException | IllegalStateException e) {
      throw new StepException(1040, -1, e.getClass().getSimpleName() + ": " + e.getMessage(), e);
    }
    // The step counts as done once nothing remains; a negative remaining size also counts.
    return remaining <= 0;
  }
}
