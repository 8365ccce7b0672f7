// Stand-in for android-vimeo-player's VimeoPlayerErrorListener
// (com.ct7ct7ct7.androidvimeoplayer.listeners), which no registry serves; the app implements it.
package com.ct7ct7ct7.androidvimeoplayer.listeners;

public interface VimeoPlayerErrorListener {
    void onError(String message, String method, String name);
}
