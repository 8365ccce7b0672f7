/*
 * Wraps ExoPlayer's OfflineLicenseHelper for Widevine, downloading an offline key set and
 * reporting its remaining duration. When authInfo is non-null, the constructor selects online
 * mode: it trims the license URL at "/wv" and builds init params from the otp and playbackInfo in
 * authInfo. VdoDrmCallback wraps a plain HttpMediaDrmCallback together with a listener that
 * records annotationCode and triggers AuthManager re-verification from the response JSON. Callers
 * use downloadLicense, then getAnnotationCode or getRemainingDuration, and finally release.
 */
package com.ralronia.aegis.offline.download;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.internal.VdoDrmCallback;
import com.ralronia.aegis.player.internal.auth.AuthManager;
import com.ralronia.aegis.player.internal.auth.AuthResult;
import com.ralronia.aegis.player.internal.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseDownloader {
  private final Context context;
  private final OfflineLicenseHelper licenseHelper;
  private String annotationCode;

  public LicenseDownloader(Context context, HttpDataSource.Factory httpDataSourceFactory,
                           String licenseUrl, String authInfo, AuthResult licenseInfo)
      throws UnsupportedDrmException, JSONException {
    VdoPlayer.VdoInitParams vdoInitParams = null;
    // The license request and response are always exchanged unencoded here.
    boolean base64Encoded = false;
    String drmLicenseUrl = licenseUrl;
    boolean online = authInfo != null;
    if (online) {
      // Throws IllegalArgumentException when the URL has no "/wv"; with authInfo null, the URL is
      // used unchanged.
      drmLicenseUrl = extractBaseUrl(licenseUrl);
      final JSONObject authInfoJson = new JSONObject(authInfo);
      vdoInitParams = VdoPlayer.VdoInitParams.createParamsWithOtp(authInfoJson.getString("otp"),
          authInfoJson.getString("playbackInfo"));
    }
    this.context = context;
    licenseHelper = new OfflineLicenseHelper<>(C.WIDEVINE_UUID, FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID),
        new VdoDrmCallback(base64Encoded, online, vdoInitParams,
            licenseInfo, drmLicenseUrl, new HttpMediaDrmCallback(drmLicenseUrl, base64Encoded,
            httpDataSourceFactory), licenseResponse -> {
          // Parses the response string VdoDrmCallback hands over. Bad JSON is logged and rethrown
          // unchecked, so it surfaces from the license download as an IllegalArgumentException.
          try {
            JSONObject response = new JSONObject(licenseResponse);
            if (response.has("annotationCode")) {
              annotationCode = response.getString("annotationCode");
            }
            if (response.has("reVerifyString")) {
              verifyLicense(response.getString("reVerifyString"));
            }
          } catch (JSONException e) {
            Logger.logError("OfflineLicenseDownloader", Log.getStackTraceString(e));
            throw new IllegalArgumentException(e);
          }
        }), null);
  }

  /**
   * Cuts at the first "/wv". For example, "a/b/wv/c" returns "a/b".
   */
  private static String extractBaseUrl(String drmServerUrl) {
    int index = drmServerUrl.indexOf("/wv");
    if (index < 0) {
      throw new IllegalArgumentException();
    }
    return drmServerUrl.substring(0, index);
  }

  public void release() {
    licenseHelper.release();
  }

  private void verifyLicense(String reVerifyString) {
    AuthManager.getInstance().reVerify(context, reVerifyString);
  }

  public byte[] downloadLicense(DrmInitData drmInitData) throws DrmSession.DrmSessionException {
    return licenseHelper.downloadLicense(drmInitData);
  }

  /**
   * Null until a handled response has contained annotationCode.
   */
  public String getAnnotationCode() {
    return annotationCode;
  }

  /**
   * Returns a pair of the license and playback seconds remaining for the given key set id.
   */
  public Pair<Long, Long> getRemainingDuration(byte[] key) throws DrmSession.DrmSessionException {
    return licenseHelper.getLicenseDurationRemainingSec(key);
  }
}
