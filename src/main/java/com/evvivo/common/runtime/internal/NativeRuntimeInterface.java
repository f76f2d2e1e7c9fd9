/*
 * Connects a native runtime to a Java RuntimeController. The controller is built with this object
 * as its orientation listener, and each orientation change is forwarded to native code along with
 * the handle given at construction. The start and stop methods simply pass through to the
 * controller.
 */
package com.evvivo.common.runtime.internal;

import android.content.Context;

import com.evvivo.common.CallStatus;

final class NativeRuntimeInterface implements OrientationListener {

	private native void orientationChangedNative(long nativeHandle, int newNativeOrientation);

	private final RuntimeController controller;
	private final long nativeHandle;

	private NativeRuntimeInterface(final Context context, final long nativeHandle) {
		this.nativeHandle = nativeHandle;
		controller = new RuntimeController(context, this);
	}

	@Override
	public final void onOrientationChanged(final int newNativeOrientation) {
		orientationChangedNative(nativeHandle, newNativeOrientation);
	}

	final CallStatus start() {
		return controller.start();
	}

	final void stop() {
		controller.stop();
	}
}
