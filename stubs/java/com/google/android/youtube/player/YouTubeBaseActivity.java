// Stand-in for the YouTube Android Player API's YouTubeBaseActivity
// (com.google.android.youtube.player), which no registry serves. The app's video screens extend
// it and use only android.app.Activity members.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
