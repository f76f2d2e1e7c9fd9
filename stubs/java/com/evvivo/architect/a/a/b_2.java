// Stand-in for the evvivo AR SDK, which cannot be had: a video texture object and the states it moves through.
package com.evvivo.architect.a.a;

public interface b_2 {

    final class a_2 {
        public static final int a = 0; // initial
        public static final int b = 1; // playing
        public static final int c = 2; // paused
        public static final int d = 3; // stopped
        public static final int e = 4; // preparing
        public static final int f = 5; // prepared
        public static final int g = 6; // error

        private a_2() {
        }
    }

    void c(int textureId);

    Object t();

    int p();
}
