/*
 * Animates a Circle view's angle from zero up to a fixed target, setting the angle and redrawing
 * the view on each frame.
 */
package com.briravio.mmgs.library;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.briravio.mmgs.ui.Circle;

public class CircleAngleAnimation extends Animation {
    private Circle circle;
    private int angle;

    public CircleAngleAnimation(Circle circle, int angle) {
        this.circle = circle;
        this.angle = angle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // interpolatedTime runs from 0 to 1, so with an angle of 270 the frame at 0.5 sets 135.
        circle.setAngle(angle * interpolatedTime);
        circle.invalidate();
    }
}
