// Stand-in for the evvivo AR SDK, which cannot be had: the camera choices of a start-up configuration.
package com.evvivo.common.camera;

public final class CameraSettings {

    public enum CameraPosition { BACK }

    public enum CameraResolution { AUTO }

    public enum CameraFocusMode { CONTINUOUS }
}
