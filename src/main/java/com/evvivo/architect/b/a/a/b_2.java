/*
 * Wraps one MediaPlayer that decodes a video into a SurfaceTexture built on a GL texture id, and
 * records playback state as an int compared against a_2 constants. The expected order is: c(id)
 * creates the SurfaceTexture; a(Activity, MediaPlayer) sets the source, attaches a Surface and
 * starts async preparation; b(int) starts playback with a play count; c(), a() and i() pause, stop
 * or detach; u() releases the player. Resume position, play count, loop flag and aspect ratio
 * persist across pauses and restarts.
 */
package com.evvivo.architect.b.a.a;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class b_2 implements com.evvivo.architect.a.a.b_2 {
    private static final String TAG = "b";
    /**
     * Width divided by height, set by the player's video-size callback; 1 until that fires.
     */
    private float aspectRatio = 1.0f;
    private final long textureObjectTag;
    /**
     * Plays left after the current one; b(int) stores -1 when looping forever.
     */
    private int playCount = 0;
    private Object surfaceTexture = null;
    private boolean loopForever = false;
    private MediaPlayer player = null;
    private boolean pending = false;
    /**
     * Position in milliseconds to seek to on start; saved by pausePlayer and reset to 0 by a().
     */
    private int resumePosition = 0;
    private final String assetPath;
    private int state = a_2.a;
    private boolean surfaceDetached = false;
    /**
     * -1 means no texture is attached; v() tests for this.
     */
    private int textureId = -1;

    public b_2(long textureObjectTag, String assetPath) {
        this.textureObjectTag = textureObjectTag;
        this.assetPath = assetPath;
    }

    /**
     * Ignored while state is a_2.e, the value set just before prepareAsync, so the state and count
     * are unchanged during preparation.
     */
    public final void a(int playCount) {
        if (this.state != a_2.e) {
            this.state = a_2.b;
            this.playCount = playCount;
        }
    }

    /**
     * A negative count loops forever and stores -1; otherwise one play is used by the start, e.g.
     * b(3) starts playback and stores 2.
     */
    public final void b(int playCount) {
        boolean loopForever = playCount < 0;
        this.loopForever = loopForever;
        startPlayer();
        int i = -1;
        if (!this.loopForever) {
            i = playCount - 1;
        }
        a(i);
    }

    /**
     * a_2 calls this with a freshly generated GL texture id.
     */
    public final void c(int id) {
        this.surfaceTexture = new SurfaceTexture(id);
        this.textureId = id;
    }

    /**
     * Clears the id and the detach flag, so v() becomes false and b() will not start; the
     * SurfaceTexture is kept.
     */
    public final void d() {
        this.textureId = -1;
        this.surfaceDetached = false;
    }

    public final boolean e() {
        return this.state == a_2.b;
    }

    public final boolean f() {
        return this.surfaceDetached;
    }

    public final void g() {
        this.state = a_2.d;
    }

    public final boolean h() {
        return this.state == a_2.b || this.state == a_2.c || this.state == a_2.f;
    }

    /**
     * Pauses and saves the position, then detaches the output so the player stops writing into the
     * SurfaceTexture; z() attaches a new one. Any exception sets a_2.g, after which pausePlayer
     * does nothing.
     */
    public final void i() {
        try {
            pausePlayer();
            this.surfaceDetached = true;
            this.player.setSurface(null);
        } catch (Exception mediaPlayerException) {
            Log.e(TAG, "Can't pause media player, status will be set to ERROR.", mediaPlayerException);
            this.state = a_2.g;
        }
    }

    public final void j() {
        this.state = a_2.g;
    }

    public final long k() {
        return this.textureObjectTag;
    }

    public final int l() {
        return this.playCount;
    }

    /**
     * Moves only from a_2.e to a_2.f; other states are unchanged.
     */
    public final void m() {
        if (this.state == a_2.e) {
            this.state = a_2.f;
        }
    }

    public final int n() {
        return this.resumePosition;
    }

    public final boolean o() {
        return this.pending;
    }

    public final int p() {
        return this.textureId;
    }

    public final boolean q() {
        return this.state == a_2.d;
    }

    public final String r() {
        return this.assetPath;
    }

    public final boolean s() {
        return this.state == a_2.e;
    }

    public final Object t() {
        return this.surfaceTexture;
    }

    /**
     * Checked again under the lock so that concurrent callers release the player once; y() is
     * false afterwards.
     */
    public final void u() {
        if (this.player != null) {
            synchronized (this) {
                if (this.player != null) {
                    this.player.reset();
                    this.player.release();
                    this.player = null;
                }
            }
        }
    }

    public final boolean v() {
        return this.textureId != -1;
    }

    public final boolean w() {
        return this.state == a_2.f;
    }

    public final float x() {
        return this.aspectRatio;
    }

    public final boolean y() {
        return this.player != null;
    }

    /**
     * The Surface wrapper is released right after setSurface, as the player keeps its own
     * reference to the underlying surface.
     */
    public final void z() {
        Surface surface = new Surface((SurfaceTexture) this.surfaceTexture);
        this.player.setSurface(surface);
        surface.release();
    }

    /**
     * Does nothing in state a_2.g or without a player; the position is saved only while playing
     * and when above 0, so a zero reading keeps the earlier position.
     */
    private void pausePlayer() {
        if (this.state != a_2.g) {
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                this.player.pause();
                int position = this.player.getCurrentPosition();
                if (position > 0) {
                    this.resumePosition = position;
                }
            }
        }
    }

    /**
     * On API 26 and up it seeks to resumePosition with SEEK_CLOSEST and starts in the
     * seek-complete callback, so playback begins at that frame; older versions start without
     * seeking. The listener stays installed, which is why a() removes it before rewinding.
     */
    private void startPlayer() {
        this.player.setLooping(this.loopForever);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.player.seekTo(this.resumePosition, MediaPlayer.SEEK_CLOSEST);
            this.player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                public final void onSeekComplete(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            return;
        }
        this.player.start();
    }

    private static String assetName(String assetPath) {
        return assetPath.contains("/android_asset/") ? assetPath.substring(assetPath.indexOf("/android_asset/") + "/android_asset/".length()) : assetPath;
    }

    public final void a(Activity activity, MediaPlayer player) throws IOException {
        this.player = player;
        this.player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                // The float cast avoids integer division, e.g. 1920x1080 gives about 1.778.
                b_2.this.aspectRatio = (float) width / height;
            }
        });
        // Bundled assets are read through a descriptor with offset and length, and the descriptor
        // is closed in finally once setDataSource has it; openFd throws IOException if the asset
        // cannot be opened.
        if (this.assetPath.contains("/android_asset/")) {
            AssetFileDescriptor afd = activity.getAssets().openFd(assetName(this.assetPath));
            try {
                this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
        } else {
            if (this.assetPath.startsWith("file://")) {
                this.player.setDataSource(this.assetPath.substring(7));
            } else {
                this.player.setDataSource(this.assetPath);
            }
        }
        Surface surface = new Surface((SurfaceTexture) this.surfaceTexture);
        this.player.setSurface(surface);
        surface.release();
        // Set before prepareAsync, which finishes later; m() moves the state on from a_2.e.
        this.state = a_2.e;
        this.player.prepareAsync();
    }

    /**
     * Starts only with a texture attached and a player that is not already playing; otherwise
     * nothing changes.
     */
    public final void b() {
        if (v()) {
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                startPlayer();
                this.state = a_2.b;
            }
        }
    }

    /**
     * resumePosition is kept, so the next start continues from there.
     */
    public final void c() {
        pausePlayer();
        this.state = a_2.c;
    }

    /**
     * The seek listener is removed first so that seekTo(0) does not restart playback; the position
     * and state are reset even when there is no player.
     */
    public final void a() {
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                this.player.pause();
            }
            this.player.setOnSeekCompleteListener(null);
            this.player.seekTo(0);
        }
        this.resumePosition = 0;
        this.state = a_2.d;
    }

    public final void a(boolean pending) {
        this.pending = pending;
    }

    /**
     * True for a_2.b, a_2.c or a_2.d, whereas h() counts a_2.f in place of a_2.d.
     */
    public final boolean A() {
        return this.state == a_2.b || this.state == a_2.c || this.state == a_2.d;
    }
}
