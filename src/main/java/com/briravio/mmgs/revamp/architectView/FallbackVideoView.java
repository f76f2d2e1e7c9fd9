/*
 * Plays one video whatever the language: the video extra is copied under all three per-language
 * keys before the superclass onCreate runs.
 */
package com.briravio.mmgs.revamp.architectView;

import android.os.Bundle;

import com.briravio.mmgs.VideoView;

public class FallbackVideoView extends VideoView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String video = getIntent().getStringExtra("video");
        getIntent().putExtra("exhibit_video_eng", video);
        getIntent().putExtra("exhibit_video_cht", video);
        getIntent().putExtra("exhibit_video_chn", video);
        super.onCreate(savedInstanceState);
    }
}
