// Stand-in for the ExoPlayer 2.11-era API that the aegis offline download code calls (no served
// ExoPlayer version has these members). Only the called members.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private C() {
    }
}
