// Stand-in for android-vimeo-player's VimeoPlayerReadyListener
// (com.ct7ct7ct7.androidvimeoplayer.listeners), which no registry serves; the app implements it.
package com.ct7ct7ct7.androidvimeoplayer.listeners;

import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;

public interface VimeoPlayerReadyListener {
    void onReady(String title, float duration, TextTrack[] textTrackArray);

    void onInitFailed();
}
