/*
 * Declares operations on audio objects, each addressed by the long tag passed as its first
 * argument.
 */
package com.evvivo.architect.a.a;

public interface a_2 {
    void a(long audioObjectTag, String url);

    void a(long audioObjectTag, int id, float volume, float[] pitchDistanceThreshold);

    void a(long audioObjectTag);

    void b(long audioObjectTag);

    void c(long audioObjectTag);
}
