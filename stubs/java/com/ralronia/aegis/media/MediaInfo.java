// Stand-in for the DRM video player SDK's MediaInfo (the SDK binary is not available).
// DownloadRequest only holds one and compares it with equals/hashCode.
package com.ralronia.aegis.media;

public class MediaInfo {
}
