/*
 * Declares a method returning b_2 for a tag and path, one taking a b_2 with a float array, and two
 * boolean queries.
 */
package com.evvivo.architect.a.a;

public interface c {
    b_2 a(long objectTag, String path);

    void a(b_2 textureObject, float[] transform);

    boolean a();

    boolean a(b_2 textureObject);
}
