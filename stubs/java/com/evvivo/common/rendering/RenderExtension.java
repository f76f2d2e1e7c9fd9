// Stand-in for the evvivo AR SDK, which cannot be had.
package com.evvivo.common.rendering;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface RenderExtension {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    void onUpdate();

    void onPause();

    void onResume();

    void useSeparatedRenderAndLogicUpdates();
}
