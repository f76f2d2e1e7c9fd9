/*
 * Fans out GL surface and frame callbacks from one RenderExtension to any number of registered
 * RenderFrameListener objects. provideRenderExtension hands out a single
 * DispatchingRenderExtension, and each of its callbacks walks the listener set while holding the
 * shared lock, so addRenderer from another thread waits until the current pass ends. The GL10 and
 * EGLConfig arguments are dropped; listeners receive only the width and height.
 */
package com.evvivo.architect.rendering;

import com.evvivo.common.rendering.InternalRendering;
import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.common.rendering.RenderSettings;
import com.evvivo.common.rendering.internal.RenderFrameListener;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * @exclude
 */
public final class RenderFrameDispatcher implements InternalRendering {
    private final RenderExtension renderExtension;
    private final Set<RenderFrameListener> renderers;
    /**
     * Guards renderers and is shared by the outer class and the inner extension, so registration
     * and dispatch never overlap.
     */
    private final Object lock;

    public RenderFrameDispatcher() {
        lock = new Object();
        // Created once, so every call to provideRenderExtension returns the same object.
        renderExtension = new DispatchingRenderExtension();
        // A HashSet holds a listener added twice only once, and it gives no fixed call order
        // across listeners.
        renderers = new HashSet<>();
    }

    @Override
    public final void onRenderingApiInstanceCreated(final RenderSettings.RenderingAPI renderingAPI) {
        // Not used by this extension
    }

    @Override
    public final RenderExtension provideRenderExtension() {
        return renderExtension;
    }

    public final void addRenderer(final RenderFrameListener renderer) {
        synchronized (lock) {
            // Blocks while any frame callback is iterating over the set.
            renderers.add(renderer);
        }
    }

    private void removeRenderer(final RenderFrameListener renderer)
    {
        synchronized (lock) {
            renderers.remove(renderer);
        }
    }

    /**
     * Kept non-static so that it can reach the outer lock and renderers.
     */
    final class DispatchingRenderExtension implements RenderExtension {
        @Override
        public final void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
            synchronized (lock) {
                // Listeners run while the lock is held, so a slow listener also delays callers of
                // addRenderer.
                for (final RenderFrameListener renderer : renderers) {
                    renderer.onSurfaceCreated();
                }
            }
        }

        @Override
        public final void onSurfaceChanged(final GL10 gl, final int width, final int height) {
            synchronized (lock) {
                for (final RenderFrameListener renderer : renderers) {
                    renderer.onSurfaceChanged(width, height);
                }
            }
        }

        @Override
        public final void onDrawFrame(final GL10 gl) {
            synchronized (lock) {
                for (final RenderFrameListener renderer : renderers) {
                    renderer.onDrawFrame();
                }
            }
        }

        @Override
        public final void onUpdate() {
            synchronized (lock) {
                for (final RenderFrameListener renderer : renderers) {
                    renderer.onUpdate();
                }
            }
        }

        /**
         * Pause, resume and the update-mode switch are not passed on to listeners.
         */
        @Override
        public final void onPause() {
            // Not used by this extension
        }

        @Override
        public final void onResume() {
            // Not used by this extension
        }

        @Override
        public final void useSeparatedRenderAndLogicUpdates() {
            // Not used by this extension
        }

    }
}
