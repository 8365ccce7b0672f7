// Stand-in for the DRM video player SDK's ErrorDescription (the SDK binary is not available). The
// app only names the type in listener signatures.
package com.ralronia.aegis.media;

public class ErrorDescription {
}
