// Stand-in for the DRM video player SDK's internal AuthResult (the SDK binary is not available).
// The offline code only passes it along.
package com.ralronia.aegis.player.internal.auth;

public class AuthResult {
}
