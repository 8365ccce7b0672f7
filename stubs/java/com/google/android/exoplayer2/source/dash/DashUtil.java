// Stand-in for the ExoPlayer 2.11-era API that the aegis offline download code calls (no served
// ExoPlayer version has these members). Only the called members.
// loadManifest fetches the manifest over HTTP, so an unreachable host or an error status fails as
// it would for real, but it parses nothing: the manifest it returns has one empty period, and that
// period has no DRM init data.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

public final class DashUtil {

    private DashUtil() {
    }

    public static DashManifest loadManifest(DataSource dataSource, Uri uri) throws IOException {
        int code;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try {
                code = connection.getResponseCode();
                if (code >= 200 && code <= 299) {
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        while (in.read(buffer) != -1) {
                            // read, not parsed
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new HttpDataSource.HttpDataSourceException(e);
        }
        if (code < 200 || code > 299) {
            throw new HttpDataSource.InvalidResponseCodeException(code);
        }
        return new DashManifest(Collections.singletonList(new Period()));
    }

    public static DrmInitData loadDrmInitData(DataSource dataSource, Period period)
            throws IOException, InterruptedException {
        return null;
    }
}
