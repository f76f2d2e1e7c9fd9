/*
 * Checks how LocationService hands locations to its listeners, using Robolectric's LocationManager
 * shadow. Each listener is expected to get fixes by its own time limit, and a listener added twice
 * but removed once is expected to get nothing. Destroying the service is expected to drop a
 * pending single update. The service is created when the test instance is built and reached
 * through the LocalBinder that onBind returns. fix feeds in a GPS location and idles the main
 * looper so callbacks run before the assertions.
 */
package com.evvivo.tools.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * JUnit builds a new test instance for each test method, so each test works on its own freshly
     * created service.
     */
    private final ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create();
    // a bound client reaches the service through the binder it is given
    private final LocationService service = ((LocationService.LocalBinder) controller.get().onBind(new Intent())).getService();

    static final class Recorder implements LocationListener {
        final List<Location> got = new ArrayList<Location>();

        @Override
        public void onLocationChanged(Location location) {
            got.add(location);
        }
    }

    /**
     * Builds a GPS fix at the given time and latitude, with a fixed longitude and 5 m accuracy. It
     * simulates that fix on the application's LocationManager and then idles the main looper so
     * listeners are called.
     */
    private static void fix(long time, double latitude) {
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(latitude);
        at.setLongitude(114.17);
        at.setTime(time);
        at.setAccuracy(5f);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenersGetUpdatesByTheirOwnLimits() {
        Recorder every = new Recorder();
        Recorder perMinute = new Recorder();
        Recorder twice = new Recorder();
        assertTrue(service.addListener(0, 0f, every));
        // With 60000 ms as the minimum time, the second fix 1000 ms after the first is expected to
        // be held back, so perMinute gets only one.
        assertTrue(service.addListener(60000, 0f, perMinute));
        // The same listener is added twice and removed once, and it is expected to get no updates
        // at all.
        service.addListener(0, 0f, twice);
        service.addListener(0, 0f, twice);
        service.removeListener(twice);

        fix(1000000, 22.30);
        // The fix moves 0.01 degrees of latitude one second later, and the listener added with 0
        // and 0f is expected to get both fixes.
        fix(1001000, 22.31);

        assertEquals(2, every.got.size());
        assertEquals(1, perMinute.got.size());
        assertEquals(0, twice.got.size());
    }

    @Test
    public void destroyEndsAPendingSingleUpdate() throws Exception {
        Recorder single = new Recorder();
        assertTrue(service.requestSingleUpdate(2000, single));
        // The service is destroyed while the single update is still pending. The test then sleeps
        // past the 2000 passed above before a fix arrives and expects the listener to get nothing.
        controller.destroy();
        Thread.sleep(2500);
        fix(1000000, 22.30);

        assertEquals(0, single.got.size());
    }
}
