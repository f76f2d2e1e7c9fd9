/*
 * Draws each inner list of points as a connected black polyline, 5 pixels wide, over a view that
 * fills its parent; lists are never joined to each other.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class TourPath extends View{

    Paint paint;
    public List<List<Point>> points = new ArrayList<List<Point>>();
    public boolean isLoad=false;

    public TourPath(Context context) {
        super(context);
        paint=new Paint();
        inflateLayout(context);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5);
    }

    private void inflateLayout(Context c){
        // Frame layout params only take effect when the parent is a FrameLayout.
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for(int i=0; i<points.size(); i++) {
            // The size minus one bound draws one segment per adjacent pair: three points give two
            // lines, and lists of zero or one point draw nothing.
            for(int j=0; j<points.get(i).size()-1; j++){
                canvas.drawLine(points.get(i).get(j).x, points.get(i).get(j).y, points.get(i).get(j+1).x, points.get(i).get(j+1).y, paint);
            }
        }
    }
}
