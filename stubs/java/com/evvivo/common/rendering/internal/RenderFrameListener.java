// Stand-in for the evvivo AR SDK, which cannot be had.
package com.evvivo.common.rendering.internal;

public interface RenderFrameListener {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onDrawFrame();

    void onUpdate();
}
