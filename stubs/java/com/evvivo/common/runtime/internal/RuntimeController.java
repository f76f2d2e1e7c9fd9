// Stand-in for the evvivo AR SDK, which cannot be had: reports the device's orientation to its listener
// while started.
package com.evvivo.common.runtime.internal;

import android.content.Context;
import android.view.OrientationEventListener;

import com.evvivo.common.CallStatus;

public final class RuntimeController {

    private final OrientationEventListener orientation;

    public RuntimeController(Context context, final OrientationListener listener) {
        orientation = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                listener.onOrientationChanged(degrees);
            }
        };
    }

    public CallStatus start() {
        orientation.enable();
        return new CallStatus();
    }

    public void stop() {
        orientation.disable();
    }
}
