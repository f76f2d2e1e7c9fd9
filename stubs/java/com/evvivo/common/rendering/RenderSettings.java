// Stand-in for the evvivo AR SDK, which cannot be had.
package com.evvivo.common.rendering;

public final class RenderSettings {

    public enum RenderingAPI {
        OPENGL_ES_2
    }
}
