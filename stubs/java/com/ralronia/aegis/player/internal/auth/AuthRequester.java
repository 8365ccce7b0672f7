// Stand-in for the DRM video player SDK's internal AuthRequester (the SDK binary is not
// available). The DRM provider's auth service cannot be reached from here, so every request is
// answered with an error through the callback.
package com.ralronia.aegis.player.internal.auth;

import android.content.Context;

import com.ralronia.aegis.player.internal.PlayerError;

public class AuthRequester {

    public interface Callback {
        void onResult(AuthResult result);

        void onError(PlayerError error);
    }

    public AuthRequester(Context context, String snvAk, String otp) {
    }

    public void request(Callback callback) {
        callback.onError(new PlayerError("auth service not available"));
    }
}
