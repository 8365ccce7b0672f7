// Stand-in for the DRM video player SDK's internal PlayerError (the SDK binary is not available).
package com.ralronia.aegis.player.internal;

public class PlayerError {
    public final String message;

    public PlayerError(String message) {
        this.message = message;
    }
}
