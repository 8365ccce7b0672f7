/*
 * Carries everything one offline download needs: the asset's identity and display text, the
 * manifest and license endpoints, auth data, extra audio and subtitle URLs, storage and client
 * settings, media info and chosen track indexes. All fields are final, but the constructor stores
 * the list and array references exactly as passed. equals and hashCode both cover every field, so
 * two requests built from equal inputs compare equal and hash alike.
 */
package com.ralronia.aegis.offline.download;

import com.ralronia.aegis.media.MediaInfo;

import java.util.ArrayList;
import java.util.Arrays;

public final class DownloadRequest {
  public final String assetId;
  public final String title;
  public final String subtitle;
  public final String manifestUrl;
  public final String licenseUrl;
  /**
   * LicenseDownloadStep parses this as JSON and looks for snv_ak and otp; LicenseDownloader reads
   * otp and playbackInfo from it; null selects the non-online license path.
   */
  public final String authInfo;
  /**
   * SizeEstimateStep adds every entry to its URL list, so this must be non-null, even when empty.
   */
  public final ArrayList<String> audioUrls;
  public final ArrayList<String> subtitleUrls;
  public final String thumbnailUrl;
  public final String downloadDir;
  public final String userAgent;
  public final String token;
  public final String locale;
  public final MediaInfo mediaInfo;
  /**
   * Compared and hashed by content through Arrays, not by array identity.
   */
  public final int[] trackIndexes;

  /**
   * @param authInfo contains otp and playbackInfo
   */
  public DownloadRequest(String assetId,
                         String title,
                         String subtitle,
                         String manifestUrl,
                         String licenseUrl,
                         String authInfo,
                         ArrayList<String> audioUrls,
                         ArrayList<String> subtitleUrls,
                         String thumbnailUrl,
                         String downloadDir,
                         String userAgent,
                         String token,
                         String locale,
                         MediaInfo mediaInfo,
                         int[] trackIndexes) {
    this.assetId = assetId;
    this.title = title;
    this.subtitle = subtitle;
    this.manifestUrl = manifestUrl;
    this.licenseUrl = licenseUrl;
    this.authInfo = authInfo;
    this.audioUrls = audioUrls;
    this.subtitleUrls = subtitleUrls;
    this.thumbnailUrl = thumbnailUrl;
    this.downloadDir = downloadDir;
    this.userAgent = userAgent;
    this.token = token;
    this.locale = locale;
    this.mediaInfo = mediaInfo;
    this.trackIndexes = trackIndexes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison, so only another DownloadRequest can match.
    if (o == null || DownloadRequest.class != o.getClass()) {
      return false;
    }
    final DownloadRequest rhs = (DownloadRequest) o;
    // assetId, title, audioUrls and subtitleUrls are dereferenced without null checks here and in
    // hashCode, so they must be non-null; every other object field treats two nulls as equal.
    if (!assetId.equals(rhs.assetId)) {
      return false;
    }
    if (!title.equals(rhs.title)) {
      return false;
    }
    if (subtitle != null ? !subtitle.equals(rhs.subtitle) : rhs.subtitle != null) {
      return false;
    }
    if (manifestUrl != null ? !manifestUrl.equals(rhs.manifestUrl) : rhs.manifestUrl != null) {
      return false;
    }
    if (licenseUrl != null ? !licenseUrl.equals(rhs.licenseUrl) : rhs.licenseUrl != null) {
      return false;
    }
    if (authInfo != null ? !authInfo.equals(rhs.authInfo) : rhs.authInfo != null) {
      return false;
    }
    if (!audioUrls.equals(rhs.audioUrls)) {
      return false;
    }
    if (!subtitleUrls.equals(rhs.subtitleUrls)) {
      return false;
    }
    if (thumbnailUrl != null ? !thumbnailUrl.equals(rhs.thumbnailUrl) : rhs.thumbnailUrl != null) {
      return false;
    }
    if (downloadDir != null ? !downloadDir.equals(rhs.downloadDir) : rhs.downloadDir != null) {
      return false;
    }
    if (userAgent != null ? !userAgent.equals(rhs.userAgent) : rhs.userAgent != null) {
      return false;
    }
    if (token != null ? !token.equals(rhs.token) : rhs.token != null) {
      return false;
    }
    if (locale != null ? !locale.equals(rhs.locale) : rhs.locale != null) {
      return false;
    }
    if (mediaInfo != null ? !mediaInfo.equals(rhs.mediaInfo) : rhs.mediaInfo != null) {
      return false;
    }
    // Element-wise comparison; two null arrays count as equal.
    return Arrays.equals(trackIndexes, rhs.trackIndexes);
  }

  @Override
  public int hashCode() {
    // Folds fields in the same order equals checks them, multiplying by 31 before each addition; a
    // null field adds 0. For example, assetId hash 2 and title hash 5 give 31*2+5 = 67 before the
    // next field is folded in.
    int result = assetId.hashCode();
    result = 31 * result + title.hashCode();
    result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
    result = 31 * result + (manifestUrl != null ? manifestUrl.hashCode() : 0);
    result = 31 * result + (licenseUrl != null ? licenseUrl.hashCode() : 0);
    result = 31 * result + (authInfo != null ? authInfo.hashCode() : 0);
    result = 31 * result + audioUrls.hashCode();
    result = 31 * result + subtitleUrls.hashCode();
    result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
    result = 31 * result + (downloadDir != null ? downloadDir.hashCode() : 0);
    result = 31 * result + (userAgent != null ? userAgent.hashCode() : 0);
    result = 31 * result + (token != null ? token.hashCode() : 0);
    result = 31 * result + (locale != null ? locale.hashCode() : 0);
    result = 31 * result + (mediaInfo != null ? mediaInfo.hashCode() : 0);
    result = 31 * result + Arrays.hashCode(trackIndexes);
    return result;
  }
}
