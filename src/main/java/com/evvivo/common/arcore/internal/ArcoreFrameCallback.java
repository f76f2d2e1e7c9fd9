/*
 * Package-private contract through which each ARCore frame's light estimate, camera textures,
 * Y/U/V planes with strides, projection and view matrices, status and point cloud reach the
 * implementer.
 */
package com.evvivo.common.arcore.internal;

import com.evvivo.common.CallStatus;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

interface ArcoreFrameCallback {
    void onLightEstimate(float lightIntensityValue);
    void onFrameUpdate(int cameraTextureY, int cameraTextureCbCr, long timestamp, ByteBuffer y, ByteBuffer u, ByteBuffer v, int stridePixels, int strideBytes, int pixelStride, float[] projection, float[] view);
    void onStatus(CallStatus status);
    void onPointCloud(FloatBuffer pointCloud, int points, float[] pointConfidences);
}
