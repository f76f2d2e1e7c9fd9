// Stand-in for the evvivo AR SDK, which cannot be had.
package com.evvivo.common.rendering;

public interface InternalRendering {
    void onRenderingApiInstanceCreated(RenderSettings.RenderingAPI renderingAPI);

    RenderExtension provideRenderExtension();
}
