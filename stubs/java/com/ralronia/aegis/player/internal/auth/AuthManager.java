// Stand-in for the DRM video player SDK's internal AuthManager (the SDK binary is not available).
// It keeps the last re-verify string it was handed until reset.
package com.ralronia.aegis.player.internal.auth;

import android.content.Context;

public class AuthManager {

    private static final AuthManager INSTANCE = new AuthManager();

    private String reVerifyString;

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    public synchronized void reset(Context context) {
        reVerifyString = null;
    }

    public synchronized void reVerify(Context context, String reVerifyString) {
        this.reVerifyString = reVerifyString;
    }
}
