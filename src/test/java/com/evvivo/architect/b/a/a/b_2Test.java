/*
 * Checks a b_2 built with an id and a file URI against Robolectric's ShadowMediaPlayer. After
 * c(1), a(activity, player) and b(1), the player is expected to be playing. After a() is then
 * called, q() is expected to be true and the player is expected to have stopped playing.
 */
package com.evvivo.architect.b.a.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class b_2Test {

    @Test
    public void stopLeavesTheVideoStopped() throws Exception {
        // The shadow player needs media info registered for a data source before it can prepare
        // it. Here that is a 10000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/video.mp4"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPlayer player = new MediaPlayer();
        b_2 video = new b_2(1L, "file:///sdcard/video.mp4");
        video.c(1);
        video.a(activity, player);
        // Idling the main looper runs the tasks these calls posted, including the shadow player's
        // callbacks, before the next step or assertion.
        shadowOf(Looper.getMainLooper()).idle();

        video.b(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        video.a();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.q());
        assertFalse(player.isPlaying());
    }
}
