/*
 * Draws a red ring arc in a 50 dp square, starting at the top and sweeping clockwise by the set
 * angle, and is placed by absolute coordinates.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Circle extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int size;
    private float angle = 0;

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        size = (int) (50 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.RED);
    }

    public void setPos(int x, int y) {
        setX(x);
        setY(y);
    }

    /**
     * Takes effect the next time the view draws.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always takes the fixed size.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the view. Example: density 2
        // gives a size of 100 px and a stroke of 8 px, so the arc box runs from 4 to 96.
        float inset = paint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(rect, -90, angle, false, paint);
    }
}
