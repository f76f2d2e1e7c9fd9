/*
 * Wraps a single child view and pans and zooms it by setting the child's pivot, translation and
 * scale, driven both by touch gestures and by programmatic calls. A touch listener tracks a drag
 * offset (dx, dy) while zoomed in and passes every event to a ScaleGestureDetector, whose onScale
 * callback keeps scale between 1 and 4; the offset is then clamped and applied.
 * setScaleAndTranslation and centerView animate the offset towards a target point in 20 steps,
 * clearing canMove so touches are ignored until the last step. manualMove applies fixed zoom or
 * pan steps, and all these paths share the same offset and scale fields.
 */
package com.briravio.mmgs.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

// A container layout to zoom and move the enclosed view
public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener {

    /**
     * Gesture state: DRAG is entered on a first-finger down only when already zoomed past
     * MIN_ZOOM, ZOOM on a second finger down, and NONE when any finger lifts.
     */
    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }

    private Mode mode = Mode.NONE;

    private static final String TAG = "ZoomLayout";

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    /**
     * Zoom factor applied to the child; the gesture and manualMove paths keep it within
     * MIN_ZOOM..MAX_ZOOM, and setScaleAndTranslation forces it to MAX_ZOOM.
     */
    public float scale = 1.0f;
    /**
     * Last factor accepted by onScale; 0 means none is stored, so the next factor is accepted
     * whatever its sign.
     */
    private float lastScaleFactor = 0f;
    private RotationGestureDetector mRotationDetector;
    /**
     * Finger position minus the offset kept from the last drag, so a new drag continues from where
     * the previous one ended instead of jumping back to zero.
     */
    private float startX = 0f;
    private float startY = 0f;
    /**
     * Pan offset in scaled pixels; it reaches the child as dx / scale.
     */
    private float dx = 0f;
    private float dy = 0f;
    /**
     * Offset committed at the end of the last drag, animation step or manual move, used as the
     * base on the next ACTION_DOWN.
     */
    private float prevDx = 0f;
    private float prevDy = 0f;
    Context context;
    public static float rotation = 0f;
    public boolean autoMove = false;
    /**
     * While false, the touch listener skips all handling but still consumes events; the animated
     * moves clear it and restore it after their last step.
     */
    public boolean canMove = true;

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);
        mRotationDetector = new RotationGestureDetector(this);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (canMove) {
                    autoMove = false;
                    // Masking strips the pointer-index bits so multi-touch actions such as a
                    // second finger down match their cases.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN:

                            Log.i(TAG, "ACTION_DOWN");
                            // At MIN_ZOOM there is nothing to pan, so no drag starts and the
                            // offset stays fixed.
                            if (scale > MIN_ZOOM) {
                                mode = Mode.DRAG;
                                // E.g. if the last drag ended with prevDx 40 and the finger lands
                                // at x 100, startX is 60, so a move to x 130 gives dx 70.
                                startX = event.getX() - prevDx;
                                startY = event.getY() - prevDy;
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:

                            Log.i(TAG, "ACTION_MOVE");
                            if (mode == Mode.DRAG) {
                                dx = event.getX() - startX;
                                dy = event.getY() - startY;
                            }
                            break;

                        case MotionEvent.ACTION_UP:

                            Log.i(TAG, "ACTION_UP");
                            mode = Mode.NONE;
                            prevDx = dx;
                            prevDy = dy;
                            break;

                        case MotionEvent.ACTION_POINTER_UP:

                            Log.i(TAG, "ACTION_POINTER_UP");
                            // Lifting one of two fingers ends zooming; dragging resumes only after
                            // a fresh ACTION_DOWN.
                            mode = Mode.NONE;
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:

                            Log.i(TAG, "ACTION_POINTER_DOWN");
                            mode = Mode.ZOOM;
                            break;
                    }

                    // Both detectors see every event, including those handled above, so pinch
                    // scaling runs alongside the mode tracking.
                    scaleDetector.onTouchEvent(event);
                    mRotationDetector.onTouchEvent(event);

                    if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                        // Stops ancestor views from intercepting the rest of this gesture while
                        // panning or zooming.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // Largest offset that keeps the scaled child covering the layout: half the
                        // width hidden by zooming, times scale. E.g. width 400 at scale 2 gives
                        // (400 - 200) / 2 * 2 = 200, so dx is clamped to -200..200; at scale 1 the
                        // limit is 0.
                        float maxDx = (child().getWidth() - (child().getWidth() / scale)) / 2 * scale;
                        float maxDy = (child().getHeight() - (child().getHeight() / scale)) / 2 * scale;
                        dx = Math.min(Math.max(dx, -maxDx), maxDx);
                        dy = Math.min(Math.max(dy, -maxDy), maxDy);
                        Log.i(TAG, "Width: " + child().getWidth() + ", scale " + scale + ", dx " + dx
                                + ", max " + maxDx);
                        applyScaleAndTranslation();
                    }
                }

                // Returns true unconditionally, so touches are consumed here even while canMove is
                // false.
                return true;
            }

        });
    }


    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i(TAG, "onScaleBegin");
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        Log.i(TAG, "onScale" + scaleFactor);
        // A factor is applied only when none is stored or it has the same sign as the stored one;
        // otherwise the stored factor is reset to 0 so the next one is accepted.
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            // Scale multiplies, then is clamped: e.g. scale 3.5 with factor 1.2 gives 4.2, which
            // becomes 4.
            scale *= scaleFactor;
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i(TAG, "onScaleEnd");
    }

    /**
     * Offsets are kept in scaled pixels and divided by scale before use, both as the translation
     * and as the shift of the pivot away from the child's centre.
     */
    private void applyScaleAndTranslation() {

        Log.d("mmgs.mmgs", "dx: " + dx + " dy: " + dy);

        child().setPivotX(child().getWidth() / 2.0f - dx / scale);
        child().setPivotY(child().getHeight() / 2.0f - dy / scale);
        child().setTranslationX(dx / scale);
        child().setTranslationY(dy / scale);
        child().setScaleX(scale);
        child().setScaleY(scale);
        float angle = (float) (java.lang.Math.toDegrees(java.lang.Math.atan2(dy, dx)));

        Log.d("Rotation", "angle = " + angle + " dy = " + dy + " dx= " + dx);
    }

    /**
     * Created on the thread that builds the layout; it posts the animation steps 5 ms apart.
     */
    private Handler handler = new Handler();

    /**
     * Jumps to MAX_ZOOM and animates the offset so that the point (_dx, _dy), in the child's
     * unscaled coordinates, ends at the pivot and is moved to the layout's centre, within the
     * clamp limits.
     */
    public void setScaleAndTranslation(float _dx, float _dy) {
        canMove = false;
        scale = MAX_ZOOM;

        // E.g. width 400, _dx 100, scale 4: (200 - 100) * 4 = 400; maxDx is (400 - 100) / 2 * 4 =
        // 600, so 400 is kept.
        float mMapDisplayDx = (child().getWidth() / 2.0f - _dx) * scale;
        float mMapDisplayDy = (child().getHeight() / 2.0f - _dy) * scale;

        float maxDx = (child().getWidth() - (child().getWidth() / scale)) / 2 * scale;
        float maxDy = (child().getHeight() - (child().getHeight() / scale)) / 2 * scale;
        // Points near an edge cannot be fully centred, because the clamp keeps the child covering
        // the layout.
        mMapDisplayDx = Math.min(Math.max(mMapDisplayDx, -maxDx), maxDx);
        mMapDisplayDy = Math.min(Math.max(mMapDisplayDy, -maxDy), maxDy);

        // Animate towards the target offset in 20 steps
        float stepX = (mMapDisplayDx - dx) / 20;
        // Steps are measured from the current offset, so after 20 of them dx and dy reach the
        // clamped target, up to float rounding.
        float stepY = (mMapDisplayDy - dy) / 20;
        ((Activity) context).runOnUiThread(new Runnable() {

            // Steps taken so far; the runnable reposts itself until this reaches 20, then restores
            // canMove.
            int need = 0;

            @Override
            public void run() {

                if (need < 20) {
                    dx += stepX;
                    dy += stepY;
                    child().setPivotX(child().getWidth() / 2.0f - dx / scale);
                    child().setPivotY(child().getHeight() / 2.0f - dy / scale);
                    child().setTranslationX(dx / scale);
                    child().setTranslationY(dy / scale);
                    child().setScaleX(scale);
                    child().setScaleY(scale);
                    // Keeps prevDx and prevDy in step so a drag after the animation continues from
                    // the offset reached.
                    prevDx = dx;
                    prevDy = dy;
                    // Twenty steps 5 ms apart make the move last at least about 100 ms.
                    handler.postDelayed(this, 5);
                    need++;
                } else {
                    canMove = true;
                }
            }
        });
    }

    /**
     * Every method here acts only on the first child.
     */
    private View child() {
        return getChildAt(0);
    }

    /**
     * Same animated move as setScaleAndTranslation but at the current scale; at scale 1 maxDx and
     * maxDy are 0, so the offset animates to 0 and no pan shows.
     */
    public void centerView(float cx, float cy) {
        canMove = false;
        float mMapDisplayDx = (child().getWidth() / 2.0f - cx) * scale;
        float mMapDisplayDy = (child().getHeight() / 2.0f - cy) * scale;

        float maxDx = (child().getWidth() - (child().getWidth() / scale)) / 2 * scale;
        float maxDy = (child().getHeight() - (child().getHeight() / scale)) / 2 * scale;
        mMapDisplayDx = Math.min(Math.max(mMapDisplayDx, -maxDx), maxDx);
        mMapDisplayDy = Math.min(Math.max(mMapDisplayDy, -maxDy), maxDy);

        // Animate towards the target offset in 20 steps
        float stepX = (mMapDisplayDx - dx) / 20;
        float stepY = (mMapDisplayDy - dy) / 20;
        ((Activity) context).runOnUiThread(new Runnable() {

            int need = 0;

            @Override
            public void run() {


                if (need < 20) {

                    dx += stepX;
                    dy += stepY;
                    child().setPivotX(child().getWidth() / 2.0f - dx / scale);
                    child().setPivotY(child().getHeight() / 2.0f - dy / scale);
                    child().setTranslationX(dx / scale);
                    child().setTranslationY(dy / scale);
                    child().setScaleX(scale);
                    child().setScaleY(scale);
                    prevDx = dx;
                    prevDy = dy;
                    handler.postDelayed(this, 5);
                    need++;
                } else {
                    canMove = true;
                }
            }
        });
    }

    /**
     * Applies one fixed step: zoom by 0.25 within MIN_ZOOM..MAX_ZOOM or pan by 50 scaled pixels;
     * an unknown operation changes nothing but still re-applies the current state.
     */
    public void manualMove(String operation) {
        switch (operation) {
            case "in":
                scale = Math.min(scale + 0.25f, MAX_ZOOM);
                break;
            case "out":
                scale = Math.max(scale - 0.25f, MIN_ZOOM);
                break;
            case "left":
                // Raising dx shifts the child right, bringing content further left into view.
                dx += 50f;
                break;
            case "right":
                dx -= 50f;
                break;
            case "up":
                dy += 50f;
                break;
            case "down":
                dy -= 50f;
                break;
        }
        // Committing the offset stops the next touch drag from jumping back.
        prevDx = dx;
        prevDy = dy;
        applyScaleAndTranslation();
    }

}
