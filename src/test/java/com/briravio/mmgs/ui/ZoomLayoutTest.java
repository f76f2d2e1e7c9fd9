/*
 * Checks that ZoomLayout.manualMove changes its child's scale with "in" and "out" but keeps it
 * between 1 and 4. Four steps out leave a scale of 1, and sixteen steps in stop at 4.
 */
package com.briravio.mmgs.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomLayoutTest {

    @Test
    public void theZoomButtonsStayBetweenTheLayoutsMinimumAndMaximumZoom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomLayout zoom = new ZoomLayout(activity);
        View map = new View(activity);
        zoom.addView(map);
        activity.setContentView(zoom);

        for (int i = 0; i < 4; i++) {
            zoom.manualMove("out");
        }
        assertEquals(1f, map.getScaleX(), 0);
        for (int i = 0; i < 16; i++) {
            zoom.manualMove("in");
        }
        assertEquals(4f, map.getScaleX(), 0);
    }
}
