// Stand-in for the YouTube Android Player API's YouTubeInitializationResult
// (com.google.android.youtube.player), which no registry serves. The app uses it only as the
// parameter type of OnInitializedListener.onInitializationFailure; this stand-in never fails.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
