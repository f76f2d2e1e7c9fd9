/*
 * Inline audio player for a layout: the play button lazily builds a MediaPlayer from the URL
 * picked by the "Language" preference, prepares it synchronously and then toggles pause and play.
 * While playing, a Runnable posted on the view copies the player position into the SeekBar every
 * 100 ms, and dragging the bar seeks the player. Before toggling, the view walks its parent's view
 * tree and stops every other AudioView there. setDefault must be called to register the preference
 * listener, and a language change then drops the player so the next play loads the matching URL.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.briravio.mmgs.R;

public final class AudioView extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

    public ImageView btn_Play;
    SeekBar audio_timeline;
    /**
     * Null means nothing is prepared; it is created on the first play click and set back to null
     * after a failure or a language change.
     */
    MediaPlayer mediaPlayer;
    View mView;

    /**
     * The "Language" int picks the source: 0 uses url_eng, 1 url_cht, 2 url_chn, with the matching
     * button labels.
     */
    SharedPreferences settings;

    /**
     * These must be set before the first play click, since that click reads them.
     */
    public String url_eng;
    public String url_cht;
    public String url_chn;

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public AudioView(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        settings = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root, inflate attaches the layout and returns the root, so mView is
        // this view itself and its parent is this view's parent.
        mView = li.inflate(R.layout.audio_view, this);

        btn_Play = mView.findViewById(R.id.audio_play_btn);

        audio_timeline = (SeekBar) mView.findViewById(R.id.audio_timeline);
        audio_timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Polling stops during a drag so the periodic update does not move the thumb under the
            // user's finger.
            public void onStartTrackingTouch(SeekBar seekBar) {
                mView.removeCallbacks(mUpdateTimeTask);
            }

            // Progress is in milliseconds because the max was set to the duration, so it passes
            // straight to seekTo; with no player, the bar snaps back to 0.
            public void onStopTrackingTouch(SeekBar seekBar) {
                mView.removeCallbacks(mUpdateTimeTask);

                if (mediaPlayer == null) {
                    audio_timeline.setProgress(0);
                } else {
                    mediaPlayer.seekTo(seekBar.getProgress());

                    updateProgressBar();
                }
            }
        });

        btn_Play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The first click builds and prepares the player; prepare() blocks until the
                    // source is ready, and only then does getDuration give the bar's max.
                    if (mediaPlayer == null) {
                        btn_Play.setImageResource(R.drawable.ic_pause);

                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // A language value outside 0 to 2 sets no data source, so prepare fails
                        // and control ends in the catch below.
                        switch (settings.getInt("Language", 0)) {
                            case 0:
                                mediaPlayer.setDataSource(url_eng);
                                break;
                            case 1:
                                mediaPlayer.setDataSource(url_cht);
                                break;
                            case 2:
                                mediaPlayer.setDataSource(url_chn);
                                break;
                        }

                        mediaPlayer.prepare();
                        // At the end the player is rewound and kept, not released, so the next
                        // click replays it without preparing again.
                        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mView.removeCallbacks(mUpdateTimeTask);
                                mediaPlayer.seekTo(0);
                                audio_timeline.setProgress(0);
                                btn_Play.setImageResource(R.drawable.ic_play_arrow);


                                switch (settings.getInt("Language", 0)) {
                                    case 0:
                                        btn_Play.setContentDescription("Play");
                                        break;
                                    case 1:
                                        btn_Play.setContentDescription("播放");
                                        break;
                                    case 2:
                                        btn_Play.setContentDescription("播放");
                                        break;
                                }
                            }
                        });

                        audio_timeline.setMax(mediaPlayer.getDuration());
                    }
                    // This runs on every click, before the pause or play toggle, so at most this
                    // view keeps playing within its parent's tree.
                    StopAllAudio((ViewGroup) mView.getParent());

                    if (mediaPlayer.isPlaying()) {
                        mView.removeCallbacks(mUpdateTimeTask);
                        mediaPlayer.pause();
                        btn_Play.setImageResource(R.drawable.ic_play_arrow);
                        switch (settings.getInt("Language", 0)) {
                            case 0:
                                btn_Play.setContentDescription("Play");
                                break;
                            case 1:
                                btn_Play.setContentDescription("播放");
                                break;
                            case 2:
                                btn_Play.setContentDescription("播放");
                                break;
                        }
                    } else {
                        // Polling is scheduled before start so the bar tracks playback from its
                        // first tick.
                        updateProgressBar();
                        mediaPlayer.start();
                        btn_Play.setImageResource(R.drawable.ic_pause);
                        switch (settings.getInt("Language", 0)) {
                            case 0:
                                btn_Play.setContentDescription("Pause");
                                break;
                            case 1:
                                btn_Play.setContentDescription("暫停");
                                break;
                            case 2:
                                btn_Play.setContentDescription("暂停");
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mView.removeCallbacks(mUpdateTimeTask);
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    btn_Play.setImageResource(R.drawable.ic_play_arrow);
                }
            }
        });
    }

    /**
     * Calling onSharedPreferenceChanged with "Language" releases any existing player, as a real
     * language change would; it then sets the accessibility labels in the current language.
     */
    public void setDefault(Context context) {
        settings.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(settings, "Language");

        switch (settings.getInt("Language", 0)) {
            case 0:
                btn_Play.setContentDescription("Play");
                audio_timeline.setContentDescription("Audio timeline");
                break;
            case 1:
                btn_Play.setContentDescription("播放");
                audio_timeline.setContentDescription("音頻時間軸");
                break;
            case 2:
                btn_Play.setContentDescription("播放");
                audio_timeline.setContentDescription("音频时间轴");
                break;
        }

    }

    public View getView() {
        return mView;
    }

    /**
     * Posts only the first tick; the task reposts itself, so ticks continue until removeCallbacks
     * is called.
     */
    public void updateProgressBar() {
        mView.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * It dereferences mediaPlayer on every tick; each path that sets the player to null removes
     * this task first, which keeps ticks from running without a player.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            audio_timeline.setProgress(mediaPlayer.getCurrentPosition());
            mView.postDelayed(this, 100);
        }
    };

    /**
     * Acts only on a playing player: it pauses, stops polling, then resets and prepares the same
     * language URL so the next play starts from the beginning; a paused player is left as it is.
     */
    public void StopAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mView.removeCallbacks(mUpdateTimeTask);

                try {
                    mediaPlayer.reset();
                    switch (settings.getInt("Language", 0)) {
                        case 0:
                            mediaPlayer.setDataSource(url_eng.replace("https", "https"));
                            break;
                        case 1:
                            mediaPlayer.setDataSource(url_cht.replace("https", "https"));
                            break;
                        case 2:
                            mediaPlayer.setDataSource(url_chn.replace("https", "https"));
                            break;
                    }

                    mediaPlayer.prepare();
                } catch (Exception ex) {
                    Log.d("mmgs.mmgs", ex.toString());
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                audio_timeline.setProgress(0);
                btn_Play.setImageResource(R.drawable.ic_play_arrow);
                switch (settings.getInt("Language", 0)) {
                    case 0:
                        btn_Play.setContentDescription("Play");
                        break;
                    case 1:
                        btn_Play.setContentDescription("播放");
                        break;
                    case 2:
                        btn_Play.setContentDescription("播放");
                        break;
                }
            }
        }
    }

    /**
     * Recursively walks all descendants of the given group and stops each AudioView other than
     * this one; because of the else-if, it never descends into an AudioView's own children.
     */
    public void StopAllAudio(ViewGroup viewGroup) {
        int t = viewGroup.getChildCount();
        for (int i = 0; i < t; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof AudioView && view != this) {
                ((AudioView) view).StopAudio();
            } else if (view instanceof ViewGroup)
                StopAllAudio((ViewGroup) view);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the "Language" key matters; dropping the player forces the next click to load the
        // URL for the new language, and the bar and icon reset to idle.
        if (key.equals("Language")) {
            if (mediaPlayer != null) {
                mView.removeCallbacks(mUpdateTimeTask);
                mediaPlayer.release();
                mediaPlayer = null;
                audio_timeline.setProgress(0);
                btn_Play.setImageResource(R.drawable.ic_play_arrow);
            }
        }
    }

}
