// Stand-in for android-vimeo-player's TextTrack (com.ct7ct7ct7.androidvimeoplayer.model), which no
// registry serves. The app uses it only as the element type of onReady's text-track array.
package com.ct7ct7ct7.androidvimeoplayer.model;

public class TextTrack {
}
