/*
 * Plays one YouTube video in a full-window player, taking the video id from the v query parameter
 * of the youtube_url intent extra.
 */
package com.briravio.mmgs.outdoor;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class Youtubeplayer extends YouTubeFailureRecoveryActivity {

    private YouTubePlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerView = new YouTubePlayerView(this);
        setContentView(playerView);
        playerView.initialize(DEVELOPER_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its previous video, so loading is skipped in that case.
        if (!wasRestored) {
            // A URL ending in watch?v=abc123 loads abc123; a URL without v passes null.
            player.loadVideo(Uri.parse(getIntent().getStringExtra("youtube_url")).getQueryParameter("v"));
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return playerView;
    }
}
