// Stand-in for the YouTube Android Player API, which cannot be had: the activity a player lives in.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
