// Stand-in for the ExoPlayer 2.11-era API that the aegis offline download code calls (no served
// ExoPlayer version has these members). Only the called members.
// It needs a MediaDrm, which the FrameworkMediaDrm stand-in never gives, so a license request
// fails as a DRM session error.
package com.google.android.exoplayer2.drm;

import android.util.Pair;

import java.util.HashMap;
import java.util.UUID;

public final class OfflineLicenseHelper<T extends ExoMediaCrypto> {

    public OfflineLicenseHelper(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                HashMap<String, String> optionalKeyRequestParameters) {
    }

    public byte[] downloadLicense(DrmInitData drmInitData) throws DrmSession.DrmSessionException {
        throw new DrmSession.DrmSessionException(new IllegalStateException("no DRM module"));
    }

    public Pair<Long, Long> getLicenseDurationRemainingSec(byte[] offlineLicenseKeySetId)
            throws DrmSession.DrmSessionException {
        throw new DrmSession.DrmSessionException(new IllegalStateException("no DRM module"));
    }

    public void release() {
    }
}
