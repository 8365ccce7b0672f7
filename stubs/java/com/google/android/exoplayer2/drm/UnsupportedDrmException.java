// Stand-in for the ExoPlayer 2.11-era API that the aegis offline download code calls (no served
// ExoPlayer version has these members). Only the called members.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
