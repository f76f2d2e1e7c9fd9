/*
 * Plane detection states, each mapped to a numeric code by declaration order.
 */
package com.evvivo.common.arcore.internal;

enum PlaneDetectionState {
    NotInitialized,

    NoPlaneFound;

    public static final String PACKAGE_NAME = "com.evvivo.arcore";

    final int getCode()
    {
        // NotInitialized gives 1000 and NoPlaneFound gives 1001, so reordering the constants
        // changes their codes.
        return ordinal() + 1000;
    }
}
