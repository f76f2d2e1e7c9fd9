// Stand-in for the YouTube Android Player API, which cannot be had: instead of the YouTube
// service's player it shows the video's embed page in a web view. It checks no key.
package com.google.android.youtube.player;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        final WebView web = new WebView(getContext());
        web.getSettings().setJavaScriptEnabled(true);
        addView(web);
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                web.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
            }
        }, false);
    }
}
