// Stand-in for the ExoPlayer 2.11-era API that the aegis offline download code calls (no served
// ExoPlayer version has these members). Only the called members.
// There is no DRM module (Widevine CDM) on this host, so newInstance always reports the scheme as
// unsupported, as the real class does on a device without one.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

    private FrameworkMediaDrm() {
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }
}
