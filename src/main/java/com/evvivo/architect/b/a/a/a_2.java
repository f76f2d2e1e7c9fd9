/*
 * Prepares GL external (OES) textures for video frames: it checks that the external-image
 * extension is present, creates the b_2 texture object for a tag and path, allocates and
 * configures a texture and hands its id to that object, and on each frame latches the newest image
 * and its transform. All GL calls need a GL context current on the calling thread.
 */
package com.evvivo.architect.b.a.a;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.evvivo.architect.a.a.c;

public final class a_2 implements c {

    /**
     * Without a current GL context glGetString returns null, and this returns false.
     */
    public final boolean a() {
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        return extensions != null && extensions.contains("GL_OES_EGL_image_external");
    }

    public final com.evvivo.architect.a.a.b_2 a(long textureObjectTag, String assetPath) {
        return new b_2(textureObjectTag, assetPath);
    }

    /**
     * Uses nearest filtering when shrinking, linear when enlarging, and clamp-to-edge on both
     * axes, the only wrap mode external textures allow. Returns true only if the object now holds
     * a SurfaceTexture and its id names a live texture.
     */
    public final boolean a(com.evvivo.architect.a.a.b_2 textureObject) {
        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        int textureId = textureIds[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        int[] maxTextureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        Log.i("glinfo", "Max texture size = " + maxTextureSize[0]);
        textureObject.c(textureId);
        if (textureObject.t() == null || !GLES20.glIsTexture(textureObject.p())) {
            return false;
        }
        return true;
    }

    /**
     * Must run on the GL thread; updateTexImage latches the newest frame into the texture, and the
     * 4x4 matrix written to textureTransform needs 16 floats.
     */
    public final void a(com.evvivo.architect.a.a.b_2 textureObject, float[] textureTransform) {
        ((SurfaceTexture) textureObject.t()).updateTexImage();
        ((SurfaceTexture) textureObject.t()).getTransformMatrix(textureTransform);
    }
}
