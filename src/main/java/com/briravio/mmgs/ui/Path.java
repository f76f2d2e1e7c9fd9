/*
 * Draws blue polylines in a view that fills a FrameLayout. Callers fill points with one list per
 * line. Each onDraw joins the neighbouring points of every list, so a list with fewer than two
 * points draws nothing.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class Path extends View {

  /**
   * Each inner list is one polyline in this view's own pixel coordinates.
   */
  public List<List<Point>> points = new ArrayList<>();
  public boolean isLoad = false;
  Paint paint = new Paint();

  public Path(Context context) {
    super(context);
    inflateLayout(context);
    paint.setColor(Color.BLUE);
    paint.setStrokeWidth(5);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (int i = 0; i < points.size(); i++) {
      // Stopping at size minus one keeps j + 1 in range. A list of three points gives two
      // segments.
      for (int j = 0; j < points.get(i).size() - 1; j++) {
        canvas.drawLine(points.get(i).get(j).x, points.get(i).get(j).y, points.get(i).get(j + 1).x, points.get(i).get(j + 1).y, paint);
      }
    }
  }

  private void inflateLayout(Context context) {
    // These params only fit a FrameLayout parent.
    this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }
}
