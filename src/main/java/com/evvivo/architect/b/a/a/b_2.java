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
    private static final String m = "b";
    private float c = 1.0f;
    private final long k;
    private int i = 0;
    private Object b = null;
    private boolean f = false;
    private MediaPlayer h = null;
    private boolean g = false;
    private int d = 0;
    private final String l;
    private int e = a_2.a;
    private boolean j = false;
    private int a = -1;

    public b_2(long textureObjectTag, String assetPath) {
        this.k = textureObjectTag;
        this.l = assetPath;
    }

    public final void a(int playCount) {
        if (this.e != a_2.e) {
            this.e = a_2.b;
            this.i = playCount;
        }
    }

    public final void b(int playCount) {
        boolean loopForever = playCount < 0;
        this.f = loopForever;
        C();
        int i = -1;
        if (!this.f) {
            i = playCount - 1;
        }
        a(i);
    }

    public final void c(int id) {
        this.b = new SurfaceTexture(id);
        this.a = id;
    }

    public final void d() {
        this.a = -1;
        this.j = false;
    }

    public final boolean e() {
        return this.e == a_2.b;
    }

    public final boolean f() {
        return this.j;
    }

    public final void g() {
        this.e = a_2.d;
    }

    public final boolean h() {
        int i = this.e;
        return i == a_2.b || i == a_2.c || i == a_2.f;
    }

    public final void i() {
        try {
            B();
            this.j = true;
            this.h.setSurface(null);
        } catch (Exception mediaPlayerException) {
            Log.e(m, "Can't pause media player, status will be set to ERROR.", mediaPlayerException);
            this.e = a_2.g;
        }
    }

    public final void j() {
        this.e = a_2.g;
    }

    public final long k() {
        return this.k;
    }

    public final int l() {
        return this.i;
    }

    public final void m() {
        if (this.e == a_2.e) {
            this.e = a_2.f;
        }
    }

    public final int n() {
        return this.d;
    }

    public final boolean o() {
        return this.g;
    }

    public final int p() {
        return this.a;
    }

    public final boolean q() {
        return this.e == a_2.d;
    }

    public final String r() {
        return this.l;
    }

    public final boolean s() {
        return this.e == a_2.e;
    }

    public final Object t() {
        return this.b;
    }

    public final void u() {
        if (this.h != null) {
            synchronized (this) {
                if (this.h != null) {
                    this.h.reset();
                    this.h.release();
                    this.h = null;
                }
            }
        }
    }

    public final boolean v() {
        return this.a != -1;
    }

    public final boolean w() {
        return this.e == a_2.f;
    }

    public final float x() {
        return this.c;
    }

    public final boolean y() {
        return this.h != null;
    }

    public final void z() {
        Surface surfaceTexture = new Surface((SurfaceTexture) this.b);
        this.h.setSurface(surfaceTexture);
        surfaceTexture.release();
    }

    private void B() {
        if (this.e != a_2.g) {
            MediaPlayer mediaPlayer = this.h;
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                this.h.pause();
                int position = this.h.getCurrentPosition();
                if (position > 0) {
                    this.d = position;
                }
            }
        }
    }

    private void C() {
        this.h.setLooping(this.f);
        if (Build.VERSION.SDK_INT >= 26) {
            this.h.seekTo(this.d, 3);
            this.h.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                public final void onSeekComplete(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            return;
        }
        this.h.start();
    }

    private static String a(String assetPath) {
        return assetPath.contains("/android_asset/") ? assetPath.substring(assetPath.indexOf("/android_asset/") + "/android_asset/".length()) : assetPath;
    }

    public final void a(Activity activity, MediaPlayer player) throws IOException {
        this.h = player;
        this.h.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                b_2.this.c = ((float) width) / ((float) height);
            }
        });
        if (this.l.contains("/android_asset/")) {
            AssetFileDescriptor afd = activity.getAssets().openFd(a(this.l));
            try {
                this.h.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
        } else {
            if (this.l.startsWith("file://")) {
                this.h.setDataSource(this.l.substring(7));
            } else {
                this.h.setDataSource(this.l);
            }
        }
        Surface surfaceTexture = new Surface((SurfaceTexture) this.b);
        this.h.setSurface(surfaceTexture);
        surfaceTexture.release();
        this.e = a_2.e;
        this.h.prepareAsync();
    }

    public final void b() {
        if (v()) {
            MediaPlayer mediaPlayer = this.h;
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                C();
                this.e = a_2.b;
            }
        }
    }

    public final void c() {
        B();
        this.e = a_2.c;
    }

    public final void a() {
        MediaPlayer mediaPlayer = this.h;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                this.h.pause();
            }
            this.h.setOnSeekCompleteListener(null);
            this.h.seekTo(0);
        }
        this.d = 0;
        this.e = a_2.d;
    }

    public final void a(boolean pending) {
        this.g = pending;
    }

    public final boolean A() {
        int i = this.e;
        return i == a_2.b || i == a_2.c || i == a_2.d;
    }
}
