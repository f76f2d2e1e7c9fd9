// Stand-in for the evvivo AR SDK, which cannot be had: the settings an ArchitectView starts with. The
// stand-in keeps them and checks none of them; it holds no licence logic.
package com.evvivo.architect;

import com.evvivo.common.camera.CameraSettings;

public class ArchitectStartupConfiguration {

    String licenseKey;
    CameraSettings.CameraPosition cameraPosition;
    CameraSettings.CameraResolution cameraResolution;
    CameraSettings.CameraFocusMode cameraFocusMode;
    boolean camera2Enabled;

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public void setCameraResolution(CameraSettings.CameraResolution cameraResolution) {
        this.cameraResolution = cameraResolution;
    }

    public void setCameraFocusMode(CameraSettings.CameraFocusMode cameraFocusMode) {
        this.cameraFocusMode = cameraFocusMode;
    }

    public void setCamera2Enabled(boolean camera2Enabled) {
        this.camera2Enabled = camera2Enabled;
    }
}
