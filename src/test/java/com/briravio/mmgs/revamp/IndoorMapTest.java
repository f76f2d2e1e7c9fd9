/*
 * Robolectric tests start the IndoorMap activity against a local content server on port 18080 and
 * check the layout of floors, exhibit pins, facilities, tour paths and the visitor's beacon
 * position. Each test writes a museum and language into the "Setting" preferences and fetches that
 * museum's details through RestConnector. It then either clears JsonStore or seeds it with those
 * details before starting the activity. The start helper blocks until the last floor has a scale,
 * so every expected pixel value can be built with px from that floor's own scaleX plus a dp offset
 * for the pin drawable.
 */
package com.briravio.mmgs.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briravio.mmgs.Navigation;
import com.briravio.mmgs.R;
import com.briravio.mmgs.Wait;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.revamp.ui.Pin;
import com.briravio.mmgs.revamp.utility.RestConnector;
import com.briravio.mmgs.ui.TourPath;
import com.briravio.mmgs.ui.mapPin;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class IndoorMapTest {

    /**
     * Writes the preferences before anything else, so the activity started afterwards reads the
     * same museum and language as the request made here. Points RestConnector at the domain from
     * AppHelper and returns the parsed getMuseumDetails reply.
     */
    private JSONObject details(int museum) throws Exception {
        ContentServer.start(18080);
        RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0).edit()
                .putInt("museum", museum).putInt("Language", 0).commit();
        RestConnector.getInstance().setEndpoint(AppHelper.getInstance(RuntimeEnvironment.getApplication()).getDomain());
        return new JSONObject(RestConnector.getInstance().get("getMuseumDetails"));
    }

    private IndoorMap start(Intent intent) {
        IndoorMap map = Robolectric.buildActivity(IndoorMap.class, intent).setup().get();
        // scaleX is still 0 until the last floor has been measured, and every expected position
        // below multiplies by it, so asserting earlier would compare against zero-based
        // coordinates.
        Wait.until(() -> map.navigations.size() > 0 && map.navigations.get(map.navigations.size() - 1).scaleX != 0);
        Wait.idle();
        return map;
    }

    /**
     * Turns a map coordinate into pixels with the floor's scale, truncated by the int cast; for
     * example, scaleX 1.5 and x 120 give 180.
     */
    private static int px(Navigation floor, int x) {
        return (int) (floor.scaleX * x);
    }

    @Test
    public void showsEachFloorWithItsExhibitPinsAndFacilitiesAndTheButtonsMoveTheMap() throws Exception {
        // The returned JSON is ignored here. Clearing JsonStore means the activity has no cached
        // details to reuse and must load them itself.
        details(0);
        JsonStore.getInstance().setMuseumDetailsJson(null);
        IndoorMap map = start(new Intent());

        RadioGroup floors = map.findViewById(R.id.floor_group);
        assertEquals("G/F", ((TextView) floors.getChildAt(0)).getText().toString());
        assertEquals("1/F", ((TextView) floors.getChildAt(1)).getText().toString());
        Navigation ground = map.navigations.get(0), first = map.navigations.get(1);
        assertEquals(View.VISIBLE, ground.floor_map.getVisibility());
        assertEquals(View.INVISIBLE, first.floor_map.getVisibility());
        Pin solar = (Pin) ground.all_pin.getChildAt(0), wind = (Pin) first.all_pin.getChildAt(0);
        assertEquals(1011, solar.exhibitId);
        // The pin sits at map point (120, 80) scaled, moved left by 10dp and up by 20dp.
        assertEquals(px(ground, 120) - UsefulScript.dpToPx(10), solar.getTranslationX(), 0);
        assertEquals(px(ground, 80) - UsefulScript.dpToPx(20), solar.getTranslationY(), 0);
        assertEquals(1012, wind.exhibitId);
        assertEquals(1, ground.facilities.getChildCount());
        assertEquals(1, first.facilities.getChildCount());

        // The floor that is not selected becomes INVISIBLE rather than GONE, so it keeps its place
        // in the layout.
        floors.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, ground.floor_map.getVisibility());
        assertEquals(View.VISIBLE, first.floor_map.getVisibility());
        first.floor_map.findViewById(R.id.nav_in).performClick();
        first.floor_map.findViewById(R.id.nav_left).performClick();
        // After one zoom-in and one pan-left, the map's first child has scale 1.25 and a
        // translation of 40 pixels.
        assertEquals(1.25f, first.floor_map.getChildAt(0).getScaleX(), 0);
        assertEquals(40f, first.floor_map.getChildAt(0).getTranslationX(), 0);
    }

    @Test
    public void theTargetExhibitsFloorIsShownAndTheMapCentresOnIt() throws Exception {
        // Here JsonStore is seeded with fresh details, so the activity starts from cached JSON
        // instead of fetching it.
        JsonStore.getInstance().setMuseumDetailsJson(details(0));
        // Exhibit 1012 is the pin on 1/F, so the second radio button must be checked and only that
        // floor shown.
        IndoorMap map = start(new Intent().putExtra("targetspot", "1012"));
        RadioGroup floors = map.findViewById(R.id.floor_group);
        assertEquals(floors.getChildAt(1).getId(), floors.getCheckedRadioButtonId());
        assertEquals(View.INVISIBLE, map.navigations.get(0).floor_map.getVisibility());
        assertEquals(View.VISIBLE, map.navigations.get(1).floor_map.getVisibility());

        map = start(new Intent().putExtra("targetspot", "1011"));
        Navigation ground = map.navigations.get(0);
        // Reads the matrix only after canMove turns true; before that, the centring on the target
        // may not have been applied yet.
        Wait.until(() -> ground.floor_map.canMove);
        View shown = ground.floor_map.getChildAt(0);
        float[] pin = {px(ground, 120), px(ground, 80)};
        // mapPoints applies the shown view's scale and translation to the pin's scaled point. At
        // scale 4 the pin should land at the view's centre, within 4 pixels across and 0.5 down.
        shown.getMatrix().mapPoints(pin);
        assertEquals(4f, shown.getScaleX(), 0);
        assertEquals(shown.getWidth() / 2f, pin[0], 4);
        assertEquals(shown.getHeight() / 2f, pin[1], 0.5);
    }

    @Test
    public void aTourDrawsItsPathAndNumberedPinsOnEachFloor() throws Exception {
        JSONObject details = details(0);
        JsonStore.getInstance().setMuseumDetailsJson(details);
        // The tour goes in as the first tour's JSON text, and the tour id is passed separately as
        // 1.
        IndoorMap map = start(new Intent().putExtra("tour", details.getJSONArray("tours").getJSONObject(0).toString())
                .putExtra("tourid", 1));

        Navigation ground = map.navigations.get(0), first = map.navigations.get(1);
        TourPath groundPath = (TourPath) ground.tour.getChildAt(0);
        // points holds one list per path segment. The ground floor has a single segment through
        // three scaled stops, and 1/F has a single one-point segment at (200, 150).
        assertEquals(Arrays.asList(Arrays.asList(new Point(px(ground, 40), px(ground, 250)),
                new Point(px(ground, 120), px(ground, 80)), new Point(px(ground, 350), px(ground, 80)))), groundPath.points);
        assertEquals(Arrays.asList(Arrays.asList(new Point(px(first, 200), px(first, 150)))),
                ((TourPath) first.tour.getChildAt(0)).points);
        // The second tour stop is child 1 of the 1/F tour layer, since child 0 is the path. It is
        // labelled "2", and its left margin is x 200 scaled minus 20dp.
        mapPin second = map.tour.L_map_pin.get(1);
        assertEquals(second.map_pin, first.tour.getChildAt(1));
        assertEquals("2", second.map_pin_order.getText().toString());
        assertEquals(px(first, 200) - UsefulScript.dpToPx(20), ((FrameLayout.LayoutParams) second.map_pin.getLayoutParams()).leftMargin);
    }

    @Test
    public void theNearestBeaconMarksTheVisitorAndLeavingTheRouteIsTold() throws Exception {
        JSONObject details = details(12);
        JsonStore.getInstance().setMuseumDetailsJson(details);
        // Reporting Bluetooth LE as present lets the activity register beacon ranging. The
        // distance calculator lets Beacon turn txPower and rssi into a distance.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Beacon.setDistanceCalculator(new ModelSpecificDistanceCalculator(RuntimeEnvironment.getApplication(), null));
        // a route that starts past the gallery entrance (beacon 60)
        JSONObject tour = details.getJSONArray("tours").getJSONObject(0);
        tour.getJSONObject("exhibit_config").getJSONArray("tour_path").remove(0);
        IndoorMap map = start(new Intent().putExtra("tour", tour.toString()).putExtra("tourid", 702));
        // Takes the activity's registered ranging callback and feeds it beacon lists directly,
        // with no real scanning.
        RangeNotifier ranging = BeaconManager.getInstanceForApplication(map).getRangingNotifiers().iterator().next();
        Navigation gallery = map.navigations.get(0);

        // Beacon 61 at -60 is stronger than beacon 60 at -90, so the visitor is drawn at 61's spot
        // with x 220. Beacon 61 is still on the shortened route, so no toast appears.
        ranging.didRangeBeaconsInRegion(Arrays.asList(beacon(61, 2, -60), beacon(60, 1, -90)), null);
        assertEquals(View.VISIBLE, gallery.user_pos.getVisibility());
        assertEquals(px(gallery, 220) - UsefulScript.dpToPx(20), gallery.user_pos.getTranslationX(), 0);
        assertEquals(0, ShadowToast.shownToastCount());

        // With the signal strengths swapped, beacon 60 at (60, 240) becomes nearest. It was
        // removed from the route, so the leaving toast is shown.
        ranging.didRangeBeaconsInRegion(Arrays.asList(beacon(61, 2, -90), beacon(60, 1, -60)), null);
        assertEquals(px(gallery, 60) - UsefulScript.dpToPx(20), gallery.user_pos.getTranslationX(), 0);
        assertEquals(px(gallery, 240) - UsefulScript.dpToPx(20), gallery.user_pos.getTranslationY(), 0);
        assertTrue(ShadowToast.showedToast("You have left the route"));
    }

    /**
     * Builds a beacon with major as id2 and minor as id3. txPower is fixed at -59, so only rssi
     * changes the computed distance.
     */
    private static Beacon beacon(int major, int minor, int rssi) {
        return new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2(String.valueOf(major))
                .setId3(String.valueOf(minor)).setTxPower(-59).setRssi(rssi).build();
    }

    @Test
    public void aTargetExhibitOnAFloorNotInTheDetailsOpensTheFirstFloor() throws Exception {
        JSONObject details = details(0);
        // exhibit 1012 on a floor the details do not list
        details.getJSONArray("exhibits").getJSONObject(1).put("floor_id", "9");
        JsonStore.getInstance().setMuseumDetailsJson(details);
        IndoorMap map = start(new Intent().putExtra("targetspot", "1012"));
        RadioGroup floors = map.findViewById(R.id.floor_group);
        // Because floor 9 matches no listed floor, the first radio button stays checked and the
        // ground floor map is the one shown.
        assertEquals(floors.getChildAt(0).getId(), floors.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, map.navigations.get(0).floor_map.getVisibility());
    }
}
