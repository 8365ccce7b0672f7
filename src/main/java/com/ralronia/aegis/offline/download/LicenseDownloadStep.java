/*
 * Obtains an offline Widevine license for a request's asset and stores it in the OfflineStore as
 * Base64 text, together with an optional annotation code. execute first runs fetchLicense, which
 * performs an auth exchange through LicenseFetcher only when authInfo JSON carries snv_ak. It then
 * calls downloadLicense, which wraps requestLicense: load the DASH manifest, read DRM init data,
 * and have LicenseDownloader fetch the key set. Every failure becomes a StepException holding a
 * stage code, an HTTP status (-1 when unknown), a cause message and the underlying throwable.
 * isComplete only asks the store whether a license exists for the asset.
 */
package com.ralronia.aegis.offline.download;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Base64;
import android.util.Pair;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.ralronia.aegis.player.internal.PlayerError;
import com.ralronia.aegis.player.internal.VdoDrmCallback;
import com.ralronia.aegis.player.internal.auth.AuthManager;
import com.ralronia.aegis.player.internal.auth.AuthResult;
import com.ralronia.aegis.player.internal.util.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseDownloadStep implements DownloadStep {
  private final Context context;
  private final OfflineStore store;
  private final DownloadRequest request;

  public LicenseDownloadStep(Context context, OfflineStore store, DownloadRequest request) {
    this.context = context;
    this.store = store;
    this.request = request;
  }

  @Override
  public void execute() throws StepException {
    // Null when authInfo has no snv_ak; LicenseDownloader then receives null license info.
    AuthResult licInfo = fetchLicense();
    Pair<byte[], String> licenseAndAnnotation = downloadLicense(licInfo);
    byte[] license = licenseAndAnnotation.first;
    String annotation = licenseAndAnnotation.second;
    try {
      // Flag 0 is Base64.DEFAULT, so the stored text may contain line breaks.
      String licenseEnc = Base64.encodeToString(license, 0 /* flags */);
      store.saveLicense(licenseEnc, request.assetId);
      // The annotation code is stored only when the license response supplied one.
      if (annotation != null) {
        store.saveAnnotationCode(annotation, request.assetId);
      }
      Logger.log("OffLicDlStep", "lic done");
    } catch (JSONException | SQLiteException e) {
      throw new StepException(1040, -1, e.getClass().getSimpleName() + ": " + e.getMessage(), e);
    }
  }

  @Override
  public boolean isComplete() throws StepException {
    try {
      // Presence of a saved license alone counts as done; its remaining duration is not checked
      // here.
      return store.hasLicense(request.assetId);
    } catch (SQLiteException e) {
      throw new StepException(1040, -1, e.getClass().getSimpleName() + ": " + e.getMessage(), e);
    }
  }

  /**
   * statusCode stays -1 on every path, since no HTTP status is available at this point.
   */
  private AuthResult fetchLicense() throws StepException {
    int statusCode = -1;
    String snvAk = null;
    String otp = null;
    final String authInfo = request.authInfo;
    if (authInfo != null) {
      try {
        JSONObject authInfoJson = new JSONObject(authInfo);
        // otp is read only alongside snv_ak; if snv_ak is present but otp is missing, getString
        // throws and the step fails with stage 1050.
        if (authInfoJson.has("snv_ak")) {
          otp = authInfoJson.getString("otp");
          snvAk = authInfoJson.getString("snv_ak");
        }
      } catch (JSONException e) {
        throw new StepException(1050, statusCode, e.getClass().getSimpleName() + ": " +
            e.getMessage(), e);
      }
    }

    if (snvAk != null) {
      LicenseFetcher licenseFetcher = new LicenseFetcher(context, snvAk, otp);
      try {
        // Blocks the calling thread until the auth request reports a result or an error.
        return licenseFetcher.fetch();
      } catch (LicenseFetcher.FetchException e) {
        final PlayerError snError = e.error;
        throw new StepException(1051, statusCode, snError.message, e);
      }
    }

    return null;
  }

  /**
   * Starts at stage 1050 and moves to 1051 for auth-range license errors or to 1060 for DRM or
   * setup failures. Example: a LicenseException with errorCode 2036 and httpStatus 403 becomes
   * StepException(1051, 403, its message) and also resets AuthManager.
   */
  private Pair<byte[], String> downloadLicense(AuthResult licenseInfo) throws StepException {
    int stage = 1050;
    int statusCode = -1;
    String cause = null;
    try {
      return requestLicense(licenseInfo);
    } catch (DrmSession.DrmSessionException e) {
      cause = e.getClass().getSimpleName() + ": " + e.getMessage();
      Throwable t = e.getCause();
      VdoDrmCallback.LicenseException licenseError = null;
      // Walks the whole cause chain, because the LicenseException may be wrapped more than once
      // inside the DrmSessionException.
      while (t != null) {
        if (t instanceof VdoDrmCallback.LicenseException) {
          licenseError = (VdoDrmCallback.LicenseException) t;
          break;
        }
        t = t.getCause();
      }
      if (licenseError != null) {
        int l = licenseError.errorCode;
        // Only codes 2029 through 2038 count as auth failures (stage 1051); other license codes
        // keep stage 1050.
        if (l >= 2029 && l <= 2038) {
          stage = 1051;
          if (l == 2036) {
            AuthManager.getInstance().reset(context);
          }
        }
        statusCode = licenseError.httpStatus;
        cause = licenseError.errorMessage;
        if (cause == null) {
          cause = licenseError.getClass().getSimpleName();
        }
      } else if (e.getCause() instanceof HttpDataSource.HttpDataSourceException) {
        if (e.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
          statusCode = ((HttpDataSource.InvalidResponseCodeException) e.getCause()).responseCode;
          cause = "License denied: " + statusCode;
        } // else network failure
      } else {
        // Any other DRM session cause is treated as a DRM-level failure.
        stage = 1060;
      }
      throw new StepException(stage, statusCode, cause, licenseError != null ? licenseError : e);
    } catch (UnsupportedDrmException | IllegalStateException | IllegalArgumentException e) {
      cause = e.getClass().getSimpleName() + ": " + e.getMessage();
      throw new StepException(1060, statusCode, cause, e);
    } catch (IOException | InterruptedException | JSONException e) {
      throw new StepException(stage, statusCode, e.getClass().getSimpleName() + ": " +
          e.getMessage(), e);
    }
  }

  /**
   * The steps run in a fixed order: manifest, DRM init data from the first period, license
   * download, annotation code, duration, release. The annotation code is filled in by the response
   * callback during downloadLicense, so it can only be read afterward.
   */
  private Pair<byte[], String> requestLicense(AuthResult licenseInfo)
      throws IOException, InterruptedException, UnsupportedDrmException,
      DrmSession.DrmSessionException, IllegalStateException, JSONException {
    Logger.log("OffLicDlStep", "get lic");
    String userAgent = Logger.getUserAgent(context, "OffLicDlStep");
    HttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
    DashManifest manifest = DashUtil.loadManifest(httpDataSourceFactory.createDataSource(),
        Uri.parse(request.manifestUrl));
    DrmInitData drmInitData = DashUtil.loadDrmInitData(httpDataSourceFactory.createDataSource(),
        manifest.getPeriod(0));
    LicenseDownloader licenseDownloader = new LicenseDownloader(context, httpDataSourceFactory,
        request.licenseUrl, request.authInfo, licenseInfo);
    byte[] ksid = licenseDownloader.downloadLicense(drmInitData);
    if (ksid == null) {
      throw new IllegalStateException("null ks");
    }
    Logger.log("OffLicDlStep", "ksid " + ksid.length + " bytes");
    String ac = licenseDownloader.getAnnotationCode();
    Logger.log("OffLicDlStep", "ac " + ac);
    // The remaining durations are only logged, not stored or checked.
    Pair<Long, Long> remainingDuration = licenseDownloader.getRemainingDuration(ksid);
    Logger.log("OffLicDlStep", "duration license " + remainingDuration.first + ", playback " +
        remainingDuration.second);
    licenseDownloader.release();
    return Pair.create(ksid, ac);
  }
}
