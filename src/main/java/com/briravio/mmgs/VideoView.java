/*
 * Full-screen player for an exhibit video. It picks the English, Traditional or Simplified Chinese
 * URL from the intent according to the saved Language setting, 0, 1 or 2. An optional thumbnail is
 * loaded through Picasso while the video starts. The activity closes with a fade when playback
 * ends and resumes from the saved position after a pause.
 */
package com.briravio.mmgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class VideoView extends Activity {

    android.widget.VideoView videoView;
    String exhibit_video_eng = "", exhibit_video_cht = "",exhibit_video_chn = "",video_thumbnail="";
    ImageView thumbnail;
    /**
     * Playback position in milliseconds saved in onPause and restored in onResume; it starts at 0.
     */
    int stopPosition = 0;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);
        context = this;

        videoView = findViewById(R.id.video);
        // Finishing the video leaves the screen the same way as the back button, fade included.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                onBackPressed();
            }
        });
        thumbnail = findViewById(R.id.video_thumbnail);

        Intent intent = getIntent();
        if (intent != null) {
            exhibit_video_eng = intent.getExtras().getString("exhibit_video_eng").replace("https", "https");
            exhibit_video_cht = intent.getExtras().getString("exhibit_video_cht").replace("https", "https");
            exhibit_video_chn = intent.getExtras().getString("exhibit_video_chn").replace("https", "https");

            video_thumbnail = intent.getExtras().getString("video_thumbnail");

            if (TextUtils.isEmpty(video_thumbnail)) {
                thumbnail.setVisibility(View.INVISIBLE);
            } else {
                thumbnail.setVisibility(View.VISIBLE);

                // Load failures and the placeholder are ignored, so on failure the thumbnail view
                // keeps whatever it showed before.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        thumbnail.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };

                // keep a strong reference to the target while it loads
                thumbnail.setTag(target);
                // The image is only shrunk to fit within 768 by 768, never enlarged. RGB_565 uses
                // two bytes per pixel and drops alpha.
                Picasso.with(context)
                        .load(video_thumbnail)
                        .config(Bitmap.Config.RGB_565)
                        .resize(768, 768)
                        .onlyScaleDown()
                        .centerInside()
                        .into(target);
            }

            SharedPreferences settings = getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
            int lang = settings.getInt("Language", 0);
            // Any Language value other than 0, 1 or 2 sets no video URI.
            switch (lang) {
                case 0:
                    videoView.setVideoURI(Uri.parse(exhibit_video_eng));
                    break;
                case 1:
                    videoView.setVideoURI(Uri.parse(exhibit_video_cht));
                    break;
                case 2:
                    videoView.setVideoURI(Uri.parse(exhibit_video_chn));
                    break;
            }

            videoView.setMediaController(new MediaController(this));
            videoView.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, when stopPosition is still 0, so the first
        // start begins from the beginning.
        videoView.seekTo(stopPosition);
        videoView.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while playing; if the video was already paused, the
        // previously saved value is kept.
        if (videoView.isPlaying()) {
            videoView.pause();
            stopPosition = videoView.getCurrentPosition();
        }
    }
}
