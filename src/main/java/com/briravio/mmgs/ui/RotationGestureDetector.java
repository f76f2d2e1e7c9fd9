/*
 * Measures how far a two-finger gesture turns between successive move events. onTouchEvent records
 * the pointer ids and positions on each down event. On each move with both ids set, it compares
 * the line between the two pointers with the line from the previous event, smooths the difference
 * into mAngle, and calls the listener. Positions are overwritten after each move, so mAngle is a
 * per-event change, not a running total.
 */
package com.briravio.mmgs.ui;

import android.view.MotionEvent;

public final class RotationGestureDetector {

    private static final int INVALID_POINTER_ID = -1;
    private float fX, fY, sX, sY;
    /**
     * The move branch only runs while both ids are valid. ACTION_UP clears the first id and
     * ACTION_POINTER_UP clears the second.
     */
    private int ptrID1, ptrID2;
    private float mAngle;
    /**
     * Smoothing state that persists across gestures; it is not reset on ACTION_DOWN.
     */
    private float preAngle=0.0f;
    /**
     * The first move after a down event reports 0 and only seeds the stored positions.
     */
    private boolean firstTouch;

    private OnRotationGestureListener mListener;

    public float getAngle() {
        return mAngle;
    }

    public RotationGestureDetector(OnRotationGestureListener listener){
        mListener = listener;
        ptrID1 = INVALID_POINTER_ID;
        ptrID2 = INVALID_POINTER_ID;
    }

    public boolean onTouchEvent(MotionEvent event){
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                fX = event.getX();
                fY = event.getY();
                ptrID1 = event.getPointerId(0);
                mAngle=0;
                firstTouch=true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                sX = event.getX();
                sY = event.getY();
                ptrID2 = event.getPointerId(event.getActionIndex());
                mAngle=0;
                firstTouch=true;

                break;
            case MotionEvent.ACTION_MOVE:
                if(ptrID1 !=INVALID_POINTER_ID && ptrID2 !=INVALID_POINTER_ID){
                    float nfX, nfY, nsX, nsY;
                    nfX = event.getX(event.findPointerIndex(ptrID1));
                    nfY = event.getY(event.findPointerIndex(ptrID1));
                    nsX = event.getX(event.findPointerIndex(ptrID2));
                    nsY = event.getY(event.findPointerIndex(ptrID2));

                    if(firstTouch){
                        mAngle=0f;
                        firstTouch=false;
                    }
                    else
                        mAngle = angleBetweenLines(sX, sY,fX, fY,nsX, nsY, nfX, nfY);

                    if (mListener != null) {
                        // The listener reads the new value through getAngle.
                        mListener.OnRotation(this);
                    }

                    sX = nsX;
                    sY = nsY;
                    fX = nfX;
                    fY = nfY;
                }
                break;
            case MotionEvent.ACTION_UP:
                ptrID1 = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                ptrID2 = INVALID_POINTER_ID;
                break;
        }
        // Every event is reported as consumed.
        return true;
    }

    /**
     * Returns the change from oldAngle to newAngle, wrapped into -180..180 and smoothed as a
     * moving average with weight 1/10. For example, old 170 and new -170 give -340, wrapped to 20;
     * with preAngle 0 the result is 2.
     */
    float findAngleDelta(float newAngle, float oldAngle){
        oldAngle=ClipAngleTo0_360(oldAngle);
        newAngle=ClipAngleTo0_360(newAngle);
        float angle=newAngle-oldAngle;
        //Angle should never be larger than this
        if (angle < -180){
            angle += 360;
        }else if (angle > 180){
            angle -= 360;
        }
        angle=(preAngle*9+angle)/10;
        preAngle=angle;
        return angle;
    }

    /**
     * Both line directions come from atan2 in -180..180 degrees, and the first line is passed as
     * newAngle, so the result is previous direction minus current direction.
     */
    private float angleBetweenLines(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY)
    {
        float angle1 = (float) Math.atan2( (fY - sY), (fX - sX) );
        float angle2 = (float) Math.atan2( (nfY - nsY), (nfX - nsX) );

        return findAngleDelta((float)Math.toDegrees(angle1),(float)Math.toDegrees(angle2));
    }

    private float getMidpoint(float x1, float x2){
        return (x1 + x2) / 2;
    }

    /**
     * Java's % keeps the sign, so -370 becomes -10, not 350.
     */
    float ClipAngleTo0_360(float angle) {
        return angle % ((float)360.0);
    }

    /**
     * Called once per processed move with both pointers down.
     */
    public interface OnRotationGestureListener {
        public void OnRotation(RotationGestureDetector rotationDetector);
    }
}
