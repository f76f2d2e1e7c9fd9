/*
 * Calls Android methods by reflection only when the running API level supports them, and sets up a
 * camera's focus mode and display orientation. An invocation first builds "SimpleName::method"
 * keys for the object's own class, its directly declared interfaces and each superclass below
 * Object. The first key found in apiLevels is checked against Build.VERSION.SDK_INT. The method is
 * then looked up with boxed argument types mapped to primitives and invoked, and failures are
 * logged rather than thrown.
 */
package com.evvivo.tools.capsule;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unused" })
final public class CapsuleApi {

	private final static String TAG = "CapsuleAPI";

	
	/**
	 * map for method versus minimum API level, a method can be listed under
	 * the name of its class, an interface or a superclass
	 **/
	private final static Map<String, Integer> apiLevels = createApiLevels();

	// Prefers continuous-video focus, falls back to auto, and otherwise leaves the mode as it was.
	// Only the Parameters object changes; it must still be passed to Camera.setParameters to take
	// effect.
	private static void setContinuousFocus(final Camera.Parameters parameters) {
		final List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes.contains("continuous-video")) {
			parameters.setFocusMode("continuous-video");
		} else if (focusModes.contains("auto")) {
			parameters.setFocusMode("auto");
		}
	}

	private static void setCameraDisplayOrientation(final Activity activity, final int cameraId, final android.hardware.Camera camera) {
		int degrees = 0;

		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);

		int result;
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		// An unknown rotation is logged and treated as 0 degrees.
		default:
			Log.w("Architect", "Don't know how to handle orientation " + rotation);
		}

		// The front camera is mirrored, so the rotations add before being inverted; with sensor
		// orientation 270 and display 90 the result is (360 - 0) % 360 = 0. For the back camera,
		// 90 and 90 give (90 - 90 + 360) % 360 = 0.
		if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	// getMethod matches parameter types exactly, and varargs arrive boxed, so a Boolean argument
	// must be looked up as boolean to find a method such as
	// setMediaPlaybackRequiresUserGesture(boolean). A method declared with a wrapper parameter
	// type is therefore not found.
	private static Class<?> toPrimitiveType(final Class<? extends Object> clazz) {
		if (clazz == Boolean.class) {
			return boolean.class;
		} else if (clazz == Byte.class) {
			return byte.class;
		} else if (clazz == Character.class) {
			return char.class;
		} else if (clazz == Double.class) {
			return double.class;
		} else if (clazz == Float.class) {
			return float.class;
		} else if (clazz == Integer.class) {
			return int.class;
		} else if (clazz == Long.class) {
			return long.class;
		} else if (clazz == Short.class) {
			return short.class;
		} else {
			return clazz; // not a primitive
		}
	}

	// Returns null when the API level check fails or the call throws; the result is cast unchecked
	// to the caller's T. A null argument throws NullPointerException while its type is read.
	private static <T> T invokeAndReturn(final Object obj, final String methodName, final Object... args) {
		String[] candidateMethodNames = getCandidateNames(obj, methodName);
		if (!isApiAvailable(candidateMethodNames)) {
			Log.i(TAG, "Method " + candidateMethodNames[0] + " not available in this android version");
			return null;
		}

		final List<Class> paramTypes = new ArrayList<Class>();
		for (final Object arg : args) {
			paramTypes.add(toPrimitiveType(arg.getClass()));
		}

		T result = null;

		try {
			// invoke it
			result = (T) obj.getClass().getMethod(methodName, paramTypes.toArray(new Class[paramTypes.size()])).invoke(obj, args);
		} catch (final Exception e) {
			Log.w(TAG, "could not invoke method " + methodName + " of class " + obj.getClass().getCanonicalName());
		}

		return result;
	}

	// Keys use the simple class name, so "WebSettings::setMediaPlaybackRequiresUserGesture"
	// matches any class, interface or superclass simply named WebSettings.
	private static Map<String, Integer> createApiLevels() {
		final Map<String, Integer> apis = new HashMap<String, Integer>();
		apis.put("WebSettings::setMediaPlaybackRequiresUserGesture", Build.VERSION_CODES.JELLY_BEAN_MR1);
		return apis;
	}

	// Detects the Glass platform by whether one of its classes can be loaded.
	private static boolean isGlassAvailable() {
        try {
            Class.forName("com.google.android.glass.app.Card");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

	// Candidates are checked in order (own class, interfaces, superclasses), and the first one in
	// the table decides. Names absent from the table count as available.
	private static boolean isApiAvailable(String[] candidateNames) {
		for (String s : candidateNames) {
			if (apiLevels.containsKey(s)) {
				return Build.VERSION.SDK_INT >= apiLevels.get(s);
			}
		}
		Log.w(TAG, "Method " + Arrays.toString(candidateNames)
				+ " not found, return TRUE, please check the API level table.");
		return true;
	}

	// At least one argument is required. Since the lookup uses one parameter type, only
	// single-parameter methods can be found and called.
	public static void invokeIfAvailable(final Object obj, final String methodName, final Object... args) {
		String[] candidateMethodNames = getCandidateNames(obj, methodName);
		if (!isApiAvailable(candidateMethodNames)) {
			Log.i(TAG, "Method " + candidateMethodNames[0] + " not available in this android version");
			return;
		}

		final List<Class> paramTypes = new ArrayList<Class>();
		// the method is looked up by the type of the first argument only
		paramTypes.add(toPrimitiveType(args[0].getClass()));

		try {
			// invoke it
			obj.getClass().getMethod(methodName, paramTypes.toArray(new Class[paramTypes.size()])).invoke(obj, args);
		} catch (final Exception e) {
			Log.w(TAG, "could not invoke method " + methodName + " of class " + obj.getClass().getCanonicalName());
		}
	}

	// Only interfaces declared directly on the runtime class are listed, not those of its
	// superclasses. For a subclass of WebSettings, the superclass walk still yields
	// "WebSettings::setMediaPlaybackRequiresUserGesture".
	private static String[] getCandidateNames(Object obj, final String methodName) {
		List<String> possibilites = new ArrayList<String>();
		// check for own class name first
		possibilites.add(obj.getClass().getSimpleName() + "::" + methodName);

		// check interfaces
		Class[] intefaces = obj.getClass().getInterfaces();
		for (Class clazz : intefaces) {
			possibilites.add(clazz.getSimpleName() + "::" + methodName);
		}

		// now check superclasses
		Class superclass = obj.getClass();
		// getSuperclass returns null for interfaces and primitives, which also ends the walk.
		while ((superclass = superclass.getSuperclass()) != null) {
			if (superclass.equals(Object.class)) {
				break; // stop once superclass become Object
			}
			possibilites.add(superclass.getSimpleName() + "::" + methodName);
		}
		return possibilites.toArray(new String[possibilites.size()]);
	}

}
