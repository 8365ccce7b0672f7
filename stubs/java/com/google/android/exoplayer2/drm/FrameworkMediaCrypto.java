// Stand-in for the ExoPlayer 2.11-era API that the aegis offline download code calls (no served
// ExoPlayer version has these members). Only the called members.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {
}
