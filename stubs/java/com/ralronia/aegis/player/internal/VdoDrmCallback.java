// Stand-in for the DRM video player SDK's internal VdoDrmCallback (the SDK binary is not
// available): the MediaDrmCallback the offline license code builds. License requests never reach
// it here, since no DRM module is available (see the FrameworkMediaDrm stand-in).
package com.ralronia.aegis.player.internal;

import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.internal.auth.AuthResult;

public class VdoDrmCallback implements MediaDrmCallback {

    public interface LicenseResponseListener {
        void onLicenseResponse(String licenseResponse);
    }

    public static class LicenseException extends Exception {
        public final int errorCode;
        public final int httpStatus;
        public final String errorMessage;

        public LicenseException(int errorCode, int httpStatus, String errorMessage) {
            super(errorMessage);
            this.errorCode = errorCode;
            this.httpStatus = httpStatus;
            this.errorMessage = errorMessage;
        }
    }

    public VdoDrmCallback(boolean base64Encoded, boolean online, VdoPlayer.VdoInitParams initParams,
                          AuthResult authResult, String licenseUrl, HttpMediaDrmCallback httpCallback,
                          LicenseResponseListener listener) {
    }
}
