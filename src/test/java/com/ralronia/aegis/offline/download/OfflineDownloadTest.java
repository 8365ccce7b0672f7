/*
 * Runs the library's size-estimate and license-download steps against the test backend's media
 * files. It checks the sizes stored in OfflineStore and the stage code that each failing step
 * reports. One helper builds requests that differ only in manifest, auth info and audio URLs, and
 * another runs a step that is expected to throw.
 */
package com.ralronia.aegis.offline.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.tordero.iasprep.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The offline-download steps of the DRM library, against the backend stand-in's media files. */
public class OfflineDownloadTest extends AppTest {

    private static final String MEDIA = "https://videos.example/media/lecture-7/";

    /**
     * The manifest name is resolved under MEDIA; every request shares the same asset id and
     * license URL, and the varargs audio URLs are copied into a list.
     */
    private static DownloadRequest request(String manifest, String authInfo, String... audio) {
        return new DownloadRequest("asset-7", "Lecture 7", null, MEDIA + manifest, "https://videos.example/wv/license",
                authInfo, new ArrayList<>(Arrays.asList(audio)), new ArrayList<>(), null, null, null, null, "en", null,
                new int[] {0});
    }

    /**
     * Returns the thrown StepException; if execute returns normally, fail throws, so the trailing
     * null is never returned.
     */
    private static StepException failure(DownloadStep step) {
        try {
            step.execute();
        } catch (StepException e) {
            return e;
        }
        fail("the step did not fail");
        return null;
    }

    @Test
    public void sizeEstimateStoresTheSizesTheServerReportsForTheUrls() throws Exception {
        OfflineStore store = new OfflineStore(app);
        SizeEstimateStep step = new SizeEstimateStep(store, new SizeEstimator(), "content-7",
                request("manifest.mpd", null, MEDIA + "audio-en.mp4"));
        step.execute();
        // The expected total is the sum of the two sizes the server reports, one for each URL in
        // the request.
        assertEquals(4096 + 3145728, store.getRemainingSize("content-7"));
    }

    @Test
    public void sizeEstimateOfAMissingFileFailsAtItsStage() {
        SizeEstimateStep step = new SizeEstimateStep(new OfflineStore(app), new SizeEstimator(), "content-7",
                request("manifest.mpd", null, MEDIA + "missing.mp4"));
        assertEquals(1015, failure(step).stage);
    }

    @Test
    public void licenseStepFailsWhereNoDrmSchemeIsSupportedAndWhenTheLicenseFetchIsRefused() throws Exception {
        OfflineStore store = new OfflineStore(app);
        // This auth info lacks the snv_ak key that the next one adds, and the two cases fail at
        // different stages.
        LicenseDownloadStep unsupported = new LicenseDownloadStep(app, store, request("manifest.mpd", "{\"otp\":\"o-1\",\"playbackInfo\":\"p-1\"}"));
        assertEquals(1060, failure(unsupported).stage);
        assertFalse(unsupported.isComplete());

        LicenseDownloadStep refused = new LicenseDownloadStep(app, store,
                request("manifest.mpd", "{\"otp\":\"o-1\",\"playbackInfo\":\"p-1\",\"snv_ak\":\"k-1\"}"));
        assertEquals(1051, failure(refused).stage);

        // A missing manifest fails at a stage of its own, and none of the three attempts leaves a
        // license stored for the asset.
        assertEquals(1050, failure(new LicenseDownloadStep(app, store, request("missing.mpd", null))).stage);
        assertFalse(store.hasLicense("asset-7"));
    }
}
