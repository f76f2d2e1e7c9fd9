package com.evvivo.architect.b.a.a;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import com.evvivo.architect.a.a.c;

public final class a_2 implements c {

    public final boolean a() {
        String extensions = GLES20.glGetString(7939);
        return extensions != null && extensions.contains("GL_OES_EGL_image_external");
    }

    public final com.evvivo.architect.a.a.b_2 a(long textureObjectTag, String assetPath) {
        return new b_2(textureObjectTag, assetPath);
    }

    public final boolean a(com.evvivo.architect.a.a.b_2 textureObject) {
        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        int textureId = textureIds[0];
        GLES20.glBindTexture(36197, textureId);
        GLES20.glTexParameteri(36197, 10241, 9728);
        GLES20.glTexParameteri(36197, 10240, 9729);
        GLES20.glTexParameteri(36197, 10242, 33071);
        GLES20.glTexParameteri(36197, 10243, 33071);
        int[] maxTextureSize = new int[1];
        GLES20.glGetIntegerv(3379, maxTextureSize, 0);
        Log.i("glinfo", "Max texture size = " + maxTextureSize[0]);
        textureObject.c(textureId);
        if (textureObject.t() == null || !GLES20.glIsTexture(textureObject.p())) {
            return false;
        }
        return true;
    }

    public final void a(com.evvivo.architect.a.a.b_2 textureObject, float[] textureTransform) {
        ((SurfaceTexture) textureObject.t()).updateTexImage();
        ((SurfaceTexture) textureObject.t()).getTransformMatrix(textureTransform);
    }
}
