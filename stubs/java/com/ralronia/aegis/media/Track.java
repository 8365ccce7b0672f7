// Stand-in for the DRM video player SDK's Track (the SDK binary is not available). The code only
// names the type in signatures and arrays.
package com.ralronia.aegis.media;

public class Track {
}
