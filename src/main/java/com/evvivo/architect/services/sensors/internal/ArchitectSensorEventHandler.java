/*
 * Bridges a native accuracy notifier to Java listeners. The constructor creates a native
 * counterpart and keeps its handle; native code calls onCompassAccuracyChanged, which passes the
 * value to every registered listener. dispose clears the listeners and releases the native side
 * using the same handle.
 */
package com.evvivo.architect.services.sensors.internal;

import com.evvivo.architect.ArchitectView;

import java.util.HashSet;

/**
 * Forwards compass accuracy changes reported by native code to the registered listeners.
 */
public class ArchitectSensorEventHandler {

    private HashSet<ArchitectView.SensorAccuracyChangeListener> listeners = new HashSet<>();
    /**
     * Returned by createNative and passed unchanged to nativeDestroy.
     */
    private final long nativeHandle;

    public ArchitectSensorEventHandler(long nativeAccuracyNotifier)
    {
        nativeHandle = createNative(nativeAccuracyNotifier);
    }

    public final synchronized void dispose()
    {
        listeners.clear();
        nativeDestroy(nativeHandle);
    }

    private native long createNative(long arSensorAccuracyNotifier);
    private native void nativeDestroy(long handle);

    public final synchronized void addListener(final ArchitectView.SensorAccuracyChangeListener listener)
    {
        listeners.add(listener);
    }

    public final synchronized void removeListener(final ArchitectView.SensorAccuracyChangeListener listener)
    {
        listeners.remove(listener);
    }

    @SuppressWarnings("UnusedDeclaration") //this is invoked by native
    public synchronized void onCompassAccuracyChanged(final int accuracy)
    {
        // This runs on the thread native code calls from and holds the monitor, so add, remove and
        // dispose wait until the loop ends.
        for (final ArchitectView.SensorAccuracyChangeListener listener : listeners) {
            listener.onCompassAccuracyChanged(accuracy);
        }
    }
}
