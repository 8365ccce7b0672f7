/*
 * Holds an array of Track and an array of String labels side by side; EMPTY holds zero of each.
 */
package com.ralronia.aegis.offline.download;

import com.ralronia.aegis.media.Track;

public final class TrackSet {
  public static final TrackSet EMPTY = new TrackSet(new Track[0], new String[0]);
  public final Track[] tracks;
  public final String[] labels;

  TrackSet(Track[] tracks, String[] labels) {
    this.tracks = tracks;
    this.labels = labels;
  }
}
