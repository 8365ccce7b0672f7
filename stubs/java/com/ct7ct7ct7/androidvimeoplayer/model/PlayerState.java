// Stand-in for android-vimeo-player's PlayerState (com.ct7ct7ct7.androidvimeoplayer.model), which
// no registry serves. The app reads it back with valueOf(name) and switches on PLAYING, PAUSED and
// UNKNOWN; READY is the state after initialisation in this stand-in.
package com.ct7ct7ct7.androidvimeoplayer.model;

public enum PlayerState {
    UNKNOWN,
    READY,
    PLAYING,
    PAUSED
}
