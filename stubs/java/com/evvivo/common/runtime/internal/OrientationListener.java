// Stand-in for the evvivo AR SDK, which cannot be had.
package com.evvivo.common.runtime.internal;

public interface OrientationListener {
    void onOrientationChanged(int newOrientation);
}
